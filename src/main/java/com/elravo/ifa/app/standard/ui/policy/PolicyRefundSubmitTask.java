/*
 * Reads orderId from the submit reply's "result" JSON string and posts it to the activity as
 * message 3000, which opens the result screen, then posts message 2.
 */
package com.elravo.ifa.app.standard.ui.policy;

import com.elravo.king.framework.app.BaseActivity;
import com.elravo.king.framework.log.LogUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保单退保确认
 */
class PolicyRefundSubmitTask extends BaseActivity.MapRequestTask {

    final PolicyRefundActivity activity;

    PolicyRefundSubmitTask(PolicyRefundActivity activity, String jsonRequest, boolean cache) {
        activity.super(jsonRequest, cache);
        this.activity = activity;
    }

    @Override
    protected void onSuccess(Map<?, ?> result) {
        // The "result" value must be a String, or this cast throws.
        String json = (String) result.get("result");
        JSONObject object;
        String transactionId = null;
        try {
            object = new JSONObject(json);
            transactionId = object.getString("orderId");
        } catch (JSONException e) {
            LogUtil.logError("PolicyRefundActivity",e.toString());
        }
        // Sent even after a parse error, so a null id reaches the activity, which shows "数据异常"
        // instead of navigating.
        activity.sendMessageWithObject(3000, transactionId);
        activity.sendEmptyMessage(2);
    }

    @Override
    protected void onFailure(Map<?, ?> result) {
        super.onFailure(result);
    }
}
