/*
 * Main-thread step run when a verification code was already sent. It dismisses the verify dialog
 * if one exists, starts the countdown on the get-code button from ttl, and shows a fixed notice
 * dialog.
 */
package com.elravo.ifa.app.standard.ui.account;

import com.elravo.king.framework.widget.CommonAlertDialog;

class BindCardActivity$26$1
  implements Runnable
{
  final BindCardActivity$26 task;
  final int ttl;

  BindCardActivity$26$1(BindCardActivity$26 param26, int paramInt)
  {
    this.task = param26;
    this.ttl = paramInt;
  }

  @Override
  public void run()
  {
    if (this.task.activity.verifyDialog != null)
      this.task.activity.verifyDialog.dismiss();
    this.task.activity.countdownHelper.start(this.task.activity.getCodeButton, this.ttl);
    this.task.activity.messageDialog = new CommonAlertDialog(this.task.activity.activity, "提示", "验证码已发送，请稍后重新获取", "我知道了");
    this.task.activity.messageDialog.show();
  }
}
