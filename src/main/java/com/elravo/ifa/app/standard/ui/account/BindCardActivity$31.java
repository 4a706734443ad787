/*
 * Request callback that loads the bank list, keeps it on the activity and indexes each bank in
 * bankMap by bank id, then sets bankState to 2 and sends 1005. A null or empty list sets bankState
 * to -1 and sends 1006, the message a failed request also sends before the base handling.
 */
package com.elravo.ifa.app.standard.ui.account;

import com.elravo.ifa.app.standard.model.BankModel;
import com.elravo.king.framework.app.BaseActivity;
import com.elravo.king.framework.util.JsonUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class BindCardActivity$31
  extends BaseActivity.MapRequestTask
{
  final BindCardActivity activity;

  BindCardActivity$31(BindCardActivity paramBindCardActivity, String paramString, boolean paramBoolean1, boolean paramBoolean2)
  {
    paramBindCardActivity.super(paramString, paramBoolean1, paramBoolean2);
    this.activity = paramBindCardActivity;
  }

  @Override
  protected void onFailure(Map<?, ?> paramMap)
  {
    this.activity.sendEmptyMessage(1006);
    super.onFailure(paramMap);
  }

  @Override
  protected void onSuccess(Map<?, ?> paramMap)
  {
    List localList = JsonUtils.fromJsonList(paramMap.get("result").toString(), BankModel.class);
    if ((localList == null) || (localList.size() == 0))
    {
      this.activity.bankState = -1;
      this.activity.sendEmptyMessage(1006);
      return;
    }
    this.activity.bankList = new ArrayList();
    this.activity.bankList.addAll(localList);
    Iterator localIterator = this.activity.bankList.iterator();
    while (true)
    {
      if (!localIterator.hasNext())
      {
        this.activity.bankState = 2;
        this.activity.sendEmptyMessage(1005);
        return;
      }
      BankModel localBankModel = (BankModel)localIterator.next();
      // Banks sharing an id overwrite each other, so the last one in the list is the one kept in
      // bankMap.
      this.activity.bankMap.put(localBankModel.getBankId(), localBankModel);
    }
  }
}
