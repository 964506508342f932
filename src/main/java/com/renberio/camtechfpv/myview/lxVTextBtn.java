/*
 * Vertical compound button built in code: an ImageView above a centred TextView, with their
 * heights split by layout weights. setContent stores the normal and selected image resources and
 * text colours, then reapplies the current checked state. setChecked chooses between the two
 * pairs. A tap never toggles the state itself; it only reaches btnListener, which calls setChecked
 * if it wants a change.
 */
package com.renberio.camtechfpv.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A button with an image above its text. The checked state shows the selected image and text colour
 * given to setContent. A tap is handed to btnListener, which decides the checked state.
 */
public class lxVTextBtn extends LinearLayout {

    public interface ButtonListener {
        void onButtonClick(lxVTextBtn btn);
    }

    public ButtonListener btnListener;
    private final ImageView img;
    private final TextView txt;
    /**
     * Both pairs are kept, so setChecked can switch looks without the caller passing them again.
     */
    private int imgRes, imgSelRes, textColor, selTextColor;
    private boolean checked;

    public lxVTextBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        img = new ImageView(context);
        txt = new TextView(context);
        txt.setGravity(Gravity.CENTER);
        addView(img);
        addView(txt);
        // Default split: half image, half text.
        setImgSel(0.5f);
        setOnClickListener(v -> {
            if (btnListener != null) btnListener.onButtonClick(this);
        });
    }

    public void setContent(int imgRes, int imgSelRes, String text, int textColor, int selTextColor) {
        this.imgRes = imgRes;
        this.imgSelRes = imgSelRes;
        this.textColor = textColor;
        this.selTextColor = selTextColor;
        txt.setText(text);
        // Reapplies the stored state, so new content shows the matching image and colour at once.
        setChecked(checked);
    }

    /** The image's share of the button height; the text takes the rest. */
    public void setImgSel(float share) {
        // Height 0 with weights divides the button's height. For example, share 0.6 on a 100 px
        // button gives the image 60 px and the text 40 px.
        img.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, share));
        txt.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1 - share));
    }

    public void setText(String text) {
        txt.setText(text);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        img.setImageResource(checked ? imgSelRes : imgRes);
        txt.setTextColor(checked ? selTextColor : textColor);
    }
}
