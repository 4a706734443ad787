/*
 * Shows one order's details and drives the actions a user can take on it: pay, cancel, revoke,
 * redeem, confirm, upload a voucher and revisit. Each server call is a JSON-RPC body run through
 * runInBackground. Most results come back to handleOtherMessage as a message code, which redraws
 * the page or opens the next screen. loadTradeDetail fills tradeDetail, and refreshView builds the
 * banner, state timeline, countdown, action buttons, bank card view and detail sections from it.
 * Click handlers read tradeDetail, so they assume a load has finished. Payment runs checkPayState
 * or requestActiveOfflinePay, then loadValidPayments, then goToPay, with payFlag choosing the
 * target screen.
 */
package com.elravo.ifa.app.standard.ui.invest;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elravo.ifa.app.standard.AppConfig;
import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.UserSession;
import com.elravo.king.framework.image.ImageUtils;
import com.elravo.ifa.app.standard.model.DiyRiskModel;
import com.elravo.ifa.app.standard.model.InvestorModel;
import com.elravo.ifa.app.standard.model.PayProductOrderModel;
import com.elravo.ifa.app.standard.model.PayValidPaymentModel;
import com.elravo.ifa.app.standard.model.PlaceOderCheckModel;
import com.elravo.ifa.app.standard.model.ProjectAttribute;
import com.elravo.ifa.app.standard.model.RiskRab;
import com.elravo.ifa.app.standard.model.StatusTwoModel;
import com.elravo.ifa.app.standard.model.TradeDetailModel;
import com.elravo.ifa.app.standard.model.TradePayStateModel;
import com.elravo.ifa.app.standard.model.TradeStateModel;
import com.elravo.ifa.app.standard.model.UserBankCardModel;
import com.elravo.ifa.app.standard.model.WarningModel;
import com.elravo.ifa.app.standard.model.status.TypeModel;
import com.elravo.ifa.app.standard.photo.image.PhotoSelectionState;
import com.elravo.ifa.app.standard.piwik.PiwikTracking;
import com.elravo.ifa.app.standard.ui.CommonWebActivity;
import com.elravo.ifa.app.standard.ui.MainActivity;
import com.elravo.ifa.app.standard.ui.account.BindCardActivity;
import com.elravo.ifa.app.standard.ui.account.PrivateIndexActivity;
import com.elravo.ifa.app.standard.ui.account.PrivateReviewActivity;
import com.elravo.ifa.app.standard.ui.account.RegistProtocalActivity;
import com.elravo.ifa.app.standard.ui.account.TradePasswordActivity;
import com.elravo.ifa.app.standard.ui.invest.revisit.RevisitTypeActivity;
import com.elravo.ifa.app.standard.ui.invest.upload.PhotoUploadHandler;
import com.elravo.ifa.app.standard.ui.pay.AgreementInvestActivity;
import com.elravo.ifa.app.standard.ui.pay.BankTransferAccountActivity;
import com.elravo.ifa.app.standard.ui.pay.BottomPasswordDialog;
import com.elravo.ifa.app.standard.ui.pay.ConfirmDialog;
import com.elravo.ifa.app.standard.ui.pay.InvestConfirmActivity;
import com.elravo.ifa.app.standard.ui.pay.ModelAgreeList;
import com.elravo.ifa.app.standard.ui.pay.PayPasswordDialog;
import com.elravo.ifa.app.standard.ui.pay.PayValidateActivity;
import com.elravo.ifa.app.standard.ui.pay.RiskInvestActivity;
import com.elravo.ifa.app.standard.ui.pay.pay_private.PrivateRedeemNoticeActivity;
import com.elravo.ifa.app.standard.ui.policy.PolicyConfirmActivity;
import com.elravo.ifa.app.standard.ui.product.ProductDetailNewActivity;
import com.elravo.ifa.app.standard.ui.product.ProductDetailWebActivity;
import com.elravo.ifa.app.standard.ui.professional.ProfessionalCenterActivity;
import com.elravo.ifa.app.standard.ui.reserve.MyReserveEditActivity;
import com.elravo.ifa.app.standard.ui.setting.SettingFinancialActivity;
import com.elravo.ifa.app.standard.ui.setting.SettingSecurityActivity;
import com.elravo.king.framework.adapter.SimpleListAdapter;
import com.elravo.king.framework.adapter.ViewHolder;
import com.elravo.king.framework.app.BaseActivity;
import com.elravo.king.framework.log.LogUtil;
import com.elravo.king.framework.util.ActionCallback;
import com.elravo.king.framework.util.AppPrefs;
import com.elravo.king.framework.util.CommonUtil;
import com.elravo.king.framework.util.CountdownFormatter;
import com.elravo.king.framework.util.DateUtils;
import com.elravo.king.framework.util.DialogUtils;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.JsonUtils;
import com.elravo.king.framework.util.ResourceUtils;
import com.elravo.king.framework.util.StringUtils;
import com.elravo.king.framework.util.ToastUtils;
import com.elravo.king.framework.widget.RiskTipDialog;
import com.elravo.king.framework.widget.CommonAlertDialog;
import com.elravo.king.framework.widget.CommonConfirmDialog;
import com.elravo.king.framework.widget.CommonAlertDialog;
import com.elravo.king.framework.widget.RiskWarningDialog;
import com.elravo.king.framework.widget.pulltorefresh.PullToRefreshBase;
import com.elravo.king.framework.widget.pulltorefresh.PullToRefreshScrollView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 交易明细
 */
public class TradeDetailActivity extends BaseActivity implements View.OnClickListener, PayPasswordDialog.PasswordConfirmListener {

    /**
     * Message codes that background callbacks pass to sendEmptyMessage or sendMessageWithObject
     * and that handleOtherMessage switches on. Only their distinctness matters, since they are
     * compared with each other and with nothing else. The activity request codes 123 and 101 are
     * separate literals and are not part of this set.
     */
    private static final int LOAD_TRADE_DETAIL_NO_LOADING = 1999;
    private static final int TRADE_DETAIL_LOAD_FAIL = 3002;
    private static final int CHECK_PAY_STATE_FINISH = 1005;
    private static final int CHECK_PAY_STATE_WAIT = 1006;
    private static final int CHECK_PAY_STATE_FAIL = 1007;
    private static final int REQUEST_PAY_METHOD = 1008;
    private static final int REQUEST_VALID_PAYMENT_WITHOUT_EVENT = 7002;

    private static final int LOAD_TRADE_DETAIL = 2000;
    private static final int CANCEL_REDEEM_APPLY_FINISH = 6002;
    private final String tag = "TradeDetailActivity";
    private static final int GET_PLACE_ORDER_STATUS_FINISH = 7000;
    private static final int ORDER_CANCEL_FINISH = 2001;
    private static final int CHECK_ORDER_STATUS_ERROR = 7001;

    /**
     * Sent to itself once a second by updateCountdown. Each delivery subtracts one from
     * remainSeconds and redraws the countdown text, so at most one of these may be pending at a
     * time.
     */
    private static final int MSG_TRADE_DETAIL_COUNTDOWN = 4000;

    private LinearLayout payLayout;
    private TextView validTimeText;
    private ListView tradeStateList;
    private LinearLayout tradeInfoLayout;
    private PullToRefreshScrollView refreshLayout;
    private LinearLayout tradeStateLayout;
    private SimpleListAdapter<TradeStateModel> stateAdapter;
    /**
     * Rows of the state timeline. refreshView replaces this reference with a freshly parsed list
     * on every load and hands it to stateAdapter.replaceAll.
     */
    private List<TradeStateModel> tradeStates = new ArrayList<TradeStateModel>();
    private LinearLayout contractLayout;
    private LinearLayout revokeLayout;
    private LinearLayout regretLayout;
    private LinearLayout cancelLayout;
    private LinearLayout proOrderLayout;
    private LinearLayout confirmLayout;
    private LinearLayout payButtonLayout;
    private LinearLayout noStartLayout;
    private LinearLayout redeemLayout;
    private LinearLayout voucherLayout;
    private LinearLayout revisitLayout;
    private LinearLayout productDetailLayout;
    private LinearLayout superOrderLayout;
    private LinearLayout superPayOrderLayout;
    private LinearLayout superSeeCountLayout;

    private TextView bannerText;
    private LinearLayout tipPanel;
    private TextView noStartTipText;
    /**
     * Last order detail parsed by loadTradeDetail, or null before the first successful load.
     * Almost every click handler and view builder dereferences it without a null check.
     */
    TradeDetailModel tradeDetail;
    /**
     * Text for the TRADE_DETAIL_LOAD_FAIL handler. Callbacks set it just before sending that code;
     * a blank value makes the handler skip its toast.
     */
    String errorMessage;
    /**
     * Order id from the launching intent. It keys the detail, pay-state, revoke and redeem-notice
     * requests; other requests use tradeDetail.transactionId instead.
     */
    private String transactionId;
    private CommonAlertDialog payStateDialog;
    private CommonConfirmDialog redeemDialog;
    private CommonConfirmDialog diyRiskDialog;
    private LayoutInflater inflater;
    DiyRiskModel diyRiskModel;
    private TextView titleText;
    private View backPanel;
    /**
     * Created on the first voucher upload click and kept for the life of the screen.
     * onActivityResult forwards unclaimed results to it only once it exists.
     */
    private PhotoUploadHandler invoiceUploader;
    /**
     * Assigned in onCreate, so it refers to the most recently created instance of this screen.
     */
    public static TradeDetailActivity instance;
    private ConfirmDialog payFailDialog;
    private Button cancelRedeemButton;
    private LinearLayout cancelConfirmLayout;
    /**
     * Seconds left in the countdown. updateValidTime sets it from two server timestamps, and each
     * MSG_TRADE_DETAIL_COUNTDOWN tick lowers it by one; at zero or below the tick chain stops.
     */
    private long remainSeconds;
    //=1:提示资金到账时间,
    //=2:支付截止倒计时
    private int timeMode;

    /**
     * Bundle keys that goToPay writes for the payment screen it starts. The receiving screen has
     * to read the same strings, so renaming a value here changes what it gets.
     */
    private static final String PAY_PARAM_IS_TRADE_DETAIL = "is_trade_detail";
    private static final String PAY_PARAM_TRANSACTION_ID = "orderId";
    private static final String PAY_PARAM_POSE_PAY = "pose_pay";
    private static final String PAY_PARAM_POSE_VALIDATEMODELS = "pose_validModels";
    private static final String PAY_PARAM_USER_BANKCARD = "user_bankcard";
    private static final String PAY_PARAM_PRODUCT_NAME = "product_name";
    private static final String PAY_PARAM_ISSUPERSUBPRODUCT = "isSuperSubProduct";
    private static final String PAY_PARAM_FROMPAGEFLAG = "fromPageFlag";

