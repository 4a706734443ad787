/*
 * Shows the result screen after a revoke request. The title and two message lines come from an
 * optional "result_name" extra, which falls back to a fixed default label. On creation it sets the
 * invest list's refresh flag and closes any open TradeDetailActivity instance. Tapping the confirm
 * button reopens the trade detail for the same transactionId and finishes this screen.
 */
package com.elravo.ifa.app.standard.ui.invest;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.king.framework.app.BaseHeadActivity;

public class InvestRevokeResultActivity extends BaseHeadActivity implements
		View.OnClickListener {

	/**
	 * Read from the launching intent in onCreate and passed unchanged to TradeDetailActivity; it
	 * is null if the extra was not supplied.
	 */
	private String transactionId;

	private void openTradeDetail() {
		Intent intent = new Intent(this, TradeDetailActivity.class);
		intent.putExtra("transactionId", transactionId);
		this.startActivity(intent);
		// Finishing here means going back from the reopened detail screen does not return to this
		// result page.
		finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_revoke_confirm :
				openTradeDetail();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String result = "撤单";
		try {
			result = getIntent().getStringExtra("result_name");
			// A missing or empty extra falls back to the default label, so the title is never just
			// the suffix.
			if (TextUtils.isEmpty(result)) {
				result = "撤单";
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = "撤单";
		}
		setTitleText(result + "完成");
		setPageName(result + "完成");
		transactionId = getIntent().getStringExtra("transactionId");

		// Static flag on InvestListFragment, raised each time this screen is created; nothing in
		// this file clears it.
		InvestListFragment.needRefresh = true;

		backButton.setBackgroundResource(R.drawable.head_cancel_btn);

		// Closes the detail screen that led here, so confirming opens one fresh detail page
		// instead of stacking a second.
		if (TradeDetailActivity.instance != null) {
			TradeDetailActivity.instance.finish();
		}

		((TextView) findViewById(R.id.txt_result)).setText("您的" + result
				+ "申请已受理");
		((TextView) findViewById(R.id.txt_notice)).setText("您可以在交易明细中查看您的" + result
				+ "状态");
	}
}
