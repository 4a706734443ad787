/*
 * Reloads the notice list through the fragment, then reposts itself on the fragment's handler, so
 * the loop runs until the handler drops this task.
 */
package com.elravo.ifa.app.standard.ui.product;

/**
 * 定时刷新公告，每10秒一次，直到用户关闭公告
 */
class AutoRunTask implements Runnable {

    private final FirstFragment fragment;

    AutoRunTask(FirstFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.loadNoticeList();
        fragment.handler.postDelayed(this, 10000);
    }
}
