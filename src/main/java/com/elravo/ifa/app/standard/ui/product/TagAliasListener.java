package com.elravo.ifa.app.standard.ui.product;

import com.elravo.ifa.app.standard.AppState;
import com.elravo.king.framework.log.LogUtil;

import java.util.Set;

import cn.jpush.android.api.TagAliasCallback;

/**
 * 极光推送设置别名后的回调：成功记下已设置，超时（6002）重新发送
 */
class TagAliasListener implements TagAliasCallback {

    private final NewAllProductFragment fragment;

    TagAliasListener(NewAllProductFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void gotResult(int code, String alias, Set<String> tags) {
        LogUtil.debug("NewAllProductFragment", "JPUSH gotResult code=" + code + " alias=" + alias);
        if (code == 0) {
            AppState.jpushAliasSet = true;
        } else if (code == 6002) {
            fragment.sendStatusMessage(alias);
        }
    }
}
