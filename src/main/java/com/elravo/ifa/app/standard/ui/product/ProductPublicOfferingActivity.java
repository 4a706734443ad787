/*
 * Shows the detail page of one public fund and runs the checks that come before buying it.
 * onCreate reads the fund code from the intent, and loadFundDetail fetches five data sets in one
 * batch request. Its background callback stores each result in fields and posts handler messages.
 * handleOtherMessage then fills the text views and, through renderDetail and renderFundInfo,
 * places the chart, manager and top-holdings fragments. The buy button walks a chain of account,
 * certification, bank-card, ID and risk checks against UserSession, ending in a dialog or in
 * PublicConfirmActivity, while onResume can refresh UserSession from the server first.
 */
package com.elravo.ifa.app.standard.ui.product;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elravo.ifa.app.standard.AppConfig;
import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.UserSession;
import com.elravo.ifa.app.standard.model.FirstModel;
import com.elravo.ifa.app.standard.model.FundDetailModel;
import com.elravo.ifa.app.standard.model.FundNoticeModel;
import com.elravo.ifa.app.standard.model.FundShareModel;
import com.elravo.ifa.app.standard.model.FundShareMoneyModel;
import com.elravo.ifa.app.standard.model.UserInfoModel;
import com.elravo.ifa.app.standard.model.UserStatusModel;
import com.elravo.ifa.app.standard.photo.image.PhotoSelectionState;
import com.elravo.ifa.app.standard.piwik.PiwikTracking;
import com.elravo.ifa.app.standard.stats.AnalyticsFacade;
import com.elravo.ifa.app.standard.ui.CommonWebActivity;
import com.elravo.ifa.app.standard.ui.MainActivity;
import com.elravo.ifa.app.standard.ui.pay.pay_public.PublicConfirmActivity;
import com.elravo.ifa.app.standard.ui.product.publicfunds.FundHeavilyStocksFragment;
import com.elravo.ifa.app.standard.ui.product.publicfunds.FundManagerFragment;
import com.elravo.ifa.app.standard.ui.product.publicfunds.IncomeChartFragment;
import com.elravo.ifa.app.standard.ui.professional.ProfessionalCenterActivity;
import com.elravo.ifa.app.standard.ui.setting.SettingSecurityActivity;
import com.elravo.ifa.app.standard.ui.view.ListViewInScrollView;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.log.LogUtil;
import com.elravo.king.framework.util.AppPrefs;
import com.elravo.king.framework.util.CommonUtil;
import com.elravo.king.framework.util.DialogUtils;
import com.elravo.king.framework.util.NetworkUtil;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.JsonUtils;
import com.elravo.king.framework.util.StringUtils;
import com.elravo.king.framework.widget.AgreementDialog;
import com.elravo.king.framework.widget.RiskTipDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields below carry data from the background callbacks to the handler. The handler methods
 * therefore read whatever the most recent callback assigned, and they see null or empty values for
 * any entry that failed to parse.
 */
public class ProductPublicOfferingActivity extends BaseHeadActivity {

    /**
     * Shared by renderDetail and renderFundInfo. Each of them begins a fresh transaction into this
     * field, adds its replacements and commits at the end, so the field only holds the transaction
     * of the latest call.
     */
    private FragmentTransaction fragmentTransaction;
    private FragmentManager fragmentManager;

    /**
     * 基金详情
     */
    private static final int REQUEST_FUND_DETAIL = 5006;
    /**
     * 重仓股票
     */
    private static final int REQUEST_FUND_SHARE = 5007;
    /**
     * Id of the notice sub-request in the batch. The response entry carries it back in its id
     * field, and loadFundDetail switches on it like the other REQUEST_FUND_* ids.
     */
    private static final int REQUEST_FUND_NOTICE = 5008;
    /**
     * 基金分红
     */
    private static final int REQUEST_FUND_SHAREMONEY = 5009;
    /**
     * 基金图表
     */
    private static final int REQUEST_FUND_DETAIL_CHART = 5010;
    /**
     * Used as a handler message code, not as a request id. Both outcomes of
     * submitPurchaseAgreement post it, and handleOtherMessage answers it by calling
     * showRiskMismatchDialog.
     */
    private static final int REQUEST_RISK_ASSERT_ERROR = 5011;
    /**
     * Fund code taken from the "id" intent extra. Every sub-request built in
     * buildFundDetailRequest sends it as fundCode, and onNewIntent overwrites it.
     */
    private String fundId = "";

    /**
     * Message code posted once the AU002 result parses into fundDetail. Its branch in
     * handleOtherMessage fills the page, calls renderFundInfo and reveals the content.
     */
    private static final int GET_FUND_DETAIL = 1000;

    /**
     * Sent as the fundCategory parameter of the AU002 detail and AU003 chart sub-requests.
     */
    private String fundCategory = "";
    /**
     * A single chart fragment for the life of the activity. renderDetail sets new arguments on it
     * before each replace into content3.
     */
    private IncomeChartFragment incomeChartFragment = new IncomeChartFragment();
    private RiskTipDialog riskDialog;
    private AgreementDialog agreementDialog;
    private TextView fluctuationLabel;
    private TextView fluctuationValue;
    private TextView netAssetLabel;
    private TextView netAssetValue;
    private TextView increaseLabel;
    private TextView increaseValue;
    private LinearLayout rankLayout;
    private TextView rankText;
    private LinearLayout buyLayout;
    private TextView buySignText;
    private TextView buyRatesText;
    private TextView confirmTimeText;

