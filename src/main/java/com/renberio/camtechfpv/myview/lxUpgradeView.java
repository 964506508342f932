/*
 * Overlay built in code: a dark clickable frame, inset on each side by a fifth of the screen
 * width, centring a percent label above a horizontal ProgressBar with range 0..100. setProgress
 * always updates the bar and the label together. The constructor calls it with 0, so a new overlay
 * reads 0%.
 */
package com.renberio.camtechfpv.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** Full-screen overlay showing the firmware upgrade's progress bar and percent; it blocks taps beneath. */
public class lxUpgradeView extends FrameLayout {

    private final ProgressBar bar;
    private final TextView percent;

    public lxUpgradeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xCC000000);
        setClickable(true);
        // Uses the display's width at construction, not the view's own width. A 1080 px screen
        // gives 216 px on each side and a 648 px wide bar.
        int pad = getResources().getDisplayMetrics().widthPixels / 5;
        setPadding(pad, 0, pad, 0);
        percent = new TextView(context);
        percent.setTextColor(0xFFFFFFFF);
        percent.setTextSize(24);
        percent.setGravity(Gravity.CENTER);
        bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        bar.setMax(100);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.addView(percent);
        box.addView(bar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(box, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setProgress(0);
    }

    public void setProgress(int p) {
        bar.setProgress(p);
        // p is a whole percent matching the bar's max of 100; e.g. 37 shows "37%" and a bar 37/100
        // full.
        percent.setText(p + "%");
    }
}
