/*
 * Verifies a bank card by having the user enter the small amount transferred to it, then confirms
 * the binding through a JSON-RPC call. onCreate fills the bank fields from UserSession.userInfo
 * when isBindBankCard is "6" or "7", and from Intent extras otherwise. It must do this before
 * initViews, which reads bankCardNo. buttonOnclick sends the request on a background task whose
 * callbacks post message 10023 on success or 10024 on error 11157, and handleOtherMessage turns
 * those messages into navigation. A risk-evaluation link, shown only while riskLevel is "0", comes
 * back through onActivityResult with request code 100 and triggers a reload of the user info.
 */
package com.elravo.ifa.app.standard.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elravo.ifa.app.standard.AppConfig;
import com.elravo.ifa.app.standard.AppConfig2;
import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.UserSession;
import com.elravo.ifa.app.standard.model.UserInfoModel;
import com.elravo.ifa.app.standard.ui.CommonWebActivity;
import com.elravo.ifa.app.standard.ui.MainActivity;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.util.AppPrefs;
import com.elravo.king.framework.util.CommonUtil;
import com.elravo.king.framework.util.DialogUtils;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.JsonUtils;
import com.elravo.king.framework.util.StringUtils;
import com.elravo.king.framework.widget.CommonAlertDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * 类说明 转账验证银行卡
 */
public class SettingCardB2Activity extends BaseHeadActivity {

	/**
	 * Amount typed by the user, in the units shown on screen; buttonOnclick moves the decimal
	 * point two places before sending it.
	 */
	private EditText amountEdit;
	private String bankId;
	private String bankName;
	private String bankCardNo;
	/**
	 * "1" makes the register_text_d help dialog offer phone-number verification; any other value
	 * shows only the information text.
	 */
	private String bankWithHolding;
	private String bankTel;
	private String bankDeposit;
	private TextView verifyMoneyTip;
	private CommonAlertDialog confirmDialog;
	private Button nextButton;
	private LinearLayout protocolLayout;
	private ImageView protocolImage;
	/**
	 * Starts true so that the initial checkbox state and an enabled next button agree; the
	 * protocol row toggles it.
	 */
	private boolean protocolAgreed = true;
	private TextView protocolText;
	private TextView riskText;

