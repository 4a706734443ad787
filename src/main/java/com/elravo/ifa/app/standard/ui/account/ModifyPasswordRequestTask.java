/*
 * Runs the password change in the background. Success shows a toast, tracks the event and asks the
 * activity to close one second later. Error code 11106 is turned into message 1002 carrying the
 * server's message.
 */
package com.elravo.ifa.app.standard.ui.account;

import com.elravo.ifa.app.standard.piwik.PiwikTracking;
import com.elravo.king.framework.app.BaseActivity;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.ToastUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class ModifyPasswordRequestTask extends BaseActivity.MapRequestTask
{

    @Override
    protected void onSuccess(Map<?, ?> map)
    {
        modifyActivity.hideLoading();
        ToastUtils.showSuccessToast(modifyActivity, "修改登录密码成功!", 1000);
        //PiwikTracking
		PiwikTracking.trackEvent("pcenter","logpwdcomp");

        // The 1000 ms delay matches the toast duration, so message 1001 closes the screen after
        // the toast has been shown.
        modifyActivity.sendDelayedMessage(1001, 1000L);
    }

    @Override
    protected void onFailure(Map<?, ?> map)
    {
        if("11106".equalsIgnoreCase(JsonRpc.getErrorCode(map)))
        {
            String resultString = (String)map.get("error");
            JSONObject json;
            String errorString = "";
            try
            {
                json = new JSONObject(resultString);
                errorString = json.getString("message");
            }
            catch(JSONException e)
            {
                e.printStackTrace();
                // Fallback text used when the error body is not valid JSON or has no message
                // field.
                errorString = "原密码错误";
            }
            
            modifyActivity.sendEmptyMessage(2);
            modifyActivity.sendMessageWithObject(1002, errorString);
        } else
        {
            super.onFailure(map);
        }
    }

    final ModifyLoginPasswordActivity modifyActivity;

    ModifyPasswordRequestTask(ModifyLoginPasswordActivity activity, String request)
    {
        activity.super(request);
    	modifyActivity = activity;
    }
}
