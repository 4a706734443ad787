// Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask), which is not served on Maven
// Central. There is no Alipay client here: every payment answers as the SDK does when the user
// cancels (resultStatus 6001), so the app's "not paid / cancelled" path runs.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", "6001");
        result.put("memo", "用户取消");
        result.put("result", "");
        return result;
    }
}
