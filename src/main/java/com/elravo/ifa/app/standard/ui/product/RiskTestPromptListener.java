package com.elravo.ifa.app.standard.ui.product;

import android.content.Intent;
import android.view.View;

import com.elravo.ifa.app.standard.AppConfig;
import com.elravo.ifa.app.standard.ui.CommonWebActivity;

/**
 * 绑定银行卡前的提示框“风险测试”：打开风险评测
 */
class RiskTestPromptListener implements View.OnClickListener {

    private final FirstFragment fragment;

    RiskTestPromptListener(FirstFragment fragment) {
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
