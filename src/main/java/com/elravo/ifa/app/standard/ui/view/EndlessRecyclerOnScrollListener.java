/*
 * Detects when a RecyclerView has been scrolled to its end. onScrolled records the last visible
 * adapter position for grid, linear or staggered layouts. When scrolling stops,
 * onScrollStateChanged compares that position with the item count and calls onLoadNextPage. The
 * recorded position is shared state between the two callbacks, so it must be refreshed by a scroll
 * before the idle check.
 */
package com.elravo.ifa.app.standard.ui.view;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * 滑到最后一项且停止滚动时回调onLoadNextPage
 */
public class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener implements OnListLoadNextPageListener {

    /**
     * Last visible position from the most recent onScrolled call; it stays 0 until the first
     * scroll.
     */
    private int lastVisibleItemPosition;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            lastVisibleItemPosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof LinearLayoutManager) {
            lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            // Staggered layouts report one position per span. Taking the largest gives the
            // furthest item shown, for example 18 for spans [17, 18].
            int[] positions = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
            lastVisibleItemPosition = 0;
            for (int p : positions) {
                lastVisibleItemPosition = Math.max(lastVisibleItemPosition, p);
            }
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        int visibleItemCount = layoutManager.getChildCount();
        int totalItemCount = layoutManager.getItemCount();
        // Example: with 20 items, a last visible position of 19 meets 19 >= 19 and fires once the
        // list is idle. Requiring visible children skips an empty list.
        if (visibleItemCount > 0 && newState == RecyclerView.SCROLL_STATE_IDLE
                && lastVisibleItemPosition >= totalItemCount - 1) {
            onLoadNextPage(recyclerView);
        }
    }

    /**
     * Does nothing here; subclasses override it to fetch the next page.
     */
    @Override
    public void onLoadNextPage(final android.view.View view) {
    }
}
