/*
 * Draws over its tab children: a bar three density-scaled pixels tall under the selected tab, and
 * a vertical divider at the left edge of each tab after the first. Both setters call invalidate so
 * the change is drawn at once.
 */
package com.miterex.sdk.uisdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The row of tab views of a SlidingTabLayout: it underlines the selected tab and draws a divider
 * between the tabs.
 */
public class SlidingTabStrip extends LinearLayout {
    private final Paint indicatorPaint = new Paint();
    private final Paint dividerPaint = new Paint();
    private final float density;
    private int selectedPosition;

    public SlidingTabStrip(Context context) {
        super(context);
        // A LinearLayout skips onDraw by default; without this line neither the underline nor the
        // dividers would be drawn.
        setWillNotDraw(false);
        density = getResources().getDisplayMetrics().density;
        indicatorPaint.setColor(Color.rgb(0xFF, 0xB3, 0x00));
        dividerPaint.setColor(Color.GRAY);
        dividerPaint.setStrokeWidth(density);
    }

    void setDividerColor(int color) {
        dividerPaint.setColor(color);
        invalidate();
    }

    void setSelectedPosition(int position) {
        selectedPosition = position;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int height = getHeight();
        for (int i = 0; i < getChildCount(); i++) {
            View tab = getChildAt(i);
            if (i == selectedPosition) {
                // The bar spans the tab's full width and is 9 px tall on a screen of density 3; a
                // position with no matching tab draws no bar.
                canvas.drawRect(tab.getLeft(), height - 3 * density, tab.getRight(), height, indicatorPaint);
            }
            if (i > 0) {
                // Each divider covers the middle half of the height, from one quarter to three
                // quarters.
                canvas.drawLine(tab.getLeft(), height / 4f, tab.getLeft(), height * 3 / 4f, dividerPaint);
            }
        }
    }
}
