/*
 * Robolectric tests of three custom controls, driven by touch events sent straight to each view:
 * the lxHraeSlider stick, the lgCarSlider trim bar and the lxPathView drawing pad. Each view gets
 * its bounds from layout() instead of being attached to a window, so all sizes follow from those
 * bounds. lxPathView replays a drawn path over time, so its test advances the main looper clock.
 */
package com.renberio.camtechfpv.myview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ControlsTest {
    final Context act = RuntimeEnvironment.getApplication();

    /**
     * All events share one timestamp, and only the action and the position differ.
     */
    static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /**
     * When release is false the pointer stays down, so values read afterwards show the held
     * position.
     */
    static void drag(View v, float x0, float y0, float x1, float y1, boolean release) {
        touch(v, MotionEvent.ACTION_DOWN, x0, y0);
        touch(v, MotionEvent.ACTION_MOVE, x1, y1);
        if (release) touch(v, MotionEvent.ACTION_UP, x1, y1);
    }

    @Test
    public void stickReleaseCentresXAndYUnlessThrottleHolds() {
        lxHraeSlider s = new lxHraeSlider(act);
        s.layout(0, 0, 200, 200); // diameter 160
        drag(s, 100, 100, 140, 60, false); // 40 px right and up
        // 40 px from the centre over a 160 px diameter is 40/160 = 0.25, so X and Y both read
        // 0.75, with Y counting upwards.
        assertEquals(0.75f, s.getXPercent(), 1e-4);
        assertEquals(0.75f, s.getYPercent(), 1e-4);
        touch(s, MotionEvent.ACTION_UP, 140, 60);
        assertEquals(0.5f, s.getXPercent(), 0);
        assertEquals(0.5f, s.getYPercent(), 0);

        // With middle-Y turned off, a release centres only X.
        s.setMiddleY(false);
        // The drag is -40 px on X and 80 px up, giving 0.25 and 1.0. On release X goes back to 0.5
        // and Y stays.
        drag(s, 100, 100, 60, 20, true);
        assertEquals(0.5f, s.getXPercent(), 0);
        assertEquals(1f, s.getYPercent(), 0); // clamped, and held
    }

    @Test
    public void enableMaskBlocksDirectionsAndGyroIgnoresTouch() {
        lxHraeSlider s = new lxHraeSlider(act);
        s.layout(0, 0, 200, 200);
        // With this mask a position towards low X and high Y is refused as a whole and the stick
        // stays centred, while high X with low Y is accepted.
        s.setEnableMask(new lxHraeSlider.EnableMask(false, true, false, true));
        s.setPosition(0.1f, 0.9f);
        assertEquals(0.5f, s.getXPercent(), 0);
        assertEquals(0.5f, s.getYPercent(), 0);
        s.setPosition(0.9f, 0.1f);
        assertEquals(0.9f, s.getXPercent(), 0);
        assertEquals(0.1f, s.getYPercent(), 0);
        s.gyroMode = true;
        // With gyroMode on, a touch drag leaves X at the centre.
        s.refresh();
        drag(s, 100, 100, 180, 100, false);
        assertEquals(0.5f, s.getXPercent(), 0);
    }

    @Test
    public void trimTapStepsByOneWithinRange() {
        lgCarSlider t = new lgCarSlider(act);
        t.layout(0, 0, 200, 30);
        float[] heard = {-1};
        t.tuneListener = (sl, v) -> heard[0] = v;
        // A press on the left part of the bar lowers the value by one, from 32 to 31.
        touch(t, MotionEvent.ACTION_DOWN, 20, 15);
        assertEquals(31f, heard[0], 0);
        // A press on the right raises it back to 32, which reads as 0.5 of the bar.
        touch(t, MotionEvent.ACTION_DOWN, 180, 15);
        assertEquals(0.5f, t.getSeekPercent(), 0);
        t.setValue(64);
        // At 64 a further step up stays at 64.
        touch(t, MotionEvent.ACTION_DOWN, 180, 15);
        assertEquals(64f, heard[0], 0);
    }

    @Test
    public void drawnPathIsFollowedStepByStepThenZero() {
        lxPathView p = new lxPathView(act);
        p.layout(0, 0, 400, 400);
        List<PointF> steps = new ArrayList<>();
        p.pathListener = (v, s) -> steps.add(new PointF(s.x, s.y));
        touch(p, MotionEvent.ACTION_DOWN, 100, 100);
        touch(p, MotionEvent.ACTION_MOVE, 140, 100);
        touch(p, MotionEvent.ACTION_MOVE, 140, 80);
        touch(p, MotionEvent.ACTION_UP, 140, 80);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The 40 px move right becomes two steps of (20, 0), the 20 px move up one step of (0,
        // 20), and a final (0, 0) stops the path.
        assertEquals(4, steps.size());
        assertEquals(new PointF(20, 0), steps.get(0));
        assertEquals(new PointF(0, 20), steps.get(2)); // upwards is positive
        assertEquals(new PointF(0, 0), steps.get(3));

        steps.clear();
        drag(p, 0, 0, 0, 100, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        // Calling reset during the replay leaves only one step reported.
        p.reset();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, steps.size());
    }
}
