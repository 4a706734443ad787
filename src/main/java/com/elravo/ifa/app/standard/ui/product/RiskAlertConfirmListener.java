package com.elravo.ifa.app.standard.ui.product;

import android.view.View;

/**
 * 风险提示：继续购买
 */
class RiskAlertConfirmListener implements View.OnClickListener {

    private final ProductDetailActivity activity;

    RiskAlertConfirmListener(ProductDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.riskDialog.dismiss();
        activity.openOrderPage();
    }
}
