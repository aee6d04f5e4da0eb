package com.miterex.sdk.uisdk.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

/**
 * Tabs over a ViewPager, one per page, titled by the adapter's page titles. A tap on a tab shows
 * its page; the selected tab follows the pager.
 */
public class SlidingTabLayout extends HorizontalScrollView {
    private final SlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private int tabViewLayoutId;
    private int tabViewTextViewId;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        tabStrip = new SlidingTabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Each tab is inflated from the layout, its title set into the TextView of the id.
     */
    public void setCustomTabView(int layoutResId, int textViewId) {
        tabViewLayoutId = layoutResId;
        tabViewTextViewId = textViewId;
    }

    /**
     * @param colorResId color resource of the dividers between tabs
     */
    public void setDividerColors(int colorResId) {
        tabStrip.setDividerColor(ContextCompat.getColor(getContext(), colorResId));
    }

    public View getTabStrip() {
        return tabStrip;
    }

    public void setViewPager(ViewPager pager) {
        tabStrip.removeAllViews();
        viewPager = pager;
        if (pager == null || pager.getAdapter() == null)
            return;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tabStrip.setSelectedPosition(position);
                View tab = tabStrip.getChildAt(position);
                if (tab != null)
                    smoothScrollTo(tab.getLeft(), 0);
            }
        });
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, tabStrip, false);
            ((TextView) tabView.findViewById(tabViewTextViewId)).setText(adapter.getPageTitle(i));
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            tabStrip.addView(tabView);
        }
        tabStrip.setSelectedPosition(pager.getCurrentItem());
    }
}
