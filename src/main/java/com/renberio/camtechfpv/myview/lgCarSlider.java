/*
 * Draws a trim bar whose knob position follows value, and reports each tap's new value to
 * tuneListener.
 */
package com.renberio.camtechfpv.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A trim slider with a value from 0 to 64, 32 being the centre. A tap on the right half steps the
 * value up by 1 and a tap on the left half steps it down by 1.
 */
public class lgCarSlider extends View {

    public interface OnTuneListener {
        void onCarSliderChanged(lgCarSlider slider, float value);
    }

    public OnTuneListener tuneListener;
    public float value = 32;
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public lgCarSlider(Context c) {
        super(c);
    }

    public void setValue(float v) {
        // Out-of-range values are clamped, so a tap past either end keeps 0 or 64, yet the
        // listener is still called.
        value = Math.max(0, Math.min(64, v));
        invalidate();
    }

    public float getSeekPercent() {
        // A value of 32 gives 0.5.
        return value / 64f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            setValue(value + (e.getX() < getWidth() / 2f ? -1 : 1));
            if (tuneListener != null) {
                tuneListener.onCarSliderChanged(this, value);
            }
        }
        // Every event is consumed so the gesture stays here, but only the initial down steps the
        // value, so holding a finger down does not repeat the step.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        paint.setColor(0x88000000);
        canvas.drawRoundRect(0, 0, w, h, h / 2, h / 2, paint);
        paint.setColor(0xFFFFFFFF);
        canvas.drawRect(w / 2 - 1, 0, w / 2 + 1, h, paint);
        paint.setColor(0xFF29A8DF);
        // The knob centre runs from h/2 at value 0 to w - h/2 at 64, so the circle stays inside
        // the rounded ends.
        canvas.drawCircle(h / 2 + value / 64f * (w - h), h / 2, h * 0.4f, paint);
    }
}
