/*
 * Main-thread step run after a send-code failure. It dismisses the verify dialog if present and
 * re-enables the get-code button in the com_main_A colour so the user can ask again.
 */
package com.elravo.ifa.app.standard.ui.account;

import com.elravo.ifa.app.standard.R;

class BindCardActivity$26$2
  implements Runnable
{
  final BindCardActivity$26 task;

  BindCardActivity$26$2(BindCardActivity$26 param26)
  {
    this.task = param26;
  }

  @Override
  public void run()
  {
    if (this.task.activity.verifyDialog != null)
      this.task.activity.verifyDialog.dismiss();
    this.task.activity.getCodeButton.setEnabled(true);
    this.task.activity.getCodeButton.setTextColor(this.task.activity.getResources().getColor(R.color.com_main_A));
  }
}
