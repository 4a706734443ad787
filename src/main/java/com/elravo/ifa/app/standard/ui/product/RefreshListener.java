package com.elravo.ifa.app.standard.ui.product;

import android.widget.ScrollView;

import com.elravo.king.framework.widget.pulltorefresh.PullToRefreshBase;

/**
 * 首页下拉刷新
 */
class RefreshListener implements PullToRefreshBase.OnRefreshListener<ScrollView> {

    private final FirstFragment fragment;

    RefreshListener(FirstFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
        fragment.refreshList(451);
    }
}
