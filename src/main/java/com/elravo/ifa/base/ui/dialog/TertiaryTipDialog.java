/*
 * Another TipDialog without a close button, taking the same title and content arguments.
 */
package com.elravo.ifa.base.ui.dialog;

import android.content.Context;

/**
 * 交易提示框（第三层）
 */
public class TertiaryTipDialog extends TipDialog {

    public TertiaryTipDialog(Context context, boolean fromCmd, String title, String content) {
        super(context, fromCmd, title, content);
    }
}
