/*
 * ScrollView version: the base class routes this view's layout children into the inner ScrollView,
 * and readiness comes from the scroll position. At the top means scrollY is 0, and at the bottom
 * means the visible window reaches the end of the first child.
 */
package com.elravo.king.framework.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 可下拉刷新的 ScrollView，布局中的子视图放在内部的 ScrollView 里
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    public PullToRefreshScrollView(Context context) {
        super(context);
    }

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        return new ScrollView(context, attrs);
    }

    @Override
    protected boolean isReadyForPullStart() {
        return getRefreshableView().getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ScrollView scrollView = getRefreshableView();
        View child = scrollView.getChildAt(0);
        // No child counts as being at the bottom; otherwise e.g. scrollY 400 plus a height of 600
        // reaches the end of a 1000 px child.
        return child == null || scrollView.getScrollY() + scrollView.getHeight() >= child.getHeight();
    }
}
