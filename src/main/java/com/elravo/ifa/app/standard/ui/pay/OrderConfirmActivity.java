/*
 * Lets a user enter an amount for one product, shows the fees and total it implies, checks it
 * against the product's limits, places the order and then opens the next payment screen. Product
 * data comes from onReload, and message 1001 parses it into fee tiers and agreements before
 * showOrderInfo fills the layout. A TextWatcher then recalculates amounts on each edit, holding
 * them in fen after scaling the typed number by unitScale, which showOrderInfo sets from the
 * product unit. The next button runs its checks and then, sometimes after an existing-order and
 * agreement dialog, calls placeOrder. Success goes through 1002 and 1006 either straight to
 * InvestConfirmActivity or through activateOfflinePay, 1007 and fetchValidPayments, while error
 * codes 11002 and 11005 open dialogs under 1003 and 1005.
 */
package com.elravo.ifa.app.standard.ui.pay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.UserSession;
import com.elravo.ifa.app.standard.model.ContractYellowStrip;
import com.elravo.ifa.app.standard.model.PayPlaceOrderModel;
import com.elravo.ifa.app.standard.model.PayProductOrderModel;
import com.elravo.ifa.app.standard.model.PayValidPaymentModel;
import com.elravo.ifa.app.standard.model.UserBankCardModel;
import com.elravo.ifa.app.standard.ui.invest.TradeDetailActivity;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.log.LogUtil;
import com.elravo.king.framework.util.MoneyUtils;
import com.elravo.king.framework.util.CommonUtil;
import com.elravo.king.framework.util.FileUtil;
import com.elravo.king.framework.util.FileUtil;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.JsonUtils;
import com.elravo.king.framework.util.StringUtils;
import com.elravo.king.framework.util.ToastUtils;
import com.elravo.king.framework.widget.CommonConfirmDialog;

import java.io.File;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购买订单确认
 */
public class OrderConfirmActivity extends BaseHeadActivity {
	/**
	 * Row holding the first-payment percentage; showOrderInfo hides it for products not in
	 * category "3", and onReload hides it when the product request yields no parsable model.
	 */
	RelativeLayout firstPaymentLayout;
	private LinearLayout infoContainer;
	private RelativeLayout infoLayout;
	private RelativeLayout chargeLayout;
	private Button nextButton;
	private Button riskButton;
	private ScrollView scrollView;
	private TextView firstPaymentView;
	private EditText investMoneyEdit;
	private TextView chargeView;
	private TextView totalPayView;
	private TextView chargeLabel;
	private TextView upperAmountView;
	private View lineView;
	private TextView amountTipView, unitView;
	private TextView investMoneyLabel; // 投资金额标题
	private TextView stockHintView;

	/**
	 * Product id taken from the launching intent; sent with both the product.product_order and
	 * order.place_order requests and passed on to the next screens.
	 */
	String productId = "";
	/**
	 * Filled from the riskDesc field of the order-confirm detail JSON in showOrderInfo; if it
	 * stays empty the risk button is made invisible.
	 */
	private String riskDesc = "";
	/**
	 * Set to true under message 1001 when the collect type is "3"; it makes tier parsing read
	 * calRate, keeps the charge row visible and sends showFeeTips into its offline branch.
	 */
	private boolean offlineCollect = false;
	/**
	 * One slot shared by the 1003 and 1005 dialogs; message 1004 dismisses whatever dialog it
	 * holds, which is how a successful cancel closes the existing-order dialog.
	 */
	private CommonConfirmDialog alertDialog;
	private HasOrderDialog orderExistsDialog;
	/**
	 * Path set by downloadAgreement and opened by onDownloadSuccess, which reads this field rather
	 * than its own argument, so it must be set before the download starts.
	 */
	private File downloadFile;
	/**
	 * Result of order.place_order; goToInvestConfirm, activateOfflinePay and fetchValidPayments
	 * read its invoice id and order id, so they run only after a successful placeOrder.
	 */
	PayPlaceOrderModel placeOrderModel;
	/**
	 * Stays null until onReload parses a result; the amount watcher, focus listener, next button
	 * and fee tips dereference it directly, so they depend on that load having succeeded.
	 */
	PayProductOrderModel productOrderModel;
	/**
	 * Valid payment methods returned by order.get_valid_payment; together with userBankCard it is
	 * put into the bundle for the next activity.
	 */
	List<PayValidPaymentModel> validPaymentList;
	UserBankCardModel userBankCard;
	private LinearLayout companyInfoLayout;

	/**
	 * Fee tiers parsed from rate_list under message 1001 and scanned in order by calcChargeFee;
	 * onReload clears it so a reload does not append a second copy.
	 */
	private ArrayList<RateLevel> rateList = new ArrayList<RateLevel>();
	/**
	 * Agreement titles and URLs parsed under message 1001; the agreement dialog downloads them by
	 * position and goToInvestConfirm forwards them as two parallel lists.
	 */
	private ArrayList<ModelAgreeList> agreementList = new ArrayList<ModelAgreeList>();
	/**
	 * Index of the tier that calcChargeFee matched most recently.
	 */
	private int rateIndex = 0; // 手续费率档位

	/** 当前的收费方式，1表示收费金额，2表示收费率 */
	private int feeType = 0;

	/** 当前手续费率，以小数表示 */
	private Double feeRate = 0d;

	/** 输入的投资金额，单位为分 */
	private Long investAmount = 0l;

	/** 输入单位折合成分的倍数，默认为万元 */
	private int unitScale = 1000000;
	/** 单位代码，1或者为空的时候表示万元，2表示为元 */
	private String unitCode = "1";

	/** 手续费金额，单位为分 */
	private Double chargeFee = 0d;

	/** 申购费，单位为分 */
	private Double joinFee = 0d;

	/** 首次缴存金额，单位为分 */
	private Long firstPaymentAmount = 0l;

	/**
	 * errorCode and targetOrderId are reset on each place-order failure; invoiceId and
	 * payToConfirm are written only for code 11002, and payToConfirm "1" picks the dialog without
	 * a cancel button.
	 */
	String errorCode = "", targetOrderId = "", invoiceId = "", payToConfirm = "";
	/**
	 * Filled from the 11005 error detail: needAmount is the amount the server offers and minAmount
	 * its minimum, both compared in fen with investAmount by the 1005 dialog.
	 */
	Long needAmount = 0l, minAmount = 0l;
	/**
	 * Used by fetchValidPayments, which only changes its target class if it already exists;
	 * goToInvestConfirm declares a local of the same name and leaves this field alone.
	 */
	Intent nextIntent;
	/**
	 * Created on first use with the product's rate tips and reused afterwards, so later calls show
	 * the text it was created with.
	 */
	private NoFeeTipsDialog rateTipsDialog;
	/**
	 * Kept so showAgreementDialog can dismiss a previous dialog before showing a new one, and so
	 * the confirm button can dismiss its own dialog.
	 */
	private InvestTipsDialog agreementSelectDialog;

	/** 产品风险等级 */
	private int riskLevel = 1;

	/**
	 * Parsed from the product's contract_yellow_strip in onReload and put on the
	 * InvestConfirmActivity intent only when not null.
	 */
	ContractYellowStrip contractYellowStrip;

	/** 是否使用剩余可投金额 */
	private boolean useRemainAmount = false;

