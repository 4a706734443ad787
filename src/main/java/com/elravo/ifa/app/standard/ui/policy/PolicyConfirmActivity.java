/*
 * Runs the purchase-confirmation screen for a policy-style product, from loading the order data to
 * handing off to the investment confirmation screen. On start, initLayout binds the views and
 * calls fetchProductDetail, which requests product.product_order and builds the province/city
 * list. It then posts message 11345, whose handler fills the fee tiers, agreements, unit,
 * prefilled email, address and default area, and shows the relevant rows. As the user types, the
 * amount watcher turns the input into investAmount (stored in hundredths of a yuan), computes fees
 * and totals through calcFee and calcJoinFee, and refreshNextButton gates the confirm button.
 * Confirming runs onNextClicked, then submitOrder, which calls placeOrder or activeOfflinePay.
 * Results come back as handler messages: 1002 leads to 1006 and openInvestConfirm, while 1003,
 * 1004 and 1005 drive the existing-order, cancelled-order and suggested-amount dialogs.
 */
package com.elravo.ifa.app.standard.ui.policy;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.ContractYellowStrip;
import com.elravo.ifa.app.standard.model.InvestAccount;
import com.elravo.ifa.app.standard.model.InvestType;
import com.elravo.ifa.app.standard.model.PayPlaceOrderModel;
import com.elravo.ifa.app.standard.model.PayProductOrderModel;
import com.elravo.ifa.app.standard.model.PolicyCityModel;
import com.elravo.ifa.app.standard.model.PolicyProvinceModel;
import com.elravo.ifa.app.standard.piwik.PiwikTracking;
import com.elravo.ifa.app.standard.ui.invest.TradeDetailActivity;
import com.elravo.ifa.app.standard.ui.pay.FeeTipsDialog;
import com.elravo.ifa.app.standard.ui.pay.HasOrderDialog;
import com.elravo.ifa.app.standard.ui.pay.InvestConfirmActivity;
import com.elravo.ifa.app.standard.ui.pay.InvestTipsDialog;
import com.elravo.ifa.app.standard.ui.pay.ModelAgreeList;
import com.elravo.ifa.app.standard.ui.pay.NoFeeTipsDialog;
import com.elravo.ifa.app.standard.ui.pay.RateLevel;
import com.elravo.ifa.app.standard.ui.wheelview.ProvincePickerPopup;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.log.LogUtil;
import com.elravo.king.framework.util.CommonUtil;
import com.elravo.king.framework.util.FileUtil;
import com.elravo.king.framework.util.FileUtil;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.JsonUtils;
import com.elravo.king.framework.util.DialogUtils;
import com.elravo.king.framework.util.MoneyUtils;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.StringUtils;
import com.elravo.king.framework.util.ToastUtils;
import com.elravo.king.framework.widget.CommonConfirmDialog;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Background requests report back by posting message codes with sendEmptyMessage, and
 * handleOtherMessage reacts to them on the main thread. Fields such as productOrder, investAmount,
 * feeRates and the error-detail fields are therefore shared between request callbacks, listeners
 * and the message handler.
 */
public class PolicyConfirmActivity extends BaseHeadActivity implements View.OnClickListener {
    /**
     * 接收传递过来的数据
     */
    private String product_id = "";
    /**
     * Set either by the area picker's handler or by the default city in message 11345, and sent
     * with an order only when the address section is shown (noAddress false).
     */
    private String provinceCode = "";
    private String cityCode = "";
    /**
     * Comes from the intent's "amount" extra. When it is non-empty, message 11345 treats the order
     * as an invoice order: it locks the amount field and fills it with this value divided by
     * unitDivisor.
     */
    private String amountText = "";
    /**
     * Sent to order.active_offline_pay and forwarded as "orderId" for invoice orders.
     */
    private String transactionId = "";
    /**
     * Becomes true in message 11345 only when amountText is non-empty. It makes submitOrder call
     * activeOfflinePay instead of placeOrder and makes openInvestConfirm use the intent's invoice
     * data.
     */
    private Boolean isInvoiceOrder = false;
    /**
     * Converts one typed display unit into stored amounts. Unit "2" (yuan) uses 100, so "5"
     * becomes 500; any other unit (万元) uses 1,000,000, i.e. 10,000 yuan × 100, so "5" becomes
     * 5,000,000. Every tip divides stored limits by this value with integer division, so
     * fractional units are cut off.
     */
    private int unitDivisor = 1000000;
    /**
     * Product unit code taken from the order in message 11345; "2" selects yuan wording, and every
     * other value selects 万 wording.
     */
    private String unitType = "1";

    /**
     * Filled by a successful place_order. openInvestConfirm reads its invoice id, order id, times
     * and amount for non-invoice orders.
     */
    PayPlaceOrderModel placeOrderModel;
    /**
     * Stays null until fetchProductDetail succeeds. Many amount checks parse its min_single,
     * min_single_add, max_single and remain_amount strings as longs.
     */
    PayProductOrderModel productOrder;
    /**
     * Rebuilt from insurance_cities on each product fetch. The picker handler indexes into it with
     * the picker's province and city positions.
     */
    ArrayList<PolicyProvinceModel> provinces;

    ProvincePickerPopup provincePicker;
    private LinearLayout mainInfoLayout;
    private NoFeeTipsDialog noFeeDialog;
    /**
     * When true, submitOrder orders the whole remain_amount once and then clears the flag, so the
     * next submit uses the typed amount again.
     */
    private boolean needPlaceOrder = false;
    private TextView emailTipText;
    private LinearLayout infoLayout;
    private Button nextButton;
    private ImageView infoIcon;
    private TextView stockHintText;
    private TextView upperAmountText;
    private TextView amountTipText;
    private TextView areaText;
    private TextView unitText;
    private TextView productNameText;
    private TextView payMoneyAllText;
    private TextView maxInvestText;
    private RelativeLayout chargeLayout;
    private TextView chargeLabelText;
    private TextView chargeText;
    private ImageView feeTipIcon;
    private TextView addressTipText;
    private HasOrderDialog hasOrderDialog;
    /**
     * Parsed from risk_level in message 11345 and passed to InvestTipsDialog.
     */
    private int riskLevel = 1;//风险等级
    /**
     * Forwarded unchanged as the "pose_pay" string array to the next screen.
     */
    private String[] posePay = null;
    private EditText emailEdit;
    private EditText addressEdit;
    private ScrollView scrollView;
    private EditText investMoneyEdit;

    /**
     * Latched to true by placeOrder once investTypes is non-empty; nothing here resets it.
     */
    private boolean useInvestType;
    /**
     * Parsed by parseInvestInfo from the investAccount array; investAccount holds its first
     * element when the list is non-empty.
     */
    private List<InvestAccount> investAccounts;

    private InvestAccount investAccount;

    /**
     * Error code from the last failed place_order. It is read only inside that failure callback to
     * choose message 1003, 1005 or the default handling.
     */
    String errorCode = "";
    /**
     * Order id from an 11002 error detail. It is used by cancelOrder and passed as "transactionId"
     * when the user opens the pending order.
     */
    String targetId = "";
    String errorInvoiceId = "";
    String payToConfirm = "";
    /**
     * Available amount and minimum from an 11005 error detail, both in stored units. Message 1005
     * uses them to word its suggestion, and its buy button places an order for availableAmount.
     */
    Long availableAmount = 0l;
    Long minAmount = 0l;

    /**
     * Parsed in message 11345 only to build the amount field's hint.
     */
    private Long minSingle;
    private Long minSingleAdd;
    private LinearLayout companyInfoTipLayout;
    private RelativeLayout buttonTipLayout;
    /**
     * True unless the product order marks this as a first investment and asks to show the address.
     * When true, the main info section is hidden, the email, address and area codes are not sent,
     * and refreshNextButton can enable the button without valid email or address.
     */
    boolean noAddress = false;

    private LinearLayout companyInfoLayout;
    private LinearLayout wayLayout;
    private TextView investTypeText;

    /**
     * A non-empty investTypes shows the investment-way row and switches placeOrder to the
     * list-style request. investType holds the user's choice from InvestTypeDialog.
     */
    private List<InvestType> investTypes;
    private InvestType investType;


