package com.elravo.ifa.app.standard.ui.product;

import android.content.Intent;
import android.view.View;

import com.elravo.ifa.app.standard.AppConfig;
import com.elravo.ifa.app.standard.ui.CommonWebActivity;

/**
 * 风险提示：重新测评
 */
class RiskAlertPrimaryListener implements View.OnClickListener {

    private final ProductDetailActivity activity;

    RiskAlertPrimaryListener(ProductDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.riskDialog.dismiss();
        Intent intent = new Intent(activity, CommonWebActivity.class);
        intent.putExtra("url", AppConfig.riskEvaluationUrl);
        intent.putExtra("title", "风险评测");
        activity.startActivity(intent);
    }
}
