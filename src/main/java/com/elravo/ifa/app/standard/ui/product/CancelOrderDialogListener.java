/*
 * Dismisses the activity's payDialog, then hands the unpaid-order model to the activity's handler
 * as message 5001.
 */
package com.elravo.ifa.app.standard.ui.product;

import android.view.View;

import com.elravo.ifa.app.standard.model.UpdatePidModel;

/**
 * 未支付订单：直接取消(5001)
 */
class CancelOrderDialogListener implements View.OnClickListener {

    private final ProductDetailActivity activity;
    private final UpdatePidModel pidModel;

    CancelOrderDialogListener(ProductDetailActivity activity, UpdatePidModel pidModel) {
        this.activity = activity;
        this.pidModel = pidModel;
    }

    @Override
    public void onClick(View v) {
        // Dismissing first keeps the dialog from staying on screen while the message is handled.
        activity.payDialog.dismiss();
        activity.sendMessageWithObject(5001, pidModel);
    }
}
