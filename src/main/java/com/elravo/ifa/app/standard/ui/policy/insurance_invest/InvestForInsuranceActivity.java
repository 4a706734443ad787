/*
 * Runs the "add investment" screen for an insurance product. It fetches product order data by the
 * id passed in the intent, then fills unit settings, rate tiers and agreements from it. As the
 * user types, it recomputes the amount in fen, the fee and the total, and checks limits before
 * placing a JSON-RPC order. Network callbacks hand off to the activity's handler through numbered
 * messages, so the order flow is a chain: place order → 1002 activate offline pay → 1008 query
 * valid payments → open PayValidateActivity. Order failures branch to 1003 (unfinished order) or
 * 1005 (suggested amount). Message 11345 must be handled before amounts mean anything, because it
 * sets unitFactor, unitType and rateTiers.
 */
package com.elravo.ifa.app.standard.ui.policy.insurance_invest;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.ContractYellowStrip;
import com.elravo.ifa.app.standard.model.PayPlaceOrderModel;
import com.elravo.ifa.app.standard.model.PayProductOrderModel;
import com.elravo.ifa.app.standard.model.PayValidPaymentModel;
import com.elravo.ifa.app.standard.model.PolicyProvinceModel;
import com.elravo.ifa.app.standard.model.UserBankCardModel;
import com.elravo.ifa.app.standard.piwik.PiwikTracking;
import com.elravo.ifa.app.standard.ui.invest.TradeDetailActivity;
import com.elravo.ifa.app.standard.ui.pay.FeeTipsDialog;
import com.elravo.ifa.app.standard.ui.pay.HasOrderDialog;
import com.elravo.ifa.app.standard.ui.pay.InvestConfirmActivity;
import com.elravo.ifa.app.standard.ui.pay.InvestTipsDialog;
import com.elravo.ifa.app.standard.ui.pay.ModelAgreeList;
import com.elravo.ifa.app.standard.ui.pay.NoFeeTipsDialog;
import com.elravo.ifa.app.standard.ui.pay.PayValidateActivity;
import com.elravo.ifa.app.standard.ui.pay.RateLevel;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.util.CommonUtil;
import com.elravo.king.framework.util.FileUtil;
import com.elravo.king.framework.util.FileUtil;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.JsonUtils;
import com.elravo.king.framework.util.MoneyUtils;
import com.elravo.king.framework.util.JsonRpc;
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
 * Description:追加投资
 */
public class InvestForInsuranceActivity extends BaseHeadActivity implements View.OnClickListener {

    //投资额-单位是分
    private Long minSingle;
    /**
     * Minimum and step amounts in fen, parsed in message 11345 only to build the input hint; each
     * validation path parses fresh local copies from productOrder instead of reading these fields.
     */
    private Long minSingleAdd;
    /**
     * Root content view, made visible when 11345 is handled (even if parsing fails); touching it
     * takes focus away from the amount field so the focus-loss check runs.
     */
    private LinearLayout scrollMain;
    private LinearLayout companyInfoLayout;
    private LinearLayout companyInfoTipLayout;
    //下一步按钮
    private Button nextButton;

    /**
     * Tapping this icon opens the fee breakdown built by showFeeDetail.
     */
    private ImageView feeTipIcon;
    //最大投资额
    private TextView maxInvestText;
    /**
     * Amount in Chinese capital numerals, written by the text watcher and cleared when the input
     * is empty.
     */
    private TextView upperAmountText;
    /**
     * Shows the current limit or step error; cleared and hidden only when every check in the text
     * watcher passes.
     */
    private TextView amountTipText;
    /**
     * Fee shown in yuan, i.e. fen divided by 100.
     */
    private TextView chargeText;
    /**
     * Unit label switched between yuan and 10,000-yuan in message 11345.
     */
    private TextView unitText;
    private TextView policyNameText;
    /**
     * Total payable in yuan, written by the text watcher.
     */
    private TextView payAllText;
    /**
     * Amount field in display units; its length filter (10 or 6 characters) is set by 11345
     * according to the unit.
     */
    private EditText investMoneyEdit;
    /**
     * Label text depends on charge_flag: "1" selects the included-charge string and "2" the
     * extra-charge string.
     */
    private TextView chargeLabel;
    /**
     * Created lazily in queryValidPayment, or reused and re-pointed at PayValidateActivity if it
     * already exists.
     */
    Intent payIntent;
    /**
     * Valid payment options and bound bank card, both parsed from the order.get_valid_payment
     * result and forwarded to the payment screen.
     */
    List<PayValidPaymentModel> validPayments;
    UserBankCardModel bankCard;
    /**
     * Product data from product.product_order; most handlers read it without a null check, so they
     * rely on 11345 having run.
     */
    PayProductOrderModel productOrder;
    /**
     * Result of order.place_order; its order id and invoice id drive offline-pay activation and
     * the payment query.
     */
    PayPlaceOrderModel placeOrder;
    /**
     * Taken from an 11002 error detail; "1" selects the "payment being confirmed" dialog in 1003,
     * any other value selects the cancel-or-view dialog.
     */
    String payToConfirm = "";

    /**
     * Fee row whose visibility is decided in 11345 from category, rate tiers, charge_flag, join
     * fee and collection type.
     */
    private RelativeLayout chargeLayout;
    /**
     * Shared by the 1003 and 1005 dialogs, so message 1004 dismisses whichever of them was created
     * last.
     */
    private CommonConfirmDialog messageDialog;// 操作时异常收到的消息框
    /**
     * Target file for the current agreement download; onDownloadSuccess opens this field, not the
     * file argument.
     */
    private File pdfFile;
    /**
     * Created once and reused, so repeated taps show the same rate-tips dialog.
     */
    private NoFeeTipsDialog rateTipsDialog;

