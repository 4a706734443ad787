/*
 * Shows the result of a redemption whose RefundPolicyModel arrives in the "order_date" extra.
 * onCreate reads that model before initViews, so view setup can branch on it and show its arrival
 * date. The finish button opens TradeDetailActivity for the refund's order and closes this page.
 * While a result is present, the back key is swallowed, so that button is the only way out.
 */
package com.elravo.ifa.app.standard.ui.policy.insurance_invest;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.RefundPolicyModel;
import com.elravo.ifa.app.standard.ui.invest.TradeDetailActivity;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.util.CommonUtil;

/**
 * 赎回结果
 */
public class CancellResultActivity extends BaseHeadActivity {

	private TextView endTimeView;
	private LinearLayout contentLayout;
	/**
	 * Set once in onCreate and null when the extra is absent; initViews, onViewClicked and
	 * onKeyDown all read it.
	 */
	private RefundPolicyModel refundPolicy;

	/**
	 * Shows the content and hides the back panel only when a refund result was passed in.
	 */
	private void initViews() {
		contentLayout = ((LinearLayout) findViewById(R.id.all_linearlayout));
		endTimeView = ((TextView) findViewById(R.id.cancell_end_time));
		if (refundPolicy != null) {
			contentLayout.setVisibility(View.VISIBLE);
			backPanel.setVisibility(View.GONE);
		} else {
			backPanel.setVisibility(View.VISIBLE);
		}
		updateTitle("赎回成功");
		endTimeView.setText(Html.fromHtml(CommonUtil.toColoredHtml(refundPolicy.getArrivalDate(), "947e7d", "f9934e")));
		bindClickListener(R.id.cancell_sucess_finish);
	}

	@Override
	public void onViewClicked(int clickedViewId) {
		switch (clickedViewId) {
		case R.id.cancell_sucess_finish:
			Intent intent = new Intent();
			intent.setClass(this, TradeDetailActivity.class);
			intent.putExtra("from_page", 0);
			// The refund's order id becomes the detail page's transactionId, and finish() removes
			// this page so back from the detail does not return here.
			intent.putExtra("transactionId", refundPolicy.getOrderId());
			startActivity(intent);
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPageName("赎回结果页");
		if (getIntent() != null) {
			// Must run before initViews, which decides visibility from this field.
			refundPolicy = ((RefundPolicyModel) getIntent().getSerializableExtra("order_date"));
		}
		initViews();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the key, so with a result shown the page can only be left
		// through the finish button; without one, default back handling applies.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (refundPolicy != null))
			return true;
		return super.onKeyDown(keyCode, event);
	}
}
