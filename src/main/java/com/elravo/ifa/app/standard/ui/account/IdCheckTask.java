/*
 * A background task for the ID check request from ForgetPayPasswordAActivity that turns each
 * result into a message for that activity. On success it hides loading and posts 1002, which opens
 * the new-password screen. Error codes "11154" and "11138" post 2 and then 1003 with a
 * description, "11127" posts 2 and then 1004, and any other code falls back to the base class
 * handling.
 */
package com.elravo.ifa.app.standard.ui.account;

import com.elravo.king.framework.app.BaseActivity;
import com.elravo.king.framework.util.JsonRpc;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记交易密码时身份信息验证后台任务
 */
class IdCheckTask extends BaseActivity.MapRequestTask {

	final ForgetPayPasswordAActivity activity;

	/**
	 * MapRequestTask is an inner class of BaseActivity, so act.super(...) makes the given activity
	 * the enclosing instance.
	 */
	IdCheckTask(ForgetPayPasswordAActivity act, String resultTotal) {
		act.super(resultTotal);
		activity = act;
	}

	@Override
	protected void onSuccess(Map<?, ?> result) {
		activity.hideLoading();
		activity.sendEmptyMessage(1002);
	}

	@Override
	protected void onFailure(Map<?, ?> result) {
		String code = JsonRpc.getErrorCode(result);
		// The description is read from the "message" field of the JSON error string; if the string
		// does not parse, a fixed fallback text is used instead.
		if ("11154".equalsIgnoreCase(code) || "11138".equalsIgnoreCase(code)) {
			String error = (String) result.get("error");
			JSONObject parseObject;
			String description;
			try {
				parseObject = new JSONObject(error);
				description = parseObject.getString("message");
			} catch (JSONException e) {
				e.printStackTrace();
				description = "对不起，您尝试验证的次数已经超过规定，该账户将暂停重置交易密码24小时，请您稍后再试。";
			}
			activity.sendEmptyMessage(2);
			activity.sendMessageWithObject(1003, description);
		} else if ("11127".equals(code)) {
			String error = (String) result.get("error");
			JSONObject parseObject;
			String description;
			try {
				parseObject = new JSONObject(error);
				description = parseObject.getString("message");
			} catch (JSONException e) {
				e.printStackTrace();
				description = "身份证号不正确";
			}
			activity.sendEmptyMessage(2);
			activity.sendMessageWithObject(1004, description);
		} else {
			super.onFailure(result);
		}
	}
}
