/*
 * Runs the login request in the background. On success it records the session and sends message
 * 1001 to the activity. An unsuccessful result, or certain error codes, sends 1002 or 1003 so the
 * captcha row appears. For codes 11632, 11633 and 11634 it shows a dialog and sends message 2.
 */
package com.elravo.ifa.app.standard.ui.account;

import android.text.TextUtils;

import com.elravo.ifa.app.standard.UserSession;
import com.elravo.king.framework.app.BaseActivity;
import com.elravo.king.framework.util.AppPrefs;
import com.elravo.king.framework.util.JsonRpc;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class LoginRequestTask extends BaseActivity.MapRequestTask
    {

        @Override
        protected void onSuccess(Map<?, ?> map)
        {
            loginActivity.hideLoading();
            String loginRes = JsonRpc.getResultField(map, "result");
            String loginNewSid = JsonRpc.getResultField(map, "loginNewSid");
            
            // Only a result of exactly "1" counts as logged in; anything else sends 1002.
            if(!TextUtils.isEmpty(loginRes) && "1".equals(loginRes))
             {
            	UserSession.account = loginActivity.loginAccount;
            	UserSession.isLoggedIn = true;
            	AppPrefs.setLoginPhone(loginActivity, UserSession.account);
                // The session id is replaced only when the response carries a non-empty
                // loginNewSid; message 1001 later saves it to preferences.
                if(!TextUtils.isEmpty(loginNewSid))
                    UserSession.sessionId = loginNewSid;
                
                loginActivity.sendEmptyMessage(1001);
            }else{
            	loginActivity.sendEmptyMessage(1002);
            }
        }

        @Override
        protected void onFailure(Map<?, ?> result)
        {
            String message = "服务器数据异常";
            String errorCode = "";
            JSONObject errorJson;
            try
            {
                errorJson = new JSONObject((String)result.get("error"));
                message = errorJson.getString("message");
                errorCode = errorJson.getString("code");
            }
            catch(JSONException e)
            {
                e.printStackTrace();
            }
            
            // These checks are separate ifs, so after sending 1002 or 1003 the else chain below
            // still reaches super.onFailure for these codes. If the error JSON does not parse or
            // lacks a code, errorCode stays empty and only super.onFailure runs.
            if(errorCode.equals("11105"))
                loginActivity.sendEmptyMessage(1002);
            if(errorCode.equals("16001") || errorCode.equals("16002"))
                loginActivity.sendEmptyMessage(1003);
            if(errorCode.equals("11633"))
            {
                loginActivity.showDialogWithButtons("", message, "取消", "重新设置", new ForgetPasswordClickListener(this));
                loginActivity.sendEmptyMessage(2);
            }else
            if(errorCode.equals("11634"))
            {
                loginActivity.showTextDialog("提示", message, "我知道了");
                loginActivity.sendEmptyMessage(2);
            } else
            if(errorCode.equals("11632"))
            {
                loginActivity.showDialogWithButtons("", message, "取消", "联系客服", new ContactServiceClickListener(this));
                loginActivity.sendEmptyMessage(2);
            } else

            {
                super.onFailure(result);
            }
        }

        final LoginIndexActivity loginActivity;

        LoginRequestTask(LoginIndexActivity activity, String request)
        {
            // MapRequestTask is an inner class of BaseActivity, so its constructor must be called
            // with the activity as the enclosing instance.
            activity.super(request);
            loginActivity = activity;
        }
    }
