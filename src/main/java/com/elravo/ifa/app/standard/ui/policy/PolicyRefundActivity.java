/*
 * Collects a refund amount for one policy, checks it locally, asks the server for a trial
 * calculation and, after the pay password is entered, submits the refund. The flow is onClick,
 * then checkRefundAmount, then requestCalcRefund. Its PolicyRefundCalcTask posts message 3001, and
 * handleOtherMessage shows the trial result in a confirm dialog. The PayPasswordDialog that
 * follows stores payPassword and calls requestRefundPolicy, whose PolicyRefundSubmitTask posts
 * 3000 with the new order id, which opens PolicyRefundResultActivity. The unit fields set in
 * initData, yuan or shares, steer the labels, the decimal limits and which validation rules apply.
 */
package com.elravo.ifa.app.standard.ui.policy;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.PolicyRefundModel;
import com.elravo.ifa.app.standard.model.ProjectAttribute;
import com.elravo.ifa.app.standard.ui.pay.PayPasswordDialog;
import com.elravo.king.framework.adapter.SimpleListAdapter;
import com.elravo.king.framework.adapter.ViewHolder;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.util.MoneyUtils;
import com.elravo.king.framework.util.CommonUtil;
import com.elravo.king.framework.util.DialogUtils;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.JsonUtils;
import com.elravo.king.framework.util.StringUtils;
import com.elravo.king.framework.util.ToastUtils;
import com.elravo.king.framework.widget.CommonAlertDialog;
import com.elravo.king.framework.widget.CommonConfirmDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Refund form for one policy. Amounts are in yuan, or in shares when the model's unit is "2".
 * initData must run before initViews, because initViews reads refundModel and the
 * unit fields.
 */
