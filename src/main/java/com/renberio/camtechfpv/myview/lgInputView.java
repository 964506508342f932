/*
 * Wraps a single-line EditText with white text and a grey hint; callers fill it with setup and
 * read it back with getText.
 */
package com.renberio.camtechfpv.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.FrameLayout;

/** A frame holding one text field; getText returns its text as a String. */
public class lgInputView extends FrameLayout {

    public enum InputType { TEXT }

    public final EditText edit;

    public lgInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        edit = new EditText(context);
        // setSingleLine keeps Enter from adding new lines.
        edit.setSingleLine();
        edit.setTextColor(0xFFFFFFFF);
        edit.setHintTextColor(0xFF999999);
        // The EditText fills the frame, so the frame's size sets the field's size.
        addView(edit, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** TEXT is the only type in use: a plain single-line text field. */
    public void setup(InputType type, String text, String hint) {
        edit.setInputType(android.text.InputType.TYPE_CLASS_TEXT);
        edit.setText(text);
        edit.setHint(hint);
    }

    public String getText() {
        return edit.getText().toString();
    }
}
