package com.elravo.ifa.app.standard.ui.product;

import com.elravo.ifa.app.standard.UserSession;
import com.elravo.ifa.app.standard.model.UserStatusModel;
import com.elravo.king.framework.app.BaseFragment;
import com.elravo.king.framework.util.JsonUtils;

import java.util.Map;

/**
 * 查询用户状态（user.get_user_status）
 */
class UserStatusCallback extends BaseFragment.MapRequestTask {

    UserStatusCallback(NewAllProductFragment fragment, String url, boolean showProgress) {
        fragment.super(url, showProgress);
    }

    @Override
    protected void onResult(Map<?, ?> json) {
        UserStatusModel status = JsonUtils.fromJson(json.get("result"), UserStatusModel.class);
        if (status != null) {
            UserSession.userStatus = status;
        }
    }
}
