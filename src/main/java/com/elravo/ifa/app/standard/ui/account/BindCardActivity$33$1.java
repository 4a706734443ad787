/*
 * Main-thread success step: logs the RegTransferVerification_suc event, sends message 2, sets the
 * need-user-info-and-status preference to true, then calls onBindSuccess.
 */
package com.elravo.ifa.app.standard.ui.account;

import com.elravo.ifa.app.standard.stats.AnalyticsFacade;
import com.elravo.king.framework.util.AppPrefs;

class BindCardActivity$33$1
  implements Runnable
{
  final BindCardActivity$33 task;

  BindCardActivity$33$1(BindCardActivity$33 param33)
  {
    this.task = param33;
  }

  @Override
  public void run()
  {
    AnalyticsFacade.onEvent(this.task.activity, "RegTransferVerification_suc");
    this.task.activity.sendEmptyMessage(2);
    AppPrefs.setNeedUserInfoAndStatus(this.task.activity, true);
    this.task.activity.onBindSuccess();
  }
}
