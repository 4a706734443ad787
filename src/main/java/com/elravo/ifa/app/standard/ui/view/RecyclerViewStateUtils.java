/*
 * Static helpers that manage a RecyclerLoadingFooter through a HeaderAndFooterRecyclerViewAdapter.
 * The first footer is assumed to be a RecyclerLoadingFooter, and each method casts it. The full
 * setter adds the footer the first time, sets its state and click handling, and scrolls to show
 * it. The other two only update or read an existing footer and fall back to Normal when none
 * exists.
 */
package com.elravo.ifa.app.standard.ui.view;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 设置、读取HeaderAndFooterRecyclerViewAdapter底部加载状态
 */
public class RecyclerViewStateUtils {

    /**
     * 设置底部状态；列表项不满一屏(少于pageSize)时不显示底部
     */
    public static void setFooterViewState(Activity instance, RecyclerView recyclerView, int pageSize,
                                          RecyclerLoadingFooter.State state, View.OnClickListener errorListener) {
        // Does nothing while the activity is finishing or when there is no list, so late callbacks
        // leave the views alone.
        if (instance == null || instance.isFinishing() || recyclerView == null) {
            return;
        }
        RecyclerView.Adapter outerAdapter = recyclerView.getAdapter();
        if (!(outerAdapter instanceof HeaderAndFooterRecyclerViewAdapter)) {
            return;
        }
        HeaderAndFooterRecyclerViewAdapter adapter = (HeaderAndFooterRecyclerViewAdapter) outerAdapter;
        // Example: with pageSize 20 and 12 inner items, the footer is neither added nor changed.
        if (adapter.getInnerAdapter().getItemCount() < pageSize) {
            return;
        }
        RecyclerLoadingFooter footerView;
        if (adapter.getFooterViewsCount() > 0) {
            footerView = (RecyclerLoadingFooter) adapter.getFooterView();
        } else {
            footerView = new RecyclerLoadingFooter(instance);
            adapter.addFooterView(footerView);
        }
        footerView.setState(state);
        // Clicks retry only in the error state; every other state clears the listener.
        footerView.setOnClickListener(state == RecyclerLoadingFooter.State.NetWorkError ? errorListener : null);
        // Scrolling to the last outer position brings the footer into view.
        recyclerView.scrollToPosition(adapter.getItemCount() - 1);
    }

    /**
     * Changes only an existing footer; it never adds one.
     */
    public static void setFooterViewState(RecyclerView recyclerView, RecyclerLoadingFooter.State state) {
        RecyclerView.Adapter outerAdapter = recyclerView.getAdapter();
        if (outerAdapter instanceof HeaderAndFooterRecyclerViewAdapter
                && ((HeaderAndFooterRecyclerViewAdapter) outerAdapter).getFooterViewsCount() > 0) {
            RecyclerLoadingFooter footerView = (RecyclerLoadingFooter) ((HeaderAndFooterRecyclerViewAdapter) outerAdapter).getFooterView();
            footerView.setState(state);
        }
    }

    public static RecyclerLoadingFooter.State getFooterViewState(RecyclerView recyclerView) {
        RecyclerView.Adapter outerAdapter = recyclerView.getAdapter();
        if (outerAdapter instanceof HeaderAndFooterRecyclerViewAdapter
                && ((HeaderAndFooterRecyclerViewAdapter) outerAdapter).getFooterViewsCount() > 0) {
            RecyclerLoadingFooter footerView = (RecyclerLoadingFooter) ((HeaderAndFooterRecyclerViewAdapter) outerAdapter).getFooterView();
            return footerView.getState();
        }
        // Without a footer the state reads as Normal.
        return RecyclerLoadingFooter.State.Normal;
    }
}
