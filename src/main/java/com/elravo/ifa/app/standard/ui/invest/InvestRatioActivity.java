/*
 * Shows the user's asset summary in two modes that a chart click switches between: invested
 * amounts by category as a ring chart with proportion rows, and cumulative profit as a one-colour
 * ring with per-category profit rows. onCreate binds the views and starts a JSON-RPC request. Its
 * success callback stores the parsed InvestRatioModel and posts message 9999, whose handler calls
 * showRatio to fill the header, list and chart. The adapter picks every row's layout from the
 * shared isInvest flag. A guide overlay is offered once per user after the first successful
 * render.
 */
package com.elravo.ifa.app.standard.ui.invest;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.UserSession;
import com.elravo.ifa.app.standard.model.InvestPieModel;
import com.elravo.ifa.app.standard.model.InvestRatioModel;
import com.elravo.ifa.app.standard.model.ProductCategoryModel;
import com.elravo.ifa.app.standard.ui.view.CustomerProgressBar;
import com.elravo.king.framework.adapter.MultiItemTypeSupport;
import com.elravo.king.framework.adapter.SimpleListAdapter;
import com.elravo.king.framework.adapter.ViewHolder;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.util.AppPrefs;
import com.elravo.king.framework.util.CommonUtil;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.JsonUtils;
import com.elravo.king.framework.util.StringUtils;
import com.elravo.king.framework.widget.fitchart.ChartValue;
import com.elravo.king.framework.widget.fitchart.FitChart;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 资产配置/收益分布
 *
 */
public class InvestRatioActivity extends BaseHeadActivity {

    private TextView titleText;
    private TextView noAssetText;
    private TextView totalText;
    private FitChart fitChart;
    private ScrollView contentScroll;
    private ListView listView;
    private LinearLayout guideLayout, assetLayout;
    private ImageView changeImage;
    private TextView descText;
    private ImageView knowButton;
    private ImageView tipsImage;

    /**
     * Rows for the list; showRatio replaces this reference with the parsed detail list, and the
     * adapter only sees the new rows through replaceAll.
     */
    private ArrayList<InvestPieModel> pieModels = new ArrayList<InvestPieModel>();
    private SimpleListAdapter<InvestPieModel> pieAdapter;
    /**
     * Assigned in the request's success callback and read once message 9999 arrives;
     * handleOtherMessage skips rendering while it is still null.
     */
    InvestRatioModel ratioModel;
    /**
     * Invest-mode ring slices built in showRatio; kept so the chart click can restore them after
     * showing the profit ring.
     */
    private List<ChartValue> chartValues = new ArrayList<ChartValue>();
    /**
     * Also decides each row's layout and view type in the adapter, so it must change before the
     * list is rebound.
     */
    private boolean isInvest = true;//是否显示在投
    /**
     * Appended to the user id to form the preferences key in showGuideOnce.
     */
    private final String pageTag = "InvestRatioActivity";//新手引导标记

