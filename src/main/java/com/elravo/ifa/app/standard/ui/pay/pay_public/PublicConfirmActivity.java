/*
 * Drives the fund purchase confirmation screen, from loading the fund to paying for it. A batched
 * JSON-RPC call loads the fund with its fee rates and the bank card, and only then fills the views
 * and installs listeners. The amount typed in is cleaned, checked against the fund's minimum and
 * maximum, and used to recompute the fee. Confirm opens a password panel. Pay sends an AT008 order
 * carrying the current trade token, then either opens the result screen or, when the reply asks
 * for a return visit, shows a dialog whose confirmation sends AT019. Layout changes of the root
 * view tell whether the soft keyboard is open.
 */
package com.elravo.ifa.app.standard.ui.pay.pay_public;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLayoutChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.UserSession;
import com.elravo.ifa.app.standard.model.PublicPayBankModel;
import com.elravo.ifa.app.standard.model.PublicPayLoadModel;
import com.elravo.ifa.app.standard.piwik.PiwikTracking;
import com.elravo.ifa.app.standard.ui.account.ForgetPayPasswordAActivity;
import com.elravo.king.framework.app.BaseActivity;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.config.AppConfig;
import com.elravo.king.framework.util.CommonUtil;
import com.elravo.king.framework.util.GsonUtil;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.NetworkUtil;
import com.elravo.king.framework.util.StringUtils;
import com.elravo.king.framework.util.ToastUtils;
import com.elravo.king.framework.widget.ReturnVisitDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:公募确认订单页面
 */
public class PublicConfirmActivity extends BaseHeadActivity implements OnLayoutChangeListener {

	// control the number format
	private DecimalFormat formatter = new DecimalFormat("###,##0.00");
	/**
	 * Parsed from the response with id "100" in loadFundInfo; showFundInfo, refreshRate and the
	 * pay handler all read it, so they only work after that load succeeded.
	 */
	PublicPayLoadModel model;
	// 费率
	private PublicPayLoadModel.ResponseListSubMapBean rateBean;
	/**
	 * Parsed from the response with id "1001"; supplies the bank name and account shown on the
	 * payment panel.
	 */
	PublicPayBankModel bankModel;
	private EditText sumEdit;
	/**
	 * Sent with every AT008 payment; a non-success payment reply replaces it with the token that
	 * reply carries, so the next attempt uses the new one.
	 */
	String tradeToken;
	private TextView errorText;
	private TextView confirmButton;
	private TextView codeText;
	private TextView nameText;
	private TextView oldRateText;
	private TextView newRateText;
	private TextView feeText;
	private String fundCode;
	/**
	 * Set together with maxSum from the loaded model in showFundInfo; the amount watcher disables
	 * confirm outside this range.
	 */
	private double minSum;
	private double maxSum;
	private EditText passwordEdit;
	private ImageView deleteIcon;
	private TextView payerNameText;
	private TextView payerCodeText;
	private TextView bankText;
	private TextView sumText;
	private TextView payButton;
	private TextView forgetPwdText;
	private View rootView;
	/**
	 * Set and cleared by onLayoutChange; the confirm button uses it to choose between showing the
	 * password panel at once or after the 200 ms timer.
	 */
	private boolean keyboardShown;
	/** 风险披露协议 */
	private String declarationText = "按监管要求对您的购买进行回访:"
		+ "1、确认已经查看过购买产品的相关协议和风险揭示书。"
		+ "2、确认已充分了解所购买基金产品的特性和风险，了解自身风险承受能力及匹配情况。\n"
		+ "3、确认销售人员在销售环节充分告知基金产品的详细信息及风险，不存在不适当销售行为。"
		+ "4、确认已知悉承担的主要费用、费率及重要权利、信息披露的内容、方式及频率。\n"
		+ "5、确认已知悉可能承担的投资损失。"
		+ "6、确认已知悉纠纷解决安排";

