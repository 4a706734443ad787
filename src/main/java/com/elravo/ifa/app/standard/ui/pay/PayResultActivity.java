/*
 * Payment completion screen. onCreate sets the title, hides the header's back controls and shows
 * the "amount" extra as given. buttonOnclick returns to MainActivity on its invest page.
 */
package com.elravo.ifa.app.standard.ui.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.ui.MainActivity;
import com.elravo.king.framework.app.BaseHeadActivity;

public class PayResultActivity extends BaseHeadActivity
{
	public void buttonOnclick(View v)
	{
		switch (v.getId())
		{
		case R.id.account_next:
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("pageFlag", "invest");
			// FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing MainActivity in the
			// task, so going back later does not reenter the finished payment flow.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			this.finish();

			break;
		}
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText ("支付完成");
		setPageName ("支付完成");
		// The header's back controls are hidden, leaving account_next as the exit offered on
		// screen.
		backButton.setVisibility(View.GONE);
		backPanel.setVisibility(View.GONE);
		String payAccount = getIntent().getStringExtra("amount");
		if(payAccount != null){
			((TextView)findViewById(R.id.pay_valid_money)).setText(payAccount);;
		}
	}

}
