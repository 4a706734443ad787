package com.elravo.ifa.app.standard.ui.product;

import com.elravo.ifa.app.standard.UserSession;
import com.elravo.ifa.app.standard.model.UserInfoModel;
import com.elravo.ifa.app.standard.model.UserStatusModel;
import com.elravo.king.framework.app.BaseActivity;
import com.elravo.king.framework.util.AppPrefs;
import com.elravo.king.framework.util.CommonUtil;
import com.elravo.king.framework.util.JsonUtils;
import com.elravo.king.framework.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * 用户信息与状态批量请求（1004 user.get_user_info，1003 user.get_user_status），结果存入UserSession
 */
class UserInfoTask extends BaseActivity.ListRequestTask {

    private final ProductDetailActivity activity;

    UserInfoTask(ProductDetailActivity outer, ProductDetailActivity activity, String url, boolean showLoading) {
        outer.super(url, showLoading);
        this.activity = activity;
    }

    @Override
    protected void onDataLoaded(List<JSONObject> resultList) {
        try {
            String[] results = CommonUtil.parseResult(resultList);
            if (activity.handleErrorCode(results[0])) {
                return;
            }
            if (!StringUtils.isEmpty(results[1])) {
                activity.showResultDialog(results[2], results[1]);
                return;
            }
            for (JSONObject json : resultList) {
                switch (json.getInt("id")) {
                    case 1003:
                        UserStatusModel statusModel = JsonUtils.fromJson(json.optString("result"), UserStatusModel.class);
                        if (statusModel != null) {
                            UserSession.userStatus = statusModel;
                        }
                        break;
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
        } catch (JSONException e) {
            e.printStackTrace();
            activity.sendEmptyMessage(5);
        }
    }
}
