/*
 * Declares, as abstract methods, everything a control screen reads from or writes to an overlay,
 * so NewControlActivity can drive it through this type alone. The screen polls getters such as the
 * slider percents and button states on every tick. It pushes state back through setters such as
 * setEaSliderPos and setRecordText. User actions flow the other way, through ctrlListener.
 */
package com.renberio.camtechfpv.lxCtrlView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The base of the flight-control overlays: the button and stick state they report, the state the
 * control screen sets, and the listener that hears the user's actions.
 */
public abstract class lxBasicView extends FrameLayout {

    /**
     * The two methods that return a boolean let the listener overrule the user, since the overlay
     * shows the returned state rather than the requested one.
     */
    public interface CtrlListener {
        void onMirrorChanged(lxBasicView v, boolean on);

        void onVr3DChanged(lxBasicView v, boolean on);

        void onGyoChanged(lxBasicView v, boolean on);

        /** Returns whether the camera switched; the button follows the answer. */
        boolean onSwCamChanged(lxBasicView v, boolean on);

        /** Returns the recording state to show. */
        boolean onRecordChanged(lxBasicView v, boolean on);

        void onSclValueChanged(lxBasicView v, float value);

        void onReturnClicked(lxBasicView v);

        void onPhotoClicked(lxBasicView v);

        void onFilesClicked(lxBasicView v);

        void onSclOffClicked(lxBasicView v);
    }

    /**
     * Set by the owning screen right after construction; NewControlActivity assigns itself before
     * adding the view.
     */
    public CtrlListener ctrlListener;

    public lxBasicView(Context c) {
        super(c);
    }

    public lxBasicView(Context c, AttributeSet attrs) {
        super(c, attrs);
    }

    public lxBasicView(Context c, AttributeSet attrs, int defStyleAttr) {
        super(c, attrs, defStyleAttr);
    }

    public abstract void setDeviceOrientation(int rot);
    public abstract void setPathBtnState(boolean b);
    public abstract void setUpBtnState(boolean b);
    public abstract void setDownBtnState(boolean b);
    public abstract void setStopBtnState(boolean b);
    public abstract void setRollBtnState(boolean b);
    public abstract void setMoreBtnState(boolean b);
    public abstract void setGestureState(boolean b);
    public abstract boolean getSwCamMirrorState(boolean swCamOn);
    public abstract void setMirrorBtnState(boolean b);
    public abstract void setVr3DBtnState(boolean b);
    public abstract void setVr3DFlag(boolean b);
    public abstract void setGyoBtnState(boolean b);
    public abstract void setOnoffBtnState(boolean b);
    public abstract void setSwCamBtnState(boolean b);
    public abstract void setHlBtnState(boolean b);
    public abstract void setRecordBtnState(boolean b);
    public abstract void setHandFlowBtnState(boolean b);
    public abstract void setPersonFlowBtnState(boolean b);
    public abstract void setHandFlowVisb(boolean b);
    /**
     * Takes x and y as stick percents in 0..1; NewControlActivity feeds accelerometer tilt here
     * while gyro control is on.
     */
    public abstract void setEaSliderPos(float x, float y);
    public abstract void setSclPos(float pos, int id);
    /**
     * Called from NewControlActivity.onDestroy during the activity's teardown.
     */
    public abstract void pauseRun();
    public abstract boolean getStopBtnState();
    public abstract boolean getRollBtnState();
    public abstract boolean getMoreBtnState();
    public abstract boolean getMirrorBtnState();
    public abstract boolean getVr3DBtnState();
    public abstract boolean getGyoBtnState();
    public abstract boolean getGyoCheckBtnState();
    public abstract boolean getOnoffBtnState();
    public abstract boolean getHeadlessBtnState();
    public abstract boolean getHlBtnState();
    public abstract boolean getHandFlowState();
    public abstract boolean getSwCamBtnState();
    public abstract boolean getBackBtnState();
    /**
     * NewControlActivity sends the Ea pair as the second stick, unless path mode replaces it, and
     * the Tr pair as the first.
     */
    public abstract float getEaSliderXpercent();
    public abstract float getEaSliderYpercent();
    public abstract float getTrSliderXpercent();
    public abstract float getTrSliderYpercent();
    public abstract float getTTuningVpercent();
    public abstract float getETuningVpercent();
    public abstract float getATuningVpercent();
    public abstract float getRTuningVpercent();
    /**
     * Offsets that the screen adds to 0.5 in path mode.
     */
    public abstract float getPathPercentX();
    public abstract float getPathPercentY();
    public abstract boolean getUpBtnState();
    public abstract boolean getDownBtnState();
    public abstract boolean getPathBtnState();
    public abstract boolean getGestureBtnState();
    /**
     * Passed unchanged to DeviceController.sendControl, as is getXyRollFlag.
     */
    public abstract int getSpeedBtnState();
    public abstract boolean getRecordBtnState();
    public abstract int getXyRollFlag();
    public abstract void setCtrlUdrlRLmode(boolean b);
    /**
     * Receives the elapsed recording time as "mm:ss" from the screen's tick.
     */
    public abstract void setRecordText(String time);
    public abstract lxCtrlView.ViewType getViewType();
}
