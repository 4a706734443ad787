/*
 * Shows an IncomeChart with a title, bound first to a FirstModel from the arguments. When the
 * chart asks for a tab through loadPage, requestChartData maps the tab to a month span, sends a
 * JSON-RPC request and parses the result into a FirstModel. That model is posted with its tab
 * index to onMessage, which hides the progress dialog and gives the model to that tab. bindViews
 * must run before readArguments, which writes into the chart and title views.
 */
package com.elravo.ifa.app.standard.ui.product.publicfunds;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.FirstModel;
import com.elravo.king.framework.app.BaseFragment;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.JsonUtils;
import com.elravo.king.framework.widget.IncomeChart;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IncomeChartFragment extends BaseFragment implements IncomeChart.PageLoadListener {

    private IncomeChart chart;

    private TextView chartTitle;

    /**
     * Index of the last tab requested; it is set before the request is sent.
     */
    private int period;
    private String productId;
    private FirstModel firstModel;
    private String fundCategory = "";

    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            productId = bundle.getString("product_id");
            firstModel = (FirstModel)bundle.getSerializable("initFirstModel");
            fundCategory = bundle.getString("fundCategory");
            String title = bundle.getString("chart_title");
            // The initial model is bound only when arguments exist; without them the chart starts
            // empty.
            chart.bindModel(firstModel, fundCategory);
            chartTitle.setText(title);
        }

    }

    private void bindViews(View view) {
        chartTitle = (TextView)view.findViewById(R.id.txt_chart_title);
        chart = (IncomeChart)view.findViewById(R.id.income_chart);
        chart.setIncomeChartClickListener(this);
    }

    private void requestChartData(final int period) {
        this.period = period;
        // Tab to month span: 0 → "-1", 1 → "-3", 2 → "-6", 3 → "-12"; any other index keeps "-1".
        // For example, tab 2 sends "-6".
        String month = "-1";
        switch (period) {
            case 0:
                month = "-1";
                break;
            case 1:
                month = "-3";
                break;
            case 2:
                month = "-6";
                break;
            case 3:
                month = "-12";
                break;
            default:
                break;
        }

        // Shown here and hidden in onMessage when the result is posted.
        showProgressDialog();
        // 请求参数列表
        HashMap<String, String> params = new HashMap<>();
        params.put("javaMethod", "AU003");
        params.put("fundCode", productId);
        // The request always sends an empty fundCategory, not the one read from the arguments.
        params.put("fundCategory", "");
        params.put("month", month);
        String request = JsonRpc.buildRequest("1", "product.fund_need_login_pass", params);
        execute(new MapRequestTask(request) {
            @SuppressWarnings("rawtypes")
            @Override
            protected void onResult(Map<?, ?> map) {
                String resultJson = map.get("result").toString();
                FirstModel model = null;
                try {
                    // JSONObject.get throws when a key is missing, so a missing bot_bar, top_bar
                    // or first key leaves model null; onMessage then only hides the progress
                    // dialog.
                    Object bot_bar = (new JSONObject(resultJson)).get("bot_bar");
                    Object top_bar = (new JSONObject(resultJson)).get("top_bar");
                    model = JsonUtils.fromJson((new JSONObject(resultJson)).get("first"), FirstModel.class);
                    if (bot_bar != null) {
                        model.setBot_bar(bot_bar.toString());
                    }
                    if (top_bar != null) {
                        model.setTop_bar(top_bar.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The captured period parameter, not the period field, is posted, so a slow reply
                // still pairs with the tab that asked for it.
                postMessage(1000, Pair.create(period, model));
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.incomerechartfragment, null);
        bindViews(rootview);
        readArguments();
        return rootview;
    }

    @Override
    protected void onMessage(Message msg) {
        hideProgressDialog();
        switch (msg.what) {

            case 1000:
                @SuppressWarnings("unchecked")
                Pair<Integer, FirstModel> result = (Pair<Integer, FirstModel>)msg.obj;
                FirstModel firstModel = result.second;
                if (firstModel != null) {
                    // The model goes to the tab that made the request.
                    chart.setTabModel(result.first, firstModel);
                }
                break;
        }
    }

    @Override
    public void loadPage(int currentPosition) {
        requestChartData(currentPosition);
    }
}
