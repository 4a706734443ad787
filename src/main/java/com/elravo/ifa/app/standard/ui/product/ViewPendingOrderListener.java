package com.elravo.ifa.app.standard.ui.product;

import android.view.View;

import com.elravo.ifa.app.standard.model.UpdatePidModel;

/**
 * 未支付订单：查看订单(5002)
 */
class ViewPendingOrderListener implements View.OnClickListener {

    private final ProductDetailActivity activity;
    private final UpdatePidModel pidModel;

    ViewPendingOrderListener(ProductDetailActivity activity, UpdatePidModel pidModel) {
        this.activity = activity;
        this.pidModel = pidModel;
    }

    @Override
    public void onClick(View v) {
        activity.payDialog.dismiss();
        activity.sendMessageWithObject(5002, pidModel);
    }
}
