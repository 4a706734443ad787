/*
 * Drives a product reservation form: it fetches the product's order terms over JSON-RPC, turns the
 * entered amount into fee, join-fee and total figures, and checks it against the product's limits
 * before opening the confirmation screen. loadProductOrder stores the response in order and sends
 * message 2000, and handleOtherMessage then sets the unit, the rate brackets, the pay types, the
 * dates and the distributor rows. Each edit of the amount recalculates the figures in the
 * TextWatcher and schedules validateAmount one second later; that posts 2003 (show error) or 2004
 * (clear error). The date comes back from a chooser activity and the pay type from a popup, and
 * the next button is enabled only once the amount, the date and the pay type are all set. Money is
 * held in hundredths of a yuan and divided by 100 for display.
 */
package com.elravo.ifa.app.standard.ui.reserve;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.CompanyInfoModel;
import com.elravo.ifa.app.standard.model.OrderConfirmDetailModel;
import com.elravo.ifa.app.standard.model.PayTypeModel;
import com.elravo.ifa.app.standard.model.ProductInvoiceTypesModel;
import com.elravo.ifa.app.standard.model.ProductOrderConfirmModel;
import com.elravo.ifa.app.standard.model.ProductOrderModel;
import com.elravo.ifa.app.standard.model.ProductOrderRateModel;
import com.elravo.ifa.app.standard.model.ReserveDateModel;
import com.elravo.ifa.app.standard.piwik.PiwikTracking;
import com.elravo.ifa.app.standard.ui.pay.NoFeeTipsDialog;
import com.elravo.ifa.app.standard.ui.wheelview.PayTypePopup;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.log.LogUtil;
import com.elravo.king.framework.util.CommonUtil;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.JsonUtils;
import com.elravo.king.framework.util.MoneyUtils;
import com.elravo.king.framework.util.StringUtils;
import com.elravo.king.framework.util.ToastUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 认购信息填写
 * 
 * 说明：我的预约
 */
public class MyReserveActivity extends BaseHeadActivity {
	
	private String productId = "";//产品代码
	/**
	 * Set only when the order request succeeds; most handlers dereference it, so they assume
	 * message 2000 has already run.
	 */
	ProductOrderModel order;
	
	private OrderConfirmDetailModel orderConfirmDetail; // 订单详情
	private List<ProductOrderRateModel> rateList; // 费率
	private TextView productName;//产品名称
	private TextView productRisk;//风险等级
	private LinearLayout reserveMethodSelect; // 选择预约付款时间
	private TextView productSelectText;// 选择预约付款时间
	private LinearLayout payMethodSelect; // 选择预约付款方式
	private TextView paySelectText;// 选择预约付款方式
	private EditText payNumberInput;// 输入申购金额 
	private TextView paySignText;//万元、元标记
	
	
	private View firstPayView;//首期打款金额以divider
	private RelativeLayout firstPayLayout;
	private TextView firstPayNumber;//分期时用
		
	private View firstRateView;//手续费以divider
	private RelativeLayout firstRateLayout;
	private TextView firstRateNumber;
	private ImageView rateImage;//问号
	private TextView totalNumber;//金额总计
	private TextView totalBigNumber;//大写金额总计
	
	private LinearLayout mainLayout;
	private List<CompanyInfoModel> companyInfos = new ArrayList<CompanyInfoModel>(1);//代销机构信息
	private List<ProductInvoiceTypesModel> invoiceTypes = new ArrayList<ProductInvoiceTypesModel>();
	private List<PayTypeModel> payTypes = new ArrayList<PayTypeModel>();
	private LinearLayout bottomLayout;//用来装代销机构信息
	
	/**
	 * "2" means the amount is typed in yuan; any other value is treated as units of ten thousand
	 * yuan.
	 */
	private String unit = "1";
	/**
	 * Multiplier from a typed number to hundredths of a yuan: 100 for yuan, 1,000,000 for 万元 (1万元
	 * = 10,000 yuan = 1,000,000 hundredths).
	 */
	private int unitScale = 1000000;
	/**
	 * Set by calcFeeForAmount: 2 for a percentage bracket, 1 for a fixed or zero fee; showRateTips
	 * picks its dialog layout from it.
	 */
	private int feeMode = 0;
	/**
	 * Fraction, not percent: a bracket rate of "1.5" is stored as 0.015.
	 */
	private Double feeRate = 0.0d;
	/**
	 * Fee in hundredths of a yuan left by the last calcFeeForAmount call; goToConfirm sends it on
	 * together with joinFee.
	 */
	private Double feeAmount = 0.0d;
	private Double joinFee = 0.0d;//入会费
	private Long paymentAmount = 0L;//首期打款金额
	/**
	 * Typed amount times unitScale, e.g. 50 with 万元 gives 50,000,000.
	 */
	private Long investAmount = 0L;//投资金额
	/**
	 * True when collectType is "3" or the product category is "4"; it forces the fee row to show
	 * and fee calculation for installment products.
	 */
	private boolean feeIncluded = false;
	private int selectedRateIndex = 0;

	private NoFeeTipsDialog rateTipsDialog;//详情弹框
	
	/**
	 * "1" skips the stock and remaining-amount checks in both validators and gates the next button
	 * on message 2004.
	 */
	private String bookingType = "0";//预约类型
	/**
	 * Position returned by the date chooser and passed back to it so the previous choice can be
	 * shown again.
	 */
	private int payPosition = 0;
	
