package com.elravo.ifa.app.standard.ui.product;

import android.content.Intent;
import android.view.View;

import com.elravo.ifa.app.standard.AppConfig;
import com.elravo.ifa.app.standard.ui.CommonWebActivity;

/**
 * 私募投资者认定提示框“风险测试”：打开风险评测
 */
class RiskTestDialogListener implements View.OnClickListener {

    private final FirstFragment fragment;

    RiskTestDialogListener(FirstFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(fragment.getActivity(), CommonWebActivity.class);
        intent.putExtra("url", AppConfig.riskEvaluationUrl);
        intent.putExtra("title", "风险评测");
        intent.putExtra("wherefrom", "first");
        fragment.startActivity(intent);
    }
}