    /**
     * Both fragments are created once and reused. renderFundInfo hands them their data and
     * replaces them into content4 and content5.
     */
    FundManagerFragment managerFragment = new FundManagerFragment();
    FundHeavilyStocksFragment stocksFragment = new FundHeavilyStocksFragment();
    private TextView redemptionTimeText;
    private TextView createDateText;
    private TextView riskLevelText;
    private TextView fundNumberText;
    private TextView companyText;
    private LinearLayout announcementLayout;
    private ListViewInScrollView announcementList;
    private LinearLayout redPacketLayout;
    private ListViewInScrollView redPacketList;
    private LinearLayout bottomPanel;
    private TextView minSubAmountText;
    private TextView minSubUnitText;
    private LinearLayout buyButton;
    private LinearLayout contentLayout;
    private LinearLayout chartContainer;
    private LinearLayout managerContainer;
    private LinearLayout stockContainer;
    /**
     * Parsed from the chart result's "first" object. renderDetail then sets its bar strings from
     * the result's bot_bar and top_bar keys and passes it to the chart fragment as initFirstModel.
     */
    private FirstModel firstModel;
    /**
     * The raw share and chart results are kept as strings until a handler message renders them.
     * The notice and bonus lists below are parsed inside the batch callback itself.
     */
    String chartJson;
    String shareJson;
    List<FundNoticeModel> noticeList;
    List<FundShareMoneyModel> bonusList;
    FundDetailModel fundDetail;
    /**
     * Output of CommonUtil.parseResult. requestUserInfo passes index 0 to handleErrorCode and,
     * when index 1 is not empty, shows it with index 2 through showResultDialog.
     */
    String[] responseFields;
    /**
     * True when the intent carried isscheme. Leaving the page through the back key or the header
     * back button then opens MainActivity before finishing, and the flag is cleared so this
     * happens only once.
     */
    private boolean fromScheme = false;
    /**
     * Space-separated manager names collected by renderFundInfo and passed to FundBaseInfoActivity
     * as fund_manger_name.
     */
    private String managerNames = "";
    /**
     * The full agreement text is built on the buy path for risk level 5 funds, and
     * submitPurchaseAgreement sends it as the note. The four pieces below are also passed
     * separately to AgreementDialog for display.
     */
    private String agreementText = "";
    private String salutation="";
    private String agreementTitle="";
    private String riskStatement="";
    private String highRiskStatement="";

    /**
     * 提交高风险产品确认内容，完成后进行风险等级校验
     */
    private void submitPurchaseAgreement() {
        // Depends on agreementText having been set on the buy path just before the dialog's
        // confirm calls this method. The answer is not examined: success and failure both post
        // REQUEST_RISK_ASSERT_ERROR, so the risk comparison runs in either case.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("javaMethod", "AT019");
        params.put("applyserial", "");
        params.put("customerName", UserSession.userInfo.getRealName());
        params.put("actionType", "2");
        // The address is turned into a string by concatenation, so a null from NetworkUtil is sent
        // as the text "null".
        params.put("customerIP", NetworkUtil.getIpAddress(this)+"");
        params.put("note",agreementText);
        // Every request in this class uses the same method name and differs only in its javaMethod
        // value and the other parameters.
        String content = JsonRpc.buildRequest("1", "product.fund_need_login_pass", params);
        runInBackground(new MapRequestTask(content, true) {

            @Override
            protected void onSuccess(Map<?, ?> data) {
                // Only the success path calls the superclass handler before posting. The failure
                // override skips the base handling and goes straight to the message.
                super.onSuccess(data);
                sendEmptyMessage(REQUEST_RISK_ASSERT_ERROR);
            }

            @Override
            protected void onFailure(Map<?, ?> result) {
                sendEmptyMessage(REQUEST_RISK_ASSERT_ERROR);
            }

        });
    }

