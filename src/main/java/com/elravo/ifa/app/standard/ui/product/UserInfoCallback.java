package com.elravo.ifa.app.standard.ui.product;

import com.elravo.ifa.app.standard.AppState;
import com.elravo.ifa.app.standard.UserSession;
import com.elravo.ifa.app.standard.model.UserInfoModel;
import com.elravo.king.framework.app.BaseFragment;
import com.elravo.king.framework.config.AppConfig;
import com.elravo.king.framework.util.JsonUtils;

import java.util.Map;

/**
 * 查询用户信息（user.get_user_info）；推送别名还没设置时按用户id设置
 */
class UserInfoCallback extends BaseFragment.MapRequestTask {

    private final NewAllProductFragment fragment;

    UserInfoCallback(NewAllProductFragment fragment, String url, boolean showProgress, boolean showError) {
        fragment.super(url, showProgress, showError);
        this.fragment = fragment;
    }

    @Override
    protected void onResult(Map<?, ?> json) {
        UserInfoModel info = JsonUtils.fromJson(json.get("result"), UserInfoModel.class);
        if (info == null) {
            return;
        }
        UserSession.userInfo = info;
        fragment.dataLoaded = true;
        if (!AppState.jpushAliasSet) {
            fragment.sendStatusMessage((AppConfig.isTestEnv ? "test_user_" : "user_") + info.uid);
        }
    }
}
