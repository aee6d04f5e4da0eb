package com.miterex.sdk.uisdk.helper;

import android.widget.AbsListView;

/**
 * Tells its listener, with the number of the next page, each time a list that has grown is
 * scrolled to its bottom.
 */
public class EndlessScrollListener implements AbsListView.OnScrollListener {
    private BottomListener bottomListener;
    private int page = 1;
    private int lastTotal = 0;

    public interface BottomListener {
        void call(int page);
    }

    public void setCheckBottomListener(BottomListener bottomListener) {
        this.bottomListener = bottomListener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount > 0 && totalItemCount != lastTotal && firstVisibleItem + visibleItemCount >= totalItemCount) {
            lastTotal = totalItemCount;
            page++;
            if (bottomListener != null)
                bottomListener.call(page);
        }
    }
}
