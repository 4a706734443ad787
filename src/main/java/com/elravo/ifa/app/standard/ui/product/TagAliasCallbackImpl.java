package com.elravo.ifa.app.standard.ui.product;

import com.elravo.ifa.app.standard.AppState;
import com.elravo.king.framework.log.LogUtil;

import java.util.Set;

import cn.jpush.android.api.TagAliasCallback;

/**
 * 设置推送别名的回调：成功记下已设置，超时（6002）一分钟后重试
 */
class TagAliasCallbackImpl implements TagAliasCallback {

    private final AllProductFragment fragment;

    TagAliasCallbackImpl(AllProductFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void gotResult(int code, String alias, Set<String> tags) {
        LogUtil.debug("AllProductFragment", "JPUSH gotResult code=" + code + " alias=" + alias);
        if (code == 0) {
            AppState.jpushAliasSet = true;
        } else if (code == 6002) {
            fragment.setPushTag(alias);
        }
    }
}
