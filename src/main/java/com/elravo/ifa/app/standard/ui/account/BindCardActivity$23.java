/*
 * Loads the position list. It parses the "result" JSON into a PositionListModel and keeps the
 * personal or company positions on the owning BindCardActivity, chosen by the session user's
 * account type. It then caches the raw JSON and the latest update time in preferences and sends
 * message 1019.
 */
package com.elravo.ifa.app.standard.ui.account;

import com.elravo.ifa.app.standard.UserSession;
import com.elravo.ifa.app.standard.model.PositionListModel;
import com.elravo.king.framework.app.BaseActivity;
import com.elravo.king.framework.util.AppPrefs;
import com.elravo.king.framework.util.GsonUtil;
import com.elravo.king.framework.util.StringUtils;
import com.elravo.king.framework.widget.gesture.UpdateTimes;

import java.util.Map;

class BindCardActivity$23
  extends BaseActivity.MapRequestTask
{
  final BindCardActivity activity;

  BindCardActivity$23(BindCardActivity paramBindCardActivity, String paramString)
  {
    paramBindCardActivity.super(paramString);
    this.activity = paramBindCardActivity;
  }

  @Override
  protected void onFailure(Map<?, ?> paramMap)
  {
    super.onFailure(paramMap);
  }

  @Override
  protected void onSuccess(Map<?, ?> paramMap)
  {
    try
    {
      // A missing "result" throws here, and the catch below only prints the trace, so no failure
      // handling runs and no message is sent.
      String str = paramMap.get("result").toString();
      if (!StringUtils.isNotEmpty(str))
        return;
      PositionListModel localPositionListModel = GsonUtil.fromJson2(str, PositionListModel.class);
      // account type "1" is a personal account, otherwise a company account
      if (UserSession.userInfo.noahAccountType.equals("1"))
        this.activity.positions = localPositionListModel.getPersonPosition();
      else
        this.activity.positions = localPositionListModel.getCompanyPosition();
      // Positions are assigned before this check, so an empty or null list still replaces the
      // activity's old one but is neither cached nor signalled.
      if ((this.activity.positions == null) || (this.activity.positions.size() <= 0))
        return;
      AppPrefs.setString(this.activity, "positionlist", str);
      if (StringUtils.isNotEmpty(UpdateTimes.latestPositionListTime))
        AppPrefs.setString(this.activity, "latestPositionListTime", UpdateTimes.latestPositionListTime);
      this.activity.sendEmptyMessage(1019);
      return;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }
}
