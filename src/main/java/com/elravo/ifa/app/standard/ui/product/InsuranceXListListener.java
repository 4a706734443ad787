/*
 * Forwards XListView pull-to-refresh and load-more to ProductInsuranceFragment.loadProducts, as
 * ExceptionXListListener does for its list.
 */
package com.elravo.ifa.app.standard.ui.product;

import com.elravo.ifa.app.standard.ui.view.XListView;

/**
 * 保险理财列表下拉刷新（2001）、上拉加载下一页（2002）
 */
class InsuranceXListListener implements XListView.IXListViewListener {

    private final ProductInsuranceFragment fragment;

    InsuranceXListListener(ProductInsuranceFragment fragment) {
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
