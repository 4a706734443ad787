/*
 * Adds nothing of its own: a pending unpaid order is handled exactly as its parent listener
 * handles it.
 */
package com.elravo.ifa.app.standard.ui.product;

import com.elravo.ifa.app.standard.model.UpdatePidModel;

/**
 * 未支付订单：查看订单(5002)，与正在确认支付结果的订单相同
 */
class ViewPendingOrderListener extends PayConfirmDialogListener {

    ViewPendingOrderListener(ProductDetailActivity activity, UpdatePidModel pidModel) {
        super(activity, pidModel);
    }
}
