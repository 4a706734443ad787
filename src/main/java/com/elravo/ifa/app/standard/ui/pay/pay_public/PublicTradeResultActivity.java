/*
 * Shows the outcome of a fund trade from intent extras. result_type chooses the title, "message"
 * fills the result text, and "data_desc" fills an optional notice. Confirm, Back and opening the
 * trade detail all close the page through done(), which sets RESULT_OK, so the caller gets OK on
 * each of these exits.
 */
package com.elravo.ifa.app.standard.ui.pay.pay_public;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.ui.invest_wm.investdetail_public.PublicTradeDetailActivity;
import com.elravo.king.framework.app.BaseHeadActivity;

/**
 * 公募基金交易结果（申购/赎回/撤单）
 * 完成按钮以 RESULT_OK 返回，发起页随之关闭。
 */
public class PublicTradeResultActivity extends BaseHeadActivity implements View.OnClickListener {

	/**
	 * The success value 0 is also the default when the extra is absent; any value other than 1, 2
	 * or 3 keeps the "支付结果" title.
	 */
	public static final String KEY_RESULT_TYPE = "result_type";
	public static final int RESULT_TYPE_SUCCESS = 0;// 申购支付成功
	public static final int TYPE_REDEEM = 1;// 赎回
	public static final int TYPE_REVOKE = 2;// 撤单
	public static final int TYPE_REVOKE_WITH_CASH = 3;// 撤单，显示资金到账时间

	private String orderId;
	private String applySerial;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Example: type 3 gives "撤单结果", the same title as type 2.
		int type = getIntent().getIntExtra(KEY_RESULT_TYPE, RESULT_TYPE_SUCCESS);
		String title = "支付结果";
		if (type == TYPE_REDEEM) {
			title = "赎回结果";
		} else if (type == TYPE_REVOKE || type == TYPE_REVOKE_WITH_CASH) {
			title = "撤单结果";
		}
		setTitleText(title);
		setPageName(title);
		orderId = getIntent().getStringExtra("orderId");
		applySerial = getIntent().getStringExtra("applyserial");

		((TextView) findViewById(R.id.txt_result)).setText(getIntent().getStringExtra("message"));
		TextView noticeView = (TextView) findViewById(R.id.txt_notice);
		String desc = getIntent().getStringExtra("data_desc");
		// A missing or empty description hides the notice view entirely.
		if (TextUtils.isEmpty(desc)) {
			noticeView.setVisibility(View.GONE);
		} else {
			noticeView.setText(desc);
		}
		findViewById(R.id.btn_confirm).setOnClickListener(this);
		findViewById(R.id.txt_trade_detail).setOnClickListener(this);
	}

	private void done() {
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onBackPressed() {
		done();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_confirm:
				done();
				break;
			// The detail page is started before done() closes this one, so Back from the detail
			// does not return to this result page. orderId and applyserial are forwarded as
			// received and may be null.
			case R.id.txt_trade_detail:
				// 查看本笔交易详情
				Intent intent = new Intent(this, PublicTradeDetailActivity.class);
				intent.putExtra("orderId", orderId);
				intent.putExtra("applyserial", applySerial);
				startActivity(intent);
				done();
				break;
		}
	}
}
