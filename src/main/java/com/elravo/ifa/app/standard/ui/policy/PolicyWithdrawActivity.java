/*
 * Lets a user withdraw part or all of a policy's value, counted either in yuan or in shares.
 * initData reads the refund model from the intent and sets the unit texts and the amountInYuan
 * flag, and initViews then binds the views and installs an input watcher that trims the amount and
 * enables the next button. Pressing next runs checkWithdrawAmount, which checks the limits and
 * then asks the server for a fee quote through calculateFee. The reply comes back as message 3001,
 * which shows a confirm dialog and then a pay-password dialog; confirming the password calls
 * submitRefund, whose reply as message 3000 opens the result page.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.PolicyRefundModel;
import com.elravo.ifa.app.standard.model.ProjectAttribute;
import com.elravo.ifa.app.standard.ui.CommonWebActivity;
import com.elravo.ifa.app.standard.ui.pay.PayPasswordDialog;
import com.elravo.king.framework.adapter.SimpleListAdapter;
import com.elravo.king.framework.adapter.ViewHolder;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.log.LogUtil;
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
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PolicyWithdrawActivity extends BaseHeadActivity implements View.OnClickListener {
	private PolicyRefundModel refundModel;
	private SimpleListAdapter<ProjectAttribute> attributeAdapter;
	private ListView attributeList;
	private final String logTag = "PolicyRefundActivity";
	private TextView agreementView;
	/**
	 * Stays empty when the model has no agreement link; initData then hides the agreement row, and
	 * tapping the agreement text does nothing.
	 */
	private String protocolUrl = "";
	private Button nextButton;
	/**
	 * Starts true, and together with a complete amount it decides whether the next button is
	 * enabled.
	 */
	private boolean protocolChecked = true;
	private PayPasswordDialog payDialog;
	/**
	 * Filled by the pay-password listener just before submitRefund reads it into the request.
	 */
	private String payPassword = "";
	/**
	 * Shared by the over-limit dialog and the fee confirm dialog; each button dismisses it and
	 * sets it to null so a later dialog starts fresh.
	 */
	private CommonConfirmDialog alertDialog;
	private EditText amountInput;
	private TextView policyAmountView;
	private TextView withdrawAllView;    //全部提款
	private TextView descView;
	private TextView policyNameView;
	private List<ProjectAttribute> projectAttributes = new ArrayList<>();
	private ImageView protocolImage;
	/**
	 * These four defaults describe yuan; initData swaps all of them for share wording when the
	 * model's unit is "2".
	 */
	private String unitSuffix = "元";
	private boolean amountInYuan = true;
	private String maxValueLabel = "当前保单价值";
	private String overLimitTip = "提款金额超出保单价值\n当前最大可退金额为";
	private TextView refundUnitView;
	private TextView withdrawWarnView;  //提款到账提示

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText("提款申请");
		setPageName("提款申请");
		// initData must run first, because initViews reads refundModel, projectAttributes,
		// amountInYuan and unitSuffix as initData leaves them.
		initData();
		initViews();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ifa_protocol_img://协议图片
				// Checking the box again enables next only for a non-empty amount that does not
				// end in ".", the same rule the text watcher uses.
				protocolChecked = (!protocolChecked);
				if (protocolChecked) {
					protocolImage.setImageResource(R.drawable.account_checkbox_selected);
					String amount = amountInput.getText().toString();
					if (!TextUtils.isEmpty(amount) && !amount.endsWith(".")) {
						nextButton.setEnabled(true);
					}
				} else {
					nextButton.setEnabled(false);
					protocolImage.setImageResource(R.drawable.account_checkbox_normal);
				}
				break;
			case R.id.txt_agreement://协议
				if(TextUtils.isEmpty(protocolUrl)){
					return;
				}
				Intent webActivity = new Intent(this, CommonWebActivity.class);
				webActivity.putExtra("url", protocolUrl);
				startActivity(webActivity);
				break;
			case R.id.btn_refund_next:
				// Next only starts validation; no request is sent unless checkWithdrawAmount lets
				// the amount through.
				checkWithdrawAmount();
				break;

		}
	}

	/**
	 * 提款提交
	 */
	private void submitRefund(Object amount) {
		// An existing loading dialog is closed first so only one is shown; the new one cannot be
		// cancelled by touch or back while the request runs.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		loadingDialog = DialogUtils
				.createNewProgressDialog(this);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setCancelable(false);
		loadingDialog.show();
		Map<String, Object> params = new HashMap<String, Object>(2);
		params.put("orderId", refundModel.orderId);
		// Holds either the typed string or the server's Double from the fee reply, and is sent as
		// given.
		params.put("amount", amount);
		params.put("payPassword", payPassword);
		//提款单位。1：元 2：份
		params.put("unit", refundModel.getUnit());

		// Session-bound JSON-RPC call to order.refund_policy with the order id, amount, pay
		// password and unit.
		String requestBody = JsonRpc.buildRequestWithSession("1", "order.refund_policy", params);
		runInBackground(new MapRequestTask(requestBody, false) {

			@Override
			protected void onSuccess(@SuppressWarnings("rawtypes") Map map) {
				String transactionId = null;
				try {

					// The result is a JSON string whose orderId becomes the transaction id; if
					// parsing fails the id stays null and message 3000 shows a data-error toast.
					JSONObject result = new JSONObject((String) map.get("result"));
					transactionId = result.getString("orderId");

				} catch (JSONException e) {
					LogUtil.logError(logTag, e.toString());
				}
				sendMessageWithObject(3000, transactionId);
				sendEmptyMessage(2);
			}

			@Override
			protected void onFailure(@SuppressWarnings("rawtypes") Map map) {
				super.onFailure(map);
			}
		});
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		policyNameView = (TextView) findViewById(R.id.policy_name);
		policyAmountView = (TextView) findViewById(R.id.policy_amount);
		agreementView = (TextView) findViewById(R.id.txt_agreement);
		protocolImage = (ImageView) findViewById(R.id.ifa_protocol_img);
		attributeList = (ListView) findViewById(R.id.project_attribute);
		withdrawAllView = (TextView) findViewById(R.id.txt);//全部提款
		descView = (TextView) findViewById(R.id.desc);// 领取提示
		amountInput = (EditText) findViewById(R.id.refund_amount);
		nextButton = (Button) findViewById(R.id.btn_refund_next);
		nextButton.setOnClickListener(this);
		withdrawWarnView = (TextView) findViewById(R.id.tv_withdraw_wran);
		// All later setup needs the model; without one, no listeners are attached to the checkbox
		// or the agreement text, and the amount input gets no watcher.
		if (refundModel != null) {
			withdrawWarnView.setText(Html.fromHtml(CommonUtil.toColoredHtml(refundModel.getIntoAccountTips(), "ff8d40", "999999")));
			policyNameView.setText(refundModel.fundName);
			refundUnitView = (TextView) findViewById(R.id.tv_refund_amount_unit);
			// In share mode the unit label becomes 份, the hint changes and the policy amount line
			// is hidden.
			if (!amountInYuan) {
				refundUnitView.setText("份");
				amountInput.setHint(getString(R.string.input_withdraw_wran));
				policyAmountView.setVisibility(View.GONE);
			}

			policyAmountView.setText(MoneyUtils.format(Double.parseDouble(refundModel.amount)) + unitSuffix);
			// Each attribute row shows its name followed by " :" and its rich text turned into
			// plain text.
			attributeAdapter = new SimpleListAdapter<ProjectAttribute>(this,
					R.layout.investrevokelistview_item, projectAttributes) {
				@Override
				protected void convert(ViewHolder holder, ProjectAttribute item) {
					holder.setText2(R.id.attr_key, item.name + " :");
					holder.setText2(R.id.attr_value, item.getRichText().toString());
				}
			};
			attributeList.setAdapter(attributeAdapter);

			CommonUtil.setListViewHeight(attributeList);

			//领取提示
			String refundTips = "";
			if (!TextUtils.isEmpty(refundModel.getRefundTips())) {
				refundTips = refundModel.getRefundTips();
				// "$$" markers in the tips become HTML line breaks before the text is coloured.
				if (refundModel.getRefundTips().contains("$$")) {
					refundTips = refundModel.getRefundTips().replace("$$", "<br>");

				}
				descView.setText(Html.fromHtml(CommonUtil.toColoredHtml(refundTips, "ff8d40", "999999")));
				descView.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the empty tip's space in the layout.
				descView.setVisibility(View.INVISIBLE);
			}
			//全部提款
			String withdrawTips = maxValueLabel + refundModel.amount + unitSuffix + "   全部提款";
			// The link covers only the last four characters, the 全部提款 label; for an amount of 1000
			// in yuan the text reads 当前保单价值1000元   全部提款.
			int start = withdrawTips.length() - 4;
			int end = withdrawTips.length();
			SpannableStringBuilder spnTxt = CommonUtil.buildClickableText(withdrawTips, Color.parseColor("#1972f6"), start, end, new ClickableSpan() {
				@Override
				public void onClick(View view) {
					// Fills in the full amount with the cursor at the end; the text watcher then
					// runs on it.
					amountInput.setText(refundModel.amount);
					amountInput.setSelection(refundModel.amount.length());
				}
			});
			withdrawAllView.setText(spnTxt);
			withdrawAllView.setMovementMethod(LinkMovementMethod.getInstance());

			amountInput.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					//只可输入两位小数
					if (amountInYuan) {
						// Yuan allow two decimals: "12.345" gives 6 - 1 - 2 = 3, which is more
						// than 2, so it is cut to "12.34"; setText makes this watcher run again on
						// the shortened text.
						if (s.toString().contains(".")) {
							if (s.length() - 1 - s.toString().indexOf(".") > 2) {
								s = s.toString().subSequence(0,
										s.toString().indexOf(".") + 3);
								amountInput.setText(s);
								amountInput.setSelection(s.length());
							}
						}
						// A lone "." becomes "0." with the cursor after the dot.
						if (s.toString().trim().substring(0).equals(".")) {
							s = "0" + s;
							amountInput.setText(s);
							amountInput.setSelection(2);
						}

						// A leading zero not followed by "." is cut to just "0", so "05" becomes
						// "0".
						if (s.toString().startsWith("0")
								&& s.toString().trim().length() > 1) {
							if (!s.toString().substring(1, 2).equals(".")) {
								amountInput.setText(s.subSequence(0, 1));
								amountInput.setSelection(1);
							}
						}
					} else {// 按份最多可输入四位小数
						// Shares allow four decimals: "1.23456" gives 7 - 1 - 1 = 5, more than 4,
						// so it becomes "1.2345".
						if (s.toString().contains(".")) {
							if (s.length() - 1 - s.toString().indexOf(".") > 4) {
								s = s.toString().subSequence(0,
										s.toString().indexOf(".") + 5);
								amountInput.setText(s);
								amountInput.setSelection(s.length());
							}
						}
						if (s.toString().trim().substring(0).equals(".")) {
							s = "0" + s;
							amountInput.setText(s);
							amountInput.setSelection(2);
						}

						if (s.toString().startsWith("0")
								&& s.toString().trim().length() > 1) {
							if (!s.toString().substring(1, 2).equals(".")) {
								amountInput.setText(s.subSequence(0, 1));
								amountInput.setSelection(1);
							}
						}
					}
					//可确认
					if (s.toString().length() > 0 && !s.toString().endsWith(".")
							&& protocolChecked) {
						// Enabled only for a non-empty amount that does not end in "." while the
						// agreement is checked.
						nextButton.setEnabled(true);
					} else {
						nextButton.setEnabled(false);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}

			});

			protocolImage.setOnClickListener(this);
			agreementView.setOnClickListener(this);

		}
	}

	/**
	 * 解析跳转页面传递数据
	 */
	private void initData() {
		// The model is read only when the intent has extras that carry refundModel; otherwise it
		// stays null.
		if (getIntent().getExtras() != null
				&& getIntent().getSerializableExtra("refundModel") != null) {
			refundModel = (PolicyRefundModel) getIntent().getSerializableExtra(
					"refundModel");
			if (refundModel == null) {
				showShortToast("保单数据异常！");
			} else {
				// detail holds a JSON list of attributes that replaces the empty default list.
				if (StringUtils.isNotEmpty(refundModel.detail)) {
					projectAttributes = JsonUtils.fromJsonList(refundModel.detail,
							ProjectAttribute.class);
				}
				protocolUrl = refundModel.getUrl();
				LinearLayout protocolLayout = (LinearLayout) findViewById(R.id.protocol_layout);
				if (TextUtils.isEmpty(protocolUrl)) {
					protocolLayout.setVisibility(View.GONE);
					// Looked up here because initViews has not run yet; without an agreement the
					// button gets 15dp side margins and a 20dp top margin, and protocolChecked is
					// forced to true so only the amount gates it.
					nextButton = (Button) findViewById(R.id.btn_refund_next);
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) nextButton.getLayoutParams();
					int marginLef = CommonUtil.dip2px(this, 15.0F);
					lp.setMargins(marginLef, CommonUtil.dip2px(this, 20.0F), marginLef, 0);
					nextButton.setLayoutParams(lp);
					protocolChecked = true;
				}

				// 提款单位为份
				if (StringUtils.isNotEmpty(refundModel.getUnit()) && refundModel.getUnit().equals("2")) {
					unitSuffix = "份";
					amountInYuan = false;
					maxValueLabel = "最高可退份额";
					overLimitTip = "提款份额超出最高可退份额\n当前最大可退份额为";
				}
			}
		}
	}

	/***
	 * 校验提款金额
	 */
	private void checkWithdrawAmount() {
		// Any parse failure lands in the catch below, which shows a data-error toast. This covers
		// empty input, a non-numeric model field, or a null
		// refundModel.
		try {
			// The policy's full value, which is also the most that can be withdrawn.
			double amount = Double.parseDouble(refundModel.amount);
			/**全部提款**/
			if (Double.parseDouble(amountInput.getText().toString()) == amount) {
				// An exact full withdrawal skips the step and remaining-balance checks and goes
				// straight to the fee quote.
				calculateFee();
			} else if (Double.parseDouble(amountInput.getText()
					.toString()) > amount) {//部分提款金额超过保险价值
				//提款金额超出保单价值\n当前最大可退金额为xxx，是否全部提款
				alertDialog = new CommonConfirmDialog(
						this,
						"温馨提示",
						overLimitTip + refundModel.amount + unitSuffix,
						"取消",
						"全部提款",
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (alertDialog != null) {
									alertDialog.dismiss();
									alertDialog = null;
								}
							}
						}, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (alertDialog != null) {
							alertDialog.dismiss();
							alertDialog = null;
						}
						amountInput.setText(refundModel.amount);
						amountInput.setSelection(refundModel.amount.length());
						calculateFee();
					}
				});
				// Cancel only closes the dialog; 全部提款 fills in the full amount and goes on to the
				// fee quote.
				alertDialog.show();
			} else {
				Double refundMinValue = Double.parseDouble(refundModel.refundMin);
				Double withdrawCount = Double.parseDouble(amountInput.getText().toString());
				if (amountInYuan) {
					// A step below one yuan scales both values to whole cents so the remainder is
					// taken on integers: step 0.5 with 1.5 gives 150 % 50 = 0 and passes, while
					// 1.25 gives 125 % 50 = 25 and is rejected.
					if (refundMinValue < 1) {
						refundMinValue = (double) Math.round(refundMinValue * 100);
						withdrawCount = (double) Math.round(withdrawCount * 100);
					}
					boolean isRemainder = true;
					double remainderValue = 0;
					try {
						// Double % does not throw; a zero step yields NaN, which is not 0, so the
						// step toast shows.
						remainderValue = withdrawCount % refundMinValue;
					} catch (Exception e) {
						isRemainder = false;
					}
					if (remainderValue != 0 && isRemainder) {
						//所取金额必须为最小取款金额的整数倍
						ToastUtils.showToastTextWithDuration(this, "部分提款金额必须为" + refundModel.refundMin + unitSuffix + "的整数倍", 3000);
					} else if (amount - Double.parseDouble(amountInput.getText().toString()) < Double.parseDouble(refundModel.minValue)) {//余额小于minValue
						//温馨提示:保单余额至少保留xxx元，您可选择全部提款，或保留至少xxx元余额
						new CommonAlertDialog(this, "温馨提示", "保单余额需至少保留" +
								refundModel.minValue + unitSuffix + "，您可选择全部提款，或保留至少" + refundModel.minValue + unitSuffix + "余额").show();
					} else {//可以提交
						calculateFee();
					}
				} else {
					// Shares have no step rule; they need at least refundMin and must leave at
					// least minValue.
					if (withdrawCount >= refundMinValue) {
						if (amount - withdrawCount >= Double.parseDouble(refundModel.minValue)) {
							calculateFee();
						} else {
							showShortToast("部分领取后最低剩余"+refundModel.minValue+"份");
						}
					} else {
						showShortToast("部分领取份额必须大于等于"+refundModel.refundMin+"份");
					}
				}


			}
		} catch (Exception e) {
			e.printStackTrace();
			showShortToast("数据异常");
		}
	}

	/***
	 * 计算手续费
	 */
	private void calculateFee() {
		// Asks order.calc_refund_policy for a fee quote using the amount as typed; on success the
		// raw result string is posted as message 3001.
		showLoading();
		Map<String, Object> params = new HashMap<String, Object>(2);
		params.put("orderId", refundModel.orderId);
		params.put("amount", amountInput.getText().toString());
		params.put("unit", refundModel.getUnit()); //提款单位。1：元 2：份
		String requestBody = JsonRpc.buildRequestWithSession("1",
				"order.calc_refund_policy", params);

		runInBackground(new MapRequestTask(requestBody, false) {

			@Override
			protected void onSuccess(@SuppressWarnings("rawtypes") Map map) {
				sendMessageWithObject(3001, map.get("result"));
			}

			@Override
			protected void onFailure(@SuppressWarnings("rawtypes") Map map) {
				super.onFailure(map);
			}
			
		});
	}
	
	
	@Override
	protected void handleOtherMessage(Message msg) {
		// Hides the loading indicator for every message before dispatching it.
		hideLoading();
		switch (msg.what) {
		
			case 3000:
				//提款申请提交
				String transactionId = (String) msg.obj;
				if(transactionId != null){
					Intent intent = new Intent(this, PolicyRefundResultActivity.class);
					intent.putExtra("transactionId", transactionId);
					// Passes transactionId and flag "1" to the result page, then finish keeps back
					// navigation from returning to this form.
					intent.putExtra("flag", "1");
					startActivity(intent);
					finish();
				}else{
					ToastUtils.showToastTextWithDuration(this, "数据异常", 3000);
				}
				break;
			case 3001:
				//手续费试算成功，弹出手续费提示
				try {
					final String result = (String) msg.obj;
					JSONObject json = new JSONObject(result);
					// Reads amount and message from the quote; a JSON error is only printed, and
					// no dialog appears.
					final double fee = json.getDouble("amount");
					String prompt = json.getString("message");
					
					alertDialog = new CommonConfirmDialog(
							this,
							"温馨提示",
							prompt,
							"取消",
							"确认提款",
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									if (alertDialog != null) {
										alertDialog.dismiss();
										alertDialog = null;
									}
								}
							}, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (alertDialog != null) {
								alertDialog.dismiss();
								alertDialog = null;
							}
							
							// Drops any earlier pay dialog before making a new one.
							if(payDialog != null){
								payDialog.dismiss();
								payDialog = null;
							}
							
							// When the quoted amount is zero or less, the dialog shows the typed
							// amount formatted and submits the typed string; otherwise it shows
							// the quoted amount and submits that as a Double.
							if(fee <= 0){ //不用算手续费，直接用用户输入的金额
								payDialog = new PayPasswordDialog(
										PolicyWithdrawActivity.this,
										MoneyUtils.format(Double.parseDouble(amountInput.getText().toString())),
										new PayPasswordDialog.PasswordConfirmListener(){

											@Override
											public void onPasswordConfirmed(String payPsw) {
												// The password is stored before submitRefund runs,
												// since submitRefund reads it from the field.
												payPassword = payPsw;
												submitRefund(amountInput.getText().toString());
											}
											
										},refundModel.getIntoAccountTips(),true,1, amountInYuan,false);
							}else{
								payDialog = new PayPasswordDialog( //后台已经算好手续费，直接使用。
										PolicyWithdrawActivity.this,
										"" + fee,
										new PayPasswordDialog.PasswordConfirmListener(){

											@Override
											public void onPasswordConfirmed(String payPsw) {
												payPassword = payPsw;
												submitRefund(Double.valueOf(fee));
											}
											
										},refundModel.getIntoAccountTips(),true,1, amountInYuan,false);
							}
							payDialog.show();
						}
					});
					alertDialog.show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
					
				break;
			default:
		}
	}

}
