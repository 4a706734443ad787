/*
 * Receives the verdict from the hot-fix check. Message 1 makes Sophix query and load a new patch,
 * and the owning service is stopped after any message.
 */
package com.elravo.ifa.app.standard.hotfix;

import android.os.Handler;
import android.os.Message;

import com.taobao.sophix.SophixManager;

/**
 * 有补丁时拉取并加载补丁，之后停止服务
 */
class HotFixHandler extends Handler {

    private final HotFIxService service;

    HotFixHandler(HotFIxService service) {
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            SophixManager.getInstance().queryAndLoadNewPatch();
        }
        // This runs for every what value, so a check that found nothing or failed still ends the
        // service.
        service.stopSelf();
    }
}
