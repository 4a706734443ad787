package com.elravo.ifa.app.standard.ui.product;

import android.view.View;

import com.elravo.king.framework.util.JsonRpc;

import java.util.HashMap;
import java.util.Map;

/**
 * 开售提醒（product.set_alarm），成功后提示(7000)
 */
class RemindClickListener implements View.OnClickListener {

    private final ProductDetailActivity activity;

    RemindClickListener(ProductDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Map<String, String> params = new HashMap<String, String>(1);
        params.put("product_id", activity.productId);
        String request = JsonRpc.buildRequest("1", "product.set_alarm", params);
        activity.runInBackground(activity.new MapRequestTask(request) {
            @Override
            protected void onSuccess(Map<?, ?> map) {
                activity.sendEmptyMessage(7000);
            }
        });
    }
}
