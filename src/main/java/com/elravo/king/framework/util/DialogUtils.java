/*
 * Creates the app's dialogs. Progress dialogs get a centered, lightly dimmed, slightly transparent
 * window and are returned for the caller to show. Alert dialogs are shown at once and not kept.
 * Confirm dialogs are shown and the latest one is kept in a static field so dismissDialog can
 * close it.
 */
package com.elravo.king.framework.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.king.framework.widget.LoadingDialog;
import com.elravo.king.framework.widget.CommonAlertDialog;
import com.elravo.king.framework.widget.CommonConfirmDialog;
import com.elravo.king.framework.widget.LoadingDialog;
import com.elravo.king.framework.widget.LoadingDialog;

public class DialogUtils {

    /**
     * Holds only the most recent confirm dialog; each showConfirm call replaces it, and it is not
     * cleared after dismissal.
     */
    private static CommonConfirmDialog dialog;

    public static LoadingDialog createProgressDialog(Activity context, CharSequence message, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        LoadingDialog progressBar = new LoadingDialog(context, R.style.CommonProgress);
        progressBar.setTitle("");
        progressBar.setContentView(R.layout.common_progress_dialog);
        // An empty or null message hides the message view so only the progress indicator shows.
        if (message == null || message.length() == 0) {
            progressBar.findViewById(R.id.message).setVisibility(View.GONE);
        } else {
            TextView txt = (TextView) progressBar.findViewById(R.id.message);
            txt.setText(message);
        }
        progressBar.setCancelable(cancelable);
        progressBar.setOnCancelListener(cancelListener);
        // The window's own attributes object is changed and then passed back to setAttributes, so
        // the centered gravity, 0.2 background dim and 0.8 window alpha take effect.
        progressBar.getWindow().getAttributes().gravity = Gravity.CENTER;
        WindowManager.LayoutParams lp = progressBar.getWindow().getAttributes();
        lp.dimAmount = 0.2f;
        lp.alpha = 0.8f;
        progressBar.getWindow().setAttributes(lp);

        return progressBar;
    }

    /**
     * Unlike createProgressDialog, this one takes any Context, uses a different layout and leaves
     * cancelability and message at their defaults.
     */
    public static LoadingDialog createNewProgressDialog(Context context) {
        LoadingDialog progressBar = new LoadingDialog(context, R.style.CommonProgress);
        progressBar.setTitle("");
        progressBar.setContentView(R.layout.common_newprogress_bar);
        progressBar.getWindow().getAttributes().gravity = Gravity.CENTER;
        WindowManager.LayoutParams lp = progressBar.getWindow().getAttributes();
        lp.dimAmount = 0.2f;
        lp.alpha = 0.8f;
        progressBar.getWindow().setAttributes(lp);
        return progressBar;
    }

    /**
     * No content view is set, so the caller has to set one before showing the dialog.
     */
    public static LoadingDialog createBaseProgressDialog(Activity context) {
        LoadingDialog progressBar = new LoadingDialog(context, R.style.CommonProgress);
        progressBar.setTitle("");
        progressBar.getWindow().getAttributes().gravity = Gravity.CENTER;
        WindowManager.LayoutParams lp = progressBar.getWindow().getAttributes();
        lp.dimAmount = 0.2f;
        lp.alpha = 0.8f;
        progressBar.getWindow().setAttributes(lp);

        return progressBar;
    }

    public static void dismissDialog() {
        try {
            // Any Exception or Error from dismiss is swallowed, and calling this again dismisses
            // the same stored instance.
            if (dialog != null)
                dialog.dismiss();
        } catch (Exception e) {

        } catch (Error error) {

        }
    }

    public static void showMessage(Activity context, String title, String message) {
        // Each alert variant builds and shows a new dialog that dismissDialog can't reach.
        CommonAlertDialog dlg = new CommonAlertDialog(context, title, message);
        dlg.show();
    }

    public static void showMessageWithCallback(Activity context, String title, String message, ActionCallback callback) {
        CommonAlertDialog dlg = new CommonAlertDialog(context, title, message, callback);
        dlg.show();
    }

    public static void showMessageWithTitle(Activity context, String title, String message, String buttonText) {
        CommonAlertDialog dlg = new CommonAlertDialog(context, title, message, buttonText);
        dlg.show();
    }

    public static void showMessageWithTitleCallback(Activity context, String title, String message, String buttonText, ActionCallback callback) {
        CommonAlertDialog dlg = new CommonAlertDialog(context, title, message, buttonText, callback);
        dlg.show();
    }

    public static void showMessageCancelable(Activity context, String message, boolean cancelable) {
        CommonAlertDialog dlg = new CommonAlertDialog(context, message, cancelable);
        dlg.show();
    }

    public static void showConfirm(Activity context, String title, String message, String leftBtnText, String rightBtnText, OnClickListener listener) {
        // A confirm dialog still on screen from an earlier call stays open, but dismissDialog can
        // no longer reach it.
        dialog = new CommonConfirmDialog(context, title, message, leftBtnText, rightBtnText, listener, false);
        dialog.show();
    }

    public static void showConfirmSwapped(Activity context, String title, String message, String leftBtnText, String rightBtnText, OnClickListener listener) {
        // Passes the two button texts in reverse order and sets the final flag to true; the
        // listener is the same as in showConfirm.
        dialog = new CommonConfirmDialog(context, title, message, rightBtnText, leftBtnText, listener, true);
        dialog.show();
    }
}
