/*
 * Shows a paged, pull-to-refresh list of the user's past investments for one display category,
 * fetched from the "wna.asset_list" JSON-RPC method with the history flag set. loadData moves the
 * page cursor, builds the request and runs it in the background. Its callback rewrites the shared
 * investments list and errorMessage, then posts message 2002 on success or 3002 on failure.
 * handleOtherMessage handles that message on the UI side: it picks the list, the empty layout or
 * the retry layout, and decides whether pull-up paging stays on. Tapping a row opens a detail
 * screen chosen from displayCategory and the row's type.
 */
package com.elravo.ifa.app.standard.ui.invest_wm;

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
import com.elravo.ifa.app.standard.model.PageModel;
import com.elravo.ifa.app.standard.model.PendingItemModel;
import com.elravo.ifa.app.standard.ui.invest.CashPurseDetailsActivity;
import com.elravo.ifa.app.standard.ui.invest.ProjectDetailFactoringsActivity;
import com.elravo.ifa.app.standard.ui.invest.ProjectDetailFixedActivity;
import com.elravo.ifa.app.standard.ui.invest.ProjectDetailMarketActivity;
import com.elravo.ifa.app.standard.ui.invest_wm.investdetail.InvestProjectDetailActivity;
import com.elravo.ifa.app.standard.ui.policy.ProjectPolicyActivity;
import com.elravo.ifa.app.standard.ui.policy.ProjectPolicyTaiKangActivity;
import com.elravo.king.framework.adapter.SimpleListAdapter;
import com.elravo.king.framework.adapter.ViewHolder;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.JsonUtils;
import com.elravo.king.framework.util.StringUtils;
import com.elravo.king.framework.widget.pulltorefresh.PullToRefreshBase;
import com.elravo.king.framework.widget.pulltorefresh.PullToRefreshListView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyInvestmentHistoryActivity extends BaseHeadActivity {
    @Override
    protected boolean hasLocalData() {
        // Always answers false. The onRefreshComplete call needs listView, which is assigned in
        // initViews.
        listView.onRefreshComplete();
        return false;
    }

    private PullToRefreshListView listView;
    private SimpleListAdapter<MyInvestmentModel> adapter;
    /**
     * One list instance is shared three ways: the background callback clears and appends to it,
     * the adapter is built over it, and handleOtherMessage pushes it into the adapter with
     * replaceAll.
     */
    List<MyInvestmentModel> investments = new ArrayList<MyInvestmentModel>();
    private LinearLayout productListLayout;//我的投资（没有在投资显示的页面）
    private LinearLayout refreshLayout;//我的投资(网络没链接需要刷新显示的页面)

    /**
     * Filled from the "display_category" extra, so it is null when the extra is absent. It is sent
     * as display_category_one and also decides which detail screen a row click opens.
     */
    private String displayCategory = "";//三分类的我的投资
    private String displayCategoryName = "";//三分类的我的投资
    /**
     * Paging state: currentPage is moved by loadData and supplies the request offset through
     * getStart, while count holds the server's total. getCurrentCount is compared against count to
     * turn pull-up loading on or off.
     */
    PageModel page = new PageModel();
    private List<PendingItemModel> pendingItems = new ArrayList<PendingItemModel>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setPageName("投资历史");
        if (getIntent() != null) {
            displayCategory = getIntent().getStringExtra("display_category");
            //标题
            displayCategoryName = getIntent().getStringExtra("display_categoryname");
        }

        initViews();

        // The first load uses type 2000, which also shows the loading indicator.
        loadData(2000);
    }

    // 2000: 首次加载, 2002: 下拉刷新, 2001: 加载更多
    private void loadData(int requestType) {
        if (requestType == 2000) {
            showLoading();
            // A first load and a pull-down both restart from page 0, so the callback replaces the
            // list instead of appending to it.
            page.currentPage = 0;
        } else if (requestType == 2002) {
            page.currentPage = 0;
        } else if (requestType == 2001) {
            // Load-more advances the page before the request is sent. Both failure paths undo
            // this, so a retry asks for the same page: for example, currentPage 2 becomes 3, the
            // request fails, and it goes back to 2.
            page.currentPage++;
        }

        // The initial capacity of 4 matches the four parameters put below.
        Map<String, Object> params = new HashMap<String, Object>(4);
        params.put("start", page.getStart());
        params.put("limit", page.limit);
        params.put("display_category_one", displayCategory);
        // The "history" parameter is what separates this list from the current-investments request
        // built with the same method.
        params.put("history", "1");
        String ifacatalogURL = JsonRpc.buildRequestWithSession("1", "wna.asset_list", params);

        runInBackground(new MapRequestTask(ifacatalogURL, false) {
            @Override
            protected void onSuccess(Map<?, ?> data) {
                try {
                    // The expected shape is a "result" object holding a "pager" object with
                    // "count" and an "items" array. A missing key or a non-numeric count throws
                    // and lands in the catch below.
                    JSONObject responseBody = new JSONObject(data.get("result").toString());
                    JSONObject jsonPager = responseBody.getJSONObject("pager");
                    page.count = Integer.parseInt(jsonPager.get("count").toString());
                    List<MyInvestmentModel> recomPros = JsonUtils.fromJsonList(responseBody.getString("items"), MyInvestmentModel.class);
                    // Type 2001 keeps the rows already loaded and appends the new page after them.
                    if (requestType == 2000 || requestType == 2002) {
                        investments.clear();
                    }
                    investments.addAll(recomPros);
                    // Here 2002 is the success message code read by handleOtherMessage, not the
                    // pull-down request type.
                    sendEmptyMessage(2002);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (requestType == 2001) {
                        page.currentPage--;
                    }
                    // A parse error shows this text as a toast. onFailure clears errorMessage
                    // instead, so a network failure shows no toast from this screen.
                    errorMessage = "数据解析异常";
                    sendEmptyMessage(3002);
                }
            }

            @Override
            protected void onFailure(Map<?, ?> data) {
                if (requestType == 2001) {
                    page.currentPage--;
                }
                errorMessage = "";
                sendEmptyMessage(3002);
                super.onFailure(data);
            }
        });
    }

    /**
     * Written by the background callbacks just before a message is posted, and read by
     * handleOtherMessage.
     */
    String errorMessage;

    private void initViews() {
        listView = (PullToRefreshListView) findViewById(R.id.list);
        productListLayout = (LinearLayout) findViewById(R.id.go_product_list_layout);
        refreshLayout = (LinearLayout) findViewById(R.id.go_refresh_layout);
        // The retry button inside refreshLayout leads to onViewClicked, which runs a full first
        // load.
        bindClickListener(R.id.go_refresh_list);
        //标题
        updateTitle(displayCategoryName);
        ListView refreshableView = listView.getRefreshableView();
        adapter = new SimpleListAdapter<MyInvestmentModel>(this, R.layout.myinvestment_item, investments) {
            @Override
            protected void convert(ViewHolder helper, final MyInvestmentModel item) {
                try {
                    helper.setText2(R.id.item_product_name, item.getProductName());
                    helper.setText2(R.id.item_product_type, item.getDisplayCategoryTwoName());
                    helper.setText2(R.id.item_product_code, item.getProductShortCode());
                    helper.setText2(R.id.item_product_status_time, item.getEndDate());
                    // The divider next to the short code is shown only when there is a code to
                    // separate.
                    if (StringUtils.isEmpty(item.getProductShortCode())) {
                        helper.setVisible(R.id.line, false);
                    } else {
                        helper.setVisible(R.id.line, true);
                    }
                    // The detail field is a JSON array string, parsed again on every bind. The
                    // first entry fills the invest label and value; the second fills the give
                    // label and value, and its style sets their colour.
                    List<MyInvestmentDetailModel> itemDetail = JsonUtils.fromJsonList(item.getDetail(), MyInvestmentDetailModel.class);

                    // These fields are blanked first because row views are reused. Without this, a
                    // row with fewer detail entries would keep the text of the item previously
                    // bound to that view.
                    helper.setText2(R.id.item_user_invest_sign, "");
                    helper.setText2(R.id.item_user_invest_num, "");
                    helper.setText2(R.id.item_user_give_sign, "");
                    helper.setText2(R.id.item_user_give_num, "");
                    if (itemDetail != null) {
                        if (itemDetail.size() == 1) {
                            helper.setText2(R.id.item_user_invest_sign, itemDetail.get(0).getName());
                            helper.setText2(R.id.item_user_invest_num, itemDetail.get(0).getValue());

                        } else if (itemDetail.size() >= 2) {
                            helper.setText2(R.id.item_user_invest_sign, itemDetail.get(0).getName());
                            helper.setText2(R.id.item_user_invest_num, itemDetail.get(0).getValue());
                            helper.setText2(R.id.item_user_give_sign, itemDetail.get(1).getName());
                            helper.setText2(R.id.item_user_give_num, itemDetail.get(1).getValue());
                            // The styles "zero", "positive" and "negative" each pick a colour. Any
                            // other style falls back to the same colour as "zero".
                            if ("zero".equals(itemDetail.get(1).getStyle())) {
                                helper.setTextColor2(R.id.item_user_give_num, Color.parseColor("#693f3e"));
                            } else if ("positive".equals(itemDetail.get(1).getStyle())) {
                                helper.setTextColor2(R.id.item_user_give_num, Color.parseColor("#e2332f"));
                            } else if ("negative".equals(itemDetail.get(1).getStyle())) {
                                helper.setTextColor2(R.id.item_user_give_num, Color.parseColor("#10b300"));
                            } else {
                                helper.setTextColor2(R.id.item_user_give_num, Color.parseColor("#693f3e"));
                            }
                        }
                    }

                    // Only the first pending entry is shown. The bottom layout is hidden when the
                    // pending string is empty or parses to an empty list.
                    if (StringUtils.isEmpty(item.getPending())) {
                        helper.setVisible(R.id.item_bottom_layout, false);
                    } else {
                        try {
                            pendingItems = JsonUtils.fromJsonList(item.getPending(), PendingItemModel.class);
                            if (pendingItems.size() > 0) {
                                helper.setVisible(R.id.item_bottom_layout, true);
                                helper.setText2(R.id.item_product_status, pendingItems.get(0).getName());
                                helper.setText2(R.id.item_product_status_num, pendingItems.get(0).getValue());
                            } else {
                                helper.setVisible(R.id.item_bottom_layout, false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } catch (Exception e) {
                    // Any exception here leaves the row with whatever fields were set before the
                    // failure.
                    e.printStackTrace();
                }
            }
        };
        refreshableView.setAdapter(adapter);
        refreshableView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The item is read from the ListView's own adapter at the click position, not by
                // indexing investments directly.
                MyInvestmentModel mim = (MyInvestmentModel) parent.getAdapter().getItem(position);

                // Rows in category "1" open nothing. Category "2" always opens
                // InvestProjectDetailActivity with the type. Category "3" picks a screen by asset
                // type, and any other category does nothing.
                if (!"1".equals(displayCategory)) {
                    if ("2".equals(displayCategory)) {
                        Intent intent = new Intent(MyInvestmentHistoryActivity.this,
                                InvestProjectDetailActivity.class);
                        intent.putExtra("investId", mim.getAssetId());
                        intent.putExtra("type", mim.getType());
                        startActivity(intent);
                    } else if ("3".equals(displayCategory)) {
                        // Types "1" and "3" share the fixed-income screen, and "6" and "7" share
                        // the factoring screen. Type "5" passes productId instead of investId,
                        // "9999" passes no assetType, and unlisted types open nothing.
                        if ("1".equals(mim.getType())) {//固收
                            Intent intent = new Intent(MyInvestmentHistoryActivity.this, ProjectDetailFixedActivity.class);
                            intent.putExtra("investId", mim.getAssetId());
                            intent.putExtra("assetType", mim.getType());
                            startActivity(intent);
                        } else if ("2".equals(mim.getType())) {//基金
                            Intent intent = new Intent(MyInvestmentHistoryActivity.this, ProjectDetailMarketActivity.class);
                            intent.putExtra("investId", mim.getAssetId());
                            intent.putExtra("assetType", mim.getType());
                            startActivity(intent);
                        } else if ("3".equals(mim.getType())) {//稳健型固收
                            Intent intent = new Intent(MyInvestmentHistoryActivity.this, ProjectDetailFixedActivity.class);
                            intent.putExtra("investId", mim.getAssetId());
                            intent.putExtra("assetType", mim.getType());
                            startActivity(intent);
                        } else if ("4".equals(mim.getType())) {//集合
                            Intent intent = new Intent(MyInvestmentHistoryActivity.this, ProjectPolicyActivity.class);
                            intent.putExtra("investId", mim.getAssetId());
                            intent.putExtra("assetType", mim.getType());
                            startActivity(intent);
                        } else if ("5".equals(mim.getType())) {//现金宝
                            Intent intent = new Intent(MyInvestmentHistoryActivity.this, CashPurseDetailsActivity.class);
                            intent.putExtra("productId", mim.getProductId());
                            intent.putExtra("assetType", mim.getType());
                            startActivity(intent);
                        } else if ("6".equals(mim.getType()) || "7".equals(mim.getType())) {//保理
                            Intent intent = new Intent(MyInvestmentHistoryActivity.this, ProjectDetailFactoringsActivity.class);
                            intent.putExtra("investId", mim.getAssetId());
                            intent.putExtra("assetType", mim.getType());
                            startActivity(intent);
                        } else if ("9999".equals(mim.getType())) {//寿险
                            Intent intent = new Intent(MyInvestmentHistoryActivity.this, ProjectPolicyTaiKangActivity.class);
                            intent.putExtra("investId", mim.getAssetId());
                            startActivity(intent);
                        }
                    }
                }
            }
        });
        // Pulling down reloads from the first page; pulling up fetches the next page.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> listViewIPullToRefresh) {
                loadData(2002);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> listViewIPullToRefresh) {
                loadData(2001);
            }
        });

    }

    @Override
    protected void handleOtherMessage(Message msg) {
        // This runs for both the success message and the failure message, so the loading indicator
        // is hidden either way.
        hideLoading();
        listView.setVisibility(View.VISIBLE);
        if (2002 == msg.what) {
            // After a successful load that returned no items at all, the empty-investment layout
            // replaces the list.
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
            // On failure, rows that were already loaded stay on screen. The retry layout appears
            // only when nothing has been loaded.
            if (investments == null || investments.size() == 0) {
                listView.setVisibility(View.GONE);
                productListLayout.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
            }
            if (!StringUtils.isEmpty(errorMessage))
                showShortToast(errorMessage);
        }
        listView.onRefreshComplete();
        // Pull-up paging stays on only while items remain. For example, with count 25 and
        // getCurrentCount at 25, only pull-down is left.
        if (page.getCurrentCount() >= page.count) {
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            listView.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }

    @Override
    public void onViewClicked(int viewId) {
        switch (viewId) {
            case R.id.go_refresh_list:
                // The retry button runs a full first load, with the loading indicator and a reset
                // to page 0.
                loadData(2000);
                break;
        }

    }
}
