/*
 * Request callback for submitting the verification code; success posts BindCardActivity$36$1 so
 * the success actions run on the main thread. Every failure first posts BindCardActivity$36$2,
 * then branches on the JSON-RPC error code. 11154 or 11138 send 2 and then 1002 with the server
 * message or a fixed fallback. 11619 sends 2 and, when a solution link is present, stores it and
 * sends 1017. Other codes go to the base handling.
 */
package com.elravo.ifa.app.standard.ui.account;

import android.text.TextUtils;

import com.elravo.king.framework.app.BaseActivity;
import com.elravo.king.framework.util.JsonRpc;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class BindCardActivity$36
  extends BaseActivity.MapRequestTask
{
  final BindCardActivity activity;

  BindCardActivity$36(BindCardActivity paramBindCardActivity, String paramString, boolean paramBoolean1, boolean paramBoolean2)
  {
    paramBindCardActivity.super(paramString, paramBoolean1, paramBoolean2);
    this.activity = paramBindCardActivity;
  }

  @Override
  protected void onFailure(Map<?, ?> paramMap)
  {
    String str1 = JsonRpc.getErrorCode(paramMap);
    // Posted before any branch, so the entered code is cleared whatever the error and the user
    // must type a new one.
    this.activity.handler.post(new BindCardActivity$36$2(this));
    // too many verification attempts
    if (("11154".equalsIgnoreCase(str1)) || ("11138".equalsIgnoreCase(str1)))
    {
      String str5 = (String)paramMap.get("error");
      String str6;
      try
      {
        JSONObject localJSONObject4 = new JSONObject(str5);
        String str7 = localJSONObject4.getString("message");
        str6 = str7;
      }
      catch (JSONException localJSONException4)
      {
        localJSONException4.printStackTrace();
        // Fallback text used when the error is not JSON or has no "message".
        str6 = "对不起，您尝试验证的次数已经超过规定，该账户将暂停绑卡验证24小时，请您稍后再试";
      }
      // Message 2 is sent before message 1002 with the text, so the handler receives them in that
      // order.
      this.activity.sendEmptyMessage(2);
      this.activity.sendMessageWithObject(1002, str6);
      return;
    }
    if ("11619".equalsIgnoreCase(str1))
    {
      String str2 = "验证失败，请核对银行预留信息，您也可以查看解决方案";
      String str3 = (String)paramMap.get("error");
      String str4 = "";
      String str11;
      try
      {
        JSONObject localJSONObject1 = new JSONObject(str3);
        String str8 = localJSONObject1.getString("message");
        str2 = str8;
        String str9 = localJSONObject1.getString("data");
        JSONObject localJSONObject2 = new JSONObject(str9);
        // The link sits in error, then data, then detail, each a JSON string parsed in turn, e.g.
        // detail {"url":"…","title":"…"}.
        JSONObject localJSONObject3 = new JSONObject(localJSONObject2.getString("detail"));
        String str10 = localJSONObject3.getString("url");
        str4 = str10;
        str11 = localJSONObject3.getString("title");
      }
      catch (JSONException localJSONException3)
      {
        localJSONException3.printStackTrace();
        str11 = "";
      }
      this.activity.sendEmptyMessage(2);
      // Both url and title must be non-empty; a failed parse leaves the title blank, so only
      // message 2 is sent.
      if ((!TextUtils.isEmpty(str4)) && (!TextUtils.isEmpty(str11)))
      {
        this.activity.solutionUrl = str4;
        this.activity.solutionTitle = str11;
        this.activity.sendMessageWithObject(1017, str2);
      }
      return;
    }
    if ("11619".equals(str1))
    {
      String str16 = "验证失败，请核对银行预留信息，您也可以查看解决方案";
      String str17 = (String)paramMap.get("error");
      String str18 = "";
      String str27;
      try
      {
        JSONObject localJSONObject6 = new JSONObject(str17);
        String str24 = localJSONObject6.getString("message");
        str16 = str24;
        String str25 = localJSONObject6.getString("data");
        JSONObject localJSONObject7 = new JSONObject(str25);
        JSONObject localJSONObject8 = new JSONObject(localJSONObject7.getString("detail"));
        String str26 = localJSONObject8.getString("url");
        str18 = str26;
        str27 = localJSONObject8.getString("title");
      }
      catch (JSONException localJSONException1)
      {
        localJSONException1.printStackTrace();
        str27 = "";
      }
      this.activity.sendEmptyMessage(2);
      if ((!TextUtils.isEmpty(str18)) && (!TextUtils.isEmpty(str27)))
      {
        this.activity.solutionUrl = str18;
        this.activity.solutionTitle = str27;
        this.activity.sendMessageWithObject(1017, str16);
      }
      return;
    }
    // Any code not handled above, including 16001 and 16002, gets only the base failure handling.
    super.onFailure(paramMap);
  }

  @Override
  protected void onSuccess(Map<?, ?> paramMap)
  {
    this.activity.handler.post(new BindCardActivity$36$1(this));
  }
}
