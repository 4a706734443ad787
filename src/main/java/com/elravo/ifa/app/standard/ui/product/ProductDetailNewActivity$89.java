/*
 * Callback for one of four chart requests on the product detail screen; position says which one.
 * On success the "result" entry is parsed into a FirstModel and stored in the activity field for
 * that slot. Message 9001, carrying the position, then tells the activity which slot was filled.
 */
package com.elravo.ifa.app.standard.ui.product;

import com.elravo.ifa.app.standard.model.FirstModel;
import com.elravo.king.framework.app.BaseActivity;
import com.elravo.king.framework.util.JsonUtils;

import java.util.Map;

class ProductDetailNewActivity$89 extends BaseActivity.MapRequestTask {
    final ProductDetailNewActivity activity;
    final int position;

    ProductDetailNewActivity$89(ProductDetailNewActivity activity, String requestUrl, int position) {
        activity.super(requestUrl);
        this.activity = activity;
        this.position = position;
    }

    @Override
    protected void onSuccess(Map<?, ?> resultMap) {
        try {
            // A position outside 0 to 3 stores nothing but still posts 9001.
            switch (position) {
                case 0:
                    activity.firstChartModel = JsonUtils.fromJson(resultMap.get("result"), FirstModel.class);
                    break;
                case 1:
                    activity.firstInfoTwo = JsonUtils.fromJson(resultMap.get("result"), FirstModel.class);
                    break;
                case 2:
                    activity.firstInfoThree = JsonUtils.fromJson(resultMap.get("result"), FirstModel.class);
                    break;
                case 3:
                    activity.firstInfoFour = JsonUtils.fromJson(resultMap.get("result"), FirstModel.class);
                    break;
            }

            activity.sendMessageWithObject(9001, position);

        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

    }
}
