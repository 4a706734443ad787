/*
 * Runs an Alipay payment off the main thread: it posts a JSON-RPC order.pay_insurance call for the
 * invoice, takes the alipay order string from the reply and hands it to the Alipay SDK's PayTask.
 * The SDK's resultStatus, or a local "4000" when no order string could be fetched, goes through
 * deliver, which switches to the main thread and invokes exactly one AlipayCallback method. One
 * shared instance is used, but each payment keeps its data in local variables.
 */
package com.elravo.ifa.app.standard.pay.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.elravo.ifa.app.standard.AppConfig;
import com.elravo.king.framework.log.LogUtil;
import com.elravo.king.framework.network.HttpClient2;
import com.elravo.king.framework.util.JsonRpc;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付宝支付：向服务器取订单串，交给支付宝SDK，按 resultStatus 回调结果。
 */
public class AlipayManager {

    /**
     * Lazily created shared instance; getInstance is synchronized so two threads cannot each
     * create one.
     */
    private static AlipayManager instance;

    /**
     * Bound to the main looper, so every callback posted through it runs on the UI thread
     * whichever thread calls deliver.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized AlipayManager getInstance() {
        if (instance == null) {
            instance = new AlipayManager();
        }
        return instance;
    }

    private AlipayManager() {
    }

    /**
     * @param activity  发起支付的页面
     * @param invoiceId 订单号
     */
    public void pay(final Activity activity, final String invoiceId, final AlipayCallback callback) {
        // The HTTP request and PayTask.payV2 both block until done, so the whole flow runs on a
        // new worker thread; pay returns at once and the outcome arrives only through the
        // callback.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String orderInfo = requestOrderInfo(invoiceId);
                if (orderInfo == null) {
                    // "4000" is not one of the statuses deliver handles specially, so a failed
                    // fetch ends in onFail with this message.
                    deliver(callback, "4000", "获取支付信息失败");
                    return;
                }
                // The true argument asks the SDK to show its own loading indicator while it works.
                Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
                // A null result leaves status null, which matches no known code and is reported as
                // failure; memo is null whenever the map lacks that key, so callbacks can receive
                // null tips.
                String status = result == null ? null : result.get("resultStatus");
                String memo = result == null ? "" : result.get("memo");
                LogUtil.debug("AlipayManager", "resultStatus = " + status);
                deliver(callback, status, memo);
            }
        }).start();
    }

    /**
     * 取支付宝订单串（order.pay_insurance，invoiceType 8，结果中的 alipay）
     */
    private String requestOrderInfo(String invoiceId) {
        try {
            HashMap<String, String> params = new HashMap<String, String>(3);
            params.put("invoiceId", invoiceId);
            // invoiceType and browseType are fixed for every request; only invoiceId varies.
            params.put("invoiceType", "8");
            params.put("browseType", "android");
            // The request id "1" is what the loop below matches to pick this call's reply out of
            // the response array.
            String request = JsonRpc.buildRequest("1", "order.pay_insurance", params);
            String response = HttpClient2.post(AppConfig.apiBaseUrl, request, "");
            // The reply is expected to be a JSON array; a null or non-array body is treated as no
            // order string.
            if (response == null || !response.startsWith("[")) {
                return null;
            }
            JSONArray array = new JSONArray(response);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                if ("1".equals(item.optString("id")) && item.has("result")) {
                    String orderInfo = item.getJSONObject("result").optString("alipay");
                    // An absent or empty alipay field comes back as null, so pay reports failure
                    // instead of passing an empty order to the SDK.
                    return orderInfo.length() == 0 ? null : orderInfo;
                }
            }
        } catch (Exception e) {
            // Any parse or network exception is only logged; the method then falls through to
            // null, the same outcome as a missing order.
            LogUtil.logError("AlipayManager", e.toString());
        }
        return null;
    }

    /**
     * 9000 成功；8000、6004 结果确认中；6001 用户取消；其他失败
     */
    private void deliver(final AlipayCallback callback, final String status, final String memo) {
        // Example: "9000" posts onSuccess(memo), "6004" posts onPending(memo), "6001" posts
        // onCancel() without the memo, and null or "4000" posts onFail(memo).
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if ("9000".equals(status)) {
                    callback.onSuccess(memo);
                } else if ("8000".equals(status) || "6004".equals(status)) {
                    callback.onPending(memo);
                } else if ("6001".equals(status)) {
                    callback.onCancel();
                } else {
                    callback.onFail(memo);
                }
            }
        });
    }
}
