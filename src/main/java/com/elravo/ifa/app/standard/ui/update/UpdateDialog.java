/*
 * Builds an update prompt on top of AlertDialog. The constructor stores the URL, the forced flag
 * and the version, and creates both buttons with no handlers. onCreate then attaches View click
 * listeners straight to the buttons. AlertDialog only returns its buttons after creation, and
 * these listeners keep the dialog open unless dismiss is called. A forced update keeps the dialog
 * on screen, and its negative button is hidden unless a handler is supplied. An optional update
 * records the declined version through AppPrefs.
 */
package com.elravo.ifa.app.standard.ui.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.elravo.king.framework.util.AppPrefs;

/**
 * 版本更新对话框："立即更新"用浏览器打开下载地址；非强制更新可"以后再说"，并记住跳过的版本号
 */
public class UpdateDialog extends AlertDialog {

    private String url;
    private boolean isForced;
    private String versionCode;
    /** 取消按钮的处理；为空时取消按钮只关闭对话框（强制更新时没有取消按钮） */
    protected View.OnClickListener cancelListener;

    public UpdateDialog(Context context, String title, String message, String url, boolean isForced) {
        this(context, title, message, url, isForced, null, false);
    }

    /**
     * versionCode may be null; declining then saves nothing. The cancelable flag only applies to
     * optional updates.
     */
    public UpdateDialog(Context context, String title, String message, String url, boolean isForced,
                        String versionCode, boolean cancelable) {
        super(context);
        this.url = url;
        this.isForced = isForced;
        this.versionCode = versionCode;
        setTitle(title);
        setMessage(message);
        // Back and cancel work only when the caller allows them and the update is not forced.
        setCancelable(cancelable && !isForced);
        setCanceledOnTouchOutside(false);
        // The null listeners only create the buttons; their real click handling is attached in
        // onCreate, after the dialog exists.
        setButton(BUTTON_POSITIVE, "立即更新", (DialogInterface.OnClickListener) null);
        setButton(BUTTON_NEGATIVE, isForced ? "退出" : "以后再说", (DialogInterface.OnClickListener) null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getButton(BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or empty URL opens nothing but still follows the dismiss rule below.
                if (!TextUtils.isEmpty(url)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // NEW_TASK lets the browser start even when the dialog's context is not an
                    // Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                }
                // 强制更新不关闭对话框
                if (!isForced) {
                    dismiss();
                }
            }
        });
        // 强制更新且没有给出取消处理时，不显示取消按钮
        getButton(BUTTON_NEGATIVE).setVisibility(isForced && cancelListener == null ? View.GONE : View.VISIBLE);
        getButton(BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A caller-supplied handler replaces all default handling: the dialog is not
                // dismissed and no version is saved.
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                    return;
                }
                // 记下本次跳过的非强制版本，同一版本不再提示
                if (!isForced && versionCode != null) {
                    AppPrefs.setUnforceUpdateVersion(getContext().getApplicationContext(), versionCode);
                }
                dismiss();
            }
        });
    }
}
