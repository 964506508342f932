/*
 * Runs the flight screen: a full-size video view with the control overlay, sized to the screen, on
 * top. The activity acts as both the overlay's CtrlListener and the device's frame listener. A
 * main-thread tick every 50 ms sends the overlay's sticks, trims and button flags to the drone
 * while the on/off button is on, and shows the elapsed recording time. Frames arrive on the video
 * thread and are drawn and kept for photos. While an encoder is set they are also converted to RGB
 * and encoded in arrival order on a single-thread executor. onDestroy stops the tick, the frame
 * feed, the accelerometer and any recording.
 */
package com.renberio.camtechfpv;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.FrameLayout;

import com.garsaTro.lgXxhView;
import com.renberio.camtechfpv.lxCtrlView.lxBasicView;
import com.renberio.camtechfpv.lxCtrlView.lxFldCtrlView;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.DeviceController;
import unnamed.FileUtil;
import unnamed.ViewUtils;

/**
 * The flight-control screen: the drone's live video under the control overlay. While the overlay
 * is on, a control frame goes to the drone every 50 ms.
 */
public class NewControlActivity extends ActBasic implements lxBasicView.CtrlListener, DeviceController.FrameListener {
    public DeviceController device = DeviceController.getInstance();
    public lgXxhView videoView;
    public lxFldCtrlView ctrlView;
    public AccelerometerReader gyro = null;
    public final Handler handler = new Handler(Looper.getMainLooper());

    // The latest camera frame (I420), kept for photos
    public volatile byte[] frame = null;
    /**
     * Written before the volatile frame is stored, so onPhotoClicked, which reads frame first,
     * sees sizes at least as new as that frame.
     */
    public int frameW, frameH;

