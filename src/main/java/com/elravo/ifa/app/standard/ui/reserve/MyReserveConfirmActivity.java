/*
 * Shows a summary of a reservation taken from the serialized ProductOrderConfirmModel and submits
 * it to the server. initViews fills in the product, the amounts, the date, the pay type, the
 * session user's bank card, the optional fee and first-payment rows, and the company footer.
 * Tapping the go-next button calls submitBooking, which sends a single fa.super_booking JSON-RPC
 * call. On success it opens MyReserveResultActivity; on error code 11002 it keeps the ids from the
 * error detail and asks the user whether to continue. Continuing runs loadData, which sends a
 * batch of order.cancel_order for the stored orderId followed by a fresh fa.super_booking. If that
 * booking returns a result, the result screen opens and both this activity and MyReserveActivity
 * finish. Request callbacks pass their outcome on as message what codes, which handleOtherMessage
 * dispatches.
 */
package com.elravo.ifa.app.standard.ui.reserve;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.UserSession;
import com.elravo.ifa.app.standard.model.CompanyInfoModel;
import com.elravo.ifa.app.standard.model.ProductOrderConfirmModel;
import com.elravo.ifa.app.standard.model.ProductOrderSuperModel;
import com.elravo.ifa.app.standard.piwik.PiwikTracking;
import com.elravo.king.activity.AppManager;
import com.elravo.king.framework.app.BaseActivity;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.util.MoneyUtils;
import com.elravo.king.framework.util.CommonUtil;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.JsonUtils;
import com.elravo.king.framework.util.ResourceUtils;
import com.elravo.king.framework.util.StringUtils;
import com.elravo.king.framework.widget.CommonConfirmDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReserveConfirmActivity extends BaseHeadActivity {

    /**
     * Message what codes dispatched in handleOtherMessage. QUERY_USER_INFO_WITHDRAW_WHAT follows a
     * batch rebook, REBUY_SUCCESS_WHAT a single booking, SHOW_CONTINUE_DIALOG error 11002,
     * BUY_ERROR_WHAT a parse failure, and DIALOG_SHOW_WHAT the detail button.
     */
    private static final int QUERY_USER_INFO_WITHDRAW_WHAT = 2020;
    private static final int DIALOG_SHOW_WHAT = 2021;
    private static final int SHOW_CONTINUE_DIALOG = 2023;
    private static final int BUY_ERROR_WHAT = 2026;
    private static final int REBUY_SUCCESS_WHAT = 2022;

    private LinearLayout userBottomLayout;
    private ProductOrderConfirmModel orderConfirmModel;
    private TextView productName;
    private TextView payTotalNumber;
    private TextView payDate;
    private TextView payType;
    private ImageView bankIcon;
    private TextView bankName;
    private TextView bankNumber;
    private LinearLayout detailNumberLayout;
    private TextView payNumber;
    private RelativeLayout poundageLayout;
    private TextView poundageNumber;
    private RelativeLayout firstPayLayout;
    private TextView firstPayNumber;
    private RelativeLayout openDetailLayout;
    private LinearLayout goNextLayout;
    private CommonConfirmDialog dialog;
    /**
     * Filled from the error detail in submitBooking's onFailure; orderId is later sent as the
     * parameter of order.cancel_order in buildBatchRequest.
     */
    String orderId = "";
    String invoiceId = "";
    String payToConfirm = "";
    /**
     * Set by CommonUtil.parseResult in loadData; index 0 goes to handleErrorCode, index 1 is the
     * error type and also the toast text for BUY_ERROR_WHAT, and index 2 is the error message.
     */
    String[] resultArray;
    /**
     * Only the open_detail_button click sets this, and nothing resets it, so once opened the
     * detail amounts stay visible.
     */
    private boolean detailOpened = false;
    private List<CompanyInfoModel> companyInfos = new ArrayList<CompanyInfoModel>(1);
    /**
     * Booking result from either the single or the batch path, passed serialized to
     * MyReserveResultActivity under "super_sucess".
     */
    ProductOrderSuperModel superModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setPageName("预约确认");
        updateTitle("预约确认");

        if (getIntent() != null) {
            // orderConfirmModel is dereferenced unconditionally in initViews, so the
            // order_confirm extra must be present.
            orderConfirmModel = (ProductOrderConfirmModel) getIntent().getSerializableExtra("order_confirm");
        }

        initViews();
    }

    // 按钮的点击等初始化
    private void initViews() {
        productName = (TextView) findViewById(R.id.product_name);
        payTotalNumber = (TextView) findViewById(R.id.pay_total_number);
        payDate = (TextView) findViewById(R.id.reserve_pay_date);
        payType = (TextView) findViewById(R.id.reserve_pay_type);
        bankIcon = (ImageView) findViewById(R.id.bank_icon);
        bankName = (TextView) findViewById(R.id.bank_name);
        bankNumber = (TextView) findViewById(R.id.bank_number);
        detailNumberLayout = (LinearLayout) findViewById(R.id.detail_number_layout);
        payNumber = (TextView) findViewById(R.id.reserve_pay_number);
        poundageLayout = (RelativeLayout) findViewById(R.id.reserve_poundage_layout);
        poundageNumber = (TextView) findViewById(R.id.reserve_poundage_number);
        firstPayLayout = (RelativeLayout) findViewById(R.id.first_pay_layout);
        firstPayNumber = (TextView) findViewById(R.id.first_pay_number);
        openDetailLayout = (RelativeLayout) findViewById(R.id.open_detail_number);
        goNextLayout = (LinearLayout) findViewById(R.id.reserve_go_next);
        userBottomLayout = (LinearLayout) findViewById(R.id.user_bottom);

        // Both buttons are routed to onViewClicked by view id.
        bindClickListener(R.id.open_detail_button);
        bindClickListener(R.id.reserve_go_next);

        productName.setText(orderConfirmModel.getProduct_name());
        payTotalNumber.setText(orderConfirmModel.getMTotalAmount());
        payDate.setText(orderConfirmModel.getDateValue());
        payType.setText(orderConfirmModel.getPayTypeValue());
        // Bank details are filled only when a user is in the session; otherwise the layout keeps
        // its defaults.
        if (UserSession.userInfo != null) {
            // Only the last four characters are shown, so a number of exactly four characters
            // shows nothing; for example, "12345678" becomes "尾号5678".
            if (!StringUtils.isEmpty(UserSession.userInfo.bankCardNo) && UserSession.userInfo.bankCardNo.length() > 4) {
                String str = "尾号" + UserSession.userInfo.bankCardNo.substring(UserSession.userInfo.bankCardNo.length() - 4);
                bankNumber.setText(str);
            }
            if (!StringUtils.isEmpty(UserSession.userInfo.bankName)) {
                bankName.setText(UserSession.userInfo.bankName);
            }
            try {
                // The icon is looked up by the resource name "bank_" plus bankId; if the lookup
                // throws, the drawable named "bank_1000" is used instead.
                Drawable drawable = getResources().getDrawable(ResourceUtils.getDrawableId(this, "bank_" + UserSession.userInfo.bankId));
                bankIcon.setImageDrawable(drawable);
            } catch (Exception e) {
                e.printStackTrace();
                Drawable drawable = getResources().getDrawable(ResourceUtils.getDrawableId(this, "bank_" + "1000"));
                bankIcon.setImageDrawable(drawable);
            }
        }

        // The invest amount is held as an integer string in hundredths, so "1234567" parses to
        // 1234567 and divides to 12345.67 before formatting. A non-integer string makes parseLong
        // throw NumberFormatException, which nothing here catches.
        payNumber.setText(MoneyUtils.format(Long.parseLong(orderConfirmModel.getInvestAmount()) / 100.0));
        // Because && binds tighter than ||, the fee row shows when charge_flag is "2", or when
        // has_join_fee is "1"; both conditions need not hold.
        if ("2".equals(orderConfirmModel.getCharge_flag()) || !TextUtils.isEmpty(orderConfirmModel.getHas_join_fee()) && orderConfirmModel.getHas_join_fee().equals("1")) {
            poundageLayout.setVisibility(View.VISIBLE);
            poundageNumber.setText(orderConfirmModel.getFee_money());
        } else {
            poundageLayout.setVisibility(View.GONE);
        }

        // The row shows unless first_payment is empty or "0", and the value displayed comes from
        // getPaymentAmount rather than first_payment itself.
        if (!TextUtils.isEmpty(orderConfirmModel.getFirst_payment()) && !orderConfirmModel.getFirst_payment().equals("0")) {
            firstPayLayout.setVisibility(View.VISIBLE);
            firstPayNumber.setText(orderConfirmModel.getPaymentAmount());
        } else {
            firstPayLayout.setVisibility(View.GONE);
        }

        // 底部机构信息
        if (!StringUtils.isEmpty(orderConfirmModel.getDistributionCompanyInfo())) {
            // Same footer rules as the date screen: an empty type or "0" hides the icon, "1" uses
            // base_1, any other type uses base_2, and a row is added only when its text is
            // non-empty.
            companyInfos = JsonUtils.fromJsonList(orderConfirmModel.getDistributionCompanyInfo(), CompanyInfoModel.class);

            if (companyInfos.size() > 0) {
                userBottomLayout.setVisibility(View.VISIBLE);
            }

            for (int i = 0; i < companyInfos.size(); i++) {
                View view = layoutInflater.inflate(R.layout.product_bottom_item, null, false);
                if (StringUtils.isEmpty(companyInfos.get(i).getType()) || "0".equals(companyInfos.get(i).getType())) {
                    ((ImageView) view.findViewById(R.id.product_image)).setVisibility(View.GONE);
                } else {
                    ((ImageView) view.findViewById(R.id.product_image)).setVisibility(View.VISIBLE);
                    if ("1".equals(companyInfos.get(i).getType())) {
                        ((ImageView) view.findViewById(R.id.product_image)).setBackgroundResource(R.drawable.base_1);
                    } else {
                        ((ImageView) view.findViewById(R.id.product_image)).setBackgroundResource(R.drawable.base_2);
                    }
                }
                ((TextView) view.findViewById(R.id.protect_name)).setText(companyInfos.get(i).getText());
                ((TextView) view.findViewById(R.id.protect_name)).setTextColor(Color.parseColor(companyInfos.get(i).getColor()));
                if (!StringUtils.isEmpty(companyInfos.get(i).getText())) {
                    userBottomLayout.addView(view);
                }
            }
        }

    }

    // 预约
    private void submitBooking() {
        // The purchase is tracked before the request is sent, so it is recorded even when the
        // booking fails.
        PiwikTracking.trackPurchase("prisubs", "submitapply", null, null, orderConfirmModel.getProduct_id(), orderConfirmModel.getInvestAmount(), null);
        HashMap<String, Object> hashMap = new HashMap<String, Object>(4);
        hashMap.put("uid", "");
        hashMap.put("account_id", "");
        hashMap.put("productId", orderConfirmModel.getProduct_id());
        hashMap.put("amount", orderConfirmModel.getInvestAmount());
        // payTime and invoiceType carry the keys chosen on earlier screens, not the display values
        // shown in initViews.
        hashMap.put("payTime", orderConfirmModel.getChoosePaydateKey());
        hashMap.put("invoiceType", orderConfirmModel.getChoosePayTypeKey());
        hashMap.put("tradeType", orderConfirmModel.getTradeType());
        // This parameter set is repeated as params2 in buildBatchRequest; a change to one must be
        // mirrored in the other.
        hashMap.put("orderId", "");
        String request = JsonRpc.buildRequestWithSession("1", "fa.super_booking", hashMap);

        runInBackground(new MapRequestTask(request) {

            @Override
            protected void onSuccess(Map<?, ?> data) {
                hideLoading();
                // A null parse result sends no message, so the user stays on this screen.
                superModel = JsonUtils.fromJson(data.get("result"), ProductOrderSuperModel.class);
                if (superModel != null) {
                    sendEmptyMessage(REBUY_SUCCESS_WHAT);
                }
            }

            @Override
            protected void onFailure(Map<?, ?> data) {
                hideLoading();
                String error = (String) data.get("error");
                String code = "";
                try {
                    // code is read before data.detail, so when the detail is missing, the
                    // JSONException is caught with code already set. The 11002 branch is still
                    // reached, and the three ids keep their previous values.
                    JSONObject object = new JSONObject(error);
                    code = object.getString("code");

                    JSONObject jObject = object.getJSONObject("data").getJSONObject("detail");
                    orderId = jObject.get("targetId").toString();
                    invoiceId = jObject.get("invoiceId").toString();
                    payToConfirm = jObject.get("payToConfirm").toString();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Code 11002 opens the continue dialog. Any other code, or an unparseable error
                // that leaves code as "", falls back to the base failure handling.
                if (code.equals("11002")) {
                    sendEmptyMessage(SHOW_CONTINUE_DIALOG);
                } else {
                    super.onFailure(data);
                }
            }

        });
    }

    // 发送请求
    private void loadData() {
        showLoading();
        String request = buildBatchRequest();
        runInBackground(new BaseActivity.ListRequestTask(request, false) {
            @Override
            protected void onDataLoaded(List<JSONObject> results) {
                hideLoading();
                try {
                    // parseResult condenses the batch replies into an array. When handleErrorCode
                    // consumes index 0 nothing else happens; otherwise a non-empty index 1 means
                    // an error is shown through showResultDialog.
                    resultArray = CommonUtil.parseResult(results);
                    if (!handleErrorCode(resultArray[0])) {
                        if (!StringUtils.isEmpty(resultArray[1])) {
                            String errorType = resultArray[1];
                            String errorMsg = resultArray[2];
                            showResultDialog(errorMsg, errorType);
                        } else {
                            // Only the reply with id 2025, the fa.super_booking call, is used; the
                            // order.cancel_order reply with id 2024 falls into default and is
                            // ignored.
                            for (JSONObject object : results) {
                                switch (object.getInt("id")) {

                                    case 2025:
                                        String result = object.optString("result");
                                        hideLoading();
                                        superModel = JsonUtils.fromJson(result, ProductOrderSuperModel.class);
                                        if (superModel != null) {
                                            sendEmptyMessage(QUERY_USER_INFO_WITHDRAW_WHAT);
                                        }
                                        break;

                                    default:
                                        break;
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A fixed message is stored at index 1 so the BUY_ERROR_WHAT handler can toast
                    // it.
                    resultArray[1] = "数据请求异常";
                    sendEmptyMessage(BUY_ERROR_WHAT);
                }
            }

        });
    }

    // 整合请求
    private String buildBatchRequest() {
        // Ids, methods and params are matched by position, so the three lists must keep the same
        // length and order; id 2025 is the one loadData looks for.
        ArrayList<String> idList = new ArrayList<String>(2);
        idList.add("2024");
        idList.add("2025");

        ArrayList<String> methodList = new ArrayList<String>(2);
        methodList.add("order.cancel_order");
        methodList.add("fa.super_booking");

        ArrayList<Map<String, Object>> paramsList = new ArrayList<Map<String, Object>>(2);
        Map<String, Object> params = new HashMap<String, Object>(2);
        // orderId comes from the detail of the last 11002 error; the cancel call is listed before
        // the rebooking call.
        params.put("orderId", orderId);
        paramsList.add(params);

        Map<String, Object> params2 = new HashMap<String, Object>(4);
        params2.put("uid", "");
        params2.put("account_id", "");
        params2.put("productId", orderConfirmModel.getProduct_id());
        params2.put("amount", orderConfirmModel.getInvestAmount());
        params2.put("payTime", orderConfirmModel.getChoosePaydateKey());
        params2.put("invoiceType", orderConfirmModel.getChoosePayTypeKey());
        params2.put("tradeType", orderConfirmModel.getTradeType());
        params2.put("orderId", "");
        paramsList.add(params2);

        return JsonRpc.buildBatchRequest(idList, methodList, paramsList);
    }

    @Override
    protected void handleOtherMessage(Message msg) {
        // The loading indicator is hidden for every message, whichever branch runs.
        hideLoading();

        if (QUERY_USER_INFO_WITHDRAW_WHAT == msg.what) {
            Intent intent = new Intent();
            intent.setClass(this, MyReserveResultActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("super_sucess", superModel);
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
            // The result of findActivity is dereferenced, so MyReserveActivity must still be in
            // the AppManager stack when the batch rebook succeeds.
            AppManager.getInstance().findActivity(MyReserveActivity.class).finish();
        } else if (DIALOG_SHOW_WHAT == msg.what) {
            // The detail rows are revealed only after the detail button has set detailOpened.
            if (detailOpened) {
                openDetailLayout.setVisibility(View.GONE);
                detailNumberLayout.setVisibility(View.VISIBLE);
            }
        } else if (SHOW_CONTINUE_DIALOG == msg.what) {
            // The dialog is stored in the field before show so both listeners can dismiss it; the
            // left button only dismisses, while the right one dismisses and starts the
            // cancel-and-rebook batch.
            dialog = new CommonConfirmDialog(this, "提示", "您已预约该产品，尚未支付。继续预约将取消原预约。 是否继续预约？", "暂不处理", "继续预约", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            }, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    loadData();
                }
            });
            dialog.show();
        } else if (BUY_ERROR_WHAT == msg.what) {
            if (!StringUtils.isEmpty(resultArray[1])) {
                showShortToast(resultArray[1]);
            }
        } else if (REBUY_SUCCESS_WHAT == msg.what) {
            // Unlike the batch path, this branch opens the result screen without finishing this
            // activity or MyReserveActivity.
            Intent intent = new Intent();
            intent.setClass(MyReserveConfirmActivity.this, MyReserveResultActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("super_sucess", superModel);
            intent.putExtras(bundle);
            startActivity(intent);
        }

    }

    @Override
    public void onViewClicked(int viewId) {
        switch (viewId) {
            case R.id.open_detail_button:
                detailOpened = true;
                sendEmptyMessage(DIALOG_SHOW_WHAT);
                break;
            case R.id.reserve_go_next:
                submitBooking();
                break;
            default:
                break;
        }
    }

    @Override
    protected boolean hasLocalData() {
        return false;
    }

}