    /**
     * Stay -1 until the area picker reports a selection through handler.
     */
    private int provinceIndex = -1;
    private int cityIndex = -1;
    /**
     * Join fee in stored units from calcJoinFee. For category "3" products it is added to the
     * charge and the total, and it is reset to 0 when the amount field is cleared.
     */
    private Double feeFen = 0.0;
    /**
     * Tier fee in stored units written by calcFee. Together with feeRate and feeMode it shapes the
     * breakdown in showFeeTips.
     */
    private Double feeAmount = 0.0;
    /**
     * Fee tiers appended in message 11345 from rate_list. calcFee scans them in order and the
     * first matching tier wins.
     */
    private ArrayList<RateLevel> feeRates = new ArrayList<RateLevel>();
    /**
     * Agreement titles and URLs, in server order. Tags 11 to 15 in showAgreementDialog map to
     * indexes 0 to 4, and openInvestConfirm forwards them as parallel title and URL lists.
     */
    private ArrayList<ModelAgreeList> agreements = new ArrayList<ModelAgreeList>();
    /**
     * True when the collect type is "3". It makes message 11345 read calRate for each tier and
     * keeps the charge row visible.
     */
    private boolean collectFee = false;
    /**
     * Set by calcFee: 2 for a percentage tier, 1 for a fixed-amount tier or a tier with no fee.
     * showFeeTips uses it to choose between the percentage and fixed breakdowns.
     */
    private int feeMode = 0;
    /**
     * Fraction, not percent. A tier rate of "0.5" is stored as 0.5 × 0.01 = 0.005.
     */
    private Double feeRate = 0.0;
    /**
     * Amount being bought in stored units, i.e. hundredths of a yuan; it is 0 while the amount
     * field is empty. For example, "5" with unit "1" gives 5,000,000, shown as 50,000.00.
     */
    private long investAmount = 0;
    private int selectedRateIndex = 0;
    /**
     * Becomes true once a non-empty address has lost focus or been prefilled. Until then, typing
     * an invalid address does not show the address tip.
     */
    private boolean addressValid = false;
    /**
     * Created on first use and reused, so later opens keep the same list and listener.
     */
    private InvestTypeDialog investTypeDialog;

    /**
     * Given to ProvincePickerPopup, and any message it receives re-reads the picker's indexes.
     * Only the province index is range-checked; a bad city index throws inside the try and is
     * swallowed, which keeps the previous text and codes.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (provincePicker != null) {
                provinceIndex = provincePicker.getProvinceIndex();
                cityIndex = provincePicker.getCityIndex();
                if (!CommonUtil.isEmpty(provinces) && provinceIndex >= 0 && provinceIndex < provinces.size()) {
                    try {
                        // Text and both codes are updated together, so the codes sent with an
                        // order match the area the user sees.
                        areaText.setText("投保地区为" + provinces.get(provinceIndex).getName() + " " + provinces.get(provinceIndex).getCities().get(cityIndex).getName());
                        provinceCode = provinces.get(provinceIndex).getCode();
                        cityCode = provinces.get(provinceIndex).getCities().get(cityIndex).getCode();
                    } catch (Exception e) {
                    }
                }
            }
        }
    };

    /**
     * Local target of the most recent agreement download; onDownloadSuccess opens this field.
     */
    private File pdfFile;
    /**
     * Shared by the dialogs for messages 1003 and 1005; message 1004 dismisses whichever one is
     * current.
     */
    private CommonConfirmDialog confirmDialog;
    /**
     * Invoice id from the intent, used for invoice orders in openInvestConfirm.
     */
    private String invoiceId;
    private InvestTipsDialog tipsDialog;
    /**
     * Parsed from the product order in fetchProductDetail and forwarded only when non-null.
     */
    ContractYellowStrip contractYellowStrip;
    /**
     * Chooses one of three fee explanations. Products with secondary category "2" and at least one
     * tier get the rate-tips text or the tier table. Otherwise, an entered amount gets a breakdown
     * based on feeMode, and no amount gets a dialog chosen from charge_flag, category and join
     * fee.
     */
    private void showFeeTips() {
        if ("2".equals(productOrder.getSecondaryCategory()) && feeRates.size() > 0) {
            // A rate-tips text takes priority over the tier table. The NoFeeTipsDialog is built
            // once and only shown if it is not already showing.
            if (productOrder != null && !TextUtils.isEmpty(productOrder.getRateTips())) {
                if (noFeeDialog == null) {
                    noFeeDialog = new NoFeeTipsDialog(this, productOrder.getRateTips());
                }
                if (!noFeeDialog.isShowing()) {
                    noFeeDialog.show();
                }
            } else {
                new FeeTipsDialog(this, feeRates, unitType).show();
            }
        } else if (0 != investAmount) {
            FeeTipsDialog dialog;
            if (2 == feeMode) {
                // Turns the fraction back into a percent label, so 0.005 × 100 gives "0.5%".
                String rate = new BigDecimal(feeRate).multiply(new BigDecimal("100")).doubleValue() + "%";
                // Percentage fee in stored units. For example, 0.005 × 5,000,000 = 25,000, shown
                // as 250.00, with a total of (25,000 + 5,000,000) / 100 = 50,250.00.
                BigDecimal bFeeAmount = new BigDecimal(feeRate).multiply(new BigDecimal(investAmount));
                String amount = MoneyUtils.format(bFeeAmount.doubleValue() / 100);
                String text = String.format(getString(R.string.fee_tips_instruction_extra_1), rate, amount);
                dialog = new FeeTipsDialog(this, text, MoneyUtils.format(investAmount / 100.0), MoneyUtils.format(bFeeAmount.doubleValue() / 100),
                                          MoneyUtils.format((bFeeAmount.doubleValue() + investAmount) / 100), false, R.string.fee_tips_instruction_extra_1, unitType);
            } else {
                // Fixed-fee path: feeAmount already holds the tier's stored amount, which is
                // divided by 100 for display.
                String amount = String.format(getString(R.string.fee_tips_instruction_extra_2), MoneyUtils.format(feeAmount / 100));
                dialog = new FeeTipsDialog(this, amount, MoneyUtils.format(investAmount / 100.0), MoneyUtils.format(feeAmount / 100),
                                           MoneyUtils.format((investAmount + feeAmount) / 100), false, R.string.fee_tips_instruction_extra_2, unitType);
            }
            dialog.show();
        } else {
            FeeTipsDialog dialog;
            // Without an amount, charge_flag "1" picks a flag-based dialog whose two booleans
            // follow category "3" and has_join_fee "1". Any other charge flag shows the tier
            // table.
            if (productOrder.charge_flag.equals("1")) {
                if (productOrder.getProduct_category().equalsIgnoreCase("3")) {
                    if (productOrder.getHas_join_fee().equalsIgnoreCase("1")) {
                        dialog = new FeeTipsDialog(PolicyConfirmActivity.this, true, true, unitType);
                    } else {
                        dialog = new FeeTipsDialog(PolicyConfirmActivity.this, false, true, unitType);
                    }
                } else {
                    dialog = new FeeTipsDialog(PolicyConfirmActivity.this, false, false, unitType);
                }
            } else {
                dialog = new FeeTipsDialog(PolicyConfirmActivity.this, feeRates, unitType);
            }
            dialog.show();
        }
    }

    /**
     * Does nothing while investTypes is empty. A selection stores the type, shows its name and
     * re-runs refreshNextButton, which keeps the button disabled until a type is chosen whenever
     * the way row is visible.
     */
    private void showInvestTypeDialog() {
        if (investTypes != null && investTypes.size() > 0) {
            if (investTypeDialog == null) {
                investTypeDialog = new InvestTypeDialog(PolicyConfirmActivity.this, investTypes, new InvestTypeDialog.InvestTypeSelectListener() {

                    @Override
                    public void onTypeSelected(InvestType type) {
                        if (type != null) {
                            investType = type;
                            investTypeText.setText(type.getName());
                            refreshNextButton();
                        } else {
                            ToastUtils.showToastText(PolicyConfirmActivity.this, "参数错误");
                        }
                    }
                });
            }
            investTypeDialog.show();
        }

	}

	/**
	 * Computes the join fee from an amount in stored units and returns stored units. The amount is
	 * multiplied by join_fee_x and divided by 100, then rounded according to join_precision: 1 to
	 * whole units, 2 to one decimal, 3 to two decimals, any other value not at all. The result is
	 * multiplied by 100 again. For example, 5,000,000 × 0.015 = 75,000, / 100 = 750.0, and × 100
	 * gives 75,000 (750.00 shown).
	 */
	private Double calcJoinFee(Double amount) {
        // join_precision must parse as an int, because the try below covers only the
        // multiplication.
        int precision = Integer.parseInt(productOrder.getJoin_precision());
        Double fee = 0.0;
        try {
            // A missing or non-numeric join_fee_x leaves the fee at 0.
            fee = amount * Double.parseDouble(productOrder.getJoin_fee_x());
        } catch (Exception e) {
        }
        fee = fee/100;
        switch (precision) {
        case 1:
            fee =  Math.round(fee) * 1.0; // 取整
            break;
        case 2:
            fee = Math.round(fee * 10) / 10.0; // 保留一位小数
            break;
        case 3:
            fee = Math.round(fee * 100) / 100.0; // 保留两位小数
            break;
        }
        return fee * 100;
    }
    
