/*
 * Request callback that maps its outcome to activity messages: success sends 1014, and on failure
 * the code inside the "error" JSON chooses the reaction.
 */
package com.elravo.ifa.app.standard.ui.account;

import com.elravo.king.framework.app.BaseActivity;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class BindCardActivity$24
  extends BaseActivity.MapRequestTask
{
  final BindCardActivity activity;

  BindCardActivity$24(BindCardActivity paramBindCardActivity, String paramString, boolean paramBoolean)
  {
    paramBindCardActivity.super(paramString, paramBoolean);
    this.activity = paramBindCardActivity;
  }

  @Override
  protected void onFailure(Map<?, ?> paramMap)
  {
    String str = (String)paramMap.get("error");
    try
    {
      JSONObject localJSONObject = new JSONObject(str);
      String s1 = localJSONObject.getString("code");
      // Code 16006 sends 1013 and returns without calling the base task's onFailure.
      if (s1.equals("16006"))
      {
        this.activity.sendEmptyMessage(1013);
        return;
      }
      // Codes 16001 and 16002 send 1015 and then also run the base handling; any other code, or an
      // error string that is not JSON with a "code", goes only to the base.
      if ((s1.equalsIgnoreCase("16001")) || (s1.equalsIgnoreCase("16002")))
      {
        this.activity.sendEmptyMessage(1015);
        super.onFailure(paramMap);
        return;
      }
    }
    catch (JSONException localJSONException)
    {
      super.onFailure(paramMap);
      return;
    }
    super.onFailure(paramMap);
  }

  @Override
  protected void onSuccess(Map<?, ?> paramMap)
  {
    this.activity.sendEmptyMessage(1014);
  }
}
