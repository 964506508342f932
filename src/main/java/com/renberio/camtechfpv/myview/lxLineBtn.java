/*
 * Draws a centred underline below the title, with the text and line colours picked by sel.
 */
package com.renberio.camtechfpv.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/** A tab button: its title with a coloured underline; both colours follow the selected state. */
public class lxLineBtn extends TextView {
    // underline width as a share of the button's width
    public float widthRatio = 1;
    public boolean sel = false;
    public int textColor, selTextColor, lineColor, selLineColor;
    final Paint paint = new Paint();

    public lxLineBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    // Takes effect at refresh().
    public void setSel(boolean sel) {
        this.sel = sel;
    }

    /**
     * Only the text colour waits for refresh; onDraw reads sel directly, so the line colour
     * changes at the next redraw, whatever causes it.
     */
    public void refresh() {
        setTextColor(sel ? selTextColor : textColor);
        invalidate();
    }

    public void setTitle(String title, int normalColor, int selColor) {
        setText(title);
        textColor = normalColor;
        selTextColor = selColor;
        // Applies the new colours at once for the current sel.
        refresh();
    }

    public void setLineColors(int normal, int sel) {
        lineColor = normal;
        selLineColor = sel;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth(), h = getHeight(), lw = w * widthRatio;
        paint.setColor(sel ? selLineColor : lineColor);
        // The line fills the bottom 8% of the height; for w 200 and widthRatio 0.5 it runs from 50
        // to 150.
        canvas.drawRect((w - lw) / 2, h * 0.92f, (w + lw) / 2, h, paint);
    }
}