    /**
     * Fen per display unit: 1,000,000 for 10,000-yuan (10,000 × 100) and 100 for yuan. Entering 5
     * under the default gives 5 × 1,000,000 = 5,000,000 fen.
     */
    private int unitFactor = 1000000;//单位因子
    /**
     * "2" means yuan; any other value, including the default "1", uses the 10,000-yuan wording.
     * Copied from the product unit when that unit is not empty.
     */
    private String unitType = "1";
    /**
     * Join fee in fen from calcJoinFee; it keeps its last value until recomputed or until the
     * input is cleared.
     */
    private Double joinFee = 0.0;
    /**
     * Fee in fen from the matched rate tier, read by showFeeDetail for the fixed-fee breakdown.
     */
    private Double feeAmount = 0.0;
    /**
     * Shown by validateAmount when has_order is "1"; its continue button leads to the agreement
     * dialog.
     */
    private HasOrderDialog unfinishedOrderDialog;
    /**
     * When true, submitOrder orders the whole remain_amount and clears the flag, so it applies to
     * one order only.
     */
    private boolean investAll = false;
    /**
     * Parsed from risk_level in 11345 and handed to the agreement dialog.
     */
    private int riskLevel = 1;
    /**
     * Typed amount in fen, recomputed on every text change and set to 0 for empty input; every
     * check and fee calculation reads it.
     */
    private long amountFen = 0;
    private int feeType = 0; // 0:无手续费，1：固定费率，2：百分比
    /**
     * Fraction, not percent: a tier value of 0.6 becomes 0.006.
     */
    private Double feeRate = 0d;// 百分比费率

    /**
     * Filled from rate_list in 11345; calcFeeByAmount uses the first tier in this order that
     * matches.
     */
    private ArrayList<RateLevel> rateTiers = new ArrayList<RateLevel>();
    /**
     * Title and url pairs from the product agreement JSON; dialog tags 11 to 15 map to indices 0
     * to 4, and gotoConfirm forwards them as parallel lists.
     */
    private ArrayList<ModelAgreeList> agreements = new ArrayList<ModelAgreeList>();
    /**
     * 错误码, 11002有未确认的订单 11005投资额确认
     */
    String errorCode = "";
    /**
     * Id of the blocking order from an 11002 error; cancelOrder and the "view order" buttons use
     * it.
     */
    String orderId = "";
    // 认投确认额
    Long limitAmount = 0L;
    /**
     * Suggested amount and minimum from an 11005 error detail, both in fen; message 1005 builds
     * its tip and retry button from them.
     */
    Long limitMin = 0L;
    private ArrayList<PolicyProvinceModel> provinces;
    /**
     * Dismissed before a new one is built, so at most one agreement dialog is open at a time.
     */
    private InvestTipsDialog agreementDialog;

    /**
     * Read from the "product_id" extra; stays empty when the intent carries no extras.
     */
    private String productId = "";


    /**
     * Type string of each valid payment, in server order; passed as "pose_pay" and left null when
     * the server lists none.
     */
    String[] payMethods = null;

    /**
     * Optional contract notice parsed with the product; gotoConfirm adds it only when it is
     * non-null.
     */
    ContractYellowStrip contractStrip;

    /**
     * 支付中心下单
     */
    private void placeOrder(Long money) {
        // A non-null money overrides the typed amount: callers pass remain_amount or the
        // server-suggested limitAmount, while null means order amountFen.
        Map<String, String> item = new HashMap<String, String>();
        item.put("productId", this.productId);
        if (money != null) {
            item.put("amount", String.valueOf(money));
        } else {
            item.put("amount", String.valueOf(amountFen));
        }
        List<Map<String, String>> products = new ArrayList<Map<String, String>>();
        products.add(item);
        // Address and contact fields are sent empty, with a fixed campaign and investType "0",
        // beside the single product entry.
        HashMap<String, Object> addition = new HashMap<String, Object>();
        addition.put("cityCode", "");
        addition.put("provinceCode", "");
        addition.put("address", "");
        addition.put("email", "");
        addition.put("compaign", "temp123");
        addition.put("investType", "0");
        // Builds an order.place_order call whose params hold the addition map plus the product
        // list under the key "products".
        String requestData = JsonRpc.buildRequestWithList("1", "order.place_order", addition, "products", products);
        runInBackground(new MapRequestTask(requestData) {

            @Override
            protected void onSuccess(Map<?, ?> dataMap) {
                hideLoading();
                // 解析数据
                placeOrder = JsonUtils.fromJson(dataMap.get("result"),
                        PayPlaceOrderModel.class);
                // A parsed order starts the offline-pay step through message 1002; an unparseable
                // result only shows a toast.
                if (placeOrder != null) {
                    // 优先激活订单离线支付方式
                    sendEmptyMessage(1002);
                } else {
                    showShortToast("数据解析失败!");
                }
            }

            @Override
            protected void onFailure(Map<?, ?> dataMap) {
                hideLoading();
                // Resets these first, so values from an earlier failure cannot trigger the
                // unfinished-order or suggested-amount dialogs.
                errorCode = "";
                orderId = "";
                // The error arrives as a JSON string holding a code and a data.detail object with
                // the case-specific fields.
                String codeMsg = (String) dataMap.get("error");
                try {
                    JSONObject object = new JSONObject(codeMsg);
                    // code:11005 投资额提醒 提示 下 次投资xxx
                    errorCode = object.getString("code");
                    JSONObject tempObject = object.getJSONObject("data")
                            .getJSONObject("detail");
                    // 11002 carries the blocking order id and its confirm flag; 11005 carries the
                    // suggested amount and minimum.
                    if ("11002".equals(errorCode)) {
                        //有未确认支付的订单
                        orderId = tempObject.get("targetId").toString();
                        payToConfirm = tempObject.get("payToConfirm")
                                .toString();
                    } else if ("11005".equals(errorCode)) {
                        // 投资额确认
                        limitAmount = Long.parseLong(tempObject.get("amount")
                                .toString());
                        limitMin = Long.parseLong(tempObject.get("min")
                                .toString());
                    }
                } catch (JSONException e) {
                    // If parsing stops early, errorCode may already be set while orderId is still
                    // empty; an 11002 then falls through to the default failure handling below.
                    e.printStackTrace();
                }
                // 有未确认支付的订单 并且 code11002
                if (!TextUtils.isEmpty(orderId) && "11002".equals(errorCode)) {
                    sendEmptyMessage(1003);
                } else if ("11005".equals(errorCode)) {
                    sendEmptyMessage(1005);
                } else {
                    super.onFailure(dataMap);
                }
            }

        });
    }

    // 合同文件下载
    private void downloadContract(final String fileUrl) {
        // The local file name comes from the URL with a pdf extension, so the same agreement URL
        // maps to the same cached file.
        pdfFile = FileUtil.getFile(this, "download",
                FileUtil.getFileName(fileUrl, "pdf"));
        // An existing file posts message 13 instead of downloading again; a fresh download ends in
        // onDownloadSuccess.
        if (pdfFile.exists()) {
            sendEmptyMessage(13);
        } else {
            runInBackground(new FileDownloadTask(pdfFile, fileUrl,
                    false, true));
        }
    }