	/** 实际Response响应数据 */
	JSONObject responseJson;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPageName("公募确认订单");
		setTitleText("确认订单");
		fundCode = getIntent().getStringExtra("fundCode");
		// A change of the root view's bottom edge larger than this counts as the keyboard opening
		// or closing. For example, a display 1920 px tall gives a threshold of 640.
		keyboardThreshold = getWindowManager().getDefaultDisplay().getHeight() / 3;
		findViews();
		// Runs after findViews because its callbacks write into the looked-up views.
		loadFundInfo();
	}

	/**
	 * Asks the model for the rate entry matching the amount. When one exists it shows the
	 * discounted and original rates, and fills the fee text with the discounted fee and the
	 * saving. When none exists all values show as zero. The formatter groups thousands and keeps
	 * two decimals, so 1234.5 becomes "1,234.50".
	 */
	private void refreshRate(double sum) {
		rateBean = model.getRate(sum);
		if (rateBean != null) {
			newRateText.setText(rateBean.getDiscount());
			oldRateText.setText(rateBean.getPurchaserates());
			feeText.setText(Html.fromHtml(getResources()
				.getString(R.string.public_pay_fee, formatter.format(model.getDiscountFeeSum(sum)),
					formatter.format(model.getSaveSum(sum)))));
		} else {
			newRateText.setText("0.00%");
			oldRateText.setText("0.00%");
			feeText.setText(Html.fromHtml(getResources()
				.getString(R.string.public_pay_fee, formatter.format(0), formatter.format(0))));
		}
	}

	private void findViews() {
		rootView = findViewById(R.id.publicconfirmactivity);
		oldRateText = (TextView) findViewById(R.id.tv_old_rate);
		newRateText = (TextView) findViewById(R.id.tv_new_rate);
		// The original rate is drawn struck through beside the discounted one.
		oldRateText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		sumEdit = (EditText) findViewById(R.id.et_sum);
		errorText = (TextView) findViewById(R.id.tv_error);
		confirmButton = (TextView) findViewById(R.id.tv_confirm);
		feeText = (TextView) findViewById(R.id.tv_fee);
		nameText = (TextView) findViewById(R.id.tv_name);
		codeText = (TextView) findViewById(R.id.tv_code);
		passwordEdit = (EditText) findViewById(R.id.p_et_password);
		deleteIcon = (ImageView) findViewById(R.id.p_iv_delete);
		payerNameText = (TextView) findViewById(R.id.p_tv_name);
		payerCodeText = (TextView) findViewById(R.id.p_tv_code);
		bankText = (TextView) findViewById(R.id.p_tv_bank);
		sumText = (TextView) findViewById(R.id.p_tv_sum);
		payButton = (TextView) findViewById(R.id.p_tv_pay);
		forgetPwdText = (TextView) findViewById(R.id.p_tv_forget_pwd);
	}

	/**
	 * Both calls use the same service name and are told apart by javaMethod: AT004 takes the fund
	 * code, AT015 takes no extra parameters. The ids "100" and "1001" let the replies be matched
	 * back to their requests.
	 */
	private void loadFundInfo() {
		// 封装所有请求
		List<String> ids = new ArrayList<String>();
		ids.add("100");
		ids.add("1001");
		List<String> serviceIds = new ArrayList<String>();
		serviceIds.add("product.fund_need_login_pass");
		serviceIds.add("product.fund_need_login_pass");
		List<Map<String, Object>> paramList = new ArrayList<Map<String, Object>>();
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("javaMethod", "AT004");
		param.put("fundCode", fundCode);
		Map<String, Object> param2 = new HashMap<String, Object>();
		param2.put("javaMethod", "AT015");
		paramList.add(param);
		paramList.add(param2);
		String requestString = JsonRpc.buildBatchRequest(ids, serviceIds, paramList);
		runInBackground(new BaseActivity.ListRequestTask(requestString, true) {

			@Override
			protected void onEmptyResult() {
				super.onEmptyResult();
			}

			@Override
			protected void onDataLoaded(List<JSONObject> respList) {
				super.onDataLoaded(respList);
				// The first entry is given to handleErrorCode, which stops processing when it
				// returns true. A non-empty second entry is shown in a dialog, with the third
				// entry as the dialog's first argument.
				String[] respStates = CommonUtil.parseResult(respList);
				if (handleErrorCode(respStates[0])) {
					return;
				}
				if (AppConfig.debugMode) {
					CommonUtil.logResults(respList);
				}
				if (!StringUtils.isEmpty(respStates[1])) {
					String msg = respStates[1];
					showResultDialog(respStates[2], msg);
					return;
				}
				// Replies are matched by id rather than by position, so their order in the batch
				// does not matter.
				for (JSONObject resp : respList) {
					String id = resp.optString("id");
					String result = resp.optString("result");
					switch (id) {
						case "100":
							model = GsonUtil.fromJson2(result, PublicPayLoadModel.class);
							tradeToken = model.getTradeToken();
							break;
						case "1001":
							bankModel = GsonUtil.fromJson2(result, PublicPayBankModel.class);
							break;
					}
				}
				// Parsing happens in the background callback; view updates are posted to the UI
				// thread. Both replies must carry code "00000", otherwise a toast shows the
				// message and showFundInfo, which makes ll_content visible, is not reached.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (!"00000".equals(model.getCode())) {
							ToastUtils.showToastText(PublicConfirmActivity.this, model.getMessage());
							return;
						}
						if (!"00000".equals(bankModel.getCode())) {
							ToastUtils.showToastText(PublicConfirmActivity.this, bankModel.getMessage());
							return;
						}
						showFundInfo();
					}
				});
			}
		});
	}

	/**
	 * Listeners are installed here, only after both models are loaded, so no input handling runs
	 * against a null model.
	 */
	final void showFundInfo() {
		refreshRate(0);
		findViewById(R.id.ll_content).setVisibility(View.VISIBLE);
		// Double.parseDouble throws NumberFormatException if the server sends a non-numeric
		// amount.
		minSum = Double.parseDouble(model.getMinSubAmount());
		maxSum = Double.parseDouble(model.getMaxBankSum());
		nameText.setText(model.getFundName());
		codeText.setText(getString(R.string.public_fund_code, model.getFundCode()));
		payerNameText.setText(model.getFundName());
		payerCodeText.setText(model.getFundCode());
		bankText.setText(bankModel.getBankname() + " " + bankModel.getBankacco());
		sumEdit.setHint(getResources()
			.getString(R.string.public_hit, model.getMinSubAmount(),
				model.getMaxBankSum()));
		sumEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Clearing the field resets the fee to zero, disables confirm and hides the error.
				if (StringUtils.isEmpty(s.toString())) {
					refreshRate(0);
					confirmButton.setEnabled(false);
					errorText.setVisibility(View.GONE);
				} else {
					// Commas are stripped before parsing. Text that cannot be parsed clears the
					// field, and that setText re-enters this watcher with empty text.
					try {
						sumText.setText(formatter
							.format(Double.parseDouble(s.toString().replace(",", ""))));
					} catch (NumberFormatException nfe) {
						sumEdit.setText("");
						return;
					}
					// Keeps at most two decimals. For "12.345" the dot is at index 2 and 6-1-2 = 3
					// > 2, so the text is cut to "12.34". The setText call runs this watcher again
					// with the shorter text.
					if (s.toString().contains(".")) {
						if (s.length() - 1 - s.toString().indexOf(".") > 2) {
							s = s.toString().subSequence(0,
								s.toString().indexOf(".") + 3);
							sumEdit.setText(s);
							sumEdit.setSelection(s.length());
						}
					}
					// A lone "." is rewritten as "0." with the cursor placed after the dot.
					if (s.toString().trim().substring(0).equals(".")) {
						s = "0" + s;
						sumEdit.setText(s);
						sumEdit.setSelection(2);
					}
					// A leading zero not followed by a dot is reduced to "0", so "05" becomes "0".
					// The method returns because setText already re-ran the watcher.
					if (s.toString().startsWith("0")
						&& s.toString().trim().length() > 1) {
						if (!s.toString().substring(1, 2).equals(".")) {
							sumEdit.setText(s.subSequence(0, 1));
							sumEdit.setSelection(1);
							return;
						}
					}
					double sum = Double.parseDouble(s.toString().replace(",", ""));
					// With minSum 100 and maxSum 50000, an amount of 80 shows the minimum error
					// and disables confirm; 60000 shows the maximum error.
					if (sum < minSum || sum > maxSum) {
						if (sum < minSum) {
							errorText.setText(getResources().getString(R.string.public_min_sum, minSum));
							errorText.setVisibility(View.VISIBLE);
						} else if (sum > maxSum) {
							errorText.setText(getResources().getString(R.string.public_max_sum, maxSum));
							errorText.setVisibility(View.VISIBLE);
						}
						confirmButton.setEnabled(false);
					} else {
						confirmButton.setEnabled(true);
						errorText.setVisibility(View.GONE);
					}
					refreshRate(sum);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Focuses the password field and requests the soft keyboard. If the keyboard is not yet
		// open, the panel rl_bottom appears when the 200 ms timer finishes; otherwise it appears
		// at once.
		confirmButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PiwikTracking.trackPurchase("pubpay", "sureorder", null,
					"确认下单", null, sumEdit.getText().toString(), null);
				passwordEdit.setFocusable(true);
				passwordEdit.setFocusableInTouchMode(true);
				passwordEdit.requestFocus();
				InputMethodManager inputManager =
					(InputMethodManager) passwordEdit.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(passwordEdit, 0);
				if (!keyboardShown) {
					countDownTimer.start();
				} else {
					findViewById(R.id.rl_bottom).setVisibility(View.VISIBLE);
				}
			}
		});
		// Only hides the keyboard. onLayoutChange then sees the bottom edge grow, hides the panel
		// and clears the password.
		deleteIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager inputManager =
					(InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
			}
		});
		passwordEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Pay stays disabled until at least six characters are entered.
				if (StringUtils.isEmpty(s.toString()) || s.length() < 6) {
					payButton.setEnabled(false);
				} else {
					payButton.setEnabled(true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		forgetPwdText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(PublicConfirmActivity.this,
					ForgetPayPasswordAActivity.class);
				startActivity(i);
			}
		});
		payButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PiwikTracking.trackPurchase("pubpay", "pay", null, "付款",
					null, null, null);

				// The amount and password are trimmed before sending; capSource is always "0"
				// here.
				Map<String, Object> param = new HashMap<String, Object>();
				param.put("javaMethod", "AT008");
				param.put("fundCode", model.getFundCode());
				param.put("shareType", model.getShareType());
				param.put("applySum", sumEdit.getText().toString().trim());
				param.put("capSource", "0");
				param.put("tradePassword", passwordEdit.getText().toString().trim());
				param.put("tradeToken", tradeToken);
				String request =
					JsonRpc.buildRequestWithSession("1", "product.fund_need_login_pass", param);
				runInBackground(new BaseActivity.MapRequestTask(request, true) {

					@Override
					protected void onSuccess(final Map<?, ?> originalJsonObject) {
						super.onSuccess(originalJsonObject);
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								try {
									responseJson =
										new JSONObject(originalJsonObject.get("result").toString());
									// getString throws JSONException when a key is missing, which
									// ends in the parse-error toast instead of navigation.
									if ("00000".equals(responseJson.getString("code"))) {
										// 识别“returnVisit”字段状态，为“1”则需要回访
										if ("1".equals(responseJson.getString("returnVisit"))) {
											// Handled by handleOtherMessage, which shows the
											// return-visit dialog.
											sendEmptyMessage(3006);
										} else {
											Intent intent =
												new Intent(PublicConfirmActivity.this,
													PublicTradeResultActivity.class);
											intent.putExtra(PublicTradeResultActivity.KEY_RESULT_TYPE,
												PublicTradeResultActivity.RESULT_TYPE_SUCCESS);
											intent.putExtra("message", "支付成功");
											intent.putExtra("data_desc", "预计确认时间  "
												+ responseJson.getString("incomeCalDate"));
											intent.putExtra("applyserial",
												responseJson.getString("applyserial"));
											intent.putExtra("orderId",
												responseJson.getString("orderId"));
											// Request code 0; onActivityResult finishes this
											// screen when the result screen returns RESULT_OK.
											startActivityForResult(intent, 0);
										}
									} else {
										tradeToken = responseJson.getString("tradeToken");
										ToastUtils
											.showToastText(PublicConfirmActivity.this,
												responseJson.getString("message"));
									}
								} catch (JSONException e) {
									ToastUtils.showToastText(PublicConfirmActivity.this, "数据解析异常");
								}
							}
						});
					}

					@Override
					protected void onFailure(Map<?, ?> originalJsonObject) {
						super.onFailure(originalJsonObject);
					}
				});
			}
		});
	}

	/**
	 * 提交回访问卷
	 */
	private void submitReturnVisit() {
		// Depends on responseJson from a successful AT008 reply, so it is only meaningful after
		// payment. Sends AT019 with the order's applyserial, the user's real name, actionType "4",
		// the device IP and the declaration text as the note.
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("javaMethod", "AT019");
		try {
			param.put("applyserial", responseJson.getString("applyserial"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		param.put("customerName", UserSession.userInfo.getRealName());
		param.put("actionType", "4");
		// Concatenating with "" turns a null address into the string "null".
		param.put("customerIP", NetworkUtil.getIpAddress(this) + "");
		param.put("note", declarationText);
		String request =
			JsonRpc.buildRequestWithSession("1", "product.fund_need_login_pass", param);
		// Both callbacks open the result screen when isReplySuccess holds; only onSuccess shows
		// the server message otherwise. A JSONException from responseJson ends either callback
		// without navigating.
		runInBackground(new BaseActivity.MapRequestTask(request, true) {

			@Override
			protected void onSuccess(Map<?, ?> originalJsonObject) {
				super.onSuccess(originalJsonObject);
				try {
					if (isReplySuccess(originalJsonObject)) {
						Intent intent = new Intent(PublicConfirmActivity.this, PublicTradeResultActivity.class);
						intent.putExtra(PublicTradeResultActivity.KEY_RESULT_TYPE, PublicTradeResultActivity.RESULT_TYPE_SUCCESS);
						intent.putExtra("message", "支付成功");
						intent.putExtra("data_desc", "预计确认时间  "
							+ responseJson.getString("incomeCalDate"));
						intent.putExtra("applyserial", responseJson.getString("applyserial"));
						intent.putExtra("orderId", responseJson.getString("orderId"));
						startActivityForResult(intent, 0);
					} else {
						ToastUtils.showToastText(PublicConfirmActivity.this,
							new JSONObject(String.valueOf(originalJsonObject.get("result"))).optString("message"));
					}
				} catch (JSONException e) {
				}
			}

			@Override
			protected void onFailure(Map<?, ?> originalJsonObject) {
				super.onFailure(originalJsonObject);
				try {
					if (isReplySuccess(originalJsonObject)) {
						Intent intent = new Intent(PublicConfirmActivity.this, PublicTradeResultActivity.class);
						intent.putExtra(PublicTradeResultActivity.KEY_RESULT_TYPE, PublicTradeResultActivity.RESULT_TYPE_SUCCESS);
						intent.putExtra("message", "支付成功");
						intent.putExtra("data_desc", "预计确认时间  "
							+ responseJson.getString("incomeCalDate"));
						intent.putExtra("applyserial", responseJson.getString("applyserial"));
						intent.putExtra("orderId", responseJson.getString("orderId"));
						startActivityForResult(intent, 0);
					}
				} catch (JSONException e) {
				}
			}
		});
	}

	/**
	 * Returns true only for a non-null reply whose "result" parses as JSON with code "00000". A
	 * code of "10001", or text that does not parse, yields false.
	 */
	private static boolean isReplySuccess(Map<?, ?> reply) {
		if (reply == null || reply.get("result") == null) {
			return false;
		}
		try {
			return "00000".equals(new JSONObject(reply.get("result").toString()).optString("code"));
		} catch (JSONException e) {
			return false;
		}
	}

	/** 风险回访弹框 */
	private ReturnVisitDialog dialog;

	@Override
	protected void handleOtherMessage(Message msg) {
		// Message 3006 is posted by the pay handler when the reply has returnVisit "1". The
		// dialog's button dismisses it, drops the reference, then submits the return visit.
		if (3006 == msg.what) {
			dialog = new ReturnVisitDialog(this,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						dialog = null;
						submitReturnVisit();
					}
				});
			dialog.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The RESULT_OK from the result screen is passed on to this screen's caller before
		// finishing.
		if (resultCode == Activity.RESULT_OK) {
			setResult(resultCode);
			finish();
		}
	}

	/**
	 * A single 200 ms interval with no tick work; onFinish shows the password panel after the
	 * keyboard request.
	 */
	private CountDownTimer countDownTimer = new CountDownTimer(200, 200) {

		@Override
		public void onTick(long millisUntilFinished) {
		}

		@Override
		public void onFinish() {
			findViewById(R.id.rl_bottom).setVisibility(View.VISIBLE);
		}
	};

	private int keyboardThreshold = 0;


	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
		int oldTop, int oldRight, int oldBottom) {
		// Zero bottoms are ignored. A shrink above the threshold means the keyboard opened, for
		// example 1920 to 1100 is 820 > 640. A growth above it means it closed, which restores
		// ll_buttom, hides the panel and clears the typed password.
		if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom) > keyboardThreshold) {
			keyboardShown = true;
			findViewById(R.id.ll_buttom).setVisibility(View.GONE);
		} else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom) > keyboardThreshold) {
			findViewById(R.id.ll_buttom).setVisibility(View.VISIBLE);
			findViewById(R.id.rl_bottom).setVisibility(View.GONE);
			passwordEdit.setText("");
			keyboardShown = false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered in onResume, so keyboard tracking starts once the screen is in the
		// foreground.
		rootView.addOnLayoutChangeListener(this);
	}

	@Override
	protected boolean hasLocalData() {
		return super.hasLocalData();
	}
}
