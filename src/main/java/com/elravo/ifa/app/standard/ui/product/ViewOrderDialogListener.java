package com.elravo.ifa.app.standard.ui.product;

import android.view.View;

/**
 * 暂不查看：关闭待支付订单提示
 */
class ViewOrderDialogListener implements View.OnClickListener {

    private final ProductDetailActivity activity;

    ViewOrderDialogListener(ProductDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.payDialog.dismiss();
    }
}
