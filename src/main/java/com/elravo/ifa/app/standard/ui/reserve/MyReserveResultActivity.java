/*
 * Shows the outcome of a booking from the ProductOrderSuperModel passed under "super_sucess". With
 * a model present, the content is shown, the back panel is hidden and the back key is consumed.
 * The user then leaves only through the button, which opens TradeDetailActivity with the order id
 * and finishes this screen. Without a model, the back panel is visible and the back key behaves
 * normally.
 */
package com.elravo.ifa.app.standard.ui.reserve;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.ProductOrderSuperModel;
import com.elravo.ifa.app.standard.piwik.PiwikTracking;
import com.elravo.ifa.app.standard.ui.invest.TradeDetailActivity;
import com.elravo.king.framework.app.BaseHeadActivity;

public class MyReserveResultActivity extends BaseHeadActivity {

	private LinearLayout allLayout;
	private ProductOrderSuperModel superModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setPageName("我的存续列表");

		if (getIntent() != null) {
			superModel = (ProductOrderSuperModel) getIntent()
					.getSerializableExtra("super_sucess");
		}

		initViews();
	}

	private void initViews() {
		allLayout = (LinearLayout) findViewById(R.id.all_linearlayout);
		if (superModel != null) {
			allLayout.setVisibility(View.VISIBLE);
			// Hiding the back panel while onKeyDown swallows the back key leaves the button as the
			// only way off this screen.
			backPanel.setVisibility(View.GONE);
		} else
			backPanel.setVisibility(View.VISIBLE);

		updateTitle("预约受理");

		bindClickListener(R.id.reserve_go_next);
	}

	@Override
	public void onViewClicked(int viewId) {
		switch (viewId) {
		case R.id.reserve_go_next:
			PiwikTracking.trackPurchase("prisubs", "checktrade", null, null,
					null, null, null);

			Intent intent = new Intent();
			intent.setClass(this, TradeDetailActivity.class);
			intent.putExtra("from_page", 0);
			// superModel is dereferenced here, so this path expects the booking result to have
			// been passed in.
			intent.putExtra("transactionId", superModel.getOrderId());
			startActivity(intent);

			finish();
			break;
		default:
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (superModel != null)) {
			// Returning true consumes the back key, so the screen is not closed.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
