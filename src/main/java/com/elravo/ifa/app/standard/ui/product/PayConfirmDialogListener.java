package com.elravo.ifa.app.standard.ui.product;

import android.view.View;

import com.elravo.ifa.app.standard.model.UpdatePidModel;

/**
 * 正在确认支付结果的订单：查看订单(5002)
 */
class PayConfirmDialogListener implements View.OnClickListener {

    private final ProductDetailActivity activity;
    private final UpdatePidModel pidModel;

    PayConfirmDialogListener(ProductDetailActivity activity, UpdatePidModel pidModel) {
        this.activity = activity;
        this.pidModel = pidModel;
    }

    @Override
    public void onClick(View v) {
        activity.payDialog.dismiss();
        activity.sendMessageWithObject(5002, pidModel);
    }
}
