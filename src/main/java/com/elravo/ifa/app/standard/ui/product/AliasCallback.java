/*
 * JPush alias callback. Code 0 sets AppState.jpushAliasSet. Code 6002 posts message 6001, with the
 * alias as its object, to the fragment's handler after 60 * 1000 = 60000 ms. Any other code is
 * only logged.
 */
package com.elravo.ifa.app.standard.ui.product;

import com.elravo.ifa.app.standard.AppState;
import com.elravo.king.framework.log.LogUtil;

import java.util.Set;

import cn.jpush.android.api.TagAliasCallback;

/**
 * 设置JPush别名的回调：成功后记下已设置，超时（6002）一分钟后重试
 */
class AliasCallback implements TagAliasCallback {

    private final FirstFragment fragment;

    AliasCallback(FirstFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void gotResult(int code, String alias, Set<String> tags) {
        LogUtil.debug("FirstFragment", "JPUSH gotResult code=" + code + " alias=" + alias);
        if (code == 0) {
            AppState.jpushAliasSet = true;
        } else if (code == 6002) {
            fragment.handler.sendMessageDelayed(fragment.handler.obtainMessage(6001, alias), 60 * 1000);
        }
    }
}