    /**
     * Prepares slices for the ring. It sorts ascending, which also reorders the caller's list and
     * changes its ChartValue objects in place. It takes 0.5 off each slice for a white gap slice
     * placed before it, raises any slice at or below 3 up to 3, and spreads that added amount as a
     * deficit over the slices still left. Example with 1, 10, 89: 1 becomes 0.5 and is raised to 3
     * (extra -2.5, count 2); 10 becomes 9.5 - 1.25 = 8.25; 89 becomes 88.5 - 1.25 = 87.25; with
     * three gaps of 0.5 the total stays 100.
     */
    private List<ChartValue> adjustChartValues(final List<ChartValue> values) {
        final List<ChartValue> newValues = new ArrayList<ChartValue>();
        // An empty or single-slice list is returned unchanged, without sorting or gaps.
        if (values.size() <= 1) {//1个资产不需要处理
            return values;
        } else {

            // Ascending order lifts the small slices first, so the deficit they create is taken
            // from the larger slices handled later.
            Collections.sort(values, new Comparator<ChartValue>() {

                @Override
                public int compare(ChartValue o1, ChartValue o2) {
                    return o1.value > o2.value ? 1
                                : (o1.value < o2.value ? -1 : 0);
                }
            });

            // Width of each white gap slice, in the same units as the proportions.
            float space = 1.5f - 1;//空格宽度
            int count = values.size();
            float extraValue = 0f;
            for (ChartValue cv : values) {
                cv.value -= space;

                if (cv.value <= 3) {
                    // extraValue stays zero or negative: it accumulates how much was added to lift
                    // slices to the minimum of 3.
                    extraValue += cv.value - 3;
                    cv.value = 3;
                    count--;
                } else {
                    // A slice above 3 that would fall to 3 or below after taking its share of the
                    // deficit is clamped too, which enlarges the deficit for the rest.
                    if (cv.value + extraValue / count <= 3) {
                        extraValue += cv.value - 3;
                        cv.value = 3;
                        count--;
                    } else {
                        // Takes this slice's share of the deficit; count no longer includes slices
                        // already clamped.
                        cv.value += extraValue / count;
                    }
                }
                // Each gap goes before its slice, so the output alternates gap and slice and is
                // twice as long as the input.
                newValues.add(new ChartValue(space,
                        getResources().getColor(R.color.common_white_bg)));
                newValues.add(cv);
            }

            return newValues;
        }
    }

    /**
     * Shows the loading indicator, builds a session-bound call to order.asset_sum_category and
     * runs it through runInBackground; success stores the parsed result and posts 9999, which
     * handleOtherMessage turns into showRatio.
     */
    private void requestSummary(int requestId) {
        showLoading();
        HashMap<String, Object> paramMap = new HashMap<String, Object>(2);
        paramMap.put("category", "0");
        paramMap.put("filter", "1");
        paramMap.put("display_category", "0");
        String requestJson = JsonRpc.buildRequestWithSession("order.asset_sum_category",
                "order.asset_sum_category", paramMap);
        runInBackground(new MapRequestTask(requestJson, false) {

            @Override
            protected void onSuccess(Map<?, ?> response) {
                // Only the result member is parsed here; drawing is left to handleOtherMessage
                // through message 9999.
                ratioModel = JsonUtils.fromJson(response.get("result"), InvestRatioModel.class);
                InvestRatioActivity.this.sendEmptyMessage(9999);

            }

            @Override
            protected void onFailure(Map<?, ?> response) {
                super.onFailure(response);
            }
        });
    }

