/*
 * Main-thread success step: logs the RegThirdStep_suc event, sends message 2, sets the
 * need-user-info-and-status preference to true, then calls onBindSuccess.
 */
package com.elravo.ifa.app.standard.ui.account;

import com.elravo.ifa.app.standard.stats.AnalyticsFacade;
import com.elravo.king.framework.util.AppPrefs;

class BindCardActivity$36$1
  implements Runnable
{
  final BindCardActivity$36 task;

  BindCardActivity$36$1(BindCardActivity$36 param36)
  {
    this.task = param36;
  }

  @Override
  public void run()
  {
    AnalyticsFacade.onEvent(this.task.activity, "RegThirdStep_suc");
    this.task.activity.sendEmptyMessage(2);
    AppPrefs.setNeedUserInfoAndStatus(this.task.activity, true);
    this.task.activity.onBindSuccess();
  }
}
