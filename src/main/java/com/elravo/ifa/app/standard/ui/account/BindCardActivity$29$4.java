/*
 * Main-thread step that runs initInputs after the bank-info request reports code 11115.
 */
package com.elravo.ifa.app.standard.ui.account;

class BindCardActivity$29$4
  implements Runnable
{
  final BindCardActivity$29 task;

  BindCardActivity$29$4(BindCardActivity$29 param29)
  {
    this.task = param29;
  }

  @Override
  public void run()
  {
    this.task.activity.initInputs();
  }
}
