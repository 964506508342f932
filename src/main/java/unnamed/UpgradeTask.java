/*
 * State shared between the upgrade thread, which advances sent and sets the final status, and
 * other threads, which read progress or set STOPPED; the shared fields are volatile for that
 * reason.
 */
package unnamed;

/**
 * One firmware upgrade: how much of it has been sent and where it stands.
 */
public class UpgradeTask {
    public enum Status {
        RUNNING, DONE, FAILED, STOPPED
    }

    public final int size;
    public volatile int sent = 0;
    public volatile Status status = Status.RUNNING;
    public Thread thread;

    public UpgradeTask(int size) {
        this.size = size;
    }

    public float progress() {
        // An empty file gives 0 instead of dividing by zero; e.g. 1024 of 4096 bytes gives 0.25.
        return size == 0 ? 0 : sent / (float) size;
    }
}
