/*
 * Shows a selectable button whose look show recomputes on every selection or press change, using
 * the image pair when norRes is set and the colour pair otherwise.
 */
package com.renberio.camtechfpv.myview;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A button with a selected state, shown by an image (setImages) or a text colour (setColors).
 * A click does not change the state itself: the click listener decides, through setSel or toggle.
 * A push button (allowToggle false) shows its selected look while pressed.
 */
public class lxBtn extends TextView {
    public boolean sel, allowToggle;
    public int norRes, selRes, norColor, selColor;

    public lxBtn(Context c) {
        super(c);
        setGravity(Gravity.CENTER);
    }

    // The background is norRes, or selRes when selected
    public void setImages(boolean sel, boolean allowToggle, int norRes, int selRes) {
        this.allowToggle = allowToggle;
        this.norRes = norRes;
        this.selRes = selRes;
        setSel(sel);
    }

    // For a text button: the text is norColor, or selColor when selected
    public void setColors(boolean sel, boolean allowToggle, int norColor, int selColor) {
        this.allowToggle = allowToggle;
        this.norColor = norColor;
        this.selColor = selColor;
        setSel(sel);
    }

    public void setSel(boolean b) {
        sel = b;
        show();
    }

    public boolean getSel() {
        return sel;
    }

    public void toggle() {
        setSel(!sel);
    }

    // A disabled button is greyed out and ignores clicks
    public void setEnable(boolean b) {
        setEnabled(b);
        setAlpha(b ? 1f : 0.4f);
    }

    @Override
    public boolean performClick() {
        // A disabled button returns false without running its click listener.
        return isEnabled() && super.performClick();
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // Redraws on every press change so that a push button shows its selected look only while
        // it is held.
        show();
    }

    void show() {
        // For example a push button with sel false shows selected while pressed, and a toggle
        // button ignores the press and follows sel alone.
        boolean on = sel || (!allowToggle && isPressed());
        // A norRes of 0 selects text-colour mode, so image mode needs a non-zero norRes.
        if (norRes != 0) {
            setBackgroundResource(on ? selRes : norRes);
        } else {
            setTextColor(on ? selColor : norColor);
        }
    }
}
