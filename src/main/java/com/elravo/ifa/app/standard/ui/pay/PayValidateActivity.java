/*
 * Runs the payment-validation screen for one order: it reads the order id and the available
 * payment methods from the launching intent, fetches the order detail over JSON-RPC, renders it
 * with a countdown, and lets the user pick a payment method from a list. Pressing the button
 * either opens a password dialog or goes straight to order.change_payment. The change_payment
 * reply then routes to password payment, a transfer screen, a card-reader session, Alipay or
 * WeChat Pay by the selected type. Once a payment starts, order.query_invoice is polled while a
 * 2-second timer uses up a retry budget, and the poll ends on a result screen, an error dialog or
 * a timeout dialog. Background request callbacks talk to the UI through message codes handled in
 * handleOtherMessage, and they share state through fields such as payType, invoiceId, tradeDetail,
 * validPayments, retryCount and remainingSeconds.
 */
package com.elravo.ifa.app.standard.ui.pay;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elravo.ifa.app.standard.AppConfig;
import com.elravo.ifa.app.standard.AppConfig2;
import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.UserSession;
import com.elravo.ifa.app.standard.model.PayChangePaymentModel;
import com.elravo.ifa.app.standard.model.PayQueryInvoiceModel;
import com.elravo.ifa.app.standard.model.PayValidPaymentModel;
import com.elravo.ifa.app.standard.model.TradeDetailModel;
import com.elravo.ifa.app.standard.model.UserBankCardModel;
import com.elravo.ifa.app.standard.model.UserInfoModel;
import com.elravo.ifa.app.standard.model.UserStatusModel;
import com.elravo.ifa.app.standard.pay.alipay.AlipayCallback;
import com.elravo.ifa.app.standard.pay.alipay.AlipayManager;
import com.elravo.ifa.app.standard.devicepicker.ActionCallback;
import com.elravo.ifa.app.standard.devicepicker.MposBluetoothManager;
import com.elravo.ifa.app.standard.pay.WxPayManager;
import com.elravo.ifa.app.standard.photo.image.PhotoSelectionState;
import com.elravo.ifa.app.standard.piwik.PiwikTracking;
import com.elravo.ifa.app.standard.ui.CommonWebActivity;
import com.elravo.ifa.app.standard.ui.MainActivity;
import com.elravo.ifa.app.standard.ui.account.BindCardActivity;
import com.elravo.ifa.app.standard.ui.account.TradePasswordActivity;
import com.elravo.ifa.app.standard.ui.invest.InvestListFragment;
import com.elravo.ifa.app.standard.ui.invest.TradeDetailActivity;
import com.elravo.ifa.app.standard.ui.invest.TradeRecordActivity;
import com.elravo.ifa.app.standard.ui.policy.PolicyPayResultActivity;
import com.elravo.ifa.app.standard.ui.policy.PolicyPayResultTaiKangActivity;
import com.elravo.ifa.app.standard.ui.product.ProductDetailWebActivity;
import com.elravo.king.framework.app.BaseActivity;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.image.ImageUtils;
import com.elravo.king.framework.log.LogUtil;
import com.elravo.king.framework.util.AppPrefs;
import com.elravo.king.framework.util.CommonUtil;
import com.elravo.king.framework.util.DialogUtils;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.JsonUtils;
import com.elravo.king.framework.util.MoneyUtils;
import android.support.v7.widget.LinearLayoutManager;
import com.elravo.king.framework.util.RecyclerItemTouchListener;
import com.elravo.king.framework.util.ResourceUtils;
import com.elravo.king.framework.util.StringUtils;
import com.elravo.king.framework.util.ToastUtils;
import com.elravo.king.framework.widget.CommonAlertDialog;
import com.elravo.king.framework.widget.CommonConfirmDialog;
import com.elravo.king.framework.widget.ReturnVisitDialog;
import com.bravelio.plugin.pay.PluginPayManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PasswordConfirmListener so that PayPasswordDialog hands the entered password back
 * through onPasswordConfirmed, which continues the flow with changePayment.
 */
public class PayValidateActivity extends BaseHeadActivity implements PayPasswordDialog.PasswordConfirmListener {

    /**
     * Set to 1110 just before the WeChat payment screen is launched. onResume reads
     * WxPayManager.ready only while it holds that value and then resets it to -1, so one launch
     * produces at most one result check.
     */
    private int pendingRequestCode = -1;
    /**
     * Set in onDestroy and checked first by countdownHandler, so a countdown message that is
     * already queued does not touch views after destruction.
     */
    private boolean destroyed = false;

    private LinearLayout infoContainer;
    private TextView topLeftText;
    private TextView minuteText;
    private TextView secondText;
    private TextView dayText;
    private TextView hourText;
    private LinearLayout timeLayout;
    private RelativeLayout timeContentLayout;// 倒计时布局
    private LinearLayout superTimeLayout;// 超级定投时间布局
    private LinearLayout dayLayout;
    private LinearLayout hourLayout;
    private View splitLine;
    private RelativeLayout callTimeLayout;
    private TextView titleText;
    private TextView amountText;
    private ImageView bankImage;
    private TextView bankNameText;
    private TextView bankNoTipText;
    private TextView callPhaseText;
    private LinearLayout cardInfoLayout;
    private ImageView tipImage;
    private LinearLayout tipLayout;
    private View.OnClickListener tipClickListener;
    private LinearLayout companyInfoLayout;
    private Button nextButton;
    /**
     * Order amount in fen, parsed from tradeDetail.amount. Its string form is passed to the
     * card-reader session and to the transfer screen.
     */
    private Long amount = 0L;
    /**
     * Order id from the intent extras. It is sent as orderId or transactionId in the
     * change_payment, transaction_detail and result-screen calls.
     */
    private String orderId = "";
    private String policyName = "";
    /** 其他支付方式布局 */
    private LinearLayout otherStyleLayout;
    private RelativeLayout otherOnlineLayout;
    /** 支付方式列表 */
    private RecyclerView validPaymentList;
    /**
     * Cleared by payWithPassword and set by onPayTimeout. The poll timer and the 1002/1003
     * handlers can all reach onPayTimeout, and this flag lets only the first of those calls build
     * the timeout dialog.
     */
    private  boolean invoiceQueried = false;
    /** 是否保险订单 */
    private boolean isPolicy = false;
    private ImageView onlineStyleImage,bindCardImage;
    private TextView onlineTitleText,bindCardText;
    /**
     * Computed in renderOrder as end time minus server time and decremented once per countdown
     * tick. A value of zero or less makes the next button take the expired path.
     */
    private int remainingSeconds = 0;
    /**
     * Amount in yuan, derived from the fen amount. It is used for display, for tracking and for
     * the result screens.
     */
    private Double amountYuan = 0d;
    /**
     * Invoice for the current payment attempt, taken from the change_payment reply in goToPay.
     * Password payment, the card reader, Alipay, WeChat and the status poll all use it.
     */
    private String invoiceId = "";
    private String fromPageFlag;              //产品详情页跳转标识
    private boolean isSuperSubProduct = false;
    /**
     * Passed by goToPay to pay() as alreadyQueryInvoice. It is true after renderOrder, so the
     * first card-reader attempt starts a session; pay() then clears it, so later attempts call
     * resumePay instead.
     */
    private boolean allowRefresh = true;
    /**
     * Selected payment type code. It is written by selectPayMethod and forced to "3" by
     * disableOtherPay, and it decides the branch taken in onPayClick and goToPay.
     */
    private String payType = "1";
    private PayPasswordDialog payDialog;
    private CommonConfirmDialog payConfirmDialog;
    private CommonConfirmDialog confirmDialog;
    private ReturnVisitDialog visitDialog;
    private PaymentMethodAdapter paymentAdapter;
    /**
     * Bound card, taken from the intent or from the valid-payment reply. When it is null the card
     * details are hidden and the other-payment block is shown, and renderOrder falls back to the
     * bank fields in UserSession.userInfo.
     */
    UserBankCardModel bankCard;
    /**
     * Backing list of paymentAdapter. It is cleared and refilled in place rather than reassigned,
     * so the adapter keeps pointing at the same list.
     */
    List<PayValidPaymentModel> validPayments = new ArrayList<PayValidPaymentModel>();
    PayQueryInvoiceModel queryInvoice;
    PayChangePaymentModel changePaymentModel;
    TradeDetailModel tradeDetail;
    String errorMessage;
    PowerManager powerManager;
    PowerManager.WakeLock wakeLock;
    /**
     * Result of CommonUtil.parseResult. Element 0 goes to handleErrorCode; a non-empty element 1
     * is treated as an error message, which is shown through showResultDialog with element 2.
     */
    String[] productInfo;
    private final int maxRetryCount = 10;
    /**
     * Poll budget. queryRunnable subtracts 2 every 2 seconds, so a full budget of 10 lasts five
     * timer runs.
     */
    private int retryCount = maxRetryCount;
    /** 选中支付方式的位置,默认选择第一个 */
    private int selectedIndex = 0;
    private String payPassword;
    /** 需要回访 标志 "1":需要回访，0：无需回访*/
    String needRepay = "0";
    /** 刷新支付方式后优先选中银行卡或余额支付 */
    boolean refreshPending = false;
    private CommonAlertDialog overtimeDialog ;
    private CommonConfirmDialog otherDialog ;
    /** digital Time*/
    private long days;// Day
    private long hours;// Hour
    private long minutes;// Minute
    private long seconds;// Second
    /**
     * Shared by the duplicate-payment dialog and the timeout dialog; each click handler dismisses
     * whichever one was assigned last.
     */
    private ConfirmDialog resultDialog;

