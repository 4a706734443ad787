/*
 * Shows the holdings detail for one public fund and lets the user buy or redeem it. onCreate reads
 * the fund from the JSON extra "item_detail" and the optional "history" flag, then requests the
 * server detail. The reply is parsed off the UI thread and drawn on the UI thread by renderDetail.
 * renderDetail fills the title, enables the two buttons from server flags and swaps three detail
 * fragments into their containers. After a buy or redeem screen returns RESULT_OK, the detail is
 * requested again; JSON parse errors are turned into message 3002, which shows a toast.
 */
package com.elravo.ifa.app.standard.ui.invest_wm.investdetail_public;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.MyInvestmentModel;
import com.elravo.ifa.app.standard.model.PublicInvestDetailModel;
import com.elravo.ifa.app.standard.piwik.PiwikTracking;
import com.elravo.ifa.app.standard.ui.invest_wm.investdetail.InvestDetailFragment;
import com.elravo.ifa.app.standard.ui.invest_wm.investdetail.InvestSubDetailFragment;
import com.elravo.ifa.app.standard.ui.invest_wm.investdetail.InvestTabFragment;
import com.elravo.ifa.app.standard.ui.pay.pay_public.PublicConfirmActivity;
import com.elravo.ifa.app.standard.ui.pay.pay_public.PublicRedeemOrderActivity;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.util.GsonUtil;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.JsonUtils;
import com.elravo.king.framework.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述： 公募存续
 */


public class InvestPublicProjectDetailActivity extends BaseHeadActivity {

    /**
     * Fund name, category description and code are copied from the passed-in investment in
     * onCreate; they feed the title and every detail request.
     */
    private String fundName;
    private String fundCategory;
    private String fundCode;
    /**
     * Holds "1" when opened from the history list. It is left out of the request when it is null
     * or empty.
     */
    private String history;
    InvestDetailFragment investDetailFragment;
    ScrollView scrollView;
    InvestSubDetailFragment investSubDetailFragment;
    InvestTabFragment investTabFragment;
    private FragmentTransaction fragmentTransaction;
    private TextView redeemView;
    private TextView buyView;
    /**
     * Stays null until the first successful reply has been rendered; both click listeners read the
     * fund code from it.
     */
    private PublicInvestDetailModel detailModel;
    MyInvestmentModel investment;
    /**
     * Written on the worker thread just before message 3002 is sent, and read by
     * handleOtherMessage to build the toast.
     */
    String errorMessage;

