/*
 * Runs a two-step redemption of policy shares. onCreate reads the account, contract and order ids
 * from the intent and calls loadRefundInfo, whose parsed result posts 6101 so that showRefundForm
 * sets the min/max limits and wires the input. Typed amounts are trimmed to four decimals and
 * checked against those limits to enable confirm, which opens a password dialog whose callback,
 * onPasswordConfirmed, calls submitRefund. A parsed refund result posts 6102, which hands the
 * model to CancellResultActivity under "order_date" and closes this page. The request callbacks
 * touch no views; they store models in fields and post messages.
 */
package com.elravo.ifa.app.standard.ui.policy.insurance_invest;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.CancellInsuranceModel;
import com.elravo.ifa.app.standard.model.RefundPolicyModel;
import com.elravo.ifa.app.standard.ui.pay.BottomPasswordDialog;
import com.elravo.ifa.app.standard.ui.pay.PayPasswordDialog;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.JsonUtils;
import com.elravo.king.framework.util.StringUtils;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * 泰康投联赎回
 */
public class CancellationInsuranceActivity extends BaseHeadActivity implements PayPasswordDialog.PasswordConfirmListener {

	private TextView productNameView;
	private TextView allButton;
	private TextView maxDescView;
	private EditText amountInput;

	private TextView errorView;
	private TextView confirmButton;

	private LinearLayout contentLayout;
	/**
	 * Groups thousands and keeps two decimals, e.g. 1234.5 becomes "1,234.50"; it is used only for
	 * the amount shown in the password dialog.
	 */
	private DecimalFormat amountFormat = new DecimalFormat("###,##0.00");
	/**
	 * These defaults are replaced in onCreate by getStringExtra, which yields null for a missing
	 * extra.
	 */
	private String accountId = "";
	private String contractNo = "";
	private String orderId = "";
	/**
	 * Both are set in showRefundForm and parse to 0 when the server value is empty, so an empty
	 * max rejects every positive amount as too large.
	 */
	private double minShare;
	private double maxShare;
	CancellInsuranceModel insuranceInfo;
	RefundPolicyModel refundPolicy;

