/*
 * Lets a user edit an existing reservation order. It loads the product's order terms and the
 * stored booking in one batch request, pre-fills the form, recomputes fee and total as the amount
 * changes, validates the amount, and submits the change. Money is held in fen: the typed number is
 * multiplied by unitDivisor, which is 100 for yuan or 1,000,000 for ten-thousand yuan. Background
 * results and UI events meet in numbered handler messages: 2000 builds the form, 2003 and 2004
 * show or clear the validation error, 2002 and 2008 reflect picks, and 2009 confirms success. The
 * fee helpers write shared fields that showFeeDetails and the totals later read.
 */
package com.elravo.ifa.app.standard.ui.reserve;

import android.app.Activity;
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
import com.elravo.ifa.app.standard.model.ProductOrderModel;
import com.elravo.ifa.app.standard.model.ProductOrderRateModel;
import com.elravo.ifa.app.standard.model.ProductOrderSuperModel;
import com.elravo.ifa.app.standard.model.ReserveDateModel;
import com.elravo.ifa.app.standard.model.SuperBookingInforModel;
import com.elravo.ifa.app.standard.ui.pay.NoFeeTipsDialog;
import com.elravo.ifa.app.standard.ui.wheelview.PayTypePopup;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.log.LogUtil;
import com.elravo.king.framework.util.CommonUtil;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.JsonUtils;
import com.elravo.king.framework.util.StringUtils;
import com.elravo.king.framework.util.ToastUtils;
import com.elravo.king.framework.util.MoneyUtils;
import com.elravo.king.framework.widget.CommonAlertDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReserveEditActivity extends BaseHeadActivity {

    /**
     * Product whose order terms are requested under batch id 2005; read from the launching intent
     * in onCreate.
     */
    private String productId = "";
    /**
     * Existing reservation being edited; sent both to fetch the stored booking (id 2006) and with
     * the modification request.
     */
    private String orderId = "";
    private LinearLayout mainLayout;
    private LinearLayout errorLayout;
    private TextView errorText;
    /**
     * Order terms parsed when the 2005 response arrives; null until then, and most handlers
     * dereference it without a check.
     */
    ProductOrderModel productOrder;
    private OrderConfirmDetailModel orderConfirmDetail;
    private TextView productNameText;
    private TextView productRiskText;
    /**
     * Fee bands parsed from rate_list in message 2000; stays null when the product has none, in
     * which case computeChargeFee's loop throws, is caught and yields 0.
     */
    private List<ProductOrderRateModel> rateList;
    private List<CompanyInfoModel> companyInfoList = new ArrayList<CompanyInfoModel>(1);
    private LinearLayout bottomLayout;
    private LinearLayout payTypeLayout;
    private TextView payTypeText;
    private List<ProductInvoiceTypesModel> invoiceTypeList = new ArrayList<ProductInvoiceTypesModel>();
    private List<PayTypeModel> payTypeList = new ArrayList<PayTypeModel>();
    private PayTypePopup payTypePopup;
    private TextView unitText;
    private View firstPayDivider;
    private RelativeLayout firstPayLayout;
    private TextView firstPayText;
    private View firstRateDivider;
    private RelativeLayout firstRateLayout;
    private TextView firstRateText;
    private ImageView rateImage;
    private TextView totalText;
    private TextView totalBigText;
    private LinearLayout nextButton;
    /**
     * "2" means amounts are typed in yuan; any other value, including this default, means
     * ten-thousand yuan.
     */
    private String unitCode = "1";
    /**
     * Fen per typed unit: 1,000,000 for ten-thousand yuan, 100 for yuan. Example: typing 5 in
     * ten-thousand yuan gives amount 5,000,000 fen.
     */
    private int unitDivisor = 1000000;
    private EditText amountInput;
    /**
     * Kind of the last matched fee band: 2 for a percentage fee, 1 for a fixed fee or a band with
     * no recognised flag. showFeeDetails picks its wording from this.
     */
    private int rateFlag = 0;
    /**
     * Fraction, not percent, of the last percentage band; 1.2% is stored as 0.012.
     */
    private Double rateRatio = 0.00;
    /**
     * Fee in fen from the last matched band; reset to 0 while bands fail to match.
     */
    private Double rateFee = 0.00;
    /**
     * Participation fee in fen from computeJoinFee; only recomputed for package products that have
     * a join fee.
     */
    private Double joinFee = 0.00;
    /**
     * Down-payment share of amount in fen, used only for package products (category "3").
     */
    private Long firstPayAmount = 0L;
    /**
     * Current order amount in fen; 0 means nothing has been entered.
     */
    private Long amount = 0L;
    /**
     * Set in message 2000 when collectType is "3" or category is "4"; it forces the fee into the
     * total and keeps the fee row visible.
     */
    private boolean feeCharged = false;
    private int selectedRateIndex = 0;
    private LinearLayout reserveDateLayout;
    private TextView reserveDateText;
    private NoFeeTipsDialog rateTipsDialog;
    /**
     * "1" skips every stock check in checkAmount and submitNext, and lets message 2004 enable the
     * next button.
     */
    private String bookingType = "0";
    /**
     * Key of the chosen payment date; the next button stays disabled while this or invoiceTypeKey
     * is empty.
     */
    private String payDateKey;
    private String invoiceTypeKey;
    private String invoiceTypeName;
    private String dateValue = "";
    String[] responseStatus;
    SuperBookingInforModel superBookingInfo;
    ProductOrderSuperModel superOrder;
    /**
     * Position of the chosen date in dateList, passed to the date picker so it can preselect it.
     */
    private int dateIndex = 0;
    private List<ReserveDateModel> dateList = new ArrayList<ReserveDateModel>();
    /**
     * Written by checkAmount just before it posts 2003, which shows this text.
     */
    private String errorMessage = "";
    private CommonAlertDialog successDialog;

    /**
     * 根据基准金额算法计算手续费（费用单位是分）
     */
    private Double computeJoinFee(Double joinMoeny) { //**参与基数（单位是:分）
        // Precision is parsed outside the try, so a non-numeric join_precision throws out of this
        // method, while a bad join_fee_x only leaves the fee at 0.
        int bcType = Integer.parseInt(productOrder.getJoin_precision());
        Double ppp = 0.0;
        try {
            //手续费率(*0.01)*金额(分)=手续费（分）
            ppp = Double.parseDouble(productOrder.getJoin_fee_x()) * joinMoeny;

        } catch (Exception e) {

        }
        // From here ppp is treated as yuan so it can be rounded. Example: join_fee_x 0.0123 and
        // 100,000 fen give 1230, which becomes 12.3 here. Precision 1 rounds to 12 and returns
        // 1200; precision 2 keeps 12.3 and returns 1230.
        ppp = ppp / 100;
        switch (bcType) {
            case 1://元
                ppp = (double) (Math.round(ppp));
                break;
            case 2://角
                ppp = Math.round(ppp * 10) / 10.0;
                break;
            case 3://分
                ppp = Math.round(ppp * 100) / 100.0;
                break;
            // Any other precision value leaves the amount unrounded.
            default:
                break;
        }
        // Converts the rounded yuan value back to fen, the unit every caller adds to amounts.
        return ppp * 100;
    }

    /**
     * Finds the first band in rateList that the amount field falls in and returns that band's fee
     * in fen, computed on amo. For package products amo can be the down payment while the band is
     * still chosen by the full amount. As side effects it leaves rateRatio, rateFee, rateFlag and
     * selectedRateIndex describing the match for showFeeDetails. It returns 0 when no band matches
     * or anything throws.
     */
    private Double computeChargeFee(Long amo) {
        try {
            for (int i = 0; i < rateList.size(); i++) {
                Long ddd = Long.parseLong(rateList.get(i).getLevel_upper());//金额区间上线
                Long www = Long.parseLong(rateList.get(i).getLevel_lower());//金额区间下线

                // A band matches when its upper bound is 0 (no upper limit) and the amount is
                // above the lower bound, when the amount lies strictly between the bounds, or when
                // it equals a bound whose include flag is "1". Example: bounds 0 and 1,000,000
                // with include_upper "1" match 1,000,000, but they do not match 0 unless
                // include_lower is "1".
                if ((0L == ddd && amount > www) || (amount > www && amount < ddd) || ("1".equals(rateList.get(i).getInclude_lower()) && www.equals(amount)) || ("1".equals(rateList.get(i).getInclude_upper()) && ddd.equals(amount))) {
                    String rateStr;
                    // Products collected as type "3" take the rate from calRate instead of
                    // charge_fee.
                    if (!"3".equals(productOrder.getCollectType())) {
                        rateStr = rateList.get(i).getCharge_fee();
                    } else {
                        rateStr = rateList.get(i).getCalRate();
                    }


                    if ("2".equals(rateList.get(i).getRate_flag())) {//2按比例
                        // The band rate is a percent, so it is scaled to a fraction. Example:
                        // "1.2" on 5,000,000 fen gives rateRatio 0.012 and rateFee 60,000 fen,
                        // which is 600 yuan.
                        rateRatio = new BigDecimal(rateStr).multiply(new BigDecimal("0.01")).doubleValue();
                        rateFee = new BigDecimal(rateRatio).multiply(new BigDecimal(amo)).doubleValue();//用分计算
                        rateFlag = 2;
                    } else if ("1".equals(rateList.get(i).getRate_flag())) {//1按金额
                        // A fixed fee is read as fen, independent of the amount.
                        rateFee = Double.parseDouble(rateStr);
                        rateFlag = 1;
                    } else {
                        rateFlag = 1;
                        rateRatio = 0.00;
                        rateFee = 0.00;
                    }
                    selectedRateIndex = i;
                    return rateFee;
                } else {
                    // Clears values left over from an earlier call, so a miss on every band leaves
                    // rateFee 0. rateFlag keeps its previous value.
                    rateRatio = 0.00;
                    rateFee = 0.00;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0.0;
    }

    /**
     * Runs checkAmount() after delayMillis, which validates the amount and posts 2003 or 2004.
     */
    private void scheduleValidation(final String expectedAmount, final long delayMillis) {
        // A newer edit posts its own check, and this one only runs if the field still holds the
        // text it was scheduled for. Only the value left untouched for the whole delay gets
        // validated, and intermediate keystrokes produce no error messages.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (expectedAmount != null && expectedAmount.equals(amountInput.getText().toString().trim())) {
                    checkAmount();
                }
            }
        }, delayMillis);
    }

    private void initViews() {

        productNameText = (TextView) findViewById(R.id.reserve_product_name);
        productRiskText = (TextView) findViewById(R.id.reserve_product_risk);
        reserveDateLayout = (LinearLayout) findViewById(R.id.reservemethod_select);
        reserveDateText = (TextView) findViewById(R.id.reserve_product_select);
        // Each id registered here is handled by onViewClicked.
        bindClickListener(R.id.reservemethod_select);
        payTypeLayout = (LinearLayout) findViewById(R.id.paymethod_select);
        payTypeText = (TextView) findViewById(R.id.pay_product_select);
        bindClickListener(R.id.paymethod_select);
        amountInput = (EditText) findViewById(R.id.reserve_pay_number);
        unitText = (TextView) findViewById(R.id.reserve_pay_sign);
        firstPayDivider = (View) findViewById(R.id.reserve_first_pay_view);
        firstPayLayout = (RelativeLayout) findViewById(R.id.reserve_first_pay_layout);
        firstPayText = (TextView) findViewById(R.id.reserve_first_pay_number);
        firstRateDivider = (View) findViewById(R.id.reserve_first_rate_view);
        firstRateLayout = (RelativeLayout) findViewById(R.id.reserve_first_rate_layout);
        firstRateText = (TextView) findViewById(R.id.reserve_first_rate_number);
        rateImage = (ImageView) findViewById(R.id.reserve_rate_image);
        totalText = (TextView) findViewById(R.id.reserve_total_number);
        totalBigText = (TextView) findViewById(R.id.reserve_total_bignumber);
        mainLayout = (LinearLayout) findViewById(R.id.reserve_main_layout);
        bottomLayout = (LinearLayout) findViewById(R.id.user_bottom);
        errorLayout = (LinearLayout) findViewById(R.id.error_layout);
        errorText = (TextView) findViewById(R.id.error_show);
        bindClickListener(R.id.reserve_rate_image);
        nextButton = (LinearLayout) findViewById(R.id.reserve_go_next);
        bindClickListener(R.id.reserve_go_next);

        // Recomputes the fee, down payment and totals on every edit and schedules a delayed
        // validation. Clearing the field resets everything and disables submission.
        amountInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence cs, int arg1,
                                          int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2,
                                      int arg3) {
                // Strips one leading zero. Because setText fires this watcher again, "007" becomes
                // "07" and then "7", and the cursor is moved back to the end.
                if (cs.toString().startsWith("0") && cs.toString().trim().length() > 1) {
                    amountInput.setText(cs.subSequence(1, cs.toString().length()));
                    amountInput.setSelection(amountInput.getText().length());
                }
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                if (arg0.toString().length() > 0) {

                    // The input length filters from message 2000 (6 digits in ten-thousand yuan,
                    // 10 in yuan) keep this product below the long limit. Example: 999,999 ×
                    // 1,000,000 is about 10^12.
                    amount = Long.parseLong(arg0.toString()) * unitDivisor;

                    if (null != productOrder && productOrder.getProduct_category().equals("3")) {//打包产品
                        if (!TextUtils.isEmpty(productOrder.getFirst_payment()) && arg0 != null && !TextUtils.isEmpty(arg0.toString())) {
                            //首付
                            firstPayAmount = Long.parseLong(arg0.toString()) * unitDivisor * Long.parseLong(productOrder.getFirst_payment()) / 100;
                        }

                    }
                    Double rate = 0.00;
                    Double total = 0.00;
                    // Package products total down payment, fee and participation fee. Other
                    // products total amount and fee, or the amount alone.
                    if (productOrder.getProduct_category().equals("3"))//判断是否是打包产品
                    {
                        // Subscription target "1" charges the band fee on the full amount.
                        if (productOrder.getSubscription_target().equals("1"))//打包产品公式
                        {
                            if (productOrder.getHas_join_fee().equals("1"))//是否需要计算参与基数
                            {
                                joinFee = computeJoinFee(amount * 1.0);//单位是分
                            }

                            // The fee is only added to the total when charge_flag is "2" or
                            // feeCharged is set. Otherwise rate stays 0 and only the participation
                            // fee counts.
                            if ("2".equals(productOrder.getCharge_flag()) || feeCharged) {//前端扣手续费

                                rate = computeChargeFee(amount);
                            }
                        } else if (productOrder.getSubscription_target().equals("2")) {
                            // Subscription target "2" charges the band fee on the down payment
                            // instead of the full amount.
                            if (productOrder.getHas_join_fee().equals("1"))//是否需要计算参与基数
                            {
                                joinFee = computeJoinFee(amount * 1.0);//单位是分
                            }

                            if ("2".equals(productOrder.getCharge_flag()) || feeCharged) {//前端扣手续费

                                //首付算手续费
                                rate = computeChargeFee(firstPayAmount);

                            }

                        }
                        // The components are in fen and the division gives yuan for display.
                        // Example: 3,000,000 + 36,000 + 0 gives 30,360 yuan.
                        total = ((firstPayAmount + rate + joinFee) / 100);//单位是元


                        firstRateText.setText(MoneyUtils.format((rate + joinFee) / 100));
                        totalText.setText(MoneyUtils.format(total));
                        totalBigText.setText("大写：" + CommonUtil.toChineseCapital(total));
                    } else//非打包产品的套路公式一样的
                    {
                        rate = computeChargeFee(amount);//计算费率收益
                        total = ((rate + amount) / 100);
                        // Charge flag "2" shows the fee-inclusive total; other flags show the bare
                        // amount.
                        if ("2".equals(productOrder.getCharge_flag()))
                        {
                            totalText.setText(MoneyUtils.format(total));
                            totalBigText.setText("大写：" + CommonUtil.toChineseCapital(total));
                            firstRateText.setText(MoneyUtils.format(rate / 100));
                        } else
                        {
                            // Repeats the band lookup on the same amount, which only refreshes the
                            // fee fields showFeeDetails reads.
                            computeChargeFee(amount);
                            totalText.setText(MoneyUtils.format(amount / 100.0));
                            totalBigText.setText(CommonUtil.toChineseCapital(amount / 100.0));
                            if (feeCharged)
                            {

                                // The fee row is only filled when feeCharged, matching
                                // showOrderViews, which otherwise may hide it.
                                firstRateText.setText(MoneyUtils.format(rate / 100));
                            }

                        }
                    }

                    // Waits a second of no further typing before validating.
                    scheduleValidation(arg0.toString(), 1000L);
                } else {

                    // An empty field has nothing to validate, so any visible error is dropped
                    // along with the computed values.
                    errorLayout.setVisibility(View.GONE);
                    amount = 0L;
                    totalText.setText("0");
                    totalBigText.setText("大写：零");
                    firstPayAmount = 0L;
                    joinFee = 0.00;
                    firstRateText.setText(MoneyUtils.format(0.00));
                    nextButton.setEnabled(false);

                }

            }
        });
    }

    /**
     * 查看手续费细节
     */
    private void showFeeDetails() {
        // With feeCharged set, the product's own rate tips are preferred, shown in a single reused
        // dialog; without them the band list is shown.
        if (feeCharged)
        {
            if (null == productOrder || TextUtils.isEmpty(productOrder.getRateTips())) {
                new FeeTipsDialog(this, rateList, unitCode).show();
            } else {
                if (rateTipsDialog == null) {
                    rateTipsDialog = new NoFeeTipsDialog(this, productOrder.getRateTips());
                }
                if (!rateTipsDialog.isShowing()) {
                    rateTipsDialog.show();
                }
            }
        } else if (0L == amount)
        {
            // The two booleans passed to the generic dialog follow from the product: join fee
            // present, and package product.
            if (productOrder.getCharge_flag().equals("1"))
            {
                FeeTipsDialog dialog;
                if (productOrder.getProduct_category().equalsIgnoreCase("3")) {
                    if (productOrder.getHas_join_fee().equalsIgnoreCase("1")) {
                        dialog = new FeeTipsDialog(MyReserveEditActivity.this, true, true, unitCode);
                    } else {
                        dialog = new FeeTipsDialog(MyReserveEditActivity.this, false, true, unitCode);
                    }
                } else {
                    dialog = new FeeTipsDialog(MyReserveEditActivity.this, false, false, unitCode);
                }
                dialog.show();

            } else {

                new FeeTipsDialog(this, rateList, unitCode).show();
            }


        } else {
            //计算费率
            Double rate = computeChargeFee(amount);
            FeeTipsDialog dialog = null;
            // Default wording, kept for a package product with subscription target "2" and no join
            // fee.
            int rateRationResId = R.string.fee_tips_instruction_extra_33;
            if (2 == rateFlag) {
                if (productOrder.getProduct_category().equals("3"))//打包产品
                {
                    //百分之几
                    BigDecimal kkk = new BigDecimal(Double.toString(rateRatio));
                    BigDecimal mk = new BigDecimal("100");
                    String rateStrPercent = String.valueOf(MoneyUtils.format(kkk.multiply(mk).doubleValue())) + "%";
                    LogUtil.debug("myreserve", "1feePercentStr=" + rateStrPercent);
                    double hhh = 0.00;
                    String tips;
                    if (productOrder.getSubscription_target().equals("1")) {
                        // Subscription target "1" applies the percentage to the full amount; the
                        // else branch applies it to the down payment.
                        hhh = kkk.multiply(new BigDecimal(amount)).doubleValue();

                        if (productOrder.getHas_join_fee().equals("1"))//是否需要计算参与基数
                        {
                            rateRationResId = R.string.fee_tips_instruction_extra_4;
                            // The participation fee is added into the fee shown, so the tip and
                            // the dialog's fee figure both include it.
                            hhh += joinFee;
                            tips = String.format(getString(R.string.fee_tips_instruction_extra_4), rateStrPercent, MoneyUtils.format(joinFee / 100), MoneyUtils.format(hhh / 100));
                        } else {
                            rateRationResId = R.string.fee_tips_instruction_extra_3;
                            tips = String.format(getString(R.string.fee_tips_instruction_extra_3), rateStrPercent, MoneyUtils.format(hhh / 100));
                        }
                    } else {
                        //首付算手续费
                        hhh = kkk.multiply(new BigDecimal(firstPayAmount)).doubleValue();
                        if (productOrder.getHas_join_fee().equals("1"))//是否需要计算参与基数
                        {
                            rateRationResId = R.string.fee_tips_instruction_extra_44;
                            hhh += joinFee;
                            getString(R.string.fee_tips_instruction_extra_44);
                            tips = String.format(getString(R.string.fee_tips_instruction_extra_44), rateStrPercent, MoneyUtils.format(joinFee / 100), MoneyUtils.format(hhh / 100));
                        } else {
                            getString(R.string.fee_tips_instruction_extra_33);
                            tips = String.format(getString(R.string.fee_tips_instruction_extra_33), rateStrPercent, MoneyUtils.format(hhh / 100));
                        }
                    }
                    // The dialog receives down payment, fee and their sum, each converted from fen
                    // to yuan.
                    dialog = new FeeTipsDialog(this, tips,
                            MoneyUtils.format(firstPayAmount / 100.0),
                            MoneyUtils.format(hhh / 100),
                            MoneyUtils.format((hhh + firstPayAmount) / 100), true, rateRationResId, unitCode);

                } else//普通产品
                {
                    LogUtil.debug("myreserve", "2rateMoney=" + rateRatio);
                    BigDecimal kkk = new BigDecimal(Double.toString(rateRatio));
                    BigDecimal mk = new BigDecimal("100");
                    // Unlike the package branch, the percent text is not passed through
                    // MoneyUtils. Example: rateRatio 0.012 shows as "1.2%".
                    String rateStrPercent = String.valueOf(kkk.multiply(mk).doubleValue()) + "%";
                    LogUtil.debug("myreserve", "2feePercentStr=" + rateStrPercent);
                    double hhh = new BigDecimal(rateRatio).multiply(new BigDecimal(amount)).doubleValue();
                    String rateStr = MoneyUtils.format(hhh / 100);
                    String tips1 = String.format(getString(R.string.fee_tips_instruction_extra_1), rateStrPercent, rateStr);
                    dialog = new FeeTipsDialog(this, tips1,
                            MoneyUtils.format(amount / 100.0),
                            MoneyUtils.format(hhh / 100),
                            MoneyUtils.format((amount + hhh) / 100), false, R.string.fee_tips_instruction_extra_1, unitCode);
                }

            } else {
                // Fixed-fee wording: package products with a join fee show participation fee plus
                // band fee over the down payment; all other cases show rateFee over the full
                // amount.
                if (productOrder.getProduct_category().equals("3") && productOrder.getHas_join_fee().equals("1"))
                {
                    String tips = String.format(getString(R.string.fee_tips_instruction_extra_5), MoneyUtils.format(joinFee / 100), MoneyUtils.format((rate + joinFee) / 100));
                    dialog = new FeeTipsDialog(this, tips,
                            MoneyUtils.format(firstPayAmount / 100.0),
                            MoneyUtils.format((rate + joinFee) / 100),
                            MoneyUtils.format((firstPayAmount + joinFee + rate) / 100), true, R.string.fee_tips_instruction_extra_5, unitCode);
                } else {
                    String tips = String.format(getString(R.string.fee_tips_instruction_extra_2), MoneyUtils.format(rateFee / 100));
                    dialog = new FeeTipsDialog(this, tips,
                            MoneyUtils.format(amount / 100.0),
                            MoneyUtils.format(rateFee / 100),
                            MoneyUtils.format((amount + rateFee) / 100), false, R.string.fee_tips_instruction_extra_2, unitCode);
                }

            }
            // Every branch above assigns dialog, so it is non-null here.
            dialog.show();
        }
    }

    /**
     * Reveals the form once the order terms are known. The down-payment rows only appear for
     * package products, and the fee rows are hidden only for charge flag "1" with no join fee when
     * feeCharged is not set.
     */
    private void showOrderViews() {
        mainLayout.setVisibility(View.VISIBLE);
        if (productOrder.getProduct_category().equals("3")) {
            firstPayDivider.setVisibility(View.VISIBLE);
            firstPayLayout.setVisibility(View.VISIBLE);
        }
        if (feeCharged)
        {
            firstRateDivider.setVisibility(View.VISIBLE);
            firstRateLayout.setVisibility(View.VISIBLE);
        } else if ("1".equals(productOrder.getCharge_flag()) && productOrder.getHas_join_fee().equals("0"))
        {
            firstRateDivider.setVisibility(View.GONE);
            firstRateLayout.setVisibility(View.GONE);
        } else {
            firstRateDivider.setVisibility(View.VISIBLE);
            firstRateLayout.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Runs the checks in order and reports only the first failure through errorMessage and message
     * 2003. When all pass it posts 2004. Limits from the product are in fen, and messages divide
     * them by unitDivisor with integer division.
     */
    private void checkAmount() {
        Long minAmount = Long.parseLong(productOrder.getMin_single());
        Long addOptionsMinAmount = Long.parseLong(productOrder.getMin_single_add());
        Long maxAmount = Long.parseLong(productOrder.getMax_single());
        Long priceMinAmount = Long.parseLong(productOrder.getRemain_amount());
        // Checked before the modulo below, which would throw on a zero step.
        if (addOptionsMinAmount == 0l) {
            errorMessage = "最低追加金额不能为0元";
            sendEmptyMessage(2003);
            return;
        }
        // Amounts must be the minimum plus whole steps. Example: minimum 3,000,000 and step
        // 2,000,000 with amount 6,000,000 leaves 1,000,000. That triggers "3万元起投，以2万元的整数倍递增".
        Long stepAmount = (amount - minAmount) % addOptionsMinAmount;
        String unitName = "";
        if ("2".equals(unitCode)) {
            unitName = "元";
        } else {
            unitName = "万元";
        }
        if (amount < minAmount) {
            errorMessage = String.format("该产品的起投金额为%s" + unitName, minAmount / unitDivisor);
            sendEmptyMessage(2003);
            return;
        }
        // A maximum of 0 means no upper limit.
        if ((amount > maxAmount && maxAmount != 0l)) {
            errorMessage = String.format("该产品的最大投资金额为%s" + unitName, maxAmount / unitDivisor);
            sendEmptyMessage(2003);
            return;
        }
        // remain_amount is the stock still available; a booking type of "1" bypasses this and the
        // next two checks.
        if (priceMinAmount == 0l && !"1".equals(bookingType)) {
            errorMessage = "该产品库存为0";

            sendEmptyMessage(2003);
            return;
        }
        if ((priceMinAmount < minAmount) && !"1".equals(bookingType)) {

            errorMessage = "产品剩余可投金额不足";

            sendEmptyMessage(2003);
            return;
        }
        if ((amount > priceMinAmount) && !"1".equals(bookingType)) {

            errorMessage = "剩余可投金额不足," + "当前最多可投" + priceMinAmount / unitDivisor + unitName;

            sendEmptyMessage(2003);
            return;
        }
        // Reached only when amount is at least the minimum, so stepAmount cannot be negative here.
        if (stepAmount != 0) {
            errorMessage = minAmount / unitDivisor + unitName + "起投，" + "以" + addOptionsMinAmount / unitDivisor + unitName + "的整数倍递增";

            sendEmptyMessage(2003);
            return;
        } else {
            sendEmptyMessage(2004);
            return;
        }

    }


    /**
     * Repeats the amount checks from checkAmount() as toasts and only submits when all of them pass.
     * Booking type "1" skips all three stock checks.
     */
    private void submitNext() {

        // Reads the same product limits as checkAmount, in fen.
        Long minAmount = Long.parseLong(productOrder.getMin_single());
        Long addOptionsMinAmount = Long.parseLong(productOrder.getMin_single_add());
        Long maxAmount = Long.parseLong(productOrder.getMax_single());
        Long priceMinAmount = Long.parseLong(productOrder.getRemain_amount());
        if (addOptionsMinAmount == 0l) {
            ToastUtils.showToastText(this, "最低追加金额不能为0元");
            return;
        }
        // Kept after the zero-step check above so the modulo cannot divide by zero.
        Long stepAmount = (amount - minAmount) % addOptionsMinAmount;
        String unitName = "";
        if ("2".equals(unitCode)) {
            unitName = "元";
        } else {
            unitName = "万元";
        }
        if (amount < minAmount) {
            String invest = String.format("该产品的起投金额为%s" + unitName,
                    minAmount / unitDivisor);
            ToastUtils.showToastTextWithDuration(this, invest, 2000);
            return;
        }
        if ((amount > maxAmount && maxAmount != 0l)) {
            String invest = String.format("该产品的最大投资金额为%s" + unitName,
                    maxAmount / unitDivisor);
            ToastUtils.showToastTextWithDuration(this, invest, 2000);
            return;
        }
        if ((priceMinAmount == 0l) && !"1".equals(bookingType)) {
            String invest = "产品已卖光";
            ToastUtils.showToastTextWithDuration(this, invest, 2000);
            return;
        }
        if (priceMinAmount < minAmount && !"1".equals(bookingType)) {
            String invest = "产品剩余可投金额不足";
            ToastUtils.showToastTextWithDuration(this, invest, 2000);
            return;
        }
        if ((amount > priceMinAmount) && !"1".equals(bookingType)) {
            String invest = "剩余可投金额不足," + "当前最多可投" + priceMinAmount / unitDivisor + unitName;
            ToastUtils.showToastTextWithDuration(this, invest, 2000);
            return;
        }
        if (stepAmount != 0) {
            String invest = minAmount / unitDivisor + unitName + "起投，" + "以" + addOptionsMinAmount / unitDivisor + unitName + "的整数倍递增";
            ToastUtils.showToastTextWithDuration(this, invest, 2000);
            return;
        } else {

            // Only reached when every check passes; the request itself is built in submitModify.
            submitModify();

        }

    }

    /**
     * Fetches the order terms and the stored booking together. Each response is matched by its
     * batch id, not by position.
     */
    private void loadData() {

        showLoading();

        runInBackground(new ListRequestTask(buildQueryParams(), false) {

            @Override
            protected void onDataLoaded(List<JSONObject> result) {

                hideLoading();
                try {
                    // Element 0 is handed to handleErrorCode, which may end processing. A
                    // non-empty element 1 is an error text shown in a dialog with element 2, and
                    // the data is not parsed.
                    responseStatus = CommonUtil.parseResult(result);
                    if (handleErrorCode(responseStatus[0])) {
                        return;
                    }
                    if (!(StringUtils.isEmpty(responseStatus[1]))) {
                        String error = responseStatus[1];
                        showResultDialog(responseStatus[2], error);
                    } else {
                        for (JSONObject data : result) {
                            int id = data.getInt("id");
                            switch (id) {
                                case 2005:
                                    // Message 2000 is posted right away, and its handler reads
                                    // superBookingInfo to pre-fill the form; the batch lists 2006
                                    // ahead of 2005.
                                    productOrder = JsonUtils.fromJson(data.optString("result"),
                                            ProductOrderModel.class);
                                    sendEmptyMessage(2000);
                                    break;
                                case 2006:
                                    superBookingInfo = JsonUtils.fromJson(data.optString("result"),
                                            SuperBookingInforModel.class);

                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Records a generic request-failure text and hands it to the base handling of
                    // message 5.
                    responseStatus[1] = "数据请求异常";
                    sendEmptyMessage(5);
                }
            }
        });
    }

    /**
     * Nothing is cached, so each visit loads the order from the server.
     */
    @Override
    protected boolean hasLocalData() {

        return false;
    }

    /**
     * Builds a two-call batch from three lists kept in step: entry i of ids, methods and params
     * form call i. Here 2006 fetches the booking by orderId and 2005 fetches the product terms by
     * product_id.
     */
    private String buildQueryParams() {
        List<String> ids = new ArrayList<String>(2);
        List<String> methods = new ArrayList<String>(2);
        List<Map<String, Object>> params = new ArrayList<Map<String, Object>>(2);
        ids.add("2006");
        ids.add("2005");
        methods.add("order.super_booking_info");
        methods.add("product.product_order");
        Map<String, Object> bookingParams = new HashMap<String, Object>(1);
        bookingParams.put("orderId", orderId);
        params.add(bookingParams);
        Map<String, Object> productParams = new HashMap<String, Object>(2);
        productParams.put("product_id", productId);
        productParams.put("uid", "");
        params.add(productParams);
        return JsonRpc.buildBatchRequest(ids, methods, params);
    }

    /**
     * Sends the edited amount in fen, the chosen pay date and invoice type, and the first contract
     * type as tradeType. invoiceTypeList must therefore hold at least one entry here, or get(0)
     * throws.
     */
    private void submitModify() {
        Map<String, Object> params = new HashMap<String, Object>(4);

        params.put("uid", "");
        params.put("account_id", "");
        params.put("productId", productOrder.getProduct_id());
        params.put("amount", amount.toString());
        params.put("payTime", payDateKey);
        params.put("invoiceType", invoiceTypeKey);
        params.put("tradeType", invoiceTypeList.get(0).getType());
        params.put("orderId", orderId);

        String requestData = JsonRpc.buildRequestWithSession("1",
                "fa.super_booking", params);
        runInBackground(new MapRequestTask(requestData) {

            @Override
            protected void onSuccess(Map<?, ?> result) {
                hideLoading();
                // A result that does not parse leaves superOrder null and no success message is
                // posted.
                superOrder = JsonUtils.fromJson(result.get("result"),
                        ProductOrderSuperModel.class);
                if (null != superOrder) {
                    sendEmptyMessage(2009);
                }

            }

            @Override
            protected void onFailure(Map<?, ?> result) {
                // Failures are left entirely to the base task's handling.
                super.onFailure(result);
            }
        });
    }


    @Override
    protected void handleOtherMessage(Message msg) {
        // Message 2000 is posted from loadData when the terms arrive, 2003 and 2004 from
        // checkAmount, 2002 from onActivityResult, 2008 from the pay-type popup, and 2009 from
        // submitModify.
        switch (msg.what) {
            case 2000:
                // Collect type "3" or category "4" always include the fee in the total.
                if ("3".equals(productOrder.getCollectType()) || "4".equals(productOrder.getProduct_category()))
                {
                    feeCharged = true;
                }
                bookingType = productOrder.getBooking_type();

                // Unit "2" switches input to yuan; any other non-empty unit uses ten-thousand
                // yuan. Setting the filters replaces any existing input filters on the field.
                if (!StringUtils.isEmpty(productOrder.getUnit())) {
                    unitCode = productOrder.getUnit();
                    if ("2".equals(productOrder.getUnit())) {
                        unitDivisor = 100;
                        unitText.setText("元");
                        InputFilter[] fArray = new InputFilter[1];
                        fArray[0] = new InputFilter.LengthFilter(10);//10位数
                        amountInput.setFilters(fArray);
                    } else {
                        unitDivisor = 1000000;
                        unitText.setText("万元");
                        InputFilter[] fArray = new InputFilter[1];
                        fArray[0] = new InputFilter.LengthFilter(6);//6 位数
                        amountInput.setFilters(fArray);
                    }

                }

                if (!StringUtils.isEmpty(productOrder
                        .getOrderConfirmDetail())) {
                    orderConfirmDetail = JsonUtils.fromJson(
                            productOrder.getOrderConfirmDetail(), OrderConfirmDetailModel.class);
                    productNameText.setText(orderConfirmDetail.getTitle());
                    productRiskText.setText(orderConfirmDetail.getRiskDesc());
                }
                if (!StringUtils.isEmpty(productOrder.getRate_list())) {
                    rateList = JsonUtils.fromJsonList(productOrder.getRate_list(), ProductOrderRateModel.class);
                }

                Long minAmount = Long.parseLong(productOrder.getMin_single());
                Long addOptionsMinAmount = Long.parseLong(productOrder.getMin_single_add());
                try {
                    if ("2".equals(unitCode)) {
                        // Example: minimum 1,000,000 and step 1,000,000 in ten-thousand yuan give
                        // the hint "1万起投，1万递增".
                        amountInput.setHint(minAmount / unitDivisor + "元起投，" + addOptionsMinAmount / unitDivisor + "元递增");
                    } else {
                        amountInput.setHint(minAmount / unitDivisor + "万起投，" + addOptionsMinAmount / unitDivisor + "万递增");
                    }

                } catch (Exception e) {

                }


                // Example: first_payment "30" shows "X30%".
                firstPayText.setText("X" + productOrder.getFirst_payment() + "%");

                if (!StringUtils.isEmpty(productOrder.getContract_types())) {
                    invoiceTypeList = JsonUtils.fromJsonList(
                            productOrder.getContract_types(),
                            ProductInvoiceTypesModel.class);
                }//合同类型
                // Pay types come only from the first contract type's invoiceTypes.
                if (null != invoiceTypeList && invoiceTypeList.size() > 0) {
                    payTypeList = JsonUtils.fromJsonList(invoiceTypeList.get(0).getInvoiceTypes(), PayTypeModel.class);
                }

                if (!StringUtils.isEmpty(productOrder.getTime_array())) {
                    dateList = JsonUtils.fromJsonList(productOrder.getTime_array(), ReserveDateModel.class);//日期列表
                }
                mainLayout.setVisibility(View.VISIBLE);
                //底部
                if (!StringUtils.isEmpty(productOrder.getDistributionCompanyInfo())) {
                    // Each entry adds one footer row. Type empty or "0" hides the icon, "1" uses
                    // base_1 and any other value uses base_2. Color.parseColor throws if an
                    // entry's color string is not a valid color.
                    companyInfoList = JsonUtils.fromJsonList(productOrder.getDistributionCompanyInfo(), CompanyInfoModel.class);
                    if (companyInfoList.size() > 0) {
                        bottomLayout.setVisibility(View.VISIBLE);
                    }
                    for (int i = 0; i < companyInfoList.size(); i++) {
                        View view = layoutInflater.inflate(R.layout.product_bottom_item,
                                null, false);
                        if (StringUtils.isEmpty(companyInfoList.get(i)
                                .getType()) || ("0".equals(companyInfoList.get(i).getType()))) {
                            ((ImageView) view.findViewById(R.id.product_image))
                                    .setVisibility(View.GONE);
                        } else {
                            ((ImageView) view.findViewById(R.id.product_image))
                                    .setVisibility(View.VISIBLE);
                            if ("1".equals(companyInfoList.get(i).getType())) {
                                ((ImageView) view.findViewById(R.id.product_image))
                                        .setBackgroundResource(R.drawable.base_1);
                            } else {
                                ((ImageView) view.findViewById(R.id.product_image))
                                        .setBackgroundResource(R.drawable.base_2);
                            }

                        }

                        ((TextView) view.findViewById(R.id.protect_name)).setText(companyInfoList.get(i).getText());
                        ((TextView) view.findViewById(R.id.protect_name))
                                .setTextColor(Color.parseColor(companyInfoList.get(i).getColor()));
                        // Rows with empty text are inflated but never attached.
                        if (!StringUtils.isEmpty(companyInfoList.get(i).getText())) {
                            bottomLayout.addView(view);
                        }


                    }

                }

                // A stored booking means the form is pre-filled for editing.
                if (null != superBookingInfo)//修改
                {

                    LogUtil.debug("paytype", "timeArrayModels=" + dateList.size());
                    LogUtil.debug("paytype", "choosePaydateKey=" + payDateKey);
                    // The stored amount is in fen and the field takes units. Setting it fires the
                    // watcher, which recomputes totals and schedules validation of this value.
                    amountInput.setText("" + Long.parseLong(superBookingInfo.getAmount()) / unitDivisor);
                    payDateKey = superBookingInfo.getPayTime();
                    // Marks the stored pay date in dateList and keeps its index for the picker. If
                    // the key matches none, dateValue keeps its previous text.
                    if ((!StringUtils.isEmpty(payDateKey)) && null != dateList && dateList.size() > 0) {
                        for (int i = 0; i < dateList.size(); i++) {
                            if (payDateKey.equals(dateList.get(i).getKey())) {
                                dateList.get(i).setIsselect(true);
                                dateValue = dateList.get(i).getValue();
                                dateIndex = i;
                            }
                        }

                        LogUtil.debug("paytype", "dateValue=" + dateValue);

                        reserveDateText.setText(dateValue);
                    }
                    invoiceTypeKey = superBookingInfo.getInvoiceType();
                    // Marks only the stored invoice type as selected so the popup opens on it.
                    if ((!StringUtils.isEmpty(invoiceTypeKey)) && null != payTypeList && payTypeList.size() > 0) {
                        for (int i = 0; i < payTypeList.size(); i++) {
                            if (invoiceTypeKey.equals(payTypeList.get(i).getType())) {
                                payTypeList.get(i).setIsselect(true);
                                invoiceTypeName = payTypeList.get(i).getName();
                            } else {
                                payTypeList.get(i).setIsselect(false);
                            }
                            payTypeText.setText(invoiceTypeName);
                        }
                    }

                    if (!StringUtils.isEmpty(superBookingInfo.getAmount())) {
                        // setAmount takes the fen value directly, so the totals match the stored
                        // amount even if it is not a whole number of units.
                        setAmount(superBookingInfo.getAmount());
                    }

                }

                // Runs after the pre-fill so the row visibility reflects feeCharged and the
                // product flags.
                showOrderViews();

                break;
            case 2002:
                reserveDateText.setText(dateValue);
                break;
            case 2003:
                // The message text is replaced each time. Message 2004 hides
                // it again.
                if (errorLayout.getVisibility() == View.GONE) {
                    errorLayout.setVisibility(View.VISIBLE);
                }
                errorText.setText(errorMessage);
                break;
            case 2004:
                if (errorLayout.getVisibility() == View.VISIBLE) {
                    errorLayout.setVisibility(View.GONE);
                }
                // Only booking type "1" enables the button here. For other types a passing check
                // leaves the button as the date and pay-type handlers last set it.
                if ("1".equals(bookingType)) {
                    if (!StringUtils.isEmpty(payDateKey) && !StringUtils.isEmpty(invoiceTypeKey)) {
                        nextButton.setEnabled(true);
                    } else {
                        nextButton.setEnabled(false);
                    }
                }
                break;
            case 2007:
                // Re-applies the stored booking's pay date and invoice type, updating the date
                // label.
                payDateKey = superBookingInfo.getPayTime();

                if (!StringUtils.isEmpty(payDateKey) && null != dateList && dateList.size() > 0) {
                    for (int i = 0; i < dateList.size(); i++) {

                        if (payDateKey.equals(dateList.get(i).getKey())) {
                            dateList.get(i).setIsselect(true);
                            dateValue = dateList.get(i).getValue();
                        }

                    }
                }
                reserveDateText.setText(dateValue);
                invoiceTypeKey = superBookingInfo.getInvoiceType();


                break;
            case 2008:

                payTypeText.setText(invoiceTypeName);
                // Submission needs a non-zero amount, both choices made and no validation error on
                // screen; onActivityResult applies the same rule.
                if (amount != 0 && !StringUtils.isEmpty(payDateKey) && !StringUtils.isEmpty(invoiceTypeKey) && errorLayout.getVisibility() == View.GONE) {
                    nextButton.setEnabled(true);
                } else {
                    nextButton.setEnabled(false);
                }
                break;
            case 2009:
                // Confirms the edit; closing the dialog is the only path back to the caller from
                // here.
                successDialog = new CommonAlertDialog(MyReserveEditActivity.this, "", "预约订单修改成功", "我知道了", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (null != successDialog) {
                            successDialog.dismiss();
                            successDialog = null;

                        }
                        // the result has to be set before finish() to reach the caller
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                });
                successDialog.show();

                break;
            default:
                break;
        }

    }

    /**
     * Recomputes the fee, down payment and totals for an amount given in fen, not in typed units,
     * so no unitDivisor is applied. Example: "5000000" with first_payment "30" gives
     * firstPayAmount 1,500,000. It mirrors the watcher's calculation but schedules no validation.
     */
    public void setAmount(String arg0) {


        amount = Long.parseLong(arg0);

        if (null != productOrder && productOrder.getProduct_category().equals("3")) {//打包产品

            if (!TextUtils.isEmpty(productOrder.getFirst_payment()) && !TextUtils.isEmpty(arg0)) {
                //首付
                firstPayAmount = Long.parseLong(arg0) * Long.parseLong(productOrder.getFirst_payment()) / 100;
            }

        }
        Double rate = 0.00;
        Double total = 0.00;
        // productOrder must already be loaded here; only the first-payment step above checks it
        // for null.
        if (productOrder.getProduct_category().equals("3"))//判断是否是打包产品
        {
            if (productOrder.getSubscription_target().equals("1"))//打包产品公式
            {
                if (productOrder.getHas_join_fee().equals("1"))//是否需要计算参与基数
                {
                    joinFee = computeJoinFee(amount * 1.0);//单位是分
                }

                if ("2".equals(productOrder.getCharge_flag()) || feeCharged) {//前端扣手续费

                    rate = computeChargeFee(amount);
                }
            } else if (productOrder.getSubscription_target().equals("2")) {
                if (productOrder.getHas_join_fee().equals("1"))//是否需要计算参与基数
                {
                    joinFee = computeJoinFee(amount * 1.0);//单位是分
                }

                if ("2".equals(productOrder.getCharge_flag()) || feeCharged) {//前端扣手续费

                    //首付算手续费
                    rate = computeChargeFee(firstPayAmount);

                }

            }
            total = ((firstPayAmount + rate + joinFee) / 100);//单位是元


            firstRateText.setText(MoneyUtils.format((rate + joinFee) / 100));
            totalText.setText(MoneyUtils.format(total));
            totalBigText.setText("大写：" + CommonUtil.toChineseCapital(total));
        } else//非打包产品的套路公式一样的
        {
            rate = computeChargeFee(amount);//计算费率收益
            total = ((rate + amount) / 100);
            if ("2".equals(productOrder.getCharge_flag()))
            {
                totalText.setText(MoneyUtils.format(total));
                totalBigText.setText("大写：" + CommonUtil.toChineseCapital(total));
                firstRateText.setText(MoneyUtils.format(rate / 100));
            } else
            {
                // As in the watcher, this repeat call only refreshes the fee fields for
                // showFeeDetails.
                computeChargeFee(amount);
                totalText.setText(MoneyUtils.format(amount / 100.0));
                totalBigText.setText(CommonUtil.toChineseCapital(amount / 100.0));
                if (feeCharged)
                {

                    firstRateText.setText(MoneyUtils.format(rate / 100));
                }

            }
        }
    }


    @Override
    public void onViewClicked(int viewId) {
        switch (viewId) {
            // Opens the date picker with request code 100, which onActivityResult handles, passing
            // the current index so the picker can preselect it.
            case R.id.reservemethod_select:
                if (!StringUtils.isEmpty(productOrder.getTime_array())) {
                    Intent intent = new Intent(this, ChooseReserveDateActivity.class);
                    intent.putExtra("time_array", productOrder.getTime_array());
                    intent.putExtra("pay_positon", dateIndex);
                    intent.putExtra("company_info", productOrder.getDistributionCompanyInfo());
                    startActivityForResult(intent, 100);

                }
                break;
            case R.id.paymethod_select:

                // Ignores taps while the popup is open so only one is on screen.
                if ((null != payTypePopup && payTypePopup.isShowing())) {
                    return;
                }
                // A single pay type leaves nothing to choose, so no popup is shown.
                if (null != payTypeList && payTypeList.size() > 1) {
                    payTypePopup = new PayTypePopup(this, payTypeList);
                    payTypePopup.setOnPayTypeSelectedListener(new PayTypePopup.OnPayTypeSelectedListener() {
                        @Override
                        public void onPayTypeSelected(int arg0) {
                            // The pick is reflected in the label and the button state through
                            // message 2008.
                            invoiceTypeKey = payTypeList.get(arg0).getType();
                            invoiceTypeName = payTypeList.get(arg0).getName();
                            for (int i = 0; i < payTypeList.size(); i++) {
                                payTypeList.get(i).setIsselect(false);
                            }
                            payTypeList.get(arg0).setIsselect(true);
                            sendEmptyMessage(2008);
                        }
                    });
                    payTypePopup.showAtLocation(mainLayout, Gravity.BOTTOM, 0, 0);
                }
                break;
            case R.id.reserve_rate_image:
                showFeeDetails();
                break;
            case R.id.reserve_go_next:

                submitNext();
                break;
            default:
                break;

        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 100:
                // A missing data intent makes the first read throw inside this try, so the
                // exception is only logged and nothing changes.
                try {
                    payDateKey = data.getStringExtra("pay_date_key");
                    dateValue = data.getStringExtra("pay_date_value");
                    dateIndex = data.getIntExtra("pay_postion", 0);
                    // Keeps the selection flags in dateList in step with the pick so pre-selection
                    // stays consistent.
                    if (!StringUtils.isEmpty(payDateKey)) {
                        for (int i = 0; i < dateList.size(); i++) {

                            if (payDateKey.equals(dateList.get(i).getKey())) {
                                dateList.get(i).setIsselect(true);
                            } else {
                                dateList.get(i).setIsselect(false);
                            }
                        }
                    }
                    // Same enabling rule as message 2008.
                    if (amount != 0 && !StringUtils.isEmpty(payDateKey) && !StringUtils.isEmpty(invoiceTypeKey) && errorLayout.getVisibility() == View.GONE) {
                        nextButton.setEnabled(true);
                    } else {
                        nextButton.setEnabled(false);
                    }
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

        setPageName("修改");
        updateTitle("修改");

        if (null != getIntent()) {
            productId = getIntent().getStringExtra("product_id");
            orderId = getIntent().getStringExtra("orderId");
        }

        // Views are bound before loading starts because the load's handlers write to them.
        initViews();
        loadData();


    }
}
