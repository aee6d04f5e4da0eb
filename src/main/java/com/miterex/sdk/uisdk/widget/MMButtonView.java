package com.miterex.sdk.uisdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A button of the SDK's screens, in English or Myanmar.
 */
public class MMButtonView extends Button {
    public MMButtonView(Context context) {
        super(context);
    }

    public MMButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMyanmarText(String text) {
        setText(text);
    }
}
