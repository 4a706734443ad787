/*
 * Submits a bank-card binding request for BindCardActivity and reports the outcome back through
 * the activity's handler and message methods. Success posts a dialog through the handler. Failure
 * posts a dialog dismissal first and then routes on the RPC error code. Codes 11154 and 11138 send
 * a message text with 1002. Code 11619 may store a solution url and title on the activity and send
 * 1017. Any other code falls to the base MapRequestTask failure handling, and every failure path
 * sends message 2 before its own step.
 */
package com.elravo.ifa.app.standard.ui.account;

import android.text.TextUtils;

import com.elravo.king.framework.util.DialogUtils;
import com.elravo.king.framework.app.BaseActivity;
import com.elravo.king.framework.util.JsonRpc;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class BindCardRequest extends BaseActivity.MapRequestTask {

    /**
     * Enclosing activity; this task reads its handler and writes its solutionUrl and solutionTitle
     * fields.
     */
    final BindCardActivity activity;

    /**
     * The qualified super call is required because MapRequestTask is an inner class of BaseActivity
     * and needs an enclosing activity instance.
     */
    BindCardRequest(BindCardActivity bindCardActivity, String s, boolean flag, boolean flag1) {
        bindCardActivity.super(s, flag, flag1);
        activity = bindCardActivity;
    }

    /**
     * The response map is ignored. The dialog is posted to activity.handler, so it is shown on
     * that handler's thread rather than on the thread calling onSuccess.
     */
    @Override
    protected void onSuccess(Map<?, ?> map) {
        activity.handler.post(new Runnable() {

            @Override
            public void run() {
                DialogUtils.showMessage(activity, null, "提交成功，我们将在1~3个工作日进行审核，审核结果将以站内信的方式\r\n发送到您的站内信中，请注意查收");
            }
        });
    }

    @Override
    protected void onFailure(Map<?, ?> map) {
        // Each comparison below is written as literal.equalsIgnoreCase(errorCode), so a null code
        // never throws. It fails every test and reaches the default branch.
        String errorCode = JsonRpc.getErrorCode(map);
        // The dismissal is only queued on the handler. The branching below does not wait for it to
        // run.
        activity.handler.post(new Runnable() {

            @Override
            public void run() {
                DialogUtils.dismissDialog();
            }
        });
        // The two limit codes go to the outer else branch; every other code is tested against
        // 11619 next.
        if(!"11154".equalsIgnoreCase(errorCode) && !"11138".equalsIgnoreCase(errorCode)) {
            if("11619".equalsIgnoreCase(errorCode)) {
                // This is the fallback text. It is replaced as soon as the top-level "message" key
                // parses, even if a later key is missing.
                String message = "\u9A8C\u8BC1\u5931\u8D25\uFF0C\u8BF7\u6838\u5BF9\u94F6\u884C\u9884\u7559\u4FE1\u606F\uFF0C\u60A8\u4E5F\u53EF\u4EE5\u67E5\u770B\u89E3\u51B3\u65B9\u6848";
                String error = (String)map.get("error");
                String url = "";
                String title;
                // The error is parsed in layers: the error string, then its "data" string, then
                // that string's "detail" string, which holds "url" and "title". Any bad JSON or
                // missing key throws JSONException and stops at that step.
                try {
                    JSONObject errorJson = new JSONObject(error);
                    message = errorJson.getString("message");
                    String data = errorJson.getString("data");
                    String detail = new JSONObject(data).getString("detail");
                    JSONObject detailJson = new JSONObject(detail);
                    url = detailJson.getString("url");
                    title = detailJson.getString("title");
                } catch(JSONException e) {
                    e.printStackTrace();
                    // title has to be assigned on the failure path to be definitely assigned after
                    // the try. url already starts as "".
                    title = "";
                }
                activity.sendEmptyMessage(2);
                // Both values must be non-empty. For example, if "url" parses but "title" is
                // missing, url is set, title becomes "" and 1017 is not sent.
                if(!TextUtils.isEmpty(url) && !TextUtils.isEmpty(title)) {
                    activity.solutionUrl = url;
                    activity.solutionTitle = title;
                    activity.sendMessageWithObject(1017, message);
                }
            } else
            if("11619".equals(errorCode)) {
                String message = "\u9A8C\u8BC1\u5931\u8D25\uFF0C\u8BF7\u6838\u5BF9\u94F6\u884C\u9884\u7559\u4FE1\u606F\uFF0C\u60A8\u4E5F\u53EF\u4EE5\u67E5\u770B\u89E3\u51B3\u65B9\u6848";
                String error = (String)map.get("error");
                String url = "";
                String title;
                try {
                    JSONObject errorJson = new JSONObject(error);
                    message = errorJson.getString("message");
                    String data = errorJson.getString("data");
                    String detail = new JSONObject(data).getString("detail");
                    JSONObject detailJson = new JSONObject(detail);
                    url = detailJson.getString("url");
                    title = detailJson.getString("title");
                } catch(JSONException e) {
                    e.printStackTrace();
                    title = "";
                }
                activity.sendEmptyMessage(2);
                if(!TextUtils.isEmpty(url) && !TextUtils.isEmpty(title)) {
                    activity.solutionUrl = url;
                    activity.solutionTitle = title;
                    activity.sendMessageWithObject(1017, message);
                }
            } else {
                // Unrecognised codes send message 2 first and then defer to the inherited failure
                // handling.
                activity.sendEmptyMessage(2);
                super.onFailure(map);
            }
        } else {
            String error = (String)map.get("error");
            String message;
            try {
                // Only the top-level "message" key is read here. A parse failure falls back to the
                // escaped default text.
                message = (new JSONObject(error)).getString("message");
            } catch(JSONException e) {
                e.printStackTrace();
                message = "\u9A8C\u8BC1\u6B21\u6570\u8D85\u9650\uFF0C\u6682\u505C\u7ED1\u536124\u5C0F\u65F6";
            }
            activity.sendEmptyMessage(2);
            activity.sendMessageWithObject(1002, message);
        }
    }
}
