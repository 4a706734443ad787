/*
 * Shows the user's past public-fund investments in a pull-to-refresh list and opens the detail
 * screen for a tapped row. requestHistory asks the server for the list and parses it on a worker
 * thread into investments. It then signals the UI through message codes: 2002 for data and 3002
 * for an error. handleOtherMessage uses these codes to choose between the list, a "go to products"
 * layout when there is no data, and a retry layout after a failure with nothing shown. The
 * argument 2000 marks a full load with a loading indicator; a pull-down refresh passes 2002 and
 * relies on the list's own refresh indicator.
 */
package com.elravo.ifa.app.standard.ui.invest_wm.investdetail_public;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.MyInvestmentDetailModel;
import com.elravo.ifa.app.standard.model.MyInvestmentModel;
import com.elravo.ifa.app.standard.model.PendingItemModel;
import com.elravo.king.framework.adapter.SimpleListAdapter;
import com.elravo.king.framework.adapter.ViewHolder;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.util.GsonUtil;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.JsonUtils;
import com.elravo.king.framework.util.StringUtils;
import com.elravo.king.framework.widget.pulltorefresh.PullToRefreshBase;
import com.elravo.king.framework.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 功能描述： 公募历史投资
 */


public class PublicInvestmentHistoryActivity extends BaseHeadActivity {

    private PullToRefreshListView listView;

    private SimpleListAdapter<MyInvestmentModel> adapter;
    /**
     * Replaced wholesale by each successful reply, then pushed into the adapter by replaceAll. It
     * starts as the same list the adapter was built with.
     */
    List<MyInvestmentModel> investments = new ArrayList<>();
    private String displayCategory = "";
    private String displayCategoryName = "";
    /**
     * Shared by every row: convert overwrites it with the current row's pending list, so it only
     * ever holds the last bound row's data.
     */
    private List<PendingItemModel> pendingItems = new ArrayList<>();
    private LinearLayout productListLayout;
    private LinearLayout refreshLayout;

    private void requestHistory(int messageFinish) {

        // Only 2000 shows the blocking loading view; any other value skips it.
        if (messageFinish == 2000) {
            showLoading();
        }
        Map<String, Object> params = new HashMap<>(4);
        params.put("javaMethod", "AH009");


        String request =
                JsonRpc.buildRequestWithSession("1", "product.fund_need_login_pass", params);

        runInBackground(new MapRequestTask(request, false) {
            @Override
            protected void onSuccess(Map<?, ?> data) {
                try {
                    JSONObject json = new JSONObject(data.get("result").toString());
                    // The reply nests the list twice: data's "result" parses to an object whose
                    // "result" string is the JSON array of investments.
                    investments = JsonUtils.fromJsonList(json.getString("result"),
                            MyInvestmentModel.class);
                    sendEmptyMessage(2002);

                } catch (Exception e) {
                    e.printStackTrace();
                    errorMessage = "数据解析异常";
                    sendEmptyMessage(3002);
                }


            }

            @Override
            protected void onFailure(Map<?, ?> data) {
                // errorMessage is cleared, so a network failure shows no toast and only switches
                // to the retry layout when the list is empty.
                errorMessage = "";

                sendEmptyMessage(3002);

                super.onFailure(data);
            }
        });


    }

