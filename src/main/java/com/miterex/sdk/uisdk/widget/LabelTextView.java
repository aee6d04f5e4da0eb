/*
 * A TextView whose setLabelText sets the given label unchanged; both constructors pass straight
 * through to TextView.
 */
package com.miterex.sdk.uisdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A small label such as "New" or "Hot".
 */
public class LabelTextView extends TextView {
    public LabelTextView(Context context) {
        super(context);
    }

    public LabelTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLabelText(String label) {
        setText(label);
    }
}
