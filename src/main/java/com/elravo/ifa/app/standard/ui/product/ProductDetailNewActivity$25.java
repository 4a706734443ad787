/*
 * Request callback that decides whether the order flow can go ahead. Both success and failure
 * first hide the activity's progress dialog. On success the "result" entry is parsed into an
 * UpdatePidModel kept in the activity's pidInfo, and its num field picks the next step.
 */
package com.elravo.ifa.app.standard.ui.product;

import com.elravo.ifa.app.standard.model.UpdatePidModel;
import com.elravo.king.framework.app.BaseActivity;
import com.elravo.king.framework.util.JsonUtils;

import java.util.Map;

class ProductDetailNewActivity$25 extends BaseActivity.MapRequestTask {
    final ProductDetailNewActivity activity;

    ProductDetailNewActivity$25(ProductDetailNewActivity activity,
                                String requestUrl,
                                boolean isLoading) {
        activity.super(requestUrl, isLoading);
        this.activity = activity;
    }

    @Override
    protected void onSuccess(Map<?, ?> resultMap) {
        activity.hideProgressDialog();
        String requestString = resultMap.get("result").toString();
        activity.pidInfo = JsonUtils.fromJson(requestString, UpdatePidModel.class);
        // An empty num goes straight to goToOrder; otherwise it is parsed as a decimal int, so "3"
        // posts message 5000 carrying pidInfo while "0" or "-2" also go to goToOrder.
        if (activity.pidInfo.getNum().equals("")) {
            activity.goToOrder();
        } else {
            if (Integer.parseInt(activity.pidInfo.getNum()) > 0) {
                activity.sendMessageWithObject(5000, activity.pidInfo);
            } else {
                activity.goToOrder();
            }
        }
    }

    @Override
    protected void onFailure(Map<?, ?> resultMap) {
        activity.hideProgressDialog();
        super.onFailure(resultMap);
    }
}
