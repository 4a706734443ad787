/*
 * Shows an order-confirmation screen for one product, lets the user type an amount to invest, and
 * takes the order through placement to payment validation. onReload fetches the product order
 * model and posts message 1001. handleOtherMessage then parses the fee tiers and agreements, and
 * showOrderInfo fills the views and sets the input unit; after that, the text watcher recomputes
 * the amount, down payment, join fee and fee on every edit. The confirm button checks the amount
 * against the product limits, shows the agreement dialog, and submitOrder calls order.place_order;
 * success passes through messages 1002 and 1006 to PayValidateActivity, while error codes 11002
 * and 11005 come back as messages 1003 and 1005, which show dialogs. Network callbacks and the UI
 * share state through fields such as amount, fee, rate, rateType, placeOrder and orderId, so
 * countFee must run before showFeeTips reads them.
 */
package com.elravo.ifa.app.standard.ui.pay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.PayPlaceOrderModel;
import com.elravo.ifa.app.standard.model.PayProductOrderModel;
import com.elravo.ifa.app.standard.model.PayValidPaymentModel;
import com.elravo.ifa.app.standard.ui.invest.TradeDetailActivity;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.log.LogUtil;
import com.elravo.king.framework.util.MoneyUtils;
import com.elravo.king.framework.util.FileUtil;
import com.elravo.king.framework.util.FileUtil;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.JsonUtils;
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
 * Description:根据不同参数，展示出产品申赎信息
 */
public class PayPreviewActivity extends BaseHeadActivity {
    /**
     * Set in message 1001 when the collect type is "3". It makes every tier require a calRate key,
     * decides whether the fee row is shown, and switches showFeeTips to the rate tips or the tier
     * table.
     */
    private boolean isRateMode = false;
    private String productId = "";
    /**
     * Fee tiers parsed from rate_list in message 1001. onReload clears the list first, so a reload
     * does not append a second copy.
     */
    private ArrayList<RateLevel> rateLevels = new ArrayList<RateLevel>();
    /**
     * Agreement titles and URLs from the product model. The agreement dialog maps button tags 11
     * to 15 onto indexes 0 to 4.
     */
    private ArrayList<ModelAgreeList> agreements = new ArrayList<ModelAgreeList>();
    /**
     * Index of the tier that countFee last matched. It keeps its previous value when no tier
     * matches.
     */
    private int selectedRateIndex = 0;
    /**
     * Set to 2 when countFee matches a percentage tier, and to 1 for a fixed fee or an unknown
     * flag. showFeeTips branches on it and treats the initial 0 like 1.
     */
    private int rateType = 0;
    /**
     * Percentage rate as a fraction; for example, a tier text of "1.2" becomes 0.012 in countFee.
     */
    private Double rate = 0d;
    /**
     * The entered figure times unitFactor. Every display divides it by 100; for example, 5 in the
     * 万元 unit gives 5,000,000, shown as 50000.00.
     */
    private Long amount = 0l;
    /**
     * Multiplier from the entered figure to amount: 1,000,000 for 万元 and 100 for 元, chosen in
     * showOrderInfo from the product unit.
     */
    private int unitFactor = 1000000;
    /**
     * Product unit code. "2" selects the 元 texts everywhere; any other value uses 万元.
     */
    private String unit = "1";

    /**
     * Fee from the last countFee call, on the same scale as amount. The text watcher declares a
     * local variable with the same name, so only countFee writes this field.
     */
    private Double fee = 0d;
    /**
     * Target of the most recent downloadPdf call. onDownloadSuccess opens this file, not the one
     * it is passed.
     */
    private File pdfFile;

    private TextView totalMoneyView;
    private TextView feeMoneyView;
    private TextView unitView;
    private TextView downpaymentView;
    /**
     * Join fee on the amount scale. It is recomputed only for down-payment products that have a
     * join fee, and reset to zero when the input is cleared.
     */
    private Double joinFee = 0D;
    /**
     * Down payment on the amount scale: the first_payment percentage of the entered amount.
     */
    private Long firstPayment = 0L;
    /**
     * Filled by the place_order failure handler and read by messages 1003 and 1005. These fields
     * are not cleared between attempts, so values from an earlier failure remain if a later
     * response lacks them.
     */
    String errorCode = "";
    String orderId = "";
    String invoiceId = "";
    String payToConfirm = "";
    /**
     * Amounts from an 11005 error detail, on the amount scale. Message 1005 divides them by
     * unitFactor for display.
     */
    Long suggestAmount = 0l;
    Long minAmount = 0l;
    private ScrollView scrollMain;
    private Button okButton;
    private EditText investMoney;
    PayPlaceOrderModel placeOrder;
    List<PayValidPaymentModel> validPayments;
    PayProductOrderModel productOrder;
    private InvestTipsDialog agreementDialog;
    private NoFeeTipsDialog tipsDialog;
    private HasOrderDialog orderConfirmDialog;
    private CommonConfirmDialog alertDialog;
    private LinearLayout infoContainer;
    LinearLayout downpaymentLayout;
    /**
     * Risk level passed to the agreement dialog, parsed from the product model in showOrderInfo.
     */
    private int riskLevel = 1;

