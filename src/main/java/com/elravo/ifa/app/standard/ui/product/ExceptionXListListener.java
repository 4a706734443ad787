/*
 * Forwards XListView's pull-down and pull-up gestures to the fragment's loadProducts, passing the
 * matching rule code.
 */
package com.elravo.ifa.app.standard.ui.product;

import com.elravo.ifa.app.standard.ui.view.XListView;

/**
 * 私募股权列表下拉刷新（2001）、上拉加载下一页（2002）
 */
class ExceptionXListListener implements XListView.IXListViewListener {

    private final ProductListExceptionFragment fragment;

    ExceptionXListListener(ProductListExceptionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        fragment.loadProducts(2001);
    }

    @Override
    public void onLoadMore() {
        fragment.loadProducts(2002);
    }
}
