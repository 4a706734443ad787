/*
 * Main-thread step that empties the verification code field and then refreshes the next-button
 * state.
 */
package com.elravo.ifa.app.standard.ui.account;

class BindCardActivity$37$2
  implements Runnable
{
  final BindCardActivity$37 task;

  BindCardActivity$37$2(BindCardActivity$37 param37)
  {
    this.task = param37;
  }

  @Override
  public void run()
  {
    this.task.activity.verifyCodeEdit.setText("");
    this.task.activity.updateNextButtonState();
  }
}