    /**
     * Set to 1000 only by the REQUEST_VALID_PAYMENT_WITHOUT_EVENT handler. goToPay then skips the
     * PayValidateActivity branch and goes to the agreement or risk screen. It is reset to 0 after
     * each goToPay and when no pay method came back.
     */
    public int payFlag;

    /**
     * Filled by the product.product_order call in confirmInvest. handleOrderStatus prefers its
     * product name over tradeDetail.keepName when it is present.
     */
    PayProductOrderModel productOrder;
    private StatusTwoModel statusTwo;
    /**
     * Result of order.place_order_check. handleOrderStatus reads its status and detail JSON to
     * choose among the checks before confirming an order.
     */
    PlaceOderCheckModel placeOrderCheck;
    private WarningModel warningModel;
    private RiskWarningDialog warningDialog;
    private InvestorModel investor;
    private TypeModel typeModel;
    private RiskTipDialog riskAlertDialog;
    private RiskRab riskRab;
    /**
     * Agreement title and url pairs from the last product.product_order response. It is cleared
     * before each parse, so entries never pile up across calls.
     */
    ArrayList<ModelAgreeList> agreements = new ArrayList<ModelAgreeList>();

    /**
     * Holds the type of each entry in validPayments, in the same order. A response with a null or
     * empty list leaves the previous array in place; REQUEST_PAY_METHOD only proceeds when this
     * array is non-empty.
     */
    String[] payMethods = null;
    List<PayValidPaymentModel> validPayments;
    UserBankCardModel userBankCard;

    @Override
    protected boolean hasLocalData() {
        // Ends any running pull-to-refresh indicator and returns false.
        refreshLayout.onRefreshComplete();

        return false;
    }

