/*
 * Main-thread step that clears the verification code field and refreshes the next-button state.
 */
package com.elravo.ifa.app.standard.ui.account;

class BindCardActivity$36$2
  implements Runnable
{
  final BindCardActivity$36 task;

  BindCardActivity$36$2(BindCardActivity$36 param36)
  {
    this.task = param36;
  }

  @Override
  public void run()
  {
    this.task.activity.verifyCodeEdit.setText("");
    this.task.activity.updateNextButtonState();
  }
}
