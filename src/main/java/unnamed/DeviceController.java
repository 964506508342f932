/*
 * Process-wide singleton around the UAVSDK instance. Link changes from the SDK fan out to
 * listeners as CONNECTED or DISCONNECTED, and upgrade status changes reach the same listeners
 * through event. Control frames are packed and checksummed here before sdk.sendControl, while
 * camera frames only have their callback hooked up here. A firmware upgrade runs on its own
 * thread: startUpgrade checks the link, the busy state and the file, sendFirmware streams the
 * chunks and reports progress to upgradeListener, and stopUpgrade marks the task STOPPED and
 * interrupts it.
 */
package unnamed;

import com.example.sdk.UAVSDK;
import com.lxProLib.lxPro;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's link to the drone (UAVSDK): connection state and events, control frames, camera
 * frames and switch, firmware upgrade and the drone's Wi-Fi name. Result codes are lxPro's.
 */
public class DeviceController {
    public enum Event {
        CONNECTED, DISCONNECTED
    }

    public interface Listener {
        void onUpgradeEvent(UpgradeTask task, UpgradeTask.Status status);

        void onDeviceEvent(Event ev);
    }

    public interface UpgradeListener {
        // progress is 0..1; error is 1 while sending, 2 at the end, negative on failure
        void onUpgradeProgress(UpgradeTask task, int error, float progress);
    }

    public interface FrameListener {
        void onFrame(byte[] i420, int width, int height);
    }

    // Flags of a control frame
    public static final int TAKEOFF = 1, LAND = 2, STOP = 4, FLIP = 8, HEADLESS = 16, CALIBRATE = 32;
    /**
     * Firmware bytes per upgradeData call; the last chunk may be shorter.
     */
    public static final int CHUNK = 512;

    private static DeviceController instance;

    public final UAVSDK sdk = UAVSDK.getInstance();
    /**
     * Copy-on-write, so the SDK and upgrade threads can iterate while another thread adds
     * listeners or clears them.
     */
    public final List<Listener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Volatile because the upgrade thread reads these while other threads set them.
     */
    public volatile UpgradeListener upgradeListener = null;
    public volatile UpgradeTask task = null;

    public static synchronized DeviceController getInstance() {
        if (instance == null) {
            instance = new DeviceController();
        }
        return instance;
    }

    private DeviceController() {
        // Installed once, when the singleton is created; it runs on whichever thread the SDK calls
        // it from.
        sdk.linkCallback = linked -> {
            for (Listener l : listeners) {
                l.onDeviceEvent(linked ? Event.CONNECTED : Event.DISCONNECTED);
            }
        };
    }

    public boolean isConnected() {
        return sdk.isLinked();
    }

    public void addListener(Listener l) {
        listeners.add(l);
    }

    public void release() {
        stopUpgrade();
        setFrameListener(null);
        // Stops any upgrade before dropping the listeners, so they still receive the STOPPED
        // event.
        listeners.clear();
    }

    /**
     * Sends one control frame. Sticks and trims are 0..1 with 0.5 at centre (sent as 0..255),
     * speed 0..2, flags the sum of TAKEOFF..CALIBRATE, flipDir +-1 sideways or +-2 forward/back.
     */
    public int sendControl(float throttle, float yaw, float pitch, float roll, float trimE, float trimA,
            float trimR, int speed, int flags, int flipDir) {
        // Thirteen bytes: a fixed lead byte, then roll, pitch, throttle, yaw, three trims, speed,
        // flags and flip direction, a checksum slot at index 11 and a fixed end byte.
        byte[] f = {0x66, level(roll), level(pitch), level(throttle), level(yaw), level(trimE), level(trimA),
                level(trimR), (byte) speed, (byte) flags, (byte) flipDir, 0, (byte) 0x99};
        // XORs bytes 1..10 into the zeroed slot. For example, if bytes 1 and 2 were 0x80 and 0x01
        // and the rest were 0, the checksum would be 0x81.
        for (int i = 1; i < 11; i++) {
            f[11] ^= f[i];
        }
        return sdk.sendControl(f);
    }