    /**
     * Sends order.place_order. A null partialMark orders investAmount; otherwise the given amount
     * is ordered, which is the remaining amount from submitOrder or availableAmount from the 1005
     * dialog. Success posts 1002, and known errors post 1003 or 1005.
     */
    private void placeOrder(Long partialMark) {
        // The flag is set but never cleared, so once investment types exist every later call uses
        // the list-style request.
        if (investTypes != null && investTypes.size()>0) {
            useInvestType = true;
        }

        Map<String, Object> params = new HashMap<String, Object>();
        String request;
        if (useInvestType) {
            // With invest types, the product goes as a one-element list built by JsonRpc.buildRequestWithList.
            // Without them, a flat order.place_order call is sent.
            Map<String,String> product =  new HashMap<String , String>();
            product.put("productId", product_id);

            product.put("amount", partialMark != null ? String.valueOf(partialMark) : String.valueOf(investAmount));
            List<Map<String, String>> productList = new ArrayList<Map<String, String>>();
            productList.add(product);
            params.put("compaign", "temp123");

            // Address, email and area codes go only when the address section is shown. Spaces are
            // removed from the address the same way refreshNextButton validates it.
            if (!noAddress) {
                params.put("cityCode", cityCode);
                params.put("provinceCode", provinceCode);

                params.put("address", addressEdit.getText().toString().trim().replaceAll(" ", ""));
                params.put("email", emailEdit.getText().toString().trim());
            }
            // investType is filled by the type dialog. While the way row is visible,
            // refreshNextButton keeps the confirm button disabled until a type is picked.
            params.put("investType", investType.getCode());
            request = JsonRpc.buildRequestWithList("1", "order.place_order", params, "products", productList);
        }else {
                params.put("productId", product_id);
            if (!noAddress) {
                params.put("cityCode", cityCode);
                params.put("provinceCode", provinceCode);

                params.put("address", addressEdit.getText().toString().trim().replaceAll(" ", ""));
                params.put("email", emailEdit.getText().toString().trim());
            }

            // Same amount choice as the list form: the explicit amount wins over investAmount.
            if (partialMark != null) {
                params.put("amount", String.valueOf(partialMark));
            } else {
                params.put("amount", String.valueOf(investAmount));
            }
            params.put("compaign", "temp123");
            request = JsonRpc.buildRequestWithSession("1",
                    "order.place_order",
                    params);
        }

        runInBackground(new MapRequestTask(request) {
            @Override
            protected void onSuccess(Map<?, ?> jo) {
                hideLoading();
                // The "result" entry is converted into PayPlaceOrderModel; a null model means the
                // response could not be read, so the user gets a toast instead of moving on.
                placeOrderModel = JsonUtils.fromJson(jo.get("result"), PayPlaceOrderModel.class);
                if (placeOrderModel != null) {

                    sendEmptyMessage(1002);
                } else {
                    showShortToast("数据解析失败!");
                }

            }

            @Override
            protected void onFailure(Map<?, ?> jo) {
                hideLoading();
                // The "error" entry is expected to be a JSON string with code and data.detail. A
                // parse failure is only printed, and the values from an earlier failure remain in
                // the fields.
                String jsonString = (String) jo.get("error");
                try {
                    JSONObject object = new JSONObject(jsonString);
                    errorCode = object.getString("code");
                    JSONObject data = object.getJSONObject("data");
                    JSONObject detail = data.getJSONObject("detail");
                    // 11002 carries the pending order's id, invoice id and payToConfirm flag;
                    // 11005 carries the available amount and the minimum, both parsed as longs.
                    if("11002".equals(errorCode)){
                        targetId = detail.get("targetId").toString();
                        errorInvoiceId = detail.get("invoiceId").toString();
                        payToConfirm = detail.get("payToConfirm").toString();
                    } else if("11005".equals(errorCode)){
                        availableAmount = Long.parseLong(detail.get("amount").toString());
                        minAmount = Long.parseLong(detail.get("min").toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // An 11002 error with no targetId falls through to the default failure handling,
                // because the dialog would have no order to open or cancel.
                if(!TextUtils.isEmpty(targetId) && "11002".equals(errorCode)){
                    sendEmptyMessage(1003);
                }else if("11005".equals(errorCode)){
                    sendEmptyMessage(1005);
                }else{
                    super.onFailure(jo);
                }
            }
        });

    }

    /**
     * Derives a local PDF name from the URL inside the "download" folder. An existing file posts
     * message 13 instead of downloading again; otherwise a background FileDownloadTask writes to
     * pdfFile.
     */
    private void downloadAgreement(String mUrl) {
        String fileName = FileUtil.getFileName(mUrl, "pdf");
        pdfFile = FileUtil.getFile(PolicyConfirmActivity.this, "download", fileName);
        if (pdfFile.exists()) {
            sendEmptyMessage(13);
        } else {
            runInBackground(new FileDownloadTask(pdfFile, mUrl, false, true));
        }
    }

    /**
     * Finds the tier containing the amount and sets feeRate, feeAmount, feeMode and
     * selectedRateIndex from it. A tier matches when the amount lies strictly between its bounds,
     * when upper is 0 (meaning no cap) and the amount is above lower, or when it equals a bound
     * flagged inclusive. The range test reads the investAmount field, and every caller here passes
     * investAmount. It returns 0.0 when no tier matches or a bound fails to parse.
     */
    private Double calcFee(Long investMoney) {
        try {
            for (int i = 0; i < feeRates.size(); i++) {
                // Both bounds must parse as longs; a failure jumps to the catch and returns 0.0.
                Long upper = Long.parseLong(feeRates.get(i).levelUpper);
                Long lower = Long.parseLong(feeRates.get(i).levelLower);
                // 判断投资金额是否落在该档位区间内
                if ((0L == upper && investAmount > lower) || (investAmount > lower && investAmount < upper)
                        || ("1".equals(feeRates.get(i).includeLower) && lower.equals(investAmount))
                        || ("1".equals(feeRates.get(i).includeUpper) && upper.equals(investAmount)) ) {
                    String rate = "";
                    // calRate is used only for collect type "3" or secondary category "2", the
                    // same cases in which message 11345 reads calRate into each tier.
                    if ("3".equals(productOrder.getCollectType()) || "2".equals(productOrder.getSecondaryCategory())) {

                        rate = feeRates.get(i).calRate;
                    } else {
                        rate = feeRates.get(i).chargeFee;
                    }
                    // rate_flag "2" is a percentage. For example, a rate of "0.5" gives feeRate
                    // 0.005 and feeAmount 0.005 × 5,000,000 = 25,000. rate_flag "1" is a fixed
                    // amount in stored units, and any other flag means no fee.
                    if ("2".equals(feeRates.get(i).rateFlag)) {     // 费率
                        feeRate = new BigDecimal(rate).multiply(new BigDecimal("0.01")).doubleValue();
                        BigDecimal bAmount = new BigDecimal(feeRate);
                        feeAmount = bAmount.multiply(new BigDecimal(investMoney)).doubleValue();
                        feeMode = 2;
                    } else if ("1".equals(feeRates.get(i).rateFlag)) { // 金额
                        feeAmount = Double.parseDouble(rate);
                        feeMode = 1;
                    } else {
                        feeMode = 1;
                        feeRate = 0.0;
                        feeAmount = 0.0;
                    }
                    selectedRateIndex = i;
                    return feeAmount;
                } else {
                    // A tier that does not match clears the fee, so with no match the fields end
                    // at 0 rather than keeping an earlier result.
                    feeRate = 0.0;
                    feeAmount = 0.0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0.0;
    }

    /**
     * Posts 1006, which opens the confirmation screen. The argument is not read, because
     * openInvestConfirm takes the invoice data from fields.
     */
    private void sendContractMessage(String invoiceId) {
        sendEmptyMessage(1006);
    }


    /**
     * True for text longer than 11 characters that CommonUtil.isValidAddress accepts. This is the
     * same rule used for the address elsewhere, and the address text watcher uses it.
     */
    private boolean isValidPhone(String phone) {
        return phone.length() > 11 && CommonUtil.isValidAddress(phone);
    }

    /**
     * Sets the confirm button from the field checks and the amount rules together. Email, address
     * and amount must be non-empty, the email must pass CommonUtil.isEmail, and the space-free
     * address must be longer than 11 characters and valid. It reads productOrder without a null
     * check, so it relies on the product order having loaded.
     */
    private void refreshNextButton() {
        boolean enable = true;
        String email = emailEdit.getText().toString().trim();
        String address = addressEdit.getText().toString().trim().replaceAll(" ", "");
        String money = investMoneyEdit.getText().toString();

        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(address) || TextUtils.isEmpty(money)) {
            enable = false;
        } else {
            if (!CommonUtil.isEmail(email) || !(address.length() > 11 && CommonUtil.isValidAddress(address))) {
                enable = false;
            }
        }
        if (enable) {
            emailTipText.setVisibility(View.GONE);
            addressTipText.setVisibility(View.GONE);
        }

        Long min_single = Long.parseLong(productOrder.min_single);
        Long min_single_add = Long.parseLong(productOrder.min_single_add);
        Long max_single = Long.parseLong(productOrder.max_single);
        Long remain_amount = Long.parseLong(productOrder.remain_amount);
        // The amount must sit on the step grid above the minimum. For example, minimum 10,000,000,
        // step 1,000,000 and amount 12,500,000 give 2,500,000 % 1,000,000 = 500,000, which is
        // rejected. min_single_add must be non-zero, or the remainder throws.
        Long diff = (investAmount - min_single) % min_single_add;

        // A max_single of 0 means no cap; over the cap, a tip shows the cap in display units.
        if (investAmount > max_single && max_single != 0) {
            String toastString;
            if ("2".equals(unitType)){
                toastString = String.format("此产品的最高购买金额为%s元", max_single / unitDivisor);
            }else{
                toastString = String.format("此产品的最高购买金额为%s万", max_single / unitDivisor);
            }
            amountTipText.setText(toastString);
            amountTipText.setVisibility(View.VISIBLE);
            nextButton.setEnabled(false);
        } else if (investAmount < min_single || diff != 0L || investAmount > remain_amount
                || (investAmount > max_single && max_single != 0)) {
            enable = false;
            nextButton.setEnabled(false);
        } else {
            amountTipText.setText("");
            amountTipText.setVisibility(View.GONE);
            // When the amount is acceptable, the button is enabled if the fields are valid or the
            // address section is hidden, because hidden fields are not required.
            nextButton.setEnabled(enable || noAddress);
        }

        // This can only re-enable the button. The amount-error branches either set enable to false
        // or leave the tip visible.
        if (enable && amountTipText.getVisibility() == View.GONE) {
            nextButton.setEnabled(true);
        }

        // 分类判断，如果产品需支持展示两种方式，但是未选择投资方式的话，【确认】按钮不可点击
        if (nextButton.isEnabled() && wayLayout.getVisibility() == View.VISIBLE) {
            if (investType == null) {
                nextButton.setEnabled(false);
            }
        }
    }

    /**
     * Cancels the pending order recorded from an 11002 error. Success posts 1004, which dismisses
     * the dialog and confirms the cancellation; failure uses the default handling and closes the
     * progress dialog.
     */
    private void cancelOrder() {
        Map<String, Object> params = new HashMap<String, Object>(1);
        params.put("orderId", targetId);
        String request = JsonRpc.buildRequestWithSession("1",
                "order.cancel_order",
                params);

        showProgressMessage("正在取消您的订单");

        runInBackground(new MapRequestTask(request) {
            @Override
            protected void onSuccess(Map<?, ?> jo) {
                hideProgressDialog();
                try {
                    sendEmptyMessage(1004);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onFailure(Map<?, ?> jo) {
                super.onFailure(jo);
                hideProgressDialog();
            }
        });
    }


    /**
     * Missing extras come back as null from getStringExtra. A null amountText still counts as
     * empty in message 11345, so the order is not treated as an invoice order.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            product_id = getIntent().getStringExtra("product_id");
            amountText = getIntent().getStringExtra("amount");
            transactionId = getIntent().getStringExtra("transactionId");
            invoiceId = getIntent().getStringExtra("invoiceId");
        }
    }

    /**
     * Shows the risk and agreement dialog. Its confirm action submits the order, and each
     * agreement link downloads or opens its PDF. Any previous tips dialog is dismissed first, so
     * only one is open.
     */
    private void showAgreementDialog() {
        View.OnClickListener agreementListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The clicked view's tag must be an Integer. Tags 11 to 15 pick agreements 0 to 4,
                // and an index past the list's end throws and is only printed.
                int id = (Integer) v.getTag();
                try {
                    switch (id) {
                    case 11:
                        downloadAgreement(agreements.get(0).getContent());
                        break;
                    case 12:
                        downloadAgreement(agreements.get(1).getContent());
                        break;
                    case 13:
                        downloadAgreement(agreements.get(2).getContent());
                        break;
                    case 14:
                        downloadAgreement(agreements.get(3).getContent());
                        break;
                    case 15:
                        downloadAgreement(agreements.get(4).getContent());
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
        if (tipsDialog != null) {
            tipsDialog.dismiss();
        }
        tipsDialog = new InvestTipsDialog(PolicyConfirmActivity.this, agreements, productOrder.product_name, riskLevel, true, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The order request is started before the dialog closes; its result arrives later
                // as a message.
                submitOrder();
                tipsDialog.dismiss();
            }
        }, agreementListener, true);
        tipsDialog.show();
    }

    /**
     * Requests the product order for product_id and, on success, sets productOrder, the investment
     * info, noAddress and the yellow-strip model. It then rebuilds provinces from the
     * insurance_cities JSON, hands them to the picker, and posts 11345 to fill the screen.
     */
    private void fetchProductDetail() {
        String options = JsonRpc.buildRequestWithSession("1", "product.product_order", java.util.Collections.<String, Object>singletonMap("product_id", product_id));

        runInBackground(new MapRequestTask(options) {
            @Override
            protected void onSuccess(Map<?, ?> jo) {
                hideLoading();
                productOrder = JsonUtils.fromJson(jo.get("result"), PayProductOrderModel.class);
                parseInvestInfo();

                // 首次投资且需展示地址时才填写地址信息
                if ("1".equals(productOrder.getIsFirstInvest()) && productOrder.getIsShowAddress().equals("1")) {
                    noAddress = false;
                } else {
                    noAddress = true;
                }
                contractYellowStrip = JsonUtils.fromJson(productOrder.getContract_yellow_strip(), ContractYellowStrip.class);

                // The same result is read again as a raw JSON string, because the city tree is
                // parsed by hand rather than through the model.
                String resultJson = (String) jo.get("result");
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(resultJson);
                    JSONArray json_cities = new JSONArray(jsonObject.getString("insurance_cities"));
                    if (json_cities != null) {
                        // The list is cleared before refilling, so a repeated fetch does not
                        // duplicate provinces.
                        if (provinces == null) {
                            provinces = new ArrayList<PolicyProvinceModel>();
                        } else {
                            provinces.clear();
                        }
                        for (int i = 0; i < json_cities.length(); i++) {
                            // A malformed province entry is skipped on its own, while a failure
                            // reading the whole array is logged below and leaves the list as built
                            // so far.
                            try {
                                ArrayList<PolicyCityModel> cities = new ArrayList<PolicyCityModel>();
                                PolicyProvinceModel province = new PolicyProvinceModel();
                                JSONObject json_province = json_cities.getJSONObject(i);
                                JSONArray json_city = (JSONArray) json_province.getJSONArray("cities");
                                if (json_city != null && json_city.length() > 0) {
                                    for (int j = 0; j < json_city.length(); j++) {
                                        PolicyCityModel city = new PolicyCityModel();
                                        JSONObject json_o = json_city.getJSONObject(j);
                                        city.setName(json_o.getString("name"));
                                        city.setCode(json_o.getString("code"));
                                        cities.add(city);
                                    }
                                }
                                province.setName(json_province.getString("name"));
                                province.setCode(json_province.getString("code"));
                                province.setCities(cities);
                                provinces.add(province);
                            } catch (Exception e) {
                            }
                        }
                        provincePicker.setData(provinces);
                    }
                } catch (Exception e) {
                    LogUtil.logInfo("tmp test4", "城市转换出错 = " + e.toString());
                }
                // Posting 11345 moves the view setup onto the handler after the model is ready.
                if (productOrder != null) {
                    sendEmptyMessage(11345);
                }



            }

        });
    }

    /**
     * Reads the invest-model JSON string from the product order. investAccount, when present and
     * non-empty, becomes investAccounts with its first element in investAccount; investType
     * becomes investTypes, which switches placeOrder to the list request and later shows the way
     * row. Invalid JSON leaves the earlier values.
     */
    final void parseInvestInfo() {
        String investModel = productOrder.getTaiKangInvestInsurance();
        if (StringUtils.isNotEmpty(investModel)) {
            try {
                JSONObject jsonObj = new JSONObject(investModel);
                if (!jsonObj.isNull("investAccount")) {
                    String accountJson = jsonObj.getString("investAccount");
                    if (StringUtils.isNotEmpty(accountJson)) {
                        investAccounts = JsonUtils.fromJsonList(accountJson, InvestAccount.class);
                        if (investAccounts != null && investAccounts.size() > 0) {
                            investAccount = investAccounts.get(0);
                        }
                    }
                }

                if (!jsonObj.isNull("investType")) {
                    String typeJson = jsonObj.getString("investType");
                    if (StringUtils.isNotEmpty(typeJson)) {
                        investTypes = JsonUtils.fromJsonList(typeJson, InvestType.class);
                    }

                }

            } catch (JSONException e) {
            }
        }
    }
    /**
     * Checks the amount in a fixed order: below the minimum, sold out (remaining 0), remaining
     * below the minimum, above the remaining amount, then off the step grid. The first failure
     * shows a tip or toast. A valid amount either opens the existing-order dialog or submits
     * directly. For example, with unit "1" a min_single of 10,000,000 shows a minimum of
     * 10,000,000 / 1,000,000 = 10 万元.
     */
    private void onNextClicked() {
        // 拦截，投资金额必须是符合预期的
        if (productOrder != null) {

            Long min_single = Long.parseLong(productOrder.min_single);
            Long min_single_add = Long.parseLong(productOrder.min_single_add);
            Long max_single = Long.parseLong(productOrder.max_single);
            Long remain_amount = Long.parseLong(productOrder.remain_amount);
            Long diff = (investAmount - min_single) % min_single_add;

            if (investAmount < min_single) {
				String toastString;
				if ("2".equals(unitType)){
					toastString = String.format("低于起投金额%s元", min_single / unitDivisor);
				}else {
					toastString = String.format("低于起投金额%s万元", min_single / unitDivisor);
				}
                amountTipText.setText(toastString);
                amountTipText.setVisibility(View.VISIBLE);
                nextButton.setEnabled(false);
            } else if (remain_amount == 0) {
                ToastUtils.showToastTextWithDuration(this, "产品已卖光", 2000);
            } else if (remain_amount < min_single) {
                ToastUtils.showToastTextWithDuration(this, "产品剩余可投金额不足", 2000);
            } else if (investAmount > remain_amount) {
                String toastString;
                if ("2".equals(unitType)){
                    toastString = String.format("已超过了%s元可投余额", remain_amount / unitDivisor);
                }else {
                    toastString = String.format("已超过了%s万可投余额", remain_amount / unitDivisor);
                }
                amountTipText.setText(toastString);
                amountTipText.setVisibility(View.VISIBLE);
                nextButton.setEnabled(false);
            } else if (diff != 0) {
				String toastString;
				if ("2".equals(unitType)){
					toastString = String.format("投资金额必须以%s元递增", min_single_add / unitDivisor);
				}else {
					toastString = String.format("投资金额必须以%s万元递增", min_single_add / unitDivisor);
				}
                amountTipText.setText(toastString);
                amountTipText.setVisibility(View.VISIBLE);
                nextButton.setEnabled(false);
            } else {
                // has_order "1" first shows HasOrderDialog, whose confirm opens the agreement
                // dialog, whose confirm then submits. Without an existing order, the order is
                // submitted with no agreement dialog.
                if ("1".equals(productOrder.has_order)) {
                    hasOrderDialog = new HasOrderDialog(PolicyConfirmActivity.this, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hasOrderDialog.dismiss();
                            showAgreementDialog();
                        }
                    });
                    hasOrderDialog.show();
                } else {
                    submitOrder();
                }
            }
        }
    }
    /**
     * Used for invoice orders instead of placeOrder. It sends transactionId plus the address
     * fields when shown, and success posts the same 1002 message that a placed order does.
     */
    private void activeOfflinePay() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("transactionId", transactionId);
        if (!noAddress) {

            params.put("cityCode", cityCode);
            params.put("provinceCode", provinceCode);

            params.put("address", addressEdit.getText().toString().trim().replaceAll(" ", ""));
            params.put("email", emailEdit.getText().toString().trim());
        }
        String request;
        request = JsonRpc.buildRequestWithSession("1",
                "order.active_offline_pay",
                params);

        runInBackground(new MapRequestTask(request) {
            @Override
            protected void onSuccess(Map<?, ?> jo) {
                hideLoading();

                sendEmptyMessage(1002);
            }

            @Override
            protected void onFailure(Map<?, ?> jo) {
                super.onFailure(jo);
            }
        });
    }

    /**
     * Chooses the request type. needPlaceOrder orders the full remaining amount once; otherwise
     * the typed amount is ordered, or for invoice orders the offline payment is activated.
     */
    private void submitOrder() {
        if (needPlaceOrder) {
            Long remainAmount = Long.parseLong(productOrder.remain_amount);
            if (isInvoiceOrder) {

				activeOfflinePay();
            } else {
                placeOrder(remainAmount);
            }
            needPlaceOrder = false;
        } else {
            if (isInvoiceOrder) {
                activeOfflinePay();
            } else {
                placeOrder(null);
            }
        }

        // The three tracking events are recorded right after the request is queued, before its
        // result is known.
        if (productOrder != null) {
            PiwikTracking.trackPurchase("insurpay", "email", null, productOrder.product_name, productOrder.product_id, null, null);
            PiwikTracking.trackPurchase("insurpay", "address", null, productOrder.product_name, productOrder.product_id, null, null);
            PiwikTracking.trackPurchase("insurpay", "city", null, productOrder.product_name, productOrder.product_id, null, null);
        }
    }


    @Override
    protected void initLayout() {
        // Reads the intent extras first, so product_id and amountText are set before the fetch
        // below uses them.
        super.initLayout();
        readIntentExtras();
        provinces = new ArrayList<PolicyProvinceModel>();
        scrollView = (ScrollView) findViewById(R.id.scroll_main);
        emailTipText = (TextView) findViewById(R.id.txt_emailTip);
        areaText = (TextView) findViewById(R.id.txt_area);
        infoLayout = (LinearLayout) findViewById(R.id.ll_info);
        mainInfoLayout = (LinearLayout) findViewById(R.id.ll_mainInfo);
        nextButton = (Button) findViewById(R.id.btn_next);
        infoIcon = (ImageView) findViewById(R.id.img_infoIcon);
        stockHintText = (TextView) findViewById(R.id.txt_stockHint);
        upperAmountText = (TextView) findViewById(R.id.txt_upperAmount);
        amountTipText = (TextView) findViewById(R.id.txt_amountTip);
        unitText = (TextView) findViewById(R.id.txt_unit);
        productNameText = (TextView) findViewById(R.id.txt_policyName);
        payMoneyAllText = (TextView) findViewById(R.id.pay_money_all);
        maxInvestText = (TextView) findViewById(R.id.txt_maxInvest);
        chargeLayout = (RelativeLayout) findViewById(R.id.rl_charge);
        chargeLabelText = (TextView) findViewById(R.id.txt_chargeLabel);
        chargeText = (TextView) findViewById(R.id.txt_charge);
        feeTipIcon = (ImageView) findViewById(R.id.img_fee_tip);
        addressTipText = (TextView) findViewById(R.id.txt_addressTip);
        emailEdit = (EditText) findViewById(R.id.edit_email);
        addressEdit = (EditText) findViewById(R.id.edit_address);
        investMoneyEdit = (EditText) findViewById(R.id.edit_investMoney);
        companyInfoLayout = (LinearLayout) findViewById(R.id.ll_company_info);
        buttonTipLayout = (RelativeLayout) findViewById(R.id.rl_button_tip);
        companyInfoTipLayout = (LinearLayout) findViewById(R.id.ll_company_info_tip);
        wayLayout = (LinearLayout) findViewById(R.id.ll_way);
        investTypeText = (TextView) findViewById(R.id.tv_investType);

        infoIcon.setOnClickListener(this);
        areaText.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        feeTipIcon.setOnClickListener(this);
        wayLayout.setOnClickListener(this);

        // Touching the scroll area requests focus for it, so a focused edit field can lose focus
        // and run its check. Returning false lets the touch scroll normally.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                scrollView.requestFocus();
                return false;
            }
        });

        // Checks the amount when its field loses focus, using the same order as onNextClicked but
        // without the stock checks. A valid amount changes nothing here; the text watcher clears
        // tips for valid input.
        investMoneyEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && productOrder != null) {
                    Long min_single = Long.parseLong(productOrder.min_single);
                    Long min_single_add = Long.parseLong(productOrder.min_single_add);
                    Long max_single = Long.parseLong(productOrder.max_single);
                    Long remain_amount = Long.parseLong(productOrder.remain_amount);
                    // Same step-grid rule as refreshNextButton; min_single_add must be non-zero.
                    Long diff = (investAmount - min_single) % min_single_add;

                    if (investAmount < min_single) {
						String toastString;
						if ("2".equals(unitType)){
							toastString = String.format("低于起投金额%s元", min_single / unitDivisor);
						}else {
							toastString = String.format("低于起投金额%s万元", min_single / unitDivisor);
						}
                        amountTipText.setText(toastString);
                        amountTipText.setVisibility(View.VISIBLE);
                        nextButton.setEnabled(false);
                    } else if (investAmount > remain_amount) {
                        String toastString;
                        if ("2".equals(unitType)){
                            toastString = String.format("已超过了%s元可投余额", remain_amount / unitDivisor);
                        }else {
                            toastString = String.format("已超过了%s万可投余额", remain_amount / unitDivisor);
                        }
						amountTipText.setText(toastString);
                        amountTipText.setVisibility(View.VISIBLE);
                        nextButton.setEnabled(false);
                    } else if (diff != 0) {
						String toastString;
						if ("2".equals(unitType)){
							toastString = String.format("投资金额必须以%s元递增", min_single_add / unitDivisor);
						}else {
							toastString = String.format("投资金额必须以%s万元递增", min_single_add / unitDivisor);
						}
                        amountTipText.setText(toastString);
                        amountTipText.setVisibility(View.VISIBLE);
                        nextButton.setEnabled(false);
                    }
                }
            }
        });

        // Recomputes investAmount, the fee, the charge and the totals on every edit, then
        // re-checks the amount.
        investMoneyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Category "3" with a first-payment share stores only that percentage. For
                // example, "10" with unit "1" and share "20" gives 10 × 1,000,000 × 20 / 100 =
                // 2,000,000.
                if (productOrder != null && productOrder.getProduct_category().equals("3") && !TextUtils.isEmpty(productOrder.getFirst_payment()) && s != null && !TextUtils.isEmpty(s.toString())) {
                    String tnv = productOrder.getFirst_payment();
                    investAmount = Long.parseLong(s.toString()) * unitDivisor* Long.parseLong(tnv) / 100;
                } else {
                    investAmount = 0;
                }

                if (s.toString().length() > 0) {
                    // The typed value is in whole display units. For example, "5" with unit "1"
                    // gives 5 × 1,000,000 = 5,000,000, which shows as 50,000.00 yuan after
                    // dividing by 100. Category "3" with a first payment keeps its share from above.
                    if (!productOrder.getProduct_category().equals("3") || TextUtils.isEmpty(productOrder.getFirst_payment())) {
                        investAmount = Long.parseLong(s.toString()) * unitDivisor;
                    }
                    // This local feeAmount shadows the field; calcFee writes the field and returns
                    // the same value.
                    Double feeAmount = 0.0;
					Double totalAmount = 0.0;

                    // Category "3" adds the join fee when has_join_fee is "1", and a tier fee when
                    // charge_flag is "2", collect type is "3" or secondary category is "2".
                    // Subscription targets "1" and "2" take identical steps. For example,
                    // 5,000,000 + 25,000 + 75,000 = 5,100,000 gives a total of 51,000.00 and a
                    // charge of 1,000.00.
                    if (productOrder.getProduct_category().equals("3")) {
                        if (productOrder.getSubscription_target().equals("1")) {
                            if (productOrder.getHas_join_fee().equals("1")) {
                                feeFen = calcJoinFee((investAmount * 1.0));
                            }
                            if ("2".equals(productOrder.charge_flag) || "3".equals(productOrder.getCollectType()) || "2".equals(productOrder.getSecondaryCategory())) {
                                feeAmount = calcFee(investAmount);
                            }

                        } else if (productOrder.getSubscription_target().equals("2")) {
                            if (productOrder.getHas_join_fee().equals("1")) {
                                feeFen = calcJoinFee((investAmount * 1.0));
                            }
                            if ("2".equals(productOrder.charge_flag) || "3".equals(productOrder.getCollectType()) || "2".equals(productOrder.getSecondaryCategory())) {
                                feeAmount = calcFee(investAmount);
                            }
                        }
                        // feeFen is only reset when the field is cleared, so a product without a
                        // join fee relies on it staying 0.
                        totalAmount = (investAmount + feeAmount + feeFen) / 100;
                        chargeText.setText(MoneyUtils.format((feeAmount + feeFen) / 100));
                        payMoneyAllText.setText(MoneyUtils.format(totalAmount));
                        upperAmountText.setText(CommonUtil.toChineseCapital(totalAmount));
                    } else {
                        // For other categories, charge_flag "2" adds the fee on top of the amount
                        // in the total. Any other flag shows the amount alone as the total, and
                        // shows the fee in the charge row only for collect type "3" or secondary
                        // category "2".
                        feeAmount = calcFee(investAmount);
                        totalAmount = (feeAmount + investAmount) / 100;

                        if ("2".equals(productOrder.charge_flag)) {
                            payMoneyAllText.setText(MoneyUtils.format(totalAmount));
                            upperAmountText.setText(CommonUtil.toChineseCapital(totalAmount));
                            chargeText.setText(MoneyUtils.format(feeAmount / 100));
                        } else {
                            calcFee(investAmount);
                            payMoneyAllText.setText(MoneyUtils.format(investAmount / 100.0));
                            upperAmountText.setText(CommonUtil.toChineseCapital(investAmount / 100.0));
                            if ("3".equals(productOrder.getCollectType()) || "2".equals(productOrder.getSecondaryCategory())) {
                                chargeText.setText(MoneyUtils.format(feeAmount / 100));
                            }
                        }
                    }
                    Long min_single = Long.parseLong(productOrder.min_single);
                    Long min_single_add = Long.parseLong(productOrder.min_single_add);
                    Long max_single = Long.parseLong(productOrder.max_single);
                    Long remain_amount = Long.parseLong(productOrder.remain_amount);
                    Long diff = (investAmount - min_single) % min_single_add;

                    // A valid amount clears the tip and re-runs refreshNextButton. Other invalid
                    // amounts keep the current tip and button until the focus-loss or confirm
                    // checks report them.
                    if (investAmount > max_single && max_single != 0) {
                        String toastString;
                        if ("2".equals(unitType)){
                            toastString =  String.format("此产品的最高购买金额为%s元", max_single / unitDivisor);
                        }else {
                            toastString = String.format("此产品的最高购买金额为%s万", max_single / unitDivisor);
                        }
						amountTipText.setText(toastString);
                        amountTipText.setVisibility(View.VISIBLE);
                        nextButton.setEnabled(false);
                    } else if (investAmount >= min_single && diff == 0 && investAmount <= remain_amount && (investAmount <= max_single || max_single == 0)) {
						amountTipText.setText("");
                        amountTipText.setVisibility(View.GONE);
						refreshNextButton();
                    }
                } else {
					// Clearing the field zeroes the amount, the totals and the join fee and
					// disables the button.
					upperAmountText.setText("");
                    investAmount = 0;
                    payMoneyAllText.setText(MoneyUtils.format(0.0));
                    upperAmountText.setText("");

                    feeFen = 0.0;
                    chargeText.setText(MoneyUtils.format(0.0));
                    nextButton.setEnabled(false);
               }

        }

		});

        // On focus loss, a non-empty invalid email shows its tip and a valid one hides it. An
        // empty email leaves the tip as it was, and the button state is refreshed in every case.
        emailEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					if (emailEdit.getText()!=null) {
						String email = emailEdit.getText().toString().trim();
						if (!TextUtils.isEmpty(email)) {
							if (CommonUtil.isEmail(email)) {
								emailTipText.setVisibility(View.GONE);
							} else {
								emailTipText.setVisibility(View.VISIBLE);
							}
                        }
                    }
                }
				refreshNextButton();
            }
        });

        emailEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshNextButton();
            }
        });

        // The picker reports selections back through handler, which updates the area text and
        // codes.
        provincePicker = new ProvincePickerPopup(this, handler);
        // On focus loss, any non-empty address sets addressValid, which lets the tip appear while
        // typing from then on. The tip itself shows only when the address is too short or invalid.
        addressEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (addressEdit.getText() != null) {
                        String address = addressEdit.getText().toString().trim().replaceAll(" ", "");
                        if (!TextUtils.isEmpty(address)) {
                            addressValid = true;
                            if (address.length() > 11 && CommonUtil.isValidAddress(address)) {
                                addressTipText.setVisibility(View.GONE);
                            } else {
                                addressTipText.setVisibility(View.VISIBLE);
                            }
                        } else {
                            addressValid = false;
                        }
                    } else {
                        addressValid = false;
                    }
                }
                refreshNextButton();
            }
        });
        addressEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // While typing, an empty field hides the tip and a valid address hides it. An
                // invalid one shows it only after addressValid has been set.
                if (StringUtils.isEmpty(s.toString())) {
                    addressTipText.setVisibility(View.GONE);
                } else {
                    String address = addressEdit.getText().toString().trim().replaceAll(" ", "");
                    if (!TextUtils.isEmpty(address)) {
                        if (isValidPhone(address)) {
                            addressTipText.setVisibility(View.GONE);
                        } else {
                            if (addressValid) {
                                addressTipText.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshNextButton();
            }
        });

        fetchProductDetail();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // The soft keyboard is hidden first so the picker shown at the bottom of the screen is not
        // covered.
        case R.id.txt_area:
            // 隐藏软键盘
            View view = getWindow().peekDecorView();
            if (view != null) {
                InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            provincePicker.showAtLocation(areaText, Gravity.BOTTOM, 0, 0);
            break;

        case R.id.btn_next:
            // The confirm button only runs the amount checks; submitting is decided inside
            // onNextClicked.
            onNextClicked();
            break;
        case R.id.img_fee_tip:
            showFeeTips();
            break;

        case R.id.img_infoIcon:
            DialogUtils.showMessageCancelable(PolicyConfirmActivity.this,
                    getResources().getString(R.string.payConfirm_info), true);
            break;
        case R.id.ll_way:
            showInvestTypeDialog();
            break;

        default:
            break;
        }
    }

    /**
     * Handles the request results. 1002 (order created or offline pay active) posts 1006, which
     * opens the confirmation screen. 1003 offers to view or cancel a pending order, 1004 closes
     * the dialog after a cancel, 1005 suggests an available amount, and 11345 fills the screen
     * once the product order has loaded.
     */
    @Override
    protected void handleOtherMessage(Message msg) {
        super.handleOtherMessage(msg);
        switch (msg.what) {
        case 1002:
            // Invoice orders pass the intent's invoice id and placed orders pass the model's; both
            // paths end in message 1006.
            if (!isInvoiceOrder) {
                sendContractMessage(placeOrderModel.invoiceId);
            } else {
                sendContractMessage(invoiceId);
            }
            break;

        case 1003:
            // A payToConfirm of "1" means a payment is awaiting confirmation, so only dismiss and
            // view are offered. Otherwise the left button cancels the pending order. Both view
            // buttons open TradeDetailActivity with targetId as the transaction id.
            if("1".equals(payToConfirm)){
                confirmDialog = new CommonConfirmDialog(PolicyConfirmActivity.this, "提示", "您有一笔" + productOrder.product_name + "的订单正在确认支付结果，请确认后再次下单", "暂不查看", "查看订单", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        confirmDialog.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        confirmDialog.dismiss();
                        Intent intent = new Intent(PolicyConfirmActivity.this, TradeDetailActivity.class);
                        intent.putExtra("transactionId", targetId);
                        startActivity(intent);
                    }
                });
            }else{
                confirmDialog = new CommonConfirmDialog(PolicyConfirmActivity.this, "提示", "您有一笔" + productOrder.product_name + "的未完成订单\n请先处理这笔订单", "直接取消", "查看订单", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The cancel button does not dismiss the dialog itself; message 1004 does
                        // that after the cancel succeeds.
                        cancelOrder();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        confirmDialog.dismiss();
                        Intent intent = new Intent(PolicyConfirmActivity.this, TradeDetailActivity.class);
                        intent.putExtra("transactionId", targetId);
                        startActivity(intent);
                    }
                });
            }


            confirmDialog.show();

            break;
        case 1004:
            // The success toast shows only when a dialog exists to dismiss.
            if(confirmDialog != null){
                confirmDialog.dismiss();
                ToastUtils.showSuccessToast(PolicyConfirmActivity.this, "您的订单已取消", 2000);
            }

            break;
        case 1005:
            String title = "提示";
            // Picks the wording from how investAmount compares with availableAmount. Over the
            // available amount, the user is told it is insufficient. Below it by less than
            // minAmount, the user is offered the full available amount, with "or a smaller amount"
            // added when available ≥ 2 × minimum. For example, available 30,000,000, minimum
            // 10,000,000 and invest 25,000,000 leave a gap of 5,000,000 < 10,000,000, and
            // 30,000,000 ≥ 20,000,000, so the longer wording shows 30 万元.
            String content = "建议购买金额为" + availableAmount / unitDivisor;
            if (investAmount - availableAmount > 0) {

                if ("2".equals(unitType)) {
                    content = "剩余可投金额不足，当前最多可投" + availableAmount / unitDivisor + "元";
                } else {
                    content = "剩余可投金额不足，当前最多可投" + availableAmount / unitDivisor + "万元";
                }
            } else if(availableAmount - investAmount > 0 && availableAmount-investAmount < minAmount){

                if(availableAmount - 2 * minAmount >= 0){

                    if ("2".equals(unitType)) {
                        content = "为保证募集完成，你可以购买" + availableAmount / unitDivisor + "元或者尝试其他更小的金额";
                    } else {
                        content = "为保证募集完成，你可以购买" + availableAmount / unitDivisor + "万元或者尝试其他更小的金额";
                    }
                }else{

                    if ("2".equals(unitType)) {
                        content = "为保证募集完成，你可以购买" + availableAmount / unitDivisor + "元";
                    } else {
                        content =  "为保证募集完成，你可以购买" + availableAmount / unitDivisor + "万元";
                    }
                }
            }

            String leftText = "取消";
            // The buy button shows the available amount in whole display units, using integer
            // division, and its click places an order for exactly availableAmount.
            String rightText = "2".equals(unitType) ? "购买" + availableAmount / unitDivisor + "元" : "购买" + availableAmount / unitDivisor + "万";
            confirmDialog = new CommonConfirmDialog(PolicyConfirmActivity.this, title, content, leftText, rightText, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmDialog.dismiss();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmDialog.dismiss();
                    placeOrder(availableAmount);
                }
            });
            confirmDialog.show();
            break;
        case 1006:
            openInvestConfirm();
            break;
        // Builds the fee tiers, agreements, unit, hint, prefilled fields, risk level, tips,
        // invoice lock, default area, stock hint and charge row in that order. Any exception stops
        // the remaining steps but still shows the scroll view. The address layout and way row
        // below run in both cases.
        case 11345:
			try{
				if("3".equals(productOrder.getCollectType())){
					collectFee  = true;
				}
				// rate_list is a JSON string, and each tier needs every key read here. calRate is
				// read only when the collect type is "3" or the secondary category is "2", which
				// are the cases in which calcFee uses it.
				JSONArray ja_rate_list = new JSONArray(productOrder.rate_list);
				for (int j = 0; j < ja_rate_list.length(); j++) {
					RateLevel rateLevel = new RateLevel();
					rateLevel.levelUpper = ja_rate_list.getJSONObject(j).getString("level_upper");
					rateLevel.includeUpper = ja_rate_list.getJSONObject(j).getString("include_upper");
					rateLevel.levelLower = ja_rate_list.getJSONObject(j).getString("level_lower");
					rateLevel.includeLower = ja_rate_list.getJSONObject(j).getString("include_lower");
					rateLevel.chargeFee = ja_rate_list.getJSONObject(j).getString("charge_fee");
					rateLevel.rateFlag = ja_rate_list.getJSONObject(j).getString("rate_flag");
					if(collectFee||"2".equals(productOrder.getSecondaryCategory())){
						rateLevel.calRate = ja_rate_list.getJSONObject(j).getString("calRate");
					}
					feeRates.add(rateLevel);
				}
				// Agreement order is kept, because the agreement dialog's tags 11 to 15 index this
				// list by position.
				JSONArray ja_agreement = new JSONArray(productOrder.agreement);
				for (int j = 0; j < ja_agreement.length(); j++) {
					ModelAgreeList agree = new ModelAgreeList();
					ja_agreement.getJSONObject(j).getString("title");
					agree.setName(ja_agreement.getJSONObject(j).getString("title"));
					ja_agreement.getJSONObject(j).getString("url");
					agree.setContent(ja_agreement.getJSONObject(j).getString("url"));
					agreements.add(agree);
				}
				//设置单位
				if (!TextUtils.isEmpty(productOrder.getUnit())) {
					unitType = productOrder.getUnit();
					if ("2".equals(productOrder.getUnit())) {
						unitDivisor = 100;
						unitText.setText("元");
						InputFilter[] filters = {new InputFilter.LengthFilter(10)};
						investMoneyEdit.setFilters(filters);
					} else {
						unitDivisor = 1000000;
						unitText.setText("万元");
						InputFilter[] filters = {new InputFilter.LengthFilter(6)};
						investMoneyEdit.setFilters(filters);
					}
				}
				//设置起投金额
				JSONObject jo_confirm_detail = new JSONObject(productOrder.getOrderConfirmDetail());
				try {
					// Hint example: minimum 10,000,000 and step 1,000,000 with unit "1" read as 10
					// 万 start and 1 万 step. A parse failure only skips the hint.
					minSingle = Long.parseLong(productOrder.min_single);
					minSingleAdd = Long.parseLong(productOrder.min_single_add);
					if ("2".equals(unitType)) {
						investMoneyEdit.setHint(minSingle / unitDivisor + "元起投，" + minSingleAdd / unitDivisor + "元递增");
					}else {
						investMoneyEdit.setHint(minSingle / unitDivisor + "万起投，" + minSingleAdd / unitDivisor + "万递增");
					}
				} catch (Exception e) {
				}

				// Setting the text fires the email watcher and so refreshNextButton, which is safe
				// here because productOrder is already set.
				emailEdit.setText(productOrder.getInsurance_email());
				String email = emailEdit.getText().toString().trim();
				if (!TextUtils.isEmpty(email)) {
					if (!CommonUtil.isEmail(email)) {
						emailTipText.setVisibility(View.VISIBLE);
					}
				}
				addressEdit.setText(productOrder.getInsurance_address());
				String address = addressEdit.getText().toString().trim().replaceAll(" ", "");
				if (!TextUtils.isEmpty(address)) {
					addressValid = true;
				} else {
					addressValid = false;
				}
				// Same rule as elsewhere: a prefilled address needs at least 12 characters and
				// must pass isValidAddress, or the tip shows.
				if (!TextUtils.isEmpty(address) && (!CommonUtil.isValidAddress(address) || address.length() < 12)) {
					addressTipText.setVisibility(View.VISIBLE);
				}
				//风险等级
				String level = productOrder.risk_level;
				// risk_level must parse as an int, or the remaining setup is skipped.
				riskLevel = Integer.parseInt(level);

				productNameText.setText(productOrder.product_name);

				// 首次投资时显示投资提示
				if ("1".equals(productOrder.getIsFirstInvest())
						&& !TextUtils.isEmpty(productOrder.getInvestTips()) && productOrder.getSecondaryCategory().equals("2")) {
					maxInvestText.setText(productOrder.getInvestTips());
					maxInvestText.setVisibility(View.VISIBLE);
				}

				scrollView.setVisibility(View.VISIBLE);

				// An intent amount locks the field and fills it in display units. For example,
				// "50000000" with unit "1" gives "50". Setting the text runs the amount watcher,
				// which computes investAmount and the totals.
				if (!TextUtils.isEmpty(amountText)) {
					isInvoiceOrder = true;
					investMoneyEdit.setEnabled(false);
					investMoneyEdit.setText("" + (Long.parseLong(amountText))/unitDivisor);
					investMoneyEdit.setTextColor(getResources().getColor(R.color.common_gray_999));
				}

				//市区
				if (!TextUtils.isEmpty(productOrder.getInsurance_city_default())) {
					// The default area is a JSON object whose province and city entries are
					// themselves JSON strings. The codes are applied only when both names are
					// non-empty.
					JSONObject cities = new JSONObject(productOrder.getInsurance_city_default());
					JSONObject dc_provinces = new JSONObject(cities.getString("province"));
					JSONObject dc_cities = new JSONObject(cities.getString("city"));

					String defaultProvince = dc_provinces.getString("name");
					String defaultProvinceCode = dc_provinces.getString("code");
					String defaultCity = dc_cities.getString("name");
					String defaultCityCode = dc_cities.getString("code");
					if (!TextUtils.isEmpty(defaultProvince) && !TextUtils.isEmpty(defaultCity)){
						areaText.setText(defaultProvince  + " " + defaultCity);
						cityCode = defaultCityCode;
						provinceCode = defaultProvinceCode;
					}
				}

				// Button tips take priority over the expiration time; with neither, the hint line
				// is hidden and cleared.
				if (!TextUtils.isEmpty(productOrder.getButtonTips())) {
					stockHintText.setText(Html.fromHtml(CommonUtil.toColoredHtml(productOrder.getButtonTips(), "ff7f25", "999999")));
					stockHintText.setVisibility(View.VISIBLE);
				} else if (!TextUtils.isEmpty(productOrder.getExpiration_time())) {
					stockHintText.setText(Html.fromHtml(CommonUtil.toColoredHtml(productOrder.getExpiration_time(), "ff7f25", "999999")));
					stockHintText.setVisibility(View.VISIBLE);
				} else {
					stockHintText.setVisibility(View.GONE);
					stockHintText.setText("");
				}

				//显示手续费
				if ("2".equals(productOrder.getSecondaryCategory()) && feeRates.size() > 0) {
					chargeLayout.setVisibility(View.VISIBLE);
				} else if ("1".equals(productOrder.charge_flag) && productOrder.getHas_join_fee().equals("0") && !collectFee) {
					chargeLayout.setVisibility(View.GONE);
				} else {
					chargeLayout.setVisibility(View.VISIBLE);
				}

				if ("1".equals(productOrder.charge_flag)) {
					chargeLabelText.setText(getString(R.string.newPay_includeCharge));
				} else if ("2".equals(productOrder.charge_flag)) {
					chargeLabelText.setText(getString(R.string.newPay_otherCharge));
				}

			}catch (Exception e){
				scrollView.setVisibility(View.VISIBLE);
			}
			// With the address section hidden, company info goes into the tip area above the
			// button; otherwise it goes into the company-info block in the main layout.
			if(noAddress){
				mainInfoLayout.setVisibility(View.GONE);
				buttonTipLayout.setVisibility(View.VISIBLE);
				if(StringUtils.isNotEmpty(productOrder.getDistributionCompanyInfo())) {
					CommonUtil.showCompanyInfo(PolicyConfirmActivity.this, productOrder.getDistributionCompanyInfo(), companyInfoTipLayout);
				}
			} else {
				buttonTipLayout.setVisibility(View.GONE);
				if(StringUtils.isNotEmpty(productOrder.getDistributionCompanyInfo())){
					CommonUtil.showCompanyInfo(PolicyConfirmActivity.this,productOrder.getDistributionCompanyInfo(), companyInfoLayout);
				}
			}
			if (investTypes != null && investTypes.size()>0) {
				wayLayout.setVisibility(View.VISIBLE);
            }else {
				wayLayout.setVisibility(View.GONE);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Starts InvestConfirmActivity with the policy data and either the invoice data from the
     * intent or the placed order's details. Agreements are sent as parallel title and URL lists,
     * and orderId is the transaction id for invoice orders or the placed order's id otherwise.
     * finish() then removes this screen, so Back from the next screen does not return here.
     */
    private void openInvestConfirm() {
        Intent stepTwo = new Intent();
        stepTwo.setClass(PolicyConfirmActivity.this, InvestConfirmActivity.class);
        stepTwo.putExtra("isPolicy", true);
        stepTwo.putExtra("policy_code",productOrder.getProduct_code());
        stepTwo.putExtra("insurance_notice",productOrder.getInsurance_notice());
        if (contractYellowStrip != null)
            stepTwo.putExtra("contractYellowStrip", contractYellowStrip);
        if(isInvoiceOrder){
            stepTwo.putExtra("invoiceId", invoiceId);
            stepTwo.putExtra("amount", amountText);
        }else {
            stepTwo.putExtra("invoiceId", placeOrderModel.getInvoiceId());
            stepTwo.putExtra("place_time", placeOrderModel.getPlaceTime());
            stepTwo.putExtra("expire_time", placeOrderModel.getExpireTime());
            stepTwo.putExtra("amount", placeOrderModel.getAmount());
        }
        Bundle bundle = new Bundle();

        // 页面跳转
        bundle.putBoolean("is_trade_detail", false);

        bundle.putStringArray("pose_pay", posePay);
        ArrayList<String> titles = new ArrayList<String>();
        ArrayList<String> urls = new ArrayList<String>();
        for (int i = 0; i < agreements.size(); i++) {
            titles.add(agreements.get(i).getName());
            urls.add(agreements.get(i).getContent());
        }

        bundle.putStringArrayList("titles", titles);
        bundle.putStringArrayList("urls", urls);
        // 跳转详情所需参数
        if(isInvoiceOrder){
            bundle.putString("orderId",transactionId);
        }else{
            bundle.putString("orderId", placeOrderModel.orderId);
        }
        stepTwo.putExtras(bundle);
        startActivity(stepTwo);
        finish();
    }

    @Override
    protected void onDownloadSuccess(File file) {
        FileUtil.openFile(PolicyConfirmActivity.this, pdfFile);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets the title bar text and the page name from the same string resource.
        super.onCreate(savedInstanceState);
        setTitleText(getString(R.string.policy_confirmTitle));
        setPageName(getString(R.string.policy_confirmTitle));
    }

}
