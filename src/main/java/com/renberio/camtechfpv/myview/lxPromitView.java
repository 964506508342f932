/*
 * Builds a modal prompt in code: a dimmed, clickable full-screen frame around a centred vertical
 * box that holds a title, a message and a row of two text buttons. show fills the texts, stores
 * the listener, restarts the optional timeout, makes the view visible and then lets the listener
 * bind the message view. Button taps and the timeout all report through that one listener. Only
 * the timeout and dismiss hide the view. The view starts GONE, so no tap can arrive before show
 * has set the listener.
 */
package com.renberio.camtechfpv.myview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A full-screen prompt: a title, a message and two buttons over a dimmed screen. The buttons only
 * report (btn1 Cancel, btn2 Ok); the listener decides whether to dismiss. A timeout dismisses it.
 */
public class lxPromitView extends FrameLayout {
    public enum Result { Ok, Cancel, Timeout }

    /**
     * onBindMessage runs at the end of every show; onResult gets every button tap and the timeout.
     */
    public interface Listener {
        void onBindMessage(lxPromitView vw, TextView msg);

        void onResult(lxPromitView vw, Result code);
    }

    public TextView titleView, msgView, btn1View, btn2View;
    public LinearLayout box;
    public Listener listener = null;

    /**
     * Hides before reporting Timeout, so the listener finds the view already gone.
     */
    final Runnable timeoutTask = () -> {
        dismiss();
        listener.onResult(this, Result.Timeout);
    };

    public lxPromitView(Context context) {
        super(context);
        setBackgroundColor(0xAA000000);
        setClickable(true); // the screen below takes no touches while it shows
        box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackgroundColor(0xFF2E3440);
        box.setPadding(24, 24, 24, 24);
        // Centred vertically; the horizontal margins are set in each onMeasure.
        addView(box, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        titleView = addText(box, 20);
        msgView = addText(box, 16);
        LinearLayout row = new LinearLayout(context);
        box.addView(row);
        btn1View = addText(row, 18);
        btn2View = addText(row, 18);
        btn2View.setTextColor(0xFFFF6B6B);
        btn1View.setOnClickListener(v -> listener.onResult(this, Result.Cancel));
        btn2View.setOnClickListener(v -> listener.onResult(this, Result.Ok));
        setVisibility(GONE);
    }

    TextView addText(LinearLayout parent, float sp) {
        TextView tv = new TextView(getContext());
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(sp);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(8, 16, 8, 16);
        // Weight 1 on both buttons lets them share the row's width equally.
        parent.addView(tv, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
        return tv;
    }

    // The box takes the middle three fifths of the width.
    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        LayoutParams lp = (LayoutParams) box.getLayoutParams();
        // The margins are recomputed on every measure pass before the children are measured. For
        // example, a 1000 px wide view gives 200 px on each side and a 600 px box.
        lp.leftMargin = lp.rightMargin = MeasureSpec.getSize(widthSpec) / 5;
        super.onMeasure(widthSpec, heightSpec);
    }

    // timeoutMs <= 0 means no timeout.
    public void show(String title, String msg, String btn1, String btn2, long timeoutMs, Listener l) {
        listener = l;
        titleView.setText(title);
        msgView.setText(msg);
        btn1View.setText(btn1);
        btn2View.setText(btn2);
        // Cancels any countdown left from an earlier show, so a prompt shown again runs only the
        // new timeout.
        removeCallbacks(timeoutTask);
        if (timeoutMs > 0) {
            postDelayed(timeoutTask, timeoutMs);
        }
        setVisibility(VISIBLE);
        // Called after the texts are set and the view is visible, so the listener can restyle or
        // replace the message text.
        l.onBindMessage(this, msgView);
    }

    public void dismiss() {
        removeCallbacks(timeoutTask);
        setVisibility(GONE);
    }
}