    public static byte level(float p) {
        // Clamps to 0..1, then scales to 0..255. For example, 0.5 gives round(127.5) = 128, held
        // as signed byte -128 but sent as 0x80, and 1.2 clamps to 255.
        return (byte) Math.round(Math.max(0, Math.min(1, p)) * 255);
    }

    // Camera frames go to l on the SDK's thread; null stops them
    public void setFrameListener(FrameListener l) {
        // The method reference adapts FrameListener to the SDK's callback type.
        sdk.setFrameCallback(l == null ? null : l::onFrame);
    }

    // Answers whether the drone switched to the second camera (or back)
    public boolean switchCamera(boolean second) {
        return sdk.setCamera(second ? 1 : 0) == 0;
    }

    public boolean isUpgradeReady() {
        // Ready when linked and no task is still RUNNING; a DONE, FAILED or STOPPED task allows a
        // new start.
        return isConnected() && (task == null || task.status != UpgradeTask.Status.RUNNING);
    }

    // Reads the file and sends it on its own thread; 0 when started, else a negative code
    public int startUpgrade(String path) {
        if (!isConnected()) {
            return lxPro.E_NO_LINK;
        }
        // Checked after the link, so a missing link reports E_NO_LINK rather than E_BUSY.
        if (!isUpgradeReady()) {
            return lxPro.E_BUSY;
        }
        File file = new File(path);
        if (!file.isFile()) {
            return lxPro.E_NO_FILE;
        }
        byte[] data;
        try {
            // The whole file is read into memory on the calling thread before the upgrade thread
            // starts.
            data = Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            return lxPro.E_READ;
        }
        // Stored in task before the thread starts, so isUpgradeReady and stopUpgrade see it at
        // once.
        UpgradeTask t = task = new UpgradeTask(data.length);
        t.thread = new Thread(() -> sendFirmware(t, data), "upgrade");
        t.thread.start();
        return 0;
    }

    public void sendFirmware(UpgradeTask t, byte[] data) {
        // The first event reports RUNNING.
        event(t);
        int err = sdk.upgradeBegin(data.length);
        // Ends at the first negative SDK result or after the last chunk. For example, 1300 bytes
        // go as 512, 512 and 276, with sent at 512, 1024 and 1300.
        for (int off = 0; err >= 0 && off < data.length; off += CHUNK) {
            int n = Math.min(CHUNK, data.length - off);
            err = sdk.upgradeData(data, off, n);
            t.sent = off + n;
            // Paced like a radio link; stopUpgrade interrupts the wait
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt from stopUpgrade ends the thread with no end call, progress or
                // event, because stopUpgrade has already sent the STOPPED event.
                return;
            }
            if (err >= 0) {
                // Error code 1 marks a chunk sent while the upgrade is still running.
                progress(t, 1);
            }
        }
        // Catches a stop that came after the last sleep, so a stopped task is never ended or
        // marked DONE.
        if (t.status == UpgradeTask.Status.STOPPED) {
            return;
        }
        if (err >= 0) {
            err = sdk.upgradeEnd();
        }
        t.status = err < 0 ? UpgradeTask.Status.FAILED : UpgradeTask.Status.DONE;
        // The final progress call carries 2 on success or the negative SDK code on failure.
        progress(t, err < 0 ? err : 2);
        event(t);
    }

    public void stopUpgrade() {
        UpgradeTask t = task;
        if (t != null && t.status == UpgradeTask.Status.RUNNING) {
            t.status = UpgradeTask.Status.STOPPED;
            // Status is set before the interrupt, so whichever check the upgrade thread reaches
            // next, it sees STOPPED.
            t.thread.interrupt();
            event(t);
        }
    }

    public void progress(UpgradeTask t, int error) {
        UpgradeListener l = upgradeListener;
        // A stopped task never reports progress.
        if (l != null && t.status != UpgradeTask.Status.STOPPED) {
            l.onUpgradeProgress(t, error, t.progress());
        }
    }

    public void event(UpgradeTask t) {
        for (Listener l : listeners) {
            l.onUpgradeEvent(t, t.status);
        }
    }

    public int setWifiSsid(String ssid) {
        return sdk.setSsid(ssid);
    }

    public String getErrorText(int code) {
        return lxPro.GetEidInFo(code);
    }
}
