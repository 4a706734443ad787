package com.elravo.ifa.app.standard.ui.account;

import android.view.View;

import com.elravo.king.framework.util.DialogUtils;

/**
 * Dialog button for code 11633. It opens the forgot-password screen and then dismisses
 * the dialog.
 */
class ForgetPasswordClickListener
    implements android.view.View.OnClickListener
{

    @Override
    public void onClick(View view)
    {
        loginRequestTask.loginActivity.openForgetPassword();
        DialogUtils.dismissDialog();
    }

    final LoginRequestTask loginRequestTask;

    ForgetPasswordClickListener(LoginRequestTask task)
    {
        loginRequestTask = task;
    }
}