	/**
	 * Payment type codes copied from validPaymentList in fetchValidPayments; it stays null when
	 * there are none, and goToInvestConfirm passes it as it is.
	 */
	String[] poseTypes = null;

	/**
	 * Returns the subscription fee in fen for an amount in fen: amount times join_fee_x, turned
	 * into yuan, rounded by join_precision (1 whole yuan, 2 one decimal, 3 two decimals, any other
	 * value unrounded) and turned back into fen. Example: 5,000,000 fen with factor 0.01 gives
	 * 50,000, then 500.0 yuan, which precision 1 rounds to 500 and returns as 50,000 fen. An
	 * unparsable factor leaves the fee at 0, while an unparsable precision throws out of the
	 * method.
	 */
	private Double calcJoinFee(Double investAmount) {
		int precision = Integer.parseInt(productOrderModel.getJoin_precision());
		Double feex = 0.0;
		try {
			feex = investAmount * Double.parseDouble(productOrderModel.getJoin_fee_x());
		} catch (Exception e) {

		}
		// Dividing by 100 makes the rounding below work in yuan rather than fen.
		Double fee = feex / 100;
		switch (precision) {
		case 1:
			fee = 1.0 * Math.round(fee);
			break;
		case 2:
			fee = (1.0 * Math.round(fee * 10)) / 10;
			break;
		case 3:
			fee = (1.0 * Math.round(fee * 100)) / 100;
			break;
		}
		return fee * 100;
	}

