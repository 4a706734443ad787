/*
 * Click handler for a dialog button: it asks the login activity held by the given LoginRequestTask
 * to open the hotline dialer, then dismisses the dialog.
 */
package com.elravo.ifa.app.standard.ui.account;

import android.view.View;

import com.elravo.king.framework.util.DialogUtils;

class ContactServiceClickListener
    implements android.view.View.OnClickListener
{

    @Override
    public void onClick(View view)
    {
        loginRequestTask.loginActivity.callHotline();
        DialogUtils.dismissDialog();
    }

    final LoginRequestTask loginRequestTask;

    ContactServiceClickListener(LoginRequestTask task)
    {
        loginRequestTask = task;
    }
}
