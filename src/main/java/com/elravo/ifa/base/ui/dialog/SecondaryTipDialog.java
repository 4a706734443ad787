/*
 * A TipDialog without a close button, built from the same title and content arguments.
 */
package com.elravo.ifa.base.ui.dialog;

import android.content.Context;

/**
 * 交易提示框（第二层）
 */
public class SecondaryTipDialog extends TipDialog {

    public SecondaryTipDialog(Context context, boolean fromCmd, String title, String content) {
        super(context, fromCmd, title, content);
    }
}
