/*
 * Drives the flight-control screen end to end. Each test reaches NewControlActivity by clicking
 * Start on MainActivity, then touches or clicks views of its lxFldCtrlView and checks the fields
 * recorded by the shared UAVSDK instance, the video view, saved files and sensor listeners. The
 * idle helper advances the main looper in virtual time, while await also sleeps in real time so
 * the app's background threads can finish. Every call to open reassigns ctl, a and v, and close
 * tears the activity down after each test.
 */
package com.renberio.camtechfpv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import com.example.sdk.UAVSDK;
import com.lcfld.zxfly.R;
import com.renberio.camtechfpv.lxCtrlView.lxFldCtrlView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import unnamed.FileUtil;

/** The flight-control screen, opened from the main screen's Start, flying the drone stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h400dp-land-mdpi")
public class ControlScreenTest {
    /**
     * One instance is shared through getInstance, so its recorded fields keep values from earlier
     * steps. Tests clear them or compare against snapshots.
     */
    final UAVSDK sdk = UAVSDK.getInstance();
    ActivityController<NewControlActivity> ctl;
    NewControlActivity a;
    lxFldCtrlView v;

    // Start on the main screen opens the control screen
    void open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.act_main_start).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        // Confirms that Start really targets the control screen before the intent is reused to
        // build it.
        assertEquals(NewControlActivity.class.getName(), next.getComponent().getClassName());
        // Built from the captured intent, so any extras MainActivity added reach the control
        // screen.
        ctl = Robolectric.buildActivity(NewControlActivity.class, next).setup();
        a = ctl.get();
        v = a.ctrlView;
    }

    @After
    public void close() {
        // A test that fails before open leaves ctl null. A test that opens twice leaves only its
        // latest controller here.
        if (ctl != null) {
            ctl.pause().stop().destroy();
        }
    }

    void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    // Waits in real time for the app's own threads (hold timer, video, recorder)
    void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 100 times, each round 50 ms of real sleep plus 50 ms of looper time, so the
        // wait is bounded at about five seconds before the final assertion fails.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle(50);
        }
        assertTrue(done.getAsBoolean());
    }

    static void touch(View view, int action, float x, float y) {
        // Coordinates are in the view's own space, because the event is dispatched to the view
        // directly with no parent offset applied.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    void click(View b) {
        b.performClick();
        // Advances the main looper 60 ms so the work the click posted runs before the checks.
        idle(60);
    }

    @Test
    public void flyingChangesWhatTheDroneGets() throws Exception {
        open();
        // Nothing is sent while the controls are off
        sdk.lastDecoded = "";
        // lastDecoded was just cleared, so any send during these 200 ms would leave it non-empty.
        idle(200);
        assertEquals("", sdk.lastDecoded);
        click(v.onoffBtn);
        // 128 is the centred value used for every stick axis here, so switching on sends a neutral
        // yaw.
        assertEquals(128, sdk.yaw);
        // Drag the right stick up and to the right
        float w = v.eaSlider.getWidth(), h = v.eaSlider.getHeight();
        touch(v.eaSlider, MotionEvent.ACTION_DOWN, w / 2, h / 2);
        // Moves the touch a quarter of the height right of and above centre. Roll and pitch above
        // 170 show that both axes moved well past 128 toward 255.
        touch(v.eaSlider, MotionEvent.ACTION_MOVE, w / 2 + h / 4, h / 4);
        idle(60);
        assertTrue(sdk.roll > 170 && sdk.pitch > 170);
        touch(v.eaSlider, MotionEvent.ACTION_UP, w / 2 + h / 4, h / 4);
        idle(60);
        // Lifting the finger springs roll back to centre.
        assertEquals(128, sdk.roll);

        click(v.upBtn);
        assertTrue(sdk.takeoff);
        // takeoff is a one-shot flag that the app clears on its own thread, which is why this
        // waits in real time.
        await(() -> !sdk.takeoff);
        click(v.downBtn);
        assertTrue(sdk.land);
        await(() -> !sdk.land);
        click(v.stopBtn);
        assertTrue(sdk.stop);
        await(() -> !sdk.stop);
        // Flip: its button, then a stick push to the left picks the direction
        click(v.rollBtn);
        touch(v.eaSlider, MotionEvent.ACTION_DOWN, w / 2, h / 2);
        // A move of half the height to the left of centre is a full push left, which the flip
        // reports as direction -1.
        touch(v.eaSlider, MotionEvent.ACTION_MOVE, w / 2 - h / 2, h / 2);
        idle(60);
        assertTrue(sdk.flip);
        assertEquals(-1, sdk.flipDir);
        touch(v.eaSlider, MotionEvent.ACTION_UP, 0, h / 2);
        await(() -> !sdk.flip);

        click(v.speedBtn);
        assertEquals(1, sdk.speed);
        // Headless and calibrate are reached through the more button, so it is pressed first.
        click(v.moreBtn);
        click(v.headlessBtn);
        assertTrue(sdk.headless);
        click(v.gyoCheckBtn);
        assertTrue(sdk.calibrate);
        await(() -> !sdk.calibrate);

        // Joins every UAVSDK log message into one string. Each command above must appear in it,
        // and the failure message names the missing one.
        String log = ShadowLog.getLogsForTag("UAVSDK").stream().map(l -> l.msg).collect(Collectors.joining("\n"));
        for (String s : new String[]{"TAKEOFF", "LAND", "STOP", "FLIP -1", "speed 1", "HEADLESS", "CALIBRATE"}) {
            assertTrue(s, log.contains(s));
        }

        // Off again: a trim change is no longer sent
        click(v.onoffBtn);
        // Snapshot taken before touching the trim slider. With the controls off, the value must
        // not change even after 200 ms.
        int trim = sdk.trimA;
        touch(v.aTSlider, MotionEvent.ACTION_DOWN, 1, 1);
        idle(200);
        assertEquals(trim, sdk.trimA);
    }

    @Test
    public void trimsAndMirrorComeBackOnNextStart() throws Exception {
        open();
        float w = v.eTSlider.getWidth();
        // A press near the right end changes the E trim, which must survive the screen's
        // destruction.
        touch(v.eTSlider, MotionEvent.ACTION_DOWN, w - 1, 1);
        click(v.moreBtn);
        click(v.mirrorBtn);
        assertEquals(1, a.videoView.mirror);
        // The thread is captured before destroy so the test can check that destroy ends it within
        // one second.
        Thread inertia = a.videoView.inertiaThread;
        ctl.pause().stop().destroy();
        inertia.join(1000);
        assertFalse(inertia.isAlive());

        // The second open builds a new main screen and control screen, which must read the saved
        // trim and mirror back.
        open();
        assertEquals(33 / 64f, v.getETuningVpercent(), 1e-6);
        assertTrue(v.getMirrorBtnState());
        assertEquals(1, a.videoView.mirror);
        click(v.onoffBtn);
        // The restored fraction is scaled to 0..255 once the controls are on: 33/64 × 255 =
        // 131.48, which rounds to 131.
        assertEquals(Math.round(33 / 64f * 255), sdk.trimE);
    }

    @Test
    public void gyroTiltMovesTheStick() {
        ShadowSensorManager sm = shadowOf((SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE));
        Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The sensor is registered before open, so the screen finds an accelerometer when gyro
        // mode starts.
        sm.addSensor(acc);
        open();
        click(v.onoffBtn);
        click(v.gyoBtn);
        // Five identical events fill the reader's median window, so the reported tilt equals these
        // values.
        for (int i = 0; i < 5; i++) {
            sm.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acc)
                    .setValues(new float[]{-2.5f, 5f, 8f}).setTimestamp(i).build());
        }
        // The tilt of x -2.5 puts the stick fully right (1.0) and y 5 puts it at 0.75, so after
        // the next send roll reaches its top value of 255.
        assertEquals(1f, v.getEaSliderXpercent(), 1e-6);
        assertEquals(0.75f, v.getEaSliderYpercent(), 1e-6);
        idle(60);
        assertEquals(255, sdk.roll);
        AccelerometerReader reader = a.gyro;
        click(v.gyoBtn);
        // Turning gyro off must unregister the reader itself, not merely ignore its values.
        assertFalse(sm.hasListener(reader));
        // Left is the rotation watcher, which a paused screen lets go
        assertEquals(1, sm.getListeners().size());
        ctl.pause();
        assertEquals(0, sm.getListeners().size());
        ctl.resume();
        assertEquals(1, sm.getListeners().size());
    }

    @Test
    public void gyroWithoutSensorToasts() {
        open();
        click(v.onoffBtn);
        click(v.gyoBtn);
        // This test adds no accelerometer to the shadow sensor manager, so gyro mode refuses with
        // this toast.
        assertEquals("No sensor, can not control!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pathModeSendsThePath() {
        open();
        click(v.onoffBtn);
        click(v.pathBtn);
        // A path 40 px right, then 40 px up: 20 px steps, each 0.32 off centre
        touch(v.pathView, MotionEvent.ACTION_DOWN, 100, 100);
        touch(v.pathView, MotionEvent.ACTION_MOVE, 140, 100);
        touch(v.pathView, MotionEvent.ACTION_MOVE, 140, 60);
        touch(v.pathView, MotionEvent.ACTION_UP, 140, 60);
        idle(60);
        // The right step comes first and touches roll only: 0.32 of the 0..255 range added to 128
        // lands at 209.
        assertEquals(209, sdk.roll);
        assertEquals(128, sdk.pitch);
        // After another 100 ms the path has moved on to the upward step, now on pitch. After 200
        // ms more the path is done and pitch is back at 128.
        idle(100);
        assertEquals(128, sdk.roll);
        assertEquals(209, sdk.pitch);
        idle(200);
        assertEquals(128, sdk.pitch);
    }

    @Test
    public void returnGoesBackToTheMainScreen() {
        open();
        click(v.returnBtn);
        assertTrue(a.isFinishing());
    }

    @Test
    public void framesReachVideoViewAndPhotoAndRecord() throws Exception {
        open();
        // Play the system's part: the video surface is created
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(a.videoView).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
            cb.surfaceCreated(holder);
        }
        // yuvData turns non-null once a frame has reached the view.
        await(() -> a.videoView.yuvData != null);
        // VR halves each eye's width, and turning it off gives the full width back
        click(v.moreBtn);
        click(v.vr3DBtn);
        await(() -> a.videoView.renderer.scaleX == 0.5f);
        assertEquals(0, a.videoView.drawBitmap(android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888)));
        click(v.vr3DBtn);
        await(() -> a.videoView.renderer.scaleX == 1f);
        click(v.photoBtn);
        File pic = new File(FileUtil.getDirPath(a, "ZX-FLY PIC"));
        assertEquals(1, pic.list().length);

        click(v.recordBtn);
        assertTrue(v.getRecordBtnState());
        // A real sleep lets the recorder start, then one second of looper time moves the shown
        // elapsed time to 00:01.
        Thread.sleep(300);
        idle(1000);
        assertEquals("00:01", v.recordTimeView.getText().toString());
        click(v.recordBtn);
        // Shutting down the recorder executor and waiting on it ensures the file is complete
        // before it is listed and measured.
        a.recorder.shutdown();
        a.recorder.awaitTermination(10, java.util.concurrent.TimeUnit.SECONDS);
        File[] rec = new File(FileUtil.getDirPath(a, "ZX-FLY REC")).listFiles();
        assertEquals(1, rec.length);
        // The size check requires content well beyond an empty file.
        assertTrue(rec[0].getName().endsWith(".mp4") && rec[0].length() > 1000);
    }

    @Test
    public void recordThatCannotOpenItsFileStaysOff() throws Exception {
        open();
        File dir = new File(FileUtil.getDirPath(a, "ZX-FLY REC"));
        // Replacing the record folder with a plain file makes opening the output fail, so the
        // button must fall back to off.
        dir.delete();
        assertTrue(dir.createNewFile());
        click(v.recordBtn);
        assertFalse(v.getRecordBtnState());
    }

    @Test
    public void cameraSwitchAsksTheDrone() {
        open();
        click(v.swCamBtn);
        assertTrue(v.swCamBtn.getSel());
        assertEquals(1, sdk.camera);
        click(v.swCamBtn);
        assertEquals(0, sdk.camera);
        // Once the native side is destroyed, the camera request fails and the switch must not stay
        // selected.
        sdk.nativeDestroy();
        click(v.swCamBtn);
        assertFalse(v.swCamBtn.getSel());
    }
}
