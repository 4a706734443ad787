/*
 * Receives the WeChat Open SDK callback that follows a payment. Both onCreate and onNewIntent hand
 * the launching intent to an IWXAPI, which calls back onResp. onResp maps the error code into the
 * static WxPayManager.ready field and logs it. For pay-type responses it also sets
 * WxPayManager.payState and closes the activity.
 */
package com.elravo.ifa.app.standard.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.pay.WxPayManager;
import com.elravo.king.framework.log.LogUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI wxApi;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.pay_result);

		wxApi = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER");
		wxApi.handleIntent(this.getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// setIntent keeps getIntent returning the newest intent rather than the one that first
		// created the activity.
		this.setIntent(intent);
		wxApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		String result = "";

		// Codes other than the three checked leave ready unchanged and log an empty result label.
		if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
			result = "支付成功";
			WxPayManager.ready = 0;
		} else if (resp.errCode == BaseResp.ErrCode.ERR_COMM) {
			result = "支付失败";
			WxPayManager.ready = -1;
		} else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
			result = "已取消支付";
			WxPayManager.ready = -2;
		}

		LogUtil.debug("MicroMsg.SDKSample.WXPayEntryActivity", "onPayFinish, errCode = " + resp.errCode + " " + result);

		// Responses of any other type leave payState untouched and keep the activity open.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			WxPayManager.payState = 2000;
			this.finish();
		}

	}
}
