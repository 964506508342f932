package com.renberio.camtechfpv.lxCtrlView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.renberio.camtechfpv.myview.lxBtn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FldCtrlOverlayTest {
    final Activity act = Robolectric.buildActivity(Activity.class).setup().get();
    final StringBuilder log = new StringBuilder();
    lxFldCtrlView v;

    void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    // A real tap at the centre of b, through the window
    void tap(View b) {
        int[] p = new int[2];
        b.getLocationInWindow(p);
        float x = p[0] + b.getWidth() / 2f, y = p[1] + b.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        View root = act.getWindow().getDecorView();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        idle(0);
    }

    @After
    public void stop() {
        if (v != null) v.pauseRun();
    }

    @Test
    public void explore() throws Exception {
        FrameLayout root = new FrameLayout(act);
        act.setContentView(root);
        v = new lxFldCtrlView(act);
        v.ctrlListener = new lxBasicView.CtrlListener() {
            public void onMirrorChanged(lxBasicView w, boolean on) { log.append("mirror" + on + " "); }
            public void onVr3DChanged(lxBasicView w, boolean on) { log.append("vr" + on + " "); }
            public void onGyoChanged(lxBasicView w, boolean on) { log.append("gyro" + on + " "); }
            public boolean onSwCamChanged(lxBasicView w, boolean on) { log.append("cam" + on + " "); return true; }
            public boolean onRecordChanged(lxBasicView w, boolean on) { log.append("rec" + on + " "); return on; }
            public void onSclValueChanged(lxBasicView w, float value) { log.append("scl "); }
            public void onReturnClicked(lxBasicView w) { log.append("return "); }
            public void onPhotoClicked(lxBasicView w) { log.append("photo "); }
            public void onFilesClicked(lxBasicView w) { log.append("files "); }
            public void onSclOffClicked(lxBasicView w) { log.append("scloff "); }
        };
        v.setLayoutParams(new FrameLayout.LayoutParams(1920, 1080));
        root.addView(v);
        idle(0);
        for (int i = 0; i < v.getChildCount(); i++) {
            View c = v.getChildAt(i);
            System.out.println(c.getClass().getSimpleName() + " " + c.getLeft() + "," + c.getTop() + " " + c.getWidth() + "x" + c.getHeight() + " vis" + c.getVisibility());
        }
        for (FrameLayout l : new FrameLayout[]{v.mainLayout, v.moreLayout})
            for (int i = 0; i < l.getChildCount(); i++) {
                View c = l.getChildAt(i);
                System.out.println("  " + c.getClass().getSimpleName() + " " + c.getLeft() + "," + c.getTop() + " " + c.getWidth() + "x" + c.getHeight() + " vis" + c.getVisibility());
            }
        tap(v.onoffBtn);
        System.out.println("on=" + v.getOnoffBtnState() + " main vis " + v.mainLayout.getVisibility());
        tap(v.upBtn);
        System.out.println("up=" + v.getUpBtnState());
        idle(600);
        Thread.sleep(100);
        idle(0);
        System.out.println("up after 600=" + v.getUpBtnState());
        idle(800);
        Thread.sleep(100);
        idle(0);
        System.out.println("up after 1400=" + v.getUpBtnState());
        System.out.println(log);
    }
}
