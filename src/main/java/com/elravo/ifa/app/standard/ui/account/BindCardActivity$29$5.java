/*
 * Main-thread step showing the network error after the old-user bank info request fails.
 */
package com.elravo.ifa.app.standard.ui.account;

class BindCardActivity$29$5
  implements Runnable
{
  final BindCardActivity$29 task;

  BindCardActivity$29$5(BindCardActivity$29 param29)
  {
    this.task = param29;
  }

  @Override
  public void run()
  {
    this.task.activity.showNetworkError();
  }
}
