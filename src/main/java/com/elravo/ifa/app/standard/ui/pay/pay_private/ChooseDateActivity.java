/*
 * Shows a one-column list of trade dates passed in as JSON and returns the one the user taps.
 * onCreate parses the "time_array" extra into the list and the optional "select_time" extra into
 * the current choice, and only then builds the list. Each row shows a check icon when its key
 * matches the current choice. Tapping a row sets RESULT_OK with the row's key and value as
 * "pay_date_key" and "pay_date_value" and finishes.
 */
package com.elravo.ifa.app.standard.ui.pay.pay_private;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.PrivateRedeemModel;
import com.elravo.ifa.app.standard.stats.AnalyticsFacade;
import com.elravo.ifa.app.standard.ui.view.EmptyRecyclerView;
import com.elravo.ifa.app.standard.ui.view.RecyclerViewDivider;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.util.JsonUtils;
import com.elravo.king.framework.util.StringUtils;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ChooseDateActivity extends BaseHeadActivity {
    private EmptyRecyclerView recyclerView;
    private com.zhy.adapter.recyclerview.CommonAdapter<PrivateRedeemModel.TradeDatesBean> adapter;
    /**
     * Starts as an empty list so the adapter still gets a list when the activity has no intent or
     * no "time_array" extra.
     */
    private List<PrivateRedeemModel.TradeDatesBean> dates = new ArrayList<>();
    /**
     * The date chosen earlier, or null. Rows are matched to it by key only, so no row is checked
     * while it is null.
     */
    private PrivateRedeemModel.TradeDatesBean selectedDate;
    private String timeArrayJson;
    private String selectTimeJson;

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageName("赎回交易日");
        updateTitle("赎回交易日");

        if (getIntent() != null) {
            timeArrayJson = getIntent().getStringExtra("time_array");
            selectTimeJson = getIntent().getStringExtra("select_time");

            if (!StringUtils.isEmpty(timeArrayJson)) {
                // The adapter is built later with this exact list object, so the parsing has to
                // finish before initDateList runs.
                dates = JsonUtils.fromJsonList(timeArrayJson, PrivateRedeemModel.TradeDatesBean.class);
            } else {
                dates = new ArrayList<>();
            }

            if (!StringUtils.isEmpty(selectTimeJson)) {
                selectedDate = JsonUtils.fromJson(selectTimeJson, PrivateRedeemModel.TradeDatesBean.class);
            }

        }

        // Runs after the extras are parsed because the adapter and the row binding read dates and
        // selectedDate.
        initDateList();
    }

    private void initDateList() {

        recyclerView = (EmptyRecyclerView) this.findViewById(R.id.emptyrecyclerview);
        adapter = new com.zhy.adapter.recyclerview.CommonAdapter<PrivateRedeemModel.TradeDatesBean>(this, R.layout.choose_date_item_pri, dates) {

            @Override
            protected void convert(ViewHolder holder, final PrivateRedeemModel.TradeDatesBean item, int position) {
                holder.setText(R.id.choose_date, item.getValue());
                if (selectedDate != null) {
                    // Compares keys, not display values, so two rows with equal keys would both
                    // show the check icon.
                    if (selectedDate.getKey().equals(item.getKey()))
                        holder.setVisible(R.id.choose_icon, true);
                    else
                        holder.setVisible(R.id.choose_icon, false);
                } else {
                    holder.setVisible(R.id.choose_icon, false);
                }

                holder.setOnClickListener(R.id.ll_choose, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        // These extra names are the ones PrivateRedeemActivity reads back for
                        // request code 101.
                        intent.putExtra("pay_date_key", item.getKey());
                        intent.putExtra("pay_date_value", item.getValue());
                        // Returning RESULT_OK together with the intent is what makes the caller
                        // store the date; backing out gives no result.
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
            }
        };

        // A span count of 1 makes the grid a plain vertical list.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new RecyclerViewDivider(this, 0, 1, getResources().getColor(R.color.com_space_line)));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The same channel is set on both pause and resume, so it is already set again when the
        // screen comes back.
        AnalyticsFacade.setChannel("选择日期");
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsFacade.setChannel("选择日期");
    }
}
