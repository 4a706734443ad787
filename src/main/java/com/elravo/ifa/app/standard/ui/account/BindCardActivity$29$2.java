/*
 * Main-thread step showing the network error when the returned bank info parsed to null.
 */
package com.elravo.ifa.app.standard.ui.account;

class BindCardActivity$29$2
  implements Runnable
{
  final BindCardActivity$29 task;

  BindCardActivity$29$2(BindCardActivity$29 param29)
  {
    this.task = param29;
  }

  @Override
  public void run()
  {
    this.task.activity.showNetworkError();
  }
}