    /**
     * Walks rateTiers in order, matches the tier using amountFen, and returns that tier's fee in
     * fen; txnAmount is the base for a percentage fee. Returns 0 when no tier matches or a value
     * fails to parse.
     */
    private Double calcFeeByAmount(Long txnAmount) {
        try {
            for (int i = 0; i < rateTiers.size(); i++) {
                Long levelUpper = Long.parseLong(rateTiers.get(i).levelUpper);
                Long levelLower = Long.parseLong(rateTiers.get(i).levelLower);
                // A tier matches when its upper bound is 0 (open-ended) and the amount is above
                // the lower bound, or the amount lies strictly between the bounds, or it equals a
                // bound marked inclusive with "1". Example: lower 0, upper 1,000,000,
                // include_upper "1", amount 1,000,000 matches through the last clause.
                if (0 == levelUpper
                        && amountFen > levelLower
                        || amountFen > levelLower && amountFen < levelUpper
                        || "1".equals(rateTiers.get(i).includeLower)
                        && levelLower.equals(amountFen)
                        || "1".equals(rateTiers.get(i).includeUpper)
                        && levelUpper.equals(amountFen)) {
                    String calcFee = "";
                    // Third-party collection (type 3) and secondary category 2 use calRate, which
                    // 11345 fills only for those products; all others use charge_fee.
                    if ("3".equals(productOrder.getCollectType()) || "2".equals(productOrder.getSecondaryCategory())) {
                        calcFee = rateTiers.get(i).calRate;
                    } else {
                        calcFee = rateTiers.get(i).chargeFee;
                    }
                    // rate_flag "2" is a percentage: calRate 0.6 gives feeRate 0.006, and on
                    // 5,000,000 fen the fee is 30,000 fen.
                    if ("2".equals(rateTiers.get(i).rateFlag)) {
                        feeRate = new BigDecimal(calcFee).multiply(
                                new BigDecimal("0.01")).doubleValue();
                        feeAmount = new BigDecimal(feeRate.doubleValue())
                                .multiply(new BigDecimal(txnAmount.longValue())).doubleValue();
                        feeType = 2;
                    } else if ("1".equals(rateTiers.get(i).rateFlag)) {
                        feeAmount = Double.parseDouble(calcFee);
                        feeType = 1;
                    } else {
                        // Any other flag counts as no fee, though feeType is still set to 1.
                        feeType = 1;
                        feeRate = 0d;
                        feeAmount = 0d;
                    }
                    return feeAmount;
                } else {
                    // Each non-matching tier clears the fee fields, so a miss across all tiers
                    // leaves them at 0.
                    feeRate = 0d;
                    feeAmount = 0d;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0d;
    }

    private void queryValidPayment(String invoiceId) {
        // Asks order.get_valid_payment for the invoice of the order just placed.
        HashMap<String, Object> requestObj = new HashMap<String, Object>(3);
        requestObj.put("invoiceId", invoiceId);
        String requestData = JsonRpc.buildRequestWithSession("1",
                "order.get_valid_payment", requestObj);
        runInBackground(new MapRequestTask(requestData) {
            @Override
            protected void onSuccess(Map<?, ?> dataMap) {
                hideLoading();
                String result = (String) dataMap.get("result");
                try {
                    // The result string holds the user's bank card and the validPayment list as
                    // separate JSON fields.
                    JSONObject jsonObject = new JSONObject(result);
                    String bankJson = jsonObject.getString("userBankCard");
                    bankCard = JsonUtils.fromJson(bankJson,
                            UserBankCardModel.class);
                    String validPaymentJson = jsonObject
                            .getString("validPayment");
                    validPayments = JsonUtils.fromJsonList(validPaymentJson,
                            PayValidPaymentModel.class);
                    // With an empty or missing list, payMethods keeps its previous value, which is
                    // null on a first pass.
                    if (validPayments != null && validPayments.size() > 0) {
                        // 将支持的支付方式转成字符串数组
                        payMethods = new String[validPayments.size()];
                        for (int i = 0; i < validPayments.size(); i++) {
                            payMethods[i] = validPayments.get(i).getType();
                        }
                    }
                    // Re-points an existing intent rather than replacing it, so extras already on
                    // it are kept.
                    if (payIntent != null) {
                        payIntent.setClass(getApplicationContext(),
                                PayValidateActivity.class);
                    } else {
                        payIntent = new Intent(getApplicationContext(),
                                PayValidateActivity.class);
                    }
                    payIntent.putExtra("pose_pay", payMethods);
                    Bundle bundle = new Bundle();
                    // Flags the payment screen as opened from a trade flow and passes this
                    // screen's name. placeOrder is non-null here because this query runs only
                    // after an order succeeded.
                    bundle.putBoolean("is_trade_detail", true);
                    bundle.putString("orderId", placeOrder.getOrderId());
                    bundle.putStringArray("pose_pay", payMethods);

                    bundle.putSerializable("pose_validModels",
                            (Serializable) validPayments);

                    bundle.putSerializable("user_bankcard", bankCard);
                    bundle.putString("fromPageFlag", "InvestForInsuranceActivity");
                    payIntent.putExtras(bundle);

                    // Finishing removes this screen, so going back from payment does not return to
                    // the amount form.
                    startActivity(payIntent);
                    finish();
                } catch (JSONException e) {
                    ToastUtils.showToastText(InvestForInsuranceActivity.this,
                            "支付方式获取异常，请稍后重试");
                }
            }

            @Override
            protected void onFailure(Map<?, ?> dataMap) {
                super.onFailure(dataMap);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // View binding and the product request happen in the initLayout override, not here.
        super.onCreate(savedInstanceState);
        setTitleText("追加投资");
        setPageName("追加投资");
    }

    private void readIntentExtras() {
        // Without extras productId stays empty, and the product request is sent with that empty
        // id.
        if (this.getIntent() != null && this.getIntent().getExtras() != null) {
            productId = this.getIntent().getStringExtra("product_id");
        }
    }

    private void cancelOrder() {
        // Cancels the order named by an 11002 error; success posts 1004, which closes the dialog
        // and confirms with a toast.
        HashMap<String, Object> requestObj = new HashMap<String, Object>(1);
        requestObj.put("orderId", orderId);
        String requestData = JsonRpc.buildRequestWithSession("1",
                "order.cancel_order", requestObj);
        // The progress dialog is hidden on both success and failure.
        showProgressMessage("正在取消您的订单");
        runInBackground(new MapRequestTask(requestData) {
            @Override
            protected void onSuccess(Map<?, ?> dataMap) {
                hideProgressDialog();
                try {
                    sendEmptyMessage(1004);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onFailure(Map<?, ?> dataMap) {
                super.onFailure(dataMap);
                hideProgressDialog();
            }
        });

    }

    private void showAgreementDialog() {

        // Each agreement link carries a tag from 11 to 15 that picks the agreement at index tag −
        // 11. A tag with no matching agreement throws inside the try and does nothing.
        View.OnClickListener downloadContract = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch ((Integer) view.getTag()) {
                    case 11:
                        try {
                            downloadContract(agreements.get(0).getContent());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 12:
                        try {
                            downloadContract(agreements.get(1).getContent());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 13:
                        try {
                            downloadContract(agreements.get(2).getContent());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 14:
                        try {
                            downloadContract(agreements.get(3).getContent());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 15:
                        try {
                            downloadContract(agreements.get(4).getContent());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        };

        // Closes any earlier dialog before replacing the reference.
        if (agreementDialog != null)
            agreementDialog.dismiss();
        // Confirming the agreement dialog places the order and then dismisses the dialog.
        agreementDialog = new InvestTipsDialog(this, agreements,
                productOrder.product_name, riskLevel, true,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 调取下单
                        submitOrder();
                        agreementDialog.dismiss();
                    }
                }, downloadContract, true);
        agreementDialog.show();
    }

    /**
     * 获取产品详情
     */
    private void loadProductDetail() {
        // Requests product.product_order for the product id; failures go to the task's default
        // handling.
        String requestData = JsonRpc.buildRequestWithSession("1", "product.product_order", java.util.Collections.<String, Object>singletonMap("product_id", productId));
        runInBackground(new MapRequestTask(requestData) {

            @Override
            protected void onSuccess(Map<?, ?> dataMap) {

                hideLoading();
                productOrder = JsonUtils.fromJson(dataMap.get("result"),
                        PayProductOrderModel.class);

                // A null result leaves the screen unpopulated; otherwise the contract notice is
                // parsed here and the UI setup moves to message 11345.
                if (productOrder != null) {
                    contractStrip = JsonUtils.fromJson(productOrder.getContract_yellow_strip(), ContractYellowStrip.class);
                    sendEmptyMessage(11345);
                }
            }
        });
    }

    // 下单检测
    private void validateAmount() {
        // Does nothing until product data has loaded. Checks run in order: below minimum, sold
        // out, remaining below minimum, above remaining, step mismatch, existing order, and only
        // then the order itself.
        if (productOrder != null) {
            Long minSingle = Long.parseLong(productOrder.min_single);

            Long minSingleAdd = Long.parseLong(productOrder.min_single_add);

            Long maxSingle = Long.parseLong(productOrder.max_single);

            Long remainAmount = Long.parseLong(productOrder.remain_amount);

            // Counts steps from the minimum, e.g. minimum 1,000,000, step 1,000,000, amount
            // 2,500,000: (2,500,000 − 1,000,000) % 1,000,000 = 500,000, so the step tip is shown.
            Long stepRemainder = (amountFen - minSingle) % minSingleAdd;
            if (amountFen < minSingle) {
                String tip = "";
                // Values are divided by unitFactor with long division, so the tip shows whole
                // display units.
                if ("2".equals(unitType)) {
                    tip = String.format("低于起投金额%s元",
                            minSingle / unitFactor);
                } else {
                    tip = String.format("低于起投金额%s万元", minSingle / unitFactor);
                }
                amountTipText.setText(tip);
                amountTipText.setVisibility(View.VISIBLE);
                nextButton.setEnabled(false);
            } else if (remainAmount == 0) {
                // 产品已卖光
                ToastUtils.showToastTextWithDuration(this, "产品已卖光",
                        2000);
            } else if (remainAmount < minSingle) {
                // 产品剩余可投金额不足
                ToastUtils.showToastTextWithDuration(this, "产品剩余可投金额不足",
                        2000);
            } else if (amountFen > remainAmount) {
                String tip = "";
                if ("2".equals(unitType)) {
                    tip = String.format("已超过了%s元可投余额",
                            remainAmount / unitFactor);
                } else {
                    tip = String.format("已超过了%s万可投余额", remainAmount / unitFactor);
                }
                amountTipText.setText(tip);
                amountTipText.setVisibility(View.VISIBLE);
                nextButton.setEnabled(false);
            } else if (stepRemainder != 0) {
                String tip = "";
                if ("2".equals(unitType)) {
                    tip = String.format("投资金额必须以%s元递增",
                            minSingleAdd / unitFactor);
                } else {
                    tip = String.format("投资金额必须以%s万元递增",
                            minSingleAdd / unitFactor);
                }
                amountTipText.setText(tip);
                amountTipText.setVisibility(View.VISIBLE);
                nextButton.setEnabled(false);
            } else if ("1".equals(productOrder.has_order)) {
                unfinishedOrderDialog = new HasOrderDialog(this,
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                unfinishedOrderDialog.dismiss();

                                showAgreementDialog();
                            }
                        });
                unfinishedOrderDialog.show();
            } else {
                // 调取下单
                submitOrder();
            }
        }
    }

    private void activateOfflinePay() {
        // Activates offline payment for the order just placed, with blank address fields; success
        // posts 1008 to query payment options.
        HashMap<String, Object> requestObj = new HashMap<String, Object>();
        requestObj.put("transactionId", placeOrder.getOrderId());
        requestObj.put("cityCode", "");
        requestObj.put("provinceCode", "");
        requestObj.put("address", "");
        requestObj.put("email", "");
        String requestData = JsonRpc.buildRequestWithSession("1",
                "order.active_offline_pay", requestObj);
        runInBackground(new MapRequestTask(requestData) {
            @Override
            protected void onSuccess(Map<?, ?> dataMap) {
                hideLoading();
                sendEmptyMessage(1008);
            }

            @Override
            protected void onFailure(Map<?, ?> dataMap) {
                super.onFailure(dataMap);
            }
        });
    }

    private void submitOrder() {
        // investAll orders the whole remaining amount once; otherwise the typed amount is used.
        if (investAll) {
            placeOrder(Long.parseLong(productOrder.remain_amount));
            investAll = false;
        } else {
            placeOrder(null);
        }

        // The three purchase events are tracked right after the request is queued, whatever its
        // outcome.
        if (productOrder != null) {
            PiwikTracking.trackPurchase("insurpay", "email", null,
                    productOrder.product_name, productOrder.product_id, null,
                    null);
            PiwikTracking.trackPurchase("insurpay", "address", null,
                    productOrder.product_name, productOrder.product_id, null,
                    null);
            PiwikTracking.trackPurchase("insurpay", "city", null,
                    productOrder.product_name, productOrder.product_id, null,
                    null);
        }
    }

    //下单成功后，跳转到确认支付界面
    private void gotoConfirm() {
        // Opens the confirm screen with product, invoice and order data, then finishes; agreement
        // titles and urls are added as two lists in matching order.
        Intent intent = new Intent();
        intent.setClass(InvestForInsuranceActivity.this,
                InvestConfirmActivity.class);
        intent.putExtra("isPolicy", true);
        intent.putExtra("policy_code", productOrder.getProduct_code());
        intent.putExtra("insurance_notice", productOrder.getInsurance_notice());
        if(contractStrip != null) {
            intent.putExtra("contractYellowStrip", contractStrip);
        }

        intent.putExtra("invoiceId", placeOrder.getInvoiceId());
        intent.putExtra("place_time", placeOrder.getPlaceTime());
        intent.putExtra("expire_time", placeOrder.getExpireTime());
        intent.putExtra("amount", placeOrder.getAmount());
        intent.putExtra("product_name", productOrder.product_name);

        Bundle bundle = new Bundle();
        bundle.putBoolean("is_trade_detail", false);
        bundle.putStringArray("pose_pay", payMethods);

        ArrayList<String> titles = new ArrayList<String>();
        ArrayList<String> urls = new ArrayList<String>();

        for (int i = 0; i < agreements.size(); i++) {

            titles.add(agreements.get(i).getName());
            urls.add(agreements.get(i).getContent());
        }

        bundle.putStringArrayList("titles", titles);
        bundle.putStringArrayList("urls", urls);
        bundle.putString("orderId", placeOrder.orderId);

        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    @Override
    protected void handleOtherMessage(Message msg) {
        // The base handler runs first; the cases below are this screen's order and setup steps.
        super.handleOtherMessage(msg);
        switch (msg.what) {

            // Sent after a successful place_order.
            case 1002:

                // 调用离线支付的激活接口
                 activateOfflinePay();

                break;
            case 1003:
                // payToConfirm "1" means the blocking order's payment is being confirmed, so the
                // user may only close the dialog or view that order.
                if ("1".equals(payToConfirm)) {
                    messageDialog = new CommonConfirmDialog(
                            InvestForInsuranceActivity.this,
                            "提示",
                            "您有一笔" + productOrder.product_name
                                    + "的订单正在确认支付结果，请确认后再次下单",
                            "暂不查看", "查看订单", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            messageDialog.dismiss();
                        }
                    },
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    messageDialog.dismiss();
                                    Intent intent = new Intent(
                                            InvestForInsuranceActivity.this,
                                            TradeDetailActivity.class);
                                    intent.putExtra("transactionId",
                                            orderId);
                                    startActivity(intent);
                                }
                            });

                } else {
                    // For other unfinished orders, "cancel" calls cancelOrder without closing the
                    // dialog; message 1004 closes it once cancellation succeeds.
                    messageDialog = new CommonConfirmDialog(
                            InvestForInsuranceActivity.this,
                            "提示",
                            "您有一笔" + productOrder.product_name
                                    + "的未完成订单\n请先处理这笔订单", "直接取消", "查看订单",
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View arg0) {
                                    cancelOrder();
                                }
                            }, new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            messageDialog.dismiss();

                            Intent intent = new Intent(
                                    InvestForInsuranceActivity.this,
                                    TradeDetailActivity.class);
                            intent.putExtra("transactionId", orderId);
                            startActivity(intent);
                        }
                    });

                }
                messageDialog.show();
                break;
            case 1004:
                // Sent after a successful cancellation; closes the open dialog and confirms with a
                // toast.
                if (messageDialog != null) {
                    messageDialog.dismiss();
                    ToastUtils.showSuccessToast(
                            InvestForInsuranceActivity.this,
                            "您的订单已取消", 2000);

                }
                break;

            // 提示下次认投确认金额
            case 1005:
                // The default tip suggests limitAmount with no unit word. Typing more than the
                // limit switches to a "current maximum" tip.
                String amountTip = "建议购买金额为" + limitAmount / unitFactor;

                if ((amountFen - limitAmount) > 0) {
                    if ("2".equals(unitType)) {
                        amountTip = "剩余可投金额不足，当前最多可投"
                                + (limitAmount / unitFactor) + "元";
                    } else {
                        amountTip = "剩余可投金额不足，当前最多可投"
                                + (limitAmount / unitFactor) + "万元";
                    }
                } else if (((limitAmount - amountFen) > 0)
                        && (limitAmount - amountFen < limitMin)) {
                    if ((limitAmount - 2 * limitMin) >= 0) {
                        if ("2".equals(unitType)) {
                            amountTip = "为保证募集完成，你可以购买"
                                    + (limitAmount / unitFactor) + "元或者尝试其他更小的金额";
                        } else {
                            amountTip = "为保证募集完成，你可以购买"
                                    + (limitAmount / unitFactor) + "万元或者尝试其他更小的金额";
                        }
                    } else {
                        if ("2".equals(unitType)) {
                            amountTip = "为保证募集完成，你可以购买"
                                    + (limitAmount / unitFactor) + "元";
                        } else {
                            amountTip = "为保证募集完成，你可以购买"
                                    + (limitAmount / unitFactor) + "万元";
                        }
                    }
                }

                //购买按钮的文字

                String oneBtnText;
                if ("2".equals(unitType)) {
                    oneBtnText = "购买" + (limitAmount / unitFactor) + "元";
                } else {
                    oneBtnText = "购买" + (limitAmount / unitFactor) + "万";
                }

                // The confirm button re-places the order at the server's limitAmount instead of
                // the typed amount.
                messageDialog = new CommonConfirmDialog(
                        this,
                        "提示",
                        amountTip,
                        "取消",
                        oneBtnText,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // 点击取消，关闭对话框
                                messageDialog.dismiss();
                            }
                        }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        messageDialog.dismiss();
                        // 下单失败 ：确定购买按钮以接口返回金额为准 重新下单
                        placeOrder(limitAmount);
                    }
                });
                messageDialog.show();
                break;

