/*
 * Callback that, once its request succeeds, opens a follow-up screen chosen by the action2 value
 * of the activity's diyRisk. "8" opens BindCardActivity and "9" opens TradePasswordActivity, each
 * with pageStyleTag 2 and need_refresh false. Any other value does nothing.
 */
package com.elravo.ifa.app.standard.ui.product;

import android.content.Intent;

import com.elravo.ifa.app.standard.ui.account.BindCardActivity;
import com.elravo.ifa.app.standard.ui.account.TradePasswordActivity;
import com.elravo.king.framework.app.BaseActivity;

import java.util.Map;

class ProductDetailNewActivity$90 extends BaseActivity.MapRequestTask {
    final ProductDetailNewActivity activity;

    ProductDetailNewActivity$90(ProductDetailNewActivity activity, String requestUrl,
                               boolean isLoading) {
        activity.super(requestUrl, isLoading);
        this.activity = activity;
    }

    @Override
    protected void onSuccess(Map<?, ?> resultMap) {
        // With the literal on the left of equals, a null action2 simply matches neither branch.
        if ("8".equals(activity.diyRisk.getAction2())) {
            Intent intent = new Intent(activity, BindCardActivity.class);
            intent.putExtra("pageStyleTag", 2);
            intent.putExtra("need_refresh", false);
            activity.startActivity(intent);
        } else if ("9".equals(activity.diyRisk.getAction2())) {
            Intent intent = new Intent(activity, TradePasswordActivity.class);
            intent.putExtra("pageStyleTag", 2);
            intent.putExtra("need_refresh", false);
            activity.startActivity(intent);
        }
    }
}
