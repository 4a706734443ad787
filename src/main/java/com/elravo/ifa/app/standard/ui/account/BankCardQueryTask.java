/*
 * Reads the reply to the bank-card info request made by TradePasswordFragment and turns it into a
 * message on the fragment's uiHandler. A supportBindCard of "1" marks the card supported and sends
 * 361, which submits the trade password. A value of "0" sends 360, the unsupported-card dialog.
 * Any other value, or JSON that cannot be parsed, sends 358, the retryable failure. Some error
 * codes count as success paths.
 */
package com.elravo.ifa.app.standard.ui.account;

import android.text.TextUtils;

import com.elravo.king.framework.app.BaseFragment;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class BankCardQueryTask extends BaseFragment.MapRequestTask {

    private final TradePasswordFragment owner;

    BankCardQueryTask(TradePasswordFragment aOwner, String aReqContent, boolean animated) {
        // MapRequestTask is an inner class of BaseFragment, so the superclass constructor is bound
        // to the owning fragment instance.
        aOwner.super(aReqContent, animated);
        owner = aOwner;
    }

    @Override
    protected void onResult(Map<?, ?> al) {
        String json = (String) al.get("result");
        try {
            JSONObject resultObj = new JSONObject(json);
            // getString throws JSONException when the key is absent, which lands in the 358 branch
            // below.
            String supportBindCard = resultObj.getString("supportBindCard");
            //支持绑定银行卡
            if (!TextUtils.isEmpty(supportBindCard) && supportBindCard.equalsIgnoreCase("1")) {
                // The loading dialog stays up here because the flow goes on into
                // SetTradePasswordTask, which hides it.
                owner.bankCardSupported = true;
                owner.uiHandler.sendEmptyMessage(361);
            } else if (!TextUtils.isEmpty(supportBindCard) && supportBindCard.equalsIgnoreCase("0")) {
                //存在不支持的银行卡
                owner.uiHandler.sendEmptyMessage(360);
                owner.hideMessageDialog();
            } else {
                //返回的参数有问题
                owner.uiHandler.sendEmptyMessage(358);
                owner.hideMessageDialog();
            }
        } catch (JSONException e) {
            owner.uiHandler.sendEmptyMessage(358);
            owner.hideMessageDialog();
        }

    }

    @Override
    protected void onError(Map<?, ?> result) {
        String error = (String) result.get("error");
        try {
            JSONObject errorJson = new JSONObject(error);
            String errorCode = errorJson.getString("code");
            // Code 11115 counts as a supported card. Code 11143 also sets hasBankCard, which later
            // makes SetTradePasswordTask show the success screen (362) instead of notifying
            // resultHandler.
            if (errorCode.equals("11115")) {
                owner.bankCardSupported = true;
                owner.uiHandler.sendEmptyMessage(361);
            } else if (errorCode.equals("11143")) {
                owner.bankCardSupported = true;
                owner.hasBankCard = true;
                owner.uiHandler.sendEmptyMessage(361);
            }
            //存在不支持的银行卡
            else if (errorCode.equals("11145")) {
                owner.uiHandler.sendEmptyMessage(360);
                owner.hideMessageDialog();
            } else {
                // Any unrecognised code or unparseable error falls back to the base error
                // handling, and the dialog is then closed.
                super.onError(result);
                owner.hideMessageDialog();
            }
        } catch (JSONException e) {
            super.onError(result);
            owner.hideMessageDialog();
        }
    }
}
