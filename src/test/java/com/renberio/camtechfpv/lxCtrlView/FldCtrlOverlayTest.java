/*
 * Tests lxFldCtrlView inside a real activity window at 1920x1080. Touches are sent through the
 * decor view, so layout and hit testing decide which control receives them. The test lays out the
 * overlay, presses each control in turn, and checks button states, slider values, stored
 * preferences and the order of listener callbacks. Real sleeps give the view's hold thread time to
 * run, and idle advances the main looper clock for posted work.
 */
package com.renberio.camtechfpv.lxCtrlView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import unnamed.PrefsStore;

// lxFldCtrlView with the real controls, tapped through the window
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-mdpi")
public class FldCtrlOverlayTest {
    /**
     * A plain activity hosts the overlay, and its window delivers the touches.
     */
    final Activity act = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Listener callbacks append to this log, so their order can be checked all at once.
     */
    final StringBuilder log = new StringBuilder();

    void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    // Touches b at fx of its width, drags dx pixels, then lifts
    void press(View b, float fx, float dx) {
        int[] p = new int[2];
        b.getLocationInWindow(p);
        // Window coordinates for the touch: a fraction fx of the width from the left edge, at the
        // vertical middle.
        float x = p[0] + b.getWidth() * fx, y = p[1] + b.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        View root = act.getWindow().getDecorView();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x + dx, y, 0));
        // 20 ms of looper time lets any work posted by each touch run before the next one.
        idle(20);
    }

    void tap(View... bs) {
        for (View b : bs) press(b, 0.5f, 0);
    }

    @Test
    public void overlayLaysOutAndEveryButtonWorks() throws Exception {
        FrameLayout root = new FrameLayout(act);
        act.setContentView(root);
        lxFldCtrlView v = new lxFldCtrlView(act);
        v.ctrlListener = new lxBasicView.CtrlListener() {
            public void onMirrorChanged(lxBasicView w, boolean on) { log.append("mirror" + on + " "); }
            public void onVr3DChanged(lxBasicView w, boolean on) { log.append("vr" + on + " "); }
            public void onGyoChanged(lxBasicView w, boolean on) { }
            public boolean onSwCamChanged(lxBasicView w, boolean on) { log.append("cam" + on + " "); return true; }
            // Returns the requested value, so every request to record is accepted.
            public boolean onRecordChanged(lxBasicView w, boolean on) { log.append("rec" + on + " "); return on; }
            public void onSclValueChanged(lxBasicView w, float value) { }
            public void onReturnClicked(lxBasicView w) { log.append("return "); }
            public void onPhotoClicked(lxBasicView w) { log.append("photo "); }
            public void onFilesClicked(lxBasicView w) { log.append("files "); }
            public void onSclOffClicked(lxBasicView w) { }
        };
        v.setLayoutParams(new FrameLayout.LayoutParams(1920, 1080));
        root.addView(v);
        // idle(0) runs the pending layout pass, so sizes and positions can be read.
        idle(0);
        assertEquals(118, v.onoffBtn.getWidth());
        // The stick slider begins at the horizontal middle, 960 of 1920.
        assertEquals(960, v.eaSlider.getLeft());
        tap(v.speedBtn); // disabled while off
        tap(v.onoffBtn, v.speedBtn, v.upBtn, v.downBtn, v.stopBtn, v.rollBtn);
        assertEquals(View.VISIBLE, v.mainLayout.getVisibility());
        assertEquals(1, v.getSpeedBtnState());
        assertTrue(v.getUpBtnState() && v.getDownBtnState() && v.getStopBtnState() && v.getRollBtnState());
        press(v.eaSlider, 0.5f, 300); // picks the flip direction
        assertEquals(1, v.getXyRollFlag());
        press(v.aTSlider, 0.1f, 0);
        // A press at a tenth of aTSlider's width lowers the stored value by one from its default
        // of 32.
        assertEquals(31f, PrefsStore.get(act, "UserDataAILETun", 32f));
        Thread.sleep(1300); // the hold thread releases the momentary buttons
        idle(0);
        assertFalse(v.getUpBtnState() || v.getDownBtnState() || v.getStopBtnState() || v.getRollBtnState());

        // Path mode hides the stick slider and leaves the path view for input.
        tap(v.pathBtn);
        assertEquals(View.GONE, v.eaSlider.getVisibility());
        press(v.pathView, 0.5f, 100);
        idle(50);
        // 50 ms after a 100 px drag the path reports 0.32 on X, and one more second brings it back
        // to 0.
        assertEquals(0.32f, v.getPathPercentX(), 1e-4);
        idle(1000);
        assertEquals(0f, v.getPathPercentX(), 0);
        tap(v.gyoBtn);
        // Gyro mode turns path mode off and sets the slider's gyroMode.
        assertTrue(v.getGyoBtnState() && v.eaSlider.gyroMode && !v.getPathBtnState());

        log.setLength(0);
        tap(v.moreBtn, v.mirrorBtn, v.vr3DBtn, v.headlessBtn, v.gyoCheckBtn, v.recordBtn, v.photoBtn,
                v.filesBtn, v.swCamBtn, v.gestureBtn, v.returnBtn);
        assertTrue(v.getHeadlessBtnState() && v.getGyoCheckBtnState() && v.getRecordBtnState());
        assertFalse(v.getGestureBtnState()); // disabled while the camera is switched
        assertEquals(Boolean.TRUE, PrefsStore.get(act, "UserDataMirrorFldMc", false));
        // The headless, gyro-check and gesture buttons log nothing. After the camera switch a
        // second mirror callback arrives before return.
        assertEquals("mirrortrue vrtrue rectrue photo files camtrue mirrortrue return ", log.toString());
        v.pauseRun();
    }
}
