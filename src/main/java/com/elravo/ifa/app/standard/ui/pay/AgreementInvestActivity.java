/*
 * Shows a product agreement and a purchase countdown before payment. onCreate takes a wake lock,
 * binds the views, reads the launch extras and sends one batch request for the order's transaction
 * detail and the product agreement. The detail reply starts a one-second countdown loop that runs
 * through countdownHandler, tickRunnable and timeoutHandler. The agreement reply reveals the
 * agreement row and the next button. Ticking the agreement enables that button, which signs the
 * agreement and moves on to PayValidateActivity, or restarts the purchase once the countdown has
 * run out.
 */
package com.elravo.ifa.app.standard.ui.pay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.AgreementModel;
import com.elravo.ifa.app.standard.model.SignAgreementModel;
import com.elravo.ifa.app.standard.model.TradeDetailModel;
import com.elravo.ifa.app.standard.ui.product.AccessDataActivity;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.config.AppConfig;
import com.elravo.king.framework.util.CommonUtil;
import com.elravo.king.framework.util.DialogUtils;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.JsonUtils;
import com.elravo.king.framework.util.StringUtils;
import com.elravo.king.framework.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AgreementInvestActivity extends BaseHeadActivity {

    private static String TAG = AgreementInvestActivity.class.getSimpleName();

    private String orderId = "";

    /**
     * Set in onDestroy. timeoutHandler checks it so the countdown loop stops re-posting once the
     * screen is gone.
     */
    private boolean destroyed = false;

    /**
     * Launch extra. The value "1" hides the top-left label, counts down to ifaSaleEndTime instead
     * of expireTime, and changes what the next button does after timeout.
     */
    private String superSubProduct;

    /**
     * Scratch values recomputed from remainingSeconds on each updateCountdown call and written to
     * the header views.
     */
    private long days, hours, minutes, seconds;

    /**
     * Seconds left on the countdown. countdownHandler seeds it from the server times and each
     * updateCountdown call lowers it by one; at zero or below timeoutHandler marks the order timed
     * out.
     */
    private long remainingSeconds = 0;

    /**
     * Flipped by each tap on the agreement row; message 8003 copies it into the check image and
     * the next button's enabled state.
     */
    private boolean agreed = false;// 是否同意合同

    /**
     * Set once the countdown reaches zero. From then on the next button restarts the purchase
     * instead of signing.
     */
    private boolean timedOut = false;

    private String productId = "";

    private LinearLayout dayLayout, hourLayout, timeLayout;

    private RelativeLayout contentTimeLayout;

    private TextView topLeftView, dayView, hourView, minuteView, secondView;

    private LinearLayout agreementRoot;

    private TextView agreementNameView;

    private Button nextButton;

    private ImageView agreementCheck;

    /**
     * Launch intent, kept so openPayValidate can forward it, with its extras, to the payment
     * screen.
     */
    private Intent intent;

    PowerManager powerManager;

    /**
     * Partial wake lock taken in onCreate and released in onDestroy, so the CPU keeps running
     * while this screen exists.
     */
    PowerManager.WakeLock wakeLock;

    /**
     * currentTime, expireTime and ifaSaleEndTime come from the transaction detail reply; their
     * difference gives remainingSeconds.
     */
    long currentTime;

    long expireTime;

    long ifaSaleEndTime;

    TradeDetailModel tradeDetail;

    /**
     * Parsed from the 8004 reply. It must be non-null before the agreement row, the document link
     * or signing can be used.
     */
    AgreementModel agreement;

    SignAgreementModel signAgreement;

    /**
     * Binds the header countdown, agreement row and next button. Must run before
     * readExtras, which writes to topLeftView.
     */
    private void findViews() {

        setTitleText("产品合同");
        setPageName("产品合同");

        // findViewById
        minuteView = (TextView) findViewById(R.id.txt_topRightMinute);
        secondView = (TextView) findViewById(R.id.txt_topRightSecond);
        topLeftView = (TextView) findViewById(R.id.txt_topLeft);
        dayView = (TextView) findViewById(R.id.txt_topRightDay);
        hourView = (TextView) findViewById(R.id.txt_topRightHour);
        contentTimeLayout = (RelativeLayout) findViewById(R.id.content_time);
        timeLayout = (LinearLayout) findViewById(R.id.ll_time);
        // Forced visible here; timeoutHandler hides it with GONE when the countdown runs out.
        timeLayout.setVisibility(View.VISIBLE);
        dayLayout = (LinearLayout) findViewById(R.id.ll_day);
        hourLayout = (LinearLayout) findViewById(R.id.ll_hour);

        nextButton = (Button) findViewById(R.id.btn_next);

        // The bound ids are the ones onViewClicked switches on.
        bindClickListener(R.id.btn_next);

        agreementRoot = (LinearLayout) findViewById(R.id.agreement_root);
        agreementNameView = (TextView) findViewById(R.id.agreement_name);
        agreementCheck = (ImageView) findViewById(R.id.agreement_check);

        bindClickListener(R.id.agreement_root);
        bindClickListener(R.id.agreement_name);
    }

    /**
     * Reads the order id, product flag and product id from the launch intent, hides the top-left
     * label for flag "1", then starts the network load. topLeftView must already be bound by
     * findViews.
     */
    private void readExtras() {

        intent = getIntent();
        orderId = intent.getStringExtra("orderId");
        superSubProduct = intent.getStringExtra("isSuperSubProduct");
        productId = intent.getStringExtra("product_id");
        if (StringUtils.isNotEmpty(superSubProduct) && "1".equalsIgnoreCase(superSubProduct)) {
            topLeftView.setVisibility(View.INVISIBLE);
        }
        loadAgreement();
    }

    /**
     * Shows the loading indicator and runs the batch request in the background. Loading is hidden
     * on an empty result, on a server error, when no agreement parses, or by message 8002 once the
     * agreement arrives.
     */
    private void loadAgreement() {
        showLoading();
        String req = buildRequest();

        runInBackground(new ListRequestTask(req, false) {
            @Override
            protected void onEmptyResult() {
                hideLoading();
                super.onEmptyResult();
            }

            @Override
            protected void onDataLoaded(List<JSONObject> list) {

                super.onDataLoaded(list);

                // If handleErrorCode returns true for the first entry, processing ends. A
                // non-empty second entry is passed with the third to showResultDialog, and
                // processing also ends.
                String[] returnCodes = CommonUtil.parseResult(list);

                if (handleErrorCode(returnCodes[0])) {
                    return;
                }

                if (AppConfig.debugMode) {
                    CommonUtil.logResults(list);
                }

                if (!StringUtils.isEmpty(returnCodes[1])) {
                    hideLoading();
                    String error = returnCodes[1];
                    showResultDialog(returnCodes[2], error);
                    return;
                }

                String id, result;

                // Each reply object carries the id given in buildRequest, so replies are matched
                // by id rather than by position.
                for (JSONObject obj : list) {

                    id = obj.optString("id");
                    result = obj.optString("result");

                    if ("8004".equals(id)) {
                        try {
                            // A parse failure leaves agreement null, and the check after the loop
                            // then reports it.
                            agreement = JsonUtils.fromJson(result, AgreementModel.class);
                        } catch (Exception e) {
                            agreement = null;
                        }

                        if (agreement != null) {
                            // Posted to the activity's message queue so handleOtherMessage updates
                            // the agreement row and the next button.
                            sendEmptyMessage(8002);
                        }

                    } else if ("8003".equals(id)) {
                        try {
                            tradeDetail = JsonUtils.fromJson(result, TradeDetailModel.class);
                            if (tradeDetail != null) {
                                // A missing or non-numeric time makes parseLong throw; the catch
                                // below shows the same toast as for zero times.
                                currentTime = Long.parseLong(tradeDetail.getCurrentTime());
                                expireTime = Long.parseLong(tradeDetail.getExpireTime());
                                ifaSaleEndTime = Long.parseLong(tradeDetail.getIfaSaleEndTime());
                            }
                            // If tradeDetail parsed to null, the times keep their initial zero, so
                            // the error toast shows and the countdown does not start.
                            if (currentTime != 0 && expireTime != 0) {
                                countdownHandler.sendEmptyMessage(2024);
                            } else {
                                ToastUtils.showToastText(getApplicationContext(), "数据获取异常，请退出重试");
                            }
                        } catch (Exception e) {
                            ToastUtils.showToastText(getApplicationContext(), "数据获取异常，请退出重试");
                        }
                    }
                }

                // Only a missing agreement is reported here. On success hideLoading runs in
                // message 8002.
                if (agreement == null) {
                    hideLoading();
                    ToastUtils.showToastText(getApplicationContext(), "数据获取异常，请退出重试");
                }
            }
        });
    }

    // Batch request: transaction detail (8003) and product agreement (8004)
    private String buildRequest() {
        // ids, methods and params are parallel lists: entry i of each forms one call. The ids come
        // back in onDataLoaded to tell the two replies apart.
        ArrayList<String> ids = new ArrayList<String>();
        ids.add("8003");
        ids.add("8004");
        ArrayList<String> methods = new ArrayList<String>();
        methods.add("order.transaction_detail");
        methods.add("order.get_product_agreement");
        ArrayList<Map<String, Object>> params = new ArrayList<Map<String, Object>>(3);
        Map<String, Object> detailParams = new HashMap<String, Object>();
        Map<String, Object> agreementParams = new HashMap<String, Object>();
        detailParams.put("transactionId", orderId);
        agreementParams.put("type", "1");
        agreementParams.put("productId", productId);
        params.add(detailParams);
        params.add(agreementParams);
        return JsonRpc.buildBatchRequest(ids, methods, params);
    }

    /**
     * Each tick asks timeoutHandler to run. The message carries remainingSeconds, but the handler
     * reads the field directly.
     */
    Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {

            Message msg = timeoutHandler.obtainMessage();
            msg.obj = remainingSeconds;
            timeoutHandler.sendMessage(msg);
        }
    };

    /**
     * Message 2024 starts the countdown. Flag "1" counts from currentTime to ifaSaleEndTime and
     * other products to expireTime. The first value is shown at once and the first tick is
     * scheduled one second later.
     */
    Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 2024:
                    if (StringUtils.isNotEmpty(superSubProduct) && "1".equals(superSubProduct)) {
                        // The difference is treated as seconds by updateCountdown. It is narrowed
                        // to int before it is stored in the long field.
                        remainingSeconds = (int) (ifaSaleEndTime - currentTime);
                    } else {
                        remainingSeconds = (int) (expireTime - currentTime);
                    }

                    updateCountdown();
                    timeoutHandler.postDelayed(tickRunnable, 1000);
                    break;
            }
        }
    };

    /**
     * Splits remainingSeconds into days, hours, minutes and seconds, writes them to the header,
     * then lowers remainingSeconds by one. For example 90061 gives 1 day (90061 / 86400), 1 hour
     * (3661 / 3600), 1 minute (61 / 60) and 1 second, and leaves 90060.
     */
    private void updateCountdown() {

        days = remainingSeconds / (60 * 60 * 24);
        hours = 0;
        minutes = 0;
        seconds = 0;
        hours = remainingSeconds % (60 * 60 * 24) / (60 * 60);
        if (hours >= 24) {
            hours = hours % 24;
        }
        seconds = remainingSeconds % 60;
        minutes = remainingSeconds % (60 * 60) / 60 % 60;
        // The day block shows only when at least one day remains, and the hour block only when
        // days or hours remain. INVISIBLE keeps their space in the layout.
        if (days > 0) {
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

        dayView.setText("" + days);
        hourView.setText("" + hours);
        minuteView.setText("" + minutes);
        secondView.setText("" + seconds);

        // The decrement here means each call both shows a second and uses it up.
        remainingSeconds--;
    }

    /**
     * Runs once per tick, and only while the screen is alive. If time remains it schedules the
     * next tick and refreshes the display. At zero or below it stops the loop, marks the order
     * timed out, swaps the top-left text and hides the timer; for products without flag "1" it
     * also relabels the next button for repurchase.
     */
    private Handler timeoutHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (!destroyed) {
                if (remainingSeconds <= 0) {
                    timedOut = true;

                    topLeftView.setText(getString(R.string.investCofirm_topLeftOverTime));
                    timeLayout.setVisibility(View.GONE);
                    if (!"1".equalsIgnoreCase(superSubProduct)) {
                        nextButton.setText("重新购买");
                    }
                } else {
                    timeoutHandler.postDelayed(tickRunnable, 1000);
                    updateCountdown();
                }
            }
        }
    };

    /**
     * Usually reuses the launch intent, which already carries orderId and the product flag, and
     * points it at PayValidateActivity. A fresh intent with those two extras is built only when
     * none was stored. finish keeps back from returning here.
     */
    private void openPayValidate() {
        if (intent != null) {
            intent.setClass(getApplicationContext(), PayValidateActivity.class);
        } else {
            intent = new Intent(getApplicationContext(), PayValidateActivity.class);
            intent.putExtra("orderId", orderId);
            intent.putExtra("isSuperSubProduct", superSubProduct);
        }
        startActivity(intent);
        finish();
    }

    /**
     * Signs the loaded agreement for this order. agreement must be non-null; that holds because
     * the next button only becomes visible in message 8002. A parsed reply sends 8004, which opens
     * payment validation. A null or unparsable reply shows a retry toast.
     */
    private void signAgreement() {

        Map<String, Object> params = new HashMap<String, Object>(3);
        params.put("type", "1");
        params.put("attachmentId", agreement.getAttachmentId());
        params.put("orderId", orderId);

        String request = JsonRpc.buildRequestWithSession("1", "order.sign_order_agreement", params);
        runInBackground(new MapRequestTask(request, true) {
            @Override
            protected void onSuccess(Map<?, ?> result) {

                hideLoading();
                try {
                    signAgreement = JsonUtils.fromJson(result.get("result"), SignAgreementModel.class);
                    if (signAgreement != null) {

                        sendEmptyMessage(8004);
                    } else {
                        ToastUtils.showToastText(getApplicationContext(), "数据获取异常，请重试");
                    }
                } catch (Exception e) {
                    ToastUtils.showToastText(getApplicationContext(), "数据获取异常，请重试");
                }
            }

            @Override
            protected void onFailure(Map<?, ?> result) {
                super.onFailure(result);
            }
        });
    }

    /**
     * Message codes: 8002 reveals the agreement row and the next button with the agreement title,
     * 8003 syncs the check image and the button's enabled state with agreed, and 8004 continues to
     * payment. Every message is also passed to the base handler.
     */
    @Override
    protected void handleOtherMessage(Message msg) {
        switch (msg.what) {
            case 8002:

                hideLoading();
                agreementRoot.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
                agreementNameView.setText(agreement.getTitle());

                break;
            case 8003:
                if (agreed) {
                    agreementCheck.setBackgroundResource(R.drawable.investconfirm_selected_bg);
                    nextButton.setEnabled(true);
                } else {
                    agreementCheck.setBackgroundResource(R.drawable.investconfirm_unselected_bg);
                    nextButton.setEnabled(false);
                }
                break;
            case 8004:
                openPayValidate();
                break;
        }

        super.handleOtherMessage(msg);
    }

    /**
     * Dispatches taps by view id. The row toggles agreed, the name opens the agreement document in
     * AccessDataActivity, and the next button signs while time remains.
     */
    @Override
    public void onViewClicked(int view) {

        switch (view) {

            case R.id.agreement_root:

                // Both branches send 8003 so the display follows the new value of agreed.
                if (!agreed) {
                    agreed = true;
                    sendEmptyMessage(8003);
                } else {
                    agreed = false;
                    sendEmptyMessage(8003);
                }
                break;
            case R.id.agreement_name:
                if (agreement != null) {
                    Intent intent = new Intent(this, AccessDataActivity.class);
                    intent.putExtra("data_url", agreement.getUrl());
                    intent.putExtra("data_name", agreement.getTitle());
                    startActivity(intent);
                }
                break;
            case R.id.btn_next:
                // After timeout, flag "1" shows a two-button dialog whose handler dismisses it and
                // closes the screen. Other products restart the order at OrderConfirmActivity with
                // the product id from the transaction detail.
                if (timedOut) {

                    if ("1".equalsIgnoreCase(superSubProduct)) {
                        showDialogWithButtons("提示", "请联系理财师重新预约", "取消", "确定", new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                DialogUtils.dismissDialog();
                                finish();
                            }
                        });
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(this, OrderConfirmActivity.class);
                        intent.putExtra("product_id", tradeDetail.productId);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    signAgreement();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The wake lock is taken before any view or network work and is held until onDestroy
        // releases it.
        powerManager = (PowerManager) this.getSystemService(POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakeLock");
        wakeLock.acquire();

        // findViews must run first because readExtras writes to topLeftView.
        findViews();
        readExtras();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Setting destroyed stops timeoutHandler from re-posting pending ticks.
        destroyed = true;
        wakeLock.release();
    }
}
