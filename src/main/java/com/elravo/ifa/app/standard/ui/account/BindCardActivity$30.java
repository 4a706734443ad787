/*
 * Request callback that loads the bank card-bin list, keeps it on the activity and indexes it in
 * bankBinMap by leading digit, then sets bankBinState to 2 and sends 1003. A null or empty list
 * sets state -1 and sends 1004, the same message a failed request sends before the base handling.
 */
package com.elravo.ifa.app.standard.ui.account;

import com.elravo.ifa.app.standard.model.BankBinModel;
import com.elravo.king.framework.app.BaseActivity;
import com.elravo.king.framework.util.JsonUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class BindCardActivity$30
  extends BaseActivity.MapRequestTask
{
  final BindCardActivity activity;

  BindCardActivity$30(BindCardActivity paramBindCardActivity, String paramString, boolean paramBoolean1, boolean paramBoolean2)
  {
    paramBindCardActivity.super(paramString, paramBoolean1, paramBoolean2);
    this.activity = paramBindCardActivity;
  }

  @Override
  protected void onFailure(Map<?, ?> paramMap)
  {
    this.activity.sendEmptyMessage(1004);
    super.onFailure(paramMap);
  }

  @Override
  protected void onSuccess(Map<?, ?> paramMap)
  {
    List localList = JsonUtils.fromJsonList(paramMap.get("result").toString(), BankBinModel.class);
    if ((localList == null) || (localList.size() == 0))
    {
      this.activity.bankBinState = -1;
      this.activity.sendEmptyMessage(1004);
      return;
    }
    this.activity.bankBinList = new ArrayList();
    this.activity.bankBinList.clear();
    this.activity.bankBinList.addAll(localList);
    // group the card bins by their leading digit 1..9
    for (int i = 1; ; i++)
    {
      if (i >= 10)
      {
        this.activity.bankBinState = 2;
        this.activity.sendEmptyMessage(1003);
        return;
      }
      ArrayList localArrayList = new ArrayList();
      Iterator localIterator = this.activity.bankBinList.iterator();
      while (true)
      {
        if (!localIterator.hasNext())
        {
          // Each key "1" to "9" receives a list, possibly empty, replacing whatever was stored
          // under that key; codes starting with 0 or a non-digit join no group.
          this.activity.bankBinMap.put(String.valueOf(i), localArrayList);
          break;
        }
        BankBinModel localBankBinModel = (BankBinModel)localIterator.next();
        // Example: code "62284" starts with "6" and joins group "6"; every pass of the outer loop
        // rescans the whole list, nine scans in all.
        if (localBankBinModel.getCode().startsWith(String.valueOf(i)))
          localArrayList.add(localBankBinModel);
      }
    }
  }
}
