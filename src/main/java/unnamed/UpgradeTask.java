package unnamed;

/**
 * One firmware upgrade: the file, how much of it has been sent and where it stands.
 */
public class UpgradeTask {
    public enum Status {
        RUNNING, DONE, FAILED, STOPPED
    }

    public final String path;
    public final int size;
    public volatile int sent = 0;
    public volatile Status status = Status.RUNNING;
    // The last result code (negative on failure)
    public volatile int error = 0;
    public Thread thread;

    public UpgradeTask(String path, int size) {
        this.path = path;
        this.size = size;
    }

    public float progress() {
        return size == 0 ? 0 : sent / (float) size;
    }
}
