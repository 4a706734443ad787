/*
 * Callback for a batched list request that refreshes the signed-in user's session data.
 * CommonUtil.parseResult turns the result list into a string array kept in the activity's
 * tabTitles. The first entry goes to handleErrorCode, the second is a message, and the third is
 * passed with that message to showMessageByCode. The per-item data is read only when no error is
 * handled and the message is empty.
 */
package com.elravo.ifa.app.standard.ui.product;

import com.elravo.ifa.app.standard.UserSession;
import com.elravo.ifa.app.standard.model.UserInfoModel;
import com.elravo.ifa.app.standard.model.UserStatusModel;
import com.elravo.king.framework.app.BaseActivity;
import com.elravo.king.framework.util.AppPrefs;
import com.elravo.king.framework.util.CommonUtil;
import com.elravo.king.framework.util.JsonUtils;
import com.elravo.king.framework.util.StringUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class ProductDetailNewActivity$37 extends BaseActivity.ListRequestTask {
    final ProductDetailNewActivity activity;

    ProductDetailNewActivity$37(ProductDetailNewActivity activity, String requestUrl, boolean isLoading) {
        activity.super(requestUrl,isLoading);
        this.activity = activity;
    }

    @Override
    protected void onEmptyResult() {
        super.onEmptyResult();
    }

    @Override
    protected void onDataLoaded(List<JSONObject> resultList) {
        try {
            activity.tabTitles = CommonUtil.parseResult(resultList);
            // When handleErrorCode returns true for the first entry, nothing else in this method
            // runs.
            if (!activity.handleErrorCode(activity.tabTitles[0])) {
                if (StringUtils.isEmpty(activity.tabTitles[1])) {
                    // Objects with any other id are ignored; if two objects share an id, the later
                    // one overwrites what the earlier one set.
                    for (JSONObject json : resultList) {
                        switch(json.getInt("id")) {
                            // Id 1003 carries the user status. A null parse leaves the previous
                            // UserSession.userStatus in place.
                            case 1003:
                                UserStatusModel statusModel = JsonUtils.fromJson(json.optString("result"), UserStatusModel.class);
                                if (statusModel != null) {
                                    UserSession.userStatus = statusModel;
                                }
                                break;
                            // Id 1004 carries the user info. The raw JSON text, not the parsed
                            // model, is written to AppPrefs, so the stored and in-memory user info
                            // come from the same string.
                            case 1004:
                                String tmpUserInfo = json.optString("result");
                                UserInfoModel userInfo = JsonUtils.fromJson(tmpUserInfo, UserInfoModel.class);
                                if (userInfo != null) {
                                    UserSession.userInfo = userInfo;
                                    AppPrefs.setUserInfo(activity, tmpUserInfo);
                                }
                                break;
                        }
                    }

                }
                else {
                    String message = activity.tabTitles[1];
                    activity.showMessageByCode(activity.tabTitles[2], message);
                }
            }

        } catch (JSONException e) {
            // getInt throws when an object has no int "id". That ends the loop early, leaving any
            // later objects unprocessed, and message 5 is posted.
            e.printStackTrace();
            activity.sendEmptyMessage(5);
        }
    }
}
