/*
 * Sends the trial-calculation request and passes its "result" value to the activity as message
 * 3001; failures go to the base task's handling.
 */
package com.elravo.ifa.app.standard.ui.policy;

import com.elravo.king.framework.app.BaseActivity;

import java.util.Map;

/**
 * 保单退保试算
 */
class PolicyRefundCalcTask extends BaseActivity.MapRequestTask {

    final PolicyRefundActivity activity;

    PolicyRefundCalcTask(PolicyRefundActivity activity, String jsonRequest, boolean cache) {
        activity.super(jsonRequest, cache);
        this.activity = activity;
    }

    @Override
    protected void onSuccess(Map<?, ?> result) {
        activity.sendMessageWithObject(3001,result.get("result"));
    }

    @Override
    protected void onFailure(Map<?, ?> result) {
        super.onFailure(result);
    }
}