    /**
     * 根据交易状态控制按钮显示
     *
     * @param view
     */
    private void showOnlyLayout(View view) {
        // Hides every action-button container, including the cancel-redeem Button, which is why
        // the parameter is a View. Then it shows the one passed in, so the layouts for different
        // action states are never visible together. contractLayout and productDetailLayout are not
        // touched here; refreshView sets them separately.
        payLayout.setVisibility(View.GONE);
        cancelLayout.setVisibility(View.GONE);
        proOrderLayout.setVisibility(View.GONE);
        revokeLayout.setVisibility(View.GONE);
        redeemLayout.setVisibility(View.GONE);
        confirmLayout.setVisibility(View.GONE);
        payButtonLayout.setVisibility(View.GONE);
        noStartLayout.setVisibility(View.GONE);
        voucherLayout.setVisibility(View.GONE);
        revisitLayout.setVisibility(View.GONE);
        regretLayout.setVisibility(View.GONE);
        superOrderLayout.setVisibility(View.GONE);
        superPayOrderLayout.setVisibility(View.GONE);
        superSeeCountLayout.setVisibility(View.GONE);
        cancelRedeemButton.setVisibility(View.GONE);
        cancelConfirmLayout.setVisibility(View.GONE);
        // Null leaves all action buttons hidden. updateActionState passes null for state "0" and
        // for unknown states.
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void handleOtherMessage(Message msg) {
        // Runs first for every code so that no spinner or progress dialog stays on screen,
        // whichever request finished. The pull-to-refresh indicator is likewise stopped after the
        // switch.
        hideLoading();
        hideProgressDialog();
        switch (msg.what) {

            // loadTradeDetail always sends LOAD_TRADE_DETAIL on success; the other code only
            // controls whether it showed a spinner. Both end in a full redraw.
            case LOAD_TRADE_DETAIL:
            case LOAD_TRADE_DETAIL_NO_LOADING:

                refreshView();

                break;
            case TRADE_DETAIL_LOAD_FAIL:
                // The state timeline is hidden on any load or action failure, even when an earlier
                // load had filled it.
                tradeStateLayout.setVisibility(View.GONE);
                if (!StringUtils.isBlank(errorMessage)) {
                    showShortToast(errorMessage);
                }

                break;
            case MSG_TRADE_DETAIL_COUNTDOWN:
                // One countdown tick. The decrement has to come before updateCountdown, which both
                // redraws and schedules the next tick.
                remainSeconds -= 1;
                updateCountdown();

                break;
            case CHECK_PAY_STATE_FINISH:

                // The order may be paid. Pay methods are fetched against the invoice, and
                // REQUEST_PAY_METHOD then goes to goToPay with payFlag unchanged. With no invoice
                // id the flow stops at a message dialog.
                if (tradeDetail != null && !TextUtils.isEmpty(tradeDetail.invoiceId)) {
                    loadValidPayments(tradeDetail.invoiceId);
                } else {
                    showMessageDialog("提示", "数据请求失败");
                }

                break;
            case CHECK_PAY_STATE_WAIT:

                // Pay state "2" from checkPayState. The server message is shown, and closing the
                // dialog reloads the detail with a spinner so the page reflects the new state.
                TradePayStateModel waitPay = (TradePayStateModel) msg.obj;

                payStateDialog = new CommonAlertDialog(
                        this,
                        "提示",
                        waitPay.message,
                        "我知道了",
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                payStateDialog.dismiss();
                                payStateDialog = null;
                                loadTradeDetail(LOAD_TRADE_DETAIL);

                            }

                        });
                payStateDialog.show();

                break;
            case CHECK_PAY_STATE_FAIL:

                // Pay state "3". Closing the dialog returns to MainActivity with pageFlag
                // "product", clearing the activities above it, and ends this screen.
                TradePayStateModel failPay = (TradePayStateModel) msg.obj;
                payStateDialog = new CommonAlertDialog(this, "提示", failPay.message, "我知道了",
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                payStateDialog.dismiss();
                                payStateDialog = null;
                                Intent intent = new Intent(TradeDetailActivity.this, MainActivity.class);
                                intent.putExtra("pageFlag", "product");
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();

                            }

                        });

                payStateDialog.show();
                break;
            case REQUEST_PAY_METHOD:
                // Reached after loadValidPayments, even when its parsing failed. An empty method
                // list shows a toast and resets payFlag, so a later pay attempt starts from the
                // default target again.
                if (payMethods != null && payMethods.length > 0) {
                    goToPay();
                } else {
                    ToastUtils.showToastText(this, "获取支付方式为空，请稍后再试");
                    payFlag = 0;
                }
                break;
            case ORDER_CANCEL_FINISH:
                showShortToast("取消订单成功");
                // After a successful cancel, the trade record screen is brought forward with
                // CLEAR_TOP and PayValidate "1", and this screen finishes.
                Intent intent = new Intent(this, TradeRecordActivity.class);
                intent.putExtra("PayValidate", "1");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
            case GET_PLACE_ORDER_STATUS_FINISH:
                // The unpay flag is stored before handleOrderStatus, which reads placeOrderCheck
                // as set by checkPlaceOrder's success callback.
                AppPrefs.setUnpayForPhone(this, "1");
                handleOrderStatus();

                break;
            case CANCEL_REDEEM_APPLY_FINISH:

                ToastUtils.showToastText(this, "赎回申请已取消");
                loadTradeDetail(LOAD_TRADE_DETAIL);
                break;
            case CHECK_ORDER_STATUS_ERROR:

                // Sent when place_order_check fails with error code 11165. The dialog's right
                // button opens SettingSecurityActivity.
                showDialogWithButtons("提示", "身份证已过期，请更新后再下单", "取消", "立即设置", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtils.dismissDialog();
                        Intent intent = new Intent(TradeDetailActivity.this, SettingSecurityActivity.class);
                        intent.putExtra("new_regisier_agoactivity", true);
                        startActivity(intent);

                    }
                });
                break;

            case REQUEST_VALID_PAYMENT_WITHOUT_EVENT:

                // Sent after order.active_offline_pay succeeds. It reads the invoice id from
                // tradeDetail, not the result attached to the message. Setting payFlag to 1000
                // makes the following goToPay pick the agreement or risk screen.
                if (tradeDetail != null && !TextUtils.isEmpty(tradeDetail.invoiceId)) {
                    payFlag = 1000;
                    loadValidPayments(tradeDetail.invoiceId);
                } else {
                    showMessageDialog("提示", "数据请求失败");
                }

                break;

            default:
                break;
        }
        // Runs after every handled code, so a pull-to-refresh started by the user always ends once
        // any message arrives.
        refreshLayout.onRefreshComplete();
    }

    @Override
    public void onPasswordConfirmed(final String password) {
        // Called by BottomPasswordDialog with the entered pay password. A second yes/no dialog
        // must be accepted before the cancel-redemption request is sent with both the order id and
        // the password.
        showDialogWithButtons("", "是否取消赎回？", "否", "是", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.dismissDialog();
                HashMap<String, Object> hashMap = new HashMap<String, Object>(1);
                hashMap.put("orderId", tradeDetail.transactionId);
                hashMap.put("payPassword", password);
                String postData = JsonRpc.buildRequest("1", "order.cancel_redemption_apply", hashMap);
                runInBackground(new MapRequestTask(postData, true) {

                    @Override
                    protected void onSuccess(Map<?, ?> map) {

                        String json = map.get("result").toString();
                        try {
                            // Parsing checks that the result is a JSON object. A non-object result
                            // throws JSONException and ends in the parse-error toast instead of
                            // the success dialog.
                            new JSONObject(json);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Result code 199 tells the calling screen that the order
                                    // changed. The reload waits until the user closes the success
                                    // dialog.
                                    setResult(199);
                                    DialogUtils.showMessageWithCallback(TradeDetailActivity.this, "", "申请提交成功，您可以在交易明细中查看取消状态", new ActionCallback() {
                                        @Override
                                        public void onAction() {
                                            loadTradeDetail(LOAD_TRADE_DETAIL);
                                        }
                                    });
                                }
                            });
                        } catch (JSONException e) {
                            ToastUtils.showToastText(TradeDetailActivity.this, "数据解析异常");
                        }
                    }

                    @Override
                    protected void onFailure(Map<?, ?> map) {
                        super.onFailure(map);
                    }
                });
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 123 is the request code used when MyReserveEditActivity is opened from super_sure_order.
        // Any result from it refreshes the page without a spinner.
        if (123 == requestCode) {
            loadTradeDetail(LOAD_TRADE_DETAIL_NO_LOADING);
        } else if (requestCode == 101 && resultCode == RESULT_OK) {
            setResult(199);
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);

            // Other results may belong to the voucher picker, which exists only after initInvoiceUploader
            // has run.
            if (invoiceUploader != null) {
                invoiceUploader.handleActivityResult(requestCode, resultCode, data);
            }

        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // Eight cancel buttons, one in each action layout, share this path. Nothing is sent
            // until the user presses "取消订单"; that handler dismisses the dialog, then calls
            // cancelOrder.
            case R.id.trade_btn_cancel:
            case R.id.btn_cancel_order:
            case R.id.btn_voucher_cancel_order:
            case R.id.cancel_order_btn:
            case R.id.pro_cancel_order:
            case R.id.super_cancel_order:
            case R.id.super_pay_cancel_order:
            case R.id.super_see_count_cancel_order:
                PiwikTracking.trackEvent("traderec", "cancelo");
                redeemDialog = new CommonConfirmDialog(this, "提示", "您是否确认取消该订单？", "返回", "取消订单", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (redeemDialog != null) {
                            redeemDialog.dismiss();
                            redeemDialog = null;
                        }
                    }
                }, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (redeemDialog != null) {
                            redeemDialog.dismiss();
                            redeemDialog = null;
                        }
                        cancelOrder();
                    }
                });
                redeemDialog.show();
                break;
            case R.id.btn_pay:
            case R.id.pay_order_btn:
                // Needs tradeDetail loaded, since the analytics call reads its productId. The real
                // work starts in checkPayState.
                PiwikTracking.trackPurchase("tradedetail", "pay", null, "", tradeDetail.productId, null, null);
                checkPayState();
                break;
            case R.id.btn_redeem:

                // Cancels a redemption without a password; the password path uses
                // btn_cancel_redeem and btn_cancel_redeem_y.
                showRedeemCancelDialog();
                break;
            case R.id.btn_upload_voucher:

                // The uploader is built on first use and reused. start comes after initInvoiceUploader, so
                // the uploader is set by the time start runs.
                initInvoiceUploader();
                invoiceUploader.openPhotoChooser();
                break;
            case R.id.btn_no_start:

                // ifaSaleStartTime must hold a numeric timestamp for parseLong. The markup is
                // parsed by Html.fromHtml, and toString passes only its plain text to the dialog.
                String publishTime = "该产品尚未开始签约，请于\n<font color='#ec2c2c'>" + DateUtils.formatTimestamp(Long.parseLong(tradeDetail.ifaSaleStartTime), "MM月dd日HH:mm")
                        + "</font>后打开APP完成交易。";
                CommonAlertDialog dialog = new CommonAlertDialog(this, "温馨提示", Html.fromHtml(publishTime).toString());
                dialog.show();
                break;

            case R.id.btn_confirm:

                confirmInvest();
                break;

            case R.id.ll_contract:
                openContract();
                break;
            case R.id.btn_revoke:
            case R.id.btn_regret:
                if (tradeDetail != null) {
                    // State "4" asks for confirmation with the server's withdrawTips before
                    // opening the revoke screen. The break inside this if leaves the switch, so
                    // the "6"/"12" check below never runs for it.
                    if ("4".equals(tradeDetail.actionState)) {
                        redeemDialog = new CommonConfirmDialog(this, "提示", tradeDetail.withdrawTips, "取消", "确认", new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                if (redeemDialog != null) {
                                    redeemDialog.dismiss();
                                    redeemDialog = null;
                                }
                            }
                        }, new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (redeemDialog != null) {
                                    redeemDialog.dismiss();
                                    redeemDialog = null;
                                }
                                openRevoke();

                            }
                        });
                        redeemDialog.show();
                        break;
                    }
                    // States "6" and "12" go to the revoke screen directly; any other state
                    // ignores the click.
                    if ("6".equals(tradeDetail.actionState) || "12".equals(tradeDetail.actionState)) {
                        openRevoke();
                    }
                }
                break;
            case R.id.ll_product_detail:

                openProductDetail();
                break;
            case R.id.btn_revisit:
                Intent revisitIntent = new Intent(TradeDetailActivity.this, RevisitTypeActivity.class);
                revisitIntent.putExtra("orderId", tradeDetail.getTransactionId());
                startActivity(revisitIntent);
                break;
            case R.id.pro_pay_order:
                checkPlaceOrder();
                break;
            case R.id.super_sure_order:
                // Opened for a result so that returning with request code 123 reloads the detail
                // in onActivityResult.
                Intent surePayIntent = new Intent(TradeDetailActivity.this, MyReserveEditActivity.class);
                surePayIntent.putExtra("orderId", tradeDetail.getTransactionId());
                surePayIntent.putExtra("product_id", tradeDetail.getProductId());
                startActivityForResult(surePayIntent, 123);
                break;
            case R.id.super_pay_sure_order:
                checkPlaceOrder();
                break;
            case R.id.super_see_count_sure_order:
                Intent intent = new Intent(TradeDetailActivity.this, BankTransferAccountActivity.class);
                intent.putExtra("order_id", tradeDetail.getTransactionId());
                intent.putExtra("pay_account", tradeDetail.getAmount());
                startActivity(intent);
                break;
            case R.id.btn_cancel_redeem_y:
            case R.id.btn_cancel_redeem:
                // Passes this activity as the listener, so the entered password arrives in
                // onPasswordConfirmed.
                BottomPasswordDialog bottomPasswordDialog = new BottomPasswordDialog(this, this, 0);
                bottomPasswordDialog.show();
                break;
            case R.id.btn_comfirm_redeem:
                // Opened with request code 101; onActivityResult closes this screen when that
                // screen reports RESULT_OK.
                Intent intent1 = new Intent(TradeDetailActivity.this, PrivateRedeemNoticeActivity.class);
                intent1.putExtra("transactionId", transactionId);
                startActivityForResult(intent1, 101);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A non-zero from_page makes the header back button go to MainActivity's invest tab with
        // CLEAR_TOP instead of just finishing.
        int from_page = getIntent().getIntExtra("from_page", 0);
        // Set before any view lookup, so the static reference is available as soon as creation
        // starts.
        instance = this;

        titleText = (TextView) findViewById(R.id.common_head_title);
        titleText.setText("交易明细");
        setPageName("交易明细");

        backPanel = findViewById(R.id.common_head_back_panel);
        if (from_page != 0) {
            backPanel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(TradeDetailActivity.this, MainActivity.class);
                    intent.putExtra("pageFlag", "invest");
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            });

        } else {
            backPanel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        inflater = LayoutInflater.from(this);

        // Must be supplied by the launching screen; it keys every order.transaction_detail
        // request, and no load is tried without it.
        transactionId = getIntent().getStringExtra("transactionId");
        validTimeText = (TextView) findViewById(R.id.pay_valid_time);

        tradeStateList = (ListView) findViewById(R.id.trade_state);
        tradeInfoLayout = (LinearLayout) findViewById(R.id.ll_trade);
        tradeStateLayout = (LinearLayout) findViewById(R.id.ll_trade_state);
        contractLayout = (LinearLayout) findViewById(R.id.ll_contract);
        revokeLayout = (LinearLayout) findViewById(R.id.ll_revoke);
        regretLayout = (LinearLayout) findViewById(R.id.ll_regret);
        noStartLayout = (LinearLayout) findViewById(R.id.ll_no_start);
        confirmLayout = (LinearLayout) findViewById(R.id.ll_confirm);
        payButtonLayout = (LinearLayout) findViewById(R.id.ll_pay);
        redeemLayout = (LinearLayout) findViewById(R.id.ll_redeem);
        proOrderLayout = (LinearLayout) findViewById(R.id.ll_pro_order);
        cancelLayout = (LinearLayout) findViewById(R.id.ll_cancel);
        voucherLayout = (LinearLayout) findViewById(R.id.ll_voucher);
        revisitLayout = (LinearLayout) findViewById(R.id.ll_revisit);
        tipPanel = (LinearLayout) findViewById(R.id.tip_panel);
        bannerText = (TextView) findViewById(R.id.txt_bannel);
        noStartTipText = (TextView) findViewById(R.id.no_start_tip);
        payLayout = (LinearLayout) findViewById(R.id.linll_pay);
        productDetailLayout = (LinearLayout) findViewById(R.id.ll_product_detail);

        superOrderLayout = (LinearLayout) findViewById(R.id.ll_super_order);
        superPayOrderLayout = (LinearLayout) findViewById(R.id.super_pay_order);
        superSeeCountLayout = (LinearLayout) findViewById(R.id.super_see_count);

        refreshLayout = (PullToRefreshScrollView) findViewById(R.id.pulltorefreshscrollview);
        // A pull reloads without the full-screen spinner, because the pull indicator already shows
        // progress.
        refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {

                loadTradeDetail(LOAD_TRADE_DETAIL_NO_LOADING);
            }
        });

        // Adapter for the state timeline. Each TradeStateModel becomes one row, with an icon, a
        // connector colour, a name and a label, plus an optional failure button.
        stateAdapter = new SimpleListAdapter<TradeStateModel>(this, R.layout.trade_detail_state, tradeStates) {

            @Override
            protected void convert(ViewHolder holder, final TradeStateModel model) {
                holder.setText2(R.id.name, model.name);
                holder.setText2(R.id.label, model.label);
                // The icon and colour resources are looked up by name from model.icon. An icon
                // value "2", for example, needs a drawable trade_icon_2 and a colour
                // trade_color_2.
                holder.setImageDrawable2(R.id.icon, getResources().getDrawable(
                        ResourceUtils.getDrawableId(TradeDetailActivity.this, "trade_icon_" + model.icon)));
                int color = getResources().getColor(ResourceUtils.getColorId(TradeDetailActivity.this, "trade_color_" + model.icon));

                holder.setBackgroundColor2(R.id.view_up, color);
                holder.setBackgroundColor2(R.id.view_down, color);
                // The failure button appears only when the row carries orderTips. Its dialog shows
                // that text under the title "支付失败".
                if (StringUtils.isEmpty(model.orderTips)) {
                    holder.setVisible(R.id.btn_fail, false);
                } else {
                    holder.setVisible(R.id.btn_fail, true);
                }
                holder.setOnClickListener2(R.id.btn_fail, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        payFailDialog = new ConfirmDialog(TradeDetailActivity.this, model.orderTips, "支付失败", "我知道了",
                                new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        payFailDialog.dismiss();
                                    }
                                });
                        payFailDialog.show();
                    }
                });
                // Hides the connector above the first row and below the last, so the timeline
                // joins only between rows. With three rows, row 0 loses its upper line, row 2 its
                // lower, and row 1 keeps both.
                if (holder.getPosition() == 0) {
                    holder.findView(R.id.view_up).setVisibility(View.INVISIBLE);
                } else {
                    holder.findView(R.id.view_up).setVisibility(View.VISIBLE);
                }
                if (holder.getPosition() == this.getCount() - 1) {
                    holder.findView(R.id.view_down).setVisibility(View.INVISIBLE);
                } else {
                    holder.findView(R.id.view_down).setVisibility(View.VISIBLE);
                }

            }
        };
        tradeStateList.setAdapter(stateAdapter);
        // Found after the adapter is set, yet before any load; showOnlyLayout and
        // updateActionState depend on this and cancelConfirmLayout being non-null.
        cancelRedeemButton = (Button) findViewById(R.id.btn_cancel_redeem_y);
        cancelConfirmLayout = (LinearLayout) findViewById(R.id.ll_cancel_confrrm);


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // PhotoSelectionState.selectedPaths is static, so it is emptied here to keep a new screen
        // from starting with this screen's selected photos.
        PhotoSelectionState.selectedPaths.clear();
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Returning true for the back key keeps its key-up event from the default Activity
        // handling; other keys go to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume so changes made on other screens appear here. The spinner is
        // shown only before the first detail has arrived.
        if (tradeDetail != null) {
            loadTradeDetail(LOAD_TRADE_DETAIL_NO_LOADING);
        } else {
            loadTradeDetail(LOAD_TRADE_DETAIL);
        }
    }

    private void openProductDetail() {
        Intent intent = new Intent();
        if (tradeDetail != null) {
            // Category "6" opens the web product page with productUrl; other categories open the
            // native page by productId.
            if ("6".equals(tradeDetail.product_category)) {
                intent.setClass(this, ProductDetailWebActivity.class);
                intent.putExtra("productweburl", tradeDetail.productUrl);
            } else {
                intent.setClass(this, ProductDetailNewActivity.class);
                intent.putExtra("id", tradeDetail.productId);
            }
            startActivity(intent);
        }

    }

    //合同
    private void openContract() {
        PiwikTracking.trackEvent("pritradedetail", "contract");
        // collect_type is passed as fundType. refreshView shows this row only when collect_type is
        // "1" and typeContract is not "1".
        Intent intent = new Intent(this, AssetManagementContractsActivity.class);
        intent.putExtra("investId", tradeDetail.transactionId);
        intent.putExtra("fundType", tradeDetail.collect_type);
        startActivity(intent);
    }

    //撤单
    private void openRevoke() {
        // Uses the intent's transactionId with the current actionState and withdrawInfo; the
        // revoke screen receives the action state that decided the flow.
        Intent intent = new Intent(this, InvestRevokeActivity.class);
        intent.putExtra("transactionId", transactionId);
        intent.putExtra("actionState", tradeDetail.actionState);
        intent.putExtra("withdrawInfo", tradeDetail.withdrawInfo);
        startActivity(intent);
    }

    //取消赎回订单
    private void showRedeemCancelDialog() {

        // Asks for confirmation, then sends order.cancel_redemption_apply with only the order id.
        // Success goes through CANCEL_REDEEM_APPLY_FINISH, which shows a toast and reloads.
        redeemDialog = new CommonConfirmDialog(this, "温馨提示", "您是否确认需取消该赎回申请？", "返回", "确定", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (redeemDialog != null) {
                    redeemDialog.dismiss();
                    redeemDialog = null;
                }
            }
        }, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (redeemDialog != null) {
                    redeemDialog.dismiss();
                    redeemDialog = null;
                }
                showProgressMessage("正在取消赎回申请...");
                HashMap<String, Object> hashMap = new HashMap<String, Object>(1);
                hashMap.put("orderId", tradeDetail.transactionId);
                String postData = JsonRpc.buildRequest("1", "order.cancel_redemption_apply", hashMap);
                runInBackground(new MapRequestTask(postData, false) {

                    @Override
                    protected void onSuccess(Map<?, ?> map) {
                        try {

                            hideProgressDialog();
                            sendEmptyMessage(CANCEL_REDEEM_APPLY_FINISH);

                        } catch (Exception e) {
                            e.printStackTrace();
                            errorMessage = "数据请求异常";
                            sendEmptyMessage(TRADE_DETAIL_LOAD_FAIL);
                        }
                    }

                    @Override
                    protected void onFailure(Map<?, ?> map) {
                        // Empty so the fail handler hides the timeline without its own toast; the
                        // message comes from super.onFailure.
                        errorMessage = "";
                        sendEmptyMessage(TRADE_DETAIL_LOAD_FAIL);
                        super.onFailure(map);
                    }
                });
            }
        });
        redeemDialog.show();

    }

    //取消订单
    private void cancelOrder() {
        // Shows a progress dialog that handleOtherMessage hides when ORDER_CANCEL_FINISH or
        // TRADE_DETAIL_LOAD_FAIL arrives.
        showProgressDialog();

        PiwikTracking.trackPurchase("tradedetail", "cancelorder", null, "", tradeDetail.productId, null, null);
        HashMap<String, Object> hashMap = new HashMap<String, Object>(1);
        hashMap.put("orderId", tradeDetail.transactionId);
        String postData = JsonRpc.buildRequest("1", "order.cancel_order", hashMap);
        runInBackground(new MapRequestTask(postData, false) {

            @Override
            protected void onSuccess(Map<?, ?> map) {
                try {

                    // The same unpay flag value is written after a place-order check, so both
                    // paths leave it at "1".
                    AppPrefs.setUnpayForPhone(TradeDetailActivity.this, "1");
                    sendEmptyMessage(ORDER_CANCEL_FINISH);


                } catch (Exception e) {
                    e.printStackTrace();
                    errorMessage = "数据请求异常";
                    sendEmptyMessage(TRADE_DETAIL_LOAD_FAIL);
                }
            }

            @Override
            protected void onFailure(Map<?, ?> map) {
                errorMessage = "";
                sendEmptyMessage(TRADE_DETAIL_LOAD_FAIL);
                super.onFailure(map);
            }
        });
    }

    private void checkRiskLevel() {
        // Sends user.risk_level with fixed score, level and empty answer values. It is reached
        // only from the "继续绑卡" button built for place-order status "4", so diyRiskModel is already
        // set.
        HashMap<String, String> hashMap = new HashMap<String, String>(3);
        hashMap.put("score", "16");
        hashMap.put("level", "1");
        hashMap.put("queOption", "");
        String postData = JsonRpc.buildRequest("1", "user.risk_level", hashMap);
        runInBackground(new MapRequestTask(postData, true) {

            @Override
            protected void onSuccess(Map<?, ?> map) {
                // Action2 "8" opens card binding and "9" opens trade password setup, both with
                // pageStyleTag 2 and need_refresh false; other values do nothing.
                if ("8".equals(diyRiskModel.getAction2())) {
                    Intent bindcard = new Intent(TradeDetailActivity.this, BindCardActivity.class);
                    bindcard.putExtra("pageStyleTag", 2);
                    bindcard.putExtra("need_refresh", false);
                    startActivity(bindcard);
                } else if ("9".equals(diyRiskModel.getAction2())) {
                    Intent setPwd = new Intent(TradeDetailActivity.this, TradePasswordActivity.class);
                    setPwd.putExtra("pageStyleTag", 2);
                    setPwd.putExtra("need_refresh", false);
                    startActivity(setPwd);

                }
            }

        });
    }

    //支付状态信息接口
    private void checkPayState() {
        // Asks the server whether this order can be paid now. Each of the three known action codes
        // maps to one message; an unknown action sends nothing and leaves the flow there.
        showLoading();

        HashMap<String, Object> map = new HashMap<String, Object>(3);
        map.put("orderId", transactionId);
        String bodyJson = JsonRpc.buildRequest("1", "order.order_pay_state", map);
        runInBackground(new MapRequestTask(bodyJson) {
            @Override
            protected void onSuccess(Map<?, ?> map) {
                super.onSuccess(map);

                hideLoading();

                // The result must be a JSON string for TradePayStateModel. A parse failure or a
                // null model turns into TRADE_DETAIL_LOAD_FAIL with a generic error.
                String rs = (String) map.get("result");

                try {

                    TradePayStateModel payState = JsonUtils.fromJson(rs, TradePayStateModel.class);
                    if (payState != null) {
                        // "3" means the order can no longer be paid here, "2" means wait, and "1"
                        // goes on to fetch pay methods.
                        if ("3".equals(payState.action)) {
                            // 跳到产品列表
                            sendMessageWithObject(CHECK_PAY_STATE_FAIL, payState);
                        } else if ("2".equals(payState.action)) {
                            sendMessageWithObject(CHECK_PAY_STATE_WAIT, payState);
                        } else if ("1".equals(payState.action)) {
                            // 支付校验
                            sendEmptyMessage(CHECK_PAY_STATE_FINISH);
                        }
                    } else {
                        errorMessage = "数据请求异常";
                        sendEmptyMessage(TRADE_DETAIL_LOAD_FAIL);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    errorMessage = "数据请求异常";
                    sendEmptyMessage(TRADE_DETAIL_LOAD_FAIL);
                }
            }

            @Override
            protected void onFailure(Map<?, ?> map) {

                super.onFailure(map);
            }
        });
    }

    //支付页活动跳转
    private void goToPay() {
        Intent intent = new Intent();
        // The plain pay screen is chosen unless payFlag is 1000, or unless all of these hold: a
        // non-empty agreement_url, orderSource not "5" and agreement_signed "0". With payFlag 0
        // and an empty agreement_url, PayValidateActivity opens. With payFlag 1000,
        // agreement_signed_risk "1" opens AgreementInvestActivity and any other value opens
        // RiskInvestActivity.
        if (payFlag != 1000 && (tradeDetail.agreement_url == null
                || tradeDetail.agreement_url.length() <= 0 || "5".equals(tradeDetail.orderSource)
                || !"0".equals(tradeDetail.getAgreement_signed()))) {
            intent.setClass(this, PayValidateActivity.class);
        } else {
            if ("1".equals(tradeDetail.getAgreement_signed_risk())) {
                intent.setClass(this, AgreementInvestActivity.class);
                intent.putExtra("product_id", tradeDetail.getProductId());
            } else {
                intent.setClass(this, RiskInvestActivity.class);
                intent.putExtra("from", "TradeDetailActivity");
                intent.putExtra("product_id", tradeDetail.getProductId());
            }
        }
        // Reset once the target is chosen, so a later pay attempt starts from the default rule.
        payFlag = 0;
        Bundle bundle = new Bundle();
        bundle.putBoolean(PAY_PARAM_IS_TRADE_DETAIL, true);
        bundle.putString(PAY_PARAM_TRANSACTION_ID, tradeDetail.transactionId);
        bundle.putStringArray(PAY_PARAM_POSE_PAY, payMethods);
        // validPayments is put as a Serializable List, so whatever list JsonUtils returned must
        // itself be serializable for the extras to be written.
        bundle.putSerializable(PAY_PARAM_POSE_VALIDATEMODELS, (Serializable) validPayments);
        bundle.putSerializable(PAY_PARAM_USER_BANKCARD, userBankCard);
        bundle.putString(PAY_PARAM_PRODUCT_NAME, tradeDetail.keepName);
        bundle.putString(PAY_PARAM_ISSUPERSUBPRODUCT, tradeDetail.getIsSuperSubProduct());

        //保险类产品
        if ("4".equals(tradeDetail.getProduct_category())) {
            intent.putExtra("isPolicy", true);
        }

        bundle.putString(PAY_PARAM_FROMPAGEFLAG, "TradeDetailActivity");
        intent.putExtras(bundle);

        startActivity(intent);
        // This screen finishes after starting the pay screen. Coming back from payment does not
        // return here; the detail has to be reopened.
        finish();

    }

    //获取可用支付方式及银行卡
    private void loadValidPayments(String invoiceid) {

        // Fetches the user's bank card and the valid payment list for an invoice. Both are kept in
        // fields that goToPay then puts into its bundle.
        HashMap<String, Object> hashMap = new HashMap<String, Object>(1);
        hashMap.put("invoiceId", invoiceid);
        String data = JsonRpc.buildRequest("1", "order.get_valid_payment", hashMap);

        runInBackground(new MapRequestTask(data) {
            @Override
            protected void onSuccess(Map<?, ?> map) {
                hideLoading();
                String result = (String) map.get("result");
                try {
                    JSONObject object = new JSONObject(result);
                    String userBankStr = object.getString("userBankCard");
                    userBankCard = JsonUtils.fromJson(userBankStr, UserBankCardModel.class);
                    String postStr = object.getString("validPayment");
                    validPayments = JsonUtils.fromJsonList(postStr, PayValidPaymentModel.class);
                    // A null or empty list does not touch payMethods. For example, a response with
                    // two payments of types "A" and "B" gives payMethods ["A", "B"].
                    if (validPayments != null) {
                        if (validPayments.size() > 0) {
                            payMethods = new String[validPayments.size()];
                            for (int i = 0; i < validPayments.size(); i++) {
                                payMethods[i] = validPayments.get(i).getType();
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Sent even after a JSONException, so REQUEST_PAY_METHOD decides whether to
                // continue by checking payMethods alone.
                sendEmptyMessage(REQUEST_PAY_METHOD);
            }
        });

    }

    private void loadTradeDetail(final int msgCode) {

        // Only LOAD_TRADE_DETAIL shows the full-screen spinner; LOAD_TRADE_DETAIL_NO_LOADING is
        // used by pull-to-refresh, by resume after the first load and after returning from
        // MyReserveEditActivity.
        if (msgCode == LOAD_TRADE_DETAIL) {
            showLoading();
        }

        HashMap<String, Object> hashMap = new HashMap<String, Object>(1);
        hashMap.put("transactionId", transactionId);
        String postData = JsonRpc.buildRequest("1", "order.transaction_detail", hashMap);
        runInBackground(new MapRequestTask(postData, false) {

            @Override
            protected void onSuccess(Map<?, ?> map) {

                try {

                    // Replaces tradeDetail before the message is handled. A null parse keeps the
                    // null in tradeDetail and reports a generic failure.
                    tradeDetail = JsonUtils.fromJson(map.get("result"), TradeDetailModel.class);

                    if (tradeDetail != null) {
                        PiwikTracking.trackPurchase("tradedetail", "check", null, "", tradeDetail.productId, null, null);
                        // Drops any pending tick, because refreshView will call updateCountdown
                        // again and schedule a new one. Without this, two chains would each lower
                        // remainSeconds once per second.
                        removeMessages(MSG_TRADE_DETAIL_COUNTDOWN);
                        sendEmptyMessage(LOAD_TRADE_DETAIL);
                    } else {
                        errorMessage = "数据请求异常";
                        sendEmptyMessage(TRADE_DETAIL_LOAD_FAIL);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    errorMessage = "数据请求异常";
                    sendEmptyMessage(TRADE_DETAIL_LOAD_FAIL);
                }
            }

            @Override
            protected void onFailure(Map<?, ?> map) {
                // Blank so the fail handler shows no toast; super.onFailure decides what the user
                // sees.
                errorMessage = "";
                sendEmptyMessage(TRADE_DETAIL_LOAD_FAIL);
                super.onFailure(map);
            }
        });

    }
    //发票凭证

    /**
     * 凭证上传初始化
     */
    private void initInvoiceUploader() {
        // tradeDetail must be loaded on first use, since its transactionId goes into the handler.
        // Later clicks reuse the same handler.
        if (invoiceUploader == null) {

            invoiceUploader = new PhotoUploadHandler(this, tradeDetail.transactionId, "order.invoice_upload",
                    new PhotoUploadHandler.SubmitCallback() {

                        @Override
                        public void onSubmitted() {
                            // After a voucher is submitted, the detail is reloaded with a spinner
                            // so the action state moves on.
                            loadTradeDetail(LOAD_TRADE_DETAIL);
                        }
                    });
        }
    }

    //下单前检查接口
    private void checkPlaceOrder() {

        try {
            HashMap<String, String> hashMap = new HashMap<String, String>();

            // Checks the product, not the order, before confirmation; pro_pay_order and
            // super_pay_sure_order both start here.
            hashMap.put("productId", tradeDetail.productId);
            String postData = JsonRpc.buildRequest("1", "order.place_order_check", hashMap);
            runInBackground(new MapRequestTask(postData) {
                @Override
                protected void onSuccess(Map<?, ?> map) {
                    super.onSuccess(map);
                    hideLoading();

                    // Parsed without a null check; handleOrderStatus later calls getStatus on this
                    // object directly.
                    placeOrderCheck = JsonUtils.fromJson(map.get("result"), PlaceOderCheckModel.class);

                    sendEmptyMessage(GET_PLACE_ORDER_STATUS_FINISH);

                }

                @Override
                protected void onFailure(Map<?, ?> map) {

                    String error = (String) map.get("error");
                    try {
                        JSONObject object = new JSONObject(error);
                        String code = object.getString("code");
                        // Error code 11165 is routed to the CHECK_ORDER_STATUS_ERROR dialog. Other
                        // codes, and error text that is not JSON, fall back to super.onFailure.
                        if (code.equals("11165")) {
                            sendEmptyMessage(CHECK_ORDER_STATUS_ERROR);
                            hideLoading();
                        } else {
                            super.onFailure(map);
                        }
                    } catch (JSONException e) {
                        super.onFailure(map);
                    }
                }


            });
        } catch (Exception e) {
            LogUtil.logError(tag, e.toString());
        }

    }


    private void handleOrderStatus() {

        // Status "0" passes the check. With a warning flag of "1" the user must accept a risk
        // warning dialog first; otherwise confirmation starts at once. Any status outside "0" to
        // "5" does nothing.
        if ("0".equals(placeOrderCheck.getStatus())) {
            warningModel = JsonUtils.fromJson(placeOrderCheck.getDetail(), WarningModel.class);
            // The dialog shows the product name from productOrder when one has been loaded, else
            // tradeDetail.keepName, together with the signed-in user's real name.
            if (warningModel != null && "1".equals(warningModel.getWarning())) {
                //风险提醒
                warningDialog = new RiskWarningDialog(this, productOrder != null ? productOrder.getProduct_name() : tradeDetail.keepName, UserSession.userInfo.getRealName(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        warningDialog.dismiss();
                        confirmInvest();
                    }
                });
                warningDialog.show();
            } else {
                confirmInvest();
            }

        } else if ("1".equals(placeOrderCheck.getStatus())) {
            // Status "1" carries risk alert data; showRiskAlert decides whether the user may still
            // go on.
            riskRab = JsonUtils.fromJson(placeOrderCheck.getDetail(), RiskRab.class);
            showRiskAlert(riskRab);
        } else if ("2".equals(placeOrderCheck.getStatus())) {
            // Status "2" carries a follow-up action. Actions "1" to "6" each show the server text,
            // and most also offer a button to the settings screen that clears the block; "2" and
            // "5" only inform.
            statusTwo = JsonUtils.fromJson(placeOrderCheck.getDetail(), StatusTwoModel.class);

            if (statusTwo != null) {
                if ("1".equals(statusTwo.getAction())) {
                    showDialogWithButtons("提示", statusTwo.getContent(), "取消", "去完善", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogUtils.dismissDialog();
                            Intent intent = new Intent(TradeDetailActivity.this, BindCardActivity.class);
                            intent.putExtra("pageStyleTag", 2);
                            startActivity(intent);
                        }
                    });
                } else if ("2".equals(statusTwo.getAction())) {
                    showTextDialog("提示", statusTwo.getContent(), "我知道了");

                } else if ("3".equals(statusTwo.getAction())) {
                    showDialogWithButtons("提示", statusTwo.getContent(), "取消", "立即设置", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogUtils.dismissDialog();
                            Intent intent = new Intent(TradeDetailActivity.this, SettingSecurityActivity.class);
                            intent.putExtra("new_regisier_agoactivity", true);
                            startActivity(intent);
                        }
                    });

                } else if ("4".equals(statusTwo.getAction())) {
                    showDialogWithButtons("提示", statusTwo.getContent(), "取消", "去绑定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogUtils.dismissDialog();
                            Intent intent = new Intent(TradeDetailActivity.this, SettingFinancialActivity.class);
                            intent.putExtra("new_regisier_agoactivity", true);
                            startActivity(intent);
                        }
                    });
                } else if ("5".equals(statusTwo.getAction())) {
                    showTextDialog("提示", statusTwo.getContent(), "我知道了");
                } else if ("6".equals(statusTwo.getAction())) {
                    showDialogWithButtons("提示", statusTwo.getContent(), "取消", "去完善", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogUtils.dismissDialog();
                            Intent intent = new Intent(TradeDetailActivity.this, TradePasswordActivity.class);
                            intent.putExtra("pageStyleTag", 2);
                            startActivity(intent);

                        }
                    });
                }

            }

        } else if ("3".equals(placeOrderCheck.getStatus())) {
            PiwikTracking.trackEvent("pritradedetail", "qualified");
            // Status "3" is about investor accreditation. AccreditedInvestorSelf "0" opens the
            // registration protocol with isNeedUpload 1001. Apply status "11" offers the review
            // screen, and anything else offers the private index screen.
            investor = JsonUtils.fromJson(placeOrderCheck.getDetail(), InvestorModel.class);
            if (investor != null) {
                if ("0".equals(investor.getAccreditedInvestorSelf())) {
                    Intent intent = new Intent(TradeDetailActivity.this, RegistProtocalActivity.class);
                    intent.putExtra("isNeedUpload", 1001);
                    startActivity(intent);
                } else if ("11".equals(investor.getAccreditedInvestorApplyStatus())) {
                    showDialogWithButtons("提示", investor.getContent(), "取消", "查看", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            DialogUtils.dismissDialog();

                            Intent intent = new Intent(TradeDetailActivity.this, PrivateReviewActivity.class);
                            startActivity(intent);
                        }
                    });

                } else {
                    showDialogWithButtons("提示", investor.getContent(), "取消", "查看", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            DialogUtils.dismissDialog();

                            Intent intent = new Intent(TradeDetailActivity.this, PrivateIndexActivity.class);
                            startActivity(intent);

                        }
                    });


                }
            }

        } else if ("4".equals(placeOrderCheck.getStatus())) {
            // Status "4" shows a two-button dialog. The left button opens the risk evaluation web
            // page only when the action is "7"; the right button runs checkRiskLevel.
            diyRiskModel = JsonUtils.fromJson(placeOrderCheck.getDetail(), DiyRiskModel.class);
            diyRiskDialog = new CommonConfirmDialog(this, "提示", diyRiskModel.getContent(), "风险测试", "继续绑卡", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (diyRiskDialog != null) {
                        diyRiskDialog.dismiss();
                        diyRiskDialog = null;
                    }
                    // AppConfig.riskEvaluationUrl is used when set; an empty value falls back to
                    // the built-in address.
                    if ("7".equals(diyRiskModel.getAction())) {
                        Intent intent = new Intent(TradeDetailActivity.this, CommonWebActivity.class);
                        if ("".equals(AppConfig.riskEvaluationUrl)) {
                            intent.putExtra("url", "https://static.fundportal.example/appview/riskevaluation/index.html");
                        } else {
                            intent.putExtra("url", AppConfig.riskEvaluationUrl);
                        }
                        intent.putExtra("title", "风险评测");
                        intent.putExtra("wherefrom", "first");
                        startActivity(intent);

                    }

                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (diyRiskDialog != null) {
                        diyRiskDialog.dismiss();
                        diyRiskDialog = null;
                    }
                    // checkRiskLevel reads diyRiskModel, which was set just above before this
                    // dialog was built.
                    checkRiskLevel();

                }
            });
            diyRiskDialog.show();

        } else if ("5".equals(placeOrderCheck.getStatus())) {
            // Status "5" needs a professional identification first. The type from the detail is
            // passed to ProfessionalCenterActivity, and the button does nothing when that parse
            // gave null.
            typeModel = JsonUtils.fromJson(placeOrderCheck.getDetail(), TypeModel.class);
            showDialogWithButtons("提示", "确认订单前，请先完成认定", "取消", "去认定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtils.dismissDialog();
                    if (typeModel != null) {
                        Intent intent = new Intent(TradeDetailActivity.this, ProfessionalCenterActivity.class);
                        intent.putExtra("pageType", typeModel.getType());
                        startActivity(intent);
                    }
                }
            });
        }

    }

    //展示可预警提示框
    private void showRiskAlert(RiskRab riskRab) {
        // Alert types "2", "1" and "0" build dialogs with styles 3, 1 and 2. All three offer the
        // risk evaluation page on the right button. Only type "0" lets the left button go on to
        // confirmInvest.
        if (riskRab != null) {
            if ("2".equals(riskRab.getAlertType())) {
                riskAlertDialog = new RiskTipDialog(this, 3,
                        riskRab.getContent(),
                        riskRab.getTitle(),
                        "取消",
                        "风险测试",
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                riskAlertDialog.dismiss();
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(TradeDetailActivity.this, CommonWebActivity.class);
                                //风险评测
                                if ("".equals(AppConfig.riskEvaluationUrl)) {
                                    intent.putExtra("url", "https://static.fundportal.example/appview/riskevaluation/index.html");
                                } else {
                                    intent.putExtra("url", AppConfig.riskEvaluationUrl);
                                }
                                intent.putExtra("title", "风险评测");
                                startActivity(intent);
                                riskAlertDialog.dismiss();
                            }
                        }
                );
            } else if ("1".equals(riskRab.getAlertType())) {
                riskAlertDialog = new RiskTipDialog(this, 1,
                        riskRab.getContent(),
                        riskRab.getTitle(),
                        "取消",
                        "风险测试",
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                riskAlertDialog.dismiss();
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(TradeDetailActivity.this, CommonWebActivity.class);
                                if ("".equals(AppConfig.riskEvaluationUrl)) {
                                    intent.putExtra("url", "https://static.fundportal.example/appview/riskevaluation/index.html");
                                } else {
                                    intent.putExtra("url", AppConfig.riskEvaluationUrl);
                                }
                                intent.putExtra("title", "风险评测");
                                startActivity(intent);
                                riskAlertDialog.dismiss();
                            }
                        }
                );

            } else if ("0".equals(riskRab.getAlertType())) {

                // Here the left button reads "仍然购买", so the user can skip re-evaluation and still
                // confirm the investment.
                riskAlertDialog = new RiskTipDialog(this, 2,
                        riskRab.getContent(),
                        riskRab.getTitle(),
                        "仍然购买",
                        "风险测试",
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                riskAlertDialog.dismiss();
                                confirmInvest();
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(TradeDetailActivity.this, CommonWebActivity.class);
                                if ("".equals(AppConfig.riskEvaluationUrl)) {
                                    intent.putExtra("url", "https://static.fundportal.example/appview/riskevaluation/index.html");
                                } else {
                                    intent.putExtra("url", AppConfig.riskEvaluationUrl);
                                }
                                intent.putExtra("title", "风险评测");
                                startActivity(intent);
                                riskAlertDialog.dismiss();
                            }
                        }
                );
            }
            // Shown only if not already on screen. An unknown alert type builds no new dialog, and
            // then the one left from an earlier call is the one tested here.
            if (riskAlertDialog != null && !riskAlertDialog.isShowing()) {
                riskAlertDialog.show();
            }

        }
    }

    //确认投资
    private void confirmInvest() {

        // Everything runs inside one try, so a parse error on amount or a null field ends in the
        // log line at the bottom with no message to the user.
        try {
            // collect_type "2" goes to the policy confirmation screen. The amount must parse to a
            // number above zero: "1000.00" passes, "0" shows the error toast.
            if ("2".equals(tradeDetail.collect_type)) {
                if (!StringUtils.isEmpty(tradeDetail.amount)
                        && Double.parseDouble(tradeDetail.amount) > 0) {
                    Intent intent = new Intent(this, PolicyConfirmActivity.class);
                    intent.putExtra("product_id", tradeDetail.productId);
                    intent.putExtra("invoiceId", tradeDetail.invoiceId);
                    intent.putExtra("transactionId", tradeDetail.transactionId);
                    intent.putExtra("amount", tradeDetail.amount);

                    intent.putExtra("is_trade_detail", true);
                    startActivity(intent);

                } else {
                    ToastUtils.showToastTextWithDuration(this, "投保金额错误", 3000);
                }

            } else {

                // With an agreement url and the user's investmentConfirmation flag "1", the order
                // is switched to offline pay and goes straight into the payment flow. Otherwise
                // the investment confirmation screen is prepared.
                if (!TextUtils.isEmpty(tradeDetail.agreement_url)
                        && "1".equals(UserSession.userInfo.getAccountStatusModel()
                        .getInvestmentConfirmation())) {

                    requestActiveOfflinePay();
                } else {

                    HashMap<String, Object> hashMap = new HashMap<String, Object>(1);
                    hashMap.put("product_id", tradeDetail.productId);
                    String postData = JsonRpc.buildRequest("1", "product.product_order", hashMap);
                    runInBackground(new MapRequestTask(postData) {

                        @Override
                        protected void onSuccess(Map<?, ?> map) {

                            hideLoading();
                            productOrder = JsonUtils.fromJson(
                                    map.get("result"), PayProductOrderModel.class);

                            if (productOrder != null) {
                                // The agreement JSON is an array of objects, each with title and
                                // url. A missing key throws JSONException, and no confirmation
                                // screen is opened.
                                agreements.clear();
                                try {

                                    JSONArray ways = new JSONArray(
                                            productOrder.agreement);
                                    for (int i = 0; i < ways.length(); i++) {
                                        ModelAgreeList model = new ModelAgreeList();
                                        ways.getJSONObject(i).getString("title");
                                        model.setName(ways.getJSONObject(i).getString("title"));
                                        ways.getJSONObject(i).getString("url");
                                        model.setContent(ways.getJSONObject(i).getString("url"));
                                        agreements.add(model);
                                    }
                                    // Two index-aligned lists; Titles[i] and Urls[i] come from the
                                    // same agreement, and the confirmation screen receives them as
                                    // separate extras.
                                    final ArrayList<String> Titles = new ArrayList<String>();
                                    final ArrayList<String> Urls = new ArrayList<String>();
                                    for (int i = 0; i < agreements.size(); i++) {
                                        Titles.add(agreements.get(i).getName());
                                        Urls.add(agreements.get(i).getContent());
                                    }
                                    // The activity launch is handed to uiHandler instead of being
                                    // done inside this callback.
                                    uiHandler.post(new Runnable() {

                                        @Override
                                        public void run() {
                                            //投资信息确认页
                                            Intent intent = new Intent(TradeDetailActivity.this, InvestConfirmActivity.class);
                                            intent.putExtra("place_time", tradeDetail.currentTime);
                                            intent.putExtra("expire_time", tradeDetail.expireTime);
                                            intent.putExtra("invoiceId", tradeDetail.invoiceId);
                                            intent.putExtra("orderId", tradeDetail.transactionId);
                                            intent.putExtra("product_id", tradeDetail.productId);
                                            intent.putExtra("orderSource", tradeDetail.orderSource);
                                            intent.putExtra("is_trade_detail", true);
                                            intent.putExtra("isSuperSubProduct", tradeDetail.getIsSuperSubProduct());

                                            Bundle bundle = new Bundle();
                                            bundle.putStringArrayList("titles", Titles);
                                            bundle.putStringArrayList("urls", Urls);

                                            //保险类产品
                                            if ("4".equals(tradeDetail.product_category)) {
                                                intent.putExtra("isPolicy", true);
                                            }

                                            intent.putExtras(bundle);
                                            startActivity(intent);
                                        }
                                    });

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }

                        @Override
                        protected void onFailure(Map<?, ?> map) {

                            hideLoading();

                            super.onFailure(map);
                        }
                    });
                }

            }
        } catch (Exception e) {
            // Only logs; the loading spinner shown elsewhere is not hidden by this path.
            LogUtil.logError(tag, e.toString());
        }

    }

    private void requestActiveOfflinePay() {
        // Asks the server to switch this order to offline pay. On success the
        // REQUEST_VALID_PAYMENT_WITHOUT_EVENT handler fetches pay methods with payFlag 1000.
        HashMap<String, Object> hashMap = new HashMap<String, Object>(1);
        hashMap.put("transactionId", tradeDetail.transactionId);
        String postData = JsonRpc.buildRequest("1", "order.active_offline_pay", hashMap);
        runInBackground(new MapRequestTask(postData) {

            @Override
            protected void onSuccess(Map<?, ?> map) {

                hideLoading();


                try {
                    String result = map.get("result").toString();
                    // The result string rides on the message but the handler does not read it.
                    sendMessageWithObject(REQUEST_VALID_PAYMENT_WITHOUT_EVENT, result);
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

    //刷新页面
    private void refreshView() {
        // Rebuilds the whole page from tradeDetail in a fixed order. The steps share one try, so
        // an exception in any step skips all steps after it. A null actionState, for example,
        // makes the string switch in updateActionState throw, and the bank view and detail
        // sections are not rebuilt.
        if (tradeDetail != null) {
            try {

                updateBannerView();

                if (TextUtils.isEmpty(tradeDetail.status)) {
                    tradeStateLayout.setVisibility(View.GONE);
                } else {
                    tradeStateLayout.setVisibility(View.VISIBLE);
                }
                // Parsed after the visibility choice, so an empty status string hides the section
                // before the list is replaced.
                tradeStates = JsonUtils.fromJsonList(tradeDetail.status, TradeStateModel.class);
                stateAdapter.replaceAll(tradeStates);
                // Called after replaceAll so that it works with the new row count.
                CommonUtil.setListViewHeight(tradeStateList);
                // The contract row shows only for collect_type "1" with typeContract other than
                // "1".
                if ("1".equals(tradeDetail.collect_type)) {
                    contractLayout.setVisibility("1".equals(tradeDetail.typeContract) ? View.GONE : View.VISIBLE);
                } else {
                    contractLayout.setVisibility(View.GONE);
                }

                updateValidTime();

                // Sets the action buttons. The product name row is then clickable only for
                // transactionType "1".
                updateActionState();
                //产品名是否可点击
                if ("1".equals(tradeDetail.transactionType)) {
                    productDetailLayout.setVisibility(View.VISIBLE);
                } else {
                    productDetailLayout.setVisibility(View.GONE);
                }

                // showBankInfo clears tradeInfoLayout, and addDetailItems then appends to it, so
                // this order keeps sections from piling up across reloads.
                showBankInfo();
                addDetailItems();

            } catch (Exception e) {

                // Swallowed so a partial redraw leaves the screen open; earlier steps keep what
                // they already drew.
                e.printStackTrace();
            }
        } else {
            tradeStateLayout.setVisibility(View.GONE);
        }
    }

    private void updateBannerView() {
        // A blank banner hides the whole tip panel, and the revisit link below is decided only
        // when a banner exists.
        if (StringUtils.isBlank(tradeDetail.banner)) {
            tipPanel.setVisibility(View.GONE);
        } else {
            bannerText.setText(Html.fromHtml(CommonUtil.toColoredHtml(
                    tradeDetail.banner, "ff0018", "666666")));
            tipPanel.setVisibility(View.VISIBLE);
            String url = null;
            String title = null;
            try {
                // revisitDescription is a JSON object whose url and title feed the revisit link; a
                // parse error leaves both null and the link hidden.
                if (!TextUtils.isEmpty(tradeDetail.getRevisitDescription())) {
                    JSONObject object = new JSONObject(
                            tradeDetail.getRevisitDescription());
                    url = object.optString("url");
                    title = object.optString("title");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(url)) {
                showBanner(url, title);
            } else {
                hideRevisitLink();
            }

        }

    }

    //回访提示
    private void showBanner(final String url, final String titleStr) {
        // An empty url hides the link and shows the plain banner marker instead; otherwise the
        // marker is hidden and the link opens the url in CommonWebActivity.
        if (TextUtils.isEmpty(url)) {
            hideRevisitLink();
        } else {
            findViewById(R.id.view_bannel).setVisibility(View.GONE);
            TextView textView = (TextView) findViewById(R.id.txt_bannel_visit);
            textView.setVisibility(View.VISIBLE);

            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(TradeDetailActivity.this, CommonWebActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("title", !TextUtils.isEmpty(titleStr) ? titleStr : "什么是冷静期和回访确认？");
                    startActivity(intent);
                }
            });

        }
    }

    private void hideRevisitLink() {
        // The reverse of showBanner: the marker view becomes visible and the revisit link text is
        // hidden.
        findViewById(R.id.view_bannel).setVisibility(View.VISIBLE);
        TextView textView = (TextView) findViewById(R.id.txt_bannel_visit);
        textView.setVisibility(View.GONE);
    }

    private void updateValidTime() {

        // With no invoice id the valid-time text is left as it was. Otherwise the first match
        // wins: action state "0" hides it, order source "5" shows the call deadline, a super sub
        // product uses its sale window, and invoice types "2" and "5" are handled before the
        // generic countdown.
        if (!StringUtils.isEmpty(tradeDetail.invoiceId)) {
            try {
                if ("0".equals(tradeDetail.actionState)) {
                    validTimeText.setVisibility(View.GONE);
                } else if ("5".equals(tradeDetail.orderSource)) {
                    validTimeText.setText(tradeDetail.getCallDeadline());
                    validTimeText.setVisibility(View.VISIBLE);
                } else if ("1".equals(tradeDetail.isSuperSubProduct)) {
                    // The three timestamps must be numeric. Before the sale starts, the fixed
                    // payDuration is shown. Inside the window the countdown runs to
                    // ifaSaleEndTime. After the window nothing here changes the text.
                    long ifaSaleStartTime = Long.parseLong(tradeDetail.ifaSaleStartTime);
                    long ifaSaleEndTime = Long.parseLong(tradeDetail.ifaSaleEndTime);
                    long currentTime = Long.parseLong(tradeDetail.currentTime);

                    if (currentTime < ifaSaleStartTime) {
                        StringBuilder build = new StringBuilder();
                        build.append("支付时间： ").append("<font color='#ec2c2c'>").append(tradeDetail.payDuration).append("</font>");
                        validTimeText.setText(Html.fromHtml(build.toString()));
                        validTimeText.setVisibility(View.VISIBLE);
                    } else if (currentTime >= ifaSaleStartTime && currentTime <= ifaSaleEndTime) {
                        // 有支付截止日期
                        timeMode = 2;
                        // With currentTime 1000 and ifaSaleEndTime 4600 this gives 3600 seconds,
                        // drawn as "1时0分0秒".
                        remainSeconds = ifaSaleEndTime - currentTime;

                        updateCountdown();
                    }

                } else if ("2".equals(tradeDetail.invoiceType) || "5".equals(tradeDetail.invoiceType)) {
                    // For these invoice types the text is hidden only when the action state is
                    // "1"; in other states it keeps its earlier content.
                    if ("1".equals(tradeDetail.actionState)) {
                        validTimeText.setVisibility(View.GONE);
                    }
                } else {
                    // 有支付截止日期
                    timeMode = 2;
                    // For example, expireTime 1600 and currentTime 1000 give 600 seconds, which
                    // updateCountdown draws as "10分0秒". A parse failure lands in the catch and
                    // hides the text.
                    remainSeconds = Long.parseLong(tradeDetail.expireTime)
                            - Long.parseLong(tradeDetail.currentTime);

                    updateCountdown();
                }
            } catch (Exception e) {
                e.printStackTrace();
                validTimeText.setVisibility(View.GONE);
            }
        }
    }

    private void updateActionState() {
        // Maps each action-state string to the one button layout it needs. States "4" and "6"
        // share the revoke layout; "0" and any unknown value show none.
        switch (tradeDetail.actionState) {

            case "0":

                //隐藏按钮
                showOnlyLayout(null);
                break;
            case "1":

                //取消订单
                showOnlyLayout(cancelLayout);
                break;
            case "2":

                showOnlyLayout(proOrderLayout);
                break;
            case "3":

                //待支付
                showOnlyLayout(payLayout);
                break;
            case "4":
            case "6":
                //撤单
                showOnlyLayout(revokeLayout);
                break;
            case "5":
                //赎回
                showOnlyLayout(redeemLayout);
                break;
            case "7":
                //未开始
                try {
                    // The no-start tip shows the sale start time. A bad timestamp is only logged,
                    // and the layout is still shown with its old text.
                    noStartTipText.setText(DateUtils.formatTimestamp(Long.parseLong(tradeDetail.ifaSaleStartTime), "M月d日HH:mm"));
                } catch (Exception e) {
                    LogUtil.logError(tag, e.toString());
                }
                showOnlyLayout(noStartLayout);
                break;
            case "8":
                //待确认
                showOnlyLayout(confirmLayout);
                break;
            case "9":
                //待付款
                showOnlyLayout(payButtonLayout);
                break;
            case "10":
                //待上传凭证
                showOnlyLayout(voucherLayout);
                break;
            case "11":

                //待回访
                showOnlyLayout(revisitLayout);
                break;
            case "12":

                //待撤销
                showOnlyLayout(regretLayout);
                break;

            case "13":

                showOnlyLayout(superOrderLayout);
                break;

            case "14":

                showOnlyLayout(superPayOrderLayout);
                break;

            case "15":

                showOnlyLayout(superSeeCountLayout);
                break;
            case "16":

                showOnlyLayout(cancelConfirmLayout);
                break;
            case "17":

                // State "17" shows the cancel-redeem Button itself and not a layout around it.
                showOnlyLayout(cancelRedeemButton);
                break;

            default:
                // Unknown states hide all action buttons.
                showOnlyLayout(null);
                break;
        }

    }


    private void updateCountdown() {
        // Scheduling comes before drawing, so the next tick is queued even if drawing below
        // throws. At zero or below, any pending tick is removed and the chain ends.
        if (remainSeconds <= 0) {
            removeMessages(MSG_TRADE_DETAIL_COUNTDOWN);
        } else {
            sendDelayedMessage(MSG_TRADE_DETAIL_COUNTDOWN, 1000);
        }

        try {
            // remainSeconds is turned into milliseconds and split into units. For 90061 seconds:
            // 90061000 ms gives day 1, hour 1, minute 1 and second 1.
            long millis = remainSeconds * 1000;
            long day = millis / 86400000L;
            long hour = (millis % 86400000L) / 3600000;
            long minute = (millis % 86400000L) % 3600000 / 60000;
            long second = (millis % 86400000L) % 3600000 % 60000 / 1000;


            validTimeText.setVisibility(View.VISIBLE);
            String html = "";
            switch (timeMode) {
                case 1:
                    // Mode 1 describes a bank transfer deadline. finishTime must fit an int for
                    // Integer.parseInt. At zero the countdown is replaced by a note that the
                    // suggested transfer time has passed.
                    if (remainSeconds <= 0) {
                        StringBuffer buffer = new StringBuffer();
                        buffer.append("<font color='#999999'>").append("为确保资金于")
                                .append(DateUtils.formatTimestamp(Integer.parseInt(tradeDetail.finishTime), "M月d日 HH:mm"))
                                .append("前到账")
                                .append("</font><br>").append("建议转账时间已过，正在确认资金到账信息");
                        html = buffer.toString();
                    } else {
                        String left = CountdownFormatter
                                .formatCountdown(day, hour, minute, second, "#ec2c2c");
                        StringBuffer buffer = new StringBuffer();
                        buffer.append("<font color='#999999'>").append("为确保资金于")
                                .append(DateUtils.formatTimestamp(Integer.parseInt(tradeDetail.finishTime), "M月d日 HH:mm"))
                                .append("前到账")
                                .append("</font><br>").append("请在").append(left)
                                .append("内银行转账！");
                        html = buffer.toString();
                    }

                    break;
                case 2:
                    // Mode 2 hides the text once time runs out, but still builds it.
                    validTimeText.setVisibility(remainSeconds <= 0 ? View.GONE : View.VISIBLE);
                    StringBuffer b = new StringBuffer();
                    b.append("请在 ");
                    // Leading units that are zero are left out. For example, 0 days, 2 hours, 0
                    // minutes and 5 seconds gives "2时0分5秒", while 45 seconds alone gives "45秒".
                    if (day > 0) {
                        b.append("<font color='#ec2c2c'>").append(day).append("</font>").append("天");
                        b.append("<font color='#ec2c2c'>").append(hour).append("</font>").append("时");
                        b.append("<font color='#ec2c2c'>").append(minute).append("</font>").append("分");
                        b.append("<font color='#ec2c2c'>").append(second).append("</font>").append("秒 内完成交易");
                    } else if (hour > 0) {
                        b.append("<font color='#ec2c2c'>").append(hour).append("</font>").append("时");

                        b.append("<font color='#ec2c2c'>").append(minute).append("</font>").append("分");
                        b.append("<font color='#ec2c2c'>").append(second).append("</font>").append("秒 内完成交易");
                    } else if (minute > 0) {
                        b.append("<font color='#ec2c2c'>").append(minute).append("</font>").append("分");
                        b.append("<font color='#ec2c2c'>").append(second).append("</font>").append("秒 内完成交易");

                    } else {
                        b.append("<font color='#ec2c2c'>").append(second).append("</font>").append("秒 内完成交易");

                    }

                    html = b.toString();

                    break;
                default:
                    break;
            }

            // Any timeMode other than 1 or 2 leaves html empty, so the text view shows nothing.
            validTimeText.setText(Html.fromHtml(html));
        } catch (Exception e) {
            e.printStackTrace();
            validTimeText.setVisibility(View.GONE);
        }
    }

    private void showBankInfo() {
        // Clears the shared container first. The card view is added only when every check below
        // passes, and addDetailItems then appends the detail sections after it.
        tradeInfoLayout.removeAllViews();
        try {
            View bankInfoView = inflater.inflate(R.layout.trade_detail_bank_info, null);

            ImageView image_bankOut = (ImageView) bankInfoView.findViewById(R.id.img_bankOut);
            TextView txt_bankOut = (TextView) bankInfoView.findViewById(R.id.txt_bankOut);
            TextView txt_limitAmount = (TextView) bankInfoView.findViewById(R.id.txt_limitAmount);
            ImageView image_bankInIcon = (ImageView) bankInfoView.findViewById(R.id.img_bankIn);
            TextView txt_bankInName = (TextView) bankInfoView.findViewById(R.id.txt_bankIn);
            TextView txt_company_cardNmae = (TextView) bankInfoView.findViewById(R.id.txt_company_cardName);
            TextView txt_company_name = (TextView) bankInfoView.findViewById(R.id.company_name);
            TextView txt_company_cardNo = (TextView) bankInfoView.findViewById(R.id.txt_company_cardNo);
            TextView text_company_cardnum = (TextView) bankInfoView.findViewById(R.id.company_cardnum);
            TextView text_topHint = (TextView) bankInfoView.findViewById(R.id.txt_topHint);
            LinearLayout ll_1 = (LinearLayout) bankInfoView.findViewById(R.id.ll_1);
            LinearLayout ll_2 = (LinearLayout) bankInfoView.findViewById(R.id.ll_2);
            TextView name1 = (TextView) bankInfoView.findViewById(R.id.name1);
            TextView value1 = (TextView) bankInfoView.findViewById(R.id.value1);
            TextView name2 = (TextView) bankInfoView.findViewById(R.id.name2);
            TextView value2 = (TextView) bankInfoView.findViewById(R.id.value2);

            TextView txt_comment = (TextView) bankInfoView.findViewById(R.id.txt_comment);
            // Without transferDetail nothing is built and the container stays empty until
            // addDetailItems fills it. The JSON must hold items as an array string; title and
            // comment may be empty.
            if (!StringUtils.isEmpty(tradeDetail.transferDetail)) {
                JSONObject jsonObject_top = new JSONObject(tradeDetail.transferDetail);
                String topStr = jsonObject_top.optString("title");
                String commentStr = jsonObject_top.optString("comment");
                if (!TextUtils.isEmpty(commentStr)) {
                    txt_comment.setText(commentStr);
                } else {
                    txt_comment.setVisibility(View.INVISIBLE);
                }
                JSONArray topInfo = new JSONArray(jsonObject_top.optString("items"));

                if (StringUtils.isEmpty(topStr)) {
                    text_topHint.setVisibility(View.GONE);
                } else {
                    text_topHint.setText(topStr);
                    text_topHint.setVisibility(View.VISIBLE);
                }


                // Only the first two items are shown. Zero items hide both rows, one item fills
                // the first row, and more than two still fill just two.
                switch (topInfo.length()) {
                    case 0:
                        ll_1.setVisibility(View.GONE);
                        ll_2.setVisibility(View.GONE);
                        break;
                    case 1:
                        name1.setText(topInfo.optJSONObject(0).getString("name"));
                        value1.setText(topInfo.optJSONObject(0).getString("value"));
                        ll_1.setVisibility(View.VISIBLE);
                        ll_2.setVisibility(View.GONE);
                        break;
                    default:
                        name1.setText(topInfo.optJSONObject(0).getString("name"));
                        value1.setText(topInfo.optJSONObject(0).getString("value"));
                        name2.setText(topInfo.optJSONObject(1).getString("name"));
                        value2.setText(topInfo.optJSONObject(1).getString("value"));
                        ll_1.setVisibility(View.VISIBLE);
                        ll_2.setVisibility(View.VISIBLE);
                        break;

                }

                //银行代码在1001-1017之间使用本地图标，否则加载bankICON
                JSONArray lineBank = new JSONArray(tradeDetail.lineBank);
                // lineBank must be a two-element array, paying bank first and receiving bank
                // second, each with a two-entry item array. Any other shape leaves the card view
                // out.
                if (lineBank.length() == 2) {
                    JSONObject bankOutJONobj = lineBank.optJSONObject(0);
                    JSONObject bankInJSONobj = lineBank.optJSONObject(1);

                    JSONArray bankOutBody = new JSONArray(bankOutJONobj.optString("item"));
                    JSONArray bankInBody = new JSONArray(bankInJSONobj.optString("item"));
                    if (bankOutBody.length() == 2 && bankInBody.length() == 2) {
                        int bankOutCode;
                        try {
                            // A bank code that is not numeric becomes 0, which falls outside the
                            // local icon range and uses the remote icon.
                            bankOutCode = Integer.parseInt(bankOutJONobj.optString("bankCode"));
                        } catch (Exception e) {
                            e.printStackTrace();
                            bankOutCode = 0;
                        }
                        // A code in the range loads the drawable named bank_ plus the code, so
                        // 1005 needs bank_1005. Other codes load bankICON from the network.
                        if (1001 <= bankOutCode && bankOutCode <= 1017) {

                            Drawable drawable = getResources().getDrawable(ResourceUtils.getDrawableId(this, "bank_" + bankOutCode));
                            image_bankOut.setImageDrawable(drawable);
                        } else {
                            ImageUtils.loadImage(image_bankOut, bankOutJONobj.optString("bankICON"));
                        }
                        txt_bankOut.setText(bankOutJONobj.optString("bankName"));
                        // Spaces are removed and the last four characters kept: "1111 2222 3333"
                        // gives "3333". A value shorter than four characters makes substring
                        // throw, the catch logs it, and the card view is not added.
                        String bankNum = bankOutBody.optJSONObject(1).optString("value").replaceAll(" ", "");
                        txt_limitAmount.setText(" 尾号" + bankNum.substring(bankNum.length() - 4) + "(仅支持从该卡支付)");
                        int bankInCode;

                        try {
                            bankInCode = Integer.parseInt(bankInJSONobj.optString("bankCode"));
                        } catch (Exception e) {
                            e.printStackTrace();
                            bankInCode = 0;
                        }
                        if (1001 <= bankInCode && bankInCode <= 1017) {

                            Drawable drawable = getResources().getDrawable(ResourceUtils.getDrawableId(this, "bank_" + bankInCode));
                            image_bankInIcon.setImageDrawable(drawable);
                        } else {
                            ImageUtils.loadImage(image_bankInIcon, bankInJSONobj.optString("bankICON"));
                        }
                        txt_bankInName.setText(bankInJSONobj.optString("bankName"));
                        txt_company_cardNmae.setText(bankInBody.optJSONObject(0).optString("name"));
                        txt_company_name.setText(bankInBody.optJSONObject(0).optString("value"));
                        txt_company_cardNo.setText(bankInBody.optJSONObject(1).optString("name"));
                        text_company_cardnum.setText(bankInBody.optJSONObject(1).optString("value"));
                        // The only point where the card view joins the container, after both banks
                        // and all four texts are set.
                        tradeInfoLayout.addView(bankInfoView);
                    }

                }

            }

        } catch (Exception e) {
            LogUtil.logError(tag, e.toString());
        }


    }

    private void addDetailItems() throws JSONException {
        // detail must be a JSON array of objects with a title and an items array. A JSONException
        // propagates to refreshView, which stops the redraw there.
        JSONArray detailArray = new JSONArray(tradeDetail.detail);
        int detailArrayLength = detailArray.length();
        for (int i = 0; i < detailArrayLength; i++) {
            JSONObject item = detailArray.optJSONObject(i);
            String title = item.getString("title");

            @SuppressWarnings("unchecked")
            List<ProjectAttribute> projectList = JsonUtils.fromJsonList(item.getString("items"),
                    ProjectAttribute.class);

            View detailView = inflater.inflate(R.layout.trade_detail_item, null);

            TextView projectTitle = (TextView) detailView.findViewById(R.id.txt_info);
            LinearLayout projectLayout = (LinearLayout) detailView.findViewById(R.id.ll_info);
            projectTitle.setText(title);

            for (int k = 0; k < projectList.size(); k++) {
                ProjectAttribute projectAttribute = projectList.get(k);
                View projectView = inflater.inflate(R.layout.self_adaption_list_item_trade, null);
                TextView projectName = (TextView) projectView.findViewById(R.id.attr_key);
                TextView projectValue = (TextView) projectView.findViewById(R.id.attr_value);
                projectName.setText(projectAttribute.name);
                projectValue.setText(projectAttribute.getRichText());
                View bottomLine = projectView.findViewById(R.id.bottom_line);

                // Only the last row of a section drops its divider, so sections do not end with a
                // double line.
                if (k == projectList.size() - 1) {
                    bottomLine.setVisibility(View.GONE);
                }
                projectLayout.addView(projectView);

            }
            // Sections are appended in server order after the bank card view added by
            // showBankInfo.
            tradeInfoLayout.addView(detailView);

        }
    }
}
