package com.elravo.ifa.app.standard.ui.product;

import android.view.View;

/**
 * 风险提示：取消
 */
class RiskAlertCancelListener implements View.OnClickListener {

    private final ProductDetailActivity activity;

    RiskAlertCancelListener(ProductDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.riskDialog.dismiss();
    }
}
