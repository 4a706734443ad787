/*
 * On success, shows a cancel toast and asks the fragment to reload its products with rule 2001.
 */
package com.elravo.ifa.app.standard.ui.product;

import com.elravo.king.framework.app.BaseFragment;
import com.elravo.king.framework.util.ToastUtils;

import java.util.Map;

/**
 * 取消未支付订单（order.cancel_invoice），成功后刷新列表
 */
class CancelInvoiceRequest extends BaseFragment.MapRequestTask {

    private final ProductListFragment fragment;

    CancelInvoiceRequest(ProductListFragment outer, ProductListFragment fragment, String url) {
        // outer is only the enclosing instance needed by the inner MapRequestTask; fragment is the
        // one used in onResult, and callers may pass the same object for both.
        outer.super(url);
        this.fragment = fragment;
    }

    @Override
    protected void onResult(Map<?, ?> json) {
        ToastUtils.showToastText(fragment.getActivity(), "订单已取消");
        fragment.loadProducts(2001);
    }
}