    /**
     * Handles taps on the other-online-payment entry. It walks the user through the risk test, the
     * trade password and card binding, based on the values held in UserSession.
     */
    View.OnClickListener otherPayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.pay_other_online:
                    try {
                        // Clears the cross-screen flag that onActivityResult sets to 1001 and
                        // onResume checks, so a fresh flow does not trigger a stale user-info
                        // refresh.
                        PhotoSelectionState.selectedIndex = -1;
                        // With the risk test not yet taken, the left button submits the default
                        // risk level through requestRiskLevel. The right button opens the
                        // risk-evaluation web page and expects a result under request code 3003.
                        if ("0".equals(UserSession.userInfo.getIsTestRisk())) {
                            otherDialog = new CommonConfirmDialog(PayValidateActivity.this, "提示", "您尚未完成风险测试，若继续绑定银行卡，将会默认您风险测试等级为安全型", "继续绑卡", "风险测试", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (otherDialog != null) {
                                        otherDialog.dismiss();
                                        otherDialog = null;
                                    }
                                    requestRiskLevel();
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (otherDialog != null) {
                                        otherDialog.dismiss();
                                        otherDialog = null;
                                    }
                                    Intent intent = new Intent(PayValidateActivity.this, CommonWebActivity.class);
                                    // An empty configured risk-evaluation address falls back to a
                                    // fixed built-in address.
                                    if ("".equals(AppConfig.riskEvaluationUrl)) {
                                        intent.putExtra("url", "https://static.wealthclub.example/appview/riskevaluation/index.html");
                                    } else {
                                        intent.putExtra("url", AppConfig.riskEvaluationUrl);
                                    }
                                    intent.putExtra("title","风险评测");
                                    intent.putExtra("wherefrom","payvalidate");
                                    startActivityForResult(intent,3003);
                                }
                            });
                            otherDialog.show();
                        } else {
                            // Routing order: a missing trade password is handled first, then bind
                            // states "0", "5", "6" and "7" open card binding, and "-1" shows the
                            // unsupported-card dialog. Any other bind state does nothing.
                            if ("0".equals(UserSession.userStatus.getIsSetTradePassword())) {
                                Intent intent = new Intent(PayValidateActivity.this, TradePasswordActivity.class);
                                intent.putExtra("pageStyleTag", 3);
                                startActivity(intent);
                            } else {
                                if ("0".equals(UserSession.userStatus.getIsBindBank())) {
                                    Intent intent = new Intent(PayValidateActivity.this, BindCardActivity.class);
                                    intent.putExtra("pageStyleTag", 3);
                                    startActivity(intent);
                                } else if ("5".equals(UserSession.userStatus.getIsBindBank()) || "6".equals(UserSession.userStatus.getIsBindBank()) || "7".equals(UserSession.userStatus.getIsBindBank())) {
                                    Intent intent = new Intent(PayValidateActivity.this, BindCardActivity.class);
                                    intent.putExtra("pageStyleTag", 3);
                                    startActivity(intent);
                                } else if("-1".equals(UserSession.userStatus.getIsBindBank())){
                                    String bankCardNo = "xxxx";
                                    try {
                                        // Takes the last four characters, for example "12345678"
                                        // gives "5678". A null or shorter number throws, and the
                                        // placeholder "xxxx" is kept.
                                        bankCardNo = UserSession.userInfo.bankCardNo.substring(UserSession.userInfo.bankCardNo.length() - 4, UserSession.userInfo.bankCardNo.length());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    showTextDialog("提示", "您线下绑定的银行卡（尾号"+bankCardNo+"）不在支持范围内，请与理财师联系。","我知道了");
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any exception in the routing, such as a null user session object, ends
                        // in this generic parse-error toast instead of crashing the click.
                        ToastUtils.showToastText(PayValidateActivity.this,"数据解析出错");
                    }
                    break;
            
                default:
                    break;
            }
        }
    };
    /**
     * 请求用户信息和状态
     */
    private void requestUserInfo() {
        // Fetches user status and user info in one batch request. When the info arrives it is
        // stored in UserSession and message 3002 is sent, which reloads the valid payment methods.
        String requestBody = buildUserRequest();
        runInBackground(new ListRequestTask(requestBody, true) {
            @Override
            protected void onEmptyResult() {
                super.onEmptyResult();
            }
            @Override
            protected void onDataLoaded(List<JSONObject> list) {
                hideLoading();
                try {
                    productInfo = CommonUtil.parseResult(list);
                    // A handled error code stops here. Otherwise a non-empty message in element 1
                    // is shown as an error, and only an empty one lets the per-response parsing
                    // run.
                    if (!handleErrorCode(productInfo[0])) {
                        if (!StringUtils.isEmpty(productInfo[1])) {
                            String error = productInfo[1];
                            showResultDialog(productInfo[2], error);
                        } else {
                            UserInfoModel userInfoModel = null;
                            // Each batch response carries the id it was requested with: 3005 holds
                            // user info and 3004 holds user status, matching the pairs built in
                            // buildUserRequest.
                            for (JSONObject o : list) {
                                switch (o.getInt("id")) {
                                    case 3005:
                                        userInfoModel = JsonUtils.fromJson(o.optString("result"), UserInfoModel.class);
                                        if (userInfoModel != null) {
                                            UserSession.userInfo = userInfoModel;
                                            // Clears the preference that onResume checks, so the
                                            // user info is not fetched again on the next resume.
                                            AppPrefs.setNeedUserInfoAndStatus(PayValidateActivity.this,false);
                                            sendEmptyMessage(3002);
                                        }
                                        break;
                                    case 3004:
                                        UserStatusModel userStatusModel = null;
                                        userStatusModel = JsonUtils.fromJson(o.optString("result"), UserStatusModel.class);
                                        if (userStatusModel != null) {
                                            UserSession.userStatus = userStatusModel;
                                        }
                                        break;
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A response without a readable integer id leaves the session partly updated
                    // and sends message 5.
                    sendEmptyMessage(5);
                }
            }
        });
    }
    private String buildUserRequest() {
        // The ids, method names and parameter maps are matched by position: "3004" goes with
        // user.get_user_status and "3005" with user.get_user_info. Both parameter maps are empty.
        ArrayList<String> ids = new ArrayList<String>(2);
        ids.add("3004");
        ids.add("3005");
        ArrayList<String> urls = new ArrayList<String>(2);
        urls.add("user.get_user_status");
        urls.add("user.get_user_info");
        ArrayList<Map<String, Object>> params = new ArrayList<Map<String, Object>>(2);
        HashMap<String, Object> map1 = new HashMap<String, Object>(1);
        params.add(map1);
        HashMap<String, Object> map2 = new HashMap<String, Object>(4);
        params.add(map2);
        return JsonRpc.buildBatchRequest(ids, urls, params);
    }

    /**
     * 提交默认风险等级
     */
    private void requestRiskLevel() {
        // Submits fixed score and level values with an empty option list. On success it re-runs
        // the same trade-password and card-binding routing as the other-payment listener, but with
        // pageStyleTag 2 and need_refresh set.
        Map params = new HashMap(3);
        params.put("score", "16");
        params.put("level", "1");
        params.put("queOption", "");
        String requestBody = JsonRpc.buildRequest("1", "user.risk_level", params);
        runInBackground(new MapRequestTask(requestBody, true) {
            @Override
            protected void onSuccess(Map<?, ?> result) {
                // The success callback may not run on the main thread, so activity starts and
                // dialogs are posted to it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if ("0".equals(UserSession.userStatus.getIsSetTradePassword())) {
                            Intent intent = new Intent(PayValidateActivity.this, TradePasswordActivity.class);
                            intent.putExtra("pageStyleTag", 2);
                            intent.putExtra("need_refresh", true);
                            startActivity(intent);
                        } else {
                            if ("0".equals(UserSession.userStatus.getIsBindBank())) {
                                Intent intent = new Intent(PayValidateActivity.this, BindCardActivity.class);
                                intent.putExtra("pageStyleTag", 2);
                                intent.putExtra("need_refresh", true);
                                startActivity(intent);
                            } else if ("5".equals(UserSession.userStatus.getIsBindBank()) || "6".equals(UserSession.userStatus.getIsBindBank()) || "7".equals(UserSession.userStatus.getIsBindBank())) {
                                Intent intent = new Intent(PayValidateActivity.this, BindCardActivity.class);
                                intent.putExtra("pageStyleTag", 2);
                                intent.putExtra("need_refresh", true);
                                startActivity(intent);
                            } else if("-1".equals(UserSession.userStatus.getIsBindBank())){
                                String bankCardNo = "xxxx";
                                try {
                                    bankCardNo = UserSession.userInfo.bankCardNo.substring(UserSession.userInfo.bankCardNo.length() - 4, UserSession.userInfo.bankCardNo.length());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                showTextDialog("提示", "您更换的银行卡（尾号"+bankCardNo+"）未验证通过，请与理财师联系。","我知道了");
                            }
                        }
                    }
                });

            }
        });
    }
    /**
     * 支付失败时提示再次支付
     */
    private void showPayFailDialog(String message, final String amount) {
        // Shown for the card-reader error codes that allow a retry. Retrying calls pay(amount,
        // false), which resumes the existing reader session instead of starting a new one.
        // Declining opens the trade detail for this order and closes the screen.
        payConfirmDialog = new CommonConfirmDialog(this,
                "提示", message, "再次支付",
                "暂不支付", new OnClickListener() {
            @Override
            public void onClick(View v) {
                payConfirmDialog.dismiss();
                pay(amount, false);
            }
        }, new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PayValidateActivity.this, TradeDetailActivity.class);
                intent.putExtra("from_page", 1);
                intent.putExtra("transactionId", orderId);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                payConfirmDialog.dismiss();
                PayValidateActivity.this.finish();
            }
        });
        payConfirmDialog.show();
    }

    /**
     * 封装请求参数，开始支付
     */
    private void pay(String amount, boolean alreadyQueryInvoice) {
        // Locks the screen to the card-reader method before any reader call, so the other methods
        // cannot be chosen while a reader payment is running.
        disableOtherPay();
        MposBluetoothManager manager = MposBluetoothManager.getInstance();
        if (alreadyQueryInvoice) {
            allowRefresh = false;
            // Starts a reader session for the user, the amount in fen and the current invoice.
            // Starting does not wait for the outcome, because onStart begins polling the invoice
            // status.
            manager.start(this, UserSession.userInfo.uid, amount, invoiceId, new ActionCallback() {
                @Override
                public void onStart() {
                    LogUtil.debug("MposTask", "onSuccess uid:" + UserSession.userInfo.uid);
                    // The callback may arrive off the main thread, so the progress message is
                    // posted through uiHandler. The countdown is stopped and both the 2-second
                    // timeout timer and the first status query are started.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.debug("MposTask", "支付确认中");
                            // 开始轮询，查询结果
                            showProgressMessage("支付确认中...");
                        }
                    });
                    countdownHandler.removeCallbacks(countdownRunnable);
                    retryCount = maxRetryCount;
                    queryHandler.post(queryRunnable);
                    queryInvoiceStatus();
                }

                @Override
                public void onResult(String errorCode, String msg) {
                    LogUtil.debug("MposTask", "onFail errorCode:" + errorCode + " msg=" + msg);

                    // These reader error codes lead to the retry dialog, and "11011" leads to the
                    // already-paid dialog. Every other code only shows its message.
                    if ("Zb".equals(errorCode) || "DC".equals(errorCode) || "Ze".equals(errorCode)|| "51".equals(errorCode)|| "55".equals(errorCode)|| "68".equals(errorCode)|| "LI".equals(errorCode)|| "ZZ".equals(errorCode)) {
                        showPayFailDialog(msg, amount);
                    } else if ("11011".equals(errorCode)) {
                        payConfirmDialog = new CommonConfirmDialog(PayValidateActivity.this,
                                "提示", "该订单已支付成功，请勿重复支付", "查看交易明细",
                                "返回产品列表", new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.setClass(
                                        PayValidateActivity.this,
                                        TradeDetailActivity.class);
                                startActivity(intent);
                                payConfirmDialog.dismiss();
                                PayValidateActivity.this.finish();
                            }
                        }, new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.setClass(PayValidateActivity.this,
                                        MainActivity.class);
                                intent.putExtra("loginWayFlag", "autologin");
                                startActivity(intent);
                                payConfirmDialog.dismiss();
                                PayValidateActivity.this.finish();
                            }
                        });
                        payConfirmDialog.show();
                    } else {
                        showMessageDialog("提示", msg);
                    }
                }
                @Override
                public void onStop() {
                    LogUtil.debug("Gobby--", "onCancel uid:" + UserSession.userInfo.uid);
                }
            });
        } else {
            // Reached only with alreadyQueryInvoice false, which continues the reader session that
            // is already open.
            manager.resumePay();
        }
    }
    /**
     * 用户输入密码，购买
     */
    private void payWithPassword(String payPassword) {
        // Clears the timeout flag so that a timeout during this attempt can show its dialog again.
        invoiceQueried = false;
        Map params = new HashMap(2);
        params.put("invoiceId", invoiceId);
        params.put("payPassword", payPassword);
        String requestBody = JsonRpc.buildRequestWithSession("1", "order.pay_invoice", params);
        showProgressMessage("支付确认中...");
        runInBackground(new BaseActivity.MapRequestTask(requestBody, false) {
            @Override
            protected void onSuccess(Map<?, ?> result) {
                try {
                    // The pay result arrives as a JSON string; need_repay decides later whether
                    // the return-visit dialog appears. A parse failure keeps the previous
                    // needRepay value, and polling starts through message 1001 either way.
                    JSONObject resultInfo=new JSONObject((String) result.get("result"));
                    PayValidateActivity.this.needRepay = resultInfo.getString("need_repay");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                sendEmptyMessage(1001);
            }

            @Override
            protected void onFailure(Map<?, ?> result) {
                // The error payload is a JSON string with a code. Code 11011 (already paid) opens
                // the duplicate-payment dialog through 1004 and also sends message 2; any other
                // code gets the default failure handling and the progress dialog is hidden.
                String errorInfo = (String) result.get("error");
                String errorCode = "";
                try {
                    JSONObject json = new JSONObject(errorInfo);
                    errorCode = json.getString("code");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 订单已支付过
                if ("11011".equals(errorCode)) {
                    sendEmptyMessage(1004);
                    sendEmptyMessage(2);
                } else {
                    super.onFailure(result);
                    hideProgressDialog();
                }
            }
        });
    }

    /**
     * 根据所选的、可用的支付方式，判断属于哪一个列表，并刷新
     */
    private void refreshPayMethods(boolean needRefresh) {
        // 选中第一个可用的支付方式
        if (validPayments != null && needRefresh) {
            // Selects the first entry whose status is "1". While refreshPending is set, only types
            // "1" and "4" qualify, for example [type 8, type 4] selects index 1 instead of 0. If
            // nothing qualifies, the previous selection stays.
            for (int i = 0; i < validPayments.size(); i++) {
                // status = 1 可用
                if ("1".equals(validPayments.get(i).getStatus())) {
                    // 刷新后只选银行卡或余额支付
                    if(refreshPending){
                        if(validPayments.get(i).getType().equals("1") || validPayments.get(i).getType().equals("4")){
                            selectPayMethod(i);
                            break;
                        }else{
                            continue;
                        }
                    }else{
                          selectPayMethod(i);
                          break;
                    }
                }
             }
        }
        // Cleared on every call, including the needRefresh false call from the expired countdown,
        // so the card-or-balance preference applies to a single refresh.
        refreshPending = false;
        // A bound card hides the other-payment block, and without one the block is shown so the
        // user can bind a card.
        if(bankCard != null ){
            otherStyleLayout.setVisibility(View.GONE);
        } else{
            otherStyleLayout.setVisibility(View.VISIBLE);
        }
    }

    private void selectPayMethod(int which) {
        // If the list has shrunk since the last selection, selectedIndex is moved to the new
        // position so that the deselect below stays in range. For example, an old index 3 with a
        // new list of 2 and which 0 becomes 0.
        if (selectedIndex >= validPayments.size()) selectedIndex = which;
        // Types "1", "2", "3", "4", "5" and "7" show the card details and the help tip only when a
        // card is bound. Types "8" and "9" always hide them. Any other type leaves payType and the
        // selection unchanged.
        switch (validPayments.get(which).getType()) {
            case "1":
                payType = "1";
                //有银行卡信息
                if(bankCard != null){
                    cardInfoLayout.setVisibility(View.VISIBLE);
                    tipImage.setVisibility(View.VISIBLE);
                    tipLayout.setOnClickListener(tipClickListener);
                }else{
                    cardInfoLayout.setVisibility(View.GONE);
                    tipImage.setVisibility(View.GONE);
                    tipLayout.setOnClickListener(null);
                }
                // The old flag is cleared before the new one is set, so selecting the current
                // index again still ends with that entry selected.
                validPayments.get(selectedIndex).flag_select = false;
                validPayments.get(which).flag_select = true;
                paymentAdapter.notifyDataSetChanged();
                selectedIndex = which;
                break;
            case "2":
                payType = "2";
                //有银行卡信息
                if(bankCard != null){
                    cardInfoLayout.setVisibility(View.VISIBLE);
                    tipImage.setVisibility(View.VISIBLE);
                    tipLayout.setOnClickListener(tipClickListener);
                }else{
                    cardInfoLayout.setVisibility(View.GONE);
                    tipImage.setVisibility(View.GONE);
                    tipLayout.setOnClickListener(null);
                }
                validPayments.get(selectedIndex).flag_select = false;
                validPayments.get(which).flag_select = true;
                paymentAdapter.notifyDataSetChanged();
                selectedIndex = which;
                break;
            case "3":
                payType = "3";
                //有银行卡信息
                if(bankCard != null){
                    cardInfoLayout.setVisibility(View.VISIBLE);
                    tipImage.setVisibility(View.VISIBLE);
                    tipLayout.setOnClickListener(tipClickListener);
                }else{
                    cardInfoLayout.setVisibility(View.GONE);
                    tipImage.setVisibility(View.GONE);
                    tipLayout.setOnClickListener(null);
                }
                validPayments.get(selectedIndex).flag_select = false;
                validPayments.get(which).flag_select = true;
                paymentAdapter.notifyDataSetChanged();
                selectedIndex = which;
                break;
            case "4":
                payType = "4";
                //有银行卡信息
                if(bankCard != null){
                    cardInfoLayout.setVisibility(View.VISIBLE);
                    tipImage.setVisibility(View.VISIBLE);
                    tipLayout.setOnClickListener(tipClickListener);
                }else{
                    cardInfoLayout.setVisibility(View.GONE);
                    tipImage.setVisibility(View.GONE);
                    tipLayout.setOnClickListener(null);
                }
                validPayments.get(selectedIndex).flag_select = false;
                validPayments.get(which).flag_select = true;
                paymentAdapter.notifyDataSetChanged();
                selectedIndex = which;
                break;
            case "5":
                payType = "5";
                //有银行卡信息
                if(bankCard != null){
                    cardInfoLayout.setVisibility(View.VISIBLE);
                    tipImage.setVisibility(View.VISIBLE);
                    tipLayout.setOnClickListener(tipClickListener);
                }else{
                    cardInfoLayout.setVisibility(View.GONE);
                    tipImage.setVisibility(View.GONE);
                    tipLayout.setOnClickListener(null);
                }
                validPayments.get(selectedIndex).flag_select = false;
                validPayments.get(which).flag_select = true;
                paymentAdapter.notifyDataSetChanged();
                selectedIndex = which;
                break;
            case "7":
                payType = "7";
                //有银行卡信息
                if(bankCard != null){
                    cardInfoLayout.setVisibility(View.VISIBLE);
                    tipImage.setVisibility(View.VISIBLE);
                    tipLayout.setOnClickListener(tipClickListener);
                }else{
                    cardInfoLayout.setVisibility(View.GONE);
                    tipImage.setVisibility(View.GONE);
                    tipLayout.setOnClickListener(null);
                }
                validPayments.get(selectedIndex).flag_select = false;
                validPayments.get(which).flag_select = true;
                paymentAdapter.notifyDataSetChanged();
                selectedIndex = which;
                break;
            case "8":
                payType = "8";
                cardInfoLayout.setVisibility(View.GONE);
                tipImage.setVisibility(View.GONE);
                tipLayout.setOnClickListener(null);
                validPayments.get(selectedIndex).flag_select = false;
                validPayments.get(which).flag_select = true;
                paymentAdapter.notifyDataSetChanged();
                selectedIndex = which;
                break;
            case "9":
                payType = "9";
                cardInfoLayout.setVisibility(View.GONE);
                tipImage.setVisibility(View.GONE);
                tipLayout.setOnClickListener(null);
                validPayments.get(selectedIndex).flag_select = false;
                validPayments.get(which).flag_select = true;
                paymentAdapter.notifyDataSetChanged();
                selectedIndex = which;
                break;
            default:
                break;
        }
    }

    private void changePayment(String payment, final String payPassword) {
        // Dismisses any earlier loading dialog before creating a new one that cannot be cancelled,
        // so only one spinner is shown and the user waits for the reply.
        if (loadingDialog != null)
            loadingDialog.dismiss();

        // Tracking runs only once the order detail has loaded, because it needs the product id.
        if (tradeDetail != null) {
            Map<String, String> ext = new HashMap<>();
            ext.put("paymethod", payment);
            ext.put("orderId", orderId);
            PiwikTracking.trackPurchase("paypage", "choosepayway", null, "支付方式", tradeDetail.productId, null, ext);
        }

        loadingDialog = DialogUtils.createNewProgressDialog((Context) this);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        Map params = new HashMap();
        params.put("payment", payment);
        params.put("orderId", orderId);
        // Password types reach this with the token from onPasswordConfirmed; the other types pass
        // null and the key is left out.
        if (!TextUtils.isEmpty(payPassword))
            params.put("payPassword", payPassword);
        String requestBody = JsonRpc.buildRequestWithSession("1", "order.change_payment", params);
        runInBackground(new MapRequestTask(requestBody, false) {
            @Override
            protected void onSuccess(Map<?, ?> result) {
                // On success the reply model is stored for goToPay. Message 1005 checks whether
                // the payment will be split and then pays, and message 2 is sent alongside it.
                changePaymentModel = JsonUtils.fromJson(result.get("result"), PayChangePaymentModel.class);
                sendEmptyMessage(1005);
                sendEmptyMessage(2);
            }

            @Override
            protected void onFailure(Map<?, ?> result) {
                String errorInfo = (String) result.get("error");
                String errorCode = "";
                try {
                    JSONObject json = new JSONObject(errorInfo);
                    errorCode = json.getString("code");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 需要实名验证银行卡
                if ("11048".equals(errorCode)) {
                    sendEmptyMessage(1006);
                    sendEmptyMessage(2);
                } else {
                    super.onFailure(result);
                }

            }
        });
    }

    /**
     * 提交回访，完成后跳转支付结果页
     */
    private void repayVisit(String assetId) {
        // Both success and failure send 3007, so the result screen opens whether or not the
        // return-visit request went through.
        Map params = new HashMap(2);
        params.put("orderId", assetId);
        String requestBody = JsonRpc.buildRequestWithSession("1", "order.repay_visit", params);
        runInBackground(new MapRequestTask(requestBody, true) {
            @Override
            protected void onSuccess(Map<?, ?> result) {
                sendEmptyMessage(3007);
            }

            @Override
            protected void onFailure(Map<?, ?> result) {
                sendEmptyMessage(3007);
            }
        });
    }

    /**
     * 读取页面传入的参数
     */
    private void readExtras() {
        // Reads the payment list, order id, policy flag and bound card from the extras. If the
        // list extra is missing, addAll throws, and the catch skips every field after it.
        try {
            Bundle intent = getIntent().getExtras();
            if (intent != null) {
                validPayments.clear();
                validPayments.addAll((List<PayValidPaymentModel>) intent.getSerializable("pose_validModels"));
                orderId = intent.getString("orderId");
                isPolicy = intent.getBoolean("isPolicy", false);
                bankCard = (UserBankCardModel)intent.getSerializable("user_bankcard");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (remainingSeconds < 0)
            remainingSeconds = 0;
    }

    /**
     * UI信息与数据渲染
     */
    private void renderOrder() {
        // Runs only from message 3000, after tradeDetail has been set by onReload or is still set
        // when loadValidPayment re-renders.
        if ("1".equals(tradeDetail.isSuperSubProduct)) {
            isSuperSubProduct = true;
        } else {
            isSuperSubProduct = false;
        }
        // Product category "6" or "4" marks the order as a policy order, which changes the result
        // screen and the password-dialog texts.
        if ("6".equals(tradeDetail.getProduct_category())||"4".equals(tradeDetail.getProduct_category())) {
            isPolicy = true;
        }
        if (isSuperSubProduct) {
            // Super sub-products count down to the sale end time and other orders to the expiry
            // time. For example, an end value of 1000 and a current value of 400 give 600, which
            // the once-per-second countdown shows as 10 minutes 0 seconds.
            remainingSeconds = (int) (Long.parseLong(tradeDetail.getIfaSaleEndTime()) - Long.parseLong(tradeDetail.getCurrentTime()));
        } else {
            remainingSeconds = (int) (Long.parseLong(tradeDetail.getExpireTime()) - Long.parseLong(tradeDetail.getCurrentTime()));
        }
        amount = Long.parseLong(tradeDetail.amount);
        // 金额单位为分，转换为元
        amountYuan = amount / 100.0;
        if (isSuperSubProduct) {
            topLeftText.setVisibility(View.INVISIBLE);
        }
        // Reveals the content that onCreate hid, now that order data is available.
        contentHeadView.setVisibility(View.VISIBLE);
        scrollMainView.setVisibility(View.VISIBLE);
        //设置参数
        allowRefresh = true;
        //展示分销公司信息
        if (StringUtils.isNotEmpty(tradeDetail.getDistributionCompanyInfo())) {
            // Company info is rendered only when the order carries it; otherwise the layout is
            // left as it is.
            CommonUtil.showCompanyInfo(this, tradeDetail.getDistributionCompanyInfo(), companyInfoLayout);
        }
        //刷新支付方式及弹出层
        refreshPayMethods(true);
        // payConfirmDetail is a JSON object with a title and an items array of name/value pairs,
        // and each pair becomes one inflated row. An empty array hides the divider and the
        // container, and any parse error leaves the rows from the previous render.
        if (tradeDetail != null) {
            try {
                org.json.JSONObject jsonObject = new org.json.JSONObject(tradeDetail.getPayConfirmDetail());
                // 产品详情内容展示
                String items = jsonObject.getString("items");
                policyName = jsonObject.getString("title");
                titleText.setText(policyName);
                JSONArray itemJsonArr = new JSONArray(items);
                if (itemJsonArr == null || itemJsonArr.length() == 0) {
                    splitLine.setVisibility(View.GONE);
                    infoContainer.setVisibility(View.GONE);
                } else {
                    // Old rows are removed first because renderOrder can run again after
                    // loadValidPayment, and without this the rows would be duplicated.
                    infoContainer.removeAllViews();
                    for (int i = 0; i < itemJsonArr.length(); i++) {
                        org.json.JSONObject o = itemJsonArr.optJSONObject(i);
                        View addView = getLayoutInflater().inflate(R.layout.pay_product_detail_item, null);
                        TextView nameText = (TextView) addView.findViewById(R.id.name);
                        TextView valueText = (TextView) addView.findViewById(R.id.value);
                        nameText.setText(o.getString("name"));
                        valueText.setText(o.getString("value"));
                        infoContainer.addView(addView);
                    }
                    splitLine.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //初始化支付方式
          try {
              // Bank ids 1001 to 1017 use the bundled drawable named "bank_" plus the id. Other
              // ids and a missing id load the card's icon address through ImageUtils.
              if (bankCard != null) {
                  //有银行卡信息
                  if (StringUtils.isNotEmpty(bankCard.getBankId())) {
                      int bankId = Integer.valueOf(bankCard.getBankId());
                      if (1001 <= bankId && bankId <= 1017) {
                          Drawable drawable = getResources().getDrawable(ResourceUtils.getDrawableId(this, "bank_" + bankId));
                          bankImage.setImageDrawable(drawable);
                      } else {
                          ImageUtils.loadImage(bankImage, bankCard.getBankICON());
                      }
                  }else{
                      ImageUtils.loadImage(bankImage, bankCard.getBankICON());
                  }
                  if(StringUtils.isNotEmpty(bankCard.getBankName())){
                      bankNameText.setText(bankCard.getBankName());
                  }
                  // The length check keeps substring(length - 4) in range, for example "12345678"
                  // shows as 尾号5678.
                  if (StringUtils.isNotEmpty(bankCard.getCardNo()) && bankCard.getCardNo().length() > 3) {
                      String bankCardNo = bankCard.getCardNo();
                      bankNoTipText.setText("尾号" + bankCardNo.substring(bankCardNo.length() - 4, bankCardNo.length()));
                  }
             }else{
                  // Without a card from the payment reply, the bank fields come from the session
                  // user info.
                  Drawable drawable = getResources().getDrawable(ResourceUtils.getDrawableId(this, "bank_" + UserSession.userInfo.bankId));
                  bankImage.setImageDrawable(drawable);
                  bankNameText.setText(UserSession.userInfo.bankName);
                  if (UserSession.userInfo.bankCardNo.length() > 3) {
                      String tailnumber = UserSession.userInfo.bankCardNo;
                      bankNoTipText.setText("尾号" + tailnumber.substring(tailnumber.length() - 4, tailnumber.length()));
                  }
              }
          }catch (Resources.NotFoundException e){
              e.printStackTrace();
          }
        amountText.setText(MoneyUtils.format(amountYuan));
        //设置下一步按钮
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the order has expired, super sub-products and order source "5" still call
                // onPayClick, but the screen then leaves anyway. Category "6" returns to the
                // product tab and every other category reopens order confirmation for the same
                // product.
                if (remainingSeconds <= 0) {//订单过期
                    if (isSuperSubProduct) { //超级定投，时间到直接调用支付
                        onPayClick();
                    } else { //其他产品
                        if ("5".equals(tradeDetail.orderSource)) {
                            onPayClick();
                        }
                    }
                    if ("6".equals(tradeDetail.getProduct_category())) {
                        //重新购买跳转到产品tab
                        Intent intent = new Intent();
                        intent.setClass(PayValidateActivity.this, MainActivity.class);
                        intent.putExtra("pageFlag", "product");
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    } else {
                        //重新购买
                        Intent intent = new Intent();
                        intent.setClass(PayValidateActivity.this, OrderConfirmActivity.class);
                        intent.putExtra("product_id", tradeDetail.productId);
                        startActivity(intent);
                        finish();
                    }
                } else {//未过期
                    onPayClick();
                }
            }
        });

        // Order source "5" shows the call deadline and phase in place of the countdown.
        if (("5").equals(tradeDetail.orderSource)) {
            timeContentLayout.setVisibility(View.GONE);
            ((TextView) findViewById(R.id.time_call)).setText(tradeDetail.getCallDeadline());
            callTimeLayout.setVisibility(View.VISIBLE);
            callPhaseText.setText(tradeDetail.getCallPhase());
            callPhaseText.setVisibility(View.VISIBLE);
        } else {
            timeContentLayout.setVisibility(View.VISIBLE);
            callTimeLayout.setVisibility(View.GONE);
            callPhaseText.setVisibility(View.GONE);
        }
        //以上数据渲染完成，开启渲染剩余时间（过期时间），并根据顶部的布局展示更新
        countdownHandler.removeCallbacksAndMessages(null);
        // Clearing all pending countdown messages first matters because renderOrder can run more
        // than once; two live chains would each decrement remainingSeconds and run the clock twice
        // as fast.
        countdownHandler.postDelayed(countdownRunnable, 1000);
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        // Binds the views and wires the other-payment entry, the help tip and the payment list.
        // The list adapter shares validPayments with the rest of the screen.
        infoContainer = (LinearLayout) findViewById(R.id.ll_infoContainer);
        topLeftText = (TextView) findViewById(R.id.txt_topLeft);
        topLeftText.setText(getString(R.string.investCofirm_topLeft_2));
        minuteText = (TextView) findViewById(R.id.txt_topRightMinute);
        secondText = (TextView) findViewById(R.id.txt_topRightSecond);
        dayText = (TextView) findViewById(R.id.txt_topRightDay);
        hourText = (TextView) findViewById(R.id.txt_topRightHour);
        timeLayout = (LinearLayout) findViewById(R.id.ll_time);
        timeContentLayout = (RelativeLayout) findViewById(R.id.content_time);
        superTimeLayout = (LinearLayout) findViewById(R.id.ll_superTime);
        dayLayout = (LinearLayout) findViewById(R.id.ll_day);
        hourLayout = (LinearLayout) findViewById(R.id.ll_hour);
        splitLine = findViewById(R.id.view_split_line);
        titleText = (TextView) findViewById(R.id.pay_valid_title);
        callPhaseText = (TextView) findViewById(R.id.call_time);
        nextButton = (Button) findViewById(R.id.account_next);
        callTimeLayout = (RelativeLayout) findViewById(R.id.content_time_call);
        companyInfoLayout = (LinearLayout) findViewById(R.id.ll_company_info);
        otherStyleLayout = (LinearLayout) findViewById(R.id.pay_other_style);
        otherOnlineLayout = (RelativeLayout) findViewById(R.id.pay_other_online);
        onlineStyleImage = (ImageView) findViewById(R.id.pay_online_style);
        bindCardImage = (ImageView) findViewById(R.id.img_to_bind_card);
        onlineTitleText = (TextView) findViewById(R.id.online_title);
        bindCardText = (TextView) findViewById(R.id.txt_to_bind_card);
        // Only this row gets the other-payment listener, which matches the single case in its
        // switch.
        otherOnlineLayout.setOnClickListener(otherPayClickListener);

        //支付方式
        amountText = (TextView) findViewById(R.id.amount);
        bankImage = (ImageView) findViewById(R.id.imageHead);
        bankNameText = (TextView) findViewById(R.id.bankName);
        bankNoTipText = (TextView) findViewById(R.id.bankNameTip);
        tipImage = (ImageView) findViewById(R.id.img_tip);
        cardInfoLayout = (LinearLayout)findViewById(R.id.pay_card_info);
        tipLayout = (LinearLayout)findViewById(R.id.linear_tip);
        // Kept as a field so that selectPayMethod can attach or detach it depending on whether a
        // card is bound.
        tipClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PayValidateActivity.this.getApplicationContext(),
                        CommonWebActivity.class);
                intent.putExtra("url", AppConfig2.payHelpUrl);
                intent.putExtra("title", "如何支付");
                startActivity(intent);
            }
        };

        //支付方式列表
        validPaymentList = (RecyclerView) findViewById(R.id.recyclerview_valid_payment);
        validPaymentList.setLayoutManager(new LinearLayoutManager(this));
        // Lets the list scroll together with the surrounding scroll view instead of scrolling on
        // its own.
        validPaymentList.setNestedScrollingEnabled(false);
        paymentAdapter = new PaymentMethodAdapter(PayValidateActivity.this, validPayments);
        validPaymentList.setAdapter(paymentAdapter);

        validPaymentList.addOnItemTouchListener(new RecyclerItemTouchListener(this, new RecyclerItemTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A tap selects only entries with status "1" that are still enabled and are not
                // already selected. disableOtherPay clears the enabled flag to lock the list
                // during a card-reader payment.
                if (validPayments.get(position).getStatus().equals("1") && validPayments.get(position).isFlag_enable() && position != selectedIndex) {
                    selectPayMethod(position);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {}
        }));
    }

    /**
     * 点击下一步，按支付方式弹出密码框或切换支付方式
     */
    private void onPayClick() {
        // Any earlier password dialog is dismissed so that only one is open; the countdown's
        // expiry handler refers to this field.
        if (payDialog != null) {
            payDialog.dismiss();
            payDialog = null;
        }
        //集成弹出框
        if (tradeDetail != null) {
            PiwikTracking.trackPurchase("paypage", "pay", null, "支付", tradeDetail.productId, MoneyUtils.format(amountYuan), null);
        }
        // Balance payment ("4") asks for the password, with a tip from the server for category "6"
        // or a first-investment or top-up tip otherwise. Types other than "4" and "1" skip the
        // password and go straight to changePayment with no password.
        if ("4".equals(payType)) { // 支付方式为余额支付
            if ("6".equals(tradeDetail.getProduct_category())) {
                payDialog = new PayPasswordDialog(PayValidateActivity.this, MoneyUtils.format(amountYuan), PayValidateActivity.this, tradeDetail.getPayTips(), tradeDetail.getProduct_category());
            } else {
                // 首次投资的用户，弹窗提示投保成功的保单将于次日生效；
                if ("1".equals(tradeDetail.getIsFirstInvest())) {
                    payDialog = new PayPasswordDialog(PayValidateActivity.this, MoneyUtils.format(amountYuan), PayValidateActivity.this, "投保成功的保单将于次日生效", null);
                } else {
                    payDialog = new PayPasswordDialog(PayValidateActivity.this, MoneyUtils.format(amountYuan), PayValidateActivity.this, "追加成功的订单将于次日生效", null);
                }

            }
            payDialog.show();
        } else if ("1".equals(payType)) {// 代扣
            // Withholding needs a trade password; without one, the user is sent to set it up and
            // no payment starts.
            if ("0".equals(UserSession.userStatus.getIsSetTradePassword())) {//没有交易密码
                showDialogWithButtons("提示", "因系统安全性升级，为保证您的账户安全，请重新设置交易密码", "取消", "设置交易密码", new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        DialogUtils.dismissDialog();
                        Intent intent = new Intent(PayValidateActivity.this, TradePasswordActivity.class);
                        intent.putExtra("pageStyleTag", 2);
                        startActivity(intent);
                    }
                });
            } else {//需要输入交易密码
                // The password dialog result comes back through onPasswordConfirmed, which then
                // calls changePayment with the token.
                payDialog = new PayPasswordDialog(PayValidateActivity.this, MoneyUtils.format(amountYuan), PayValidateActivity.this, tradeDetail.getCollect_type());
                payDialog.show();
            }

        } else {
            //其他支付方式，先切换支付方式
            changePayment(payType, null);
        }
    }

    /**
     * 订单已支付过时的提示
     */
    private void showDuplicatePayDialog() {
        // Stops the countdown and hides the progress dialog, so nothing else updates the screen
        // under this dialog. Confirming opens the trade record and closes the screen.
        countdownHandler.removeCallbacks(countdownRunnable);
        hideProgressDialog();
        resultDialog = new ConfirmDialog(this, "您已支付过该订单，不能重复支付。您可以在交易记录中查看您的支付状态", new OnClickListener() {
            @Override
            public void onClick(View v) {
                resultDialog.dismiss();
                Intent intent = new Intent(PayValidateActivity.this, TradeRecordActivity.class);
                intent.putExtra("PayValidate", "1");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                PayValidateActivity.this.finish();
            }
        }, true);
        resultDialog.show();
    }

    /**
     * 切换支付方式成功后，按支付方式发起支付
     */
    private void goToPay() {
        // Requires changePaymentModel from a successful change_payment. The invoice id it carries
        // becomes the target of every payment and status query that follows.
        invoiceId = changePaymentModel.invoiceId;
        // Password types reuse the token stored by onPasswordConfirmed to call order.pay_invoice.
        if ("1".equals(payType) || "4".equals(payType)) { // 都需要输入密码
            payWithPassword(payPassword);
        } else if(("2".equals(payType)) || ("5".equals(payType)) || ("7".equals(payType)) ) {
            Intent intent = new Intent();
            intent.setClass(this, PayTransferActivity.class);
            intent.putExtra("amount", amount.toString());
            intent.putExtra("transferComment", changePaymentModel.getTransferComment());
            intent.putExtra("down_time", (int) (Long.parseLong(changePaymentModel.payEndTime) - Long.parseLong(changePaymentModel.currentTime)));
            intent.putExtra("toAccountTime", changePaymentModel.toAccountTime);
            intent.putExtra("isSupper", changePaymentModel.getIsSupper());
            intent.putExtra("transactionId", orderId);

            intent.putExtra("realName", changePaymentModel.realName);
            intent.putExtra("bankId", changePaymentModel.bankId);
            intent.putExtra("bankName", changePaymentModel.bankName);
            intent.putExtra("bankCardNo", changePaymentModel.bankCardNo);
            intent.putExtra("bankICON", changePaymentModel.bankICON);

            intent.putExtra("ifaRealName", changePaymentModel.ifaRealName);
            intent.putExtra("ifaBankId", changePaymentModel.ifaBankId);
            intent.putExtra("ifaBankName", changePaymentModel.ifaBankName);
            intent.putExtra("ifaBankCardNo", changePaymentModel.ifaBankCardNo);
            intent.putExtra("ifaBankICON", changePaymentModel.ifaBankICON);
            startActivity(intent);
        } else if ("3".endsWith(payType)) { // mpos支付
            if (amount != null) {
                pay(amount.toString(), allowRefresh);
            }
        } else if ("8".equals(payType)) { // alipay 支付
            //query invoice state after this success
            AlipayManager.getInstance().pay(this, invoiceId, new AlipayCallback() {
                @Override
                public void onCancel() {
                    ToastUtils.showToastText(PayValidateActivity.this, getString(R.string.pay_cancel));
                }

                @Override
                public void onSuccess(String tips) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.debug("AlipayTask", "支付确认中");
                            // 开始轮询，查询结果
                            showProgressMessage("支付确认中...");
                        }
                    });
                    countdownHandler.removeCallbacks(countdownRunnable);
                    retryCount = maxRetryCount;
                    queryHandler.post(queryRunnable);
                    queryInvoiceStatus();
                }

                @Override
                public void onFail(String tips) {
                    LogUtil.logInfo("PayResultCallback", "支付宝支付失败：" + tips);
                }

                @Override
                public void onPending(String tips) {
                    retryCount = maxRetryCount;
                    queryInvoiceStatus();
                }
            });
        } else if ("9".equals(payType)) { // 微信支付
            // The WeChat request is sent only when payState equals 2000, and otherwise a busy
            // dialog is shown. The request code recorded first lets onResume read the outcome when
            // the user returns.
            if (WxPayManager.payState == 2000) {
                pendingRequestCode = 1110;
                WxPayManager.getInstance(this).requestPay(this, invoiceId);
            } else {
                wxPayBusyDialog = new CommonAlertDialog(this, "提示",
                            "正在支付，请稍后重试", "我知道了", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            wxPayBusyDialog.dismiss();
                        }
                    });
                    wxPayBusyDialog.show();
            }
        }
    }
    /**
     * 禁用mpos以外的支付方式
     */
    private void disableOtherPay() {
        // Forces the card-reader type and disables every other entry so that list taps ignore
        // them. The reader entry is selected if the list has one; otherwise the list is only
        // redrawn.
        payType = "3";
        int index = -1;
        for (int i = 0; i < validPayments.size(); i++) {
            if ("3".equals(validPayments.get(i).getType())) {
                index = i;
            } else {
                validPayments.get(i).flag_enable = false;
            }
        }
        if (index != -1) {
            selectPayMethod(index);
        } else {
            paymentAdapter.notifyDataSetChanged();
        }
        // The other-online entry is greyed out and made unclickable for the same reason, so no
        // second payment can start during a reader payment.
        onlineStyleImage.setImageResource(R.drawable.pay_alipay_disable);
        bindCardImage.setImageResource(R.drawable.pay_to_bind_card_disable);
        onlineTitleText.setTextColor(getResources().getColor(R.color.text_disable_color));
        bindCardText.setTextColor(getResources().getColor(R.color.text_disable_color));
        otherOnlineLayout.setEnabled(false);
        otherOnlineLayout.setClickable(false);
    }
    /**
     * 查询支付的结果，3：成功 102 余额不足
     */
    private void queryInvoiceStatus() {
        // Each reply is handed to the main thread as a message: 1002 with the parsed model on
        // success, and 1003 on failure before the default failure handling.
        HashMap requestMap = new HashMap(1);
        requestMap.put("invoiceId", invoiceId);
        LogUtil.logInfo("PayValidateActivity-invoiceId", invoiceId);
        String request = JsonRpc.buildRequestWithSession("1", "order.query_invoice", requestMap);
        runInBackground(new MapRequestTask(request, false) {
            @Override
            protected void onSuccess(Map<?, ?> result) {
                queryInvoice = JsonUtils.fromJson(result.get("result"), PayQueryInvoiceModel.class);
                sendEmptyMessage(1002);
            }

            @Override
            protected void onFailure(Map<?, ?> result) {
                sendEmptyMessage(1003);
                super.onFailure(result);
            }
        });
    }

    /**
     * 轮询超时，提示到交易明细查看支付结果
     */
    private void onPayTimeout() {
        // Stops the 2-second timer and the spinner. The dialog is built only when invoiceQueried
        // is still false, so repeated timeouts show it once.
        queryHandler.removeCallbacks(queryRunnable);
        hideProgressDialog();
        if(!invoiceQueried){
            invoiceQueried = true;
            resultDialog = new ConfirmDialog(this, "请在交易明细中查看支付结果", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    resultDialog.dismiss();
                    Intent intent = new Intent(PayValidateActivity.this,TradeDetailActivity.class);
                    intent.putExtra("from_page", 1);
                    intent.putExtra("transactionId", orderId);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    PayValidateActivity.this.finish();
                }
            }, false);
            resultDialog.show();
        }
    }

    private CommonAlertDialog splitFailDialog;
    private CommonAlertDialog wxPayBusyDialog;
    /**
     * 刷新天、小时、分、秒的倒计时显示
     */
    private void updateCountdown() {
        // For example, 90061 seconds gives 1 day, then 90061 % 86400 = 3661 gives 1 hour, 61
        // leftover seconds give 1 minute, and 1 second remains.
        days = remainingSeconds / (24 * 60 * 60);// 天
        hours = 0;
        minutes = 0;
        seconds = 0;

        hours = remainingSeconds % (24 * 60 * 60) / (60 * 60);// 小时
        if (hours >= 24) {
            hours = hours % 24;
        }
        seconds = remainingSeconds % 60;// 秒

        // 3725 % 3600 = 125 and 125 / 60 gives 2 minutes; the trailing % 60 leaves values below 60
        // unchanged.
        minutes = remainingSeconds % 3600 / 60 % 60;// 分


        // 天隐藏处理
        if (days > 0) {
            // With days above zero both the day and hour cells show. Otherwise the day cell
            // becomes INVISIBLE, keeping its space, and the hour cell shows only while hours are
            // above zero.
            dayLayout.setVisibility(View.VISIBLE);
            hourLayout.setVisibility(View.VISIBLE);
        } else {
            dayLayout.setVisibility(View.INVISIBLE);
            if (hours > 0) {
                hourLayout.setVisibility(View.VISIBLE);
            } else {
                hourLayout.setVisibility(View.INVISIBLE);
            }
        }

        dayText.setText(days + "");
        hourText.setText(hours + "");
        minuteText.setText(minutes + "");
        secondText.setText(seconds + "");
        // The decrement comes after the display, so each tick shows the value before it drops;
        // countdownHandler checks for zero on the next tick.
        remainingSeconds--;// == 时间递减
        timeLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void handleOtherMessage(Message msg) {
        // Main-thread side of the background callbacks: 100x codes drive payment and polling, 300x
        // codes drive rendering, the return visit and the result screens.
        switch (msg.what) {
            case 1001:
                // A password payment was accepted. The countdown stops, the retry budget is reset,
                // and both the timeout timer and the first status query start, as in the
                // card-reader and Alipay flows.
                countdownHandler.removeCallbacks(countdownRunnable);
                retryCount = maxRetryCount;
                queryHandler.post(queryRunnable);
                queryInvoiceStatus();
                break;
            case 3006:
                // Confirming the return-visit dialog submits order.repay_visit, whose reply always
                // leads to message 3007.
                visitDialog = new ReturnVisitDialog(this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        visitDialog.dismiss();
                        visitDialog = null;
                        repayVisit(tradeDetail.getAssetId());
                    }
                });
                visitDialog.show();
                break;
            case 3007: {
                // Builds the result screen from the last polled invoice. Category "6" policies,
                // other policies (split by secondary category "2") and non-policy orders each go
                // to a different screen, and every one receives the formatted amount.
                Intent intent = new Intent();
                if(isPolicy){
                    if ("6".equals(tradeDetail.getProduct_category())) {
                        intent.setClass(PayValidateActivity.this, PayResultSecurityActivity.class);
                        intent.putExtra("transactionId", queryInvoice.getTargetId());
                        intent.putExtra("productListName", queryInvoice.getProductListName());
                        intent.putExtra("insuranceAmount", queryInvoice.getInsuranceAmount());
                        String insuranceValidate = queryInvoice.getInsuranceValidate();
                        // Takes characters 0 to 3, 5 to 6 and 8 to 9 of a yyyy-MM-dd shaped string
                        // and joins them with 年, 月 and 日. An empty value becomes an empty string.
                        intent.putExtra("insuranceValidate", !TextUtils.isEmpty(insuranceValidate) ?
                                insuranceValidate.substring(0,4) + "年" + insuranceValidate.substring(5, 7) + "月" + insuranceValidate.substring(8, 10) + "日" : "");
                        intent.putExtra("contnoTips", queryInvoice.getContnoTips());
                    } else {
                        if ("2".equals(tradeDetail.getSecondaryCategory())) {
                            intent.setClass(PayValidateActivity.this, PolicyPayResultTaiKangActivity.class);
                        } else {
                            intent.setClass(PayValidateActivity.this, PolicyPayResultActivity.class);
                        }
                        intent.putExtra("transactionId", queryInvoice.getTargetId());
                        intent.putExtra("payedTips", queryInvoice.getPayedTips());
                        intent.putExtra("secondaryCategory",tradeDetail.getSecondaryCategory());
                        intent.putExtra("policyId", queryInvoice.getContno());
                        intent.putExtra("contnoTips", queryInvoice.getContnoTips());
                        intent.putExtra("needVisitInsurance", queryInvoice.getNeedVisitInsurance());
                        intent.putExtra("policyName", policyName);
                        intent.putExtra("orderId", orderId);
                        intent.putExtra("isFirstInvest", tradeDetail.getIsFirstInvest());
                        intent.putExtra("insurance_intro_url", queryInvoice.getInsurance_intro());
                    }
                } else {
                    intent.setClass(PayValidateActivity.this, PayResultActivity.class);
                }
                intent.putExtra("amount", MoneyUtils.format(amountYuan));
                startActivity(intent);
                finish();
                break;
            }

            case 1002:
                // A reply that did not parse ends the poll at once with a toast.
                if(queryInvoice==null){
                    hideProgressDialog();
                    queryHandler.removeCallbacks(queryRunnable);
                    showShortToast("数据解析错误");
                }
                else if ("3".equals(queryInvoice.status)) { // succeed
                    // On success the poll and spinner stop and the invest list is flagged for
                    // refresh. The return visit comes first when needRepay is "1" and the user's
                    // visit flag is "0".
                    hideProgressDialog();
                    queryHandler.removeCallbacks(queryRunnable);
                    InvestListFragment.needRefresh = true;
                    // 需要回访且未回访时弹出回访框
                    if ("1".equals(needRepay)  && "0".equals(UserSession.userStatus.getIsVisitCustomer())) {
                        sendEmptyMessage(3006);
                    } else {
                        //保险产品跳转参数不同
                        Intent intent = new Intent();
                        // Same destination and extras as the 3007 case, used here when no return
                        // visit is needed.
                        if(isPolicy){
                            if ("6".equals(tradeDetail.getProduct_category())) {
                                intent.setClass(PayValidateActivity.this, PayResultSecurityActivity.class);
                                intent.putExtra("transactionId", queryInvoice.getTargetId());
                                intent.putExtra("productListName", queryInvoice.getProductListName());
                                intent.putExtra("insuranceAmount", queryInvoice.getInsuranceAmount());
                                String insuranceValidate = queryInvoice.getInsuranceValidate();
                                intent.putExtra("insuranceValidate", !TextUtils.isEmpty(insuranceValidate) ?
                                        insuranceValidate.substring(0,4) + "年" + insuranceValidate.substring(5, 7) + "月" + insuranceValidate.substring(8, 10) + "日" : "");
                                intent.putExtra("contnoTips", queryInvoice.getContnoTips());
                            } else {
                                if ("2".equals(tradeDetail.getSecondaryCategory())) {
                                    intent.setClass(PayValidateActivity.this, PolicyPayResultTaiKangActivity.class);
                                } else {
                                    intent.setClass(PayValidateActivity.this, PolicyPayResultActivity.class);
                                }
                                intent.putExtra("transactionId", queryInvoice.getTargetId());
                                intent.putExtra("payedTips", queryInvoice.getPayedTips());
                                intent.putExtra("secondaryCategory",tradeDetail.getSecondaryCategory());
                                intent.putExtra("policyId", queryInvoice.getContno());
                                intent.putExtra("contnoTips", queryInvoice.getContnoTips());
                                intent.putExtra("needVisitInsurance", queryInvoice.getNeedVisitInsurance());
                                intent.putExtra("policyName", policyName);
                                intent.putExtra("orderId", orderId);
                                intent.putExtra("isFirstInvest", tradeDetail.getIsFirstInvest());
                                intent.putExtra("insurance_intro_url", queryInvoice.getInsurance_intro());
                            }
                        } else {
                            intent.setClass(PayValidateActivity.this, PayResultActivity.class);
                        }
                        intent.putExtra("amount", MoneyUtils.format(amountYuan));
                        startActivity(intent);
                        finish();
                    }
                } else if (retryCount <= 0) {
                    // Only queryRunnable lowers retryCount, so this branch fires once the 2-second
                    // timer has used up the budget while replies are still pending.
                    onPayTimeout();
                //支付金额超过单笔限额自动拆单后，有一笔或多笔未成功，停止轮询直接弹窗
                } else if (!TextUtils.isEmpty(queryInvoice.getIsSplit()) && "1".endsWith(queryInvoice.getIsSplit()) && !TextUtils.isEmpty(queryInvoice.getSplitOrderFailedTips())) {
                    hideProgressDialog();
                    queryHandler.removeCallbacks(queryRunnable);
                    splitFailDialog = new CommonAlertDialog(this, "提示",
                            queryInvoice.getSplitOrderFailedTips(), "我知道了", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            splitFailDialog.dismiss();
                            splitFailDialog = null;
                            Intent intent = new Intent(PayValidateActivity.this, TradeDetailActivity.class);
                            intent.putExtra("transactionId", queryInvoice.getTargetId());
                            startActivity(intent);
                            finish();
                        }
                    });
                    splitFailDialog.show();
                // 余额不足时不轮询，停止轮询
                } else if ("102".equals(queryInvoice.status)) {// 失败
                    // The balance-shortfall status ends the poll without the timeout dialog and
                    // leaves the user on this screen.
                    queryHandler.removeCallbacks(queryRunnable);
                    hideProgressDialog();
                    showTextDialog("提示", "您的账户余额不足，支付失败", "我知道了");
                } else {
                    // Any other status queries again as soon as the reply is handled, so queries
                    // run back to back at network speed while the separate timer decides when to
                    // stop.
                    queryInvoiceStatus();
                }
                break;

            case 1003:
                // A failed query follows the same rule: retry immediately until the timer has used
                // up the budget.
                if (retryCount <= 0) {
                    onPayTimeout();
                } else
                    queryInvoiceStatus();
                break;

            case 1004:
                showDuplicatePayDialog();
                break;
            case 1005:
                // When the change_payment reply marks the payment as split, the user must confirm
                // before goToPay runs. Cancelling leaves the order unpaid on this screen.
                if ("1".equals(changePaymentModel.getIsSplit())) {
                    confirmDialog = new CommonConfirmDialog(this, "提示", "您的投资金额超过" + changePaymentModel.bankName + "单笔限额，在线支付可能会拆分为多笔进行扣款", "取消", "继续支付", new OnClickListener() {

                        @Override
                        public void onClick(View arg0) { // cancel
                            if (confirmDialog != null) {
                                confirmDialog.dismiss();
                                confirmDialog = null;
                            }
                        }
                    }, new OnClickListener() {

                        @Override
                        public void onClick(View arg0) { // continue to pay
                            if (confirmDialog != null) {
                                confirmDialog.dismiss();
                                confirmDialog = null;
                            }
                            goToPay();
                        }
                    });
                    confirmDialog.show();
                } else {
                    goToPay();
                }
                break;

            case 1006:
                // Offers card verification through the binding screen; neither button starts a
                // payment.
                confirmDialog = new CommonConfirmDialog(this, "提示", "在线支付需要实名认证，请通过在银行预留的手机号验证银行卡", "暂不支付", "立即验证", new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        confirmDialog.dismiss();
                    }
                }, new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(PayValidateActivity.this, BindCardActivity.class);
                        intent.putExtra("pageStyleTag", 1);
                        startActivity(intent);
                        confirmDialog.dismiss();
                    }
                });
                confirmDialog.show();
                break;

            case 3000:
                // Renders or re-renders the order; sent by onReload and by loadValidPayment.
                renderOrder();
                break;
            case 3001:
                // Shows the error text set by onReload when the detail could not be read.
                if (!StringUtils.isEmpty(errorMessage)) {
                    showShortToast(errorMessage);
                }
                break;
            // Sent after fresh user info arrives in requestUserInfo, so the payment methods are
            // reloaded for the updated user.
            case 3002:
                //获取银行卡支付方式
                loadValidPayment();
                break;
            default:
                break;
        }
    }

    /**
     * 密码输入后的调用
     */
    @Override
    public void onPasswordConfirmed(String token) {
        // The token is kept for goToPay, because password types send it again to order.pay_invoice
        // after change_payment succeeds.
        this.payPassword = token;
        changePayment(payType, payPassword);
    }

    @Override
    public void onReload() {
        // Fetches the order detail for orderId. A usable model triggers rendering through 3000,
        // while a null model or a parse error sets errorMessage and sends 3001.
        HashMap requestMap = new HashMap(1);
        requestMap.put("transactionId", orderId);
        String requrestString = JsonRpc.buildRequestWithSession("1", "order.transaction_detail", requestMap);
        runInBackground(new MapRequestTask(requrestString, true) {

            @Override
            protected void onSuccess(Map<?, ?> result) {
                try {
                    tradeDetail = JsonUtils.fromJson(result.get("result"), TradeDetailModel.class);
                    if (tradeDetail != null) {
                        sendEmptyMessage(3000);
                    } else {
                        errorMessage = "数据请求异常";
                        sendEmptyMessage(3001);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    errorMessage = "数据请求异常";
                    sendEmptyMessage(3001);
                }
            }
        });
    }

    /**
     * 获取可用支付方式和银行卡信息
     */
    public void loadValidPayment() {
        // Needs tradeDetail for its invoice id, so it is only meaningful after the order detail
        // has loaded.
        Map params = new HashMap();
        params.put("invoiceId", tradeDetail.invoiceId);
        String requestBody = JsonRpc.buildRequestWithSession("1", "order.get_valid_payment", params);

        runInBackground(new MapRequestTask(requestBody) {

            @Override
            protected void onSuccess(Map<?, ?> map) {
                try {
                    String result = (String) map.get("result");
                    JSONObject jObj = new JSONObject(result);
                    // The reply holds userBankCard and validPayment as JSON strings. The list is
                    // refilled in place; only when a card parses does it set refreshPending and
                    // re-render, so that selection then prefers card or balance payment.
                    String bankCardJson = jObj.getString("userBankCard");
                    bankCard = JsonUtils.fromJson(bankCardJson, UserBankCardModel.class);
                    String paymentStr = jObj.getString("validPayment");
                    validPayments.clear();
                    validPayments.addAll(JsonUtils.fromJsonList(paymentStr, PayValidPaymentModel.class));
                    if(validPayments!=null&&bankCard!=null){
                        refreshPending = true;
                        sendEmptyMessage(3000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onFailure(Map<?, ?> result) {
                super.onFailure(result);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //风险测试完成后，进入交易密码--绑卡-继续购买
        if (requestCode == 3003) {
            // Runs after the risk-evaluation page whatever its result code. Flag 1001 makes
            // onResume refresh the user info, and the trade-password and card-binding routing runs
            // again with pageStyleTag 3.
            PhotoSelectionState.selectedIndex = 1001;
            try {
                if ("0".equals(UserSession.userStatus.getIsSetTradePassword())) {
                    Intent intent = new Intent(PayValidateActivity.this, TradePasswordActivity.class);
                    intent.putExtra("pageStyleTag", 3);
                    startActivity(intent);
                } else {
                    if ("0".equals(UserSession.userStatus.getIsBindBank())) {
                        Intent intent = new Intent(PayValidateActivity.this, BindCardActivity.class);
                        intent.putExtra("pageStyleTag", 3);
                        startActivity(intent);
                    } else if ("5".equals(UserSession.userStatus.getIsBindBank()) || "6".equals(UserSession.userStatus.getIsBindBank()) || "7".equals(UserSession.userStatus.getIsBindBank())) {
                        Intent intent = new Intent(PayValidateActivity.this, BindCardActivity.class);
                        intent.putExtra("pageStyleTag", 3);
                        startActivity(intent);
                    } else if("-1".equals(UserSession.userStatus.getIsBindBank())){
                        String bankCardNo = "xxxx";
                        try {
                            bankCardNo = UserSession.userInfo.bankCardNo.substring(UserSession.userInfo.bankCardNo.length() - 4, UserSession.userInfo.bankCardNo.length());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        showTextDialog("提示", "您线下绑定的银行卡（尾号"+bankCardNo+"）不在支持范围内，请与理财师联系。","我知道了");
                    }
                }
            } catch (Exception e) {
                ToastUtils.showToastText(PayValidateActivity.this,"数据解析出错");
            }
        }
    }


    private View contentHeadView;
    private View scrollMainView;
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // A partial wake lock keeps the CPU running for the whole life of the screen, so payment
        // and polling continue while the display is off. onDestroy releases it.
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = this.powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                "MyWakeLock");
        // The launching screen's tag, used only by the exit confirmation to decide whether to
        // return to the product page.
        fromPageFlag = getIntent().getStringExtra("fromPageFlag");
        wakeLock.acquire();
        setTitleText("支付验证");
        // The header back button asks for confirmation. On exit, a category "6" order opened from
        // HealthNotificationActivity reopens its product page with CLEAR_TOP before this screen
        // finishes.
        setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDialog = new CommonConfirmDialog(PayValidateActivity.this,
                        "提示", "您的订单尚未完成，确认退出？",
                        "取消", "退出", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (confirmDialog != null) {
                            confirmDialog.dismiss();
                            confirmDialog = null;
                        }
                    }
                }, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (confirmDialog != null) {
                            confirmDialog.dismiss();
                            confirmDialog = null;
                        }
                        if (null != tradeDetail &&
                                "6".equals(tradeDetail.getProduct_category())) {
                            if (null != fromPageFlag &&
                                    fromPageFlag.equals("HealthNotificationActivity")) {
                                Intent intent = new Intent(PayValidateActivity.this, ProductDetailWebActivity.class);
                                intent.putExtra("productweburl", tradeDetail.getProductUrl());
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                        }
                        PayValidateActivity.this.finish();
                    }
                });
                confirmDialog.show();
            }
        });

        setPageName("支付验证");
        contentHeadView = findViewById(R.id.content_head_linear);
        scrollMainView = findViewById(R.id.scroll_main);

        // Content stays hidden until renderOrder has rendered the order.
        contentHeadView.setVisibility(View.GONE);
        scrollMainView.setVisibility(View.GONE);

        // The extras are read before initViews, so the adapter created there wraps a list that is
        // already filled.
        readExtras();
        initViews();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the wake lock from onCreate, marks the screen as destroyed and removes pending
        // countdown and poll callbacks, so no status queries start after destruction.
        wakeLock.release();
        this.destroyed = true;
        this.countdownHandler.removeCallbacks(countdownRunnable);
        this.queryHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 倒计时 Runnable，每秒发一次消息
     */
    Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            // The message carries remainingSeconds in obj, but the handler reads the field
            // directly.
            Message message = countdownHandler.obtainMessage();
            message.obj = remainingSeconds;
            countdownHandler.sendMessage(message);
        }
    };
    /**
     * Created during construction on the main thread, so ticks run on the main looper and can
     * touch views.
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(destroyed){
                return;
            }
            // On expiry the tick chain stops because nothing is re-posted. Super sub-products and
            // order source "5" only hide the timer. Other orders switch to the rebuy state and, if
            // a password dialog exists, show a timeout dialog that also closes it.
            if (remainingSeconds <= 0) {
                // tradeDetail must be set whenever the countdown runs, because renderOrder
                // is the only place that starts it.
                if(isSuperSubProduct || "5".equals(tradeDetail.orderSource)){
                    timeContentLayout.setVisibility(View.GONE);
                }else{
                    nextButton.setText("重新购买");
                    topLeftText.setText(getString(R.string.investCofirm_topLeftOverTime_2));
                    timeLayout.setVisibility(View.GONE);
                    refreshPayMethods(false);
                    if (payDialog != null) {
                        overtimeDialog = new CommonAlertDialog(PayValidateActivity.this, "提示", "支付超时，请重新购买", "我知道了", new OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                overtimeDialog.dismiss();
                                payDialog.dismiss();
                            }
                        });
                        overtimeDialog.show();
                    }
                }
                // The button stays usable after expiry because its click handler takes the rebuy
                // path.
                nextButton.setEnabled(true);
            } else {
                // The next tick is posted before the display update, so the clock keeps running at
                // about one tick per second.
                countdownHandler.postDelayed(countdownRunnable, 1000);
                updateCountdown();
            }
        }
    };


    //========================= 轮询==============================
    // 每2秒递减一次剩余次数，次数用完时停止轮询
    Runnable queryRunnable = new Runnable() {
        @Override
        public void run() {
            Message message = queryHandler.obtainMessage();
            // With a budget of 10, the first run happens immediately and leaves 8, then 6, 4 and 2
            // at 2-second intervals, and 0 at about 8 seconds, when queryHandler calls
            // onPayTimeout.
            retryCount -= 2;
            message.arg1 = retryCount;
            queryHandler.sendMessage(message);
        }
    };
    Handler queryHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // arg1 holds the budget as of this run: zero or less ends the poll, and anything else
            // schedules the next run in 2000 ms.
            if (msg.arg1 <= 0) {
                onPayTimeout();
            } else {
                queryHandler.postDelayed(queryRunnable, 2000);
            }
        }
    };

    /** 返回键弹出退出确认 */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key gets the same exit confirmation as the header button. Returning
        // true consumes the key so the screen does not close on its own.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmDialog = new CommonConfirmDialog(PayValidateActivity.this,
                    "提示", "您的订单尚未完成，确认退出？",
                    "取消", "退出", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (confirmDialog != null) {
                        confirmDialog.dismiss();
                        confirmDialog = null;
                    }
                }
            }, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (confirmDialog != null) {
                        confirmDialog.dismiss();
                        confirmDialog = null;
                    }
                    if (null != tradeDetail &&
                            "6".equals(tradeDetail.getProduct_category())) {
                        if (null != fromPageFlag &&
                                fromPageFlag.equals("HealthNotificationActivity")) {
                            Intent intent = new Intent(PayValidateActivity.this,
                                    ProductDetailWebActivity.class);
                            intent.putExtra("productweburl", tradeDetail.getProductUrl());
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    }
                    PayValidateActivity.this.finish();
                }
            });
            confirmDialog.show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the payment plugin on every return to this screen.
        PluginPayManager.resume();
        // ready 0 starts querying with a fresh budget: one query, without the 2-second timer.
        // Values 1 and -2 show a cancel toast, -1 shows a server-error toast, and any other value
        // shows nothing.
        if (pendingRequestCode == 1110) {
            if (WxPayManager.ready == 0) {
                showProgressMessage("支付确认中...");
                retryCount = maxRetryCount;
                queryInvoiceStatus();
            } else if (WxPayManager.ready == 1 || WxPayManager.ready == -2) {
                //canceled
                ToastUtils.showToastText(this, getString(R.string.pay_cancel));
            } else if (WxPayManager.ready == -1) {
                //error
                ToastUtils.showToastText(this, getString(R.string.pay_server_error));
            }
        }
        pendingRequestCode = -1;

        // && binds tighter than ||, so user info is refreshed when flag 1001 is set and the
        // order's invoice id is known, or whenever the stored preference asks for it.
        if ((PhotoSelectionState.selectedIndex == 1001) && (tradeDetail != null) && (tradeDetail.invoiceId != null) || AppPrefs.isNeedUserInfoAndStatus(this)) {
            requestUserInfo();
        }
        // Cleared after the check so that the next resume does not refresh again.
        PhotoSelectionState.selectedIndex = -1;
    }

    /**
     * 不使用本地数据
     * @return false
     */
    @Override
    protected boolean hasLocalData(){
        // Hides the progress dialog and reports that no local data exists.
        hideProgressDialog();
        return false;
    }

}
