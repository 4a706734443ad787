/*
 * Themed Dialog whose layout is set elsewhere; setMessage only has an effect once that layout,
 * holding a view with id message, is in place.
 */
package com.elravo.king.framework.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;

/**
 * 加载中对话框，布局由 DialogUtils 设置
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * 设置提示文字，空时隐藏
     */
    public void setMessage(String message) {
        // Before a content view is set this lookup finds nothing, and the instanceof check then
        // skips the update; a null or empty message hides the text view.
        View view = findViewById(R.id.message);
        if (view instanceof TextView) {
            ((TextView) view).setText(message);
            view.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        }
    }
}
