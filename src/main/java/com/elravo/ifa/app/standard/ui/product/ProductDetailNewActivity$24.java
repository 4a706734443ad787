/*
 * Request callback that, on success, shows a two-second success toast telling the user the order
 * has been cancelled. If showing the toast throws, the stack trace is printed and message 5 is
 * posted to the activity instead.
 */
package com.elravo.ifa.app.standard.ui.product;

import com.elravo.king.framework.app.BaseActivity;
import com.elravo.king.framework.util.ToastUtils;

import java.util.Map;

class ProductDetailNewActivity$24 extends BaseActivity.MapRequestTask {
    final ProductDetailNewActivity activity;

    ProductDetailNewActivity$24(ProductDetailNewActivity activity, String requestUrl) {
        activity.super(requestUrl);
        this.activity = activity;
    }

    @Override
    protected void onSuccess(Map<?, ?> resultMap) {
        try {
            ToastUtils.showSuccessToast(activity,"您的订单已取消",2000);
        } catch (Exception e) {
            e.printStackTrace();
            activity.sendEmptyMessage(5);
        }
    }
}
