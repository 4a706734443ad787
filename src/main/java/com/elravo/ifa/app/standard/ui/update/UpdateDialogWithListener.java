/*
 * Routes the negative button to a caller's listener. The listener is stored in the constructor,
 * before UpdateDialog.onCreate runs, so that method sees it and keeps the button visible even for
 * forced updates.
 */
package com.elravo.ifa.app.standard.ui.update;

import android.content.Context;
import android.view.View;

/**
 * 取消按钮由调用方处理的版本更新对话框
 */
public class UpdateDialogWithListener extends UpdateDialog {

    public UpdateDialogWithListener(Context context, String title, String message, String url, boolean isForced,
                                    View.OnClickListener cancelListener) {
        super(context, title, message, url, isForced);
        this.cancelListener = cancelListener;
    }
}
