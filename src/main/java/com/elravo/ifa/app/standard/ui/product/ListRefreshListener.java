package com.elravo.ifa.app.standard.ui.product;

import android.widget.ListView;

import com.elravo.king.framework.widget.pulltorefresh.PullToRefreshBase;

/**
 * 产品列表下拉刷新、上拉加载更多
 */
class ListRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {

    private final ProductListFragment fragment;

    ListRefreshListener(ProductListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        fragment.loadProducts(2001);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        fragment.loadProducts(2002);
    }
}
