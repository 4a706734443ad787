/*
 * Handles the reply to user.set_trade_password for TradePasswordFragment. On success it hides the
 * loading dialog and, unless the host reports isFromPreviousActivity, flags that user info and
 * status must be refreshed. It then either sends 362 to open the success screen when the user has
 * a bank card, or sends 798 to the optional resultHandler. Error code 11113 sends 363, and every
 * other error goes to base handling.
 */
package com.elravo.ifa.app.standard.ui.account;

import com.elravo.ifa.app.standard.stats.AnalyticsFacade;
import com.elravo.king.framework.app.BaseFragment;
import com.elravo.king.framework.util.AppPrefs;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class SetTradePasswordTask extends BaseFragment.MapRequestTask {
    private final TradePasswordFragment owner;

    SetTradePasswordTask(TradePasswordFragment aOwner, String aReqContent, boolean animated) {
        aOwner.super(aReqContent, animated);
        owner = aOwner;
    }

    @Override
    protected void onResult(Map<?, ?> al) {
        owner.hideMessageDialog();
        // The host activity must be a NewRegisterActivity, or this cast throws.
        if (!((NewRegisterActivity) owner.getActivity()).isFromPreviousActivity()) {
            AppPrefs.setNeedUserInfoAndStatus(owner.getActivity(), true);
        }
        if (owner.hasBankCard) {
            owner.uiHandler.sendEmptyMessage(362);
            AnalyticsFacade.onEvent(owner.getActivity(), "RegFirstStep_suc");
        } else {
            // resultHandler is only set through setResultHandler, so without that call nothing is
            // reported here.
            if (owner.resultHandler != null) {
                owner.resultHandler.sendEmptyMessage(798);
            }
        }
    }

    @Override
    protected void onError(Map<?, ?> result) {
        owner.hideMessageDialog();
        String error = (String) result.get("error");
        JSONObject errorJson = null;
        try {
            errorJson = new JSONObject(error);

            String errorCode = errorJson.getString("code");
            // 11113 triggers the dialog saying the trade password must differ from the login
            // password.
            if (errorCode.equals("11113")) {
                owner.uiHandler.sendEmptyMessage(363);
            } else {
                super.onError(result);
            }
        } catch (JSONException e) {
            super.onError(result);
        }
    }
}
