/*
 * Request callback that sends message 1020 to the owning BindCardActivity on both success and
 * failure and skips the base failure handling, so the activity proceeds the same way whatever the
 * outcome.
 */
package com.elravo.ifa.app.standard.ui.account;

import com.elravo.king.framework.app.BaseActivity;

import java.util.Map;

class BindCardActivity$21
  extends BaseActivity.MapRequestTask
{
  final BindCardActivity activity;

  BindCardActivity$21(BindCardActivity paramBindCardActivity, String paramString)
  {
    paramBindCardActivity.super(paramString);
    this.activity = paramBindCardActivity;
  }

  @Override
  protected void onFailure(Map<?, ?> paramMap)
  {
    this.activity.sendEmptyMessage(1020);
  }

  @Override
  protected void onSuccess(Map<?, ?> paramMap)
  {
    this.activity.sendEmptyMessage(1020);
  }
}
