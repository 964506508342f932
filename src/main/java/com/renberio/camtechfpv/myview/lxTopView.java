/*
 * Title bar built in code: a full-size centred title with two click targets laid over its left and
 * right ends. The targets start at zero size. onMeasure resizes them to squares of the bar's
 * height and scales the title text to that height before the children are measured. Taps on either
 * end go to the single listener with the matching ItemId, so listener must be set before the bar
 * can be tapped.
 */
package com.renberio.camtechfpv.myview;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/** A title bar: the title centred, a square icon at each end (Left and Right items). */
public class lxTopView extends FrameLayout {
    public enum ItemId { Left, Right }

    public interface OnItemClickListener {
        void onItemClick(lxTopView view, ItemId id);
    }

    public OnItemClickListener listener = null;
    public TextView titleView;
    public View leftView, rightView;

    public lxTopView(Context context) {
        super(context);
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setGravity(Gravity.CENTER);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        leftView = new View(context);
        // Zero size until the first measure; the gravity pins it to the left edge.
        addView(leftView, new LayoutParams(0, 0, Gravity.LEFT));
        rightView = new View(context);
        addView(rightView, new LayoutParams(0, 0, Gravity.RIGHT));
        leftView.setOnClickListener(v -> listener.onItemClick(this, ItemId.Left));
        rightView.setOnClickListener(v -> listener.onItemClick(this, ItemId.Right));
    }

    // The icons are squares of the bar's height, the title 40% of it.
    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int h = MeasureSpec.getSize(heightSpec);
        // The params are changed in place before super.onMeasure, so the new sizes count in this
        // same pass. For example, a 120 px high bar gives 120x120 icons and 48 px title text.
        leftView.getLayoutParams().width = leftView.getLayoutParams().height = h;
        rightView.getLayoutParams().width = rightView.getLayoutParams().height = h;
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, h * 0.4f);
        super.onMeasure(widthSpec, heightSpec);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public View getLeftView() {
        return leftView;
    }

    public View getRightView() {
        return rightView;
    }
}
