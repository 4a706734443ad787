/*
 * Main-thread step that fills the form from old-user info and shows the network error if that
 * reports false.
 */
package com.elravo.ifa.app.standard.ui.account;

class BindCardActivity$29$3
  implements Runnable
{
  final BindCardActivity$29 task;

  BindCardActivity$29$3(BindCardActivity$29 param29)
  {
    this.task = param29;
  }

  @Override
  public void run()
  {
    if (!this.task.activity.fillOldUserInfo())
      this.task.activity.showNetworkError();
  }
}
