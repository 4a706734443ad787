/*
 * Shows a product risk disclosure as a list of items the user must tick, then signs the order
 * agreement and moves on to AgreementInvestActivity, while counting down the time left on the
 * order. onCreate binds the views, builds the list adapter and reads the intent extras, then sends
 * one batch JSON-RPC request whose three results come back tagged "8105", "8106" and "8107". The
 * disclosure result fills riskList, and the transaction detail seeds remainingSeconds, which
 * countdownHandler starts and timerHandler re-ticks every second through refreshTask. Background
 * results and clicks are turned into message codes 8201 to 8204, which handleOtherMessage applies
 * to the views.
 */
package com.elravo.ifa.app.standard.ui.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.AgreementModel;
import com.elravo.ifa.app.standard.model.RiskInvestModel;
import com.elravo.ifa.app.standard.model.RiskModel;
import com.elravo.ifa.app.standard.model.SignAgreementModel;
import com.elravo.ifa.app.standard.model.TradeDetailModel;
import com.elravo.ifa.app.standard.piwik.PiwikTracking;
import com.elravo.ifa.app.standard.ui.view.ListViewInScrollView;
import com.elravo.king.framework.config.AppConfig;
import com.elravo.king.framework.adapter.MultiItemTypeSupport;
import com.elravo.king.framework.adapter.SimpleListAdapter;
import com.elravo.king.framework.adapter.ViewHolder;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.log.LogUtil;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class RiskInvestActivity extends BaseHeadActivity {

    private static String TAG = "RiskInvestActivity";
    /**
     * End of sale from the 8107 result, used as the countdown target instead of expireTime when
     * isSuperSubProduct is "1".
     */
    private long saleEndTime;
    private TextView topLeftText;
    private TextView minuteText;
    private TextView secondText;
    private TextView dayText;
    private TextView hourText;
    private RelativeLayout contentTimeLayout;
    private LinearLayout timeLayout;
    // 产品风险揭示书
    private LinearLayout rootLayout;
    private ImageView agreeView;
    private ListViewInScrollView riskListView;
    private TextView contentText;
    private Button nextButton;
    /**
     * Parsed 8105 result; its compliance terms are split into riskList rows and its content fills
     * contentText.
     */
    RiskInvestModel riskInvestModel;
    /**
     * 产品协议列表
     */
    AgreementModel agreementModel;
    /**
     * Set by a successful signing call; a non-null value is what leads to message 8204 and the
     * next page.
     */
    SignAgreementModel signAgreementModel;
    /**
     * 交易详情
     */
    TradeDetailModel tradeDetail;
    /**
     * Read from the "orderId" extra; sent as transactionId in the 8107 call and as orderId when
     * signing.
     */
    private String orderId = "";

    private String fromPage = "";
    /**
     * When "1", the countdown targets saleEndTime, the top-left label is hidden, and an expired
     * order shows a dialog instead of restarting the purchase.
     */
    private String isSuperSubProduct;
    private boolean destroyed = false;  //销毁

    /**
     * Broken out of remainingSeconds by updateCountdown on every tick.
     */
    private long days;
    private long hours;
    private long minutes;
    private long seconds;
    /**
     * Seconds left, set from the 8107 times and decremented once after each display; timerHandler
     * treats zero or less as expired.
     */
    private long remainingSeconds = 0;

    /**
     * Select-all state toggled by tapping risk_root; per-item clicks leave it unchanged, so the
     * next tap on risk_root flips from whatever it last was.
     */
    private boolean allAgreed = false;
    /**
     * Set once by timerHandler on expiry; it switches btn_next from signing to the expired
     * handling.
     */
    private boolean timeExpired = false;  //时间是否过期
    private SimpleListAdapter<RiskModel> riskAdapter;
    /**
     * Shared by the adapter and both click paths; selection flags live on its RiskModel items.
     */
    ArrayList<RiskModel> riskList = new ArrayList<>(1);
    /**
     * The launching intent, kept so openAgreementPage can forward its extras.
     */
    private Intent intent;
    private String productId = "";
    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;

    /**
     * Must run before readExtras, which changes topLeftText. The two bindClickListener calls route
     * taps on risk_root and btn_next to onViewClicked.
     */
    private void findViews() {
        setTitleText("产品风险揭示书");
        setPageName("产品风险揭示书");
        minuteText = (TextView) findViewById(R.id.txt_topRightMinute);
        secondText = (TextView) findViewById(R.id.txt_topRightSecond);
        topLeftText = (TextView) findViewById(R.id.txt_topLeft);
        dayText = (TextView) findViewById(R.id.txt_topRightDay);
        hourText = (TextView) findViewById(R.id.txt_topRightHour);
        contentTimeLayout = (RelativeLayout) findViewById(R.id.content_time);
        timeLayout = (LinearLayout) findViewById(R.id.ll_time);
        // Visible while the countdown runs; timerHandler hides it on expiry.
        timeLayout.setVisibility(View.VISIBLE);
        dayLayout = (LinearLayout) findViewById(R.id.ll_day);
        hourLayout = (LinearLayout) findViewById(R.id.ll_hour);
        rootLayout = (LinearLayout) findViewById(R.id.risk_root);
        agreeView = (ImageView) findViewById(R.id.risk_agree);
        contentText = (TextView) findViewById(R.id.risk_content);
        nextButton = (Button) findViewById(R.id.btn_next);
        riskListView = (ListViewInScrollView) findViewById(R.id.risk_list);
        riskListView.setFocusable(false);
        bindClickListener(R.id.risk_root);
        bindClickListener(R.id.btn_next);
    }

    /**
     * productId and orderId have to be read before requestData, because buildRequestBody puts them
     * into the batch request.
     */
    private void readExtras() {

        intent = getIntent();
        fromPage = intent.getStringExtra("from");
        orderId = intent.getStringExtra("orderId");
        isSuperSubProduct = intent.getStringExtra("isSuperSubProduct");
        productId = intent.getStringExtra("product_id");
        PiwikTracking.trackPurchase(null, "riskreveal", null, null,
                productId, null, null);
        // The isNotEmpty check keeps a null extra out; equalsIgnoreCase on "1" behaves like
        // equals.
        if (StringUtils.isNotEmpty(isSuperSubProduct) && "1".equalsIgnoreCase(isSuperSubProduct)) {
            topLeftText.setVisibility(View.INVISIBLE);
        }
        requestData();// 获取风险子揭示书列表
    }

    /**
     * 请求数据
     */
    private void requestData() {

        showLoading();
        runInBackground(new ListRequestTask(buildRequestBody(), false) {

            @Override
            protected void onEmptyResult() {
                hideLoading();
                super.onEmptyResult();
            }

            @Override
            protected void onDataLoaded(List<JSONObject> result) {

                super.onDataLoaded(result);
                // Element 0 is the error code passed to handleErrorCode, element 1 the message and
                // element 2 the title for the dialog; when handleErrorCode returns true nothing
                // more is done here.
                String[] resultstatus = CommonUtil.parseResult(result);
                if (!handleErrorCode(resultstatus[0])) {
                    if (AppConfig.debugMode) {
                        CommonUtil.logResults(result);
                    }
                    if (!StringUtils.isEmpty(resultstatus[1])) {
                        hideLoading();
                        String errorMsg = resultstatus[1];
                        String errorTitle = resultstatus[2];
                        showResultDialog(errorTitle, errorMsg);
                    } else {
                        // Each result is matched by its id, so the order of results in the
                        // response does not matter.
                        for (JSONObject jb : result) {
                            String id = jb.optString("id");
                            String resultString = jb.optString("result");
                            if ("8105".equals(id)) {
                                riskInvestModel = JsonUtils
                                        .fromJson(resultString,
                                                RiskInvestModel.class);
                                if (riskInvestModel != null) {
                                    String text = riskInvestModel.getComplianceTerms();
                                    // The non-greedy group takes the text inside each paragraph.
                                    // For "<p>A</p><p><br></p><p>B</p>" it yields rows A and B,
                                    // and the paragraph holding only <br> is skipped. "." does not
                                    // match line breaks, so a paragraph split across lines is not
                                    // matched.
                                    String pStr = "<p>(.*?)</p>";
                                    Matcher m = Pattern.compile(pStr).matcher(text);
                                    while (m.find()) {
                                        boolean is_br = "<br>".equals(m.group(1));
                                        if (!is_br) {
                                            RiskModel risk = new RiskModel();
                                            risk.setContent(m.group(1));
                                            riskList.add(risk);
                                        }
                                    }
                                    // Binding the list is left to the handler, which applies it to
                                    // the views.
                                    sendEmptyMessage(8202);
                                    // 当前信息加载成功
                                } else {
                                    hideLoading();
                                }
                            } else if ("8106".equals(id)) {
                                // Kept for signAgreement, which sends its attachment id.
                                agreementModel = JsonUtils.fromJson(
                                        resultString, AgreementModel.class);
                            } else if ("8107".equals(id)) {

                                try {
                                    tradeDetail = JsonUtils.fromJson(resultString, TradeDetailModel.class);
                                    if (tradeDetail != null) {
                                        // A missing or non-numeric time string throws, which lands
                                        // in the catch below, so a toast is shown and the
                                        // countdown never starts.
                                        currentTime = Long.parseLong(tradeDetail
                                                .getCurrentTime());
                                        expireTime = Long.parseLong(tradeDetail.getExpireTime());
                                        saleEndTime = Long.parseLong(tradeDetail.getIfaSaleEndTime());
                                    }
                                    // The times stay at zero when tradeDetail is null, so this
                                    // check also covers an unparsable detail.
                                    if (currentTime == 0 || expireTime == 0) {
                                        ToastUtils.showToastText(getApplicationContext(),
                                                "数据获取异常，请退出重试");
                                    } else {
                                        // Message 2024 computes remainingSeconds and starts the
                                        // per-second loop.
                                        countdownHandler
                                                .sendEmptyMessage(2024);
                                    }
                                } catch (Exception e) {
                                    ToastUtils.showToastText(getApplicationContext(),
                                            "数据获取异常，请退出重试");
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * The three lists are parallel: index i of idlist, methodlist and listparams makes one call.
     * They are 8105 product.risk_disclosure_ext with productId, 8106 order.get_product_agreement
     * with type "2" and productId, and 8107 order.transaction_detail with transactionId set to
     * orderId. If building fails, the error is logged and an empty body is returned.
     */
    private String buildRequestBody() {
        ArrayList<String> idlist = new ArrayList<>();
        ArrayList<String> methodlist = new ArrayList<>();
        idlist.add("8105");
        idlist.add("8106");
        idlist.add("8107");
        methodlist.add("product.risk_disclosure_ext");
        methodlist.add("order.get_product_agreement");
        methodlist.add("order.transaction_detail");
        String body = "";
        ArrayList<Map<String, Object>> listparams = new ArrayList<>(3);
        Map<String, Object> params = new HashMap<>();
        Map<String, Object> params1 = new HashMap<>();
        Map<String, Object> params2 = new HashMap<>();
        params.put("productId", productId);
        params1.put("type", "2");
        params1.put("productId", productId);
        params2.put("transactionId", orderId);
        listparams.add(params);
        listparams.add(params1);
        listparams.add(params2);
        try {
            body = JsonRpc.buildBatchRequest(idlist, methodlist, listparams);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.debug(TAG, "e=" + e.toString());
        }
        return body;
    }

    /**
     * 限制时间设置
     */
    Runnable refreshTask = new Runnable() {
        // Each run sends one message to timerHandler, which is one tick of the countdown.
        public void run() {
            Message message = timerHandler.obtainMessage();
            message.obj = remainingSeconds;
            timerHandler.sendMessage(message);
        }
    };
    /**
     * Times from the 8107 result, zero until parsed; only their difference is used.
     */
    long currentTime;
    long expireTime;
    /**
     * Runs on the main looper, since it is created with the activity, so the countdown views are
     * updated on the UI thread.
     */
    Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2024: {
                    if (StringUtils.isNotEmpty(isSuperSubProduct) && "1".equals(isSuperSubProduct)) {
                        // The difference is narrowed through int before it is stored. For example,
                        // an expireTime of 1800 and a currentTime of 1000 give 800, which shows as
                        // 13 minutes 20 seconds.
                        remainingSeconds = (int) (saleEndTime - currentTime);
                    } else {
                        remainingSeconds = (int) (expireTime - currentTime);
                    }
                    // Shows the first value at once and decrements it, and refreshTask takes over
                    // one second later.
                    updateCountdown();
                    timerHandler.postDelayed(refreshTask, 1000);
                    break;
                }
            }

        }
    };
    /**
     * Drives the per-second loop. Each tick either marks the countdown expired or reposts
     * refreshTask one second later. The loop stops for good once the time has expired or after
     * onDestroy sets destroyed.
     */
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Besides expiry, destroyed is the only stop condition. Without it, the reposted task
            // would keep updating views after the activity is destroyed.
            if (!destroyed) {
                // With remainingSeconds at 1, the tick shows 1 and leaves 0, and the next tick
                // lands here, so 0 itself is never displayed.
                if (remainingSeconds <= 0) {
                    timeExpired = true;
                    topLeftText.setText(getString(R.string.investCofirm_topLeftOverTime));
                    timeLayout.setVisibility(View.GONE);
                    if (!"1".equalsIgnoreCase(isSuperSubProduct)) {
                        // btn_next then sends the user to OrderConfirmActivity instead of signing.
                        nextButton.setText("重新购买");
                    }
                } else {
                    // The next tick is queued before the display update, so the loop keeps going
                    // even though updateCountdown changes the value.
                    timerHandler.postDelayed(refreshTask, 1000);
                    updateCountdown();
                }
            }
        }
    };
    private LinearLayout dayLayout;
    private LinearLayout hourLayout;

    /**
     * Splits remainingSeconds into day, hour, minute and second fields. For 90061 it gives days 1
     * (86400), hours 3661/3600 = 1, minutes 61/60 = 1 and seconds 1, shown as 1 1 1 1.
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

        // 剩余秒数
        seconds = remainingSeconds % 60;
        // 剩余分钟数
        minutes = remainingSeconds % (60 * 60) / (60) % 60;


        // The day and hour fields are shown together when at least a day is left. Otherwise the
        // day field is hidden and the hour field only shows if hours remain. INVISIBLE keeps their
        // layout space.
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

        dayText.setText(days + "");
        hourText.setText(hours + "");
        minuteText.setText(minutes + "");
        secondText.setText(seconds + "");
        // The decrement comes after the display, so each tick shows the current value and leaves
        // one second less for the next.
        remainingSeconds--;
    }

    /**
     * Reuses the launching intent when there is one, so its extras such as "from", "orderId" and
     * "isSuperSubProduct" carry over. product_id is replaced with the one from the trade detail,
     * or with the launch product_id when the 8107 result gave none. The activity finishes, so
     * going back does not return here.
     */
    private void openAgreementPage() {
        if (intent != null) {
            intent.setClass(getApplicationContext(), AgreementInvestActivity.class);
        } else {
            intent = new Intent(getApplicationContext(), AgreementInvestActivity.class);
            intent.putExtra("orderId", orderId);
            intent.putExtra("isSuperSubProduct", isSuperSubProduct);
        }
        intent.putExtra("product_id", tradeDetail != null ? tradeDetail.getProductId() : productId);
        startActivity(intent);
        finish();
    }

    /**
     * Needs agreementModel from the 8106 result for the attachment id, so it relies on requestData
     * having loaded it. A non-null parsed result sends 8204, which opens the agreement page; a
     * null or unparsable result only shows a toast.
     */
    private void signAgreement() {
        HashMap<String, Object> params = new HashMap<>(3);
        String method = "order.sign_order_agreement";
        params.put("type", "2");
        params.put("attachmentId", agreementModel.getAttachmentId());
        params.put("orderId", orderId);
        String body = JsonRpc.buildRequestWithSession("1", method, params);
        runInBackground(new MapRequestTask(body, true) {

            @Override
            protected void onSuccess(Map<?, ?> result) {
                hideLoading();
                try {
                    signAgreementModel = JsonUtils.fromJson(result.get("result"),
                            SignAgreementModel.class);
                    if (signAgreementModel != null) {
                        sendEmptyMessage(8204);
                    } else {
                        ToastUtils.showToastText(getApplicationContext(), "数据获取异常，请重试");
                    }
                } catch (Exception e) {
                    ToastUtils.showToastText(getApplicationContext(), "数据获取异常，请重试");
                }
            }

            @Override
            protected void onFailure(Map<?, ?> resultMap) {
                // Failures are left to the base task's handling.
                super.onFailure(resultMap);

            }

        });
    }

    @Override
    protected void handleOtherMessage(Message msg) {
        switch (msg.what) {
            case 8202:
                rootLayout.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
                // The disclosure body is rendered as HTML.
                contentText.setText(Html.fromHtml(riskInvestModel.getContent()));
                // The adapter is attached only once data has arrived, together with the item click
                // listener.
                riskListView.setAdapter(riskAdapter);
                riskListView.setOnItemClickListener(new RiskItemClickListener());
                riskAdapter.addAll(riskList);
                hideLoading();
                break;
            case 8201:  //子揭示书选中和未选中时的事件处理
                LogUtil.debug(TAG, "相应点击事件");
                // Under select-all every row was just set the same way, so the next button follows
                // allAgreed directly.
                if (allAgreed) {
                    agreeView.setBackgroundResource(R.drawable.investconfirm_selected_bg);
                    nextButton.setEnabled(true);
                    riskAdapter.replaceAll(riskList);
                } else {
                    agreeView.setBackgroundResource(R.drawable.investconfirm_unselected_bg);
                    nextButton.setEnabled(false);
                    riskAdapter.replaceAll(riskList);
                }
                break;
            case 8203:
                // The per-item path recomputes from the list. An empty list counts as all
                // selected, so the next button is enabled.
                if (isAllSelected(riskList)) {
                    agreeView.setBackgroundResource(R.drawable.investconfirm_selected_bg);
                    nextButton.setEnabled(true);
                } else {
                    agreeView.setBackgroundResource(R.drawable.investconfirm_unselected_bg);
                    nextButton.setEnabled(false);
                }
                riskAdapter.replaceAll(riskList);
                break;

            case 8204:
                openAgreementPage();
                break;
        }
        super.handleOtherMessage(msg);
    }

    /**
     * 判断是否全部选中
     */
    public boolean isAllSelected(ArrayList<RiskModel> contents) {
        boolean isSelected = true;
        for (int i = 0; i < contents.size(); i++) {
            isSelected &= contents.get(i).getIsselcet();
        }
        return isSelected;
    }

    /**
     * Only rows with style "1" toggle. The row in riskList at the clicked position is flipped, and
     * then 8203 refreshes the check mark and the next button. Any exception, such as a null style
     * in the switch, is printed and dropped.
     */
    private class RiskItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            try {
                RiskModel mRiskModel = (RiskModel) parent.getAdapter().getItem(
                        position);
                if (mRiskModel != null){
                    switch (mRiskModel.getStyle()){
                        case "1":
                            LogUtil.debug(TAG,"item 点击事件gogogogo！！！！！！！！！！！");
                            if (mRiskModel.getIsselcet()) {
                                riskList.get(position).setIsselcet(false);
                                LogUtil.debug(TAG,"item 点击事件gogogogo！！！！！！！！！！！false");
                                sendEmptyMessage(8203);
                            } else {
                                riskList.get(position).setIsselcet(true);
                                LogUtil.debug(TAG,"item 点击事件gogogogo！！！！！！！！！！！true");
                                sendEmptyMessage(8203);
                            }
                            break;
                        default:
                            break;
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onViewClicked(int viewId) {
        switch (viewId) {
            case R.id.risk_root: //是否同意
                LogUtil.debug(TAG, "iAgree=" + allAgreed);
                if (!allAgreed) {
                    allAgreed = true;
                    for (int i = 0; i < riskList.size(); i++) {
                        riskList.get(i).setIsselcet(true);
                    }
                    sendEmptyMessage(8201);
                } else {
                    allAgreed = false;
                    for (int i = 0; i < riskList.size(); i++) {
                        riskList.get(i).setIsselcet(false);
                    }
                    sendEmptyMessage(8201);
                }
                break;
            case R.id.btn_next: //下一步签署交易协议
                if (timeExpired) { //过期处理
                    if ("1".equalsIgnoreCase(isSuperSubProduct)) {
                        // For this kind of product an expired order cannot be restarted here; the
                        // listener passed in dismisses the dialog and closes the screen.
                        showDialogWithButtons("提示",
                                "请联系理财师重新预约",
                                "取消", "确定",
                                new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        DialogUtils.dismissDialog();
                                        finish();

                                    }
                                });
                    } else {
                        // A new Intent, so none of the launching extras are carried to
                        // OrderConfirmActivity, only product_id.
                        Intent intent = new Intent();
                        intent.setClass(RiskInvestActivity.this,
                                OrderConfirmActivity.class);
                        intent.putExtra("product_id", tradeDetail.productId);
                        startActivity(intent);
                        finish();
                    }
                } else {//正常流程

                    signAgreement();
                }
                break;
        }
    }


    /**
     * Maps each row's style to a view type and a layout. Style "1" uses risk_listitem, any other
     * style gets layout id 0, and a style that is not a number makes parseInt throw.
     */
    public void initAdapter() {
        MultiItemTypeSupport<RiskModel> riskViewTypeSupport = new MultiItemTypeSupport<RiskModel>() {
            @Override
            public int getItemViewType(int position, RiskModel source) {
                return viewTypeOf(position, source);
            }

            @Override
            public int getTypeCount() {
                return 1;
            }

            public int viewTypeOf(int position, RiskModel source) {
                return Integer.parseInt(source.getStyle());
            }

            @Override
            public int getItemLayoutId(int position, RiskModel source) {
                return layoutIdOf(position, source);
            }

            public int layoutIdOf(int position, RiskModel source) {
                int layoutId = 0;
                switch (source.getStyle()) {
                    case "1":
                        layoutId = R.layout.risk_listitem;
                        break;
                }
                return layoutId;
            }
        };

        riskAdapter = new SimpleListAdapter<RiskModel>(this, riskList, riskViewTypeSupport) {


            @Override
            protected void convert(ViewHolder holder, RiskModel item) {
                switch (holder.layoutId) {
                    case R.layout.risk_listitem: {
                        if (item.getIsselcet()) {
                            holder.setText2(R.id.risk_item_title,
                                    item.getContent());
                            holder.setBackgroundResource2(R.id.risk_item_agree,
                                    R.drawable.investconfirm_selected_bg);
                        } else {

                            holder.setText2(R.id.risk_item_title,
                                    item.getContent());
                            holder.setBackgroundResource2(R.id.risk_item_agree,
                                    R.drawable.investconfirm_unselected_bg);
                        }
                        break;
                    }
                }
            }

        };
    }

    /**
     * Views are bound and the adapter is built before readExtras() reads the extras and fires the
     * request, since the response handlers use both. The partial wake lock taken here keeps the
     * CPU running until onDestroy releases it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakeLock");
        wakeLock.acquire();
        findViews();
        initAdapter();
        readExtras();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
        wakeLock.release();
    }
}