	private List<ReserveDateModel> reserveDates = new ArrayList<ReserveDateModel>();
	private String chosenDateKey;//时间key（json）
	private String chosenDateValue;//时间（显示）
	private  PayTypePopup payTypePicker;
	private String payTypeKey;//选择支付机构id(json)
	private String payTypeValue;//选择支付机构名称(显示)
	
	private LinearLayout goNextButton;//下一步
	
	private LinearLayout errorLayout;//错误提示
	private TextView errorText;//文字
	/**
	 * Written by validateAmount before it sends 2003, which copies it into errorText.
	 */
	private String errorMessage = "";
	
	/**
	 * 计算入会费
	 */
	private Double calcJoinFee(Double product_money){
		// join_precision must parse as an int here, since this parse is outside the try block.
		int precision = Integer.parseInt(order.getJoin_precision());
		Double join_fee = 0.0d;
		// If join_fee_x is missing or not numeric, the fee stays 0.
		try {
			join_fee = product_money * Double.parseDouble(order.getJoin_fee_x());
		} catch (Exception e) {}
		
		// Scales to whole units before rounding, e.g. 1,000,000 hundredths at join_fee_x "1" gives
		// 10,000 here. Precision 1 rounds to an integer, 2 to one decimal and 3 to two decimals;
		// any other value leaves it unrounded. The final *100 returns the result to hundredths.
		join_fee = (join_fee / 100.0);
		switch (precision) {
		case 1:
			join_fee = Math.round(join_fee) * 1.0d;
			break;
		case 2:
			join_fee = Math.round(join_fee * 10.0d) / 10.0d;
			break;
		case 3:
			join_fee = Math.round(join_fee * 100.0d) / 100.0d;
			break;
		}
		return join_fee * 100.0;
	}