    /**
     * When true, submitOrder orders the product's remain_amount instead of the entered amount,
     * then resets the flag.
     */
    private boolean useRemainAmount = false;
    /**
     * The payment type of each valid payment returned for the invoice. Message 1006 moves on only
     * when this array is non-empty.
     */
    String[] validPaymentTypes = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("确认订单");
        setPageName("确认订单");
        backButton.setBackgroundResource(R.drawable.head_cancel_btn);
        // The product id from the launching intent is the only input; onReload and
        // requestPlaceOrder both send it.
        productId = getIntent().getStringExtra("product_id");
        findViews();
        // The main layout stays invisible until showOrderInfo has the product data.
        findViewById(R.id.all_LinearLayout).setVisibility(View.INVISIBLE);
        totalMoneyView = (TextView) findViewById(R.id.pay_money_all);
        feeMoneyView = (TextView) findViewById(R.id.pay_fee_money);
        unitView = (TextView) findViewById(R.id.txt_unit);
        investMoney = (EditText) findViewById(R.id.pay_invest_money);
        investMoney.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Drops one leading zero per change, so "05" becomes "5". setText fires the
                // watcher again, which repeats until no leading zero remains ("005" becomes "05",
                // then "5"). A lone "0" is kept because its length is 1.
                if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
                    investMoney.setText(s.subSequence(1, s.toString().length()));
                    // Moves the cursor to the end, because setText would otherwise reset it.
                    investMoney.setSelection(investMoney.getText().length());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The down payment applies only to category "3" products that have a first_payment
                // percentage; every other case shows 0.
                if (null != productOrder && productOrder.getProduct_category().equals("3")
                        && !TextUtils.isEmpty(productOrder.getFirst_payment()) && s != null
                        && !TextUtils.isEmpty(s.toString())) {

                    // For example, 10 in 万元 with first_payment "30" gives 10 × 1,000,000 × 30 /
                    // 100 = 3,000,000, shown as 30000.00 after the division by 100 on the next
                    // line; the integer division truncates.
                    firstPayment =
                            Long.parseLong(s.toString()) * unitFactor * Long.parseLong(productOrder.getFirst_payment())
                                    / 100;

                    downpaymentView.setText((firstPayment / 100) + ".00");
                } else {

                    downpaymentView.setText("0");
                }

