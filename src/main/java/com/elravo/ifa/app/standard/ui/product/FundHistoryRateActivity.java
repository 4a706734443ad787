/*
 * Shows a fund's history list. onCreate reads fund_code, binds a list adapter over rates and
 * starts loadRates. The background request parses netValueList and passes the outcome to the
 * activity's handler as message 3000 with the rows or 3001 with error text. handleOtherMessage
 * then fills the list or shows a toast. FundMillionRateActivity reuses all of this and changes
 * only getPageTitle.
 */
package com.elravo.ifa.app.standard.ui.product;

import android.os.Bundle;
import android.os.Message;
import android.widget.ListView;
import android.widget.Toast;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.FundMillionProfitModel;
import com.elravo.king.framework.adapter.SimpleListAdapter;
import com.elravo.king.framework.adapter.ViewHolder;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.JsonUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 公募基金历史净值（净值日期、单位净值、涨跌幅），由基金详情页"fund_go_other"进入，extra: fund_code
 */
public class FundHistoryRateActivity extends BaseHeadActivity {

    /**
     * Keeps the empty string when the intent has no fund_code, so the request still has a value to
     * send.
     */
    protected String fundCode = "";

    /**
     * Backing list for rateAdapter; its rows are swapped through replaceAll when data arrives.
     */
    private ArrayList<FundMillionProfitModel> rates = new ArrayList<FundMillionProfitModel>();

    private SimpleListAdapter<FundMillionProfitModel> rateAdapter;

    /** 页面标题 */
    protected String getPageTitle() {
        return "历史净值";
    }

    private void loadRates() {
        // Shown before the request; the success and failure paths both call hideLoading.
        showLoading();
        Map<String, String> args = new HashMap<String, String>(4);
        args.put("fundCode", fundCode);
        // Only the first page of 30 entries is requested; nothing loads further pages.
        args.put("currentPage", "1");
        args.put("pageSize", "30");
        args.put("javaMethod", "");
        String url = JsonRpc.buildRequest("1", "product.fund_need_login_pass", args);
        runInBackground(new MapRequestTask(url, false) {

            @Override
            protected void onSuccess(Map<?, ?> result) {
                hideLoading();
                try {
                    // result must be a JSON object with a netValueList string; a missing key or
                    // unparsable text throws and falls into the catch.
                    String dataString = new JSONObject(result.get("result").toString()).getString("netValueList");
                    List<FundMillionProfitModel> list = JsonUtils.fromJsonList(dataString, FundMillionProfitModel.class);
                    if (list != null) {
                        // Handing the list to the handler keeps every adapter update inside
                        // handleOtherMessage.
                        sendMessageWithObject(3000, list);
                    } else {
                        sendMessageWithObject(3001, "历史净值加载失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    sendMessageWithObject(3001, "历史净值加载失败");
                }
            }

            @Override
            protected void onFailure(Map<?, ?> result) {
                hideLoading();
                // The loading view is hidden first, then the base class's failure handling runs.
                super.onFailure(result);
            }
        });
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void handleOtherMessage(Message msg) {
        if (msg.what == 3000) {
            rateAdapter.replaceAll((List<FundMillionProfitModel>) msg.obj);
        } else if (msg.what == 3001) {
            Toast.makeText(this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(getPageTitle());
        setPageName(getPageTitle());
        // The extra is read only when present, so the empty default is never replaced by null.
        if (getIntent().getStringExtra("fund_code") != null) {
            fundCode = getIntent().getStringExtra("fund_code");
        }
        ListView rateList = (ListView) findViewById(R.id.fund_rate_list);
        // Each row shows the entry's date, net value and income ratio.
        rateAdapter = new SimpleListAdapter<FundMillionProfitModel>(this, R.layout.fund_rate_item, rates) {
            @Override
            protected void convert(ViewHolder helper, FundMillionProfitModel item) {
                helper.setText2(R.id.fund_net_date, item.getNetDate());
                helper.setText2(R.id.fund_net_value, item.getNetValue());
                helper.setText2(R.id.fund_income_ratio, item.getHf_incomeratio());
            }
        };
        rateList.setAdapter(rateAdapter);
        // The adapter must exist before loading starts, because message 3000 writes into it.
        loadRates();
    }
}
