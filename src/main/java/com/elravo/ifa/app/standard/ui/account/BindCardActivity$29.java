/*
 * Fetches an existing user's bank info and hands every UI effect to the activity handler through
 * the BindCardActivity$29 runnables. On success it posts the loading-dialog dismissal and parses
 * "result" into OldUserBankInfoModel. A null model posts the network error; otherwise it copies
 * the card number and posts the form fill. Failure code 11115 marks the user as not old and posts
 * input setup, and other failures run the base handling and post the network error.
 */
package com.elravo.ifa.app.standard.ui.account;

import com.elravo.ifa.app.standard.model.OldUserBankInfoModel;
import com.elravo.king.framework.app.BaseActivity;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.JsonUtils;

import java.util.Map;

class BindCardActivity$29
  extends BaseActivity.MapRequestTask
{
  final BindCardActivity activity;

  BindCardActivity$29(BindCardActivity paramBindCardActivity, String paramString, boolean paramBoolean1, boolean paramBoolean2)
  {
    paramBindCardActivity.super(paramString, paramBoolean1, paramBoolean2);
    this.activity = paramBindCardActivity;
  }

  @Override
  protected void onFailure(Map<?, ?> paramMap)
  {
    String str = JsonRpc.getErrorCode(paramMap);
    // 11115: not an old user, continue with empty inputs
    if ("11115".equals(str))
    {
      this.activity.isOldUser = false;
      this.activity.handler.post(new BindCardActivity$29$4(this));
      return;
    }
    super.onFailure(paramMap);
    this.activity.handler.post(new BindCardActivity$29$5(this));
  }

  @Override
  protected void onSuccess(Map<?, ?> paramMap)
  {
    this.activity.handler.post(new BindCardActivity$29$1(this));
    this.activity.oldUserBankInfo = JsonUtils.fromJson(paramMap.get("result"), OldUserBankInfoModel.class);
    if (this.activity.oldUserBankInfo == null)
    {
      this.activity.handler.post(new BindCardActivity$29$2(this));
      return;
    }
    this.activity.bankCardNo = this.activity.oldUserBankInfo.getBankCardNo();
    this.activity.handler.post(new BindCardActivity$29$3(this));
  }
}
