/*
 * Shows the result of a completed insurance payment. It reads the product name, contract tip,
 * amount and validity from intent extras into fields, then puts them in four text views. One
 * button opens the trade detail screen for the transaction. The back key release is consumed and
 * the header back controls are hidden, so the screen offers no back navigation of its own.
 */
package com.elravo.ifa.app.standard.ui.pay;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.ui.invest.TradeDetailActivity;
import com.elravo.king.framework.app.BaseHeadActivity;

/**
 * 支付完成
 * 
 */
public class PayResultSecurityActivity extends BaseHeadActivity {

	private TextView policyNameView;
	private TextView policyIdView;
	private TextView policyCashView;
	private TextView policyDateView;
	private Button nextButton;

	private String transactionId = "";

	private String productListName = "";
	private String insuranceAmount = "";
	private String insuranceValidate = "";
	private String contractTips = "";

	/**
	 * Without an intent or extras, every field keeps its initial empty string. A missing amount
	 * key gives "0", and each other missing key gives an empty string. The contract tip is read
	 * from the key "contnoTips".
	 */
	private void readExtras() {
		if (getIntent() != null) {
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				transactionId = bundle.getString("transactionId","");
				insuranceAmount = bundle.getString("insuranceAmount", "0");
				productListName = bundle.getString("productListName", "");
				insuranceValidate = bundle.getString("insuranceValidate", "");
				contractTips = bundle.getString("contnoTips", "");
			}
		}
	}

	@Override
	protected void initLayout() {
		super.initLayout();
		// The extras must be read before the views are filled, or each view would show the fields'
		// initial empty strings.
		readExtras();

		policyNameView = (TextView) findViewById(R.id.txt_policyName);
		policyNameView.setText(productListName);

		policyIdView = (TextView) findViewById(R.id.txt_policyId);
		policyIdView.setText(contractTips);

		policyCashView = (TextView) findViewById(R.id.txt_policyCash);
		policyCashView.setText(insuranceAmount);

		policyDateView = (TextView) findViewById(R.id.txt_policyDate);
		policyDateView.setText(insuranceValidate);

		nextButton = (Button) findViewById(R.id.btn_next);
		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no transaction id the click is ignored and this screen stays open.
				if(!TextUtils.isEmpty(transactionId)){
					Intent intent = new Intent(PayResultSecurityActivity.this,
							TradeDetailActivity.class);
					intent.putExtra("from_page", 1);
					intent.putExtra("transactionId", transactionId);
					// With CLEAR_TOP, an existing trade detail instance in the task has the
					// activities above it removed. This activity is then finished either way.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText("支付完成");
		// backButton and backPanel come from BaseHeadActivity. Hiding them removes the on-screen
		// way back.
		backButton.setVisibility(View.GONE);
		backPanel.setVisibility(View.GONE);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Returning true consumes the back key release before super sees it, so back does not
		// leave this screen.
		case KeyEvent.KEYCODE_BACK:
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
}
