/*
 * Shows one investment asset, chosen by the "investId" intent extra: a header with the project
 * name, revenue or latest net value and an attribute list, plus a two-page pager holding the
 * asset's policies and its transactions. onCreate builds the views, then refreshData sends one
 * JSON-RPC batch of three calls whose parsed results fill shared lists and fields. Background
 * callbacks hand off to handleOtherMessage through integer message codes; it notifies adapters,
 * ends pull-to-refresh animations and sets pull modes from the paging state. Each list page can
 * reload or page on its own. Policy row buttons start a chain of requests and dialogs for refund,
 * withdrawal, additional purchase or contract download, linked through selectedPolicy, unit and
 * payPassword.
 */
package com.elravo.ifa.app.standard.ui.policy;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.InvestDetailModel;
import com.elravo.ifa.app.standard.model.PageModel;
import com.elravo.ifa.app.standard.model.PolicyListModel;
import com.elravo.ifa.app.standard.model.PolicyRefundModel;
import com.elravo.ifa.app.standard.model.ProjectAttribute;
import com.elravo.ifa.app.standard.model.TradeListModel;
import com.elravo.ifa.app.standard.piwik.PiwikTracking;
import com.elravo.ifa.app.standard.ui.invest.HistoricalNetActivity;
import com.elravo.ifa.app.standard.ui.invest.TradeDetailActivity;
import com.elravo.ifa.app.standard.ui.pay.PayPasswordDialog;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.log.LogUtil;
import com.elravo.king.framework.util.CommonUtil;
import com.elravo.king.framework.util.DateUtils;
import com.elravo.king.framework.util.DialogUtils;
import com.elravo.king.framework.util.FileUtil;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.JsonUtils;
import com.elravo.king.framework.util.MoneyUtils;
import com.elravo.king.framework.util.StringUtils;
import com.elravo.king.framework.util.ToastUtils;
import com.elravo.king.framework.widget.AssetIncomeDialog;
import com.elravo.king.framework.widget.CommonConfirmDialog;
import com.elravo.king.framework.widget.Indicator;
import com.elravo.king.framework.widget.LoadingDialog;
import com.elravo.king.framework.widget.pulltorefresh.PullToRefreshBase;
import com.elravo.king.framework.widget.pulltorefresh.PullToRefreshListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProjectPolicyActivity extends BaseHeadActivity implements OnClickListener {
    private final String logTag = "ProjectPolicyActivity";
    private Indicator pageIndicator;
    private ViewPager pager;
    /**
     * Progress dialog for the refund and withdrawal flows; created fresh by requestRefundPolicy
     * and requestWithdrawPolicy, so it stays null until one of them has run. The 2009, 2010, 2012
     * and 2013 paths hide it, and onPause dismisses it.
     */
    LoadingDialog loadingDialog3;

    private LinearLayout contentLayout;
    private TextView tabOneView;
    private TextView tabTwoView;
    private TextView projectNameText;
    private TextView totalRevenueText;
    private TextView tipsText;
    private LinearLayout tipLayout;
    private TextView tipInfoText;

    /**
     * Empty-state panel on the first pager page; case 1999 shows it when no policies came back and
     * hides it otherwise.
     */
    private LinearLayout policyEmptyNotice;
    /**
     * Bound to list2 on the first pager page (view); its inner list uses policyAdapter and its
     * refresh listener reloads policies through loadPolicyList.
     */
    private PullToRefreshListView tradeListView;
    /**
     * Bound to list3 on the second pager page (view2); its inner list uses tradeAdapter and its
     * refresh listener reloads transactions through loadTradeList.
     */
    private PullToRefreshListView policyListView;

    private ListView attributeListView;
    private TradeListAdapter tradeAdapter;
    private ProjectAttributeAdapter attributeAdapter;
    private PolicyListAdapter policyAdapter;


    /**
     * Filled by the pay-password dialog callback immediately before submitRefund reads it into the
     * request parameters.
     */
    private String payPassword = "";
    /**
     * After initViews it holds exactly two pages: index 0 is the policy page and index 1 the
     * transaction page. Pager positions, tab indexes and selectIndex in case 1999 all rely on this
     * order.
     */
    private ArrayList<View> pageViews = new ArrayList<View>(2);
    /**
     * Backing lists for the three adapters. Load callbacks clear or append to them and then post a
     * message; the handler calls notifyDataSetChanged, so the adapters read the new contents on
     * the next layout.
     */
    ArrayList<TradeListModel> trades = new ArrayList<TradeListModel>();
    ArrayList<ProjectAttribute> attributes = new ArrayList<ProjectAttribute>();
    ArrayList<PolicyListModel> policies = new ArrayList<PolicyListModel>();
    /**
     * Paging state per list. currentPage is moved before a request and moved back if a page-up
     * request fails. count comes from the server's pager.count and is compared with
     * getCurrentCount at the end of handleOtherMessage to decide whether pull-up is allowed.
     */
    PageModel tradePaging = new PageModel();
    PageModel policyPaging = new PageModel();

    /**
     * HTML taken from investDetail; PolicyListAdapter renders it under the last policy row only.
     */
    String bottomTips;
    /**
     * Three slots written by CommonUtil.parseResult: [0] goes to handleErrorCode, [1] is message
     * text and [2] goes to showResultDialog along with it. Load callbacks also write [1] before
     * posting a message, and the handler shows [1] as a toast only when it is non-empty, so
     * clearing it suppresses the toast.
     */
    String[] results = new String[3];
    /**
     * Stays null until the batch response includes a 2020 section; case 1999 fills the header only
     * when it is set, and updateRevenueView and the net-value click listener read it.
     */
    InvestDetailModel investDetail = null;
    /**
     * File chosen by downloadContract; onDownloadSuccess opens this field.
     */
    private File downloadFile;
    private String investId;
    /**
     * Set by a row's cancel or withdraw button before the request starts, then read again by
     * calcRefund, the password dialog and submitRefund. Tapping another row's button while a flow
     * is running changes which policy the later steps use.
     */
    private PolicyListModel selectedPolicy;

    private PayPasswordDialog payDialog;
    /**
     * Copied from the refund-view response in handleRefundResponse and sent with both the
     * calculation and the submit request.
     */
    private String unit;
    /**
     * Current refund confirmation; both of its buttons dismiss it and set this to null, so each
     * button's null check avoids dismissing twice.
     */
    private CommonConfirmDialog confirmDialog;
    /**
     * Passed to PayPasswordDialog. handleRefundResponse sets it to false when the unit is "2", and
     * nothing in this class sets it back to true, so it stays false for the rest of this
     * activity's life.
     */
    private boolean balanceEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("项目详情");
        setPageName("项目详情");
        // May be null when the extra is missing; the value goes unchanged into every request as
        // assetId or into the batch.
        investId = getIntent().getStringExtra("investId");
        initViews();
        // Runs after initViews because the load callbacks and handler touch the views and adapters
        // that initViews creates.
        refreshData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The null check is needed because loadingDialog3 exists only after a refund or withdrawal
        // request.
        if (loadingDialog3 != null) {
            loadingDialog3.dismiss();
        }
    }

    @Override
    protected boolean hasLocalData() {

        // Base-class hook: ends both refresh animations and hides both progress dialogs before
        // returning false. The null checks cover a dialog that was never created.
        policyListView.onRefreshComplete();
        tradeListView.onRefreshComplete();

        if (loadingDialog3 != null) {
            loadingDialog3.hide();
        }

        if (loadingDialog != null) {
            loadingDialog.hide();
        }

        return false;
    }

    private void initViews() {
        contentLayout = (LinearLayout) findViewById(R.id.ll_content);
        tabOneView = (TextView) findViewById(R.id.tab_one);
        tabTwoView = (TextView) findViewById(R.id.tab_two);
        pager = (ViewPager) findViewById(R.id.container);
        pageIndicator = (Indicator) findViewById(R.id.indicator);
        attributeListView = (ListView) findViewById(R.id.project_attribute);

        projectNameText = (TextView) findViewById(R.id.project_name);
        totalRevenueText = (TextView) findViewById(R.id.total_revenue);
        tipsText = (TextView) findViewById(R.id.tips);
        tipLayout = (LinearLayout) findViewById(R.id.tip_panel);
        tipInfoText = (TextView) findViewById(R.id.tip_info);
        // Header views for the revenue area; updateRevenueView picks which of these groups is
        // visible.
        worthLayout = (RelativeLayout) findViewById(R.id.rll_worth);
        newestNetLayout = (RelativeLayout) findViewById(R.id.rll_newest_net);
        newestNetTimeText = (TextView) findViewById(R.id.newest_net_time);
        newestNetValueText = (TextView) findViewById(R.id.newest_net_value);
        yesterdayRevenueLayout = (LinearLayout) findViewById(R.id.ll_yesterday_revenue);
        yesterdayRevenueText = (TextView) findViewById(R.id.yesterday_revenue);

        tabOneView.setOnClickListener(this);
        tabTwoView.setOnClickListener(this);

        // First pager page: it holds the empty-state notice, whose title and image are set here,
        // and the list2 widget. The image is resized to 110 dp square, which assumes its layout
        // parameters are LinearLayout ones.
        View view = layoutInflater.inflate(R.layout.projectdetaillist_policy, null, false);
        ((TextView) view.findViewById(R.id.no_title)).setText("暂无保单");
        ImageView noticeImage = (ImageView) view.findViewById(R.id.no_img);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) noticeImage.getLayoutParams();
        lp.width = CommonUtil.dip2px(this, 110);
        lp.height = CommonUtil.dip2px(this, 110);
        noticeImage.setLayoutParams(lp);
        noticeImage.setImageResource(R.drawable.policy_no);

        // Second pager page, holding the list3 widget.
        View view2 = layoutInflater.inflate(R.layout.projectdetaillist3, null, false);
        policyEmptyNotice = (LinearLayout) view.findViewById(R.id.no_notice);
        tradeListView = (PullToRefreshListView) view.findViewById(R.id.list2);
        policyListView = (PullToRefreshListView) view2.findViewById(R.id.list3);

        // internalTradeList is the inner list of policyListView (second page) and gets
        // tradeAdapter; internalPolicyList is the inner list of tradeListView (first page), gets
        // policyAdapter and has its dividers removed.
        ListView internalTradeList = policyListView.getRefreshableView();
        ListView internalPolicyList = tradeListView.getRefreshableView();
        internalPolicyList.setDividerHeight(0);

        // Clearing first means a repeated call still leaves exactly two pages in the order that
        // the tab indexes expect.
        pageViews.clear();
        pageViews.add(view);
        pageViews.add(view2);

        attributeAdapter = new ProjectAttributeAdapter();
        tradeAdapter = new TradeListAdapter();
        policyAdapter = new PolicyListAdapter();
        internalPolicyList.setAdapter(policyAdapter);
        internalTradeList.setAdapter(tradeAdapter);
        attributeListView.setAdapter(attributeAdapter);

        // Tapping a row on the transaction page opens TradeDetailActivity with that row's
        // transactionId, looked up through the list's own adapter.
        internalTradeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ProjectPolicyActivity.this, TradeDetailActivity.class);
                TradeListModel trade = (TradeListModel) parent.getAdapter().getItem(position);
                intent.putExtra("transactionId", trade.transactionId);

                startActivity(intent);
            }
        });

        // First page, which shows policies: pulling down sends 2007 to reset to page 0 and replace
        // the list; pulling up sends 2006 to fetch the next page and append it.
        tradeListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadPolicyList(2007);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadPolicyList(2006);
            }
        });

        // Second page, which shows transactions: pulling down sends 2004 to reset to page 0 and
        // replace the list; pulling up sends 2003 to fetch the next page and append it.
        policyListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadTradeList(2004);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadTradeList(2003);

            }
        });

        // Serves the two fixed views. instantiateItem returns the view itself, so isViewFromObject
        // can compare by identity. destroyItem detaches the same view so a later instantiateItem
        // can add it again.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pageViews.size();
            }

            @Override
            public boolean isViewFromObject(View v, Object o) {
                return v == o;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(pageViews.get(position));
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View v = pageViews.get(position);
                container.addView(v);
                return v;
            }

        });

        // Keeps tab colors and the indicator in step with swipes; selection goes through selectTab
        // and scroll offset moves the indicator.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Guards against positions beyond the page list before moving the indicator.
                if (position < pageViews.size()) {
                    pageIndicator.setScrollPosition(position, positionOffset);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Starts on tab 0 to match the pager's first page. Case 1999 may later switch to tab 1
        // when there are no policies.
        selectTab(0);
    }

    /**
     * Colors the active tab blue and the other black, and records a tracking event for the choice.
     * Position 2 sets both tabs black.
     */
    private void selectTab(int position) {
        if (position == 0) {

            PiwikTracking.trackPurchase("traderec", "orderne", null,
                    "全部", null, null, null);
            tabOneView.setTextColor(Color.parseColor("#1972f6"));
            tabTwoView.setTextColor(Color.BLACK);
        } else if (position == 1) {

            PiwikTracking.trackPurchase("traderec", "ordering", null,
                    "进行中", null, null, null);
            tabTwoView.setTextColor(Color.parseColor("#1972f6"));
            tabOneView.setTextColor(Color.BLACK);
        } else if (position == 2) {
            PiwikTracking.trackPurchase("traderec",
                    "orderne", null, "全部", null, null, null);
            tabOneView.setTextColor(Color.BLACK);
            tabTwoView.setTextColor(Color.BLACK);
        }
    }

    private void refreshData() {
        // Only trade paging is reset here; policyPaging keeps its currentPage and count, and the
        // batch asks for policies from policyPaging.getStart().
        tradePaging.currentPage = 0;
        showLoading();
        runInBackground(new ListRequestTask(buildBatchRequest(), false) {

            // An empty response clears the message so the 2002 handler shows no toast and only
            // ends the refresh animations.
            @Override
            protected void onEmptyResult() {
                results[1] = "";
                sendEmptyMessage(2002);
                super.onEmptyResult();
            }

            @Override
            protected void onDataLoaded(List<JSONObject> results) {

                // Each stays null unless its section is found and parsed; the check after the loop
                // depends on that.
                List<TradeListModel> lastTrades = null;
                List<ProjectAttribute> lastAttributes = null;
                List<PolicyListModel> lastPolicies = null;
                try {
                    // The callback parameter shadows the results field, hence the qualified name;
                    // the parsed array replaces the field.
                    ProjectPolicyActivity.this.results = CommonUtil.parseResult(results);
                    // When the base class handles the error code, parsing stops here and no
                    // message is posted.
                    if (handleErrorCode(ProjectPolicyActivity.this.results[0])) {
                        return;
                    }

                    // A server message is shown in a dialog, then [1] is cleared so the following
                    // 2002 handler does not show the same text again as a toast.
                    if (!StringUtils.isEmpty(ProjectPolicyActivity.this.results[1])) {
                        String msg = ProjectPolicyActivity.this.results[1];

                        showResultDialog(ProjectPolicyActivity.this.results[2], msg);

                        ProjectPolicyActivity.this.results[1] = "";
                        sendEmptyMessage(2002);
                        return;
                    }

                    // Each entry's id matches one of the ids sent by buildBatchRequest: 2020 is
                    // asset detail, 2021 the transaction page and 2022 the policy page.
                    for (JSONObject jsonObj : results) {
                        int id = jsonObj.getInt("id");

                        switch (id) {
                            case 2020: {

                                String content = jsonObj.optString("result");

                                if (content != null) {

                                    // result is a JSON string for InvestDetailModel; its detail
                                    // field is itself JSON for the attribute list, and bottomTips
                                    // is taken from the same model.
                                    investDetail = JsonUtils.fromJson(content, InvestDetailModel.class);
                                    lastAttributes = JsonUtils.fromJsonList(investDetail.detail, ProjectAttribute.class);

                                    bottomTips = investDetail.getBottomTips();
                                }
                                break;
                            }
                            case 2021: {
                                JSONObject json = jsonObj.optJSONObject("result");

                                if (json != null) {
                                    JSONObject jsonkey = json.getJSONObject("pager");
                                    // The count goes through toString and parseInt, so both a JSON
                                    // number and a numeric string are accepted.
                                    tradePaging.count = Integer.parseInt(jsonkey.get("count").toString());

                                    String items = json.getString("items");
                                    lastTrades = JsonUtils.fromJsonList(items, TradeListModel.class);
                                }
                                break;
                            }
                            case 2022: {

                                JSONObject json = jsonObj.optJSONObject("result");

                                if (json != null) {
                                    JSONObject jsonkey = json.getJSONObject("pager");
                                    policyPaging.count = Integer.parseInt(jsonkey.get("count").toString());

                                    String items = json.getString("items");
                                    lastPolicies = JsonUtils.fromJsonList(items, PolicyListModel.class);
                                }
                                break;
                            }
                        }
                    }

                    // The screen is updated only if all three sections parsed. For example, when
                    // the policy section is missing, trades and attributes are also left as they
                    // were and a failure toast is shown instead.
                    if (lastTrades != null && lastAttributes != null && lastPolicies != null) {

                        trades.clear();  // 解析结束后替换原来的数据
                        trades.addAll(lastTrades);

                        attributes.clear();
                        attributes.addAll(lastAttributes);
                        policies.clear();
                        policies.addAll(lastPolicies);
                        // 1999 tells the handler to fill the header and refresh all three lists.
                        sendEmptyMessage(1999);
                    } else {
                        ProjectPolicyActivity.this.results[1] = "数据请求失败";
                        sendEmptyMessage(2002);
                        return;
                    }

                } catch (JSONException e) {
                    LogUtil.logInfo(logTag, e.toString());

                    ProjectPolicyActivity.this.results[1] = "数据请求失败";
                    sendEmptyMessage(2002);
                }
            }
        });

    }

    /**
     * Builds three index-aligned lists of request ids, method names and parameter maps. For
     * example, index 1 pairs id "2021" with order.asset_transaction_list and the trade paging
     * start, limit and assetId. The ids must match the switch in refreshData.
     */
    private String buildBatchRequest() {
        ArrayList<String> methods = new ArrayList<String>(3);
        methods.add("2020");
        methods.add("2021");
        methods.add("2022");

        ArrayList<String> nameList = new ArrayList<String>(3);
        nameList.add("order.asset_detail");
        nameList.add("order.asset_transaction_list");
        nameList.add("order.policy_list");

        ArrayList<Map<String, Object>> paramList = new ArrayList<Map<String, Object>>(3);
        // Only the detail call needs just the asset id; the two list calls also carry start and
        // limit from their PageModel.
        Map<String, Object> detailParams = new HashMap<String, Object>(1);
        detailParams.put("assetId", investId);
        paramList.add(detailParams);

        Map<String, Object> params = new HashMap<String, Object>(3);
        params.put("start", tradePaging.getStart());
        params.put("limit", tradePaging.limit);
        params.put("assetId", investId);
        paramList.add(params);

        Map<String, Object> paramsPolicy = new HashMap<String, Object>(3);
        paramsPolicy.put("start", policyPaging.getStart());
        paramsPolicy.put("limit", policyPaging.limit);
        paramsPolicy.put("assetId", investId);
        paramList.add(paramsPolicy);

        return JsonRpc.buildBatchRequest(methods, nameList, paramList);
    }

    /**
     * what picks both the paging move and the list update: 2004 resets to page 0 and replaces
     * trades, 2003 advances one page and appends. For example, from currentPage 0 a pull-up
     * requests page 1, and on any failure currentPage goes back to 0 so the next pull-up asks for
     * page 1 again.
     */
    private void loadTradeList(final int what) {
        if (what == 2004) {
            tradePaging.currentPage = 0;
        } else if (what == 2003) {
            tradePaging.currentPage++;
        }
        Map<String, Object> params = new HashMap<String, Object>(3);
        params.put("start", tradePaging.getStart());
        params.put("limit", tradePaging.limit);
        params.put("assetId", investId);

        String request = JsonRpc.buildRequestWithSession("6",
                "order.asset_transaction_list", params);

        runInBackground(new MapRequestTask(request, false) {

            @Override
            protected void onSuccess(Map<?, ?> map) {
                try {
                    // The result entry is turned back into text and parsed again as a JSON object
                    // holding pager and items.
                    JSONObject result = new JSONObject(map.get("result")
                            .toString());
                    JSONObject jsonkey = result.getJSONObject("pager");

                    String items = result.getString("items");
                    tradePaging.count = Integer.parseInt(jsonkey
                            .get("count").toString());
                    List<TradeListModel> feedList = JsonUtils
                            .fromJsonList(items,
                                    TradeListModel.class);

                    // A null list counts as a failure, with the same page rollback and failure
                    // toast as a parse exception.
                    if (feedList != null) {

                        // Only a reset clears the list; a next-page load appends to what is
                        // already shown.
                        if (what == 2004) {
                            trades.clear();
                        }
                        trades.addAll(feedList);
                        // 2004 is posted for both modes; the handler only needs to redraw the
                        // trade list and end its refresh.
                        sendEmptyMessage(2004);
                    } else {
                        if (what == 2003) {
                            tradePaging.currentPage--;
                        }
                        ProjectPolicyActivity.this.results[1] = "数据请求失败";
                        sendEmptyMessage(2005);
                    }
                } catch (Exception e) {
                    LogUtil.logInfo(logTag, e.toString());

                    if (what == 2003) {
                        tradePaging.currentPage--;
                    }
                    ProjectPolicyActivity.this.results[1] = "数据请求失败";
                    sendEmptyMessage(2005);
                }
            }

            // A request failure rolls back a next-page advance and clears [1] so the 2005 handler
            // shows no toast of its own.
            @Override
            protected void onFailure(Map<?, ?> map) {

                if (what == 2003) {
                    tradePaging.currentPage--;
                }
                ProjectPolicyActivity.this.results[1] = "";
                sendEmptyMessage(2005);
                super.onFailure(map);
            }
        });
    }

    /**
     * Same scheme as loadTradeList for policies: 2007 resets to page 0 and replaces, 2006 advances
     * and appends. Success posts 2007; parse errors, a null list and request failures post 2008,
     * and a failed 2006 moves currentPage back.
     */
    private void loadPolicyList(final int what) {

        if (what == 2007) {
            policyPaging.currentPage = 0;
        } else if (what == 2006) {
            policyPaging.currentPage++;
        }
        Map<String, Object> params = new HashMap<String, Object>(3);
        params.put("start", policyPaging.getStart());
        params.put("limit", policyPaging.limit);
        params.put("assetId", investId);

        String request = JsonRpc.buildRequestWithSession("6",
                "order.policy_list", params);

        runInBackground(new MapRequestTask(request, false) {

            @Override
            protected void onSuccess(Map<?, ?> map) {
                try {
                    JSONObject result = new JSONObject(map.get("result")
                            .toString());
                    JSONObject jsonkey = result.getJSONObject("pager");

                    String items = result.getString("items");
                    policyPaging.count = Integer.parseInt(jsonkey.get("count")
                            .toString());
                    List<PolicyListModel> feedList = JsonUtils
                            .fromJsonList(items,
                                            PolicyListModel.class);

                    // A null list is treated like a parse failure, including rolling back the page
                    // advance.
                    if (null != feedList) {

                        if (what == 2007) {
                            policies.clear();
                        }
                        policies.addAll(feedList);
                        sendEmptyMessage(2007);
                    } else {
                        if (what == 2006) {
                            policyPaging.currentPage--;
                        }
                        ProjectPolicyActivity.this.results[1] = "数据请求失败";
                        sendEmptyMessage(2008);
                    }
                } catch (Exception e) {
                    LogUtil.logInfo(logTag, e.toString());

                    if (what == 2006) {
                        policyPaging.currentPage--;
                    }
                    ProjectPolicyActivity.this.results[1] = "数据请求失败";
                    sendEmptyMessage(2008);
                }
            }

            @Override
            protected void onFailure(Map<?, ?> map) {

                if (what == 2006) {
                    policyPaging.currentPage--;
                }
                // Clearing [1] means the 2008 handler does not toast on a request failure.
                ProjectPolicyActivity.this.results[1] = "";
                sendEmptyMessage(2008);
                super.onFailure(map);
            }
        });
    }

    @Override
    protected void handleOtherMessage(Message msg) {
        // Every message hides the shared loading indicator first, whatever its code.
        hideLoading();
        switch (msg.what) {
            // 2002 means the batch load failed or returned nothing: show any text in [1] and end
            // both refresh animations.
            case 2002: {
                if (!StringUtils.isEmpty(results[1])) {
                    showShortToast(results[1]);
                }

                policyListView.onRefreshComplete();

                tradeListView.onRefreshComplete();
                break;
            }
            // 1999 means the batch parsed successfully: fill the header from investDetail, refresh
            // all adapters and choose the starting page.
            case 1999: {

                if (investDetail != null) {
                    contentLayout.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(investDetail.getBanner())) {
                        showTip(investDetail.getBanner());
                    }
                    projectNameText.setText(investDetail.name);

                    // Product category "19" selects the net-value layout; any other value,
                    // including null, selects the revenue layout.
                    if ("19".equals(investDetail.getProductCategory())) {
                        updateRevenueView(GOLD_INVEST);
                    } else {
                        updateRevenueView(NORMAL_INVEST);
                    }
                    tipsText.setText(investDetail.tips);

                    attributeAdapter.notifyDataSetChanged();
                }

                // With no policies the empty notice replaces the policy list and the pager opens
                // on page 1 (transactions); with at least one policy it opens on page 0. For
                // example, an empty policy section leads to notice visible, list gone and page 1.
                int selectIndex = 1;
                if (policies == null || policies.size() <= 0) {
                    policyEmptyNotice.setVisibility(View.VISIBLE);
                    tradeListView.setVisibility(View.GONE);
                    selectIndex = 1;
                } else {
                    policyAdapter.notifyDataSetChanged();
                    tradeListView.onRefreshComplete();
                    policyEmptyNotice.setVisibility(View.GONE);
                    tradeListView.setVisibility(View.VISIBLE);
                    selectIndex = 0;
                }

                selectTab(selectIndex);
                pager.setCurrentItem(selectIndex);

                tradeAdapter.notifyDataSetChanged();
                policyListView.onRefreshComplete();
                break;
            }
            // 2004 comes after a trade page loads; tradeAdapter sits on policyListView's inner
            // list, so that widget's refresh is ended.
            case 2004: {
                tradeAdapter.notifyDataSetChanged();
                policyListView.onRefreshComplete();

                break;
            }
            // 2005 comes after a trade load fails; the toast appears only if [1] holds text.
            case 2005: {

                if (!StringUtils.isEmpty(results[1])) {
                    showShortToast(results[1]);
                }
                policyListView.onRefreshComplete();
                break;
            }
            // 2007 comes after a policy page loads; policyAdapter sits on tradeListView's inner
            // list.
            case 2007: {
                policyAdapter.notifyDataSetChanged();
                tradeListView.onRefreshComplete();
                break;
            }
            // 2008 comes after a policy load fails.
            case 2008: {

                if (!StringUtils.isEmpty(results[1])) {
                    showShortToast(results[1]);
                }
                tradeListView.onRefreshComplete();

                break;
            }
            // 2009 carries the refund-view JSON from requestRefundPolicy.
            case 2009: {
                handleRefundResponse((String) msg.obj);
                break;
            }
            // 2013 carries the same kind of refund-view JSON, but from requestWithdrawPolicy.
            case 2013: {
                openWithdraw((String) msg.obj);
                break;
            }
            // 2012 is posted when a refund-view or calculation request fails, and only hides the
            // progress dialog.
            case 2012:
                loadingDialog3.hide();
                break;

            // 2010 carries the refund calculation: its message goes into a confirmation dialog,
            // and confirming opens the pay-password dialog. When amount is above 0, that amount is
            // shown and submitted as a double; otherwise the policy's own value is shown formatted
            // and submitted as its original string. For example, amount "0" with a policy value of
            // "1000" shows MoneyUtils.format(1000.0) and submits "1000".
            case 2010: {
                try {
                    JSONObject jsonObject = new JSONObject((String) msg.obj);
                    final String amount = jsonObject.getString("amount");
                    final double amountValue = Double.valueOf(amount);
                    String message = jsonObject.getString("message");
                    confirmDialog = new CommonConfirmDialog(this, "温馨提示",
                            message, "取消", "确认退保", new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (confirmDialog != null) {
                                confirmDialog.dismiss();
                                confirmDialog = null;
                            }

                        }
                    }, new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (confirmDialog != null) {
                                confirmDialog.dismiss();
                                confirmDialog = null;
                            }

                            // Any earlier pay dialog is dismissed first so only one exists.
                            if (payDialog != null) {
                                payDialog.dismiss();
                                payDialog = null;
                            }

                            if (amountValue <= 0) {
                                payDialog = new PayPasswordDialog(ProjectPolicyActivity.this, MoneyUtils
                                        .format(Double.parseDouble(selectedPolicy.getValue())),
                                        new PayPasswordDialog.PasswordConfirmListener() {

                                            @Override
                                            public void onPasswordConfirmed(String password) {
                                                payPassword = password;

                                                submitRefund(selectedPolicy.getValue());
                                            }
                                        }, true, balanceEnabled, true);
                            } else {
                                payDialog = new PayPasswordDialog(ProjectPolicyActivity.this, amount,
                                        new PayPasswordDialog.PasswordConfirmListener() {

                                            @Override
                                            public void onPasswordConfirmed(String password) {
                                                payPassword = password;

                                                submitRefund(amountValue);
                                            }
                                        }, true, balanceEnabled, true);
                            }

                            payDialog.show();

                        }
                    });
                    // The progress dialog from requestRefundPolicy is still showing at this point
                    // and is hidden just before the confirmation appears.
                    loadingDialog3.hide();
                    confirmDialog.show();

                } catch (JSONException e) {
                    LogUtil.logInfo(logTag, e.toString());
                }
                break;
            }
            // 2011 follows a refund submit; a null id means the orderId could not be read from the
            // response, and a 3-second toast is shown instead of the result screen.
            case 2011: {
                String transactionId = (String) msg.obj;
                if (transactionId != null) {
                    Intent intent = new Intent(this, PolicyRefundResultActivity.class);
                    intent.putExtra("transactionId", transactionId);
                    startActivity(intent);
                } else {
                    ToastUtils.showToastTextWithDuration(this, "数据异常", 3000);
                }
                break;
            }
        }

        // A list allows pull-up only while fewer items are loaded than the server count.
        // tradePaging controls policyListView (second page) and policyPaging controls
        // tradeListView (first page), matching which adapter each widget shows.
        if (tradePaging.getCurrentCount() >= tradePaging.count) {
            policyListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            policyListView.setMode(PullToRefreshBase.Mode.BOTH);
        }

        if (policyPaging.getCurrentCount() >= policyPaging.count) {
            tradeListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            tradeListView.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }

    /**
     * value is a Double or a String depending on which password-dialog branch called, and it is
     * placed in the request unchanged. Any previous loadingDialog is dismissed and replaced with
     * one that cannot be cancelled while the submit runs.
     */
    private void submitRefund(Object value) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        loadingDialog = DialogUtils.createNewProgressDialog(this);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        Map<String, Object> params = new HashMap<String, Object>(4);
        params.put("orderId", selectedPolicy.getOrderId());
        params.put("amount", value);
        params.put("payPassword", payPassword);
        params.put("unit", unit);

        String request = JsonRpc.buildRequestWithSession("1", "order.refund_policy", params);
        runInBackground(new MapRequestTask(request, false) {

            @Override
            protected void onSuccess(Map<?, ?> map) {
                String transactionId = null;
                try {
                    // The success result is expected to be a JSON string; if orderId cannot be
                    // read, null is passed on and case 2011 shows an error toast.
                    JSONObject result = new JSONObject((String) map.get("result"));
                    transactionId = result.getString("orderId");
                } catch (JSONException e) {
                    LogUtil.logError(logTag, e.toString());
                }
                // 2011 opens the result screen; message 2 is then left to the base class.
                sendMessageWithObject(2011, transactionId);
                sendEmptyMessage(2);
            }

            @Override
            protected void onFailure(Map<?, ?> map) {
                super.onFailure(map);
            }
        });
    }

    /**
     * Runs only from handleRefundResponse for type "0", so selectedPolicy and unit already hold
     * that flow's values. loadingDialog3 stays visible until case 2010 or 2012 hides it.
     */
    private void calcRefund() {
        Map<String, Object> params = new HashMap<String, Object>(2);
        params.put("orderId", selectedPolicy.getOrderId());
        params.put("amount", selectedPolicy.getValue());
        params.put("unit", unit);

        String request = JsonRpc.buildRequestWithSession("1", "order.calc_refund_policy", params);
        runInBackground(new MapRequestTask(request, false) {

            @Override
            protected void onSuccess(Map<?, ?> map) {
                sendMessageWithObject(2010, map.get("result"));
            }

            @Override
            protected void onFailure(Map<?, ?> map) {
                sendEmptyMessage(2012);
                super.onFailure(map);
            }
        });
    }

    /**
     * Opens a non-cancellable progress dialog and asks for the same refund view as
     * requestRefundPolicy, but posts the result as 2013 so openWithdraw handles it instead.
     */
    private void requestWithdrawPolicy() {

        loadingDialog3 = DialogUtils.createNewProgressDialog(this);
        loadingDialog3.setCanceledOnTouchOutside(false);
        loadingDialog3.setCancelable(false);
        loadingDialog3.show();

        Map<String, Object> map = new HashMap<String, Object>(1);
        map.put("orderId", selectedPolicy.getOrderId());

        String request = JsonRpc.buildRequestWithSession("1", "order.refund_policy_view", map);

        runInBackground(new MapRequestTask(request, false) {

            @Override
            protected void onSuccess(Map<?, ?> map) {
                sendMessageWithObject(2013, map.get("result"));
            }

            @Override
            protected void onFailure(Map<?, ?> map) {
                sendEmptyMessage(2012);
                super.onFailure(map);
            }
        });
    }

    /**
     * Shows the banner text in the tip panel; nothing in this class hides it again.
     */
    private void showTip(String tip) {
        tipInfoText.setText(tip);
        tipLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Only used to choose between the two layouts in updateRevenueView.
     */
    private static final int NORMAL_INVEST = 3001;
    private static final int GOLD_INVEST = 3002;
    private RelativeLayout worthLayout;
    private RelativeLayout newestNetLayout;
    private TextView newestNetTimeText;
    private TextView newestNetValueText;
    private LinearLayout yesterdayRevenueLayout;
    private TextView yesterdayRevenueText;

    /**
     * The normal layout shows total revenue formatted, and falls back to the raw text plus the
     * unit suffix when parsing fails: "1234.5" is formatted by MoneyUtils, "--" becomes "--" with
     * the suffix. Yesterday's revenue is made visible only when present. The other layout shows
     * the net value and its update time with "--" for missing parts, and a tap opens the net-value
     * history.
     */
    private void updateRevenueView(int wealthType) {
        String str;
        if (NORMAL_INVEST == wealthType) {
            try {
                str = MoneyUtils.format(Double.parseDouble(investDetail.totalRevenue)) + "元";
            } catch (Exception e) {
                str = investDetail.totalRevenue + "元";
            }
            totalRevenueText.setText(str);

            worthLayout.setVisibility(View.VISIBLE);
            newestNetLayout.setVisibility(View.GONE);

            if (!TextUtils.isEmpty(investDetail.getDay_income())) {
                yesterdayRevenueText.setText(investDetail.getDay_income());
                yesterdayRevenueLayout.setVisibility(View.VISIBLE);
            }

        } else {
            String time = investDetail.getValueTimeDesc();
            String netValue = investDetail.getValue();
            String newnetTime = !TextUtils.isEmpty(time)?
                    String.format("最新净值（%s更新）：",time):
                    "--";
            String newnetValue = !TextUtils.isEmpty(netValue)?netValue:"--";
            newestNetTimeText.setText(newnetTime);
            newestNetValueText.setText(newnetValue);

            worthLayout.setVisibility(View.GONE);
            newestNetLayout.setVisibility(View.VISIBLE);

            // The listener reads investDetail when tapped, so it uses whatever detail the latest
            // batch stored.
            newestNetLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent historicalNetIntent = new Intent(ProjectPolicyActivity.this, HistoricalNetActivity.class);
                    historicalNetIntent.putExtra("subProductId", investDetail.getSubProductId());
                    startActivity(historicalNetIntent);
                }
            });
        }

    }

    /**
     * Stores unit from the refund view and turns balance off for unit "2". Type "1" opens the
     * refund screen with the model, type "0" goes on to calcRefund while keeping the progress
     * dialog up, and any other type just hides it. A null type throws in the string switch and
     * ends in the catch, which also hides the dialog.
     */
    private void handleRefundResponse(String obj) {
        try {
            PolicyRefundModel refundModel = JsonUtils.fromJson(obj, PolicyRefundModel.class);
            unit = refundModel.getUnit();
            if ("2".equals(refundModel.getUnit())) {
                balanceEnabled = false;
            }

            switch (refundModel.type) {
                case "1":
                    loadingDialog3.hide();

                    Intent intent = new Intent(ProjectPolicyActivity.this, PolicyRefundActivity.class);
                    intent.putExtra("refundModel", refundModel);
                    startActivity(intent);
                    break;
                case "0":
                    calcRefund();
                    break;
                default:
                    loadingDialog3.hide();
                    break;
            }
        } catch (Exception e) {
            LogUtil.logInfo(logTag, e.toString());
            loadingDialog3.hide();
        }
    }

    /**
     * Hides the withdrawal progress dialog and passes the parsed model to the withdrawal screen; a
     * parse failure is only logged.
     */
    private void openWithdraw(String value) {
        try {
            PolicyRefundModel refundModel = JsonUtils.fromJson(value, PolicyRefundModel.class);

            loadingDialog3.hide();

            Intent intent = new Intent(ProjectPolicyActivity.this, PolicyWithdrawActivity.class);
            intent.putExtra("refundModel", refundModel);
            startActivity(intent);
        } catch (Exception e) {
            LogUtil.logInfo(logTag, e.toString());
        }
    }

    /**
     * Starts the refund flow for selectedPolicy: shows a non-cancellable progress dialog and
     * fetches the refund view, which is passed on as 2009 or answered with 2012 on failure.
     */
    protected void requestRefundPolicy() {
        loadingDialog3 = DialogUtils.createNewProgressDialog(this);
        loadingDialog3.setCanceledOnTouchOutside(false);
        loadingDialog3.setCancelable(false);
        loadingDialog3.show();

        Map<String, Object> map = new HashMap<String, Object>(1);
        map.put("orderId", selectedPolicy.getOrderId());

        String request = JsonRpc.buildRequestWithSession("1", "order.refund_policy_view", map);

        runInBackground(new MapRequestTask(request, false) {

            @Override
            protected void onSuccess(Map<?, ?> map) {
                sendMessageWithObject(2009, map.get("result"));
            }

            @Override
            protected void onFailure(Map<?, ?> map) {
                sendEmptyMessage(2012);
                super.onFailure(map);
            }
        });
    }

    /**
     * Tab taps move the pager and also call selectTab directly; the page change listener may call
     * it again, which repeats the colors and the tracking event.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_one:
                pager.setCurrentItem(0);
                selectTab(0);
                break;
            case R.id.tab_two:
                pager.setCurrentItem(1);
                selectTab(1);
                break;
        }
    }

    /**
     * Opens the file recorded in downloadFile by downloadContract.
     */
    @Override
    protected void onDownloadSuccess(File file) {
        FileUtil.openFile(this, downloadFile);
    }

    /**
     * Caches the views of one transaction row; the name view is hidden in every row.
     */
    class TradeViewHolder {
        TextView tradeType;
        TextView tradeAmount;
        TextView tradeName;
        TextView tradeDate;
        TextView tradeState;

        public TradeViewHolder(View convertView) {
            tradeType = (TextView) convertView.findViewById(R.id.trade_type);
            tradeAmount = (TextView) convertView.findViewById(R.id.trade_amount);
            tradeName = (TextView) convertView.findViewById(R.id.trade_name);
            tradeDate = (TextView) convertView.findViewById(R.id.trade_date);
            tradeState = (TextView) convertView.findViewById(R.id.trade_state);

            tradeName.setVisibility(View.GONE);
        }
    }

    /**
     * Caches the views of one policy row. Rows are reused, so getView resets the visibility and
     * coloring of these views before binding.
     */
    class PolicyViewHolder {
        TextView valueText;
        TextView orderIdText;
        TextView createdTimeText;
        TextView totalRevenueTitleText;
        TextView totalRevenueValueText;
        TextView tipsText;
        TextView statusText;
        LinearLayout hesitantLayout;
        TextView hesitantPeriodText;
        LinearLayout buttonLayout;
        Button cancelButton;
        Button continueButton;
        Button agreementButton;
        TextView noteText;
        Button drawingButton;
        Button continueSecondaryButton;
        public PolicyViewHolder(View convertView) {
            valueText = (TextView) convertView.findViewById(R.id.txt_value);
            orderIdText = (TextView) convertView.findViewById(R.id.txt_order_id);
            createdTimeText = (TextView) convertView.findViewById(R.id.txt_created_time);
            totalRevenueValueText = (TextView) convertView.findViewById(R.id.txt_totalRevenue);
            agreementButton = (Button) convertView.findViewById(R.id.btn_agreement);
            cancelButton = (Button) convertView.findViewById(R.id.btn_cancel);
            totalRevenueTitleText = (TextView) convertView.findViewById(R.id.txt_totalRevenue_txt);
            tipsText = (TextView) convertView.findViewById(R.id.tips);
            statusText = (TextView) convertView.findViewById(R.id.txt_status);
            hesitantLayout = (LinearLayout) convertView.findViewById(R.id.hesitant_period_layout);
            hesitantPeriodText = (TextView) convertView.findViewById(R.id.hesitant_period);
            continueButton = (Button) convertView.findViewById(R.id.btn_continue);
            continueSecondaryButton = (Button) convertView.findViewById(R.id.btn_continue_s);
            buttonLayout = (LinearLayout) convertView.findViewById(R.id.layout_btn);
            noteText = (TextView) convertView.findViewById(R.id.note);
            drawingButton = (Button) convertView.findViewById(R.id.btn_drawing);
        }

        /**
         * true greys the value, order id, date and revenue texts; false restores black, grey and
         * orange. getView calls it with false first so a reused greyed row does not stay grey.
         */
        public void setGreyed(boolean value) {
            int valueColor = value ? getResources().getColor(R.color.common_gray_ccc)
                    : getResources().getColor(R.color.common_black);
            int otherColor = value ? getResources().getColor(R.color.common_gray_ccc)
                    : getResources().getColor(R.color.common_gray_999);
            int numberColor = value ? getResources().getColor(R.color.common_gray_ccc)
                    : getResources().getColor(R.color.orange);
            valueText.setTextColor(valueColor);
            orderIdText.setTextColor(otherColor);
            createdTimeText.setTextColor(otherColor);
            totalRevenueValueText.setTextColor(numberColor);
            totalRevenueTitleText.setTextColor(otherColor);
        }
    }

    class AttributeViewHolder {
        TextView attrKey;
        TextView attrValue;

        public AttributeViewHolder(View convertView) {
            attrKey = (TextView) convertView.findViewById(R.id.attr_key);
            attrValue = (TextView) convertView.findViewById(R.id.attr_value);
        }
    }

    class TradeListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The null check cannot trigger here because the list field is set at construction.
            return trades == null ? 0 : trades.size();
        }

        @Override
        public Object getItem(int position) {
            // Positions past the end give null instead of throwing.
            if (trades.size() > position) {
                return trades.get(position);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View tempView = null;
            try {
                // Out-of-range positions return a null view; exceptions during binding are logged,
                // and the view is returned as far as it was bound.
                if (position >= getCount()) {
                    return tempView;
                }
                TradeViewHolder holder = null;

                // A new row is inflated only when there is no view to reuse; the holder travels in
                // the view's tag.
                if (convertView == null) {
                    tempView = layoutInflater.inflate(
                            R.layout.trade_record_list_item, null, false);

                    holder = new TradeViewHolder(tempView);
                    tempView.setTag(holder);
                } else {
                    tempView = convertView;
                    holder = (TradeViewHolder) convertView.getTag();
                }

                TradeListModel model = trades.get(position);
                holder.tradeType.setText(model.transactionTypeName);
                holder.tradeAmount.setText(model.quantityDesc);
                holder.tradeDate.setText(model.transactionTime);
                holder.tradeState.setText(model.orderStatusDesc);
                // Style "orange" maps to the yellow color and every other style to grey, which
                // also resets the color of reused rows.
                if ("orange".equals(model.orderStatusStyle)) {
                    holder.tradeState.setTextColor(getResources().getColor(R.color.common_yellow));
                } else {
                    holder.tradeState.setTextColor(getResources().getColor(R.color.common_gray_999));
                }
            } catch (Exception e) {
                LogUtil.logInfo(logTag, e.toString());
            }

            return tempView;
        }
    }

    class ProjectAttributeAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return attributes == null ? 0 : attributes.size();
        }

        @Override
        public Object getItem(int position) {
            if (attributes.size() > position) {
                return attributes.get(position);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Binds an attribute name and value; the value becomes a clickable link only for type
         * "urlText" with a non-empty value.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View tempView = null;
            if (position >= getCount()) {
                return tempView;
            }

            AttributeViewHolder holder = null;

            if (convertView == null) {
                tempView = layoutInflater.inflate(
                        R.layout.self_adaption_list_item, null, false);

                holder = new AttributeViewHolder(tempView);
                tempView.setTag(holder);
            } else {
                tempView = convertView;
                holder = (AttributeViewHolder) convertView.getTag();
            }

            ProjectAttribute attribute = attributes.get(position);
            holder.attrKey.setText(attribute.name);

            // The whole value is one clickable span that opens the attribute's URL;
            // LinkMovementMethod is needed for the TextView to dispatch the span's clicks. The
            // type check runs only after the value is known non-empty.
            if (!TextUtils.isEmpty(attribute.getValue()) && attribute.getType().equals("urlText")) {
                SpannableStringBuilder spannableValue = CommonUtil.buildClickableText(attribute.getValue(), 0, attribute.getValue().length(),
                        new AssetIncomeDialog.AssetIncomeSpan(ProjectPolicyActivity.this, attribute.getUrl()));
                holder.attrValue.setText(spannableValue);
                holder.attrValue.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                holder.attrValue.setText(attribute.getRichText());
            }

            return tempView;
        }
    }

    class PolicyListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return policies == null ? 0 : policies.size();
        }

        @Override
        public Object getItem(int position) {
            if (policies.size() > position) {
                return policies.get(position);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Builds one policy row: resets every optional part, then fills value, number, date and
         * revenue, applies the label, sets up the buttons and their margins from the button code,
         * and adds bottom tips on the last row. Any exception is logged and the view is returned
         * as far as it was bound.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View tempView = null;
            try {
                if (position >= getCount()) {
                    return tempView;
                }

                PolicyViewHolder holder = null;
                if (convertView != null) {
                    tempView = convertView;
                    holder = (PolicyViewHolder) convertView.getTag();
                } else {
                    tempView = layoutInflater.inflate(R.layout.project_policy_list_item, null, false);
                    holder = new PolicyViewHolder(tempView);
                    tempView.setTag(holder);
                }

                // Everything optional starts hidden, because a reused row would otherwise keep
                // another policy's buttons, tips or note.
                holder.agreementButton.setVisibility(View.GONE);
                holder.continueButton.setVisibility(View.GONE);
                holder.continueSecondaryButton.setVisibility(View.GONE);
                holder.cancelButton.setVisibility(View.GONE);
                holder.drawingButton.setVisibility(View.GONE);
                holder.buttonLayout.setVisibility(View.GONE);
                holder.hesitantLayout.setVisibility(View.GONE);
                holder.tipsText.setVisibility(View.GONE);
                holder.statusText.setVisibility(View.INVISIBLE);
                holder.noteText.setVisibility(View.GONE);
                holder.setGreyed(false);

                final PolicyListModel policy = policies.get(position);

                String value;
                // A numeric value is formatted with the unit suffix. When parsing fails, the
                // placeholder text is shown without a suffix, other non-empty text is shown with
                // it, and an empty value shows a dash. For example, "1500" is formatted by
                // MoneyUtils, while "abc" gets the suffix as it stands.
                try {
                    value = String.format("保单价值 : %s元", MoneyUtils.format(Double.parseDouble(policy.getValue())));
                } catch (Exception e) {
                    if (!TextUtils.isEmpty(policy.getValue()) && "待披露".equals(policy.getValue())) {
                        value = String.format("保单价值 : %s", policy.getValue());
                    } else if (!TextUtils.isEmpty(policy.getValue()))
                    {
                        value = String.format("保单价值 : %s元", policy.getValue());
                    } else{
                        value = String.format("保单价值 :--");
                    }
                }
                holder.valueText.setText(value);

                String orderId = String.format("保单号 : %s", policy.getBillNo());
                holder.orderIdText.setText(orderId);
                // The creation time must be a numeric timestamp string; anything else throws here
                // and skips the rest of the binding through the outer catch.
                Long builtTime = Long.valueOf(policy.getCreatedTime());
                String builtDate = DateUtils.formatTimestamp(builtTime, "yyyy-MM-dd");
                String createdTime = String.format("承保时间 : %s", builtDate);
                holder.createdTimeText.setText(createdTime);

                // Non-placeholder revenue is formatted; text equal to "0.00" is drawn grey and
                // anything else orange. A non-numeric value other than the placeholder throws in
                // parseDouble and ends binding early.
                if (!TextUtils.isEmpty(policy.getTotalRevenue())) {
                    String totalRevenue = policy.getTotalRevenue();
                    if ("待披露".equals(policy.getTotalRevenue())) {
                        totalRevenue = policy.getTotalRevenue();
                    } else {
                        totalRevenue = MoneyUtils.format(Double.parseDouble(policy.getTotalRevenue()));
                    }
                    if ("0.00".equals(totalRevenue)) {
                        holder.totalRevenueValueText
                                .setTextColor(getResources().getColor(R.color.common_gray_999));
                    } else {
                        holder.totalRevenueValueText
                                .setTextColor(getResources().getColor(R.color.orange));
                    }
                    holder.totalRevenueValueText.setText(totalRevenue);
                } else {
                    holder.totalRevenueValueText.setText("");
                }

                // Label "5" greys the whole row; any other non-empty label is shown as status
                // text.
                if (!"".equals(policy.getLabel())) {

                    if ("5".equals(policy.getLabel())) {

                        holder.setGreyed(true);
                    } else {
                        holder.statusText.setVisibility(View.VISIBLE);
                        holder.statusText.setText(policy.getLabel());
                    }
                }

                // Listeners are set again on every bind so they capture this row's policy instead
                // of the one the reused view last showed.
                holder.cancelButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        selectedPolicy = policy;
                        PiwikTracking.trackPurchase("finansubt", "sell", null,
                                null, policy.getProductId(), null, null);
                        requestRefundPolicy();
                    }
                });
                holder.drawingButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        selectedPolicy = policy;
                        requestWithdrawPolicy();
                    }
                });
                holder.continueButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        PiwikTracking.trackPurchase("finansubt", "addbuy", null,
                                null, policy.getProductId(), null, null);

                        Intent intent = new Intent(ProjectPolicyActivity.this, PolicyConfirmActivity.class);
                        intent.putExtra("product_id", policy.getProductId());
                        startActivity(intent);
                    }
                });

                // A contract URL makes the button bar and the agreement button visible, with a 15
                // dp right margin; the button code below may widen that margin.
                if (!StringUtils.isEmpty(policy.getContractUrl())) {
                    holder.buttonLayout.setVisibility(View.VISIBLE);
                    holder.agreementButton.setVisibility(View.VISIBLE);

                    final String contractUrl = policy.getContractUrl();
                    holder.agreementButton.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            PiwikTracking.trackPurchase("finansubt", "agree", null,
                                    null, policy.getProductId(), null, null);
                            downloadContract(contractUrl);
                        }
                    });
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.agreementButton
                            .getLayoutParams();
                    params.setMargins(0, 0, CommonUtil.dip2px(ProjectPolicyActivity.this, 15), 0);
                    holder.agreementButton.setLayoutParams(params);
                }
                // The hesitation period is shown as colored HTML built by
                // CommonUtil.toColoredHtml.
                if (!StringUtils.isEmpty(policy.getHesitate_time())) {
                    holder.hesitantLayout.setVisibility(View.VISIBLE);
                    holder.hesitantPeriodText.setText(
                            Html.fromHtml(CommonUtil.toColoredHtml(policy.getHesitate_time().toString(), "f09450", "999999")));
                }

                // Button codes: "1" is cancel, "2" continue, "3" cancel and continue, "6"
                // withdraw, "7" withdraw and continue. A single button gets a 38 dp right margin
                // when there is no agreement button and 15 dp otherwise. Any code other than "0"
                // shows the bar even if it matches none of these.
                if (!"0".equals(policy.getButton())) {
                    holder.buttonLayout.setVisibility(View.VISIBLE);
                    if ("1".equals(policy.getButton())) {
                        holder.cancelButton.setVisibility(View.VISIBLE);
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.cancelButton
                                .getLayoutParams();
                        if(holder.agreementButton.getVisibility()== View.GONE){
                            params.setMargins(0, 0, CommonUtil.dip2px(ProjectPolicyActivity.this, 38), 0);
                        }else{
                            params.setMargins(0, 0, CommonUtil.dip2px(ProjectPolicyActivity.this, 15), 0);
                        }

                        holder.cancelButton.setLayoutParams(params);
                    }

                    if ("2".equals(policy.getButton())) {
                        holder.continueButton.setVisibility(View.VISIBLE);

                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.continueButton
                                .getLayoutParams();
                        if(holder.agreementButton.getVisibility()== View.GONE){
                            params.setMargins(0, 0, CommonUtil.dip2px(ProjectPolicyActivity.this, 38), 0);
                        }else{
                            params.setMargins(0, 0, CommonUtil.dip2px(ProjectPolicyActivity.this, 15), 0);
                        }

                        holder.continueButton.setLayoutParams(params);
                    }

                    if ("3".equals(policy.getButton())) {
                        holder.cancelButton.setVisibility(View.VISIBLE);
                        holder.continueButton.setVisibility(View.VISIBLE);

                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.cancelButton
                                .getLayoutParams();
                        params.setMargins(0, 0, CommonUtil.dip2px(ProjectPolicyActivity.this, 15), 0);
                        holder.cancelButton.setLayoutParams(params);

                        params = (LinearLayout.LayoutParams) holder.continueButton
                                .getLayoutParams();
                        params.setMargins(0, 0, CommonUtil.dip2px(ProjectPolicyActivity.this, 15), 0);
                        holder.continueButton.setLayoutParams(params);
                    }

                    if ("6".equals(policy.getButton())) {//提取按钮
                        holder.drawingButton.setVisibility(View.VISIBLE);
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.drawingButton
                                .getLayoutParams();

                        if(holder.agreementButton.getVisibility()== View.GONE){
                            params.setMargins(0, 0, CommonUtil.dip2px(ProjectPolicyActivity.this, 38), 0);
                        }else{
                            params.setMargins(0, 0, CommonUtil.dip2px(ProjectPolicyActivity.this, 15), 0);
                        }

                        holder.drawingButton.setLayoutParams(params);
                    }

                    if ("7".equals(policy.getButton())) {//续投和提取按钮

                        holder.drawingButton.setVisibility(View.VISIBLE);
                        holder.continueButton.setVisibility(View.VISIBLE);

                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.drawingButton
                                .getLayoutParams();
                        params.setMargins(0, 0, CommonUtil.dip2px(ProjectPolicyActivity.this, 15), 0);
                        holder.drawingButton.setLayoutParams(params);

                        params = (LinearLayout.LayoutParams) holder.continueButton
                                .getLayoutParams();
                        params.setMargins(0, 0, CommonUtil.dip2px(ProjectPolicyActivity.this, 15), 0);
                        holder.continueButton.setLayoutParams(params);
                    }

                } else {
                    // Code "0" with a contract shows the agreement button alone, so it gets the
                    // wider 38 dp right margin.
                    if (holder.agreementButton.getVisibility() != View.GONE) {
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.agreementButton
                                .getLayoutParams();
                        params.setMargins(0, 0, CommonUtil.dip2px(ProjectPolicyActivity.this, 38), 0);
                        holder.agreementButton.setLayoutParams(params);
                    }
                }
                // The note is shown only on the last row, and the reset above hides it on every
                // other row.
                if (!TextUtils.isEmpty(bottomTips) && position == policies.size() - 1) {
                    holder.noteText.setText(Html.fromHtml(bottomTips));
                    holder.noteText.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                LogUtil.logInfo(logTag, e.toString());
            }
            return tempView;
        }

        /**
         * The file name comes from the URL with "pdf" as the default extension, in the "download"
         * directory. An existing file posts message 13; otherwise a FileDownloadTask fetches it.
         * downloadFile is recorded either way for onDownloadSuccess.
         */
        protected void downloadContract(String url) {
            String extra = com.elravo.king.framework.util.FileUtil.getFileName(url, "pdf");
            downloadFile = com.elravo.king.framework.util.FileUtil.getFile(ProjectPolicyActivity.this, "download", extra);
            if (downloadFile.exists()) {
                sendEmptyMessage(13);
            } else {
                runInBackground(new FileDownloadTask(downloadFile, url));
            }

        }
    }
}
