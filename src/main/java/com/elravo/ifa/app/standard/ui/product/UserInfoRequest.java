package com.elravo.ifa.app.standard.ui.product;

import com.elravo.ifa.app.standard.UserSession;
import com.elravo.ifa.app.standard.model.UserInfoModel;
import com.elravo.king.framework.app.BaseFragment;
import com.elravo.king.framework.util.JsonUtils;

import java.util.Map;

/**
 * 请求用户信息（user.get_user_info），成功后不再重复请求
 */
class UserInfoRequest extends BaseFragment.MapRequestTask {

    private final AllProductFragment fragment;

    UserInfoRequest(AllProductFragment outer, AllProductFragment fragment, String url,
                    boolean showProgress, boolean showError) {
        outer.super(url, showProgress, showError);
        this.fragment = fragment;
    }

    @Override
    protected void onResult(Map<?, ?> json) {
        UserInfoModel info = JsonUtils.fromJson(json.get("result"), UserInfoModel.class);
        if (info != null) {
            UserSession.userInfo = info;
            fragment.loaded = true;
        }
    }
}
