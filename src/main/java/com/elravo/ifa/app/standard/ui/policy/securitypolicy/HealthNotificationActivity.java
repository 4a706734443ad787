/*
 * Shows one insurance product's health questions and turns the answers into a notice string before
 * placing the order. onCreate reads the product id and policy model from the intent extras, and
 * initViews binds the list to the shared healthTests list and starts loadHealthList. The
 * background callbacks fill that list and post message 2000 or 3001, which handleOtherMessage
 * turns into a visible list or a toast. The next button runs onNextClick, which either blocks the
 * purchase or builds the answer string, tracks it and calls submitNotice.
 */
package com.elravo.ifa.app.standard.ui.policy.securitypolicy;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.HealthTestModel;
import com.elravo.ifa.app.standard.model.SecurityPolicyModel;
import com.elravo.ifa.app.standard.piwik.PiwikTracking;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.JsonUtils;
import com.elravo.king.framework.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class HealthNotificationActivity extends BaseHeadActivity {
    private LinearLayout contentLayout;
    private ListView listView;
    private HealthNotificationAdapter adapter;
    /**
     * The adapter and the load callback share this list; it is cleared and refilled in place, so
     * the adapter keeps the same list object.
     */
    ArrayList<HealthTestModel> healthTests = new ArrayList<HealthTestModel>();
    private String emptyText = "";
    private String productId  = "";//productId
    private SecurityPolicyModel policyModel;
    /**
     * The parse failures set this before posting 3001, but onFailure does not, so on a request
     * failure the toast shows any text left from an earlier failure, or nothing while it is still
     * null.
     */
    String errorMessage;
    /**
     * onNextClick builds this fresh and submitNotice reads it, so submitNotice only works after
     * onNextClick has filled it.
     */
    private StringBuilder answerBuilder;
    private Button nextButton;

    private void initViews() {
        contentLayout = (LinearLayout) findViewById(R.id.content_ll);
        listView = (ListView) findViewById(R.id.notifition_question_listview);
        nextButton = (Button) findViewById(R.id.notifition_next_btn);
        nextButton.setOnClickListener(new View.OnClickListener() { 

			@Override
			public void onClick(View v) {
				onNextClick();
			} 
		});

        adapter = new HealthNotificationAdapter(this, healthTests);
        listView.setAdapter(adapter);
        loadHealthList();
    }

    private void submitNotice() {
        // The answers go into the model's notice field, and uiHandler is passed so the order's
        // results come back through this activity's message handling.
        policyModel.notice = answerBuilder.toString();
        new SecurityPolicyOrder(this, uiHandler).placeOrder(policyModel);
    }

    @Override
    protected void handleOtherMessage(Message msg) {
        switch (msg.what) {
            case 2000:
                contentLayout.setVisibility(View.VISIBLE);
                // The adapter already holds healthTests, so a data-changed notice is enough after
                // a load.
                adapter.notifyDataSetChanged();
                break;
            case 3001:
                if (!StringUtils.isEmpty(errorMessage)) {
                    showShortToast(errorMessage);
                }
                break;
        }
    }

    protected void loadHealthList() {
        HashMap<String, String> params = new HashMap<String, String>(1);
        params.put("finance_product_id", productId);
        final String url = JsonRpc.buildRequest("1", "finance_product.insurance_health_list", params);
        runInBackground(new MapRequestTask(url, true) {
            @Override
            protected void onSuccess(Map<?, ?> map) {
                try {
                    JSONObject jsonObject = new JSONObject(map.get("result").toString());
                    String items = jsonObject.getString("items");
                    // Missing items, an empty parsed list and any parse exception all set the same
                    // failure text and post 3001.
                    if (!TextUtils.isEmpty(items)) {
                        List<HealthTestModel> result = JsonUtils.fromJsonList(items, HealthTestModel.class);
                        if (result == null || result.size() == 0) {
                            errorMessage = "数据请求失败";
                            sendEmptyMessage(3001);
                        } else {
                            healthTests.clear();
                            healthTests.addAll(result);
                            for (int i = 0; i < healthTests.size(); i++) {
                                // Every question starts at tag 0, and onNextClick treats tag 1 as
                                // a failing answer.
                                healthTests.get(i).setTag(0);
                            }
                            sendEmptyMessage(2000);
                        }
                    } else {
                        errorMessage = "数据请求失败";
                        sendEmptyMessage(3001);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    errorMessage = "数据请求失败";
                    sendEmptyMessage(3001);
                }
            }

            @Override
            protected void onFailure(Map<?, ?> map) {
                sendEmptyMessage(3001);
                super.onFailure(map);
            }
        });
    }

    protected void onNextClick() {
        answerBuilder = new StringBuilder();
        for (int i = 0; i < healthTests.size(); i++) {
            // The first question tagged 1 shows a dialog and returns, so nothing is tracked or
            // submitted; any other tag is recorded as answer 0.
            if (1 == healthTests.get(i).getTag()) {
            	showTextDialog("温馨提示", "被保人未达到健康要求，暂时无法购买此产品", "我知道了");
                return;
            } else {
                answerBuilder.append(healthTests.get(i).getInsurance_health_id());
                // Entries are written as id:0 with a semicolon between them and none after the
                // last, so ids 11 and 12 give 11:0;12:0. With no questions the answer is empty and
                // the order is still submitted.
                if (i != healthTests.size() - 1) {
                    answerBuilder.append(":").append("0;");
                } else {
                	answerBuilder.append(":").append("0");
                }
            }
        }

        Map<String, String> parent = new HashMap<String, String>();
        parent.put("answer", answerBuilder.toString());
        PiwikTracking.trackPurchase("insurpay", "surehealthnotice", null, "", policyModel.productId, null, parent);
        submitNotice();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("健康告知书");
        setPageName("健康告知书");
        // If the extras are missing or the cast fails, the exception is only printed and initViews
        // never runs, so no views are wired and nothing is loaded.
        try {
            Bundle bundle = getIntent().getExtras();
            productId = bundle.getString("finance_product_id");
            policyModel = (SecurityPolicyModel) bundle.getSerializable("securityModel");
            initViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean hasLocalData() {
        // The progress dialog is hidden before deferring to the base class's check.
        hideProgressDialog();
        return super.hasLocalData();
    }
}