	/**
	 * 下单
	 */
	private void placeOrder(final Long amount) {
		// Sends order.place_order for the given amount in fen, or for the typed investAmount when
		// amount is null; the 1005 dialog passes the server's offered amount here. Success stores
		// the parsed result and posts 1002, while an unparsable result only shows a toast.
		HashMap<String, Object> paramsMap = new HashMap<String, Object>(3);
		paramsMap.put("productId", productId);
		if (amount != null) {
			paramsMap.put("amount", String.valueOf(amount));
		} else {
			paramsMap.put("amount", String.valueOf(investAmount));
		}
		// The compaign parameter is always sent with this same literal value.
		paramsMap.put("compaign", "temp123");

		String requestString = JsonRpc.buildRequestWithSession("1", "order.place_order", paramsMap);
		runInBackground(new MapRequestTask(requestString) {
			@Override
			protected void onSuccess(Map<?, ?> map) {
				hideLoading();
				placeOrderModel = JsonUtils.fromJson(map.get("result"), PayPlaceOrderModel.class);
				if (placeOrderModel != null) {
					sendEmptyMessage(1002);
				} else {
					showShortToast("数据解析失败!");
				}
			}

			// Reads the error JSON in the order code, data, detail. Code 11002 (an unfinished
			// payment) stores the pending order's ids and payToConfirm; code 11005 stores the
			// offered and minimum amounts. If data or detail is missing, the JSONException is only
			// printed and errorCode keeps the value read before the throw.
			@Override
			protected void onFailure(Map<?, ?> map) {
				hideLoading();
				String message = (String) map.get("error");
				errorCode = "";
				targetOrderId = "";
				try {
					JSONObject errorObj = new JSONObject(message);
					errorCode = errorObj.getString("code");
					JSONObject dataObject = errorObj.getJSONObject("data");
					JSONObject detail = dataObject.getJSONObject("detail");

					if ("11002".equals(errorCode)) {// 有未完成的支付结果
						targetOrderId = detail.get("targetId").toString();
						invoiceId = detail.get("invoiceId").toString();
						payToConfirm = detail.get("payToConfirm").toString();
					} else if ("11005".equals(errorCode)) {// 小额支付问题
						needAmount = Long.parseLong(detail.get("amount").toString());
						minAmount = Long.parseLong(detail.get("min").toString());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// errorCode and targetOrderId are cleared at the start of each failure.
				// This check reads only what the current error left.
				if (!TextUtils.isEmpty(targetOrderId) && "11002".equals(errorCode)) {
					sendEmptyMessage(1003);
				} else if ("11005".equals(errorCode)) {
					// Opens the suggested-amount dialog built under 1005.
					sendEmptyMessage(1005);
				} else {
					// Any other error, including an 11002 that carries no target id, falls back to
					// the base class handling.
					super.onFailure(map);
				}
			}
		});
	}

	/**
	 * 下载协议
	 * 
	 * @param url
	 */
	private void downloadAgreement(String url) {
		// The agreement PDF is stored in a "download" folder under a name that
		// FileUtil.getFileName derives from the URL; a file already there posts message 13 instead
		// of downloading again, otherwise a FileDownloadTask fetches it and onDownloadSuccess
		// opens it.
		downloadFile = FileUtil.getFile(this, "download", FileUtil.getFileName(url, "pdf"));
		if (downloadFile.exists()) {
			sendEmptyMessage(13);
		} else {
			runInBackground(new FileDownloadTask(downloadFile, url, false, true));
		}
	}

	/**
	 * 计算手续费，单位为分
	 * 
	 * @param amount
	 */
	private Double calcChargeFee(Long amount) {
		// Finds the first tier in rateList whose bounds hold the field investAmount and returns
		// its fee in fen, also setting feeRate, chargeFee and feeType. Matching always uses
		// investAmount while a percentage fee is applied to the amount argument, so a first
		// payment can be priced under the tier of the full amount. With no match it returns 0 and
		// feeType keeps its previous value; an exception is printed and also yields 0.
		try {
			for (int i = 0; i < rateList.size(); i++) {
				Long levelUpper = Long.parseLong(rateList.get(i).levelUpper);
				Long levelLower = Long.parseLong(rateList.get(i).levelLower);

				// levelUpper：上限；levelLower：下限
				// X > levelLower ，且levelUpper = 0
				// X > levelLower ， 且X < levelUpper ， levelLower < levelUpper
				// includeLower = 1 , 且X >= levelLower
				// includeUpper = 1 , 且X <= levelUpper
				if ((0 == levelUpper && investAmount > levelLower)
						|| (investAmount > levelLower && investAmount < levelUpper)
						|| ("1".equals(rateList.get(i).includeLower) && levelLower.equals(investAmount))
						|| ("1".equals(rateList.get(i).includeUpper) && levelUpper.equals(investAmount))) {
					// Example: a tier with lower 1,000,000, upper 5,000,000 and includeUpper "1"
					// matches 5,000,000 fen, but matches 1,000,000 only if includeLower is "1"; an
					// upper of 0 leaves the tier open above.
					String chargeFeeStr;
					// Offline collection (collect type "3") reads the tier's calRate instead of
					// charge_fee; calRate is parsed only when offlineCollect is set.
					if (!"3".equals(productOrderModel.getCollectType())) {
						chargeFeeStr = rateList.get(i).chargeFee;
					} else {
						chargeFeeStr = rateList.get(i).calRate;
					}
					// Flag "2" treats the string as a percentage: "1.5" gives feeRate 0.015 and,
					// for 5,000,000 fen, a fee of about 75,000 fen. Flag "1" takes it as a fixed
					// fee in fen, and any other flag charges nothing.
					if ("2".equals(rateList.get(i).rateFlag)) {
						/* 按百分比收费 */
						feeRate = new BigDecimal(chargeFeeStr).multiply(new BigDecimal("0.01")).doubleValue();
						chargeFee = new BigDecimal(feeRate).multiply(new BigDecimal(amount)).doubleValue();
						feeType = 2;
					} else if ("1".equals(rateList.get(i).rateFlag)) {
						/* 按金额收费 */
						chargeFee = Double.parseDouble(chargeFeeStr);
						feeType = 1;
					} else {
						/* 其他兜底，按金额收费，金额为零 */
						feeType = 1;
						feeRate = 0d;
						chargeFee = 0d;
					}
					rateIndex = i;
					return chargeFee;
				} else {
					// A tier that does not match clears the fee, so when no tier matches both
					// values end at 0.
					feeRate = 0d;
					chargeFee = 0d;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0d;
	}

	/**
	 * 确认投资协议
	 */
	private void sendAgreementMessage(String content) {
		// Ignores its argument and posts 1006, which chooses between offline-payment activation
		// and InvestConfirmActivity.
		sendEmptyMessage(1006);
	}

	@Override
	protected void onDownloadSuccess(File file) {
		// Opens the path stored by downloadAgreement; the file argument is not read.
		FileUtil.openFile(this, downloadFile);
	}

	/**
	 * Builds the screen and wires the amount watcher. Product data is requested by onReload, not
	 * here, and only showOrderInfo makes the scroll view visible.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText("确认订单");
		setPageName("确认订单");
		backButton.setBackgroundResource(R.drawable.head_cancel_btn);
		productId = getIntent().getStringExtra("product_id");
		initViews();
		// These two views are looked up here rather than in initViews, and the watcher uses them
		// whenever the text changes.
		totalPayView = (TextView) findViewById(R.id.txt_totalPay);
		chargeView = (TextView) findViewById(R.id.txt_charge);
		// investMoneyEdit is looked up in initViews, so that call has to come before this
		// listener is added.
		investMoneyEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Drops a leading zero once the text is longer than one character, so "05" becomes
				// "5". setText fires the watcher again, which trims "007" step by step to "7", and
				// the cursor is then put back at the end. A lone "0" is left alone.
				if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
					investMoneyEdit.setText(s.subSequence(1, s.toString().length()));
					investMoneyEdit.setSelection(investMoneyEdit.getText().toString().length());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			// Recomputes everything from the current text: first payment, invest amount, fees and
			// yuan totals. It then re-runs the range checks that turn the next button on or off,
			// and empty text resets all amounts and disables the button.
			@Override
			public void afterTextChanged(Editable s) {
				if (null != productOrderModel && productOrderModel.getProduct_category().equals("3")
						&& !TextUtils.isEmpty(productOrderModel.getFirst_payment()) && null != s
						&& !TextUtils.isEmpty(s.toString())) {
					// For category "3" products with a first-payment percentage, the first payment
					// is that share of the typed amount in fen: 10 in 万元 units with first_payment
					// "30" gives 10 × 1,000,000 × 30 / 100 = 3,000,000 fen.
					firstPaymentAmount = Long.parseLong(s.toString()) * unitScale
							* Long.parseLong(productOrderModel.getFirst_payment()) / 100;
				} else {
					firstPaymentAmount = 0l;
				}
				if (s.toString().length() > 0) {
					// Converts the typed number to fen. Example: 5 in 万元 units is 5,000,000 fen.
					// The length filters set in showOrderInfo keep this product well inside
					// the long range.
					investAmount = Long.parseLong(s.toString()) * unitScale;
					Double chargeValue = 0d;
					Double chargeFeeValue = 0d;
					// Category "3": subscription target "1" prices the charge on the whole amount
					// and target "2" on the first payment only. The charge is computed only when
					// charge_flag is "2" or collection is offline; otherwise it stays 0.
					if (productOrderModel.getProduct_category().equals("3")) {
						if (productOrderModel.getSubscription_target().equals("1")) {
							if (productOrderModel.getHas_join_fee().equals("1")) {// 收认购费
								joinFee = calcJoinFee(Double.valueOf(investAmount * 1d));
							}
							if ("2".equals(productOrderModel.charge_flag)
									|| "3".equals(productOrderModel.getCollectType())) {
								chargeValue = calcChargeFee(investAmount);
							}
						} else if (productOrderModel.getSubscription_target().equals("2")) {
							if (productOrderModel.getHas_join_fee().equals("1")) {// 收认购费
								joinFee = calcJoinFee(Double.valueOf(investAmount * 1d));
							}
							if ("2".equals(productOrderModel.charge_flag)
									|| "3".equals(productOrderModel.getCollectType())) {
								chargeValue = calcChargeFee(firstPaymentAmount);
							}
						}
						// The payable total is first payment plus charge plus subscription fee,
						// shown in yuan and also in Chinese capital numerals. Example: 3,000,000 +
						// 45,000 + 50,000 fen gives 30,950 yuan.
						chargeFeeValue = (firstPaymentAmount + chargeValue + joinFee) / 100;
						chargeView.setText(MoneyUtils.format((chargeValue + joinFee) / 100));
						totalPayView.setText(MoneyUtils.format(chargeFeeValue));
						upperAmountView.setText(CommonUtil.toChineseCapital(chargeFeeValue));
					} else {
						// 其他类别产品
						chargeValue = calcChargeFee(investAmount);
						chargeFeeValue = (chargeValue + investAmount) / 100;
						if ("2".equals(productOrderModel.charge_flag)) {
							// 合计金额为投资金额加上计算得到的手续费
							totalPayView.setText(MoneyUtils.format(chargeFeeValue));
							upperAmountView.setText(CommonUtil.toChineseCapital(chargeFeeValue));
							chargeView.setText(MoneyUtils.format(chargeValue / 100));
						} else {
							// 合计金额仅为投资金额
							chargeValue = calcChargeFee(investAmount);
							totalPayView.setText(MoneyUtils.format(investAmount / 100d));
							upperAmountView.setText(CommonUtil.toChineseCapital(investAmount / 100d));
							if ("3".equals(productOrderModel.getCollectType())) {
								chargeView.setText(MoneyUtils.format(chargeValue / 100));
							}
						}
					}
					// Minimum, step, maximum and remaining amount are compared in fen with
					// investAmount; a step of 0 stops here with a toast, which also avoids a
					// modulo by zero.
					Long min = Long.parseLong(productOrderModel.min_single);
					Long zengjin = Long.parseLong(productOrderModel.min_single_add);
					Long max = Long.parseLong(productOrderModel.max_single);
					Long remainAmount = Long.parseLong(productOrderModel.remain_amount);
					if (zengjin == 0) {
						ToastUtils.showToastText(OrderConfirmActivity.this, "最低追加金额不能为0元");
					} else {
						// 投资金额*单位 - 起购金额 * 单位 ）% 递增金额*单位
						Long chu = (investAmount - min) % zengjin;
						// A max of 0 means no upper limit; the shown limit uses integer division
						// by unitScale, so any fraction of a unit is dropped.
						if (investAmount > max && max != 0l) {
							String tipText;
							if ("2".equals(unitCode)) {
								tipText = String.format("此产品的最高购买金额为%s元", max / unitScale);
							} else {
								tipText = String.format("此产品的最高购买金额为%s万", max / unitScale);
							}
							amountTipView.setText(tipText);
							amountTipView.setVisibility(View.VISIBLE);
							nextButton.setEnabled(false);
						} else if (investAmount >= min && chu == 0 && investAmount <= remainAmount
								&& (investAmount <= max || max == 0l)) {
							// The tip is cleared and the button enabled only when every limit
							// holds. Failures other than the maximum leave tip and button as they
							// were; the focus listener or the next button reports them.
							amountTipView.setText("");
							amountTipView.setVisibility(View.GONE);
							nextButton.setEnabled(true);
						}
					}
				} else {
					// Empty input clears all derived amounts and disables the button.
					investAmount = 0l;
					totalPayView.setText(MoneyUtils.format(0d));
					upperAmountView.setText("");
					firstPaymentAmount = 0l;
					joinFee = 0d;
					chargeView.setText(MoneyUtils.format(0d));
					nextButton.setEnabled(false);
				}
			}
		});
	}

	/**
	 * 初始化界面控件及其监听
	 */
	private void initViews() {
		// onCreate adds its watcher to investMoneyEdit, so this method must run first to look that
		// field up.
		riskButton = (Button) findViewById(R.id.btn_risk);
		firstPaymentLayout = (RelativeLayout) findViewById(R.id.rl_firstPayment);
		infoLayout = (RelativeLayout) findViewById(R.id.rl_info);
		nextButton = (Button) findViewById(R.id.btn_next);
		chargeLayout = (RelativeLayout) findViewById(R.id.rl_charge);
		scrollView = (ScrollView) findViewById(R.id.scroll_main);
		chargeLabel = (TextView) findViewById(R.id.txt_chargeLabel);
		investMoneyEdit = (EditText) findViewById(R.id.edit_investMoney);
		infoContainer = (LinearLayout) findViewById(R.id.ll_infoContainer);
		firstPaymentView = (TextView) findViewById(R.id.txt_firstPayment);
		stockHintView = (TextView) findViewById(R.id.txt_stockHint);
		amountTipView = (TextView) findViewById(R.id.txt_amountTip);
		lineView = findViewById(R.id.view_line);
		upperAmountView = (TextView) findViewById(R.id.txt_upperAmount);
		unitView = (TextView) findViewById(R.id.txt_unit);
		investMoneyLabel = (TextView) findViewById(R.id.txt_investMoney);
		companyInfoLayout = (LinearLayout) findViewById(R.id.ll_company_info);
		// Touching the scroll view takes focus from the amount field, which triggers its
		// focus-loss checks; returning false lets the scroll go on.
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				scrollView.requestFocus();
				return false;
			}
		});
		// Returns false so touches on the amount field keep their default handling.
		investMoneyEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		investMoneyEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {// 获取焦点变化事件
					@Override
					public void onFocusChange(View arg0, boolean hasFocus) {
						// On losing focus, reports only the first broken rule, in the order below
						// minimum, above remaining amount, off a step. It never hides the tip or
						// re-enables the button; the watcher does that. The unit word is joined
						// into the format pattern first, so a minimum of 1,000,000 fen at
						// unitScale 1,000,000 reads "低于起投金额1万元".
						if (!hasFocus) {
							Long min = Long.parseLong(productOrderModel.min_single);
							Long zengjin = Long.parseLong(productOrderModel.min_single_add);
							Long max = Long.parseLong(productOrderModel.max_single);
							Long remainAmount = Long.parseLong(productOrderModel.remain_amount);
							if (zengjin == 0) {
								ToastUtils.showToastText(OrderConfirmActivity.this, "最低追加金额不能为0元");
							} else {
								// 投资金额 小于 起购金额
								Long chu = (investAmount - min) % zengjin;
								String tipText;
								if ("2".equals(unitCode)) {// 元
									tipText = "元";
								} else {// 万元
									tipText = "万元";
								}
								if (investAmount < min) {
									tipText = String.format("低于起投金额%s" + tipText, min / unitScale);
									amountTipView.setText(tipText);
									amountTipView.setVisibility(View.VISIBLE);
									nextButton.setEnabled(false);
								} else if (investAmount > remainAmount) {
									tipText = String.format("已超过了%s" + tipText + "可投余额",
											remainAmount / unitScale);
									amountTipView.setText(tipText);
									amountTipView.setVisibility(View.VISIBLE);
									nextButton.setEnabled(false);
								} else if (chu != 0) {
									tipText = String.format("投资金额必须以%s" + tipText + "递增",
											zengjin / unitScale);
									amountTipView.setText(tipText);
									amountTipView.setVisibility(View.VISIBLE);
									nextButton.setEnabled(false);
								}
							}
						}
					}
				});
	}

	/**
	 * 展示产品下单信息
	 */
	private void showOrderInfo() {
		// Applies product settings to the layout. Unit "2" means yuan at 100 fen each with up to
		// 10 digits, and any other non-empty unit means 万元 at 1,000,000 fen each with up to 6
		// digits. Both caps keep the typed value times unitScale near 10^12, far inside the long
		// range. An empty unit keeps the 万元 scale but sets no length filter. Any exception
		// silently ends this try block, though the code after it still runs.
		try {
			if (!TextUtils.isEmpty(productOrderModel.getUnit())) {
				unitCode = productOrderModel.getUnit();
				if ("2".equals(productOrderModel.getUnit())) {
					unitScale = 100;
					unitView.setText("元");
					InputFilter[] filters = { new InputFilter.LengthFilter(10) };
					investMoneyEdit.setFilters(filters);// 设置输入框允许输入的最大字符长度
				} else {
					unitScale = 1000000;
					unitView.setText("万元");
					InputFilter[] filters = { new InputFilter.LengthFilter(6) };
					investMoneyEdit.setFilters(filters);// 设置输入框允许输入的最大字符长度
				}
			}
			// Only category "3" keeps the first-payment row, where the percentage shows as "x "
			// followed by the value.
			if (!productOrderModel.getProduct_category().equals("3")) {
				firstPaymentLayout.setVisibility(View.GONE);
			} else {
				if (!TextUtils.isEmpty(productOrderModel.getFirst_payment())) {
					firstPaymentView.setText("x " + productOrderModel.getFirst_payment());
				}
			}

			Long min = Long.parseLong(productOrderModel.min_single);
			Long zengjin = Long.parseLong(productOrderModel.min_single_add);
			Long remainAmount = Long.parseLong(productOrderModel.remain_amount);
			// The hint uses integer division, so a minimum of 1,500,000 fen in 万元 shows as 1; any
			// failure leaves the hint unset.
			try {
				if ("2".equals(unitCode)) {
					investMoneyEdit.setHint("" + min / unitScale + "元起投，" + zengjin / unitScale + "元递增");
				} else {
					investMoneyEdit.setHint("" + min / unitScale + "万起投，" + zengjin / unitScale + "万递增");
				}
			} catch (Exception e) {
			}
			// The risk level is passed on to the agreement dialog.
			riskLevel = Integer.parseInt(productOrderModel.risk_level);

			// 分配策略为3且剩余可投金额低于起投金额时，以起投金额作为剩余可投金额
			if ("3".equals(productOrderModel.stock_strategy) && remainAmount < min) {
				// This rewrites the model itself, so every later check reads the minimum as the
				// remaining amount.
				productOrderModel.setRemain_amount(productOrderModel.min_single);
			}

			TextView productNameView = (TextView) findViewById(R.id.txt_productName);
			productNameView.setText(productOrderModel.product_name);
			// The charge row is hidden only for charge_flag "1" without offline collection.
			if ("1".equals(productOrderModel.charge_flag) && !offlineCollect) {
				chargeLayout.setVisibility(View.GONE);
			} else {
				chargeLayout.setVisibility(View.VISIBLE);
			}

			if ("1".equals(productOrderModel.charge_flag)) {
				chargeLabel.setText(getString(R.string.newPay_includeCharge));
			} else if ("2".equals(productOrderModel.charge_flag)) {
				chargeLabel.setText(getString(R.string.newPay_otherCharge));
			}

			// The confirm detail holds riskDesc and items, which is read as text and parsed as a
			// JSON array; each item becomes one inflated name/value row in infoContainer.
			JSONObject detailObject = new JSONObject(productOrderModel.getOrderConfirmDetail());
			String items = detailObject.getString("items");
			riskDesc = detailObject.getString("riskDesc");
			JSONArray content = new JSONArray(items);
			for (int i = 0; i < content.length(); i++) {
				JSONObject jsonObj = content.optJSONObject(i);
				View itemView = getLayoutInflater().inflate(R.layout.pay_product_detail_item, null);
				TextView nameView = (TextView) itemView.findViewById(R.id.name);
				TextView valueView = (TextView) itemView.findViewById(R.id.value);
				nameView.setText(jsonObj.getString("name"));
				valueView.setText(jsonObj.getString("value"));
				infoContainer.addView(itemView);
			}
			// Button tips win over the expiration time; whichever is shown is coloured by
			// CommonUtil.toColoredHtml with two hex colours and rendered as HTML.
			if (!TextUtils.isEmpty(productOrderModel.getButtonTips())) {
				stockHintView.setText(Html.fromHtml(CommonUtil.toColoredHtml(productOrderModel.getButtonTips(), "ff7f25",
						"999999")));
				stockHintView.setVisibility(View.VISIBLE);
			} else if (!TextUtils.isEmpty(productOrderModel.getExpiration_time())) {
				stockHintView.setText(Html.fromHtml(CommonUtil.toColoredHtml(productOrderModel.getExpiration_time(), "ff7f25",
						"999999")));
				stockHintView.setVisibility(View.VISIBLE);
			} else {
				stockHintView.setVisibility(View.GONE);
				stockHintView.setText("");
			}
		} catch (Exception e) {

		}
		if (firstPaymentLayout.getVisibility() == View.GONE && chargeLayout.getVisibility() == View.GONE) {
			// lineView的作用是让外部的RelativeLayout在内部的两个RelativeLayout都隐藏时不显示边框外的背景色
			lineView.setVisibility(View.GONE);
		}
		// INVISIBLE hides the button but keeps its space in the layout.
		if (TextUtils.isEmpty(riskDesc)) {
			riskButton.setVisibility(View.INVISIBLE);
		} else {
			riskButton.setText(riskDesc);
		}

		// Collect type "2" relabels the amount field.
		if ("2".equals(productOrderModel.getCollectType())) {// 投保金额
			investMoneyLabel.setText("投保金额");
		}

		scrollView.setVisibility(View.VISIBLE);
		// 配置了分销机构信息时展示
		if (StringUtils.isNotEmpty(productOrderModel.getDistributionCompanyInfo())) {
			CommonUtil.showCompanyInfo(this, productOrderModel.getDistributionCompanyInfo(),
					companyInfoLayout);
		}
	}

	/**
	 * 弹出协议确认对话框
	 */
	private void showAgreementDialog() {
		// Shows the agreement dialog with the product name and risk level. Link taps carry tags 11
		// to 15, mapped to agreements 0 to 4, so a sixth agreement has no link handler, and a
		// missing index is caught and printed. Confirming places the order and closes the dialog.
		View.OnClickListener click = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch ((Integer) v.getTag()) {
				case 11:
					try {
						downloadAgreement(agreementList.get(0).getContent());
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 12:
					try {
						downloadAgreement(agreementList.get(1).getContent());
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 13:
					try {
						downloadAgreement(agreementList.get(2).getContent());
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 14:
					try {
						downloadAgreement(agreementList.get(3).getContent());
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 15:
					try {
						downloadAgreement(agreementList.get(4).getContent());
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
				}
			}
		};
		if (null != agreementSelectDialog) {
			agreementSelectDialog.dismiss();
		}
		agreementSelectDialog = new InvestTipsDialog(this, agreementList, productOrderModel.product_name, riskLevel,
				true, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						placeInvestOrder();
						agreementSelectDialog.dismiss();
					}
				}, click);
		agreementSelectDialog.show();
	}

	/**
	 * Places the order for the product's remaining amount when useRemainAmount is set, clearing
	 * the flag so it applies only once; otherwise uses the typed amount.
	 */
	private void placeInvestOrder() {
		if (useRemainAmount) {
			placeOrder(Long.parseLong(productOrderModel.remain_amount));
			useRemainAmount = false;
		} else {
			placeOrder(null);
		}
	}

	/**
	 * Passes the invoice, the agreement and insurance URLs, the order times, the amount, the
	 * payment types and the agreement lists to InvestConfirmActivity, then finishes this screen so
	 * back does not return to it. poseTypes is filled only by fetchValidPayments, which this path
	 * does not call.
	 */
	private void goToInvestConfirm() {
		Intent nextIntent = new Intent();
		nextIntent.setClass(this, InvestConfirmActivity.class);
		nextIntent.putExtra("invoiceId", placeOrderModel.getInvoiceId());
		if (null != contractYellowStrip) {
			nextIntent.putExtra("contractYellowStrip", contractYellowStrip);
		}
		nextIntent.putExtra("agreenment", productOrderModel.getAgreement_url());
		nextIntent.putExtra("insurance_notice", productOrderModel.getInsurance_notice());
		nextIntent.putExtra("place_time", placeOrderModel.getPlaceTime());
		nextIntent.putExtra("expire_time", placeOrderModel.getExpireTime());
		nextIntent.putExtra("amount", placeOrderModel.getAmount());
		Bundle bundle = new Bundle();
		bundle.putBoolean("is_trade_detail", false);
		bundle.putStringArray("pose_pay", poseTypes);
		// 协议标题和地址
		ArrayList<String> titles = new ArrayList<String>();
		ArrayList<String> urls = new ArrayList<String>();
		// titles and urls stay parallel, both in agreementList order.
		for (int i = 0; i < agreementList.size(); i++) {
			titles.add(agreementList.get(i).getName());
			urls.add(agreementList.get(i).getContent());
		}
		bundle.putStringArrayList("titles", titles);
		bundle.putStringArrayList("urls", urls);
		bundle.putString("orderId", placeOrderModel.orderId);
		bundle.putString("product_id", productId);
		nextIntent.putExtras(bundle);
		startActivity(nextIntent);
		finish();
	}

	/**
	 * 展示费用
	 */
	private void showFeeTips() {
		// 弹出手续费说明提示项
		int feeHint = R.string.fee_tips_instruction_extra_33;
		// Shows a fee explanation dialog. Offline collection shows the product's rate tips, or the
		// tier list when there are none. An entered amount shows the worked fee, and with no
		// amount a generic dialog is picked by charge_flag, category and subscription fee.
		if (offlineCollect) {
			// 线下收费
			// 弹出窗口提示
			if (null != productOrderModel && !TextUtils.isEmpty(productOrderModel.getRateTips())) {
				// 手续费线下支付提示
				if (null == rateTipsDialog) {
					// Built once and reused; it is only shown if not already showing.
					rateTipsDialog = new NoFeeTipsDialog(this, productOrderModel.getRateTips());
				}
				if (!rateTipsDialog.isShowing()) {
					rateTipsDialog.show();
				}
			} else {
				new FeeTipsDialog(this, rateList, unitCode).show();
			}
		} else if (0l != investAmount) {
			// 内部收费
			Double chargeValue = calcChargeFee(investAmount);
			FeeTipsDialog feeTipsDialog;
			if (2 == feeType) {
				// 按百分比收费
				if (productOrderModel.getProduct_category().equals("3")) {
					// Double.toString keeps the rate's short decimal form, so 0.015 times 100
					// gives 1.5, which MoneyUtils formats before the percent sign is added.
					BigDecimal feeRateDecimal = new BigDecimal(Double.toString(feeRate));
					String chargeFeeRatetext = MoneyUtils.format(feeRateDecimal
							.multiply(new BigDecimal("100")).doubleValue())
							+ "%";
					String chargeFeeExtraText;
					double chargeTotal = 0;
					// Target "1" charges on the whole amount and other targets on the first
					// payment; has_join_fee "1" adds the subscription fee and selects a different
					// hint string.
					if (productOrderModel.getSubscription_target().equals("1")) {
						chargeTotal = new BigDecimal(investAmount).multiply(feeRateDecimal).doubleValue();
						if (productOrderModel.getHas_join_fee().equals("1")) {
							chargeTotal += joinFee;
							feeHint = R.string.fee_tips_instruction_extra_4;
							chargeFeeExtraText = String.format("" + getString(R.string.fee_tips_instruction_extra_4),
									chargeFeeRatetext, MoneyUtils.format(joinFee / 100), MoneyUtils.format(chargeTotal / 100));
						} else {
							feeHint = R.string.fee_tips_instruction_extra_3;
							chargeFeeExtraText = String.format("" + getString(R.string.fee_tips_instruction_extra_3),
									chargeFeeRatetext, MoneyUtils.format(chargeTotal / 100));
						}
					} else {
						chargeTotal = new BigDecimal(firstPaymentAmount).multiply(feeRateDecimal).doubleValue();
						if (productOrderModel.getHas_join_fee().equals("1")) {
							feeHint = R.string.fee_tips_instruction_extra_44;
							chargeTotal += joinFee;
							chargeFeeExtraText = String.format(""
									+ getString(R.string.fee_tips_instruction_extra_44), chargeFeeRatetext,
									MoneyUtils.format(joinFee / 100), MoneyUtils.format(chargeTotal / 100));
						} else {
							feeHint = R.string.fee_tips_instruction_extra_33;
							chargeFeeExtraText = String.format(""
									+ getString(R.string.fee_tips_instruction_extra_33), chargeFeeRatetext,
									MoneyUtils.format(chargeTotal / 100));
						}
					}
					// The dialog receives first payment, total charges and their sum, each turned
					// from fen into yuan.
					feeTipsDialog = new FeeTipsDialog(this, chargeFeeExtraText, MoneyUtils.format(firstPaymentAmount / 100d),
							MoneyUtils.format(chargeTotal / 100), MoneyUtils.format((chargeTotal + firstPaymentAmount) / 100),
							true, feeHint, unitCode);

				} else {
					// 其他类产品
					feeHint = R.string.fee_tips_instruction_extra_1;
					// Here the rate text is the raw double string, for example "1.5%", and the fee
					// is recomputed from feeRate rather than taken from chargeValue.
					String chargeFeeRatetext = new BigDecimal(Double.toString(feeRate)).multiply(
							new BigDecimal("100")).doubleValue()
							+ "%";
					double chargeFeeV = new BigDecimal(feeRate).multiply(new BigDecimal(investAmount)).doubleValue();
					String chargeFeeVtext = MoneyUtils.format(chargeFeeV / 100);
					String chargeFeeExtraText = String.format("" + getString(R.string.fee_tips_instruction_extra_1),
							chargeFeeRatetext, chargeFeeVtext);
					feeTipsDialog = new FeeTipsDialog(this, chargeFeeExtraText, MoneyUtils.format(investAmount / 100d),
							MoneyUtils.format(chargeFeeV / 100), MoneyUtils.format((investAmount + chargeFeeV) / 100),
							false, feeHint, unitCode);
				}
			} else {
				// 按金额收费
				if (productOrderModel.getProduct_category().equals("3")
						&& productOrderModel.getHas_join_fee().equals("1")) {
					// Fixed-fee category "3" products with a subscription fee show subscription
					// fee plus charge on top of the first payment.
					feeHint = R.string.fee_tips_instruction_extra_5;
					String chargeFeeExtraText = String.format(
							getString(R.string.fee_tips_instruction_extra_5),
							MoneyUtils.format(joinFee / 100),
							MoneyUtils.format((joinFee + chargeValue) / 100));
					feeTipsDialog = new FeeTipsDialog(
							this,
							chargeFeeExtraText,
							MoneyUtils.format(firstPaymentAmount / 100d),
							MoneyUtils.format((joinFee + chargeValue) / 100),
							MoneyUtils.format((firstPaymentAmount + joinFee + chargeValue) / 100),
							true, feeHint, unitCode);
				} else {
					// Otherwise the fixed chargeFee is shown on top of the typed amount.
					feeHint = R.string.fee_tips_instruction_extra_2;
					String chargeFeeExtraText = String.format("" + getString(R.string.fee_tips_instruction_extra_2),
							chargeFee / 100);
					feeTipsDialog = new FeeTipsDialog(this, chargeFeeExtraText,
							MoneyUtils.format(investAmount / 100d),
							MoneyUtils.format(chargeFee / 100),
							MoneyUtils.format((investAmount + chargeFee) / 100),
							false, feeHint, unitCode);
				}
			}
			feeTipsDialog.show();
		} else {
			// 投资金额=0元
			FeeTipsDialog feeTipsDialog;
			// With no amount entered, charge_flag "1" picks one of three fixed dialogs by category
			// and subscription fee; other flags show the tier list.
			if (productOrderModel.charge_flag.equals("1")) {
				// 提供3种弹窗
				if (productOrderModel.getProduct_category().equalsIgnoreCase("3")) {
					if (productOrderModel.getHas_join_fee().equalsIgnoreCase("1")) {
						// 认购费
						feeTipsDialog = new FeeTipsDialog(this, true, true, unitCode);
					} else {
						// 无认购费
						feeTipsDialog = new FeeTipsDialog(this, false, true, unitCode);
					}
				} else {
					// 其它类产品
					feeTipsDialog = new FeeTipsDialog(this, false, false, unitCode);
				}
			} else {
				feeTipsDialog = new FeeTipsDialog(this, rateList, unitCode);
			}
			feeTipsDialog.show();
		}
	}

	/**
	 * 启动线下支付
	 */
	private void activateOfflinePay() {
		// Asks the server to enable offline payment for the placed order and posts the result text
		// as 1007, which moves on to fetchValidPayments; a missing result is caught and printed,
		// and the flow stops there.
		HashMap<String, Object> paramsMap = new HashMap<String, Object>(1);
		paramsMap.put("transactionId", placeOrderModel.orderId);

		String requestString = JsonRpc.buildRequestWithSession("1", "order.active_offline_pay", paramsMap);
		runInBackground(new MapRequestTask(requestString) {
			@Override
			protected void onSuccess(Map<?, ?> map) {
				hideLoading();
				try {
					String message = map.get("result").toString();
					sendMessageWithObject(1007, message);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			protected void onFailure(Map<?, ?> map) {
				super.onFailure(map);
			}
		});

	}

	/**
	 * 获取可用支付方式
	 */
	private void fetchValidPayments() {
		// Fetches valid payment methods for the invoice from a result holding userBankCard and
		// validPayment. It then opens RiskInvestActivity when the product has an agreement URL,
		// otherwise PayValidateActivity, passes the payment types, models and bank card, and
		// finishes this screen. A malformed result only shows a toast.
		HashMap<String, Object> paramsMap = new HashMap<String, Object>(3);
		paramsMap.put("invoiceId", placeOrderModel.getInvoiceId());

		String requestString = JsonRpc.buildRequestWithSession("1", "order.get_valid_payment", paramsMap);
		runInBackground(new MapRequestTask(requestString) {
			@Override
			protected void onSuccess(Map<?, ?> map) {
				hideLoading();
				String message = (String) map.get("result");
				try {
					JSONObject result = new JSONObject(message);
					String bankCardString = result.getString("userBankCard");
					userBankCard = JsonUtils.fromJson(bankCardString, UserBankCardModel.class);
					String paymentStr = result.getString("validPayment");
					LogUtil.debug("OrderConfirmActivity", "paymentStr=" + paymentStr);
					validPaymentList = JsonUtils.fromJsonList(paymentStr, PayValidPaymentModel.class);
					LogUtil.debug("OrderConfirmActivity", "validModels="
							+ (null != validPaymentList ? validPaymentList.size() : 0));
					if (null != validPaymentList && validPaymentList.size() > 0) {
						poseTypes = new String[validPaymentList.size()];
						for (int i = 0; i < validPaymentList.size(); i++) {
							poseTypes[i] = validPaymentList.get(i).getType();
						}
					}
					if (null != productOrderModel.getAgreement_url()
							&& productOrderModel.getAgreement_url().length() > 0) {
						// An existing nextIntent only gets a new target class and keeps its
						// earlier extras; orderId and isSuperSubProduct are added only to a newly
						// created intent.
						if (null != nextIntent) {
							nextIntent.setClass(getApplicationContext(), RiskInvestActivity.class);
						} else {
							nextIntent = new Intent(getApplicationContext(), RiskInvestActivity.class);
							nextIntent.putExtra("orderId", placeOrderModel.orderId);
							nextIntent.putExtra("isSuperSubProduct", "");
						}
						nextIntent.putExtra("product_id", productId);
						nextIntent.putExtra("agreenment", productOrderModel.getAgreement_url());
					} else {
						if (null != nextIntent) {
							nextIntent.setClass(getApplicationContext(), PayValidateActivity.class);
						} else {
							nextIntent = new Intent(getApplicationContext(), PayValidateActivity.class);
						}
					}
					nextIntent.putExtra("pose_pay", poseTypes);
					Bundle bundle = new Bundle();
					bundle.putSerializable("pose_validModels", (Serializable) validPaymentList);
					bundle.putSerializable("user_bankcard", userBankCard);
					nextIntent.putExtras(bundle);
					startActivity(nextIntent);
					finish();
				} catch (JSONException e) {
					ToastUtils.showToastText(OrderConfirmActivity.this, "支付方式获取异常，请稍后重试");
				}
			}

			@Override
			protected void onFailure(Map<?, ?> map) {
				super.onFailure(map);
			}
		});
	}

	/**
	 * 取消订单
	 */
	private void cancelOrder() {
		// Cancels the pending order named by the 11002 error behind a progress dialog; success
		// posts 1004, which closes the existing-order dialog and shows a toast. On failure the
		// base handling runs first and the progress dialog is hidden after it.
		HashMap<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("orderId", targetOrderId);
		String requestString = JsonRpc.buildRequestWithSession("1", "order.cancel_order", paramsMap);
		showProgressMessage("正在取消您的订单");
		runInBackground(new MapRequestTask(requestString) {
			@Override
			protected void onSuccess(Map<?, ?> map) {
				hideProgressDialog();
				try {
					sendEmptyMessage(1004);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			protected void onFailure(Map<?, ?> map) {
				super.onFailure(map);
				hideProgressDialog();
			}
		});
	}

	/**
	 * Dispatches this screen's messages: 1001 product loaded, 1002 order placed, 1003 pending
	 * order, 1004 cancel done, 1005 suggested amount, 1006 post-order routing, 1007 offline
	 * payment enabled.
	 */
	@Override
	protected void handleOtherMessage(Message msg) {
		if (msg.what == 1001) {
			try {
				// offlineCollect must be set before the tiers are parsed, because it decides
				// whether calRate is read.
				if ("3".equals(productOrderModel.getCollectType())) {
					offlineCollect = true;
				}

				// Each tier entry must carry all its keys; a missing one throws, and the catch
				// then skips the remaining tiers and all agreements, while showOrderInfo still
				// runs.
				JSONArray array = new JSONArray(productOrderModel.rate_list);
				for (int i = 0; i < array.length(); i++) {
					RateLevel tmpRateLevel = new RateLevel();
					tmpRateLevel.levelUpper = array.getJSONObject(i).getString("level_upper");
					tmpRateLevel.includeUpper = array.getJSONObject(i).getString("include_upper");
					tmpRateLevel.levelLower = array.getJSONObject(i).getString("level_lower");
					tmpRateLevel.includeLower = array.getJSONObject(i).getString("include_lower");
					tmpRateLevel.chargeFee = array.getJSONObject(i).getString("charge_fee");
					tmpRateLevel.rateFlag = array.getJSONObject(i).getString("rate_flag");
					if (offlineCollect) {
						// 线下收费时才匹配这个字段
						tmpRateLevel.calRate = array.getJSONObject(i).getString("calRate");
					}
					rateList.add(tmpRateLevel);
				}

				JSONArray arrayAgre = new JSONArray(productOrderModel.agreement);
				for (int i = 0; i < arrayAgre.length(); i++) {
					ModelAgreeList agrModel = new ModelAgreeList();
					arrayAgre.getJSONObject(i).getString("title");
					agrModel.setName(arrayAgre.getJSONObject(i).getString("title"));
					arrayAgre.getJSONObject(i).getString("url");
					agrModel.setContent(arrayAgre.getJSONObject(i).getString("url"));
					agreementList.add(agrModel);
				}

			} catch (JSONException e) {

			}
			showOrderInfo();

		} else if (1002 == msg.what) {
			sendAgreementMessage(placeOrderModel.invoiceId);
		} else if (1006 == msg.what) {
			LogUtil.debug("OrderConfirmActivity", "model.getAgreement_url()=" + productOrderModel.getAgreement_url());
			LogUtil.debug("OrderConfirmActivity", "Ifa.userInfo.getAccountStatusModel().getInvestmentConfirmation()="
					+ UserSession.userInfo.getAccountStatusModel().getInvestmentConfirmation());
			// With an agreement URL and the account's investment confirmation set to "1", offline
			// payment is enabled and the flow continues through 1007; otherwise it goes straight
			// to InvestConfirmActivity.
			if (!TextUtils.isEmpty(productOrderModel.getAgreement_url())
					&& "1".equals(UserSession.userInfo.getAccountStatusModel().getInvestmentConfirmation())) {
				// 跳转到下一个页面前，先通知服务器启用线下支付
				activateOfflinePay();
			} else {
				goToInvestConfirm();
			}
		} else if (msg.what == 1003) {
			// payToConfirm "1" lets the user only view the order, while other values put a cancel
			// action on the left button. That button does not dismiss the dialog itself; the 1004
			// message does after a successful cancel.
			if ("1".equals(payToConfirm)) {
				alertDialog = new CommonConfirmDialog(this, "提示", "您有一笔" + productOrderModel.product_name
						+ "的订单正在确认支付结果，请确认后再次下单", "暂不查看", "查看订单", new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						alertDialog.dismiss();
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						alertDialog.dismiss();
						Intent intent = new Intent(OrderConfirmActivity.this, TradeDetailActivity.class);
						intent.putExtra("transactionId", targetOrderId);
						startActivity(intent);
					}
				});
			} else {
				alertDialog = new CommonConfirmDialog(this, "提示", "您有一笔" + productOrderModel.product_name
						+ "的订单正在确认支付结果，请确认后再次下单", "直接取消", "查看订单", new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						cancelOrder();
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						alertDialog.dismiss();
						Intent intent = new Intent(OrderConfirmActivity.this, TradeDetailActivity.class);
						intent.putExtra("transactionId", targetOrderId);
						startActivity(intent);
					}
				});
			}
			alertDialog.show();
		} else if (msg.what == 1005) {
			// Builds the 11005 advice. Example in yuan units with needAmount 150,000, minAmount
			// 100,000 and 100,000 typed: the gap of 50,000 is below the minimum and 150,000 −
			// 200,000 is negative, so the tip offers only 1500元. Typing more than needAmount
			// reports a short remaining amount, and every other case keeps the default suggestion.
			String confirmText;
			String minAmountDesc;
			String tips;
			if ("2".equals(unitCode)) {
				confirmText = "购买" + (needAmount / unitScale) + "元";
				minAmountDesc = "元";
			} else {
				confirmText = "购买" + (needAmount / unitScale) + "万";
				minAmountDesc = "万元";
			}
			tips = "建议购买金额为" + (needAmount / unitScale);
			// 投资金额超过可购买金额，表示剩余可投的额度不足
			if (investAmount - needAmount > 0) {
				tips = "剩余可投金额不足，当前最多可投" + (needAmount / unitScale) + minAmountDesc;
			} else if (needAmount - investAmount > 0 && needAmount - investAmount < minAmount) {
				// 可购买金额不小于两倍最小金额时，建议尝试其他金额
				if (needAmount - 2 * minAmount >= 0) {
					tips = "为保证募集完成，你可以购买" + (needAmount / unitScale) + minAmountDesc + "或者尝试其他更小的金额";
				} else {
					tips = "为保证募集完成，你可以购买" + (needAmount / unitScale) + minAmountDesc;
				}
			}
			alertDialog = new CommonConfirmDialog(this, "提示", tips, "取消", confirmText,
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							alertDialog.dismiss();
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							alertDialog.dismiss();
							// Confirming places the order again for exactly needAmount.
							placeOrder(needAmount);
						}
					});
			alertDialog.show();
		} else if (msg.what == 1004) {
			if (null != alertDialog) {
				alertDialog.dismiss();
				ToastUtils.showSuccessToast(OrderConfirmActivity.this, "您的订单已取消", 2000);
			}
		} else if (msg.what == 1007) {
			fetchValidPayments();
		}

	}

