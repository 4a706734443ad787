/*
 * Request callback whose success posts BindCardActivity$35$1 to the activity handler so the
 * success actions run on the main thread, while failure sends message 2 before the base failure
 * handling.
 */
package com.elravo.ifa.app.standard.ui.account;

import com.elravo.king.framework.app.BaseActivity;

import java.util.Map;

class BindCardActivity$35
  extends BaseActivity.MapRequestTask
{
  final BindCardActivity activity;

  BindCardActivity$35(BindCardActivity paramBindCardActivity, String paramString, boolean paramBoolean1, boolean paramBoolean2)
  {
    paramBindCardActivity.super(paramString, paramBoolean1, paramBoolean2);
    this.activity = paramBindCardActivity;
  }

  @Override
  protected void onFailure(Map<?, ?> paramMap)
  {
    this.activity.sendEmptyMessage(2);
    super.onFailure(paramMap);
  }

  @Override
  protected void onSuccess(Map<?, ?> paramMap)
  {
    this.activity.handler.post(new BindCardActivity$35$1(this));
  }
}
