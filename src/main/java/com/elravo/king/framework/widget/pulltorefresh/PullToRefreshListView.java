/*
 * ListView version: the list is built from the same layout attributes, and the two readiness
 * checks tell the base class when the list sits at its very top or bottom. A list with no adapter
 * or no items counts as ready in both directions, so pulling still works on an empty screen.
 */
package com.elravo.king.framework.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;

/**
 * 可下拉刷新 / 上拉加载的列表
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        return new ListView(context, attrs);
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView list = getRefreshableView();
        Adapter adapter = list.getAdapter();
        // With no adapter, an empty adapter or no rows laid out yet, either pull may start.
        if (adapter == null || adapter.isEmpty() || list.getChildCount() == 0) {
            return true;
        }
        // At the top only when the first visible row is item 0 and its top edge is not above the
        // top padding, so a partly scrolled first row does not count.
        return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView list = getRefreshableView();
        Adapter adapter = list.getAdapter();
        if (adapter == null || adapter.isEmpty() || list.getChildCount() == 0) {
            return true;
        }
        // At the bottom only when the last item is visible and its bottom edge fits above the
        // bottom padding.
        View last = list.getChildAt(list.getChildCount() - 1);
        return list.getLastVisiblePosition() == list.getCount() - 1
                && last.getBottom() <= list.getHeight() - list.getPaddingBottom();
    }
}
