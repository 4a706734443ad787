/*
 * Loads the area list. On success it takes the "result" entry, parses it into an AreaListModel
 * stored on the owning BindCardActivity, writes the raw JSON to a file, saves the server's latest
 * area-list time and sends message 1018.
 */
package com.elravo.ifa.app.standard.ui.account;

import com.elravo.ifa.app.standard.model.AreaListModel;
import com.elravo.king.framework.app.BaseActivity;
import com.elravo.king.framework.util.AppPrefs;
import com.elravo.king.framework.util.FileUtil;
import com.elravo.king.framework.util.GsonUtil;
import com.elravo.king.framework.util.StringUtils;
import com.elravo.king.framework.widget.gesture.UpdateTimes;

import java.util.Map;

class BindCardActivity$12
  extends BaseActivity.MapRequestTask
{
  final BindCardActivity activity;

  BindCardActivity$12(BindCardActivity paramBindCardActivity, String paramString)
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
      // A missing "result" throws here. The catch below hands the answer to onFailure without
      // storing anything or sending 1018.
      String str = paramMap.get("result").toString();
      // An empty result ends quietly: nothing is parsed, cached or signalled.
      if (!StringUtils.isNotEmpty(str))
        return;
      this.activity.areaList = GsonUtil.fromJson2(str, AreaListModel.class);
      // The field is assigned before this check, so a parse that yields null still replaces the
      // previous area list, but nothing is cached or signalled.
      if (this.activity.areaList == null)
        return;
      // cache the area list locally
      FileUtil.writeFile(this.activity, "arealist.txt", str);
      // Only a non-empty timestamp is written, so a blank value never replaces the stored one.
      if (StringUtils.isNotEmpty(UpdateTimes.latestAreaListTime))
        AppPrefs.setString(this.activity, "latestAreaListTime", UpdateTimes.latestAreaListTime);
      this.activity.sendEmptyMessage(1018);
      return;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      onFailure(paramMap);
    }
  }
}
