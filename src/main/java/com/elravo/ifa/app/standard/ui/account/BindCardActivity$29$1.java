/*
 * Main-thread step that dismisses loadingDialog2 once the old-user bank info request succeeds.
 */
package com.elravo.ifa.app.standard.ui.account;

class BindCardActivity$29$1
  implements Runnable
{
  final BindCardActivity$29 task;

  BindCardActivity$29$1(BindCardActivity$29 param29)
  {
    this.task = param29;
  }

  @Override
  public void run()
  {
    this.task.activity.loadingDialog2.dismiss();
  }
}
