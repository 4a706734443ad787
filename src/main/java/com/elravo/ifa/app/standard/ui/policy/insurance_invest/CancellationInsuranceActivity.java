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
	private DecimalFormat amountFormat = new DecimalFormat("###,##0.00");
	private String accountId = "";
	private String contractNo = "";
	private String orderId = "";
	private double minShare;
	private double maxShare;
	CancellInsuranceModel insuranceInfo;
	RefundPolicyModel refundPolicy;

	private void submitRefund(String paramString) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("orderId", orderId);
		map.put("payPassword", paramString);
		map.put("share", amountInput.getText().toString());
		// The server receives the share count as typed, not in amountFormat.
		map.put("action", "2");
		map.put("accountCode", accountId);
		String request = JsonRpc.buildRequestWithSession("1", "taikang.refund_policy", map);
		// The result page opens only when "result" parses to a RefundPolicyModel. Otherwise
		// nothing happens here beyond the base task's handling.
		runInBackground(new MapRequestTask(request, true) {
			@Override
			protected void onFailure(Map<?, ?> paramAnonymousMap) {
				super.onFailure(paramAnonymousMap);
			}

			@Override
			protected void onSuccess(Map<?, ?> paramAnonymousMap) {
				super.onSuccess(paramAnonymousMap);
				refundPolicy = ((RefundPolicyModel) JsonUtils.fromJson(paramAnonymousMap.get("result"),
						RefundPolicyModel.class));
				if (refundPolicy != null)
					sendEmptyMessage(6102);
			}
		});
	}

	private void checkUpdate() {
		productNameView = ((TextView) findViewById(R.id.insurance_name));
		amountInput = ((EditText) findViewById(R.id.cancell_num));
		allButton = ((TextView) findViewById(R.id.cancell_all));
		maxDescView = ((TextView) findViewById(R.id.cancell_max_desc));
		errorView = ((TextView) findViewById(R.id.cancell_error));
		confirmButton = ((TextView) findViewById(R.id.cancell_confirm));
		contentLayout = ((LinearLayout) findViewById(R.id.cancell_content));
	}

	private void toggleFloatWindow() {

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("accId", accountId);
		map.put("contNo", contractNo);
		String request = JsonRpc.buildRequestWithSession("1", "taikang.refund_policy_view", map);
		runInBackground(new MapRequestTask(request, true) {
			@Override
			protected void onFailure(Map<?, ?> paramAnonymousMap) {
				super.onFailure(paramAnonymousMap);
			}

			@Override
			protected void onSuccess(Map<?, ?> paramAnonymousMap) {
				super.onSuccess(paramAnonymousMap);
				insuranceInfo = ((CancellInsuranceModel) JsonUtils.fromJson(paramAnonymousMap.get("result"),
						CancellInsuranceModel.class));
				// The form stays hidden unless the view result parses. The 6101 message reaches
				// handleOtherMessage, which calls logout().
				if (insuranceInfo != null)
					sendEmptyMessage(6101);
			}
		});
	}

	/**
	 * Fills the form from insuranceInfo and installs the input rules. It must run only after
	 * insuranceInfo is set.
	 */
	private void logout() {
		contentLayout.setVisibility(0);
		// An empty bound becomes 0. When both are empty, only 0 is in range.
		minShare = Double.parseDouble(StringUtils.isNotEmpty(insuranceInfo.getMin_share()) ? insuranceInfo.getMin_share() : "0");
		maxShare = Double.parseDouble(StringUtils.isNotEmpty(insuranceInfo.getMax_share()) ? insuranceInfo.getMax_share() : "0");
		productNameView.setText(insuranceInfo.getProduct_name());
		amountInput.setHint(getString(R.string.public_redeem_max_share, insuranceInfo.getMax_share()));
		maxDescView.setText(getString(R.string.public_redeem_max_share, insuranceInfo.getMax_share()));
		amountInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable paramAnonymousEditable) {
			}

			@Override
			public void beforeTextChanged(CharSequence paramAnonymousCharSequence, int paramAnonymousInt1,
					int paramAnonymousInt2, int paramAnonymousInt3) {
			}

			@Override
			public void onTextChanged(CharSequence paramAnonymousCharSequence, int paramAnonymousInt1,
					int paramAnonymousInt2, int paramAnonymousInt3) {
				if (StringUtils.isEmpty(paramAnonymousCharSequence.toString())) {
					confirmButton.setEnabled(false);
					errorView.setVisibility(8);
				} else {
					// Keeps at most four decimal places. Example: "1.23456" has five digits after
					// the point, so it is cut to "1.2345".
					if ((paramAnonymousCharSequence.toString().contains("."))
							&& (-1 + paramAnonymousCharSequence.length() - paramAnonymousCharSequence.toString()
									.indexOf(".") > 4)) {
						paramAnonymousCharSequence = paramAnonymousCharSequence.toString().subSequence(0,
								5 + paramAnonymousCharSequence.toString().indexOf("."));
						amountInput.setText(paramAnonymousCharSequence);
						amountInput.setSelection(paramAnonymousCharSequence.length());
					}
					// A lone "." becomes "0.", with the cursor placed after it.
					if (paramAnonymousCharSequence.toString().trim().substring(0).equals(".")) {
						paramAnonymousCharSequence = "0" + paramAnonymousCharSequence;
						amountInput.setText(paramAnonymousCharSequence);
						amountInput.setSelection(2);
					}
					// A leading zero is allowed only alone or before ".". For example, "05" is
					// reset to "0".
					if ((!paramAnonymousCharSequence.toString().startsWith("0"))
							|| (paramAnonymousCharSequence.toString().trim().length() <= 1)
							|| (paramAnonymousCharSequence.toString().substring(1, 2).equals("."))) {
						// Commas are removed before parsing.
						double d = Double.parseDouble(paramAnonymousCharSequence.toString().replace(",", ""));
						// Both bounds are inclusive. Out-of-range input shows the bound it breaks
						// and disables confirm.
						if ((d >= minShare) && (d <= maxShare)) {
							confirmButton.setEnabled(true);
							errorView.setVisibility(8);
						} else {
							if (d < minShare) {
								errorView.setText(getString(R.string.public_redeem_min_share,
										insuranceInfo.getMin_share()));
								errorView.setVisibility(0);
							} else if (d > maxShare) {
								errorView.setText(getString(R.string.public_redeem_max_share,
										insuranceInfo.getMax_share()));
								errorView.setVisibility(0);
							}
							confirmButton.setEnabled(false);
						}
					} else {
						amountInput.setText(paramAnonymousCharSequence.subSequence(0, 1));
						amountInput.setSelection(1);
					}
				}
			}
		});
		allButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramAnonymousView) {
				// Setting the text runs the watcher above, so the range check still applies.
				amountInput.setText(insuranceInfo.getMax_share());
				amountInput.setSelection(amountInput.getText().length());
			}
		});
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramAnonymousView) {
				// The dialog shows the amount in amountFormat, so 1234.5 appears as "1,234.50"
				// with the unit "份". Confirming calls onPasswordConfirmed.
				new BottomPasswordDialog(CancellationInsuranceActivity.this, amountFormat.format(Double
						.parseDouble(amountInput.getText().toString())), "份", CancellationInsuranceActivity.this,
						1).show();
			}
		});
	}

	@Override
	protected void handleOtherMessage(Message paramMessage) {
		if (paramMessage.what == 6101)
			this.logout();
		else if (paramMessage.what == 6102) {
			Intent finish = new Intent(this, CancellResultActivity.class);
			finish.putExtra("order_date", refundPolicy);
			startActivity(finish);
			finish();
		}
	}

	@Override
	public void onPasswordConfirmed(String paramString) {
		submitRefund(paramString);
	}

	@Override
	protected void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent) {
		super.onActivityResult(paramInt1, paramInt2, paramIntent);
		// -1 is Activity.RESULT_OK. It is passed back to the caller, and this page closes.
		if (paramInt2 == -1) {
			setResult(paramInt2);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		setPageName("泰康投联赎回");
		setTitleText("赎回");
		accountId = getIntent().getStringExtra("USER_COUNT");
		contractNo = getIntent().getStringExtra("COUNT_NUMBER");
		orderId = getIntent().getStringExtra("ORDER_ID");
		// Views must be bound before the request, because the 6101 handler uses them.
		checkUpdate();
		toggleFloatWindow();
	}
}
