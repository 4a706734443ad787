/*
 * Callback for sending a verification code: success sends message 1001, and failures branch on the
 * JSON-RPC error code. 16006 sends 1012, and 11116 posts BindCardActivity$26$1 with the server's
 * wait time. 16001 or 16002 send 1015 and then run the base handling. Every other code posts
 * BindCardActivity$26$2 to re-enable the get-code button, and 11619 also tries to extract a
 * solution link.
 */
package com.elravo.ifa.app.standard.ui.account;

import android.text.TextUtils;

import com.elravo.king.framework.app.BaseActivity;
import com.elravo.king.framework.util.JsonRpc;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class BindCardActivity$26
  extends BaseActivity.MapRequestTask
{
  final BindCardActivity activity;

  BindCardActivity$26(BindCardActivity paramBindCardActivity, String paramString, boolean paramBoolean)
  {
    paramBindCardActivity.super(paramString, paramBoolean);
    this.activity = paramBindCardActivity;
  }

  @Override
  protected void onFailure(Map<?, ?> paramMap)
  {
    String str1 = JsonRpc.getErrorCode(paramMap);
    if (str1.equals("16006"))
    {
      this.activity.sendEmptyMessage(1012);
    }
    else if ("11116".equals(str1))
    {
      // a code was already sent; the error detail carries the remaining wait time
      try
      {
        // The wait time sits three levels deep: "error" is a JSON string whose "data" is a JSON
        // string whose "detail" holds an int "ttl"; for example detail {"ttl":60} passes 60 to the
        // countdown.
        String str3 = new JSONObject(paramMap.get("error").toString()).getString("data");
        JSONObject localJSONObject7 = new JSONObject(str3);
        int i = new JSONObject(localJSONObject7.optString("detail")).getInt("ttl");
        this.activity.handler.post(new BindCardActivity$26$1(this, i));
      }
      catch (JSONException localJSONException)
      {
        localJSONException.printStackTrace();
        // If any level is missing or not JSON, no countdown starts and message 1002 is sent
        // instead.
        this.activity.sendEmptyMessage(1002);
      }
    }
    else if ((!str1.equalsIgnoreCase("16001")) && (!str1.equalsIgnoreCase("16002")))
    {
      this.activity.handler.post(new BindCardActivity$26$2(this));
      if ("11619".equalsIgnoreCase(str1))
      {
        String str2 = "验证失败，请核对银行预留信息，您也可以查看解决方案";
        String str4 = (String)paramMap.get("error");
        String str5 = "";
        String str6;
        try
        {
          JSONObject localJSONObject1 = new JSONObject(str4);
          str2 = localJSONObject1.getString("message");
          String str8 = localJSONObject1.getString("data");
          JSONObject localJSONObject2 = new JSONObject(str8);
          JSONObject localJSONObject3 = new JSONObject(localJSONObject2.getString("detail"));
          str5 = localJSONObject3.getString("url");
          str6 = localJSONObject3.getString("title");
        }
        catch (JSONException localJSONException1)
        {
          localJSONException1.printStackTrace();
          str6 = "";
        }
        // Message 1017 with the prompt is sent only when both url and title were read; if any
        // parse step fails the title stays blank and only the button reset happens.
        if ((!TextUtils.isEmpty(str5)) && (!TextUtils.isEmpty(str6)))
        {
          this.activity.solutionUrl = str5;
          this.activity.solutionTitle = str6;
          this.activity.sendMessageWithObject(1017, str2);
        }
      }
      else
      {
        super.onFailure(paramMap);
      }
    }
    else
    {
      this.activity.sendEmptyMessage(1015);
      super.onFailure(paramMap);
    }
  }

  @Override
  protected void onSuccess(Map<?, ?> paramMap)
  {
    this.activity.sendEmptyMessage(1001);
  }
}
