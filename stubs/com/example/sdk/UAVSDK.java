/*
 * Stand-in for the drone's SDK (a native library in the original, talking to the drone over its
 * Wi-Fi): here the drone itself, in process, with no network. It is linked from nativeCreate on,
 * unless the system property "uavsdk.nolink" is true. It decodes control frames and logs each
 * change, streams a moving I420 test pattern (320x240, 25 per second) to its frame callback, keeps
 * the Wi-Fi name it is sent and takes a firmware image in chunks. Result codes are lxPro's.
 */
package com.example.sdk;

import android.util.Log;

import com.lxProLib.lxPro;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class UAVSDK {
    public interface FrameCallback {
        void onFrame(byte[] i420, int width, int height);
    }

    public interface LinkCallback {
        void onLink(boolean linked);
    }

    public static final String TAG = "UAVSDK";
    public static final int WIDTH = 320, HEIGHT = 240;
    private static UAVSDK instance;

    public volatile boolean linked = false;
    public LinkCallback linkCallback;
    public FrameCallback frameCallback;
    public Thread stream;
    public volatile int camera = 0;
    public String ssid;

    // The last decoded control frame: sticks and trims 0..255 (128 centre), speed 0..2, flags,
    // flip direction (+-1 sideways, +-2 forward/back)
    public int roll, pitch, throttle, yaw, trimE, trimA, trimR, speed, flipDir;
    public boolean takeoff, land, stop, flip, headless, calibrate;
    public String lastDecoded = "";

    // Firmware: the image being received and the last one accepted
    public final ByteArrayOutputStream firmware = new ByteArrayOutputStream();
    public int firmwareSize;
    public byte[] installed;

    public static synchronized UAVSDK getInstance() {
        if (instance == null) {
            instance = new UAVSDK();
        }
        return instance;
    }

    public void nativeCreate() {
        setLinked(!Boolean.getBoolean("uavsdk.nolink"));
    }

    public void nativeDestroy() {
        setFrameCallback(null);
        setLinked(false);
    }

    public boolean isLinked() {
        return linked;
    }

    public void setLinked(boolean on) {
        linked = on;
        Log.i(TAG, on ? "linked" : "unlinked");
        if (linkCallback != null) {
            linkCallback.onLink(on);
        }
    }

    // Frame: 0x66, roll, pitch, throttle, yaw, trimE, trimA, trimR, speed, flags, flip, xor, 0x99
    public synchronized int sendControl(byte[] f) {
        if (!linked) {
            return lxPro.E_NO_LINK;
        }
        int xor = 0;
        for (int i = 1; i < 11 && f.length == 13; i++) {
            xor ^= f[i];
        }
        if (f.length != 13 || f[0] != 0x66 || f[12] != (byte) 0x99 || f[11] != (byte) xor) {
            Log.w(TAG, "bad control frame");
            return -1;
        }
        roll = f[1] & 0xff;
        pitch = f[2] & 0xff;
        throttle = f[3] & 0xff;
        yaw = f[4] & 0xff;
        trimE = f[5] & 0xff;
        trimA = f[6] & 0xff;
        trimR = f[7] & 0xff;
        speed = f[8];
        takeoff = (f[9] & 1) != 0;
        land = (f[9] & 2) != 0;
        stop = (f[9] & 4) != 0;
        flip = (f[9] & 8) != 0;
        headless = (f[9] & 16) != 0;
        calibrate = (f[9] & 32) != 0;
        flipDir = f[10];
        String s = "thr " + throttle + " yaw " + yaw + " pitch " + pitch + " roll " + roll
                + " trim " + trimE + "/" + trimA + "/" + trimR + " speed " + speed
                + (takeoff ? " TAKEOFF" : "") + (land ? " LAND" : "") + (stop ? " STOP" : "")
                + (flip ? " FLIP " + flipDir : "") + (headless ? " HEADLESS" : "")
                + (calibrate ? " CALIBRATE" : "");
        if (!s.equals(lastDecoded)) {
            lastDecoded = s;
            Log.i(TAG, s);
        }
        return 0;
    }

    // Frames flow on their own thread while a callback is set
    public synchronized void setFrameCallback(FrameCallback cb) {
        frameCallback = cb;
        if (cb != null && stream == null) {
            stream = new Thread(this::streamFrames, "UAVSDK-video");
            stream.start();
        }
    }

    // Paced by the clock, so a frame is due every 40 ms however long making one takes
    public void streamFrames() {
        long start = System.nanoTime() / 1000000;
        for (int n = 0; ; n++) {
            FrameCallback cb;
            synchronized (this) {
                if (frameCallback == null) {
                    stream = null;
                    return;
                }
                cb = frameCallback;
            }
            if (linked) {
                cb.onFrame(testPattern(n), WIDTH, HEIGHT);
            }
            try {
                Thread.sleep(Math.max(0, start + (n + 1) * 40L - System.nanoTime() / 1000000));
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    // Camera 0: grey diagonal stripes moving right; camera 1: bluish bars moving vertically
    public byte[] testPattern(int n) {
        int ySize = WIDTH * HEIGHT;
        byte[] f = new byte[ySize * 3 / 2];
        boolean second = camera != 0;
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                f[y * WIDTH + x] = (byte) (second ? (((y + n * 4) / 20) % 2) * 160 + 40 : (x + y - n * 4) & 0xff);
            }
        }
        for (int i = ySize; i < ySize * 5 / 4; i++) {
            f[i] = (byte) (second ? 180 : 128);
            f[i + ySize / 4] = (byte) (second ? 100 : 128);
        }
        return f;
    }

    public int setCamera(int cam) {
        if (!linked) {
            return lxPro.E_NO_LINK;
        }
        camera = cam;
        Log.i(TAG, "camera " + cam);
        return 0;
    }

    public int setSsid(String name) {
        if (!linked) {
            return lxPro.E_NO_LINK;
        }
        if (name.getBytes(StandardCharsets.UTF_8).length > 32) {
            return lxPro.E_SSID;
        }
        ssid = name;
        Log.i(TAG, "ssid " + name);
        return 0;
    }

    public synchronized int upgradeBegin(int size) {
        if (!linked) {
            return lxPro.E_NO_LINK;
        }
        firmware.reset();
        firmwareSize = size;
        return 0;
    }

    public synchronized int upgradeData(byte[] data, int off, int len) {
        if (!linked) {
            return lxPro.E_NO_LINK;
        }
        firmware.write(data, off, len);
        return 0;
    }

    // The image must be whole and start with "BFU1" and the length of what follows (big-endian)
    public synchronized int upgradeEnd() {
        byte[] img = firmware.toByteArray();
        boolean ok = img.length == firmwareSize && img.length >= 8
                && new String(img, 0, 4, StandardCharsets.US_ASCII).equals("BFU1")
                && ByteBuffer.wrap(img, 4, 4).getInt() == img.length - 8;
        Log.i(TAG, "firmware " + img.length + " bytes " + (ok ? "installed" : "rejected"));
        if (!ok) {
            return lxPro.E_BAD_IMAGE;
        }
        installed = img;
        return 0;
    }
}
