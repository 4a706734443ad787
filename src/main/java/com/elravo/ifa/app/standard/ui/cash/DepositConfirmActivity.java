/*
 * Shows the confirmation step for a cash deposit: onReload asks the server for the product's
 * purchase terms, and the parsed model is displayed through handler message 1001. The amount box
 * is cleaned as the user types, converted to cents and checked against the model's start,
 * increment, single-payment and maximum limits. The outcome of those checks decides whether the
 * next button is enabled. The next button passes the amount in cents, the product id and the
 * model's pay type and return time to DepositValidateActivity. cashBuyModel is shared state read
 * by the display code, the amount watcher and the button handler.
 */
package com.elravo.ifa.app.standard.ui.cash;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.CashBuyModel;
import com.elravo.king.framework.config.AppConfig;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.util.CommonUtil;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.JsonUtils;
import com.elravo.king.framework.util.MoneyUtils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * 存入—确认页
 */
public class DepositConfirmActivity extends BaseHeadActivity {
	/**
	 * Purchase terms for the product, set from the server reply in onReload. Its money fields,
	 * such as start money and increment, are in cents, as the watcher's division by 100 for
	 * display shows.
	 */
	CashBuyModel cashBuyModel;

	private TextView totalPayText;// 付款总额
	
	/** 按钮显示区域 **/
	private Button riskButton;
	private Button nextButton;

	private ScrollView scrollMain;

	private String tipText = "";
	private boolean loaded = false;

	private TextView productNameText;
	private LinearLayout startMoneyLayout;
	private TextView timeTipsText;

	private EditText investMoneyEdit;
	private TextView amountTipText;
	private TextView upperAmountText;

	/**
	 * Replaced in onCreate by the intent's productId extra; it is sent both in the cash.cash_buy
	 * request and on to the next screen.
	 */
	private String productId = "100";
	private int pendingCount = 0;
	private int retryCount = 0;

	private Double amountRatio = 0.0;
	/**
	 * Entered amount in cents, written by the amount watcher (0 when the box is empty or cannot be
	 * parsed) and passed on by the next button.
	 */
	private Long investAmount = 0l;


	private final int centsPerYuan = 100;// 金额 * 100表示以分为单位
	private Long lastValue = 0l;
	private Long maxValue = 0l;
	private int step = 1;
	private boolean inputChanged = false;

