package com.elravo.ifa.app.standard.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.elravo.ifa.app.standard.UserSession;
import com.elravo.ifa.app.standard.ui.gesture.GestureVerifyActivity;
import com.elravo.king.activity.AppManager;
import com.elravo.king.framework.log.LogUtil;
import com.elravo.king.framework.util.CommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyJpushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();

        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            LogUtil.logInfo("JPush", "[MyReceiver] 接收Registration Id : " + bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID));
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            LogUtil.logInfo("JPush", "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            LogUtil.logInfo("JPush", "[MyReceiver] 接收到推送下来的通知");
            int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            Log.d("JPush", "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);

        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            LogUtil.logInfo("JPush", "[MyReceiver] 用户点击打开了通知");
            
            String userTab = getUserTab(bundle);
            
            Log.d("JPush", "[MyReceiver] 用户点击打开了通知=" + userTab+"user_"+UserSession.userInfo.uid);
            
            // Tab "1" maps to the invest page and "2" to the product page, so url is always set
            // inside this branch.
            if ("1".equals(userTab) || "2".equals(userTab)) {

                Uri url = null;
                
                if("1".equals(userTab)){
                url = Uri.parse("ifastd://home?page=invest");
                } else if("2".equals(userTab)){
                 url = Uri.parse("ifastd://home?page=product");   
                }
                AppManager.getInstance().finishAll();
                Intent intentClass = new Intent(Intent.ACTION_VIEW, url);
                // NEW_TASK is required because the context here is a receiver context rather than
                // an activity; CLEAR_TOP drops activities above an existing target instance.
                intentClass.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intentClass);

            }else{
                
                // An empty userTab, from a push without a usable extra, also reaches this branch
                // and is passed on unchanged.
                if (AppManager.getInstance().getTopActivity().getClass() == GestureVerifyActivity.class) {
                    
                    //从Manager的栈中删除手势页面
                    AppManager.getInstance().removeActivitiesOfClass(GestureVerifyActivity.class);
                    
                    // The old stack entry is removed first, then the screen is started again with
                    // SINGLE_TOP so a running instance on top receives this intent; the tab is
                    // handed over as the "tabId" extra.
                    Intent intentClass = new Intent();
                    intentClass.setClass(context, GestureVerifyActivity.class);
                    intentClass.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intentClass.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intentClass.putExtra("tabId", userTab);
                    context.startActivity(intentClass);
                } else {
                    CommonUtil.jumpToTab(context, userTab);
                }

            }
        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {

        } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {

        } else {
            LogUtil.logInfo("JPush", "[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    }

    /**
     * Parses EXTRA_EXTRA as a JSON object and returns its "user_tab" value. A missing or empty
     * extra, an empty object, unparsable text, or a missing key all give "", because getString
     * throws JSONException for a missing key and that is caught. For example, {"user_tab":"2"}
     * yields "2".
     */
    private static String getUserTab(Bundle bundle) {
        String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);

        String userTab = "";
        if (!TextUtils.isEmpty(extra)) {
            try {
                JSONObject jsonObject = new JSONObject(extra);
                if (jsonObject != null && jsonObject.length() > 0) {
                    userTab = jsonObject.getString("user_tab");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return userTab;
    }

}
