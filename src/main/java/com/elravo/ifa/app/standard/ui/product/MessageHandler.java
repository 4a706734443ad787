package com.elravo.ifa.app.standard.ui.product;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 首页的Handler：定时任务在主线程运行，消息交给FirstFragment处理
 */
class MessageHandler extends Handler {

    private final FirstFragment fragment;

    MessageHandler(FirstFragment fragment) {
        super(Looper.getMainLooper());
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        fragment.onMessage(msg);
    }
}
