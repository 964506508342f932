/*
 * Tracks one stick position in x and y, each in 0..1. Drags update it, or in gyroMode setPosition
 * calls from outside. setPosition is the single place where the position changes: it clamps to the
 * EnableMask, redraws and reports the position scaled into the x and y ranges. Touch handling
 * stores the position at touch-down and moves relative to it, and release calls refresh to
 * recentre.
 */
package com.renberio.camtechfpv.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A touch joystick. x and y are percents from 0 to 1 with 0.5 at centre; x grows to the right and
 * y grows upwards. A drag moves the knob by the finger's travel. On release x returns to centre,
 * and y too when middleY is set (the default); otherwise y stays where it was left (a throttle).
 */
public class lxHraeSlider extends View {

    public interface OnMoveListener {
        void onHraeSliderMoved(lxHraeSlider slider, MoveState state);
    }

    // The stick's position in the units of the x and y ranges
    public static class MoveState {
        public final float x, y;

        public MoveState(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }

    // Shift of the stick's centre, in stick diameters
    public static class Offset {
        public final float x, y;

        public Offset(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }

    // The directions the knob may move to from centre
    public static class EnableMask {
        public final boolean up, down, left, right;

        public EnableMask(boolean up, boolean down, boolean left, boolean right) {
            this.up = up;
            this.down = down;
            this.left = left;
            this.right = right;
        }
    }

    public OnMoveListener moveListener;
    // While set, the accelerometer drives the stick through setPosition and touches are ignored
    public boolean gyroMode;
    public float x = 0.5f, y = 0.5f;
    /**
     * Used only for the values sent to moveListener; the stored x and y stay in 0..1.
     */
    public float xMin = 0, xMax = 1, yMin = 0, yMax = 1;
    public boolean middleY = true, hidden, touching;
    public Offset offset = new Offset(0, 0);
    public EnableMask mask = new EnableMask(true, true, true, true);
    float downX, downY, startX, startY;
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public lxHraeSlider(Context c) {
        super(c);
    }

    public void setXRange(float min, float max) {
        xMin = min;
        xMax = max;
    }

    public void setYRange(float min, float max) {
        yMin = min;
        yMax = max;
    }

    public void setOffset(Offset o) {
        offset = o;
        invalidate();
    }

    public void setEnableMask(EnableMask m) {
        mask = m;
        // Reapplies the current position so that it obeys the new mask at once.
        setPosition(x, y);
    }

    // Hides the direction marks
    public void setHidden(boolean b) {
        hidden = b;
        invalidate();
    }

    public void setMiddleY(boolean b) {
        middleY = b;
    }

    // Returns the released stick to where its mode puts it
    public void refresh() {
        if (!touching) {
            setPosition(0.5f, middleY ? 0.5f : y);
        }
    }

    public float getXPercent() {
        return x;
    }

    public float getYPercent() {
        return y;
    }

    // Clamps to 0..1 and to the enabled directions, then tells the listener
    public void setPosition(float px, float py) {
        // A disabled direction pins that side to centre: with left off, px 0.2 becomes 0.5, while
        // px 0.8 stays 0.8 if right is on.
        x = Math.max(mask.left ? 0 : 0.5f, Math.min(mask.right ? 1 : 0.5f, px));
        y = Math.max(mask.down ? 0 : 0.5f, Math.min(mask.up ? 1 : 0.5f, py));
        invalidate();
        if (moveListener != null) {
            // Scaled into the ranges: with xMin -1 and xMax 1, an x of 0.75 is reported as 0.5.
            moveListener.onHraeSliderMoved(this, new MoveState(xMin + x * (xMax - xMin), yMin + y * (yMax - yMin)));
        }
    }

    float radius() {
        return Math.min(getWidth(), getHeight()) * 0.4f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (gyroMode) {
            // Returning false leaves touches to the views beneath while the accelerometer drives
            // the stick.
            return false;
        }
        // One stick diameter of finger travel spans the whole 0..1 range: with radius 100, moving
        // 50 px right from 0.5 gives 0.75.
        float d = 2 * radius();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                downX = e.getX();
                downY = e.getY();
                startX = x;
                startY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // Screen y grows downwards, so the finger's y travel is subtracted to make upward
                // motion positive.
                setPosition(startX + (e.getX() - downX) / d, startY - (e.getY() - downY) / d);
                break;
            case MotionEvent.ACTION_UP:
            // A cancelled gesture recentres just like a release.
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                refresh();
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = radius();
        // offset is in diameters, so 0.5 shifts the drawn stick by half a diameter; touch handling
        // does not use offset.
        float cx = getWidth() / 2f + offset.x * 2 * r;
        float cy = getHeight() / 2f + offset.y * 2 * r;
        paint.setColor(0x55FFFFFF);
        canvas.drawCircle(cx, cy, r, paint);
        if (!hidden) {
            paint.setColor(0xCCFFFFFF);
            float m = r * 0.06f;
            if (mask.up) canvas.drawCircle(cx, cy - r + 2 * m, m, paint);
            if (mask.down) canvas.drawCircle(cx, cy + r - 2 * m, m, paint);
            if (mask.left) canvas.drawCircle(cx - r + 2 * m, cy, m, paint);
            if (mask.right) canvas.drawCircle(cx + r - 2 * m, cy, m, paint);
        }
        paint.setColor(gyroMode ? 0xDD29A8DF : 0xDDFFFFFF);
        // Maps 0..1 onto -r..r around the centre, with y drawn upwards.
        canvas.drawCircle(cx + (x - 0.5f) * 2 * r, cy - (y - 0.5f) * 2 * r, r * 0.35f, paint);
    }
}
