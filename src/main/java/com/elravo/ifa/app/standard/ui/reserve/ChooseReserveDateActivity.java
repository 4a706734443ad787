/*
 * Shows a list of candidate payment dates passed in as JSON, marks one as preselected, and hands
 * the tapped date back to the caller as an activity result. onCreate reads the "time_array",
 * "pay_positon" and "company_info" extras. It parses the dates and builds one footer row per
 * company entry, marks the entry at payPosition as selected, and builds the adapter. The list is
 * not attached right away: a message posted with a one-second delay reaches handleOtherMessage,
 * which sets the adapter and click listener, reveals the choice layout and hides the loading
 * indicator. DateItemClickListener puts the key, value and position of the tapped entry into the
 * result intent and finishes.
 */
package com.elravo.ifa.app.standard.ui.reserve;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.CompanyInfoModel;
import com.elravo.ifa.app.standard.model.ReserveDateModel;
import com.elravo.ifa.app.standard.stats.AnalyticsFacade;
import com.elravo.ifa.app.standard.ui.view.ListViewInScrollView;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.log.LogUtil;
import com.elravo.king.framework.util.JsonUtils;
import com.elravo.king.framework.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ChooseReserveDateActivity extends BaseHeadActivity {

    /**
     * Message what code posted from onCreate; handleOtherMessage reacts only to this value.
     */
    private static final int CHOOSED_DATE_WHAT = 3000;

    private ListViewInScrollView dateListView;
    private LinearLayout chooseLayout;
    private LinearLayout bottomLayout;
    /**
     * Starts as an empty list so the size check in onCreate still works when no "time_array" extra
     * arrives; replaced by the parsed list otherwise.
     */
    private List<ReserveDateModel> dateList = new ArrayList<ReserveDateModel>();
    private String timeArrayJson = "";
    /**
     * Index into dateList of the entry shown as selected when the screen opens; defaults to 0 when
     * the extra is absent.
     */
    private int payPosition = 0;
    private ReserveDateAdapter adapter;
    private String companyInfoJson = "";
    private List<CompanyInfoModel> companyInfos = new ArrayList<CompanyInfoModel>(1);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setPageName("预计支付时间");
        updateTitle("预计支付时间");

        if (getIntent() != null) {
            timeArrayJson = getIntent().getStringExtra("time_array");
            payPosition = getIntent().getIntExtra("pay_positon", 0);
            companyInfoJson = getIntent().getStringExtra("company_info");
            // Parsing only happens for a non-empty string; otherwise dateList keeps its empty
            // initial value and the else branch below hides the loading indicator.
            if (!StringUtils.isEmpty(timeArrayJson)) {
                dateList = JsonUtils.fromJsonList(timeArrayJson, ReserveDateModel.class);
            }
        }

        // The loading indicator shown here is hidden either at once when there are no dates, or in
        // handleOtherMessage after the list is attached.
        showLoading();
        dateListView = (ListViewInScrollView) findViewById(R.id.reserve_date_list);
        chooseLayout = (LinearLayout) findViewById(R.id.choose_layout);
        bottomLayout = (LinearLayout) findViewById(R.id.user_bottom);

        // 底部机构信息
        if (!StringUtils.isEmpty(companyInfoJson)) {
            companyInfos = JsonUtils.fromJsonList(companyInfoJson, CompanyInfoModel.class);

            // The footer becomes visible as soon as at least one entry parses, even when every
            // entry has empty text and so adds no row.
            if (companyInfos.size() > 0) {
                LogUtil.debug("paytype", "!!!显示！！！！！！！！！！");
                bottomLayout.setVisibility(View.VISIBLE);
            }

            // Each entry's color goes through Color.parseColor, which throws
            // IllegalArgumentException for an unrecognised string, so every entry needs a valid
            // color such as "#RRGGBB".
            for (int i = 0; i < companyInfos.size(); i++) {
                View view = layoutInflater.inflate(R.layout.product_bottom_item, null, false);
                // An empty type or "0" hides the icon, "1" uses base_1, and any other value falls
                // through to base_2; for example, type "3" shows base_2.
                if (StringUtils.isEmpty(companyInfos.get(i).getType()) || "0".equals(companyInfos.get(i).getType())) {
                    ((ImageView) view.findViewById(R.id.product_image)).setVisibility(View.GONE);
                } else {
                    ((ImageView) view.findViewById(R.id.product_image)).setVisibility(View.VISIBLE);
                    if ("1".equals(companyInfos.get(i).getType())) {
                        ((ImageView) view.findViewById(R.id.product_image)).setBackgroundResource(R.drawable.base_1);
                    } else {
                        ((ImageView) view.findViewById(R.id.product_image)).setBackgroundResource(R.drawable.base_2);
                    }
                }
                ((TextView) view.findViewById(R.id.protect_name)).setText(companyInfos.get(i).getText());
                ((TextView) view.findViewById(R.id.protect_name)).setTextColor(Color.parseColor(companyInfos.get(i).getColor()));
                // A row is inflated and filled for every entry, but it is only added to the footer
                // when its text is non-empty.
                if (!StringUtils.isEmpty(companyInfos.get(i).getText())) {
                    bottomLayout.addView(view);
                }
            }
        }

        if (dateList != null && dateList.size() > 0) {
            // payPosition must lie within 0..size-1, or get throws IndexOutOfBoundsException; the
            // flag set here is what the adapter draws as highlighted.
            dateList.get(payPosition).setIsselect(true);
            adapter = new ReserveDateAdapter(this, dateList);
            // The adapter exists now, but the list stays empty until the delayed message fires
            // 1000 ms later.
            sendDelayedMessage(CHOOSED_DATE_WHAT, 1000L);
        } else {
            hideLoading();
        }
    }

    @Override
    protected void handleOtherMessage(Message msg) {
        if (msg.what == CHOOSED_DATE_WHAT) {
            // Attaching the adapter and listener only here means no row can be tapped before the
            // delay has passed.
            dateListView.setAdapter(adapter);
            dateListView.setOnItemClickListener(new DateItemClickListener());
            chooseLayout.setVisibility(View.VISIBLE);
            hideLoading();
        }
    }

    @Override
    public void onViewClicked(int viewId) {
    }

    @Override
    public void finish() {
        super.finish();
    }

    private class DateItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {

                // The position from the list view equals the index in dateList, because the
                // adapter renders dateList in its own order.
                ReserveDateModel model = dateList.get(position);
                if (model != null) {
                    Intent intent = new Intent();
                    intent.putExtra("pay_date_key", model.getKey());
                    intent.putExtra("pay_date_value", model.getValue());
                    // The result key is spelled "pay_postion", unlike the incoming "pay_positon"
                    // extra, so the caller must read it under exactly this name.
                    intent.putExtra("pay_postion", position);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            } catch (Exception e) {
                // Any exception is swallowed here, so a failed lookup leaves the screen open with
                // no result set.
                e.printStackTrace();
            }

        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Both onPause and onResume set the analytics channel to the same label.
        AnalyticsFacade.setChannel("选择日期");
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsFacade.setChannel("选择日期");
    }
}