            case 1006:
                gotoConfirm();
                break;
            // 离线支付激活后查询可用支付方式
            case 1008:
                // Sent after offline-pay activation; queries payment options for this order's
                // invoice.
                queryValidPayment(placeOrder.getInvoiceId());
                break;
            // Sent once product data is parsed; builds tiers, agreements, units, hint, labels and
            // fee-row visibility from productOrder.
            case 11345:
                try {
                    //判断是否第三方代收
                    if ("3".equals(productOrder.getCollectType())) {
                        collectByThird = true;
                    }
                    // calRate is read only for third-party collection or secondary category 2, the
                    // same cases where calcFeeByAmount uses it.
                    JSONArray rateList = new JSONArray(productOrder.rate_list);
                    for (int i = 0; i < rateList.length(); i++) {
                        RateLevel rateTier = new RateLevel();
                        rateTier.levelUpper = rateList.getJSONObject(i).getString("level_upper");
                        rateTier.includeUpper = rateList.getJSONObject(i).getString("include_upper");
                        rateTier.levelLower = rateList.getJSONObject(i).getString("level_lower");
                        rateTier.includeLower = rateList.getJSONObject(i).getString("include_lower");
                        rateTier.chargeFee = rateList.getJSONObject(i).getString("charge_fee");
                        rateTier.rateFlag = rateList.getJSONObject(i).getString("rate_flag");
                        if (collectByThird || "2".equals(productOrder.getSecondaryCategory())) {
                            rateTier.calRate = rateList.getJSONObject(i).getString("calRate");
                        }
                        rateTiers.add(rateTier);
                    }
                    // Each agreement keeps its title as the name and its url as the content, in
                    // server order.
                    JSONArray agreeList = new JSONArray(productOrder.agreement);
                    for (int i = 0; i < agreeList.length(); i++) {
                        ModelAgreeList agreement = new ModelAgreeList();
                        agreeList.getJSONObject(i).getString("title");
                        agreement.setName(agreeList.getJSONObject(i).getString("title"));
                        agreeList.getJSONObject(i).getString("url");
                        agreement.setContent(agreeList.getJSONObject(i).getString("url"));
                        agreements.add(agreement);
                    }
                    // Unit "2" means yuan (factor 100, up to 10 input characters); any other value
                    // means 10,000-yuan (factor 1,000,000, up to 6). An empty unit keeps the
                    // defaults and sets no filter.
                    if (!TextUtils.isEmpty(productOrder.getUnit())) {
                        unitType = productOrder.getUnit();
                        if ("2".equals(productOrder.getUnit())) {
                            unitFactor = 100;
                            unitText.setText("元");
                            InputFilter[] filters = new InputFilter[1];
                            filters[0] = new InputFilter.LengthFilter(10);
                            investMoneyEdit.setFilters(filters);
                        } else {
                            unitFactor = 1000000;
                            unitText.setText("万元");
                            InputFilter[] filters = new InputFilter[1];
                            filters[0] = new InputFilter.LengthFilter(6);
                            investMoneyEdit.setFilters(filters);
                        }
                    }
                    // A parse failure here only skips the hint; setup continues.
                    try {
                        // 初始化最小投资额
                        minSingle = Long.parseLong(productOrder.min_single);
                        minSingleAdd = Long.parseLong(productOrder.min_single_add);
                        if ("2".equals(unitType)) {
                            investMoneyEdit.setHint(minSingle / unitFactor + "元起投，"
                                    + minSingleAdd / unitFactor + "元递增");
                        } else {
                            investMoneyEdit.setHint(minSingle / unitFactor + "万起投，"
                                    + minSingleAdd / unitFactor + "万递增");
                        }
                    } catch (Exception e) {
                        // 数字转化异常
                    }
                    riskLevel = Integer.parseInt(productOrder.risk_level);
                    policyNameText.setText(productOrder.product_name);
                    //设置最大投资信息
                    if ("1".equals(productOrder.getIsFirstInvest())
                            && !TextUtils.isEmpty(productOrder.getInvestTips())) {
                        if (productOrder.getSecondaryCategory().equals("2")) {
                            maxInvestText.setText(productOrder.getInvestTips());
                            maxInvestText.setVisibility(View.VISIBLE);
                        }
                    }
                    scrollMain.setVisibility(View.VISIBLE);
                    // The fee row is hidden only when charge_flag is "1", there is no join fee,
                    // collection is not third-party, and the product is not category 2 with rate
                    // tiers.
                    if ("2".equals(productOrder.getSecondaryCategory()) && rateTiers.size() > 0) {
                        chargeLayout.setVisibility(View.VISIBLE);
                    } else {
                        if ("1".equals(productOrder.charge_flag)) {
                            if (productOrder.getHas_join_fee().equals("0")
                                    && !collectByThird) {
                                chargeLayout.setVisibility(View.GONE);
                            } else {
                                chargeLayout.setVisibility(View.VISIBLE);
                            }
                        } else {
                            chargeLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    if ("1".equals(productOrder.charge_flag)) {
                        chargeLabel.setText(getString(R.string.newPay_includeCharge));
                    } else if ("2".equals(productOrder.charge_flag)) {
                        chargeLabel.setText(getString(R.string.newPay_otherCharge));
                    }
                } catch (Exception e) {
                    scrollMain.setVisibility(View.VISIBLE);
                }
                break;
        }

    }

