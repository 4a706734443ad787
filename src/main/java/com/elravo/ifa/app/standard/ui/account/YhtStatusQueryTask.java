/*
 * Polls the account-opening status, isRegisterYht, for TradePasswordFragment. A status of "1"
 * moves the flow on: to submission (361) when a bank card is already known, or otherwise to the
 * bank-card check (359). Any other status, a JSON failure or a request error schedules
 * queryStatusRunnable again, so that each new request starts at least 2000 ms after the previous
 * start. Once the fragment's countdown has brought queryRetryCount to 0 or below, the budget is
 * reset to 10, 358 is sent and the loading dialog is hidden.
 */
package com.elravo.ifa.app.standard.ui.account;

import android.text.TextUtils;

import com.elravo.king.framework.app.BaseFragment;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class YhtStatusQueryTask extends BaseFragment.MapRequestTask {
    private final TradePasswordFragment owner;

    YhtStatusQueryTask(TradePasswordFragment aOwner, String aReqContent, boolean animated) {
        aOwner.super(aReqContent, animated);
        owner = aOwner;
    }

    @Override
    protected void onError(Map<?, ?> result) {

        // Spacing example: a request started 500 ms ago reposts after 1500 ms, while one started
        // 2300 ms ago reposts at once.
        if (owner.queryRetryCount > 0) {
            long currentTime = System.currentTimeMillis();
            long dTime = currentTime - owner.queryStartTime;
            if (dTime > 2000) {
                owner.uiHandler.post(owner.queryStatusRunnable);
            } else {
                owner.uiHandler.postDelayed(owner.queryStatusRunnable, 2000 - dTime);
            }
        } else {
            // Resetting here gives the next Next click a full budget, and startRegisterFlow also
            // resets it.
            owner.queryRetryCount = 10;
            owner.uiHandler.sendEmptyMessage(358);
            owner.hideMessageDialog();
        }
    }

    @Override
    protected void onResult(Map<?, ?> al) {
        String json = (String) al.get("result");
        try {
            JSONObject jsonObject = new JSONObject(json);
            // getString throws when the key is absent, which sends control to the retry path
            // below. Storing "1" also stops the countdown on its next tick.
            owner.registerYhtStatus = jsonObject.getString("isRegisterYht");
            //用户开户成功
            if (!TextUtils.isEmpty(owner.registerYhtStatus) && owner.registerYhtStatus.equalsIgnoreCase("1")) {

                if (owner.hasBankCard) {
                    // Marking the card as supported lets a repeated Next click skip the card
                    // query.
                    owner.bankCardSupported = true;
                    owner.uiHandler.sendEmptyMessage(361);
                } else {
                    owner.uiHandler.sendEmptyMessage(359);
                }

            } else {
                //用户没有开户，继续轮询，直到超过总次数或者用户开户成功
                if (owner.queryRetryCount > 0) {
                    long currentTime = System.currentTimeMillis();
                    long dTime = currentTime - owner.queryStartTime;
                    if (dTime > 2000) {
                        owner.uiHandler.post(owner.queryStatusRunnable);
                    } else {
                        owner.uiHandler.postDelayed(owner.queryStatusRunnable, 2000 - dTime);
                    }
                } else {
                    //达到最大轮询次数仍未开户成功，还原queryRetryCount
                    owner.queryRetryCount = 10;
                    owner.uiHandler.sendEmptyMessage(358);
                    owner.hideMessageDialog();
                }
            }

        } catch (JSONException e) {

            //用户没有开户，继续轮询，直到超过总次数或者用户开户成功
            if (owner.queryRetryCount > 0) {
                long currentTime = System.currentTimeMillis();
                long dTime = currentTime - owner.queryStartTime;
                if (dTime > 2000) {
                    owner.uiHandler.post(owner.queryStatusRunnable);
                } else {
                    owner.uiHandler.postDelayed(owner.queryStatusRunnable, 2000 - dTime);
                }
            } else {
                //达到最大轮询次数仍未开户成功，还原queryRetryCount
                owner.queryRetryCount = 10;
                owner.uiHandler.sendEmptyMessage(358);
                owner.hideMessageDialog();
            }
        }


    }
}