	private void submitRefund(String password) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("orderId", orderId);
		map.put("payPassword", password);
		// The raw input text is sent, not the formatted amount shown in the dialog.
		map.put("share", amountInput.getText().toString());
		map.put("action", "2");
		map.put("accountCode", accountId);
		String request = JsonRpc.buildRequestWithSession("1", "taikang.refund_policy", map);
		runInBackground(new MapRequestTask(request, true) {
			@Override
			protected void onFailure(Map<?, ?> map) {
				super.onFailure(map);
			}

			@Override
			protected void onSuccess(Map<?, ?> map) {
				super.onSuccess(map);
				// Kept in a field so the 6102 handler can pass it on; when parsing yields null, no
				// message is sent and the form stays open.
				refundPolicy = JsonUtils.fromJson(map.get("result"),
						RefundPolicyModel.class);
				if (refundPolicy != null)
					sendEmptyMessage(6102);
			}
		});
	}

	private void initViews() {
		productNameView = ((TextView) findViewById(R.id.insurance_name));
		amountInput = ((EditText) findViewById(R.id.cancell_num));
		allButton = ((TextView) findViewById(R.id.cancell_all));
		maxDescView = ((TextView) findViewById(R.id.cancell_max_desc));
		errorView = ((TextView) findViewById(R.id.cancell_error));
		confirmButton = ((TextView) findViewById(R.id.cancell_confirm));
		contentLayout = ((LinearLayout) findViewById(R.id.cancell_content));
	}

	private void loadRefundInfo() {

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("accId", accountId);
		map.put("contNo", contractNo);
		String request = JsonRpc.buildRequestWithSession("1", "taikang.refund_policy_view", map);
		runInBackground(new MapRequestTask(request, true) {
			@Override
			protected void onFailure(Map<?, ?> map) {
				super.onFailure(map);
			}

			@Override
			protected void onSuccess(Map<?, ?> map) {
				super.onSuccess(map);
				insuranceInfo = JsonUtils.fromJson(map.get("result"),
						CancellInsuranceModel.class);
				// The form stays hidden unless the view result parses. The 6101 message reaches
				// handleOtherMessage, which calls showRefundForm().
				if (insuranceInfo != null)
					sendEmptyMessage(6101);
			}
		});
	}

	private void showRefundForm() {
		contentLayout.setVisibility(View.VISIBLE);
		// An empty server value falls back to "0" before parsing.
		minShare = Double.parseDouble(StringUtils.isNotEmpty(insuranceInfo.getMin_share()) ? insuranceInfo.getMin_share() : "0");
		maxShare = Double.parseDouble(StringUtils.isNotEmpty(insuranceInfo.getMax_share()) ? insuranceInfo.getMax_share() : "0");
		productNameView.setText(insuranceInfo.getProduct_name());
		amountInput.setHint(getString(R.string.public_redeem_max_share, insuranceInfo.getMax_share()));
		maxDescView.setText(getString(R.string.public_redeem_max_share, insuranceInfo.getMax_share()));
		amountInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int before, int count) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				if (StringUtils.isEmpty(s.toString())) {
					confirmButton.setEnabled(false);
					errorView.setVisibility(View.GONE);
				} else {
					// More than four digits after the point are cut to four: "1.23456" has length
					// 7 and the point at 1, so 7-1-1=5 > 4 and subSequence(0, 6) gives "1.2345".
					// setText re-enters this watcher with the shorter text.
					if ((s.toString().contains("."))
							&& (-1 + s.length() - s.toString()
									.indexOf(".") > 4)) {
						s = s.toString().subSequence(0,
								5 + s.toString().indexOf("."));
						amountInput.setText(s);
						amountInput.setSelection(s.length());
					}
					// A lone "." becomes "0." with the cursor after the point.
					if (s.toString().trim().substring(0).equals(".")) {
						s = "0" + s;
						amountInput.setText(s);
						amountInput.setSelection(2);
					}
					// Only text starting with "0" followed by a character other than "." is
					// refused, e.g. "05"; "0", "0.5" and "12" go on to validation.
					if ((!s.toString().startsWith("0"))
							|| (s.toString().trim().length() <= 1)
							|| (s.toString().substring(1, 2).equals("."))) {
						// Commas are removed first, so "1,000" parses as 1000.
						double d = Double.parseDouble(s.toString().replace(",", ""));
						// Both bounds are inclusive: with min 1 and max 100, "100" enables confirm
						// and "100.5" shows the max error.
						if ((d >= minShare) && (d <= maxShare)) {
							confirmButton.setEnabled(true);
							errorView.setVisibility(View.GONE);
						} else {
							if (d < minShare) {
								errorView.setText(getString(R.string.public_redeem_min_share,
										insuranceInfo.getMin_share()));
								errorView.setVisibility(View.VISIBLE);
							} else if (d > maxShare) {
								errorView.setText(getString(R.string.public_redeem_max_share,
										insuranceInfo.getMax_share()));
								errorView.setVisibility(View.VISIBLE);
							}
							confirmButton.setEnabled(false);
						}
					} else {
						// "05" becomes "0", which re-enters the watcher and then passes the check
						// above.
						amountInput.setText(s.subSequence(0, 1));
						amountInput.setSelection(1);
					}
				}
			}
		});
		allButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The server's max share string is inserted verbatim; the text watcher then
				// validates it like typed input.
				amountInput.setText(insuranceInfo.getMax_share());
				amountInput.setSelection(amountInput.getText().length());
			}
		});
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This activity is the listener, so the entered password reaches
				// onPasswordConfirmed; the amount is formatted only for display, with unit "份".
				new BottomPasswordDialog(CancellationInsuranceActivity.this, amountFormat.format(Double
						.parseDouble(amountInput.getText().toString())), "份", CancellationInsuranceActivity.this,
						1).show();
			}
		});
	}

	@Override
	protected void handleOtherMessage(Message msg) {
		if (msg.what == 6101)
			this.showRefundForm();
		else if (msg.what == 6102) {
			Intent intent = new Intent(this, CancellResultActivity.class);
			// Uses the key CancellResultActivity reads; finish() stops back from returning to the
			// submitted form.
			intent.putExtra("order_date", refundPolicy);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onPasswordConfirmed(String password) {
		submitRefund(password);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK is passed back to the caller, and this page closes.
		if (resultCode == RESULT_OK) {
			setResult(resultCode);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPageName("泰康投联赎回");
		setTitleText("赎回");
		accountId = getIntent().getStringExtra("USER_COUNT");
		contractNo = getIntent().getStringExtra("COUNT_NUMBER");
		orderId = getIntent().getStringExtra("ORDER_ID");
		// Views must exist before loadRefundInfo, because the 6101 path fills them.
		initViews();
		loadRefundInfo();
	}
}
