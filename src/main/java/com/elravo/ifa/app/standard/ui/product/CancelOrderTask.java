/*
 * Request task on ProductDetailActivity whose only success action is a 2000 ms success toast;
 * failure handling is left to the base MapRequestTask.
 */
package com.elravo.ifa.app.standard.ui.product;

import com.elravo.king.framework.app.BaseActivity;
import com.elravo.king.framework.util.ToastUtils;

import java.util.Map;

/**
 * 取消未支付订单（order.cancel_order）
 */
class CancelOrderTask extends BaseActivity.MapRequestTask {

    private final ProductDetailActivity activity;

    CancelOrderTask(ProductDetailActivity outer, ProductDetailActivity activity, String url) {
        outer.super(url);
        this.activity = activity;
    }

    @Override
    protected void onSuccess(Map<?, ?> map) {
        ToastUtils.showSuccessToast(activity, "您的订单已取消", 2000);
    }
}
