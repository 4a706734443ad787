/*
 * A background task for the reset request from ForgetPayPasswordBActivity: on success it hides
 * loading, shows a success toast and posts message 1001 after 1000 ms, which makes the activity
 * finish; failures use the inherited handling.
 */
package com.elravo.ifa.app.standard.ui.account;

import com.elravo.king.framework.app.BaseActivity;
import com.elravo.king.framework.util.ToastUtils;

import java.util.Map;

/**
 * 忘记交易密码时, 重置交易密码后台任务
 * 
 */
class ResetPasswordTask extends BaseActivity.MapRequestTask {
	final ForgetPayPasswordBActivity activity;

	ResetPasswordTask(ForgetPayPasswordBActivity act, String resultTotal) {
		act.super(resultTotal);
		activity = act;
	}

	@Override
	protected void onSuccess(Map<?, ?> result) {
		activity.hideLoading();
		ToastUtils.showSuccessToast(activity, "重置交易密码成功!", 1000);
		// The same 1000 is passed to the toast and to this delay, so the screen closes after the
		// toast's time has passed.
		activity.sendDelayedMessage(1001, 1000L);
	}
}