    /**
     * Binds views, wires the guide dismiss button and row clicks, and creates the adapter; it has
     * to run before any response is shown because showRatio uses these fields.
     */
    private void initViews() {
        titleText = (TextView) findViewById(R.id.name);
        noAssetText = (TextView) findViewById(R.id.txt_no_asset);
        totalText = (TextView) findViewById(R.id.txt_total);
        fitChart = (FitChart) findViewById(R.id.fitchart);
        listView = (ListView) findViewById(R.id.list);
        guideLayout = (LinearLayout) findViewById(R.id.ll_guidePage);
        assetLayout = (LinearLayout) findViewById(R.id.ll_asset);
        contentScroll = (ScrollView) findViewById(R.id.content);
        changeImage = (ImageView) findViewById(R.id.img_change);
        descText = (TextView) findViewById(R.id.txt_desc);
        knowButton = (ImageView) findViewById(R.id.ll_iKnow);
        tipsImage = (ImageView) findViewById(R.id.img_tips);
        knowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guideLayout.setVisibility(View.GONE);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                // A row opens the stock asset screen for its category, passing the row's name and
                // displayCategory as a ProductCategoryModel extra.
                InvestPieModel pieModel = (InvestPieModel) parent.getAdapter().getItem(position);
                Intent intent = new Intent(InvestRatioActivity.this, StockAssetActivity.class);
                ProductCategoryModel category = new ProductCategoryModel();
                category.categoryName = pieModel.name;
                category.categoryId = pieModel.displayCategory;
                intent.putExtra("category", category);
                startActivity(intent);
            }
        });

        // Layout and view type come from the activity-wide isInvest flag rather than the item, so
        // all rows share one layout at a time; two view types keep recycled rows of the other
        // layout apart after a switch.
        MultiItemTypeSupport<InvestPieModel> typeSupport = new MultiItemTypeSupport<InvestPieModel>() {

            @Override
            public int getTypeCount() {

                return 2;
            }

            @Override
            public int getItemLayoutId(int position, InvestPieModel item) {

                return isInvest ? R.layout.investratio_sum_item
                            : R.layout.investratio_item;
            }

            @Override
            public int getItemViewType(int position, InvestPieModel item) {

                return isInvest ? 0 : 1;
            }
        };

        pieAdapter = new SimpleListAdapter<InvestPieModel>(this, pieModels, typeSupport) {

            @Override
            protected void convert(ViewHolder viewHolder, InvestPieModel item) {

                // Both layouts have R.id.name and R.id.money; the switch on the inflated layout
                // decides what money shows.
                viewHolder.setText2(R.id.name, item.name);
                switch (viewHolder.layoutId) {
                    case R.layout.investratio_item://显示收益

                        viewHolder.setText2(R.id.money, item.profit);
                        // Profit rows colour the marker and amount by profitStyle: positive,
                        // negative, or any other value, including null, as neutral grey and black.
                        if ("positive".equals(item.profitStyle)) {
                            viewHolder.setBackgroundColor2(R.id.img, Color.parseColor("#f26c56"));
                            viewHolder.setTextColorRes(R.id.money, R.color.common_yellow_ff8d40);
                        } else if ("negative".equals(item.profitStyle)) {
                            viewHolder.setBackgroundColor2(R.id.img, Color.parseColor("#79bb53"));
                            viewHolder.setTextColorRes(R.id.money, R.color.common_59b071);
                        } else {
                            viewHolder.setBackgroundColor2(R.id.img, Color.parseColor("#eeeeee"));
                            viewHolder.setTextColorRes(R.id.money, R.color.common_black);
                        }

                        break;
                    case R.layout.investratio_sum_item://显示在投金额和比例
                        // Invest rows show the category colour, the invested sum, the proportion
                        // as a percentage and a matching progress bar; Color.parseColor and
                        // Double.parseDouble throw on malformed item strings.
                        viewHolder.setBackgroundColor2(R.id.img, Color.parseColor(item.color));
                        CustomerProgressBar progressBar = (CustomerProgressBar) viewHolder
                                    .findView(R.id.progressbar);
                        viewHolder.setText2(R.id.money, item.sum);
                        viewHolder.setTextColorRes(R.id.money, R.color.common_gray_999);
                        // The proportion goes through a double before display, so "25.50" shows as
                        // "25.5%".
                        viewHolder.setText2(R.id.ratio, Double.parseDouble(item.proportion) + "%");
                        progressBar.setProgressValue(Double.parseDouble(item.proportion), item.color);
                        break;
                }
            }
        };
        listView.setAdapter(pieAdapter);
    }

    /**
     * Renders the screen from ratioModel for the current mode: header text and colours, list rows
     * and ring chart, then offers the guide. Any exception, such as a null model field or a
     * malformed number or colour, hides the content scroll view.
     */
    private void showRatio() {
        try {
            if (isInvest) {
                titleText.setText("在投总资产(元)");
                totalText.setText(ratioModel.sum);
                if ("positive".equals(ratioModel.sumStyle)) {
                    totalText.setTextColor(Color.parseColor("#de6e6a"));
                } else if ("negative".equals(ratioModel.sumStyle)) {
                    totalText.setTextColor(Color.parseColor("#59b07e"));
                } else {
                    totalText.setTextColor(getResources().getColor(R.color.common_black));
                }
                descText.setText("点击查看累计收益");
                changeImage.setImageResource(R.drawable.change_1);
            } else {
                titleText.setText("累计收益(元)");
                totalText.setText(ratioModel.profit);
                // The tips icon belongs to invest mode only; onClick shows it again when switching
                // back.
                tipsImage.setVisibility(View.GONE);
                if ("positive".equals(ratioModel.profitStyle)) {
                    changeImage.setImageResource(R.drawable.change_3);
                    totalText.setTextColor(Color.parseColor("#f09251"));
                } else if ("negative".equals(ratioModel.profitStyle)) {
                    totalText.setTextColor(Color.parseColor("#59b07e"));
                    changeImage.setImageResource(R.drawable.change_2);
                } else {
                    changeImage.setImageResource(R.drawable.change_1);
                    totalText.setTextColor(getResources().getColor(R.color.common_black));
                }
                descText.setText("点击查看在投总资产");
            }

            // The detail payload is parsed into a new list that replaces the field, so later
            // toggles reuse these rows.
            pieModels = (ArrayList<InvestPieModel>) JsonUtils.fromJsonList(
                        ratioModel.detail, InvestPieModel.class);

            int len = pieModels.size();
            // With no rows the ring is a single grey slice of 100, and the empty text names the
            // current mode.
            if (len == 0) {
                chartValues.add(new ChartValue(100, Color.parseColor("#efeff4")));
                noAssetText.setText(isInvest ? "尚未投资" : "尚未产生收益");
                noAssetText.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            } else {
                for (int i = 0; i < len; i++) {
                    InvestPieModel pieModel = pieModels.get(i);
                    double proportion = Double.parseDouble(pieModel.proportion);
                    // Only categories with a positive proportion get a slice; zero rows still
                    // appear in the list.
                    if (proportion > 0) {
                        chartValues.add(new ChartValue(Float.parseFloat(pieModel.proportion),
                                    Color.parseColor(pieModel.color)));
                    }
                }
                // If every proportion was zero the same grey ring is used; adjustChartValues only
                // runs on real slices.
                if (chartValues.size() == 0) {
                    chartValues.add(new ChartValue(100, Color.parseColor("#efeff4")));
                } else {
                    chartValues = adjustChartValues(chartValues);
                }
                noAssetText.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);

                // setListViewHeight is called after replaceAll so it measures the new rows.
                pieAdapter.replaceAll(pieModels);
                CommonUtil.setListViewHeight(listView);
            }

            // Invest mode draws the category slices; profit mode draws one full ring coloured by
            // the overall profitStyle, while chartValues is still built so a later switch can show
            // it.
            if (isInvest) {
                fitChart.setValues(chartValues);
            } else {
                List<ChartValue> colors = new ArrayList<ChartValue>();
                if ("positive".equals(ratioModel.profitStyle)) {
                    colors.add(new ChartValue(100, Color.parseColor("#fd7a64")));
                } else if ("negative".equals(ratioModel.profitStyle)) {
                    colors.add(new ChartValue(100, Color.parseColor("#42cb66")));
                } else {
                    colors.add(new ChartValue(100, Color.parseColor("#efeff4")));
                }

                fitChart.setValues(colors);
            }

            assetLayout.setVisibility(View.VISIBLE);
            contentScroll.setVisibility(View.VISIBLE);

            // Reached only after a successful render, so the guide only appears over a filled
            // screen.
            showGuideOnce();
        } catch (Exception e) {
            e.printStackTrace();
            contentScroll.setVisibility(View.GONE);
        }
    }

    /**
     * Handles the tips icon, which opens a dialog sized to the screen, and the chart, which
     * switches modes.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_tips:
                Display display = this.getWindowManager().getDefaultDisplay();
                InvestAlertDialog dialog = new InvestAlertDialog(this, display.getWidth(),
                            display.getHeight());
                dialog.show();
                break;
            case R.id.chart:
                // Switching to profit mode rebuilds the one-colour ring from profitStyle, matching
                // the profit branch of showRatio; switching back restores the sum header and the
                // stored slices.
                if (isInvest) {
                    tipsImage.setVisibility(View.GONE);
                    titleText.setText("累计收益(元)");
                    List<ChartValue> colors = new ArrayList<ChartValue>();
                    descText.setText("点击查看在投总资产");
                    totalText.setText(ratioModel.profit);
                    if ("positive".equals(ratioModel.profitStyle)) {
                        changeImage.setImageResource(R.drawable.change_3);
                        totalText.setTextColor(Color.parseColor("#f09251"));
                        colors.add(new ChartValue(100, Color.parseColor("#fd7a64")));
                    } else if ("negative".equals(ratioModel.profitStyle)) {
                        totalText.setTextColor(Color.parseColor("#59b07e"));
                        changeImage.setImageResource(R.drawable.change_2);
                        colors.add(new ChartValue(100, Color.parseColor("#42cb66")));
                    } else {
                        changeImage.setImageResource(R.drawable.change_1);
                        totalText.setTextColor(getResources().getColor(R.color.common_black));
                        colors.add(new ChartValue(100, Color.parseColor("#efeff4")));
                    }

                    fitChart.setValues(colors);
                } else {
                    tipsImage.setVisibility(View.VISIBLE);
                    titleText.setText("在投总资产(元)");
                    descText.setText("点击查看累计收益");
                    totalText.setText(ratioModel.sum);
                    if ("positive".equals(ratioModel.sumStyle)) {
                        totalText.setTextColor(Color.parseColor("#de6e6a"));
                    } else if ("negative".equals(ratioModel.sumStyle)) {
                        totalText.setTextColor(Color.parseColor("#59b07e"));
                    } else {
                        totalText.setTextColor(getResources().getColor(R.color.common_black));
                    }
                    changeImage.setImageResource(R.drawable.change_1);

                    // Reuses the slices built in showRatio.
                    fitChart.setValues(chartValues);
                }
                // The flag changes before the list is refreshed so replaceAll rebinds rows with
                // the new mode's layout and view type.
                isInvest = !isInvest;

                // Uses the rows from the last showRatio; switching makes no new request.
                if (pieModels.size() == 0) {
                    noAssetText.setText(isInvest ? "尚未投资" : "尚未产生收益");
                    noAssetText.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                } else {
                    noAssetText.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    pieAdapter.replaceAll(pieModels);
                    CommonUtil.setListViewHeight(listView);
                }
                break;
        }
    }

    /**
     * 新手引导未显示过时显示一次
     */
    private void showGuideOnce() {
        // The key is per user, so each logged-in user sees the guide once; the flag is stored
        // before the overlay shows, so it counts as seen however it is closed.
        String guideKey = UserSession.userInfo.uid + pageTag;
        String flag = AppPrefs.getString2(this, guideKey, "");
        if (StringUtils.isEmpty(flag)) {
            AppPrefs.setString(this, guideKey, "1");
            guideLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setTitleText("资产配置");
        setPageName("资产配置");
        // Callers can open the activity directly in profit mode; the default is invest mode.
        isInvest = getIntent().getBooleanExtra("isInvest", true);

        // Views and adapter must exist before the request, since its response path calls
        // showRatio.
        initViews();

        requestSummary(9999);

    }

    @Override
    protected void handleOtherMessage(Message msg) {
        // Loading is hidden for every message reaching this handler; a null model leaves the
        // screen unrendered.
        hideLoading();
        switch (msg.what) {
            case 9999:
                if (ratioModel != null) {
                    showRatio();
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the guide is showing, back only closes it and the event is consumed, so the
        // activity stays open.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                    && guideLayout.getVisibility() == View.VISIBLE) {
            guideLayout.setVisibility(View.GONE);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