	// 计算手续费
	private Double calcFeeForAmount(Long amount) {
		// The bracket is matched on investAmount, not on the amount argument, which only sizes a
		// percentage fee; for split-payment products the bracket is therefore chosen by the full
		// investment. Any exception, including a null rateList, is logged and yields 0.
		try {
			for (int index = 0; index < rateList.size(); index++) {
				Long level_upper = Long.parseLong(rateList.get(index).getLevel_upper());
				Long level_lower = Long.parseLong(rateList.get(index).getLevel_lower());
				
				String amount_rate = null;
				// A bracket matches when its upper bound is 0 (open-ended) and the amount is above
				// lower, when the amount lies strictly between the bounds, or when it equals a
				// bound whose include flag is "1". Example: lower 1,000,000, upper 3,000,000,
				// amount 2,000,000 matches.
				if (0L == level_upper && investAmount > level_lower ||
						investAmount > level_lower && investAmount < level_upper ||
						"1".equals(rateList.get(index).getInclude_lower()) && level_lower.equals(investAmount) ||
						"1".equals(rateList.get(index).getInclude_upper())
						&& level_upper.equals(investAmount)) {
					// collectType "3" reads the rate from calRate; every other type uses
					// charge_fee.
					if (!"3".equals(order.getCollectType()))
						amount_rate = rateList.get(index).getCharge_fee();
					else
						amount_rate = rateList.get(index).getCalRate();
					
					// Example: charge_fee "1.5" gives feeRate 0.015, and on an amount of 2,000,000
					// gives feeAmount 30,000, shown as 300.00.
					if ("2".equals(rateList.get(index).getRate_flag())) { // 百分比
						feeRate = new BigDecimal(amount_rate).multiply(
								new BigDecimal("0.01")).doubleValue(); // 手续费率
						feeAmount = new BigDecimal(feeRate).multiply(new BigDecimal(amount)).doubleValue();
						feeMode = 2;
					} else if ("1".equals(rateList.get(index).getRate_flag())) {
						feeAmount = Double.parseDouble(amount_rate);
						feeMode = 1;
					} else {
						feeMode = 1;
						feeRate = 0.0d;
						feeAmount = 0.0d;
					}
	
					
					// The first matching bracket wins, so the order of rateList decides between
					// overlapping ranges.
					selectedRateIndex = index;
					
					return feeAmount;
				} else {
					// A bracket that does not match clears the fee figures, so when nothing
					// matches they end at 0.
					feeRate = 0.0d;
					feeAmount = 0.0d;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0.0;
	}
	
	/**
	 * Debounces validation: the runnable validates only if the field still holds the same trimmed
	 * text after the delay. Typing "1" then "10" within a second leaves the first check comparing
	 * "1" with "10", so only the last edit is validated.
	 */
	private void verifyInputLater(final String text, long delayMillis) {
		uiHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if (text != null && text.equals(payNumberInput.getText().toString().trim())) {
					validateAmount();
				}
			}
		}, delayMillis);
		
	}
	
	
	private void initViews() {
		productName = (TextView) findViewById(R.id.reserve_product_name);
		productRisk = (TextView) findViewById(R.id.reserve_product_risk);
		reserveMethodSelect = (LinearLayout) findViewById(R.id.reservemethod_select);
		productSelectText = (TextView) findViewById(R.id.reserve_product_select);
		bindClickListener(R.id.reservemethod_select);
		
		payMethodSelect = (LinearLayout) findViewById(R.id.paymethod_select);
		paySelectText = (TextView) findViewById(R.id.pay_product_select);
		bindClickListener(R.id.paymethod_select);
		
		payNumberInput = (EditText) findViewById(R.id.reserve_pay_number);
		paySignText = (TextView) findViewById(R.id.reserve_pay_sign);
		firstPayView = findViewById(R.id.reserve_first_pay_view);
		firstPayLayout = (RelativeLayout) findViewById(R.id.reserve_first_pay_layout);
		firstPayNumber = (TextView) findViewById(R.id.reserve_first_pay_number);
		
		firstRateView = findViewById(R.id.reserve_first_rate_view);
		firstRateLayout = (RelativeLayout) findViewById(R.id.reserve_first_rate_layout);
		firstRateNumber = (TextView) findViewById(R.id.reserve_first_rate_number);
		
		rateImage = (ImageView) findViewById(R.id.reserve_rate_image);
		totalNumber = (TextView) findViewById(R.id.reserve_total_number);
		totalBigNumber = (TextView) findViewById(R.id.reserve_total_bignumber);
		
		mainLayout = (LinearLayout) findViewById(R.id.reserve_main_layout);
		bottomLayout = (LinearLayout) findViewById(R.id.user_bottom);
		
		errorLayout = (LinearLayout) findViewById(R.id.error_layout);
		errorText = (TextView) findViewById(R.id.error_show);
		
		goNextButton = (LinearLayout) findViewById(R.id.reserve_go_next);
		// Starts disabled; only messages 2004 and 2005 and the date result enable it.
		goNextButton.setEnabled(false);
		bindClickListener(R.id.reserve_go_next);
		bindClickListener(R.id.reserve_rate_image);
		
		payNumberInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 去掉开头多余的0
				if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
					// Drops one leading zero, e.g. "05" becomes "5"; the setText fires the watcher
					// again, so "005" is stripped in two passes, and the cursor is moved to the
					// end.
					payNumberInput.setText(s.subSequence(1, s.toString().length()));
					payNumberInput.setSelection(payNumberInput.getText().length());
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().length() > 0) {
					// Both the input filter length and the unit bound this product, keeping it
					// well inside the long range.
					investAmount = Long.parseLong(s.toString()) * unitScale;

					if (order != null
							&& order.getProduct_category().equals("3")) { // 分期
						if(!TextUtils.isEmpty(order.getFirst_payment())) { 
							if(s != null && !TextUtils.isEmpty(s.toString())) {
								paymentAmount = (Long.parseLong(s.toString()) * unitScale)
									* Long.parseLong(order.getFirst_payment()) / 100;
							}
						}
					}

					Double s_fee = 0.0d;
					Double s_total_fee = 0.0d;
					if (order.getProduct_category().equals("3")) { // 分期
						// Target "1" charges the fee on the whole investment; target "2" charges
						// it on the first payment only. In both cases the join fee is based on the
						// full investment.
						if (order.getSubscription_target().equals("1")) {
							if(order.getHas_join_fee().equals("1")) { 
								joinFee = calcJoinFee(investAmount * 1.0d);
							}
							if ("2".equals(order.getCharge_flag()) ||
									feeIncluded) {
								// 计算手续费
								s_fee = calcFeeForAmount(investAmount);
							}
						} else if (order.getSubscription_target().equals("2")) {
							if(order.getHas_join_fee().equals("1")) { 
								joinFee = calcJoinFee(investAmount * 1.0d);
							}
							if ("2".equals(order.getCharge_flag()) ||
									feeIncluded) {
								// 计算手续费
								s_fee = calcFeeForAmount(paymentAmount);
							}
						}

						// The installment total is what is paid now: first payment plus fee plus
						// join fee, converted to yuan.
						s_total_fee = (paymentAmount + s_fee + joinFee) / 100.0;

						firstRateNumber.setText(MoneyUtils.format((s_fee + joinFee) / 100));
						totalNumber.setText(MoneyUtils.format(s_total_fee));
						totalBigNumber.setText(CommonUtil.toChineseCapital(s_total_fee));
					} else { // 普通产品
						// 计算手续费
						s_fee = calcFeeForAmount(investAmount);
						// For ordinary products the fee is added to the total only when
						// charge_flag is "2"; otherwise the total is the bare investment and the
						// fee row is filled only when feeIncluded is set.
						s_total_fee = (s_fee + investAmount) / 100.0;

						if ("2".equals(order.getCharge_flag())) {
							totalNumber.setText(MoneyUtils.format(s_total_fee));
							totalBigNumber.setText(CommonUtil.toChineseCapital(s_total_fee));
							firstRateNumber.setText(MoneyUtils.format(s_fee / 100));
						} else {
							// 计算费率
							calcFeeForAmount(investAmount);
							totalNumber.setText(MoneyUtils.format(investAmount / 100.0));
							totalBigNumber.setText(CommonUtil.toChineseCapital(investAmount / 100.0));
							if (feeIncluded) {
								firstRateNumber.setText(MoneyUtils.format(s_fee / 100));
							}
						}
					}
					// Validation runs through the delayed check, so the error banner and the next
					// button lag the typing by one second.
					verifyInputLater(s.toString(), 1000l);
				} else {
					// Clearing the field resets every derived figure and disables the next button,
					// so a stale amount cannot be sent on.
					errorLayout.setVisibility(View.GONE);
					investAmount = 0L;
					totalNumber.setText("0.00");
					totalBigNumber.setText("大写：零");
					paymentAmount = 0L;
					joinFee = 0.0d;
					firstRateNumber.setText(MoneyUtils.format((0.0d)));
					goNextButton.setEnabled(false);
				}
			}
		});
	}
	
	/**
	 * uid is sent empty; the JSON-RPC request is built with the session, and parsing happens in
	 * the success callback before message 2000 hands the UI work to handleOtherMessage.
	 */
	private void loadProductOrder() {
		HashMap<String, Object> params = new HashMap<String, Object>(4);
		params.put("product_id", productId);
		params.put("uid", "");

		String jsonRpc = JsonRpc.buildRequestWithSession("1", "product.product_order", params);
		
		runInBackground(new MapRequestTask(jsonRpc, true) {

			@Override
			protected void onSuccess(Map<?, ?> result) {
				order = JsonUtils.fromJson(result.get("result"),
						ProductOrderModel.class);
				sendEmptyMessage(2000);
			}

			@Override
			protected void onFailure(Map<?, ?> responseMap) {
				super.onFailure(responseMap);
			}
		});
	}
	
	private void showOrderViews() {
		mainLayout.setVisibility(View.VISIBLE);
		// The first-payment row appears only for installment products; it starts hidden in the
		// layout.
		if(order.getProduct_category().equals("3")) {
			firstPayView.setVisibility(View.VISIBLE);
			firstPayLayout.setVisibility(View.VISIBLE);
		}
		if (feeIncluded) {
			firstRateView.setVisibility(View.VISIBLE);
			firstRateLayout.setVisibility(View.VISIBLE);
		} else {
			// The fee row is hidden only when charge_flag is "1" and there is no join fee; every
			// other case shows it.
			if("1".equals(order.getCharge_flag()) && order.getHas_join_fee().equals("0")) {  
				
				firstRateView.setVisibility(View.GONE);
				firstRateLayout.setVisibility(View.GONE);
			} else {
				firstRateView.setVisibility(View.VISIBLE);
				firstRateLayout.setVisibility(View.VISIBLE);
			}
		}
	}
	// 金额校验
	private void validateAmount() {
		// Limits come as strings in hundredths of a yuan and must parse as longs. A max_single of
		// 0 means no ceiling, and a min_single_add of 0 turns off the step check.
		Long minAmount = Long.parseLong(order.getMin_single());
		Long addAmount = Long.parseLong(order.getMin_single_add());
		// 最大可认购金额
		Long maxAmount = Long.parseLong(order.getMax_single());
		Long remainAmount = Long.parseLong(order.getRemain_amount());
		Long amount = investAmount;
		Long delta = amount - minAmount;
		Long amountRemain = 0 == addAmount ? 0L : delta % addAmount;
		
		String unitStr;
		if ("2".equals(unit)) { 
			unitStr = "元";
		} else {
			unitStr = "万元";
		}
		// Checks run in order and only the first failure is reported. Example in 万元: min
		// 100,000,000, step 10,000,000, amount 115,000,000 gives a remainder of 5,000,000, so the
		// message reads "100万元起投，以10万元的整数倍递增".
		if (amount < minAmount) {
			errorMessage = String.format("该产品的起投金额为%s"+unitStr, minAmount / unitScale);
			sendEmptyMessage(2003);
		} else if ((amount > maxAmount) && (0 != maxAmount)) {
			errorMessage = String.format("该产品的最大投资金额为%s"+unitStr, maxAmount / unitScale);
			sendEmptyMessage(2003);
		} else if ((0 == remainAmount) && (!"1".equals(bookingType))) {
			errorMessage = "该产品库存为0";
			sendEmptyMessage(2003);
		//剩余可投金额小于起投金额
		} else if ((remainAmount < minAmount) && (!"1".equals(bookingType))) {
			errorMessage = "产品剩余可投金额不足";
			sendEmptyMessage(2003);
		} else if ((amount > remainAmount) && (!"1".equals(bookingType))) {
			errorMessage = "剩余可投金额不足,当前最多可投"+ (remainAmount / unitScale) + unitStr;
			sendEmptyMessage(2003);
		} else if (amountRemain != 0) {
			errorMessage = (minAmount / unitScale) + unitStr + "起投，以" + (addAmount / unitScale) + unitStr + "的整数倍递增";
			sendEmptyMessage(2003);
		} else {
			// 2004 clears the banner; 2003 sets the text only when the banner is hidden, so a
			// second error while one is showing keeps the first text.
			sendEmptyMessage(2004);
		}
	}
	// 校验并跳转至下一页
	private void validateAndNext() {
		Long minAmount = Long.parseLong(order.getMin_single());
		Long addAmount = Long.parseLong(order.getMin_single_add());
		// 最大可认购金额
		Long maxAmount = Long.parseLong(order.getMax_single());
		Long remainAmount = Long.parseLong(order.getRemain_amount());
		String amountStr = "";
		// A zero step stops here with a toast, whereas validateAmount skips the step rule in that
		// case.
		if(0 == addAmount){
			ToastUtils.showToastText(this, "最低追加金额不能为0元");
		}else{
			Long amount = investAmount;
			Long delta = amount - minAmount;
			Long amountRemain = delta % addAmount;
			String unitStr;
			if ("2".equals(unit)) { 
				unitStr = "元";
			} else {
				unitStr = "万元";
			}
			// These are the same rules as validateAmount, shown as two-second toasts; any failure
			// returns before goToConfirm.
			if (amount < minAmount) {
				 amountStr = "该产品的起投金额为%s"+unitStr;
				ToastUtils.showToastTextWithDuration(this,
					String.format(amountStr , minAmount / unitScale), 2000);
					return;
			} else if ((amount > maxAmount) && (0 != maxAmount)) {
				amountStr = "该产品的最大投资金额为%s"+unitStr;
				ToastUtils.showToastTextWithDuration(this, 
					String.format(amountStr , maxAmount / unitScale), 2000);
				return;
			} else if ((0 == remainAmount) && (!"1".equals(bookingType))) {
				ToastUtils.showToastTextWithDuration(this, "产品已卖光", 2000);
				return;
			} else if ((remainAmount < minAmount) && (!"1".equals(bookingType))) {
				ToastUtils.showToastTextWithDuration(this, "产品剩余可投金额不足", 2000);
				return;
			} else if ((amount > remainAmount) && (!"1".equals(bookingType))) {
				ToastUtils.showToastTextWithDuration(this, 
					 "剩余可投金额不足,当前最多可投"+ (remainAmount / unitScale) + unitStr, 2000);
					return;
			} else if (amountRemain != 0) {
				ToastUtils.showToastTextWithDuration(this, (minAmount / unitScale) + unitStr + "起投，以" + (addAmount / unitScale) + unitStr + "的整数倍递增", 2000);
				return;
			}
			
			goToConfirm();
		}
	}

	private void goToConfirm() {
		PiwikTracking.trackPurchase("prisubs", "next", null, order.getProduct_name(), 
				order.getProduct_id(), null, null);
		ProductOrderConfirmModel ifaOrderConfirmModelInfo = new ProductOrderConfirmModel();
		Intent intent = new Intent(this, MyReserveConfirmActivity.class);
		ifaOrderConfirmModelInfo.setUnit(unit);
		// Totals are passed as formatted strings from the last fee calculation and from the
		// on-screen total, so they match what the user saw.
		ifaOrderConfirmModelInfo.setFee_money(MoneyUtils.format((feeAmount + joinFee)/100));
		ifaOrderConfirmModelInfo.setInvestAmount(investAmount.toString());
		ifaOrderConfirmModelInfo.setPaymentAmount(paymentAmount.toString());
		ifaOrderConfirmModelInfo.setMTotalAmount(totalNumber.getText().toString());
		ifaOrderConfirmModelInfo.setCharge_flag(order.getCharge_flag());
		ifaOrderConfirmModelInfo.setProduct_name(order.getProduct_name());
		ifaOrderConfirmModelInfo.setProduct_id(order.getProduct_id());
		ifaOrderConfirmModelInfo.setHas_join_fee(order.getHas_join_fee());
		ifaOrderConfirmModelInfo.setFirst_payment(paymentAmount.toString());
		// The confirm screen receives the serialized model under "order_confirm"; reservation_flag
		// is always "1" from this screen.
		ifaOrderConfirmModelInfo.setReservation_flag("1");
		ifaOrderConfirmModelInfo.setChoosePaydateKey(this.chosenDateKey);
		ifaOrderConfirmModelInfo.setDateValue(chosenDateValue);
		ifaOrderConfirmModelInfo.setChoosePayTypeKey(this.payTypeKey);
		ifaOrderConfirmModelInfo.setPayTypeValue(payTypeValue);
		ifaOrderConfirmModelInfo.setProduct_category(order.getProduct_category());
		ifaOrderConfirmModelInfo.setCollectType(order.getCollectType());
		ifaOrderConfirmModelInfo.setDistributionCompanyInfo(order.getDistributionCompanyInfo());
		// The trade type comes from the first contract type, or is empty when none were sent.
		if(invoiceTypes.size() > 0) {
			ifaOrderConfirmModelInfo.setTradeType(invoiceTypes.get(0).getType());
		}else
			ifaOrderConfirmModelInfo.setTradeType("");
		
		Bundle bundle = new Bundle();
		bundle.putSerializable("order_confirm", ifaOrderConfirmModelInfo);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * 详情
	 */
	private void showRateTips() {
		// In fee-included mode a single tips dialog is created once from rateTips and reused;
		// without tips text the bracket table is shown instead.
		if (feeIncluded) {
			
			if(order != null && !TextUtils.isEmpty(order.getRateTips())) {
				if(rateTipsDialog == null)
					rateTipsDialog = new NoFeeTipsDialog(this, order.getRateTips());
			
				if(!rateTipsDialog.isShowing()) {
					rateTipsDialog.show();
				}
			}else {
				FeeTipsDialog feeTipsDialog = new FeeTipsDialog(this,
						rateList, unit);
				feeTipsDialog.show();
			}
		} else {
			// With an amount entered the fee is recalculated first, on the first payment for
			// installment target "2" and otherwise on the investment, so feeMode and feeRate match
			// the dialog being built.
			if(0 != investAmount) { 
				Double money = calcFeeForAmount(order.getProduct_category().equals("3")
						&& order.getSubscription_target().equals("2") ? paymentAmount : investAmount);
				FeeTipsDialog feeTipsDialog;

				if (2 == feeMode ) { // 按百分比收取手续费
					
					if (order.getProduct_category().equals("3")) { // 分期
						String message;
						double feerate;
						int tipsId;
						// Building the BigDecimal from Double.toString keeps the rate as printed,
						// e.g. 0.015 rather than its binary expansion.
						BigDecimal feeRate_tmp = new BigDecimal(Double.toString(feeRate));
						String rateStr = MoneyUtils.format(feeRate_tmp.multiply(new BigDecimal("100")).doubleValue())
								+ "%";
						// Target "1" applies the rate to the whole investment and target "2" to
						// the first payment; the join fee is added to the fee figure only when
						// has_join_fee is "1", which also picks the message template.
						if(order.getSubscription_target().equals("1")) {
							feerate = new BigDecimal(investAmount).multiply(feeRate_tmp).doubleValue();
							if(order.getHas_join_fee().equals("1")) { 
								feerate += joinFee;
								tipsId = R.string.fee_tips_instruction_extra_4;
								message = String.format(
										getString(R.string.fee_tips_instruction_extra_4), rateStr,
										MoneyUtils.format(joinFee / 100),
										MoneyUtils.format(feerate / 100));
							} else {
								tipsId = R.string.fee_tips_instruction_extra_3;
								message = String.format(
										getString(R.string.fee_tips_instruction_extra_3), rateStr,
										MoneyUtils.format(feerate / 100));
							}
						}else {
							feerate = new BigDecimal(paymentAmount).multiply(feeRate_tmp).doubleValue();
							if(order.getHas_join_fee().equals("1")) { 
								tipsId = R.string.fee_tips_instruction_extra_44;
								feerate += joinFee;
								message = getString(R.string.fee_tips_instruction_extra_44);
								message = String.format(
										getString(R.string.fee_tips_instruction_extra_44), rateStr,
										MoneyUtils.format(joinFee / 100),
										MoneyUtils.format(feerate / 100));
							} else {
								tipsId = R.string.fee_tips_instruction_extra_33;
								message = getString(R.string.fee_tips_instruction_extra_33);
								message = String.format(
										getString(R.string.fee_tips_instruction_extra_33), rateStr,
										MoneyUtils.format(feerate / 100));
							}
						}

						feeTipsDialog = new FeeTipsDialog(
								this,
								message,
								MoneyUtils.format(paymentAmount / 100.0),
								MoneyUtils.format(feerate / 100),
								MoneyUtils.format((feerate + paymentAmount) / 100), true, tipsId, unit);
					} else { // 普通产品
						// This rate string concatenates the raw double, so 0.015 appears as
						// "1.5%".
						String rateStr = new BigDecimal(Double.toString(feeRate)).multiply(new BigDecimal("100"))
								.doubleValue()
								+ "%";
						double feerate = new BigDecimal(feeRate).multiply(new BigDecimal(investAmount)).doubleValue();
						String feevalue = MoneyUtils.format(feerate / 100);
						String message = String.format(
								getString(R.string.fee_tips_instruction_extra_1), rateStr,
								feevalue);
						String amountvalue = MoneyUtils.format(investAmount / 100.0);
						String totalvalue = MoneyUtils.format((investAmount + feerate) / 100);
						feeTipsDialog = new FeeTipsDialog(
								this,
								message,
								amountvalue,
								MoneyUtils.format(feerate / 100),
								totalvalue, false, R.string.fee_tips_instruction_extra_1, unit);
					}

				} else { // 定额或无手续费
					// Fixed or zero fees: installment products with a join fee show the join fee
					// plus the fixed fee; the rest show feeAmount alone, based on the first
					// payment for installments and on the investment otherwise.
					if(order.getProduct_category().equals("3") && order.getHas_join_fee().equals("1")) {  
						String message = String.format(
								getString(R.string.fee_tips_instruction_extra_5),
								MoneyUtils.format(joinFee / 100),
								MoneyUtils.format((joinFee+money) / 100));
						feeTipsDialog = new FeeTipsDialog(
								this,
								message,
								MoneyUtils.format(paymentAmount / 100.0),
								MoneyUtils.format((joinFee+money) / 100),
								MoneyUtils.format((paymentAmount + joinFee+money) / 100), true, R.string.fee_tips_instruction_extra_5, unit);
					} else {
						String message = String.format(
								getString(R.string.fee_tips_instruction_extra_2),
								MoneyUtils.format(feeAmount / 100));
						Long tipsAmount = order.getProduct_category().equals("3") ? paymentAmount : investAmount;
						feeTipsDialog = new FeeTipsDialog(
								this,
								message,
								MoneyUtils.format(tipsAmount / 100.0),
								MoneyUtils.format(feeAmount / 100),
								MoneyUtils.format((tipsAmount + feeAmount) / 100), order.getProduct_category().equals("3"), R.string.fee_tips_instruction_extra_2, unit);
					}
				}

				feeTipsDialog.show();
			}else {
				
				FeeTipsDialog feeTipsDialog;
				// With no amount entered, charge_flag "1" shows a generic dialog whose flags mark
				// join fee and installment; any other flag shows the bracket table.
				if(order.getCharge_flag().equals("1")) {  
					
					if(order.getProduct_category().equalsIgnoreCase("3")) { //分期
						if(order.getHas_join_fee().equalsIgnoreCase("1")) {
							 feeTipsDialog = new FeeTipsDialog(
									this, true, true, unit);
						}else {
							 feeTipsDialog = new FeeTipsDialog(
									this, false, true, unit);
						}
					}else  
					feeTipsDialog = new FeeTipsDialog(this, false,false, unit);
				}else {
					 feeTipsDialog = new FeeTipsDialog(this,
							rateList, unit);
				}
				feeTipsDialog.show();
			}
		}
	}

	@Override
	protected void handleOtherMessage(Message msg) {
		if (2000 == msg.what) {
			// Message 2000: the one-time setup after the order arrives. It must run before the
			// amount watcher or the validators use order, rateList or unitScale.
			if ("3".equals(order.getCollectType()) 
					|| "4".equals(order.getProduct_category()))
				feeIncluded = true;
			bookingType = order.getBooking_type();
			
			// An empty unit keeps the defaults (万元, scale 1,000,000) and leaves the input without
			// a length filter.
			if (!StringUtils.isEmpty(order.getUnit())) {
				unit = order.getUnit();
				if ("2".equals(order.getUnit())) {
					unitScale = 100;
					paySignText.setText("元");
					// 设置最多可输入的字符数
					InputFilter[] filters = new InputFilter[1];
					// Ten digits in yuan or six in 万元 bound the typed number.
					filters[0] = new InputFilter.LengthFilter(10);
					payNumberInput.setFilters(filters);
					
				} else {
					unitScale = 1000000;
					paySignText.setText("万元");
					// 设置最多可输入的字符数
					InputFilter[] filters = new InputFilter[1];
					filters[0] = new InputFilter.LengthFilter(6);
					payNumberInput.setFilters(filters);
				}
			}
			
			if (!StringUtils.isEmpty(order.getOrderConfirmDetail())) {
				orderConfirmDetail = JsonUtils.fromJson(
						order.getOrderConfirmDetail(), OrderConfirmDetailModel.class);
				productName.setText(orderConfirmDetail.getTitle());
				productRisk.setText(orderConfirmDetail.getRiskDesc());
			}
			
			if (!StringUtils.isEmpty(order.getRate_list())) {
				rateList = JsonUtils.fromJsonList(order.getRate_list(), ProductOrderRateModel.class);
			}
			
			// Hint example: min 100,000,000 and step 10,000,000 at scale 1,000,000 give
			// "100万起投，10万递增".
			Long minAmount = Long.parseLong(order.getMin_single());
			Long minSingleAdd = Long.parseLong(order.getMin_single_add());
			
			String amountStr = "";
			String addAmountStr = "";
			try {
				if ("2".equals(unit)) {
					amountStr = minAmount / unitScale + "元";
					addAmountStr = minSingleAdd / unitScale + "元";
					payNumberInput.setHint(amountStr + "起投，" + addAmountStr + "递增");
				} else {
					amountStr = (minAmount / unitScale) + "万";
					addAmountStr = (minSingleAdd / unitScale) + "万";
					payNumberInput.setHint(amountStr + "起投，" + addAmountStr + "递增");
				}
			} catch (Exception e) {}
			
			firstPayNumber.setText("X" + order.getFirst_payment() + "%");
			
			LogUtil.debug("paytype", "model.getContract_types()=" + order.getContract_types());
			if (!StringUtils.isEmpty(order.getContract_types())) {
				invoiceTypes = JsonUtils.fromJsonList(order.getContract_types(),
						ProductInvoiceTypesModel.class);
			}
			
			// Pay types come from the first contract type only. A single option is selected at
			// once, since the picker opens only when there are several.
			if (invoiceTypes != null && invoiceTypes.size() > 0) {
				payTypes = JsonUtils.fromJsonList(invoiceTypes.get(0).getInvoiceTypes(),
						PayTypeModel.class);
				
				if(payTypes != null && payTypes.size() == 1) {
					this.payTypeKey = payTypes.get(0).getType();
					paySelectText.setText(payTypes.get(0).getName());
					payTypeValue = payTypes.get(0).getName();
				}
			}
			// 预约日期列表
			if (!StringUtils.isEmpty(order.getTime_array())) {
				reserveDates = JsonUtils.fromJsonList(order.getTime_array(),
						ReserveDateModel.class);
			}
			
			mainLayout.setVisibility(View.VISIBLE);
			
			LogUtil.debug("paytype", "model.getDistributionCompanyInfo()=" + order.getDistributionCompanyInfo());
			if (!StringUtils.isEmpty(order.getDistributionCompanyInfo())) { 
				companyInfos = JsonUtils.fromJsonList(
						order.getDistributionCompanyInfo(), CompanyInfoModel.class);
				
				// The bottom area is shown for any non-empty list, even if no row ends up with
				// text.
				if(companyInfos.size() > 0) {
					LogUtil.debug("paytype", "!!!显示！！！！！！！！！！");
					bottomLayout.setVisibility(View.VISIBLE);
				} 
				for(int i = 0; i < companyInfos.size(); i++) {
					
					View eItem = this.layoutInflater.inflate(R.layout.product_bottom_item, null, false);
					// Type "1" uses the first badge and any other non-empty, non-"0" type the
					// second; empty or "0" hides the badge.
					if(!StringUtils.isEmpty(companyInfos.get(i).getType()) 
							&& !"0".equals(companyInfos.get(i).getType())) {
						ImageView ivProtect = (ImageView) eItem.findViewById(R.id.product_image);
						ivProtect.setVisibility(View.VISIBLE);
						
						if("1".equals(companyInfos.get(i).getType())) { 
							ivProtect.setBackgroundResource(R.drawable.base_1);
						} else {
							ivProtect.setBackgroundResource(R.drawable.base_2);
						}
						
					} else {
						
						((ImageView)eItem.findViewById(R.id.product_image)).setVisibility(View.GONE);
					}
					
					((TextView)eItem.findViewById(R.id.protect_name)).setText(companyInfos.get(i).getText()); 
					
					((TextView)eItem.findViewById(R.id.protect_name)).setTextColor(Color.parseColor(companyInfos.get(i).getColor()));
					
					// A row is built for every entry but added only when it has text.
					if(!StringUtils.isEmpty(companyInfos.get(i).getText()))
						bottomLayout.addView(eItem);
				}
			}
			showOrderViews();
		} else if (2002 == msg.what) {
			productSelectText.setText(chosenDateValue);
		} else if (2003 == msg.what) {
			if(errorLayout.getVisibility() == View.GONE) {
				errorLayout.setVisibility(View.VISIBLE);
				errorText.setText(errorMessage);
			}
		} else if (2004 == msg.what) {
			if(errorLayout.getVisibility() == View.VISIBLE) {
				errorLayout.setVisibility(View.GONE);
			}
			
			// The 2004 handler toggles the button only for booking type "1"; for other types it
			// leaves it as it is.
			if("1".equals(bookingType)) {
				if(!StringUtils.isEmpty(chosenDateKey) && !StringUtils.isEmpty(payTypeKey)) { 
					goNextButton.setEnabled(true);
				}else
					goNextButton.setEnabled(false);
			} 
		} else if(2005 == msg.what) {
			this.paySelectText.setText(payTypeValue);
			PiwikTracking.trackPurchase("prisubs", "choosepayway", null, order.getProduct_name(), 
					order.getProduct_id(), payTypeValue, null);
			// Same enabling rule as after choosing a date: an amount, a date key, a pay type key
			// and no visible error.
			if(investAmount != 0 && !StringUtils.isEmpty(chosenDateKey) && !StringUtils.isEmpty(payTypeKey) && errorLayout.getVisibility() == View.GONE) {
				goNextButton.setEnabled(true);
			}else
				goNextButton.setEnabled(false);
		}
	}

	
	@Override
	public void onViewClicked(int itemId) {
		switch (itemId) {
		case R.id.reservemethod_select:
			// Opens the date chooser only when dates exist; the result arrives in onActivityResult
			// with request code 100.
			if (!StringUtils.isEmpty(order.getTime_array())) {
				Intent intent = new Intent(this, ChooseReserveDateActivity.class);
				intent.putExtra("time_array", order.getTime_array());
				intent.putExtra("pay_positon", payPosition);
				intent.putExtra("company_info", order.getDistributionCompanyInfo());
				startActivityForResult(intent, 100);
			}
			break;
		case R.id.paymethod_select:
			// While the popup is showing, a tap does nothing; otherwise a new popup is built each
			// time, and only when there is more than one pay type.
			if(payTypePicker != null && payTypePicker.isShowing()) {
				;
			} else {
				if(payTypes != null && payTypes.size() > 1) { 
					payTypePicker =  new PayTypePopup(this, payTypes);
				} else return;
				
				payTypePicker.setOnPayTypeSelectedListener(new PayTypePopup.OnPayTypeSelectedListener() {
					
					@Override
					public void onPayTypeSelected(int selectId) {
						payTypeKey = payTypes.get(selectId).getType();
						payTypeValue = payTypes.get(selectId).getName();
						
						// Only the chosen pay type is marked, so the popup highlights it the next
						// time it opens.
						for(int i = 0; i < payTypes.size(); i++) {
							payTypes.get(i).setIsselect(false);
						}
						payTypes.get(selectId).setIsselect(true);
						
						sendEmptyMessage(2005);
					}
				});
				
				payTypePicker.showAtLocation(mainLayout, Gravity.BOTTOM, 0, 0);
			}
			break;
		case R.id.reserve_rate_image:
			showRateTips();
			break;
		case R.id.reserve_go_next:
			validateAndNext();
			break;
		}
	}

	// 处理选择预约日期返回的结果
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked. A null data intent throws at the first read, is caught and
		// logged, and leaves the earlier choice unchanged.
		switch (requestCode) {
		case 100:
			try {
				chosenDateKey = data.getStringExtra("pay_date_key"); // get选择的key
				chosenDateValue = data.getStringExtra("pay_date_value"); // get选择的value
				payPosition = data.getIntExtra("pay_postion", 0);
				
				PiwikTracking.trackPurchase("prisubs", "choosetime", null, order.getProduct_name(), 
						order.getProduct_id(), chosenDateValue, null);
				// Marks only the date whose key matches; an empty key leaves the flags as they
				// were.
				if(!StringUtils.isEmpty(chosenDateKey)) { 
					for(int i= 0; i < reserveDates.size(); i++) {
						if(chosenDateKey.equals(reserveDates.get(i).getKey())) {
							reserveDates.get(i).setIsselect(true);
						} else {
							reserveDates.get(i).setIsselect(false);
						}
					}
				}
				
				if(investAmount != 0 && !StringUtils.isEmpty(chosenDateKey) && !StringUtils.isEmpty(payTypeKey) && errorLayout.getVisibility() == View.GONE) {
					goNextButton.setEnabled(true);
				}else
					goNextButton.setEnabled(false);
				
				// The date label is updated through the handler, as message 2002.
				sendEmptyMessage(2002);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPageName("预约");
		updateTitle("预约");
		if (getIntent() != null) {
			productId = getIntent().getStringExtra("product_id");
		}
		
		// Views are bound before the request starts, because message 2000 writes into them.
		initViews();
		loadProductOrder();//拿与预约付款方式、预约日期等相关信息
	}
	
	@Override
	protected boolean hasLocalData() {
		// Always false, so the screen has no cached data to show before the request returns.
		return false;
	}
}
