/*
 * Maps the redemption call's outcome to activity messages: success forwards the result string as
 * 3001, error 11233 takes the orderId out of the nested error JSON for 3002, 11239 becomes 3003,
 * and any other failure goes to the base handling.
 */
package com.elravo.ifa.app.standard.ui.invest;

import com.elravo.king.framework.app.BaseActivity;
import com.elravo.king.framework.util.JsonRpc;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** 赎回请求 **/
class RedeemRequestTask extends BaseActivity.MapRequestTask {
	
	final ProjectDetailFactoringsActivity owner;

	RedeemRequestTask(ProjectDetailFactoringsActivity activity, String request, boolean isSilence) {
		activity.super(request, isSilence);
		owner = activity;
	}

	@Override
	protected void onSuccess(Map<?, ?> data) {
		String result = data.get("result").toString();
		owner.sendMessageWithObject(3001, result);
	}

	@Override
	protected void onFailure(Map<?, ?> data) {
		try {
			String code = JsonRpc.getErrorCode(data);
			if ("11233".equals(code)) {
				// error.data is a JSON string holding detail, itself a JSON string holding
				// orderId, so each level is parsed in turn; a JSONException is only printed and
				// posts nothing.
				String error = data.get("error").toString();
				error = new JSONObject(error).getString("data");
				String detail = new JSONObject(error).optString("detail");
				String orderId = new JSONObject(detail).optString("orderId");
				owner.sendMessageWithObject(3002, orderId);
			}
			else if ("11239".equals(code)) {
				owner.sendEmptyMessage(3003);
			}
			else {
				super.onFailure(data);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
