/*
 * A TextView whose setMyanmarText sets the text unchanged and whose HTML setter parses markup with
 * Html.fromHtml.
 */
package com.miterex.sdk.uisdk.widget;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text of the SDK's screens, in English or Myanmar.
 */
public class MMTextView extends TextView {
    public MMTextView(Context context) {
        super(context);
    }

    public MMTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMyanmarText(String text) {
        setText(text);
    }

    /**
     * A null string clears the text instead of being passed to Html.fromHtml.
     */
    public void setMyanmarTextAsHtmlContent(String html) {
        setText(html == null ? null : Html.fromHtml(html));
    }
}