	/**
	 * 重新加载数据
	 */
	@Override
	public void onReload() {
		// Clears tiers and agreements, then requests product.product_order. A parsed model also
		// yields the yellow-strip contract and posts 1001, while a null model only hides the
		// first-payment row.
		this.rateList.clear();
		this.agreementList.clear();
		HashMap<String, Object> map = new HashMap<String, Object>(1);
		map.put("product_id", this.productId);
		String requestString = JsonRpc.buildRequestWithSession("1", "product.product_order", map);
		runInBackground(new MapRequestTask(requestString) {
			@Override
			protected void onSuccess(Map<?, ?> map) {
				hideLoading();
				productOrderModel = JsonUtils.fromJson(map.get("result"), PayProductOrderModel.class);
				if (productOrderModel != null) {
					contractYellowStrip = JsonUtils.fromJson(productOrderModel.getContract_yellow_strip(),
							ContractYellowStrip.class);
					sendEmptyMessage(1001);
				} else {
					firstPaymentLayout.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * The info row opens the fee tips. The next button checks, in order, a non-zero step, the
	 * minimum, a product not sold out, a remaining amount at least the minimum, an amount within
	 * the remaining amount and an amount on a step, and the first failure shows a tip or toast.
	 * When all pass, has_order "1" shows the existing-order dialog and then the agreement dialog;
	 * otherwise the order is placed directly, with no agreement dialog.
	 */
	public void buttonOnclick(View v) {
		switch (v.getId()) {
		case R.id.btn_next:
			Long min = Long.parseLong(productOrderModel.min_single);
			Long zengjin = Long.parseLong(productOrderModel.min_single_add);
			Long maxDanbi = Long.parseLong(productOrderModel.max_single);
			Long remainAmount = Long.parseLong(productOrderModel.remain_amount);
			if (zengjin == 0) {
				ToastUtils.showToastText(OrderConfirmActivity.this, "最低追加金额不能为0元");
				break;
			}
			Long chu = (investAmount - min) % zengjin;
			// 提交时校验投资金额
			String tipText;
			if (investAmount < min) {
				if ("2".equals(unitCode)) {
					tipText = String.format("低于起投金额%s元", min / unitScale);
				} else {
					tipText = String.format("低于起投金额%s万元", min / unitScale);
				}
				amountTipView.setText(tipText);
				amountTipView.setVisibility(View.VISIBLE);
				nextButton.setEnabled(false);
			} else if (remainAmount == 0) {
				ToastUtils.showToastTextWithDuration(this, "产品已卖光", 2000);
			} else if (remainAmount < min) {
				ToastUtils.showToastTextWithDuration(this, "产品剩余可投金额不足", 2000);
			} else if (investAmount > remainAmount) {
				if ("2".equals(unitCode)) {
					tipText = String.format("已超过了%s元可投余额", remainAmount / unitScale);
				} else {
					tipText = String.format("已超过了%s万可投余额", remainAmount / unitScale);
				}
				amountTipView.setText(tipText);
				amountTipView.setVisibility(View.VISIBLE);
				nextButton.setEnabled(false);
			} else if (chu != 0) {
				if ("2".equals(unitCode)) {
					tipText = String.format("投资金额必须以%s元递增", zengjin / unitScale);
				} else {
					tipText = String.format("投资金额必须以%s万元递增", zengjin / unitScale);
				}
				amountTipView.setText(tipText);
				amountTipView.setVisibility(View.VISIBLE);
				nextButton.setEnabled(false);
			} else {
				if ("1".equals(productOrderModel.has_order)) {
					// 有单
					orderExistsDialog = new HasOrderDialog(this, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							orderExistsDialog.dismiss();
							showAgreementDialog();
						}
					});
					orderExistsDialog.show();
				} else {
					placeInvestOrder();
				}
			}
			break;
		case R.id.rl_info:
			showFeeTips();
			break;
		}
	}
}
