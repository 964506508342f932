/*
 * Custom-drawn horizontal slider. setPosition clamps and stores the value, and onDraw maps it to a
 * knob on a track inset by half the view height at each end. Every touch event recomputes the
 * value from the finger's x and then notifies sclListener. eye is only carried from setPosition to
 * the listener.
 */
package com.renberio.camtechfpv.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A slider with a value from 0 (left) to 1 (right). A touch puts the value under the finger and
 * tells sclListener, with the eye given by the last setPosition.
 */
public class lxSclSlider extends View {

    public interface OnSclListener {
        void onSclSliderChanged(lxSclSlider slider, int eye);
    }

    public OnSclListener sclListener;
    public float value;
    public int eye;
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public lxSclSlider(Context c) {
        super(c);
    }

    public float getValue() {
        return value;
    }

    public void setPosition(float v, int eye) {
        value = Math.max(0, Math.min(1, v));
        this.eye = eye;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Down, move and up all set the value, and an x past either edge is clamped, e.g. x = -20
        // gives 0.
        setPosition(e.getX() / getWidth(), eye);
        if (sclListener != null) {
            sclListener.onSclSliderChanged(this, eye);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        paint.setColor(0xAAFFFFFF);
        canvas.drawRect(h / 2, h * 0.45f, w - h / 2, h * 0.55f, paint);
        paint.setColor(0xFF29A8DF);
        // The knob centre runs from h/2 at value 0 to w - h/2 at value 1; e.g. w = 400, h = 40 and
        // value 0.5 put it at x = 200.
        canvas.drawCircle(h / 2 + value * (w - h), h / 2, h * 0.4f, paint);
    }
}