    /**
     * Same AT019 call as submitPurchaseAgreement, but it takes the note from the caller and then
     * opens PublicConfirmActivity on success or failure instead of re-running the risk comparison.
     * The "仍然购买" button of showRiskMismatchDialog calls it, so that dialog does not come back
     * after the user accepts the risk.
     */
    private void submitPurchaseNote(String note) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("javaMethod", "AT019");
        params.put("applyserial", "");
        params.put("customerName", UserSession.userInfo.getRealName());
        params.put("actionType", "2");
        params.put("customerIP", NetworkUtil.getIpAddress(this)+"");
        params.put("note",note);
        String content = JsonRpc.buildRequest("1", "product.fund_need_login_pass", params);
        runInBackground(new MapRequestTask(content, true) {

            @Override
            protected void onSuccess(Map<?, ?> data) {
                goToPublicConfirm();
            }

            @Override
            protected void onFailure(Map<?, ?> result) {
                goToPublicConfirm();
            }

        });
    }

    /**
     * Caches the fragment manager that renderDetail and renderFundInfo begin transactions on, so
     * it has to run before any handler message reaches them. The three containers hold the chart,
     * manager and top-holdings fragments and become visible only when their data arrives.
     */
    private void initViews() {
        fragmentManager = getSupportFragmentManager();
        chartContainer = (LinearLayout) findViewById(R.id.content3);
        managerContainer = (LinearLayout) findViewById(R.id.content4);
        stockContainer = (LinearLayout) findViewById(R.id.content5);

    }

    /**
     * 获取基金详情数据
     */
    private void loadFundDetail() {
        // The batch answer comes back as a list of entries in onDataLoaded. Each entry's id field
        // matches one of the REQUEST_FUND_* ids set in buildFundDetailRequest.
        runInBackground(
                new ListRequestTask(buildFundDetailRequest(), true) {

                    @Override
                    protected void onEmptyResult() {
                        super.onEmptyResult();
                    }

                    @Override
                    protected void onDataLoaded(List<JSONObject> data) {
                        try {


                            responseFields = CommonUtil.parseResult(data);
                            LogUtil.debug("baseactivity", "走到这里！！！！！");
                            // Each case only stores its result, and the two messages posted from
                            // here hand rendering to handleOtherMessage. An entry without an
                            // integer id makes getInt throw, which jumps to the outer catch and
                            // skips every entry after it in the list.
                            for (JSONObject obj : data) {
                                switch (obj.getInt("id")) {
                                    case REQUEST_FUND_DETAIL:

                                        // When JsonUtils.fromJson yields null, no GET_FUND_DETAIL
                                        // message is posted. The content layout then stays hidden,
                                        // and the hideLoading call in handleOtherMessage is never
                                        // reached.
                                        String detailattr = obj.optString("result");
                                        LogUtil.debug("baseactivity", "detailattr=" + detailattr);
                                        fundDetail = JsonUtils.fromJson(detailattr, FundDetailModel.class);
                                        if (fundDetail != null) {
                                            sendEmptyMessage(GET_FUND_DETAIL);
                                        }
                                        break;
                                    case REQUEST_FUND_SHARE:
                                        // Kept raw here. renderFundInfo parses it when the detail
                                        // message is handled.
                                        shareJson = obj.optString("result");
                                        LogUtil.debug("baseactivity", "mShareattr=" + shareJson);
                                        break;
                                    case REQUEST_FUND_NOTICE:
                                        String noticeJson = obj.optString("result");
                                        LogUtil.debug("baseactivity", "attr=" + noticeJson);
                                        // An empty or non-object result makes this constructor
                                        // throw. Only the notice list is then skipped, and the
                                        // other entries in the batch are still parsed.
                                        try {
                                            JSONObject noticeObject = new JSONObject(noticeJson);
                                            // JSONObject.get throws JSONException when
                                            // fundNoticeList is missing, so noticeList keeps its
                                            // earlier value and the announcement section stays
                                            // hidden.
                                            noticeList = JsonUtils.fromJsonList(noticeObject.get("fundNoticeList"), FundNoticeModel.class);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    case REQUEST_FUND_SHAREMONEY:
                                        String bonusJson = obj.optString("result");
                                        LogUtil.debug("baseactivity", "Mattr=" + bonusJson);
                                        try {
                                            // Same pattern as the notice case, reading the
                                            // bonusList key. A parse failure leaves bonusList as
                                            // it was, and the bonus section is not shown.
                                            JSONObject bonusObject = new JSONObject(bonusJson);
                                            bonusList = JsonUtils.fromJsonList(bonusObject.get("bonusList"), FundShareMoneyModel.class);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    case REQUEST_FUND_DETAIL_CHART:
                                        chartJson = obj.optString("result");
                                        LogUtil.debug("baseactivity", "dmDetailchart=" + chartJson);

                                        // optString returns an empty string, never null, when the
                                        // result is missing, so this check passes for every chart
                                        // entry. renderDetail performs the emptiness check
                                        // instead.
                                        if (chartJson != null) {
                                            sendEmptyMessage(1005);
                                        }
                                        break;
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Posts message 5. It is not one of the codes handled in
                            // handleOtherMessage.
                            sendEmptyMessage(5);
                            return;
                        }
                    }
                });
    }

    /**
     * 构建获取基金详情全部数据的请求
     */
    private String buildFundDetailRequest() {
        // All five sub-requests target the same fund code. The bonus and notice requests ask only
        // for page 1 with a page size of 3, so this page shows a short list, and the
        // fund_go_notice and fund_go_share buttons open the full lists in separate activities.
        ArrayList<String> requestIdsList = new ArrayList<String>();
        requestIdsList.add(String.valueOf(REQUEST_FUND_SHAREMONEY));
        requestIdsList.add(String.valueOf(REQUEST_FUND_NOTICE));
        requestIdsList.add(String.valueOf(REQUEST_FUND_SHARE));
        requestIdsList.add(String.valueOf(REQUEST_FUND_DETAIL));
        requestIdsList.add(String.valueOf(REQUEST_FUND_DETAIL_CHART));
        ArrayList<String> methodList = new ArrayList<String>();
        methodList.add("product.fund_need_login_pass");
        methodList.add("product.fund_need_login_pass");
        methodList.add("product.fund_need_login_pass");
        methodList.add("product.fund_need_login_pass");
        methodList.add("product.fund_need_login_pass");
        List<Map<String, Object>> funds = new ArrayList<Map<String, Object>>();
        Map<String, Object> bonusParams = new HashMap<String, Object>();
        bonusParams.put("javaMethod", "AU008");
        bonusParams.put("fundCode", fundId);
        bonusParams.put("currentPage", "1");
        bonusParams.put("pageSize", "3");
        bonusParams.put("fundType", "1");
        Map<String, Object> noticeParams = new HashMap<String, Object>();
        noticeParams.put("javaMethod", "AU007");
        noticeParams.put("fundCode", fundId);
        noticeParams.put("currentPage", "1");
        noticeParams.put("pageSize", "3");
        Map<String, Object> shareParams = new HashMap<String, Object>();
        shareParams.put("javaMethod", "AU005");
        shareParams.put("fundCode", fundId);
        Map<String, Object> detailParams = new HashMap<String, Object>();
        detailParams.put("javaMethod", "AU002");
        detailParams.put("fundCode", fundId);
        detailParams.put("fundCategory", fundCategory);
        Map<String, Object> chartParams = new HashMap<String, Object>();
        chartParams.put("javaMethod", "AU003");
        chartParams.put("fundCode", fundId);
        chartParams.put("fundCategory", fundCategory);
        chartParams.put("month", "-1");
        funds.add(bonusParams);
        funds.add(noticeParams);
        funds.add(shareParams);
        funds.add(detailParams);
        funds.add(chartParams);
        // The three lists passed here are matched by index: 5009 goes with the AU008 map, 5008
        // with AU007, 5007 with AU005, 5006 with AU002 and 5010 with AU003. Reordering one list
        // without the others sends each response to the wrong case in loadFundDetail.
        return JsonRpc.buildBatchRequest(requestIdsList, methodList,
                funds);
    }


// 渲染基金详情图表

    private void renderDetail() {
        // Without parsed fundDetail the category check below treats the fund as category "1". Chart
        // JSON that is empty or unparsable leaves the chart area hidden.
        if (!TextUtils.isEmpty(chartJson)) {
            try {
                // The transaction is begun before parsing. If any of the four keys below is
                // missing, JSONObject.get throws, message 5 is posted and the method returns
                // without committing, so content3 is left untouched.
                fragmentTransaction = fragmentManager.beginTransaction();
                // The chart JSON is parsed into a new JSONObject once per key. The keys first,
                // title, bot_bar and top_bar must all be present for the chart to appear.
                firstModel = JsonUtils.fromJson(new JSONObject(chartJson).get("first"), FirstModel.class);
                String chartTitle = new JSONObject(chartJson).get("title")
                        .toString();
                Object o = new JSONObject(chartJson).get("bot_bar");
                Object o2 = new JSONObject(chartJson).get("top_bar");
                // If "first" does not convert to a FirstModel, no fragment is added, yet the empty
                // transaction is still committed below.
                if (null != firstModel) {

                    if (o != null) {
                        String bot_bar = o.toString();
                        firstModel.setBot_bar(bot_bar);
                    }
                    if (o2 != null) {
                        String top_bar = o2.toString();
                        firstModel.setTop_bar(top_bar);
                    }

                    // Both branches make content3 visible and give the chart fragment the same
                    // product id, model and title. Only the fundCategory argument differs: "2" for
                    // category 2 funds and "1" in every other case.
                    if (fundDetail != null && "2".equals(fundDetail.getFundCategory())) {
                        chartContainer.setVisibility(View.VISIBLE);
                        Bundle chartBundle = new Bundle();
                        chartBundle.putString("product_id", fundId);
                        chartBundle.putSerializable("initFirstModel", firstModel);
                        chartBundle.putString("fundCategory", "2");
                        chartBundle.putString("chart_title", chartTitle);
                        incomeChartFragment.setArguments(chartBundle);
                        fragmentTransaction.replace(R.id.content3, incomeChartFragment);
                    } else {
                        chartContainer.setVisibility(View.VISIBLE);
                        Bundle chartBundle = new Bundle();
                        chartBundle.putString("product_id", fundId);
                        chartBundle.putSerializable("initFirstModel", firstModel);
                        chartBundle.putString("fundCategory", "1");
                        chartBundle.putString("chart_title", chartTitle);
                        incomeChartFragment.setArguments(chartBundle);
                        fragmentTransaction.replace(R.id.content3, incomeChartFragment);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
                sendEmptyMessage(5);
                return;
            }
            // Reached only after all four keys were read. A chart fragment is therefore in place
            // here whenever firstModel parsed.
            fragmentTransaction.commit();
        }

    }

    /**
     * Called only from the GET_FUND_DETAIL branch of handleOtherMessage, which is posted only
     * after fundDetail parsed, so fundDetail is non-null here. It also needs fragmentManager from
     * initViews.
     */
    private void renderFundInfo() {
        fragmentTransaction = fragmentManager.beginTransaction();
        List<FundShareModel> lsList = null;
        String stockRatio = "";
        String updatedate = "";
        if (!TextUtils.isEmpty(shareJson)) {
            // lsList, stockratio and updatedate are read in that order, and getString throws on a
            // missing key. A list parsed before such a failure is still shown, with the empty
            // strings that were not read. For example, a result with lsList but no stockratio
            // shows its stocks with an empty ratio and date.
            try {
                JSONObject shareResult = new JSONObject(shareJson);
                lsList = JsonUtils.fromJsonList(shareResult.get("lsList"), FundShareModel.class);
                stockRatio = shareResult.getString("stockratio");
                updatedate = shareResult.getString("updatedate");
            } catch (JSONException e) {
                e.printStackTrace();
                sendEmptyMessage(5);
            }
            // The holdings section appears only when at least one stock was parsed. Otherwise
            // content5 keeps its layout visibility and no fragment is placed.
            if (lsList != null && lsList.size() > 0) {
                stockContainer.setVisibility(View.VISIBLE);
                stocksFragment.setData(stockRatio, updatedate, lsList);
                fragmentTransaction.replace(R.id.content5, stocksFragment);
            }
        }

        // The manager section needs a non-empty manager list. It also reads the fund code from the
        // base info for the fund_code argument, so a detail with managers but no base info fails
        // here.
        if (null != fundDetail.getMFundManagerList()) {
            if (fundDetail.getMFundManagerList().size() > 0) {
                managerContainer.setVisibility(View.VISIBLE);
                managerFragment.setManagers(fundDetail.getMFundManagerList());
                Bundle managerBundle = new Bundle();
                managerBundle.putString("fund_code", fundDetail.getMFundBaseInfo().getFundCode());
                managerFragment.setArguments(managerBundle);
                fragmentTransaction.replace(R.id.content4, managerFragment);
                // managerNames is appended to and never cleared, so every call adds to it. With
                // managers "A" and "B", one call yields "A B " with a trailing space, and a second
                // call makes it "A B A B ".
                for (int i = 0; i < fundDetail.getMFundManagerList().size(); i++) {
                    managerNames = managerNames + fundDetail.getMFundManagerList().get(i).getFundManager() + " ";
                }
            }

        }
        // One commit covers both the holdings and the manager replacement, so the two sections
        // appear together.
        fragmentTransaction.commit();
    }

    @Override
    public void finish() {
        super.finish();
        // Pending message 4000 is dropped from the queue here and again in onDestroy.
        removeMessages(4000);
    }

//渲染详情界面基金基本信息

    @Override
    protected void handleOtherMessage(Message msg) {
        // Message 1005 comes from the chart entry of loadFundDetail and renders only the chart.
        // GET_FUND_DETAIL renders all other sections, and REQUEST_RISK_ASSERT_ERROR continues the
        // purchase checks.
        if (1005 == msg.what) {
            renderDetail();
        } else if (msg.what == GET_FUND_DETAIL) {
            // The notice and bonus lists used below were filled by the same batch callback that
            // posted this message. A section whose entry failed to parse therefore stays hidden.
            if (null != fundDetail) {
                if (fundDetail.getMFundBaseInfo() != null) {

                    createDateText.setText(fundDetail.getMFundBaseInfo().getFoundDate());
                    riskLevelText.setText(fundDetail.getMFundBaseInfo().getRiskType());
                    fundNumberText.setText(fundDetail.getMFundBaseInfo().getFundScale());
                    companyText.setText(fundDetail.getMFundBaseInfo().getFundCompanyName());
                }
                if (noticeList != null && noticeList.size() > 0) {
                    announcementLayout.setVisibility(View.VISIBLE);
                    announcementList.setOverScrollMode(View.OVER_SCROLL_NEVER);
                    announcementList.setAdapter(new FundNoticeAdapter(this, noticeList));
                    // Taps open FundNoticeDetailActivity for the noticeList item at the tapped
                    // position.
                    announcementList.setOnItemClickListener(new FundNoticeClickListener());
                }
                if (bonusList != null && bonusList.size() > 0) {
                    redPacketLayout.setVisibility(View.VISIBLE);
                    redPacketList.setOverScrollMode(View.OVER_SCROLL_NEVER);
                    redPacketList.setAdapter(new FundShareMoneyAdapter(this, bonusList));
                }
                // Category "2" funds show a seven-day annualised figure and income per ten
                // thousand units. Every other category shows daily change and unit net value, each
                // followed by the net date in brackets.
                if ("2".equals(fundDetail.getFundCategory())) {
                    fluctuationLabel.setText("七日年化");
                } else {
                    fluctuationLabel.setText("日涨幅");
                }
                fluctuationValue.setText(fundDetail.getRiseRatio());
                // The colour comes from the text alone. Any "-" in the value, as in "-0.52%",
                // gives green #4da675, while "1.20%" gives red #e2332f. A null ratio throws here;
                // the one-year profit below follows the same rule.
                if (fundDetail.getRiseRatio().contains("-")) {
                    fluctuationValue.setTextColor(Color.parseColor("#4da675"));
                } else {
                    fluctuationValue.setTextColor(Color.parseColor("#e2332f"));
                }
                if ("2".equals(fundDetail.getFundCategory())) {
                    netAssetLabel.setText("万份收益(" + fundDetail.getNetDate() + ")");
                    netAssetValue.setText(fundDetail.getNetValue());
                } else {
                    netAssetLabel.setText("单位净值(" + fundDetail.getNetDate() + ")");
                    netAssetValue.setText(fundDetail.getNetValue());
                }
                increaseValue.setText(fundDetail.getNearlyAyearProfit());
                if (fundDetail.getNearlyAyearProfit().contains("-")) {
                    increaseValue.setTextColor(Color.parseColor("#4da675"));
                } else {
                    increaseValue.setTextColor(Color.parseColor("#e2332f"));
                }
                // With ranking 12 and a total of 300 this shows "同类季排名:12/300". The text is built
                // by concatenation, so null parts appear as "null".
                rankText.setText("同类季排名:" + fundDetail.getSimilarRanking() + "/" + fundDetail.getSimilarSum());
                buyRatesText.setText(fundDetail.getRatioShow());
                minSubAmountText.setText(fundDetail.getMinSubAmount());
                minSubUnitText.setText("元");
                confirmTimeText.setText("申购确认时间：" + fundDetail.getBuyConfirmDay());
                redemptionTimeText.setText("赎回确认时间：" + fundDetail.getSaleConfirmDay());
                // Titles are set only when base info is present, as in the block above.
                if (fundDetail.getMFundBaseInfo() != null) {
                    showTitles(fundDetail.getMFundBaseInfo().getFundName(),
                            fundDetail.getMFundBaseInfo().getFundCategoryDesc() + "  " + fundDetail.getMFundBaseInfo().getFundCode());
                }

                /**
                 * 此类账户不能购买，置灰购买按钮
                 */
                if ("3".equals(UserSession.userInfo.getFaType()) || "2".equals(UserSession.userInfo.getNoahAccountType())) {
                    buyButton.setBackgroundResource(R.color.common_gray_ccc);
                    buyButton.setEnabled(false);
                }
            }
            // renderFundInfo runs after the text fields are set. Then the content is revealed and
            // the loading view hidden, and this is the only place in this class that calls
            // hideLoading.
            renderFundInfo();
            contentLayout.setVisibility(View.VISIBLE);
            hideLoading();
        } else if (msg.what == REQUEST_RISK_ASSERT_ERROR) {
            // Reached after submitPurchaseAgreement finishes, whatever the server answered, so the
            // risk comparison always follows the agreement dialog.
            showRiskMismatchDialog();
        }
    }


    @Override
    public void onViewClicked(int viewId) {
        switch (viewId) {
            case R.id.offering_go_buy:
                // The purchase is tracked on every tap, before any check. With no user info in
                // UserSession, the tap does nothing else.
                PiwikTracking.trackPurchase("pubtag", "buy", null, null, null, null, null);
                if (null != UserSession.userInfo) {
                    // The checks run in a fixed order, and the first that matches shows its dialog
                    // and stops. The order is: blocked account, customer type "9", no risk test,
                    // bank binding, then ID validity and risk level. Only the last step can reach
                    // PublicConfirmActivity.
                    if ("3".equals(UserSession.userInfo.getFaType())
                            || "2".equals(UserSession.userInfo.getNoahAccountType())) {
                        buyButton.setBackgroundResource(R.color.common_gray_ccc);
                        buyButton.setEnabled(false);
                        break;
                    }
                    // Re-enables the button and restores its main colour for accounts that passed
                    // the first check.
                    buyButton.setBackgroundResource(R.color.com_main_B);
                    buyButton.setEnabled(true);

                    if ("9".equals(UserSession.userInfo.getNoahCustomerType())) {
                        showDialogWithButtons("提示", "购买产品前，请先完成认定", "取消",
                                "去认定", new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        DialogUtils.dismissDialog();
                                        goToProfessionalCenter();
                                    }
                                });
                        return;
                    }

                    if ("0".equals(UserSession.userInfo.getIsTestRisk())) {
                        showDialogWithButtons("提示", "购买产品前，请先完成认定", "取消",
                                "去认定", new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        DialogUtils.dismissDialog();
                                        goToProfessionalCenter();
                                    }
                                });
                        return;
                    }

                    // Bank binding states "1" and "8" let the check pass. State "-1" shows the
                    // card change notice, and any other state, "6" included, shows the
                    // certification prompt.
                    if (!"1".equals(UserSession.userStatus.getIsBindBank()) && !"8".equals(UserSession.userStatus.getIsBindBank())) {
                        if ("-1".equals(UserSession.userStatus.getIsBindBank())) {
                            // 银行卡更换
                            String bankCardNoPartName = "xxxx";
                            try {
                                // Takes the last four characters of the card number, so
                                // "6222000011112222" gives "2222". A null card number or one
                                // shorter than four characters throws, and the text keeps "xxxx".
                                bankCardNoPartName = UserSession.userInfo.bankCardNo.substring(
                                        UserSession.userInfo.bankCardNo.length() - 4,
                                        UserSession.userInfo.bankCardNo.length());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            showTextDialog("提示", "您更换的银行卡（尾号"
                                            + bankCardNoPartName + "）未验证通过，请与理财师联系。", "我知道了"
                            );
                            return;
                        } else if ("6".equals(UserSession.userStatus.getIsBindBank())) {
                            showDialogWithButtons("提示", "购买产品前，请先完成认定", "取消",
                                    "去认定", new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            DialogUtils.dismissDialog();
                                            goToProfessionalCenter();
                                        }
                                    });
                            return;
                        } else {
                            showDialogWithButtons("提示", "购买产品前，请先完成认定", "取消",
                                    "去认定", new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            DialogUtils.dismissDialog();
                                            goToProfessionalCenter();
                                        }
                                    });
                            return;
                        }
                    }
                    // From this point fundDetail and its base info must already be loaded. A tap
                    // that arrives before the detail response reaches these calls with fundDetail
                    // still null.
                    LogUtil.debug("productpublicOFFERING", "model.getMFundBaseInfo().getRiskType()=" + fundDetail.getMFundBaseInfo().getRiskType());
                    if ("1".equals(UserSession.userStatus.getIsSetUserInfo())) {
                        // With user info set, an ID card validity state of "2" stops the purchase
                        // and offers SettingSecurityActivity. No risk check runs in that case.
                        if("2".equals(UserSession.userStatus.getIsSetIdCardValidity())) {
                            showDialogWithButtons("提示", "身份证已过期，请更新后再下单", "取消",
                                    "立即设置", new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            DialogUtils.dismissDialog();
                                            Intent intent = new Intent(ProductPublicOfferingActivity.this, SettingSecurityActivity.class);
                                            startActivity(intent);
                                        }
                                    });
                        }else if ("5".equals(fundDetail.getMFundBaseInfo().getFundRiskLevel())){
                            // For risk level 5 funds, accredited investors (status "1") go
                            // straight to the risk comparison. Other users must first confirm the
                            // agreement dialog, whose button sends agreementText and then runs the
                            // same comparison through the handler.
                            if("1".equals(UserSession.userStatus.getAccreditedInvestorStatus())){
                                showRiskMismatchDialog();
                            }else {
                                agreementTitle = "在购买《" + fundDetail.getMFundBaseInfo().getFundName() + "》前请您确认：";
                                salutation = "尊敬的" + UserSession.userInfo.getRealName();
                                riskStatement = "本人已经清楚我的风险等级为" + UserSession.userInfo.getRiskText() + "，并已知晓该产品风险等级为" + fundDetail.getMFundBaseInfo().getRiskType() + "，本人同意继续购买，并确认嘉禾财富-微嘉禾服务过程中并无引导式销售行为。";
                                highRiskStatement = "本人已清楚本基金产品为高风险" + fundDetail.getMFundBaseInfo().getFundCategoryDesc() + "，我已了解其重点特征，并愿意自行承担投资风险。";
                                // agreementText joins the salutation, title, both statements and a
                                // fixed passage on fees, rights and the 15:00 cut-off. It must be
                                // set here, before the dialog's confirm calls
                                // submitPurchaseAgreement, which reads the field.
                                agreementText = salutation + agreementTitle + riskStatement + highRiskStatement + "本人已清楚本基金产品的申购费、赎回费等交易费用由嘉禾财富收取，我已了解交易费率及重要权利、信息披露内容、方式及频率。" +
                                        "本人已清楚普通投资者相关权利，例如回访等程序安排。本人已阅读基金合同、招募说明书及相关公告等信息。本人已清楚普通投资者投诉方式及纠纷解决安排。" +
                                        "工作日15:00以后提交的申请，视为下一个交易日的交易申请。基金销售服务由嘉禾财富提供，基金销售许可证：000000301。";
                                agreementDialog = new AgreementDialog(ProductPublicOfferingActivity.this, salutation, agreementTitle,
                                        riskStatement, highRiskStatement, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        agreementDialog.dismiss();
                                        submitPurchaseAgreement();
                                    }
                                });
                                agreementDialog.show();
                            }
                        }else {
                            // All other fund risk levels go straight to the comparison, which
                            // opens PublicConfirmActivity when the user's level is at least the
                            // fund's.
                            showRiskMismatchDialog();
                        }
                    } else {
                        // When isSetUserInfo is anything other than "1", the user is sent to
                        // certification before any risk handling.
                        showDialogWithButtons("提示", "购买产品前，请先完成认定", "取消",
                                "去认定", new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        DialogUtils.dismissDialog();
                                        goToProfessionalCenter();
                                    }
                                });
                        return;
                    }
                }

                break;
            case R.id.fund_go_other:

                // Category "2" funds open the per-ten-thousand income history and all others the
                // net value history; both receive the fund code. Before the detail loads, this tap
                // does nothing.
                if (null != fundDetail) {
                    LogUtil.debug("baseactivity", "getFundCategory=" + fundDetail.getFundCategory());
                    if ("2".equals(fundDetail.getFundCategory())) {
                        PiwikTracking.trackPurchase("pubtag", "profit", null, fundDetail.getMFundBaseInfo().getFundName(), fundDetail.getMFundBaseInfo().getFundCode(), null, null);
                        Intent intent1 = new Intent(this, FundMillionRateActivity.class);
                        intent1.putExtra("fund_code", fundDetail.getMFundBaseInfo().getFundCode());
                        startActivity(intent1);
                    } else {
                        PiwikTracking.trackPurchase("pubtag", "networth", null, fundDetail.getMFundBaseInfo().getFundName(), fundDetail.getMFundBaseInfo().getFundCode(), null, null);
                        Intent intent2 = new Intent(this, FundHistoryRateActivity.class);
                        intent2.putExtra("fund_code", fundDetail.getMFundBaseInfo().getFundCode());
                        startActivity(intent2);
                    }
                }
                break;
            case R.id.fund_rank_layout:

                // This case and the ones after it read fundDetail and its base info without a null
                // check, so they depend on the detail having loaded.
                PiwikTracking.trackPurchase("pubtag", "rank", null, fundDetail.getMFundBaseInfo().getFundName(), fundDetail.getMFundBaseInfo().getFundCode(), null, null);
                Intent intentrank = new Intent(this, FundPerformanceActivity.class);
                intentrank.putExtra("fund_code", fundDetail.getMFundBaseInfo().getFundCode());
                LogUtil.debug("baseactivity", "model.getTDate()=" + fundDetail.getTDate());
                // Passes the detail's getTDate value to the performance page as fund_endtime.
                intentrank.putExtra("fund_endtime", fundDetail.getTDate());
                startActivity(intentrank);

                break;
            case R.id.fund_go_profile:

                PiwikTracking.trackPurchase("pubtag", "fundintrod", null, fundDetail.getMFundBaseInfo().getFundName(), fundDetail.getMFundBaseInfo().getFundCode(), null, null);
                Intent intent2 = new Intent(this, FundBaseInfoActivity.class);
                intent2.putExtra("fund_code", fundDetail.getMFundBaseInfo().getFundCode());
                // managerNames holds whatever renderFundInfo collected, or stays empty when no
                // managers were listed.
                intent2.putExtra("fund_manger_name", managerNames);
                Bundle bundle2 = new Bundle();
                bundle2.putSerializable("fund_baseinfor", fundDetail.getMFundBaseInfo());
                intent2.putExtras(bundle2);
                startActivity(intent2);
                break;
            case R.id.fund_go_notice:

                PiwikTracking.trackPurchase("pubtag", "morenotice", null, fundDetail.getMFundBaseInfo().getFundName(), fundDetail.getMFundBaseInfo().getFundCode(), null, null);
                Intent intent3 = new Intent(this, FundNoticeActivity.class);
                intent3.putExtra("fund_code", fundDetail.getMFundBaseInfo().getFundCode());
                startActivity(intent3);
                break;
            case R.id.fund_go_share:

                PiwikTracking.trackPurchase("pubtag", "splitrecord", null, fundDetail.getMFundBaseInfo().getFundName(), fundDetail.getMFundBaseInfo().getFundCode(), null, null);
                Intent intent4 = new Intent(this, FundShareActivity.class);
                intent4.putExtra("fund_code", fundDetail.getMFundBaseInfo().getFundCode());
                startActivity(intent4);
                break;
            default:
                break;
        }
    }

    /**
     * Final step of every purchase path. PublicConfirmActivity receives only the fund code, which
     * it reads from fundDetail's base info, so that has to be loaded.
     */
    final void goToPublicConfirm() {
        Intent intent = new Intent();
        intent.setClass(ProductPublicOfferingActivity.this, PublicConfirmActivity.class);
        intent.putExtra("fundCode", fundDetail.getMFundBaseInfo().getFundCode());
        startActivity(intent);
    }

    /**
     * Every certification prompt on the buy path lands here. pageType "2" is the only extra.
     */
    private void goToProfessionalCenter() {
        Intent intent = new Intent(ProductPublicOfferingActivity.this, ProfessionalCenterActivity.class);
        intent.putExtra("pageType", "2");
        startActivity(intent);
    }

    /**
     * Compares the user's risk level with the fund's and either warns or proceeds to
     * PublicConfirmActivity. REQUEST_RISK_ASSERT_ERROR reaches it through the handler, and the buy
     * path also calls it directly.
     */
    private void showRiskMismatchDialog(){
        // Both levels are parsed as decimal integers, so a null or non-numeric level throws
        // NumberFormatException. With user level 2 and fund level 4 the warning is shown; with
        // user level 4 and fund level 3 PublicConfirmActivity opens at once.
        if (Integer.parseInt(UserSession.userInfo.getRiskLevel()) < Integer.parseInt(fundDetail.getMFundBaseInfo().getFundRiskLevel())) {
            // A level "1" user gets only cancel and risk evaluation, with no way to buy. A higher
            // user level gets risk evaluation and "仍然购买".
            if ("1".equals(UserSession.userInfo.getRiskLevel())) {
                riskDialog = new RiskTipDialog(this, 2,
                        "该产品风险等级为<font color='#f9934e'>"
                                + fundDetail.getMFundBaseInfo()
                                .getRiskType() + "</font>按监管要求已超出您的风险承受能力,如果您仍然购买,需重新进行风险评测",
                        "您的风险评估结果为<font color='#f9934e'>" + UserSession.userInfo.getRiskText() + "</font>", "取消",
                        "风险评测", new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        riskDialog.dismiss();
                    }
                }, new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ProductPublicOfferingActivity.this, CommonWebActivity.class);
                        // When AppConfig.riskEvaluationUrl is empty, the built-in evaluation page
                        // is used instead. The other branch repeats the same choice.
                        if ("".equals(AppConfig.riskEvaluationUrl)) {
                            intent.putExtra("url",
                                    "https://static.wealthapp.example/appview/riskevaluation/index.html");
                        } else {
                            intent.putExtra("url", AppConfig.riskEvaluationUrl);
                        }
                        intent.putExtra("title", "风险评测");
                        startActivity(intent);
                        riskDialog.dismiss();

                    }
                });
                if (null != riskDialog) {
                    if (riskDialog.isShowing()) {
                        return;
                    } else {
                        riskDialog.show();
                    }
                }
            } else {
                riskDialog = new RiskTipDialog(this, 2,
                        "该产品风险等级为<font color='#f9934e'>"
                                + fundDetail.getMFundBaseInfo()
                                .getRiskType() + "</font>按监管要求已超出您的风险承受能力,如果您仍然购买,则视为您愿意承担产品的风险",
                        "您的风险评估结果为<font color='#f9934e'>" + UserSession.userInfo.getRiskText() + "</font>", "风险评测", "仍然购买",
                        new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(ProductPublicOfferingActivity.this, CommonWebActivity.class);
                                if ("".equals(AppConfig.riskEvaluationUrl)) {
                                    intent.putExtra("url",
                                            "https://static.wealthapp.example/appview/riskevaluation/index.html");
                                } else {
                                    intent.putExtra("url",
                                            AppConfig.riskEvaluationUrl);
                                }
                                intent.putExtra("title", "风险评测");
                                startActivity(intent);
                                riskDialog.dismiss();
                            }
                        }, new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        riskDialog.dismiss();
                        // "仍然购买" records a fixed note through submitPurchaseNote. That method
                        // opens PublicConfirmActivity after the call, without a second risk check.
                        submitPurchaseNote("按监管要求已超出您的风险承受能力,如果您仍然购买,则视为您愿意承担产品的风险");
                    }
                });
                if (null != riskDialog) {
                    if (riskDialog.isShowing()) {
                        return;
                    } else {
                        riskDialog.show();
                    }
                }
            }

        } else {
            goToPublicConfirm();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The views and listeners are set up before loadFundDetail is called, because the messages
        // its callback posts write into these view fields.
        super.onCreate(savedInstanceState);
        setPageName("基金详情");
        // getStringExtra returns null when the intent has no "id" extra. The initial empty value
        // is then replaced by null and sent as the fund code.
        fundId = getIntent().getStringExtra("id");
        fromScheme = getIntent().getBooleanExtra("isscheme", false);
        initViews();

        fluctuationLabel = (TextView) findViewById(R.id.fund_fluctuation);
        fluctuationValue = (TextView) findViewById(R.id.fund_fluctuation_value);
        netAssetLabel = (TextView) findViewById(R.id.fund_net_assert);
        netAssetValue = (TextView) findViewById(R.id.fund_net_assert_value);
        increaseLabel = (TextView) findViewById(R.id.fund_increase);
        increaseValue = (TextView) findViewById(R.id.fund_increase_number);
        rankLayout = (LinearLayout) findViewById(R.id.fund_rank_layout);
        rankText = (TextView) findViewById(R.id.fund_rank);
        buyLayout = (LinearLayout) findViewById(R.id.fund_buy_linearlayout);
        buySignText = (TextView) findViewById(R.id.fund_buy_sign);
        buyRatesText = (TextView) findViewById(R.id.fund_buy_rates);
        confirmTimeText = (TextView) findViewById(R.id.fund_confirm_time_length);
        redemptionTimeText = (TextView) findViewById(R.id.redemption_time_length);
        createDateText = (TextView) findViewById(R.id.fund_create_date);
        riskLevelText = (TextView) findViewById(R.id.fund_risk_level);
        fundNumberText = (TextView) findViewById(R.id.fund_number);
        companyText = (TextView) findViewById(R.id.fund_company);
        announcementLayout = (LinearLayout) findViewById(R.id.fund_announcement_layout);
        announcementList = (ListViewInScrollView) findViewById(R.id.fund_announcement_list);
        redPacketLayout = (LinearLayout) findViewById(R.id.fund_red_packet_layout);
        redPacketList = (ListViewInScrollView) findViewById(R.id.fund_red_packet_list);
        bottomPanel = (LinearLayout) findViewById(R.id.bottom_panel);
        minSubAmountText = (TextView) findViewById(R.id.fund_buy_need_number);
        minSubUnitText = (TextView) findViewById(R.id.fund_buy_need_sign);
        buyButton = (LinearLayout) findViewById(R.id.offering_go_buy);
        contentLayout = (LinearLayout) findViewById(R.id.content_layout);
        // Clicks on these ids are handled in onViewClicked.
        bindClickListener(R.id.offering_go_buy);
        bindClickListener(R.id.fund_go_other);
        bindClickListener(R.id.fund_rank_layout);
        bindClickListener(R.id.fund_buy_linearlayout);
        bindClickListener(R.id.fund_go_profile);
        bindClickListener(R.id.fund_go_notice);
        bindClickListener(R.id.fund_go_share);
        // The header back action mirrors onKeyDown. With fromScheme set, it opens MainActivity
        // with the autologin and product flags before finishing; otherwise it only finishes.
        backListener = new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (fromScheme) {
                    Intent intent = new Intent();
                    intent.setClass(ProductPublicOfferingActivity.this, MainActivity.class);
                    intent.putExtra("loginWayFlag", "autologin");
                    intent.putExtra("pageFlag", "product");
                    startActivity(intent);
                    fromScheme = false;
                    finish();
                } else {
                    finish();
                }
            }
        };
        loadFundDetail();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        removeMessages(4000);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // Only the back key with fromScheme set is consumed here and returns true. Every other key
        // goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && fromScheme) {
            Intent intent = new Intent();
            intent.setClass(ProductPublicOfferingActivity.this, MainActivity.class);
            intent.putExtra("loginWayFlag", "autologin");
            intent.putExtra("pageFlag", "product");
            startActivity(intent);
            // Clearing the flag keeps a later back press from opening MainActivity again.
            fromScheme = false;
            finish();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only fundId is taken from the new intent. loadFundDetail is called only from onCreate,
        // so the loaded data, the shown views and fromScheme stay as they were.
        setIntent(intent);
        fundId = getIntent().getStringExtra("id");
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsFacade.setUserId("基金详情");
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsFacade.setChannel("基金详情");
        // User info is refreshed when AppPrefs asks for it or when
        // PhotoSelectionState.selectedIndex is 1001. requestUserInfo resets the index to -1, so
        // the second condition triggers only one refresh.
        if (AppPrefs.isNeedUserInfoAndStatus(this)
                || PhotoSelectionState.selectedIndex == 1001) {
            requestUserInfo();
        }
    }

    private void requestUserInfo() {
        // The index is reset before the request is sent, so a failed request is not retried on the
        // next resume unless AppPrefs still asks for it.
        PhotoSelectionState.selectedIndex = -1;
        runInBackground(new ListRequestTask(buildUserInfoRequest(), false) {

            @Override
            protected void onEmptyResult() {
                super.onEmptyResult();
            }

            @Override
            protected void onDataLoaded(List<JSONObject> data) {

                try {


                    responseFields = CommonUtil.parseResult(data);
                    // handleErrorCode gets index 0 first. When it returns false and index 1 is not
                    // empty, the message is shown and UserSession is left as it was.
                    if (!handleErrorCode(responseFields[0])) {
                        if (!StringUtils.isEmpty(responseFields[1])) {
                            String note = responseFields[1];
                            showResultDialog(responseFields[2], note);
                        } else {
                            // Ids 1004 and 1003 match buildUserInfoRequest. User info goes into
                            // UserSession and is also saved to AppPrefs, while status goes into
                            // UserSession only, and a null parse keeps the previous value. The buy
                            // checks in onViewClicked read these two objects.
                            for (JSONObject obj : data) {
                                switch (obj.getInt("id")) {
                                    case 1004://用户信息
                                        String userinfor = obj.optString("result");
                                        UserInfoModel model = JsonUtils.fromJson(userinfor,
                                                UserInfoModel.class);
                                        if (model != null) {
                                            UserSession.userInfo = model;
                                            AppPrefs.setUserInfo(ProductPublicOfferingActivity.this, userinfor);
                                        }
                                        break;
                                    case 1003://用户状态
                                        String userstatus = obj.optString("result");
                                        UserStatusModel statusModel = JsonUtils.fromJson(userstatus,
                                                UserStatusModel.class);
                                        if (statusModel != null) {
                                            UserSession.userStatus = statusModel;
                                        }
                                        break;
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    sendEmptyMessage(5);
                    return;
                }
            }

        });
    }

    /**
     * The id, method and parameter lists are matched by index: 1004 goes with user.get_user_info
     * and 1003 with user.get_user_status, each with an empty parameter map. Reordering one list
     * without the others sends each result to the wrong case in requestUserInfo.
     */
    private String buildUserInfoRequest() {
        List<String> idList = new ArrayList<String>(2);
        idList.add("1004");
        idList.add("1003");
        List<String> methodList = new ArrayList<String>(2);
        methodList.add("user.get_user_info");
        methodList.add("user.get_user_status");
        List<Map<String, Object>> paramList = new ArrayList<Map<String, Object>>(
                2);
        Map<String, Object> para1Item = new HashMap<String, Object>(1);
        paramList.add(para1Item);
        Map<String, Object> para2Item = new HashMap<String, Object>(4);
        paramList.add(para2Item);
        return JsonRpc.buildBatchRequest(idList, methodList, paramList);
    }

    /**
     * The tapped position indexes noticeList, the same list given to the adapter in
     * handleOtherMessage. An out-of-range position or any other exception is printed, and the tap
     * is ignored.
     */
    private class FundNoticeClickListener implements OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                long arg3) {

            try {
                FundNoticeModel model = noticeList.get(position);
                if (null != model) {
                    Intent intent = new Intent(ProductPublicOfferingActivity.this,
                            FundNoticeDetailActivity.class);
                    Bundle extras = new Bundle();
                    extras.putSerializable("fund_notice", model);
                    intent.putExtras(extras);
                    startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

}
