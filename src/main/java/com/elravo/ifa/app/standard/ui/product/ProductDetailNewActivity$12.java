/*
 * Request callback for the product detail screen. On success it parses the response's "result"
 * entry into a ProductDetailNewModel stored in the activity's detailModel, then posts message 1000
 * to the activity once a model is present.
 */
package com.elravo.ifa.app.standard.ui.product;

import com.elravo.ifa.app.standard.model.ProductDetailNewModel;
import com.elravo.king.framework.app.BaseActivity;
import com.elravo.king.framework.log.LogUtil;
import com.elravo.king.framework.util.JsonUtils;

import java.util.Map;

class ProductDetailNewActivity$12 extends BaseActivity.MapRequestTask {
    final ProductDetailNewActivity activity;

    ProductDetailNewActivity$12(ProductDetailNewActivity activity, String requestUrl, boolean isLoading ) {
        activity.super(requestUrl,isLoading);
        this.activity = activity;
    }

    @Override
    protected void onSuccess(Map<?, ?> resultMap) {
        try {
            // If parsing throws, the exception is only logged and the assignment never happens, so
            // detailModel keeps its earlier value and may still trigger message 1000.
            activity.detailModel = JsonUtils.fromJson(resultMap.get("result"), ProductDetailNewModel.class);
        }
        catch (Exception e) {
            LogUtil.debug("数据没有显示", "senderror!!!!!!!!!!!");
        }
        if (!(activity.detailModel == null)) {
            activity.sendEmptyMessage(1000);

        }
    }
}