    @Override
    protected void onDownloadSuccess(File file) {
        FileUtil.openFile(InvestForInsuranceActivity.this, pdfFile);
    }

    @Override
    protected void initLayout() {
        // Extras are read before the views are bound, and loadProductDetail runs last, so
        // productId and the views are ready when 11345 arrives.
        super.initLayout();
        readIntentExtras();
        provinces = new ArrayList<PolicyProvinceModel>();
        scrollMain = (LinearLayout) this.findViewById(R.id.scroll_main);
        nextButton = (Button) this.findViewById(R.id.btn_next);
        upperAmountText = (TextView) this.findViewById(R.id.txt_upperAmount);
        amountTipText = (TextView) this.findViewById(R.id.txt_amountTip);
        unitText = (TextView) this.findViewById(R.id.txt_unit);
        policyNameText = (TextView) this.findViewById(R.id.txt_policyName);
        payAllText = (TextView) this.findViewById(R.id.pay_money_all);

        maxInvestText = (TextView) this.findViewById(R.id.txt_maxInvest);



        chargeLayout = (RelativeLayout) this.findViewById(R.id.rl_charge);
        chargeLabel = (TextView) this.findViewById(R.id.txt_chargeLabel);
        chargeText = (TextView) this.findViewById(R.id.txt_charge);
        feeTipIcon = (ImageView) this.findViewById(R.id.img_fee_tip);
        investMoneyEdit = (EditText) this.findViewById(R.id.edit_investMoney);
        companyInfoLayout = (LinearLayout) this.findViewById(R.id.ll_company_info);
        companyInfoTipLayout = (LinearLayout) this.findViewById(R.id.ll_company_info_tip);
        nextButton.setOnClickListener(this);
        feeTipIcon.setOnClickListener(this);
        // Returning false lets the touch continue to the layout's own handling after the focus
        // change.
        scrollMain.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                scrollMain.requestFocus();
                return false;
            }
        });
        //校验金额是否合法
        investMoneyEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // On focus loss, checks minimum, remaining amount and step, and disables the
                // button on failure; only the text watcher turns it back on.
                if (!hasFocus && productOrder != null) {
                    Long minSingle = Long.parseLong(productOrder.min_single);

                    Long minSingleAdd = Long.parseLong(productOrder.min_single_add);

                    Long maxSingle = Long.parseLong(productOrder.max_single);

                    Long remainAmount = Long.parseLong(productOrder.remain_amount);

                    Long stepRemainder = (amountFen - minSingle) % minSingleAdd;

                    String tip = "";
                    if (amountFen < minSingle) {
                        if ("2".equals(unitType)) {
                            tip = String.format("低于起投金额%s元", minSingle / unitFactor);
                        } else {
                            tip = String.format("低于起投金额%s万元", minSingle / unitFactor);
                        }
                        amountTipText.setText(tip);
                        amountTipText.setVisibility(View.VISIBLE);
                        nextButton.setEnabled(false);
                    } else if (amountFen > remainAmount) {
                        if ("2".equals(unitType)) {
                            tip = String.format("已超过了%s元可投余额", remainAmount / unitFactor);
                        } else {
                            tip = String.format("已超过了%s万可投余额", remainAmount / unitFactor);
                        }
                        amountTipText.setText(tip);
                        amountTipText.setVisibility(View.VISIBLE);
                        nextButton.setEnabled(false);
                    } else if (stepRemainder != 0) {
                        if ("2".equals(unitType)) {
                            tip = String.format("投资金额必须以%s元递增", minSingleAdd / unitFactor);
                        } else {
                            tip = String.format("投资金额必须以%s万元递增", minSingleAdd / unitFactor);
                        }
                        amountTipText.setText(tip);
                        amountTipText.setVisibility(View.VISIBLE);
                        nextButton.setEnabled(false);
                    }
                }
            }
        });

        investMoneyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Category 3 with a first_payment percentage orders only that share: 10 units ×
                // 1,000,000 × 20 / 100 = 2,000,000 fen.
                boolean isFPTM = productOrder != null && productOrder.getProduct_category().equals("3") && !TextUtils.isEmpty(productOrder.getFirst_payment()) && editable != null && !TextUtils.isEmpty(editable.toString());
                if (isFPTM) {
                    amountFen = Long.parseLong(editable.toString()) * unitFactor * Long.parseLong(productOrder.getFirst_payment()) / 100;
                } else {
                    amountFen = 0;
                }
                // Any non-empty input recomputes the fees; empty input goes to the reset branch at
                // the end.
                if (editable.toString().length() > 0) {
                    //设置amount对象的值
                    if (!isFPTM) {
                        amountFen = Long.parseLong(editable.toString()) * unitFactor;
                    }
                    //先将费用置为0
                    Double feeAmount = 0.0;
                    Double totalAmount = 0.0;
                    // Category 3 adds a join fee when has_join_fee is "1" and a tier fee for
                    // charge_flag "2", third-party collection or category 2; subscription targets
                    // 1 and 2 use the same rules.
                    if (productOrder.getProduct_category().equals("3")) {
                        if (productOrder.getSubscription_target().equals("1")) {
                            if (productOrder.getHas_join_fee().equals("1")) {
                                joinFee = calcJoinFee(amountFen * 1.0d);
                            }
                            if ("2".equals(productOrder.charge_flag) || "3".equals(productOrder.getCollectType())
                                    || "2".equals(productOrder.getSecondaryCategory())) {
                                feeAmount = calcFeeByAmount(Long.valueOf(amountFen));
                            }
                        } else if (productOrder.getSubscription_target().equals("2")) {
                            if (productOrder.getHas_join_fee().equals("1")) {
                                joinFee = calcJoinFee(amountFen * 1.0d);
                            }
                            if ("2".equals(productOrder.charge_flag) || "3".equals(productOrder.getCollectType())
                                    || "2".equals(productOrder.getSecondaryCategory())) {
                                feeAmount = calcFeeByAmount(Long.valueOf(amountFen));
                            }
                        }
                        // Converts fen to yuan: 2,000,000 + 12,000 + 0 gives 20,120.00, shown in
                        // figures and in capitals.
                        totalAmount = (amountFen + feeAmount + joinFee) / 100;
                        chargeText.setText(MoneyUtils.format((feeAmount + joinFee) / 100));
                        payAllText.setText(MoneyUtils.format(totalAmount));
                        upperAmountText.setText(CommonUtil.toChineseCapital(totalAmount));
                    } else {
                        // For other categories, only charge_flag "2" adds the fee to the total;
                        // otherwise the total is the principal, and the fee is shown only for
                        // third-party collection or category 2.
                        feeAmount = calcFeeByAmount(Long.valueOf(amountFen));
                        totalAmount = (feeAmount + amountFen) / 100;
                        if ("2".equals(productOrder.charge_flag)) {
                            payAllText.setText(MoneyUtils.format(
                                    totalAmount));
                            upperAmountText.setText(CommonUtil.toChineseCapital(totalAmount));
                            chargeText.setText(MoneyUtils.format(feeAmount / 100));
                        } else {
                            feeAmount = calcFeeByAmount(Long.valueOf(amountFen));
                            payAllText.setText(MoneyUtils.format(amountFen / 100.0));
                            upperAmountText.setText(CommonUtil.toChineseCapital(amountFen / 100.0));
                            if ("3".equals(productOrder.getCollectType()) || "2".equals(productOrder.getSecondaryCategory())) {
                                chargeText.setText(MoneyUtils.format(feeAmount / 100));
                            }
                        }
                    }
                    // A maximum of 0 means no cap. Other failed limits leave the tip and button as
                    // they are; only an amount passing every check clears the tip and enables the
                    // button.
                    Long minSingle = Long.parseLong(productOrder.min_single);
                    Long minSingleAdd = Long.parseLong(productOrder.min_single_add);
                    Long maxSingle = Long.parseLong(productOrder.max_single);
                    Long remainAmount = Long.parseLong(productOrder.remain_amount);
                    Long stepRemainder = (amountFen - minSingle) % minSingleAdd;
                    String tip = "";
                    if (amountFen > maxSingle && maxSingle != 0) {
                        if ("2".equals(unitType)) {
                            tip = String.format("此产品的最高购买金额为%s元", maxSingle / unitFactor);
                        } else {
                            tip = String.format("此产品的最高购买金额为%s万", maxSingle / unitFactor);
                        }
                        amountTipText.setText(tip);
                        amountTipText.setVisibility(View.VISIBLE);
                        nextButton.setEnabled(false);
                    } else if (amountFen < minSingle || stepRemainder != 0 || amountFen > remainAmount || (amountFen > maxSingle && maxSingle != 0)) {

                    } else {
                        amountTipText.setText("");
                        amountTipText.setVisibility(View.GONE);
                        nextButton.setEnabled(true);
                    }
                } else {
                    // Empty input resets the amount, join fee and displayed totals, and disables
                    // the next button.
                    upperAmountText.setText("");
                    amountFen = 0l;
                    payAllText.setText(MoneyUtils.format(0.0));
                    upperAmountText.setText("");
                    joinFee = 0.0;
                    chargeText.setText(MoneyUtils.format(0.0));
                    nextButton.setEnabled(false);
                }

            }
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
        });
        loadProductDetail();
    }

    @Override
    public void onClick(View view) {
        // The next button runs the full check chain that can end in placing an order; the fee icon
        // opens the fee breakdown.
        switch (view.getId()) {
            case R.id.btn_next:
                // 检测金额是否合法
                this.validateAmount();
                break;
            case R.id.img_fee_tip:
                showFeeDetail();
                break;
        }

    }

    private void showFeeDetail() {
        // For category 2 with tiers, a server rate-tips text takes priority over the tier table.
        if ("2".equals(productOrder.getSecondaryCategory()) && rateTiers.size() > 0) {
            if (productOrder != null && !TextUtils.isEmpty(productOrder.getRateTips())) {
                if (rateTipsDialog == null) {
                    rateTipsDialog = new NoFeeTipsDialog(this, productOrder.getRateTips());
                }
                if (!rateTipsDialog.isShowing()) {
                    rateTipsDialog.show();
                }
            } else {
                new FeeTipsDialog(this, rateTiers, this.unitType).show();
            }
        } else {
            // With an amount entered, the breakdown uses the last calculated fee. For a percentage
            // fee, feeRate 0.006 shows as 0.6%, and on 5,000,000 fen the fee is 30,000 fen, shown
            // as 300.00.
            if (0 != amountFen) {
                FeeTipsDialog newDialog = null;
                if (2 == feeType) {
                    String rate = new BigDecimal(feeRate).multiply(new BigDecimal("100")).doubleValue() + "%";
                    double feeFen = new BigDecimal(feeRate).multiply(new BigDecimal(amountFen)).doubleValue();
                    String fee = MoneyUtils.format(feeFen / 100);
                    String firstPart = String.format(getString(R.string.fee_tips_instruction_extra_1), rate, fee);

                    newDialog = new FeeTipsDialog(this, firstPart, MoneyUtils.format(amountFen / 100.0), MoneyUtils.format(feeFen / 100),
                            MoneyUtils.format((feeFen + amountFen) / 100), false,
                            R.string.fee_tips_instruction_extra_1,this.unitType);
                } else {

                    String firstPart = String.format(getString(R.string.fee_tips_instruction_extra_2), MoneyUtils.format(feeAmount / 100));

                    newDialog = new FeeTipsDialog(this, firstPart, MoneyUtils.format(amountFen / 100.0), MoneyUtils.format(feeAmount / 100),
                            MoneyUtils.format((amountFen + feeAmount) / 100), false,
                            R.string.fee_tips_instruction_extra_2,this.unitType);
                }
                newDialog.show();
            } else {
                // With no amount, charge_flag "1" shows a generic dialog whose flags depend on
                // category 3 and the join fee; other flags show the tier table.
                FeeTipsDialog d = null;
                if (productOrder.charge_flag.equals("1")) {
                    if (productOrder.getProduct_category().equalsIgnoreCase("3")) {
                        if (productOrder.getHas_join_fee().equalsIgnoreCase("1")) {
                            d = new FeeTipsDialog(this, true, true,this.unitType);
                        } else {
                            d = new FeeTipsDialog(this, false, true,this.unitType);
                        }
                    } else {
                        d = new FeeTipsDialog(this, false, false,this.unitType);
                    }
                } else {
                    d = new FeeTipsDialog(this, rateTiers,this.unitType);
                }
                d.show();
            }
        }
    }

    private Double calcJoinFee(Double totalAmount) {
        // Multiplies the fen amount by join_fee_x, converts to yuan, rounds by join_precision (1
        // whole, 2 one decimal, 3 two decimals, other none), then converts back to fen. Example:
        // 2,000,000 × 0.015 = 30,000 fen, so 300 yuan, rounded to 300, returned as 30,000.
        int precision = Integer.parseInt(productOrder.getJoin_precision());
        Double joinFee = 0.0;
        try {
            // A join_fee_x that fails to parse leaves the fee at 0.
            joinFee = totalAmount * Double.parseDouble(productOrder.getJoin_fee_x());
        } catch (Exception e) {
        }
        //先除100
        joinFee = joinFee / 100;
        switch (precision) {
            case 1:
                //整数
                joinFee = Math.round(joinFee) * 1.0d;
                break;
            case 2:
                //保留一位
                joinFee = Math.round(joinFee * 10) / 10.0;
                break;
            case 3:
                //保留两位小数
                joinFee = Math.round(joinFee * 100) / 100.0;
                break;
            default:
                break;
        }
        //因为在计算joinFee时 需要总金额除以100
        //因此计算完后需要再乘以100
        joinFee = joinFee * 100;
        return joinFee;
    }

    /**
     * Set in 11345 when the collect type is "3"; decides whether calRate is read and keeps the fee
     * row visible.
     */
    private boolean collectByThird = false;
}
