/*
 * Maps terminal outcomes onto two hooks: onProcess calls onSuccess, and onResult passes its code
 * and text to onFailure.
 */
package com.bravelio.plugin.pay;

/**
 * POS机支付结果回调。onProcess：终端交易完成；onResult：终端返回失败或取消，带错误码与描述
 */
public abstract class PayCallback {

	public void onProcess() {
		onSuccess();
	}

	public void onResult(String code, String data) {
		onFailure(code, data);
	}

	public abstract void onSuccess();

	public abstract void onFailure(String errorCode, String error);
}