    // Set while recording. Frames are encoded in order on recorder's thread; the lock on recorder
    // keeps a frame from being queued after the file's finish.
    public SequenceEncoder encoder = null;
    public long recordStart;
    public final ExecutorService recorder = Executors.newSingleThreadExecutor();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        videoView = new lgXxhView(this);
        root.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        ctrlView = new lxFldCtrlView(this);
        ctrlView.ctrlListener = this;
        // addView hands the pixel size to setLayoutParams, which lays out and loads the stored state
        root.addView(ctrlView, new FrameLayout.LayoutParams((int) mScreenWidth, (int) mScreenHeight));
        setContentView(root);
        device.setFrameListener(this);
        // Starts the self-reposting loop; onDestroy removes it.
        tick();
    }

    // Every 50 ms: the control frame while on, and the record time while recording
    public void tick() {
        if (ctrlView.getOnoffBtnState()) {
            sendControl();
        }
        if (encoder != null) {
            // Whole seconds since recording began, so 75 s shows as "01:15"; Locale.ENGLISH keeps
            // the digits ASCII whatever the device locale.
            long s = (SystemClock.uptimeMillis() - recordStart) / 1000;
            ctrlView.setRecordText(String.format(Locale.ENGLISH, "%02d:%02d", s / 60, s % 60));
        }
        handler.postDelayed(this::tick, 50);
    }

    public void sendControl() {
        lxFldCtrlView v = ctrlView;
        // In path mode the drawn path steers instead of the right stick
        boolean path = v.getPathBtnState();
        // Each pressed button sets its DeviceController bit, and the bits are ORed, so several can
        // be sent in one frame.
        int flags = (v.getUpBtnState() ? DeviceController.TAKEOFF : 0)
                | (v.getDownBtnState() ? DeviceController.LAND : 0)
                | (v.getStopBtnState() ? DeviceController.STOP : 0)
                | (v.getRollBtnState() ? DeviceController.FLIP : 0)
                | (v.getHeadlessBtnState() ? DeviceController.HEADLESS : 0)
                | (v.getGyoCheckBtnState() ? DeviceController.CALIBRATE : 0);
        // In path mode the path values are shifted by 0.5, so a path value of 0.2 is sent as 0.7
        // and 0 as 0.5.
        device.sendControl(v.getTrSliderYpercent(), v.getTrSliderXpercent(),
                path ? 0.5f + v.getPathPercentY() : v.getEaSliderYpercent(),
                path ? 0.5f + v.getPathPercentX() : v.getEaSliderXpercent(),
                v.getETuningVpercent(), v.getATuningVpercent(), v.getRTuningVpercent(),
                v.getSpeedBtnState(), flags, v.getXyRollFlag());
    }

    // On the drone's video thread
    @Override
    public void onFrame(byte[] i420, int w, int h) {
        frameW = w;
        frameH = h;
        frame = i420;
        videoView.feedYuvFrame(i420, w, h);
        // Checking encoder and queuing under the same lock as stopRecording means every queued
        // frame precedes the finish task, which the single-thread executor then runs last.
        synchronized (recorder) {
            SequenceEncoder e = encoder;
            if (e != null) {
                recorder.execute(() -> encode(e, i420, w, h));
            }
        }
    }

    /**
     * Converts the I420 frame to packed RGB, three bytes per pixel, and appends it to the file; a
     * frame whose encode throws is dropped and recording goes on.
     */
    public static void encode(SequenceEncoder e, byte[] i420, int w, int h) {
        int[] argb = FileUtil.i420ToArgb(i420, w, h);
        Picture p = Picture.create(w, h, ColorSpace.RGB);
        byte[] rgb = p.getPlaneData(0);
        // JCodec keeps samples as signed bytes, value - 128
        for (int i = 0; i < argb.length; i++) {
            // For example a red of 255 is stored as 127 and a red of 0 as -128.
            rgb[i * 3] = (byte) (((argb[i] >> 16) & 0xff) - 128);
            rgb[i * 3 + 1] = (byte) (((argb[i] >> 8) & 0xff) - 128);
            rgb[i * 3 + 2] = (byte) ((argb[i] & 0xff) - 128);
        }
        try {
            e.encodeNativeFrame(p);
        } catch (IOException ignored) {
        }
    }

    public void stopRecording() {
        synchronized (recorder) {
            SequenceEncoder e = encoder;
            encoder = null;
            if (e != null) {
                // finish is queued rather than run here so that it follows the frames still
                // waiting on the recorder thread.
                recorder.execute(() -> {
                    try {
                        e.finish();
                    } catch (IOException ignored) {
                    }
                });
            }
        }
    }

    public String newFilePath(String folder, String ext) {
        return FileUtil.getDirPath(this, folder) + "/" + MyApplication.fileNameFormat.format(new Date()) + ext;
    }

    @Override
    public boolean onRecordChanged(lxBasicView v, boolean on) {
        if (on) {
            try {
                // A file that cannot be created returns false before encoder is set, so the button
                // shows not recording and no sound plays.
                SequenceEncoder e = SequenceEncoder.createSequenceEncoder(new File(newFilePath("ZX-FLY REC", ".mp4")), 25);
                synchronized (recorder) {
                    encoder = e;
                }
            } catch (IOException e) {
                return false;
            }
            // Set on the main thread, like tick, which reads it only once encoder is non-null.
            recordStart = SystemClock.uptimeMillis();
        } else {
            stopRecording();
        }
        MyApplication.playSound(on ? 4 : 5, 0);
        return on;
    }

    @Override
    public void onPhotoClicked(lxBasicView v) {
        byte[] f = frame;
        // No photo is taken before the first frame, and the sound plays only when the JPEG is
        // saved.
        if (f != null && FileUtil.saveJpeg(f, frameW, frameH, newFilePath("ZX-FLY PIC", ".jpg"))) {
            MyApplication.playSound(1, 0);
        }
    }

    @Override
    public void onGyoChanged(lxBasicView v, boolean on) {
        if (on) {
            gyro = new AccelerometerReader(this);
            // Landscape: sideways tilt (sensor y) rolls, forward tilt (sensor -x) pitches
            gyro.listener = (x, y) -> ctrlView.setEaSliderPos(tilt(y), tilt(-x));
            gyro.setListening(true);
        } else if (gyro != null) {
            gyro.setListening(false);
            gyro = null;
        }
    }

    // m/s^2 to a stick position 0..1, full at 5 m/s^2 (about 30 degrees)
    public static float tilt(float a) {
        // For example 2.5 gives 0.75, 5 gives 1 and -7 is clamped to 0.
        return Math.max(0f, Math.min(1f, 0.5f + a / 10f));
    }

    @Override
    public boolean onSwCamChanged(lxBasicView v, boolean on) {
        return device.switchCamera(on);
    }

    @Override
    public void onMirrorChanged(lxBasicView v, boolean on) {
        videoView.setMirror(on ? 1 : 0);
    }

    @Override
    public void onVr3DChanged(lxBasicView v, boolean on) {
        videoView.setEnableVR(on);
    }

    @Override
    public void onReturnClicked(lxBasicView v) {
        finish();
    }

    @Override
    public void onFilesClicked(lxBasicView v) {
        ViewUtils.openActivity(this, FilesActivity.class, null);
    }

    @Override
    public void onSclValueChanged(lxBasicView v, float value) {
    }

    @Override
    public void onSclOffClicked(lxBasicView v) {
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        device.setFrameListener(null);
        if (gyro != null) {
            gyro.setListening(false);
        }
        // stopRecording must come before shutdown: it queues the finish task, which shutdown still
        // lets run, while a task queued after shutdown would be rejected.
        stopRecording();
        recorder.shutdown();
        ctrlView.pauseRun();
        super.onDestroy();
    }
}
