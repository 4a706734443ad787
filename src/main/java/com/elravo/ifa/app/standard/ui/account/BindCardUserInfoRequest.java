/*
 * Loads user info for BindCardActivity. On success it hides the loading indicator and converts the
 * "result" entry into a UserInfoModel. When conversion yields a model, it replaces
 * UserSession.userInfo and sends message 1016. A null model leaves the session untouched and sends
 * nothing. Failures use the inherited handling.
 */
package com.elravo.ifa.app.standard.ui.account;

import com.elravo.ifa.app.standard.UserSession;
import com.elravo.ifa.app.standard.model.UserInfoModel;
import com.elravo.king.framework.app.BaseActivity;
import com.elravo.king.framework.util.JsonUtils;

import java.util.Map;

class BindCardUserInfoRequest extends BaseActivity.MapRequestTask {

    final BindCardActivity activity;

    BindCardUserInfoRequest(BindCardActivity bindCardActivity, String s) {
        bindCardActivity.super(s);
        activity = bindCardActivity;
    }

    @Override
    protected void onSuccess(Map<?, ?> map) {
        activity.hideLoading();
        UserInfoModel userInfoModel = JsonUtils.fromJson(map.get("result"), UserInfoModel.class);
        if(userInfoModel != null) {
            UserSession.userInfo = userInfoModel;
            activity.sendEmptyMessage(1016);
        }
    }
}