	/**
	 * 初始化控件及其监听
	 */
	private void initViews() {
		riskButton = (Button) findViewById(R.id.btn_risk);
		nextButton = (Button) findViewById(R.id.btn_next);
		scrollMain = (ScrollView) findViewById(R.id.scroll_main);
		// Kept hidden until showCashBuyInfo runs, which happens only once cashBuyModel is
		// non-null; the amount watcher reads cashBuyModel without a null check.
		scrollMain.setVisibility(View.GONE);
		
		productNameText = (TextView) findViewById(R.id.txt_productName);
		startMoneyLayout = (LinearLayout) findViewById(R.id.ll_start_money);
		timeTipsText = (TextView) findViewById(R.id.txt_time_tips);
		investMoneyEdit = (EditText) findViewById(R.id.edit_investMoney);
		amountTipText = (TextView) findViewById(R.id.txt_amountTip);
		upperAmountText = (TextView) findViewById(R.id.txt_upperAmount);

		// Touching the scroll area moves focus to it and off the amount box; returning false lets
		// the scroll view still handle the touch.
		scrollMain.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				scrollMain.requestFocus();
				return false;
			}
		});

		investMoneyEdit.setOnTouchListener(new View.OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		investMoneyEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});	
		
	}

	/**
	 * Fills the page from cashBuyModel and makes it visible; the start-money row is shown only
	 * when the model has a start-money description.
	 */
	private void showCashBuyInfo() {
		scrollMain.setVisibility(View.VISIBLE);
		productNameText.setText(cashBuyModel.getName());
		riskButton.setText(cashBuyModel.getRiskLevel());

		TextView textTv = (TextView) findViewById(R.id.value2);
		textTv.setText(cashBuyModel.getPaymentLimit());

		if (!TextUtils.isEmpty(cashBuyModel.getStartMoneyDesc())) {
			textTv = (TextView) findViewById(R.id.value1);
			textTv.setText(cashBuyModel.getStartMoneyDesc());
			startMoneyLayout.setVisibility(View.VISIBLE);
		} else {
			startMoneyLayout.setVisibility(View.GONE);
		}

		String formattedColourText = CashTextFormatter
				.formatSegments(cashBuyModel.getColour());

		timeTipsText.setText(Html.fromHtml(formattedColourText));

	}

	/**
	 * Message 1001 is the only code handled here; onReload sends it once a model has been parsed.
	 */
	@Override
	protected void handleOtherMessage(Message msg) {
		switch (msg.what) {
		case 1001:
			showCashBuyInfo();
			break;
		}
	}

	/**
	 * 事件响应
	 * 
	 * @param view
	 */
	public void buttonOnclick(View view) {
		// Only the next button is handled. The watcher disables it whenever the amount fails a
		// check, so investAmount is the last amount the watcher computed, in cents.
		switch (view.getId()) {
		case R.id.btn_next: // 下一步
			Intent intent = new Intent(this, DepositValidateActivity.class);
			intent.putExtra("payType", cashBuyModel.getPayType());// 支付类型
			intent.putExtra("returnTime", cashBuyModel.getReturnTime());// 到账时间
			intent.putExtra("investAmount", investAmount);// 投资产品金额，单位为分
			intent.putExtra("productId", productId);
			startActivity(intent);
			break;
		}
	}

	/**
	 * Requests the product's terms with a session-bound JSON-RPC call to cash.cash_buy in a
	 * background task. On success it hides the loading view and parses the result object into
	 * cashBuyModel; a null parse leaves the page hidden.
	 */
	@Override
	public void onReload() {
		// Execute request
		HashMap<String, Object> map = new HashMap<>(1);
		map.put("productId", productId);

		final String request = JsonRpc
				.buildRequestWithSession("1", "cash.cash_buy", map);
		runInBackground(new MapRequestTask(request) {

			@Override
			protected void onSuccess(Map<?, ?> map) {
				hideLoading();
				cashBuyModel = JsonUtils.fromJson(map.get("result"),
						CashBuyModel.class);
				if (cashBuyModel != null) {
					// The model is shown through message 1001, which handleOtherMessage routes to
					// showCashBuyInfo.
					sendEmptyMessage(1001);
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText("确认订单");
		setPageName("现金宝确认订单");
		Intent intent = getIntent();
		productId = intent.getStringExtra("productId");
		// Must run before the watcher below is added, because it assigns investMoneyEdit and the
		// other views the watcher uses.
		initViews();
		totalPayText = (TextView) findViewById(R.id.txt_totalPay);

		//投标金额输入过程
		investMoneyEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Keeps at most two decimals. For 12.345 the dot is at index 2 and 6 - 1 - 2 = 3 >
				// 2, so the text is cut to its first five characters, 12.34; setText re-enters
				// this watcher with the shorter text.
				if (s.toString().contains(".")) {
					if (s.length() - 1 - s.toString().indexOf(".") > 2) {
						s = s.toString().subSequence(0,
								s.toString().indexOf(".") + 3);
						investMoneyEdit.setText(s);
						investMoneyEdit.setSelection(s.length());
					}
				}
				// A lone dot becomes 0. with the cursor placed after it.
				if (s.toString().trim().substring(0).equals(".")) {
					s = "0" + s;
					investMoneyEdit.setText(s);
					investMoneyEdit.setSelection(2);
				}
				// A leading zero may only be followed by a dot: typing 5 after 0 gives 05, which
				// is cut back to 0.
				if (s.toString().startsWith("0")
						&& s.toString().trim().length() > 1) {
					if (!s.toString().substring(1, 2).equals(".")) {
						investMoneyEdit.setText(s.subSequence(0, 1));
						investMoneyEdit.setSelection(1);
					}
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {
				if (editable.toString().length() > 0) {
					// 不为空
					Double amount = 0.0d;
					// Scaling by 100 in BigDecimal turns 12.34 into exactly 1234.0, which rounds
					// to 1234 cents. If parsing fails, amount stays 0.0 and investAmount becomes
					// 0.
					try {
						//先乘100化整，再换算到double
						amount = new BigDecimal(investMoneyEdit.getEditableText().toString().trim()).multiply(new BigDecimal("100.0")).doubleValue();
					} catch (Exception e) {
						e.printStackTrace();
						if (AppConfig.debugMode) {

							showMessageDialog("金额输入错误", investMoneyEdit.getEditableText().toString().trim());
						}
					}
					investAmount = Math.round(amount);// 转换为分
					Double temp = 0.0d;
					// Converts back to yuan for the formatted total and the Chinese capital amount
					// text.
					temp = (investAmount.longValue()) / 100.00;
					totalPayText.setText(MoneyUtils.format(temp.doubleValue()));
					upperAmountText.setText(CommonUtil.toChineseCapital(temp.doubleValue()));
					//输入的金额是否符合起投金额以及递增金额
					Long startMoney = Long.parseLong(cashBuyModel.getStartMoney());
					Long incrementalMoney = Long.parseLong(cashBuyModel
							.getIncrementalMoney());// 递增金额
					// An empty maximum is read as 0, which the checks below treat as no cap; an
					// empty single quota likewise stays 0.
					Long maxMoney = Long
							.parseLong(TextUtils.isEmpty(cashBuyModel.getMaxMoney()) ? "0"
									: cashBuyModel.getMaxMoney());// 最大投资金额
					// Remainder of the amount above the start, in increment steps. With start 100
					// and increment 100 (one yuan each), 250 gives 150 % 100 = 50 and the
					// increment tip is shown, while 300 gives 0.
					Long comp = (investAmount - startMoney) % incrementalMoney; // 与递增金额的余数（不为零表示不符合递增要求）
					Long singleMaxValue = 0l;
					if(!TextUtils.isEmpty(cashBuyModel.getSingleQuota())){
						singleMaxValue = Long.parseLong(cashBuyModel.getSingleQuota());
					}
					// Checks run in order: below start, above the card's single-payment quota,
					// above the product maximum, then off the increment step. The first failure
					// sets its tip and disables next; passing all of them clears the tip and
					// enables next.
					if (investAmount < startMoney) { // 低于起投金额
						String aTipTxt = String.format("该产品起投金额为%s元",
								MoneyUtils.format((startMoney / 100.0)));
						amountTipText.setText(aTipTxt);
						amountTipText.setVisibility(View.VISIBLE);
						nextButton.setEnabled(false);
					} else if (singleMaxValue > 0
							&& investAmount > singleMaxValue) {
						String aTipTxt = String.format("您绑定的银行卡最高仅支持单笔%s",
								cashBuyModel.getSingleQuotaDesc());
						amountTipText.setText(aTipTxt);
						amountTipText.setVisibility(View.VISIBLE);
						nextButton.setEnabled(false);
					} else if (investAmount > maxMoney && maxMoney > 0) {
						String aTipTxt = String.format("该产品最大可投金额为%s元",
								MoneyUtils.format(maxMoney / 100.0));
						amountTipText.setText(aTipTxt);
						amountTipText.setVisibility(View.VISIBLE);
						nextButton.setEnabled(false);
					} else if (investAmount >= startMoney // 起投金额
							&& comp==0
							&& (investAmount <= maxMoney || (maxMoney) == 0)) {
						amountTipText.setText("");
						amountTipText.setVisibility(View.GONE);
						nextButton.setEnabled(true);
					} else if (comp != 0) {
						String aTipTxt = String.format(
								"%s元起投，以%s元的整数倍递增",
								MoneyUtils.format((startMoney / 100.0)),
								MoneyUtils.format((incrementalMoney / 100.0)));

						amountTipText.setText(aTipTxt);
						amountTipText.setVisibility(View.VISIBLE);
						nextButton.setEnabled(false);
					} else {
						amountTipText.setText("");
						amountTipText.setVisibility(View.GONE);
						nextButton.setEnabled(true);
					}
				} else {
					// 为空
					investAmount = 0l;
					// An empty box resets the amount to zero cents and disables next, leaving the
					// tip text as it was.
					totalPayText.setText(MoneyUtils.format(0.0));
					upperAmountText.setText("");
					nextButton.setEnabled(false);

				}

			}
		});
	}
}
