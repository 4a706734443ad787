/*
 * Confirms that a redemption was accepted: onCreate keeps the transactionId extra, sets
 * InvestListFragment.needRefresh and gives the back button a cancel background, and the accept
 * button opens TradeDetailActivity with that id.
 */
package com.elravo.ifa.app.standard.ui.invest;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elravo.ifa.app.standard.R;
import com.elravo.king.framework.app.BaseHeadActivity;

/**
 * 赎回受理
 * 
 */
public class InvestRedeemAcceptActivity extends BaseHeadActivity implements View.OnClickListener {

	private String transactionId;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_redeem_accept:
			Intent intent = new Intent(this, TradeDetailActivity.class);
			intent.putExtra("transactionId", transactionId);
			startActivity(intent);
			// Finishing removes this screen, so going back from the trade detail skips it.
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText("赎回受理");
		setPageName("赎回受理");
		transactionId = getIntent().getStringExtra("transactionId");
		InvestListFragment.needRefresh = true;
		backButton.setBackgroundResource(R.drawable.head_cancel_btn);
	}
}