    private void initViews() {


        listView = (PullToRefreshListView) findViewById(R.id.list);


        productListLayout = (LinearLayout) findViewById(R.id.go_product_list_layout);
        refreshLayout = (LinearLayout) findViewById(R.id.go_refresh_layout);

        //设置点击事件监听
        bindClickListener(R.id.go_refresh_list);

        updateTitle(displayCategoryName);

        // The pull-to-refresh widget wraps a plain ListView; the adapter and the item click
        // listener go on that inner list.
        final ListView realList = listView.getRefreshableView();  //获取pulllisview内部listview

        adapter = new SimpleListAdapter<MyInvestmentModel>(this,
                R.layout.myinvestment_item, investments) {

            @Override
            protected void convert(ViewHolder holder, MyInvestmentModel item) {
                try {

                    holder.setText2(R.id.item_product_name,
                            item.getFundname());
                    holder.setText2(R.id.item_product_type, item.getFundCategoryDesc());
                    holder.setText2(R.id.item_product_code, item.getFundcode());

                    holder.setVisible(R.id.item_product_status_time, false);

                    // detail is a JSON list of name/value pairs. The first pair fills the invest
                    // line and the second fills the give line. Both lines are cleared first, so an
                    // empty or null list leaves them blank and one entry leaves the give line blank.
                    List<MyInvestmentDetailModel> investDetail =
                            JsonUtils.fromJsonList(item.getDetail(),
                                    MyInvestmentDetailModel.class);

                    holder.setText2(R.id.item_user_invest_sign, "");
                    holder.setText2(R.id.item_user_invest_num, "");
                    holder.setText2(R.id.item_user_give_sign, "");
                    holder.setText2(R.id.item_user_give_num, "");
                    if (investDetail != null) {
                        if (investDetail.size() == 1) {
                            holder.setText2(R.id.item_user_invest_sign,
                                    investDetail.get(0).getName());
                            holder.setText2(R.id.item_user_invest_num,
                                    investDetail.get(0).getValue());
                        } else if (investDetail.size() >= 2) {
                            holder.setText2(R.id.item_user_invest_sign,
                                    investDetail.get(0).getName());
                            holder.setText2(R.id.item_user_invest_num,
                                    investDetail.get(0).getValue());

                            holder.setText2(R.id.item_user_give_sign,
                                    investDetail.get(1).getName());
                            holder.setText2(R.id.item_user_give_num,
                                    investDetail.get(1).getValue());


                            // The second value's color depends on its style: "positive" and
                            // "negative" each get their own color, while "zero", null or any other
                            // style share the default color.
                            if ("zero".equals(investDetail.get(1).getStyle())) {
                                holder.setTextColor2(R.id.item_user_give_num, Color.
                                        parseColor("#693f3e"));
                            } else if ("positive".equals(investDetail.get(1).getStyle())) {
                                holder.setTextColor2(R.id.item_user_give_num, Color.
                                        parseColor("#e2332f"));
                            } else if ("negative".equals(investDetail.get(1).getStyle())) {
                                holder.setTextColor2(R.id.item_user_give_num, Color.
                                        parseColor("#10b300"));
                            } else {
                                holder.setTextColor2(R.id.item_user_give_num, Color.
                                        parseColor("#693f3e"));
                            }
                        }
                    }

                    // The bottom status bar shows only the first pending entry's name and value,
                    // and is hidden when pending is empty or parses to an empty list.
                    if (!StringUtils.isEmpty(item.getPending())) {

                        try {
                            pendingItems = JsonUtils.fromJsonList(item.getPending(), PendingItemModel.class);
                            if (pendingItems.size() > 0) {
                                holder.setVisible(R.id.item_bottom_layout, true);
                                holder.setText2(R.id.item_product_status, pendingItems.get(0).getName());
                                holder.setText2(R.id.item_product_status_num, pendingItems.get(0).getValue());
                            } else {
                                holder.setVisible(R.id.item_bottom_layout, false);
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    } else {
                        holder.setVisible(R.id.item_bottom_layout, false);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        };

        realList.setAdapter(adapter);
        realList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MyInvestmentModel item = (MyInvestmentModel) parent.getAdapter().getItem(position);
                Intent intent = new Intent(PublicInvestmentHistoryActivity.this,
                        InvestPublicProjectDetailActivity.class);
                // The tapped investment is serialized back to JSON for the detail screen. The
                // "history" extra "1" makes that screen add the history flag to its request.
                intent.putExtra("item_detail", GsonUtil.toJson2(item));
                intent.putExtra("history", "1");
                startActivity(intent);
            }
        });
        listView.setOnRefreshListener(
                new PullToRefreshBase.OnRefreshListener2<ListView>() {

                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                        // A pull-down reloads the whole list without the loading view; pulling up
                        // does nothing.
                        PublicInvestmentHistoryActivity.this.requestHistory(2002);


                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                    }
                });


    }


    @Override
    protected boolean hasLocalData() {
        // Stops the pull-to-refresh animation and reports that no cached data exists.
        listView.onRefreshComplete();
        return false;
    }

    String errorMessage;

    @Override
    protected void handleOtherMessage(Message msg) {
        // Every message first hides the loading view and shows the list, and the branches below
        // hide the list again when there is nothing to show.
        hideLoading();
        listView.setVisibility(View.VISIBLE);
        if (2002 == msg.what) {


            // An empty or null result shows the "go to products" layout instead of the list.
            if (investments == null || investments.size() == 0) {

                listView.setVisibility(View.GONE);
                productListLayout.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.GONE);

                return;

            }
            productListLayout.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.GONE);
            adapter.replaceAll(investments);
        } else if (3002 == msg.what) {


            // After an error, the retry layout replaces the list only when no earlier data is on
            // screen; otherwise the old rows stay visible.
            if (investments == null || investments.size() == 0) {
                listView.setVisibility(View.GONE);

                productListLayout.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
            }
            if (!StringUtils.isEmpty(errorMessage)) {
                showShortToast(errorMessage);
            }

        }
        listView.onRefreshComplete();
    }

    @Override
    public void onViewClicked(int id) {
        switch (id) {
            // The retry button sends a full load with the loading view, the same as the first load
            // in onCreate.
            case R.id.go_refresh_list:
                requestHistory(2000);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageName("公募历史投资");

        // Both extras may be missing, which leaves them null. displayCategoryName then becomes the
        // title in initViews.
        if (getIntent() != null) {
            displayCategory = getIntent().getStringExtra("display_category");
            displayCategoryName = getIntent().getStringExtra("display_categoryname");
        }
        initViews();
        requestHistory(2000);

    }
}