public class PolicyRefundActivity extends BaseHeadActivity implements
		OnClickListener {
	private final String TAG = "PolicyRefundActivity";
	private TextView policyNameView, policyAmountView, refundAllView, descView,
			refundUnitView, refundWarnView;
	private ListView attributeListView;
	private EditText refundAmountInput;
	private Button nextButton;

	private CommonConfirmDialog confirmDialog;
	private PayPasswordDialog payPasswordDialog;
	/**
	 * Set only by the password dialog callback, just before requestRefundPolicy reads it.
	 */
	private String payPassword = "";
	private PolicyRefundModel refundModel;
	private SimpleListAdapter<ProjectAttribute> projectAttributeAdapter;
	private List<ProjectAttribute> attributes = new ArrayList<ProjectAttribute>();

	/**
	 * Defaults describe yuan; initData replaces all four with share wording when the model's unit
	 * is "2".
	 */
	private String amountUnit = "元";
	private boolean isYuanUnit = true;
	private String policyValueLabel = "当前保单价值";
	private String maxRefundTips = "提款金额超出保单价值\n当前最大可退金额为";

	/**
	 * refundAmount is either the typed text or the server's trial amount as a double, hence
	 * Object. Any earlier loading dialog is dismissed first, and the new one cannot be cancelled,
	 * so the user cannot leave while the refund is submitted.
	 */
	private void requestRefundPolicy(Object refundAmount) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        loadingDialog = DialogUtils.createNewProgressDialog(PolicyRefundActivity.this);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);
        loadingDialog.show();

		// Anonymous HashMap subclass filled in an instance initializer; the warning is suppressed
		// because the subclass declares no serialVersionUID.
		@SuppressWarnings("serial")
		HashMap<String, Object> parameterMap = new HashMap<String, Object>(2) {
			{
				put("orderId", refundModel.orderId);
				put("amount", refundAmount);
				put("payPassword", payPassword);
				put("unit", refundModel.getUnit());
			}
		};
		String json = JsonRpc.buildRequestWithSession("1",
				"order.refund_policy", parameterMap);
		runInBackground(new PolicyRefundSubmitTask(PolicyRefundActivity.this, json, false));
	}

	private void initViews() {
		policyNameView = (TextView) findViewById(R.id.policy_name);
		policyAmountView = (TextView) findViewById(R.id.policy_amount);
		attributeListView = (ListView) findViewById(R.id.project_attribute);
		refundAllView = (TextView) findViewById(R.id.txt);
		descView = (TextView) findViewById(R.id.desc);
		refundAmountInput = (EditText) findViewById(R.id.refund_amount);
		nextButton = (Button) findViewById(R.id.btn_refund_next);
		nextButton.setOnClickListener(this);
		refundWarnView = (TextView) findViewById(R.id.tv_refund_wran);
		// 交易说明控件
		refundWarnView.setText(Html.fromHtml(CommonUtil.toColoredHtml(refundModel.getIntoAccountTips(),"ff8d40","999999")));
		policyNameView.setText(refundModel.fundName);

		// 退保单位
		refundUnitView = (TextView) findViewById(R.id.tv_refund_amount_unit);
		// Share mode changes the unit label and input hint and hides the fund name.
		if (!isYuanUnit) {
			refundUnitView.setText("份");
			policyNameView.setVisibility(View.GONE);
			refundAmountInput.setHint(getString(R.string.input_refund_wran));
		}

		// amount must be a numeric string, because a NumberFormatException here would escape
		// onCreate.
		policyAmountView.setText(MoneyUtils.format(Double.parseDouble(refundModel.amount))
				+ amountUnit);

		projectAttributeAdapter = new SimpleListAdapter<ProjectAttribute>(
				PolicyRefundActivity.this,
				R.layout.investrevokelistview_item, attributes) {
			@Override
			protected void convert(ViewHolder holder, ProjectAttribute item) {
				holder.setText2(R.id.attr_key, item.name + " :");
				holder.setText2(R.id.attr_value, item.getRichText().toString());

			}
		};
		attributeListView.setAdapter(projectAttributeAdapter);
		CommonUtil.setListViewHeight(attributeListView);

        // 申请说明
        if (!TextUtils.isEmpty(refundModel.getRefundTips())) {
            String s = refundModel.getRefundTips();
            // "$$" in the tips marks a line break and becomes "<br>" before the HTML is rendered.
            if (refundModel.getRefundTips().contains("$$")) {
                s = refundModel.getRefundTips().replace("$$", "<br>");
            }
            descView.setText(Html.fromHtml(CommonUtil.toColoredHtml(s,"ff8d40","999999")));
        } else {
            descView.setVisibility(View.INVISIBLE);
        }
		// 全部退保
		String temp = policyValueLabel + refundModel.amount + amountUnit
				+ "   全部退保";
		// The span covers the last four characters, the "全部退保" link. Example: label (6) +
		// "1000.00" (7) + "元" (1) + "   全部退保" (7) gives length 21, so the span runs from 17 to 21.
		final int start = temp.length() - 4;
		final int end = temp.length();
		SpannableStringBuilder ssb = CommonUtil.buildClickableText(temp,
				Color.parseColor("#1972f6"), start, end,
				new ClickableSpan() {

					@Override
					public void onClick(View v) {
						// Fills in the whole policy amount and puts the cursor at the end.
						refundAmountInput.setText(refundModel.amount);
						refundAmountInput.setSelection(refundModel.amount
								.length());
					}
				});

		refundAllView.setText(ssb);
		refundAllView.setMovementMethod(LinkMovementMethod.getInstance());
		refundAmountInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Yuan allows two decimals. For "12.345", the dot is at index 2 and 6-1-2=3 > 2,
				// so the text is cut to "12.34". setText here fires this listener again with the
				// shortened text, which then passes.
				if (isYuanUnit) {
					if (s.toString().contains(".")) {
						if (s.length() - 1- s.toString().indexOf(".") > 2) {
							s = s.toString().subSequence(0,
									s.toString().indexOf(".") + 3);
							refundAmountInput.setText(s);
							refundAmountInput.setSelection(s.length());
						}
					}
					// A lone "." becomes "0.", with the cursor after the dot.
					if (s.toString().trim().substring(0).equals(".")) {
						s = "0" + s;
						refundAmountInput.setText(s);
						refundAmountInput.setSelection(2);
					}

					// A leading zero may only be followed by a dot. Typing "05" leaves "0", so
					// only "0.x" values can start with zero.
					if (s.toString().startsWith("0")&& s.toString().trim().length() > 1) {
						if (!s.toString().substring(1, 2).equals(".")) {
							refundAmountInput.setText(s.subSequence(0, 1));
							refundAmountInput.setSelection(1);
						}
					}
				} else {
					// Shares allow four decimals, checked the same way as the two-decimal case
					// above.
					if (s.toString().contains(".")) {
						if (s.length() - 1- s.toString().indexOf(".") > 4) {
							s = s.toString().subSequence(0,
									s.toString().indexOf(".") + 5);
							refundAmountInput.setText(s);
							refundAmountInput.setSelection(s.length());
						}
					}
					if (s.toString().trim().substring(0).equals(".")) {
						s = "0" + s;
						refundAmountInput.setText(s);
						refundAmountInput.setSelection(2);
					}

					if (s.toString().startsWith("0")&& s.toString().trim().length() > 1) {
						if (!s.toString().substring(1, 2).equals(".")) {
							refundAmountInput.setText(s.subSequence(0, 1));
							refundAmountInput.setSelection(1);
						}
				
					}
				}
				// Uses the possibly shortened local s. Empty input or input ending in a dot, such
				// as "12.", keeps the button disabled.
				if(s.toString().length() > 0 && !s.toString().endsWith(".")){
					nextButton.setEnabled(true);
				}else{
					nextButton.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});

	}

	/**
	 * The activity needs a "refundModel" extra, because initViews dereferences refundModel without
	 * a null check. attributes is parsed from the model's detail JSON.
	 */
	private void initData() {
		if (getIntent().getExtras() != null
				&& getIntent().getSerializableExtra("refundModel") != null) {
			refundModel = (PolicyRefundModel) getIntent().getSerializableExtra(
					"refundModel");
			attributes = JsonUtils.fromJsonList(refundModel.detail,
					ProjectAttribute.class);
			// Only unit "2" means shares; an empty or any other unit keeps the yuan defaults.
			if (StringUtils.isNotEmpty(refundModel.getUnit()) 
					&& refundModel.getUnit().equals("2")) {
				amountUnit = "份";
				isYuanUnit = false;
				policyValueLabel = "最高可退份额";
				maxRefundTips = "提款份额超出最高可退份额\n当前最大可退份额为";
			}

		}

	}

	/**
	 * There are three branches. An amount equal to the total goes straight to the trial, skipping
	 * the minimum and multiple checks. A larger amount offers a full refund. A smaller one runs
	 * the rules for the current unit. Any parse failure, such as empty input, is caught and only
	 * printed, so the click then does nothing.
	 */
	private void checkRefundAmount() {
		try {
			double totalAmount = Double.parseDouble(refundModel.amount);
			if (Double.parseDouble(refundAmountInput.getText().toString()) == totalAmount) {//全部退保
				requestCalcRefund();
			} else if (Double.parseDouble(refundAmountInput.getText().toString()) > totalAmount) {//提示最多退多少
				confirmDialog = new CommonConfirmDialog(
						PolicyRefundActivity.this, "温馨提示",
						maxRefundTips + refundModel.amount + amountUnit, "取消",
						"全部退保", new OnClickListener() {

							@Override
							public void onClick(View v) {
								if (confirmDialog != null) {
									confirmDialog.dismiss();
									confirmDialog = null;
								}
							}
						}, new OnClickListener() {

							@Override
							public void onClick(View v) {
								if (confirmDialog != null) {
									confirmDialog.dismiss();
									confirmDialog = null;
								}
								refundAmountInput.setText(refundModel.amount);
								refundAmountInput.setSelection(refundModel.amount
										.length());
								requestCalcRefund();
							}
						});
				confirmDialog.show();
			} else {//判断金额
				Double minRefund = Double.parseDouble(refundModel.refundMin);
				Double inputAmount = Double.parseDouble(refundAmountInput.getText().toString());
				if (isYuanUnit) {//元
                    // Scaling both values to hundredths and rounding keeps the remainder exact.
                    // With refundMin 0.01 and input 12.34 they become 1 and 1234, remainder 0,
                    // whereas the raw double remainder can come out nonzero.
                    if (minRefund < 1) {//当设置的金额小于1时，在内部将金额都乘以100
                        minRefund = (double) Math.round(minRefund * 100);
                        inputAmount = (double) Math.round(inputAmount * 100);
                    }
					boolean remainderComputed = true;
					double remainder = 0;
					try{
						remainder = inputAmount % minRefund;
					}catch(Exception e){
						remainderComputed = false;
					}
					// The input must be a multiple of refundMin (250 with a minimum of 100 leaves
					// 50, which gives the toast). Then the balance left must be at least minValue,
					// read from the unscaled text: amount 1000, minValue 100, input 950 leaves 50,
					// which gives the alert.
					if (remainder != 0 && remainderComputed) {
						ToastUtils.showToastTextWithDuration(PolicyRefundActivity.this, "部分退保金额必须为" + refundModel.refundMin + amountUnit+ "的整数倍", 3000);
					} else if(((Double.parseDouble(refundModel.amount)) - Double.parseDouble(refundAmountInput.getText().toString())) < Double.parseDouble(refundModel.minValue)){
                        new CommonAlertDialog(this, "温馨提示", "保单余额需至少保留"+refundModel.minValue+amountUnit+"，您可选择全部退保，或保留至少"+ refundModel.minValue+amountUnit+"余额").show();
                    }else{
						requestCalcRefund();
					}
					  	
				} else {//份
					// Shares have no multiple rule, only input at least refundMin and a remainder
					// of at least minValue.
					if (inputAmount >= minRefund) {
						if (((Double.parseDouble(refundModel.amount)) -Double.parseDouble(refundAmountInput.getText().toString())) >= Double.parseDouble(refundModel.minValue)) {//保单余额需至少保留份数
							requestCalcRefund();
						}else{
							showShortToast("部分领取后最低剩余"+ refundModel.minValue + "份");
						}
					}else {
						showShortToast("部分领取份额必须大于等于"+refundModel.refundMin+"份");
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * 请求试算
	 */
	private void requestCalcRefund() {
		showLoading();
		@SuppressWarnings("serial")
		HashMap<String, Object> parameterMap = new HashMap<String, Object>(2) {
			{
				put("orderId", refundModel.orderId);
				// Sends the raw typed text, not a parsed number.
				put("amount", refundAmountInput.getText().toString());
				put("unit", refundModel.getUnit());
			}
		};
		String json = JsonRpc.buildRequestWithSession("1",
				"order.calc_refund_policy", parameterMap);
		runInBackground(new PolicyRefundCalcTask(PolicyRefundActivity.this, json, false));
	}

	@Override
	protected void handleOtherMessage(Message msg) {
		// Runs for every message, including ones not handled below, so the loading indicator never
		// outlives a reply.
		hideLoading();
		switch (msg.what) {
		case 3000:// 到结果界面
			String transactionId = (String) msg.obj;
			// A null id means the submit task could not read orderId, so the user stays on the
			// form with an error toast.
			if (transactionId != null) {
				Intent intent = new Intent(PolicyRefundActivity.this,
						PolicyRefundResultActivity.class);
				intent.putExtra("transactionId", transactionId);
				startActivity(intent);
				// Finishing keeps Back from returning to a form that has already been submitted.
				finish();
			} else {
				ToastUtils.showToastTextWithDuration(PolicyRefundActivity.this,
						"数据异常", 3000);
			}
			break;
		case 3001:// 试算结果
			try {
				String result = (String) msg.obj;
				JSONObject json = new JSONObject(result);
				// fee and availableMoney are read only to require them. A missing or non-numeric
				// value throws JSONException, and then no confirm dialog appears.
				json.getDouble("fee");
				final double amount = json.getDouble("amount");
				json.getDouble("availableMoney");
				String message = json.getString("message");

				confirmDialog = new CommonConfirmDialog(
						PolicyRefundActivity.this, "温馨提示", message, "取消",
						"确认退保", new OnClickListener() {

							@Override
							public void onClick(View v) {
								if (confirmDialog != null) {
									confirmDialog.dismiss();
									confirmDialog = null;
								}
							}
						}, new OnClickListener() {

							@Override
							public void onClick(View v) {
								if (confirmDialog != null) {
									confirmDialog.dismiss();
									confirmDialog = null;
								}
								// Drops any earlier password dialog so only one exists at a time.
								if (payPasswordDialog != null) {
									payPasswordDialog.dismiss();
									payPasswordDialog = null;
								}
								// A trial amount of zero or less makes the dialog show and submit
								// the typed input; otherwise the server's trial amount is shown
								// and submitted.
								if(amount <= 0){
									payPasswordDialog = new PayPasswordDialog(PolicyRefundActivity.this,
											MoneyUtils.format(Double.parseDouble(refundAmountInput.getText().toString())),
											new PayPasswordDialog.PasswordConfirmListener() {
												@Override
												public void onPasswordConfirmed(
														String pwd) {
													payPassword = pwd;
													requestRefundPolicy(refundAmountInput.getText().toString());
												}
											}, true,isYuanUnit, true);
								}else{
									payPasswordDialog = new PayPasswordDialog(PolicyRefundActivity.this,MoneyUtils.format(amount),
											new PayPasswordDialog.PasswordConfirmListener() {
												@Override
												public void onPasswordConfirmed(String pwd) {
													payPassword = pwd;
													requestRefundPolicy(amount);
												}
											}, true,isYuanUnit, true);
								}
								
								payPasswordDialog.show();
							}
						});
				confirmDialog.show();

			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_refund_next:// 下一步
			checkRefundAmount();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText("退保申请");
		setPageName("退保申请");

		// Must run first, because it loads refundModel and the unit settings that initViews
		// uses.
		initData();
		initViews();
	}

}
