package com.elravo.ifa.app.standard.ui.product;

import android.view.View;

import com.elravo.ifa.app.standard.model.TradeDetailModel;

/**
 * 未支付订单提示框：查看订单
 */
class ViewOrderListener implements View.OnClickListener {

    private final ProductListFragment fragment;
    private final TradeDetailModel trade;

    ViewOrderListener(ProductListFragment fragment, TradeDetailModel trade) {
        this.fragment = fragment;
        this.trade = trade;
    }

    @Override
    public void onClick(View v) {
        fragment.dialog.dismiss();
        fragment.postMessage(5002, trade);
    }
}
