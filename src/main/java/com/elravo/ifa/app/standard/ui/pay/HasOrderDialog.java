/*
 * Asks the user to confirm when an order already exists, showing a customer service number. The
 * confirm action is left to the caller's listener, while the cancel button only dismisses.
 */
package com.elravo.ifa.app.standard.ui.pay;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.UserSession;

/**
 * 已有订单时显示的提示框
 */
public class HasOrderDialog extends AlertDialog {

    private View.OnClickListener okListener = null;
    private Button cancelButton, okButton;

    public HasOrderDialog(Context context, View.OnClickListener okListener) {
        super(context);
        this.okListener = okListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_has_order_dialog);
        // Uses the session's service number when it is non-empty, otherwise a fixed fallback
        // number.
        if (!TextUtils.isEmpty(UserSession.userInfo.customServiceTel))
        {
            ((TextView) findViewById(R.id.txt_customServiceTel)).setText(UserSession.userInfo.customServiceTel);
        }
        else
        {
            ((TextView) findViewById(R.id.txt_customServiceTel)).setText("400-000-0000");
        }
        // Not cancelable, so the back key does not close it and one of the two buttons must be
        // used.
        this.setCancelable(false);
    }

    @Override
    public void show() {
        super.show();

        cancelButton = (Button) findViewById(R.id.common_confirm_dialog_cancel_btn);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        okButton = (Button) findViewById(R.id.common_confirm_dialog_ok_btn);
        // The ok button runs the caller's listener only; the dialog does not dismiss itself here,
        // so that listener decides whether it closes.
        okButton.setOnClickListener(okListener);
    }

}
