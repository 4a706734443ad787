/*
 * Sends the unpaid-order lookup for the activity's productId in the background with progress
 * shown. The reply is stored on the activity as both an UpdatePidModel and a RiskRab, and the
 * activity's handler continues with message 5000 or 8002.
 */
package com.elravo.ifa.app.standard.ui.product;

import android.view.View;

import com.elravo.ifa.app.standard.model.RiskRab;
import com.elravo.ifa.app.standard.model.UpdatePidModel;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.JsonUtils;
import com.elravo.king.framework.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 马上投资：先查未支付订单（order.find_unpaid_transaction），有则提示(5000)，否则风险提示(8002)
 */
class InvestNowClickListener implements View.OnClickListener {

    private final ProductDetailActivity activity;

    InvestNowClickListener(ProductDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Map<String, String> params = new HashMap<String, String>(1);
        params.put("productId", activity.productId);
        String request = JsonRpc.buildRequest("1", "order.find_unpaid_transaction", params);
        activity.runInBackground(activity.new MapRequestTask(request, true) {
            @Override
            protected void onSuccess(Map<?, ?> map) {
                // The same result is parsed into two models; riskRab is filled even when the
                // unpaid-order branch is taken.
                activity.updatePidModel = JsonUtils.fromJson(map.get("result"), UpdatePidModel.class);
                activity.riskRab = JsonUtils.fromJson(map.get("result"), RiskRab.class);
                // 5000 is sent only for a num that passes isNumeric, is not empty and parses above
                // zero. For example, a num of "3" that passes isNumeric gives 5000, while "0" or a
                // null model leads to 8002.
                if (activity.updatePidModel != null && StringUtils.isNumeric(activity.updatePidModel.getNum())
                        && !"".equals(activity.updatePidModel.getNum())
                        && Integer.parseInt(activity.updatePidModel.getNum()) > 0) {
                    activity.sendMessageWithObject(5000, activity.updatePidModel);
                } else {
                    activity.sendEmptyMessage(8002);
                }
            }
        });
    }
}