                // From here on, productOrder and okButton are used without a null check, so this
                // code relies on showOrderInfo having run.
                if (s.toString().length() > 0) {
                    // Long.parseLong assumes digit-only input. The length filters set in
                    // showOrderInfo keep the product below 10^12 (6 digits × 1,000,000 or 10
                    // digits × 100).
                    amount = Long.parseLong(s.toString()) * unitFactor;
                    // This local fee shadows the field; the field is still set as a side effect of
                    // countFee.
                    Double fee = 0.0;
                    Double payAmount = 0.0;
                    // Down-payment products pay firstPayment plus fees now. Target "1" charges the
                    // fee on the full amount and target "2" on the down payment, while the join
                    // fee is always based on the full amount.
                    if (productOrder.getProduct_category().equals("3")) {
                        if (productOrder.getSubscription_target().equals("1")) {
                            if (productOrder.getHas_join_fee().equals("1")) {
                                joinFee = calculateJoinFee(amount * 1.0 );
                            }
                            // A fee is charged when charge_flag is "2" or the collect type is "3";
                            // otherwise fee stays 0.
                            if ("2".equals(productOrder.charge_flag) || "3".equals(productOrder.getCollectType())) {
                                fee = countFee(amount);
                            }

                        } else if (productOrder.getSubscription_target().equals("2")) {
                            if (productOrder.getHas_join_fee().equals("1")) {
                                joinFee = calculateJoinFee(amount * 1.0);
                            }

                            if ("2".equals(productOrder.charge_flag) || "3".equals(productOrder.getCollectType())) {
                                fee = countFee(firstPayment);
                            }
                        }
                        // Adding a Long to Doubles gives a double, so the division by 100 keeps
                        // the fraction; for example, 3,000,000 + 12,000 + 0 gives 30120.0.
                        payAmount = ((firstPayment + fee + joinFee)) / 100;

                        feeMoneyView.setText(MoneyUtils.format((fee + joinFee) / 100));
                        totalMoneyView.setText(MoneyUtils.format(payAmount));

                    } else {
                        // For other products, the fee is added to the total only when charge_flag
                        // is "2". Otherwise the total is the bare amount, and the fee is shown
                        // only when the collect type is "3".
                        Double tmpFee2 = countFee(amount);
                        Double tmpPayAmount = (tmpFee2 + amount) / 100;
                        if ("2".equals(productOrder.charge_flag)) {
                            totalMoneyView.setText(MoneyUtils.format(tmpPayAmount));
                            feeMoneyView.setText(MoneyUtils.format(tmpFee2 / 100));
                        } else {
                            tmpFee2 = countFee(amount);
                            totalMoneyView.setText(MoneyUtils.format(amount / 100.0));
                            if ("3".equals(productOrder.getCollectType())) {
                                feeMoneyView.setText(MoneyUtils.format(tmpFee2 / 100));
                            }
                        }
                    }
                    // Any non-empty input enables confirm; the limit checks happen on click in
                    // buttonOnclick.
                    okButton.setEnabled(true);
                } else {
                    // Empty input resets every derived value, so the views and the fee dialog show
                    // zero.
                    amount = 0l;
                    totalMoneyView.setText("0");
                    downpaymentView.setText("0");
                    firstPayment = 0l;
                    joinFee = 0D;
                    feeMoneyView.setText(MoneyUtils.format(0D));
                    okButton.setEnabled(false);
                }
            }

        });
    }

    /**
     * Takes a value on the amount scale, multiplies it by join_fee_x and divides by 100 to reach
     * display units. It rounds there by join_precision (1 to whole units, 2 to tenths, 3 to
     * hundredths, any other value left unrounded), then scales back by 100. For example, 1,234,567
     * with join_fee_x "0.01" and precision 2 gives 12,345.67, then 123.4567, rounded to 123.5,
     * returned as 12,350.
     */
    private Double calculateJoinFee(Double payAmount) {
        // join_precision is parsed outside the try, so a non-numeric value throws to the caller.
        int precision = Integer.parseInt(productOrder.getJoin_precision());
        Double tempJoinFee = 0.0;
        try {
            // If join_fee_x does not parse, the fee stays at zero.
            tempJoinFee = payAmount * Double.parseDouble(productOrder.getJoin_fee_x());
        } catch (Exception e) {

        }
        tempJoinFee = tempJoinFee / 100;
        switch (precision) {
            case 1:
                tempJoinFee = Math.round(tempJoinFee) * 1.0;
                break;
            case 2:
                tempJoinFee = Math.round(tempJoinFee * 10.0) / 10.0;
                break;
            case 3:
                tempJoinFee = Math.round(tempJoinFee * 100.0) / 100.0;
                break;
        }
        return tempJoinFee * 100;
    }

    /**
     * Posts order.place_order for tmpAmount, or for the amount field when tmpAmount is null.
     * Success leads through message 1002 to queryValidPayment; error codes 11002 and 11005 become
     * messages 1003 and 1005.
     */
    private void requestPlaceOrder(Long tmpAmount) {
        HashMap<String, Object> params = new HashMap<String, Object>(3);
        params.put("productId", productId);
        if (tmpAmount != null) {
            params.put("amount", String.valueOf(tmpAmount));
        } else {
            params.put("amount", String.valueOf(amount));
        }
        params.put("compaign", "temp123");
        String jsonString = JsonRpc.buildRequestWithSession("1", "order.place_order", params);
        MapRequestTask task = new MapRequestTask(jsonString) {

            @Override
            protected void onSuccess(Map<?, ?> response) {
                hideLoading();
                // The result is converted to PayPlaceOrderModel; a null model shows a
                // parse-failure toast and stops the chain.
                Object data = response.get("result");
                placeOrder = JsonUtils.fromJson(data, PayPlaceOrderModel.class);
                if (placeOrder != null) {
                    sendEmptyMessage(1002);
                } else {
                    showShortToast("数据解析失败!");
                }
            }

            @Override
            protected void onFailure(Map<?, ?> response) {
                hideLoading();
                // The error value is a JSON string with a code and data.detail. A missing key
                // throws JSONException, which is only logged, and the checks below still run on
                // whatever fields were set.
                String err = (String) response.get("error");
                try {
                    JSONObject errJson = new JSONObject(err);
                    errorCode = errJson.getString("code");
                    JSONObject errDetail = errJson.getJSONObject("data").getJSONObject("detail");
                    // Code 11002: an order for this product is still being confirmed. Its id,
                    // invoice and payToConfirm flag feed the dialog in message 1003.
                    if ("11002".equals(errorCode)) {
                        orderId = errDetail.get("targetId").toString();
                        invoiceId = errDetail.get("invoiceId").toString();
                        payToConfirm = errDetail.get("payToConfirm").toString();
                    } else if ("11005".equals(errorCode)) {
                        suggestAmount = Long.parseLong(errDetail.get("amount").toString());
                        minAmount = Long.parseLong(errDetail.get("min").toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // An 11002 response without a parsed order id, and every other code, falls back to
                // the base class failure handling.
                if (!TextUtils.isEmpty(orderId) && "11002".equals(errorCode)) {
                    sendEmptyMessage(1003);
                } else if ("11005".equals(errorCode)) {
                    sendEmptyMessage(1005);
                 } else {
                    super.onFailure(response);
                }
            }
        };

        runInBackground(task);

    }

    /**
     * Places the file in the download folder, named from the URL. If the file already exists, this
     * only posts message 13; otherwise a background download runs and onDownloadSuccess opens
     * pdfFile.
     */
    private void downloadPdf(String url) {
        pdfFile = FileUtil.getFile(this, "download", FileUtil.getFileName(url, "pdf"));
        if (pdfFile.exists()) {
            sendEmptyMessage(13);
        } else {
            FileDownloadTask task = new FileDownloadTask(pdfFile, url, false, true);
            runInBackground(task);
        }
    }

    /**
     * Picks the first tier whose range holds the amount field and returns that tier's fee for the
     * argument. Callers pass amount or firstPayment, so the tier follows the full amount even when
     * the fee is charged on the down payment. Each non-matching tier resets rate and fee to 0, so
     * when nothing matches the method returns 0 with those fields zeroed, while rateType and
     * selectedRateIndex are unchanged.
     */
    private Double countFee(Long amount) {
        LogUtil.debug("XYZ TEST", "countFee");
        try {
            for (int i = 0; i < rateLevels.size(); i++) {
                Long levelUpper = Long.parseLong(rateLevels.get(i).levelUpper);
                Long levelLower = Long.parseLong(rateLevels.get(i).levelLower);
                // && binds tighter than ||, giving four alternatives: an upper bound of 0 with
                // amount above the lower bound; amount strictly between the bounds; or amount
                // equal to a bound whose include flag is "1".
                if (((0 == levelUpper) && (this.amount > levelLower)) || (this.amount > levelLower) && (this.amount < levelUpper)
                        || "1".equals(rateLevels.get(i).includeLower) && levelLower.equals(this.amount)
                        || "1".equals(rateLevels.get(i).includeUpper) && levelUpper.equals(this.amount)) {
                    String temp = "";
                    // Rate mode reads calRate; other products read chargeFee.
                    if (!"3".equals(productOrder.getCollectType())) {
                        temp = rateLevels.get(i).chargeFee;
                    } else {
                        temp = rateLevels.get(i).calRate;
                    }
                    LogUtil.debug("XYZ TEST", "temp = " + temp);
                    // For example, a tier from 0 to 1,000,000 with includeUpper "1", text "1.2"
                    // and rateFlag "2", at amount 1,000,000: the upper-bound equality matches,
                    // rate becomes 0.012 and fee becomes 12,000, shown as 120.00.
                    if ("2".equals(rateLevels.get(i).rateFlag)) {
                        rate = new BigDecimal(temp).multiply(new BigDecimal("0.01")).doubleValue();
                        fee = new BigDecimal(rate).multiply(new BigDecimal(amount)).doubleValue();
                        rateType = 2;
                    } else if ("1".equals(rateLevels.get(i).rateFlag)) {
                        fee = Double.parseDouble(temp);
                        rateType = 1;
                    } else {
                        rateType = 1;
                        rate = 0.0;
                        fee = 0.0;
                    }
                    selectedRateIndex = i;
                    return fee;
                } else {
                    rate = 0.0;
                    fee = 0.0;
                }
            }
        } catch (Exception e) {

            // A non-numeric bound or fee ends the loop; rate and fee keep whatever the loop had
            // set, and 0 is returned.
            e.printStackTrace();
        }
        return 0d;

    }

    /**
     * Asks order.get_valid_payment for the invoice. The result is a JSON string whose validPayment
     * list becomes validPayments and validPaymentTypes.
     */
    private void queryValidPayment(String invoiceid) {
        HashMap<String, Object> params = new HashMap<String, Object>(3);
        params.put("invoiceId", invoiceid);
        String jsonString = JsonRpc.buildRequestWithSession("1", "order.get_valid_payment", params);

        MapRequestTask task = new MapRequestTask(jsonString) {
            @Override
            protected void onSuccess(Map<?, ?> response) {
                hideLoading();
                String valids = (String) response.get("result");
                try {
                    JSONObject jsonObject = new JSONObject(valids);

                    String validspay = jsonObject.getString("validPayment");
                    // 解析validspay json to List
                    validPayments = JsonUtils.fromJsonList(validspay, PayValidPaymentModel.class);
                    if (validPayments != null && validPayments.size() > 0) {
                        validPaymentTypes = new String[validPayments.size()];
                        for (int i = 0; i < validPayments.size(); i++) {
                            validPaymentTypes[i] = validPayments.get(i).getType();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Message 1006 is sent even after a parse failure; it proceeds only if payment
                // types were collected.
                sendEmptyMessage(1006);

            }

        };
        runInBackground(task);
    }

    private void findViews() {
        downpaymentLayout = (LinearLayout) findViewById(R.id.ll_downpaymentAmount);
        scrollMain = (ScrollView) findViewById(R.id.scroll_main);
        infoContainer = (LinearLayout) findViewById(R.id.ll_infoContainer);
        downpaymentView = (TextView) findViewById(R.id.txt_downpaymentAmount);
    }

    /**
     * Fills the screen from productOrder. Any exception skips the remaining steps, but okButton is
     * looked up after the catch, so the text watcher can still use it.
     */
    private void showOrderInfo() {
        try {
            // An empty unit keeps the defaults: unit "1", factor 1,000,000 and no length filter.
            if (!TextUtils.isEmpty(productOrder.getUnit())) {
                unit = productOrder.getUnit();
                // The length filters cap input at 10 digits for 元 and 6 for 万元, which keeps amount
                // below 10^12 and within the range of Long.parseLong.
                if ("2".equals(productOrder.getUnit())) {
                    unitFactor = 100;
                    unitView.setText("元");
                    InputFilter[] fs = new InputFilter[1];
                    fs[0] = new InputFilter.LengthFilter(10);
                    investMoney.setFilters(fs);

                } else {
                    InputFilter[] fs = new InputFilter[1];
                    fs[0] = new InputFilter.LengthFilter(6);
                    investMoney.setFilters(fs);
                    unitFactor = 1000000;
                    unitView.setText("万元");
                }
            }

            scrollMain.setVisibility(View.VISIBLE);

            if (!productOrder.getProduct_category().equals("3")) {
                downpaymentLayout.setVisibility(View.GONE);
            }
            // These parse calls throw on a missing or non-numeric field, which skips the rest,
            // including the product name and the detail rows.
            Long minSingle = Long.parseLong(productOrder.min_single);
            Long minSingleAdd = Long.parseLong(productOrder.min_single_add);
            Long surplus = Long.parseLong(productOrder.remain_amount);

            findViewById(R.id.all_LinearLayout).setVisibility(View.VISIBLE);
            riskLevel = Integer.parseInt(productOrder.risk_level);
            // For stock strategy "3", a remainder below the minimum is raised to min_single, so
            // the confirm checks later read the raised value.
            if ("3".equals(productOrder.stock_strategy)) {
                if (surplus < minSingle) {
                    productOrder.setRemain_amount(productOrder.min_single);
                }
            }
            ((TextView) findViewById(R.id.product_name)).setText(productOrder.product_name);

            // The fee row is hidden only when charge_flag is "1", there is no join fee and rate
            // mode is off.
            if ("1".equals(productOrder.charge_flag)) {
                if (productOrder.getHas_join_fee().equals("0")) {
                    if (!isRateMode) {
                        findViewById(R.id.payExtraRelative).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.payExtraRelative).setVisibility(View.VISIBLE);
                    }
                } else {
                    findViewById(R.id.payExtraRelative).setVisibility(View.VISIBLE);
                }
            } else {
                findViewById(R.id.payExtraRelative).setVisibility(View.VISIBLE);
            }

            // 请求返回的JSON格式的信息
            String title = productOrder.getOrderConfirmDetail();
            // orderConfirmDetail holds an items array of name and value pairs; each pair becomes
            // one inflated row in infoContainer, in array order.
            JSONObject json = new JSONObject(title);

            String detail = json.getString("items");
            JSONArray json_array = new JSONArray(detail);
            for (int i = 0; i < json_array.length(); i++) {
                JSONObject itemJson = json_array.optJSONObject(i);
                View v = getLayoutInflater().inflate(R.layout.pay_product_detail_item, null);
                TextView name = (TextView) v.findViewById(R.id.name);
                TextView value = (TextView) v.findViewById(R.id.value);
                name.setText(itemJson.getString("name"));
                value.setText(itemJson.getString("value"));
                infoContainer.addView(v);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        okButton = (Button) findViewById(R.id.pay_preview_ok);
    }

    /**
     * Builds a new InvestTipsDialog with the agreements. Its confirm button submits the order, and
     * buttons tagged 11 to 15 download agreements 0 to 4.
     */
    private void showAgreementDialog() {
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // An agreement index beyond the end of the list throws; the exception is caught
                // and logged, so nothing opens.
                switch ((Integer) v.getTag()) {
                    case 11:
                        try {
                            downloadPdf(agreements.get(0).getContent());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return;
                    case 12:
                        try {
                            downloadPdf(agreements.get(1).getContent());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return;
                    case 13:
                        try {
                            downloadPdf(agreements.get(2).getContent());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return;
                    case 14:
                        try {
                            downloadPdf(agreements.get(3).getContent());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return;
                    case 15:
                        try {
                            downloadPdf(agreements.get(4).getContent());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return;
                    default:
                        break;
                }
            }
        };

        // Dismisses any earlier dialog before replacing it, so only one is on screen.
        if (agreementDialog != null) {
            agreementDialog.dismiss();
        }
        agreementDialog =
                new InvestTipsDialog(this, agreements, productOrder.product_name, riskLevel, true,
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                submitOrder();
                                agreementDialog.dismiss();
                            }
                        }, listener);
        agreementDialog.show();

    }

    /**
     * useRemainAmount is used once: it is cleared after the remain_amount order, so the next
     * submit uses the entered amount.
     */
    private void submitOrder() {
        if (useRemainAmount) {
            requestPlaceOrder(Long.parseLong(productOrder.remain_amount));
            useRemainAmount = false;
        } else {
            requestPlaceOrder(null);
        }
    }

    /**
     * Opens PayValidateActivity with the placed order's invoice, times, amount, order id and valid
     * payments, then finishes this screen.
     */
    private void jumpToValidate() {
        Intent intent = new Intent();
        intent.setClass(this, PayValidateActivity.class);
        intent.putExtra("invoice_id", placeOrder.getInvoiceId());
        intent.putExtra("place_time", placeOrder.getPlaceTime());
        intent.putExtra("expire_time", placeOrder.getExpireTime());
        intent.putExtra("amount", placeOrder.getAmount());
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_trade_detail", false);
        bundle.putStringArray("pose_pay", validPaymentTypes);
        bundle.putString("orderId", placeOrder.orderId);
        bundle.putSerializable("pose_validModels", (Serializable) validPayments);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    /**
     * Chooses the fee dialog. Rate mode shows the rate tips or the tier table. Otherwise, with an
     * amount entered, the dialog explains the fee using the rate, rateType and fee left by
     * countFee; with no amount it shows a generic dialog chosen by charge flag, category and join
     * fee.
     */
    private void showFeeTips() {
        FeeTipsDialog dialog;
        int hint = R.string.fee_tips_instruction_extra_33;
        if (isRateMode) {
            if (productOrder == null || TextUtils.isEmpty(productOrder.getRateTips())) {
                dialog = new FeeTipsDialog(this, rateLevels, unit);
                dialog.show();
            } else {
                // The rate tips dialog is created once and reused; isShowing prevents showing it
                // twice.
                if (tipsDialog == null) {
                    tipsDialog = new NoFeeTipsDialog(this, productOrder.getRateTips());
                }
                if (!tipsDialog.isShowing()) {
                    tipsDialog.show();
                }
            }
        } else {
            if (0L != amount) {
                if (2 == rateType) {
                    // Down-payment product with a percentage fee: target "1" applies the rate to
                    // the full amount, otherwise to the down payment, and the join fee is added
                    // when present.
                    if (productOrder.getProduct_category().equals("3")) {
                        BigDecimal tempInAmount = new BigDecimal(rate);
                        // For example, rate 0.012 gives "1.2%".
                        String rateStr = new BigDecimal("100").multiply(new BigDecimal(rate)).doubleValue() + "%";
                        String outMsg = "";
                        Double outFee;
                        if (productOrder.getSubscription_target().equals("1")) {
                            outFee = new BigDecimal(amount).multiply(tempInAmount).doubleValue();
                            if (productOrder.getHas_join_fee().equals("1")) {
                                outFee += joinFee;
                                hint = R.string.fee_tips_instruction_extra_4;
                                outMsg =
                                        String.format(getString(R.string.fee_tips_instruction_extra_4), rateStr,
                                                MoneyUtils.format(joinFee / 100),
                                                MoneyUtils.format(outFee / 100));
                            } else {
                                hint = R.string.fee_tips_instruction_extra_3;
                                outMsg =
                                        String.format(getString(R.string.fee_tips_instruction_extra_3), rateStr,
                                                MoneyUtils.format(outFee / 100));
                            }

                        } else {
                            outFee = new BigDecimal(firstPayment).multiply(tempInAmount).doubleValue();
                            if (productOrder.getHas_join_fee().equals("1")) {
                                hint = R.string.fee_tips_instruction_extra_44;
                                outFee += joinFee;
                                getString(R.string.fee_tips_instruction_extra_44);
                                outMsg =
                                        String.format(getString(R.string.fee_tips_instruction_extra_44), rateStr,
                                                MoneyUtils.format(joinFee / 100),
                                                MoneyUtils.format(outFee / 100));
                            } else {
                                getString(R.string.fee_tips_instruction_extra_33);
                                outMsg =
                                        String.format(getString(R.string.fee_tips_instruction_extra_33), rateStr,
                                                MoneyUtils.format(outFee / 100));

                            }

                        }
                        // The dialog shows the down payment, the fee and their sum, each divided
                        // by 100 for display.
                        dialog =
                                new FeeTipsDialog(this, outMsg, MoneyUtils.format(firstPayment / 100.0),
                                        MoneyUtils.format(outFee / 100),
                                        MoneyUtils.format((outFee + firstPayment) / 100), true, hint, unit);

                    } else {
                        // Other products: the fee is the rate times amount; for example, 0.012 ×
                        // 1,000,000 = 12,000, shown as 120.00 beside a total of 10120.00.
                        String rateStr = new BigDecimal(rate).multiply(new BigDecimal("100")).doubleValue() + "%";
                        Double outFeeDouble = new BigDecimal(rate).multiply(new BigDecimal(amount)).doubleValue();
                        String rateNumberStr = MoneyUtils.format(outFeeDouble / 100);
                        String summary =
                                String.format(getString(R.string.fee_tips_instruction_extra_1), rateStr, rateNumberStr);
                        dialog =
                                new FeeTipsDialog(this, summary, MoneyUtils.format(amount / 100.0),
                                        MoneyUtils.format(outFeeDouble / 100),
                                        MoneyUtils.format((amount + outFeeDouble) / 100), false,
                                        R.string.fee_tips_instruction_extra_1, unit);
                    }
                } else {
                    // Fixed fee: down-payment products with a join fee show only the join fee; the
                    // others show the fee field set by countFee.
                    if (productOrder.getProduct_category().equals("3") && productOrder.getHas_join_fee().equals("1")) {
                        String summary =
                                String.format(getString(R.string.fee_tips_instruction_extra_5),
                                        MoneyUtils.format(joinFee / 100),
                                        MoneyUtils.format(joinFee / 100));
                        dialog =
                                new FeeTipsDialog(this, summary, MoneyUtils.format(firstPayment / 100.0),
                                        MoneyUtils.format(joinFee / 100),
                                        MoneyUtils.format((firstPayment + joinFee) / 100), true, R.string.fee_tips_instruction_extra_5, unit);
                    } else {
                        String summary =
                                String.format(getString(R.string.fee_tips_instruction_extra_2), fee / 100);
                        dialog =
                                new FeeTipsDialog(this, summary, MoneyUtils.format(amount / 100.0),
                                        MoneyUtils.format(fee / 100), MoneyUtils.format((amount + fee) / 100),
                                        false, R.string.fee_tips_instruction_extra_2, unit);
                    }

                }
                dialog.show();

            } else {
                // No amount yet: charge_flag "1" selects a dialog by category and join fee; other
                // flags show the tier table.
                if (productOrder.charge_flag.equals("1")) {
                    if (productOrder.getProduct_category().equalsIgnoreCase("3")) {
                        if (productOrder.getHas_join_fee().equalsIgnoreCase("1")) {
                            dialog = new FeeTipsDialog(this, true, true, unit);
                        } else {
                            dialog = new FeeTipsDialog(this, false, true, unit);
                        }

                    } else {
                        dialog = new FeeTipsDialog(this, false, false, unit);
                    }

                } else {
                    dialog = new FeeTipsDialog(this, rateLevels, unit);
                }
                dialog.show();
            }
        }

    }

    /**
     * [取消订单]
     */
    private void cancelOrder() {
        // Cancels the order held in orderId, which came from the 11002 error. Success posts
        // message 1004; failure goes to the base handler.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("orderId", orderId);
        String jsonString = JsonRpc.buildRequestWithSession("1", "order.cancel_order", params);
        showProgressMessage("正在取消您的订单");
        MapRequestTask task = new MapRequestTask(jsonString) {
            @Override
            protected void onSuccess(Map<?, ?> response) {
                hideProgressDialog();
                try {
                    sendEmptyMessage(1004);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onFailure(Map<?, ?> response) {
                super.onFailure(response);
                hideProgressDialog();
            }
        };
        runInBackground(task);
    }

    @Override
    protected void handleOtherMessage(Message msg) {
        // Message 1001: the product model has arrived. Tiers and agreements are parsed before
        // showOrderInfo, which runs even if parsing stopped early.
        if (msg.what == 1001) {
            try {

                if ("3".equals(productOrder.getCollectType())) {
                    isRateMode = true;
                }

                JSONArray json_array = new JSONArray(productOrder.rate_list);
                for (int i = 0; i < json_array.length(); i++) {
                    RateLevel level = new RateLevel();
                    level.levelUpper = json_array.getJSONObject(i).getString("level_upper");
                    level.includeUpper = json_array.getJSONObject(i).getString("include_upper");
                    level.levelLower = json_array.getJSONObject(i).getString("level_lower");
                    level.includeLower = json_array.getJSONObject(i).getString("include_lower");
                    level.chargeFee = json_array.getJSONObject(i).getString("charge_fee");
                    level.rateFlag = json_array.getJSONObject(i).getString("rate_flag");
                    // In rate mode every tier needs calRate; a tier without it throws, which ends
                    // tier parsing and skips the agreements.
                    if (isRateMode) {
                        level.calRate = json_array.getJSONObject(i).getString("calRate");
                    }
                    rateLevels.add(level);
                }
                JSONArray json_array1 = new JSONArray(productOrder.agreement);
                for (int j = 0; j < json_array1.length(); j++) {
                    ModelAgreeList agreement = new ModelAgreeList();
                    json_array1.getJSONObject(j).getString("title");
                    agreement.setName(json_array1.getJSONObject(j).getString("title"));
                    json_array1.getJSONObject(j).getString("url");
                    agreement.setContent(json_array1.getJSONObject(j).getString("url"));
                    agreements.add(agreement);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            showOrderInfo();
        } else if (1002 == msg.what) {
            // Message 1002: the order is placed, so the next step fetches the payment methods for
            // its invoice.
            queryValidPayment(placeOrder.invoiceId);
        } else if (1006 == msg.what) {
            // Message 1006: with no valid payment types, the user stays on this screen.
            if (validPaymentTypes != null && validPaymentTypes.length > 0) {
                jumpToValidate();
            }
        } else if (msg.what == 1003) {
            // Message 1003: an existing order blocks this one. With payToConfirm "1" the left
            // button only closes the dialog; otherwise it cancels that order. The right button
            // opens TradeDetailActivity for it.
            if ("1".equals(payToConfirm)) {
                alertDialog =
                        new CommonConfirmDialog(PayPreviewActivity.this, "提示", "您有一笔"
                                + productOrder.product_name + "的订单正在确认支付结果，请确认后再次下单",
                                "暂不查看", "查看订单", new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                            }
                        }, new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                                Intent intent = new Intent(PayPreviewActivity.this, TradeDetailActivity.class);
                                intent.putExtra("transactionId", orderId);
                                startActivity(intent);
                            }
                        }
                        );
            } else {
                alertDialog =
                        new CommonConfirmDialog(PayPreviewActivity.this, "提示", "您有一笔"
                                + productOrder.product_name + "的订单正在确认支付结果，请确认后再次下单",
                                "直接取消", "查看订单", new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                cancelOrder();

                            }
                        }, new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                                Intent intent = new Intent(PayPreviewActivity.this, TradeDetailActivity.class);
                                intent.putExtra("transactionId", orderId);
                                startActivity(intent);
                            }
                        });

            }
            alertDialog.show();
        } else if (msg.what == 1005) {
            // Message 1005: the text depends on how the entered amount compares with the
            // suggestion. Integer division truncates; for example, 2,500,000 with factor 1,000,000
            // shows 2.
            String content = "建议购买金额为" + suggestAmount / unitFactor;
            // When the entered amount is above the suggestion, the suggestion is shown as the most
            // that can still be invested.
            if (amount - suggestAmount > 0) {
                if ("2".equals(unit)) {
                    content =
                            "剩余可投金额不足，当前最多可投" + suggestAmount / unitFactor + "元";
                } else {
                    content =
                            "剩余可投金额不足，当前最多可投" + suggestAmount / unitFactor + "万元";
                }

            } else if (suggestAmount - amount > 0 && suggestAmount - amount < minAmount) {
                // When the suggestion exceeds the entry by less than minAmount, buying the
                // suggestion is offered; if it is at least twice minAmount, trying a smaller
                // amount is offered as well.
                if ("2".equals(unit)) {
                    if (suggestAmount - minAmount * 2 >= 0) {
                        content =
                                "为保证募集完成，你可以购买" + suggestAmount / unitFactor
                                        + "元或者尝试其他更小的金额";
                    } else {
                        content =
                                "为保证募集完成，你可以购买" + suggestAmount / unitFactor + "元";

                    }
                } else {
                    if (suggestAmount - minAmount * 2 >= 0) {
                        content =
                                "为保证募集完成，你可以购买" + suggestAmount / unitFactor
                                        + "万元或者尝试其他更小的金额";
                    } else {
                        content =
                                "为保证募集完成，你可以购买" + suggestAmount / unitFactor + "万元";

                    }
                }

            }
            String left = "";
            if ("2".equals(unit)) {
                left = "购买" + suggestAmount / unitFactor + "元";
            } else {
                left = "购买" + suggestAmount / unitFactor + "万";
            }
            // The right button places the order again for suggestAmount.
            alertDialog =
                    new CommonConfirmDialog(PayPreviewActivity.this, "提示", content, "取消", left,
                            new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alertDialog.dismiss();
                                }
                            }, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                            requestPlaceOrder(suggestAmount);
                        }
                    });
            alertDialog.show();
        } else if (msg.what == 1004) {
            // Message 1004: the cancel succeeded. The toast appears only when there is a dialog to
            // dismiss.
            if (alertDialog != null) {
                alertDialog.dismiss();
                ToastUtils.showToastTextWithDuration(PayPreviewActivity.this, "您的订单已取消", 2000);
            }
        }
    }

    @Override
    protected void onDownloadSuccess(File f) {
        // Opens the pdfFile field, which is the agreement last requested.
        FileUtil.openFile(PayPreviewActivity.this, pdfFile);
    }

    /**
     * Click handler for the tips and confirm buttons, dispatched by view id.
     */
    public void buttonOnclick(View view) {
        int viewId = view.getId();
        switch (viewId) {
            case R.id.pay_btn_tips:
                showFeeTips();
                break;
            case R.id.pay_preview_ok:
                // The confirm checks run in this order: below the minimum, above the maximum (0
                // means no cap), sold out, remainder below the minimum, above the remainder, then
                // step size. Only the first failing check shows a toast.
                Long minSingle = Long.parseLong(productOrder.min_single);
                Long minSingleAdd = Long.parseLong(productOrder.min_single_add);
                Long maxSingle = Long.parseLong(productOrder.max_single);
                Long surplus = Long.parseLong(productOrder.remain_amount);
                // This is computed before the checks, so min_single_add must be non-zero. For
                // example, minimum 1,000,000, step 100,000 and amount 1,250,000 leave 50,000, and
                // the amount is rejected.
                Long remain = (amount - minSingle) % minSingleAdd;
                if (amount < minSingle) {
                    if ("2".equals(unit)) {
                        String text =
                                String.format("该产品的起投金额为%s元", minSingle / unitFactor);
                        ToastUtils.showToastTextWithDuration(PayPreviewActivity.this, text, 2000);
                    } else {
                        String text =
                                String.format("该产品的起投金额为%s万元", minSingle / unitFactor);
                        ToastUtils.showToastTextWithDuration(PayPreviewActivity.this, text, 2000);
                    }
                } else if (amount > maxSingle && maxSingle != 0) {
                    if ("2".equals(unit)) {
                        String text =
                                String.format("该产品的最大投资金额为%s元", maxSingle / unitFactor);
                        ToastUtils.showToastTextWithDuration(PayPreviewActivity.this, text, 2000);
                    } else {
                        String text =
                                String.format("该产品的最大投资金额为%s万元", maxSingle / unitFactor);
                        ToastUtils.showToastTextWithDuration(PayPreviewActivity.this, text, 2000);
                    }
                } else if (surplus == 0) {
                    String text = "产品已卖光";
                    ToastUtils.showToastTextWithDuration(PayPreviewActivity.this, text, 2000);
                } else if (surplus < minSingle) {
                    String text = "产品剩余可投金额不足";
                    ToastUtils.showToastTextWithDuration(PayPreviewActivity.this, text, 2000);
                } else if (amount > surplus) {
                    if ("2".equals(unit)) {
                        String text =
                                ("剩余可投金额不足,当前最多可投" + surplus
                                        / unitFactor + "元");
                        ToastUtils.showToastTextWithDuration(PayPreviewActivity.this, text, 2000);
                    } else {
                        String text =
                                ("剩余可投金额不足,当前最多可投" + surplus / unitFactor + "万元");
                        ToastUtils.showToastTextWithDuration(PayPreviewActivity.this, text, 2000);
                    }

                } else {
                    if (remain != 0) {
                        if ("2".equals(unit)) {
                            String text =
                                    (minSingle / unitFactor + "元" + "起投" + "，以" + minSingleAdd
                                            / unitFactor + "的整数倍递增");
                            ToastUtils.showToastTextWithDuration(PayPreviewActivity.this, text, 2000);
                        } else {
                            String text =
                                    (minSingle / unitFactor + "万元" + "起投" + "，以" + minSingleAdd
                                            / unitFactor + "万的整数倍递增");
                            ToastUtils.showToastTextWithDuration(PayPreviewActivity.this, text, 2000);
                        }

                    } else {
                        // When has_order is "1", a HasOrderDialog must be confirmed before the
                        // agreement dialog appears.
                        if ("1".equals(productOrder.has_order)) {
                            orderConfirmDialog = new HasOrderDialog(PayPreviewActivity.this, new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    orderConfirmDialog.dismiss();
                                    showAgreementDialog();

                                }
                            });
                            orderConfirmDialog.show();
                        } else {
                            showAgreementDialog();
                        }
                    }
                }

                break;
            default:
                break;
        }
    }

    /**
     * Loads product.product_order for productId. Success posts message 1001; a null model hides
     * the down-payment row.
     */
    @Override
    public void onReload() {
        // Clearing the lists first keeps message 1001 from appending to lists left from an earlier
        // load.
        rateLevels.clear();
        agreements.clear();

        HashMap<String, Object> params = new HashMap<String, Object>(1);
        params.put("product_id", productId);
        String jsonString = JsonRpc.buildRequestWithSession("1", "product.product_order", params);

        MapRequestTask task = new MapRequestTask(jsonString) {
            @Override
            protected void onSuccess(Map<?, ?> response) {
                hideLoading();
                Object data = response.get("result");

                productOrder = JsonUtils.fromJson(data, PayProductOrderModel.class);
                if (productOrder != null) {
                    sendEmptyMessage(1001);
                } else {
                    downpaymentLayout.setVisibility(View.GONE);
                }
            }
        };

        runInBackground(task);
    }

}