    /**
     * The query is built from the fundCode field and the investment's coin-fund flag; the code
     * argument is not read.
     */
    private void requestProjectDetail(String code) {


        Map<String, Object> params = new HashMap<>();


        //公募存续 详情
        params.put("javaMethod", "AC033");
        params.put("fundCode", fundCode);
        params.put("ifCoinFund", investment.getIfCoinFund());
        if (StringUtils.isNotEmpty(history)) {
            params.put("history", history);
        }

        // Wraps the params in a session-bound JSON-RPC call with id "1" to
        // product.fund_need_login_pass, the same method the other screens use with different
        // javaMethod codes.
        String request = JsonRpc.buildRequestWithSession("1", "product.fund_need_login_pass",
                params);


        runInBackground(new MapRequestTask(request, true) {
            @Override
            protected void onSuccess(Map<?, ?> data) {
                super.onSuccess(data);
                try {
                    // The reply nests the payload twice: data's "result" is a JSON string whose
                    // own "result" member holds the detail that is handed to renderDetail.
                    final JSONObject object = new JSONObject(data.get("result")
                            .toString());
                    if (object != null) {
                        // Views and fragments may only be touched on the main thread, so rendering
                        // is posted there instead of running in the callback.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    renderDetail(object.get("result").toString());
                                } catch (JSONException e) {
                                    errorMessage = "数据解析异常";
                                    sendEmptyMessage(3002);
                                }

                            }
                        });

                    }

                } catch (JSONException e) {
                    errorMessage = "数据解析异常";
                    sendEmptyMessage(3002);

                }
            }


            @Override
            protected void onFailure(Map<?, ?> object) {
                super.onFailure(object);
            }
        });

    }

    private void renderDetail(String s) {
        // Subtitle joins category and code, for example "Equity | 000001".
        showMessage(fundName, fundCategory + " | " + fundCode);
        detailModel = GsonUtil.fromJson2(s, PublicInvestDetailModel.class);
        redeemView.setVisibility(View.VISIBLE);
        buyView.setVisibility(View.VISIBLE);
        // Only the exact string "1" enables a button; null, "0" or any other value leaves it
        // visible but disabled.
        if ("1".equals(detailModel.getRedeemAuth())) {
            redeemView.setEnabled(true);

        } else {
            redeemView.setEnabled(false);
        }
        if ("1".equals(detailModel.getTheAshFlag())) {
            buyView.setEnabled(true);
        } else {
            buyView.setEnabled(false);
        }

        // Each fragment receives its slice of the detail re-serialized as JSON, so the fragments
        // parse their own data.
        investDetailFragment = new InvestDetailFragment(GsonUtil.toJson2(detailModel.getDetail()));
        investTabFragment = new InvestTabFragment(fundCode, true);
        investSubDetailFragment = new
                InvestSubDetailFragment(GsonUtil.toJson2(detailModel.getSubDetail()),
                fundCode, true);

        try {
            // All three containers are replaced in one transaction, so a refresh after
            // onActivityResult swaps in new fragments instead of stacking them.
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fl_invest_info, investDetailFragment);
            fragmentTransaction
                    .replace(R.id.fl_subdetail, investSubDetailFragment);
            fragmentTransaction.replace(R.id.fl_history_info, investTabFragment);
            // The reply can arrive after the activity has saved its state, where a plain commit
            // throws IllegalStateException; this variant commits anyway, and such a change can be
            // lost on restore.
            fragmentTransaction.commitAllowingStateLoss();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {

        scrollView = (ScrollView) findViewById(R.id.scrollview);
        redeemView = (TextView) findViewById(R.id.tv_redeem);
        buyView = (TextView) findViewById(R.id.tv_buy);


        redeemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons log a purchase event with action "sell" or "buy" before starting
                // the order screen. Request code 0 is used so that onActivityResult reloads the
                // detail.
                PiwikTracking.trackPurchase("pubsubt", "sell", null, "赎回", detailModel
                        .getFundcode(), null, null);
                Intent toredeem = new Intent(InvestPublicProjectDetailActivity.this,
                        PublicRedeemOrderActivity.class);
                toredeem.putExtra("fundCode", detailModel
                        .getFundcode());
                startActivityForResult(toredeem, 0);
            }
        });

        buyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                PiwikTracking.trackPurchase("pubsubt", "buy", null, "买入", detailModel
                        .getFundcode(), null, null);
                Intent topay = new Intent(InvestPublicProjectDetailActivity.this,
                        PublicConfirmActivity.class);
                topay.putExtra("fundCode", detailModel
                        .getFundcode());
                startActivityForResult(topay, 0);
            }
        });
    }


    @Override
    protected void handleOtherMessage(Message msg) {
        // Only message 3002 is handled, and the toast appears only when errorMessage holds text.
        if (3002 == msg.what) {

            if (!StringUtils.isEmpty(errorMessage)) {
                showShortToast(errorMessage);
            }
        }
    }

    public void showMessage(String project, String projectDetail) {
        showTitles(project, projectDetail);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any screen started for result that returns RESULT_OK triggers a fresh detail request.
        // The request code is not checked.
        if (resultCode == RESULT_OK) {
            requestProjectDetail(fundCode);

        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageName("公募存续详情");
        String detailProductJson = getIntent().getStringExtra("item_detail");
        history = getIntent().getStringExtra("history");


        // A missing or unparsable "item_detail" extra leaves investment unusable, and the reads
        // below depend on it.
        investment = JsonUtils.fromJson(detailProductJson, MyInvestmentModel.class);

        fundName = investment.getFundname();
        fundCategory = investment.getFundCategoryDesc();
        fundCode = investment.getFundcode();

        initViews();
        requestProjectDetail(fundCode);

    }
}