	/**
	 * 初始化界面控件
	 */
	private void initViews() {
		nextButton = (Button) findViewById(R.id.account_next);

		amountEdit = (EditText) findViewById(R.id.account_name);
		// Prefills "0." and places the cursor after it (index 2), so the user only has to type the
		// fractional digits.
		amountEdit.setText("0.");
		amountEdit.setSelection(2);

		nextButton = (Button) findViewById(R.id.account_next);
		verifyMoneyTip = (TextView) findViewById(R.id.verifyMoneyTip);
		// Shows the last four digits of the card, e.g. "6222021234567890" gives "7890"; a number
		// of four characters or fewer takes the else branch.
		if (!TextUtils.isEmpty(bankCardNo) && bankCardNo.length() > 4) {
			verifyMoneyTip.setText(String.format(getString(R.string.account_verify_money), bankCardNo.substring(
					bankCardNo.length() - 4, bankCardNo.length())));
		} else {
			verifyMoneyTip.setText(String.format(getString(R.string.account_verify_money), "2963"));
		}

		protocolLayout = (LinearLayout) findViewById(R.id.ifa_protocol_ll);
		protocolImage = (ImageView) findViewById(R.id.ifa_protocol_img);

		// 协议
		protocolLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap flips the agreement, and both the checkbox image and the next button's
				// enabled state follow it, so the button is disabled while the box is unchecked.
				protocolAgreed = !protocolAgreed;
				if (protocolAgreed) {
					protocolImage.setImageResource(R.drawable.account_checkbox_selected);
				} else {
					protocolImage.setImageResource(R.drawable.account_checkbox_normal);
				}

				if (protocolAgreed) {
					nextButton.setEnabled(true);
				} else {
					nextButton.setEnabled(false);
				}
			}
		});

		protocolText = (TextView) findViewById(R.id.register_identity_protocol);
		String userAgreeMent = getString(R.string.account_noah_protocol);
		// Only the text from the first "《" to the end of the string is clickable, and it opens the
		// service agreement in CommonWebActivity.
		SpannableStringBuilder style = CommonUtil.buildClickableText(userAgreeMent, userAgreeMent.indexOf("《"),
				userAgreeMent.length(), new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						// 服务协议
						Intent intent = new Intent(SettingCardB2Activity.this, CommonWebActivity.class);
						intent.putExtra("url", AppConfig2.SERVICE_AGREEMENT_URL);
						intent.putExtra("title", "华景财富服务协议");
						startActivity(intent);
						// 如果用了style那么应该去掉。有时候会出现，手指按下去，下面的内容显示高亮色。
						protocolText.setHighlightColor(getResources().getColor(android.R.color.transparent));
					}
				});
		protocolText.setText(style);
		protocolText.setMovementMethod(LinkMovementMethod.getInstance());

		// 风险评测
		riskText = (TextView) findViewById(R.id.register_test_risk);
		// The risk prompt appears only for riskLevel "0"; for any other level the view is hidden.
		if ("0".equals(UserSession.userInfo.riskLevel)) {
			String riskStr = "*默认《风险评测》等级为安全型,为了更好地提供服务,建议尽快完成《风险评测》";
			SpannableStringBuilder riskTextStyle = CommonUtil.buildClickableText(riskStr, 32, 38, new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					Intent intent = new Intent(SettingCardB2Activity.this, CommonWebActivity.class);
					// When the configured URL is empty, a fixed risk-evaluation page is opened
					// instead.
					if ("".equals(AppConfig.riskEvaluationUrl)) {
						intent.putExtra(
								"url",
								"https://static.wealthportal.example/appview/riskevaluation/index.html");
					} else {
						intent.putExtra("url", AppConfig.riskEvaluationUrl);
					}
					intent.putExtra("title", "风险评测");
					// onActivityResult checks request code 100 to recognise the return from the
					// risk evaluation.
					startActivityForResult(intent, 100);
					// 如果用了ClickableSpan那么应该去掉。有时候会出现，手指按下去，下面的内容显示高亮色。
					riskText.setHighlightColor(getResources().getColor(android.R.color.transparent));
				}
			});
			riskText.setText(riskTextStyle);
			riskText.setMovementMethod(LinkMovementMethod.getInstance());
		} else {
			riskText.setVisibility(View.GONE);
		}

	}

	@Override
	protected void handleOtherMessage(Message msg) {
		// On success, the verified card is copied into the session user so that later screens see
		// it as bound, then SettingTradeCodeActivity opens with CLEAR_TOP.
		if (msg.what == 10023) {
			hideLoading();
			// 绑卡成功
			UserSession.userInfo.setBankCardNo(bankCardNo);
			UserSession.userInfo.setBankId(bankId);
			UserSession.userInfo.setBankName(bankName);

			Intent intent = new Intent(this, SettingTradeCodeActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else if (10024 == msg.what) {
			// msg.obj carries the error text posted by the 11157 handling. Confirming the dialog
			// drops the dialog reference and returns to MainActivity with CLEAR_TOP.
			confirmDialog = new CommonAlertDialog(this, "提示", msg.obj.toString(), "确定",
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							confirmDialog.dismiss();
							confirmDialog = null;
							Intent intent = new Intent();
							// 回到首页
							intent.setClass(SettingCardB2Activity.this, MainActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							SettingCardB2Activity.this.startActivity(intent);
						}
					});
			confirmDialog.show();
		}
	}

	public void buttonOnclick() {
		String amountStr = amountEdit.getEditableText().toString().trim();
		// An empty or whitespace-only entry stops here with a toast, and no request is sent.
		if (StringUtils.isEmpty(amountStr)) {
			showShortToast("请输入金额");
			return;
		}

		String amount = "";
		try {
			// Converts to hundredths, e.g. "0.12" becomes BigDecimal 0.12, movePointRight(2) gives
			// 12, and the string sent is "12.0". Non-numeric text throws and shows the error
			// toast.
			amount = BigDecimal.valueOf(Double.parseDouble(amountStr)).movePointRight(2).doubleValue() + "";
		} catch (Exception e) {
			e.printStackTrace();
			showShortToast("输入金额不正确");
			return;
		}

		// For isBindBankCard "6" or "7" the call is sent with no parameters. Every other user
		// sends cardNo and the converted money.
		if ("6".equals(UserSession.userInfo.isBindBankCard)
				|| "7".equals(UserSession.userInfo.isBindBankCard)) {
			// 发送请求
			String request = JsonRpc.buildRequest("1", "user.bind_bank_card_pay_me_money",
					new HashMap<String, String>(0));
			// 接收结果
			runInBackground(new MapRequestTask(request) {
				@Override
				protected void onSuccess(Map<?, ?> jsonMap) {
					hideLoading();
					sendEmptyMessage(10023);
				}

				@Override
				protected void onFailure(Map<?, ?> jsonMap) {
					// For error 11157, the "error" entry is parsed as JSON to read its "message",
					// and a fixed notice is used if parsing fails. The text is then posted as
					// message 10024. Any other error falls through to MapRequestTask's default
					// handling.
					if ("11157".equalsIgnoreCase(JsonRpc.getErrorCode(jsonMap))) {
						// 错误码11157 ：验证过度频繁
						String error = (String) jsonMap.get("error");
						try {
							JSONObject errorObj = new JSONObject(error);
							error = errorObj.getString("message");
						} catch (JSONException e) {
							e.printStackTrace();
							error = "对不起，您尝试验证的次数已经超过规定，该账户将暂停绑卡验证24小时，请您稍后再试。";
						}
						sendEmptyMessage(2);
						sendMessageWithObject(10024, error);
					} else {
						super.onFailure(jsonMap);
					}
				}

			});
		} else {
			Map<String, String> dataMap = new HashMap<String, String>(3);
			dataMap.put("cardNo", bankCardNo);
			dataMap.put("money", amount);
			// 发送请求
			String request = JsonRpc.buildRequest("1", "user.bind_bank_card_verify_money", dataMap);
			// 接收结果
			runInBackground(new MapRequestTask(request) {

				@Override
				protected void onFailure(Map<?, ?> jsonMap) {
					// Handles error 11157 the same way as the no-parameter branch above.
					if ("11157".equalsIgnoreCase(JsonRpc.getErrorCode(jsonMap))) {
						// 错误码11157 ：验证过度频繁
						String error = (String) jsonMap.get("error");
						try {
							JSONObject errorObj = new JSONObject(error);
							error = errorObj.getString("message");
						} catch (JSONException e) {
							e.printStackTrace();
							error = "对不起，您尝试验证的次数已经超过规定，该账户将暂停绑卡验证24小时，请您稍后再试。";
						}
						sendEmptyMessage(2);
						sendMessageWithObject(10024, error);
					} else {
						super.onFailure(jsonMap);
					}
				}

				@Override
				protected void onSuccess(Map<?, ?> jsonMap) {
					hideLoading();
					sendEmptyMessage(10023);
				}
			});
		}

	}

	// 按钮按下的效果处理
	public void nextButtonOnclick(View v) {
		// Dispatches on the id of the clicked view: the next button submits, and register_text_d
		// shows how to look up the transferred amount.
		switch (v.getId()) {
		case R.id.account_next:
			buttonOnclick();
			break;
		case R.id.register_text_d:
			// When bankWithHolding is "1", the dialog also offers a switch to phone verification
			// in SettingCardB1Activity. The card extras are passed unless isBindBankCard is "6",
			// and this screen then finishes.
			if ("1".equals(bankWithHolding)) {
				showConfirmDialog(
						"提示",
						String.format(
								"查询方式：\n1.通过网银查询 \n2.通过拨打银行客服电话查询，%1$s的客服电话为%2$s \n\n您也可以通过银行预留手机号验证",
								bankName, bankTel), "手机号验证", "知道了", new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.setClass(SettingCardB2Activity.this, SettingCardB1Activity.class);
								if (!"6".equals(UserSession.userInfo.isBindBankCard)) {
									intent.putExtra("bank_id", bankId);
									intent.putExtra("bank_name", bankName);
									intent.putExtra("bank_num", bankCardNo);
									intent.putExtra("bank_deposit", bankDeposit);
									intent.putExtra("bankWithHolding", bankWithHolding);
									intent.putExtra("bankTel", bankTel);
								}
								startActivity(intent);
								finish();
								DialogUtils.dismissDialog();
							}
						});
			} else {
				showTextDialog(
						"提示",
						String.format(
								"查询方式：\n1.通过网银查询 \n2.通过拨打银行客服电话查询， %1$s的客服电话为%2$s ", bankName,
								bankTel), "知道了");
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Acts only on the risk-evaluation return and only when it reports "riskfinish" as true,
		// in which case the prompt is hidden and the user info is refetched.
		if (requestCode == 100 && data != null) {
			boolean riskfinished = data.getBooleanExtra("riskfinish", false);
			if (riskfinished) {
				riskText.setVisibility(View.GONE);

				Map<String, String> dataMap = new HashMap<String, String>(1);
				String request = JsonRpc.buildRequest("1", "user.get_user_info", dataMap);
				// 接收结果
				runInBackground(new MapRequestTask(request, false, false) {
					@Override
					protected void onSuccess(Map<?, ?> jsonMap) {
						UserInfoModel model = JsonUtils.fromJson(jsonMap.get("result"),
								UserInfoModel.class);
						// A successful parse replaces the session user and saves the raw result
						// JSON through AppPrefs; a null model leaves both unchanged, and failures
						// are ignored.
						if (null != model) {
							UserSession.userInfo = model;

							// 保存用户信息
							AppPrefs.setUserInfo(SettingCardB2Activity.this, jsonMap.get("result")
									.toString());
						}
					}

					@Override
					protected void onFailure(Map<?, ?> jsonMap) {
					}
				});
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText("转账验证银行卡");
		setPageName("转账验证银行卡");

		if ("6".equals(UserSession.userInfo.isBindBankCard)
				|| "7".equals(UserSession.userInfo.isBindBankCard)) {
			bankId = UserSession.userInfo.bankId;
			bankName = UserSession.userInfo.bankName;
			bankCardNo = UserSession.userInfo.bankCardNo;
			// "6" maps to withholding "1" and "7" maps to "0", which decides whether the help
			// dialog offers phone verification.
			if ("6".equals(UserSession.userInfo.isBindBankCard)) {
				bankWithHolding = "1";
			} else {
				bankWithHolding = "0";
			}
			bankTel = UserSession.userInfo.bankTel;
		} else {
			Intent intent = getIntent();
			bankId = intent.getStringExtra("bank_id");
			bankName = intent.getStringExtra("bank_name");
			bankCardNo = intent.getStringExtra("bank_num");
			bankWithHolding = intent.getStringExtra("bankWithHolding");
			bankTel = intent.getStringExtra("bankTel");
			bankDeposit = intent.getStringExtra("bank_deposit");
		}

		initViews();
	}
}
