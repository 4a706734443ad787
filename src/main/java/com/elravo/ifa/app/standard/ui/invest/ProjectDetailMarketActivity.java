/*
 * Shows one held investment asset with its detail attributes, a paged transaction list, a paged
 * notice list in a two-page pager, and a redeem action. onCreate reads the asset id and builds the
 * views and adapters. refresh then sends one batched JSON-RPC call for the detail, the first trade
 * page and the first notice page, and pull gestures later reload each list on its own. The
 * background callbacks only fill the shared lists, page models and responseParts and post a
 * numeric message. handleOtherMessage then updates the views, shows toasts and dialogs, and resets
 * each list's pull mode from its page count. Redemption follows the same path, and its error codes
 * lead to a reminder dialog or an expired-time alert.
 */
package com.elravo.ifa.app.standard.ui.invest;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.InvestDetailModel;
import com.elravo.ifa.app.standard.model.NoticeListModel;
import com.elravo.ifa.app.standard.model.PageModel;
import com.elravo.ifa.app.standard.model.ProjectAttribute;
import com.elravo.ifa.app.standard.model.TradeListModel;
import com.elravo.ifa.app.standard.ui.CommonWebActivity;
import com.elravo.king.framework.app.BaseActivity.ListRequestTask;
import com.elravo.king.framework.app.BaseActivity.MapRequestTask;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.util.CommonUtil;
import com.elravo.king.framework.util.FileUtil;
import com.elravo.king.framework.util.FileUtil;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.JsonUtils;
import com.elravo.king.framework.util.StringUtils;
import com.elravo.king.framework.widget.AssetIncomeDialog;
import com.elravo.king.framework.widget.CommonAlertDialog;
import com.elravo.king.framework.widget.CommonConfirmDialog;
import com.elravo.king.framework.widget.Indicator;
import com.elravo.king.framework.widget.pulltorefresh.PullToRefreshBase;
import com.elravo.king.framework.widget.pulltorefresh.PullToRefreshListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已持有的项目活动界面
 */
public class ProjectDetailMarketActivity extends BaseHeadActivity implements OnClickListener {

    /**
     * Shared between the request callbacks and handleOtherMessage. Index 1 carries the text that
     * the failure messages toast, and an empty value there means no toast; indexes 0 and 2 come
     * from CommonUtil.parseResult in refresh.
     */
    String[] responseParts;
    /**
     * Asset detail from the last batch reply; it stays null until one arrives, which onClick and
     * message 1999 check before using it.
     */
    InvestDetailModel detail = null;
    /**
     * Backing list of TradeAdapter: replaced as a whole on a full refresh or pull-down, appended
     * to on pull-up.
     */
    ArrayList<TradeListModel> trades = new ArrayList<TradeListModel>();
    /**
     * Backing list of AttributeAdapter, filled only by refresh from the detail reply.
     */
    ArrayList<ProjectAttribute> attributes = new ArrayList<ProjectAttribute>();
    /**
     * Backing list of NoticeAdapter, managed like trades but by loadNotices and refresh.
     */
    ArrayList<NoticeListModel> notices = new ArrayList<NoticeListModel>();
    /**
     * Paging state of the trade list: currentPage decides the request start, and count holds the
     * server total that later decides whether pull-up stays enabled.
     */
    PageModel tradePage = new PageModel();
    /**
     * Paging state of the notice list, used the same way as tradePage.
     */
    PageModel noticePage = new PageModel();
    /**
     * Asset id from the launching intent; sent as assetId in every request here and passed on to
     * the contracts screens.
     */
    private String investId;
    private ViewPager viewPager;
    private TextView tabOne;
    private TextView tabTwo;
    private Indicator pageIndicator;
    private ListView attributeListView;
    private Button redeemButton;
    private TextView updateTimeView;
    private TextView currentNetValueView;
    private TextView headRightView;

    /**
     * Pull-to-refresh wrappers; the adapters and item clicks go on the ListViews inside them.
     */
    private PullToRefreshListView tradeListView, noticeListView;

    /**
     * Empty-state view that replaces the notice list when a full refresh returns no notices.
     */
    private LinearLayout noNoticeLayout;

    /**
     * The two pager pages, notices at index 0 and trades at index 1; the tabs and the default page
     * chosen in message 1999 rely on this order.
     */
    private ArrayList<View> pageViews = new ArrayList<View>(2);
    private LinearLayout contentLayout;
    private TextView projectNameView;
    private TradeAdapter tradeAdapter;
    private AttributeAdapter attributeAdapter;
    private NoticeAdapter noticeAdapter;
    /**
     * Local target of the last downloadable notice tapped, kept in a field so the open step after
     * the download can fall back to it.
     */
    private File downloadFile;
    private RelativeLayout worthLayout;
    private CommonConfirmDialog reminderDialog;
    private CommonAlertDialog confirmDialog;
    /**
     * Copied from detail in message 1999 and passed to the net value list, so it is null before
     * the first successful refresh.
     */
    private String subProductId;

    /**
     * 查看公告列表
     */
    private void loadNotices(final int refreshType) {

        // refreshType 2007 restarts at page 0 for a pull-down, and 2006 moves one page on for a
        // pull-up; any other value keeps the current page.
        switch (refreshType) {
            case 2007:
                noticePage.currentPage = 0;
                break;
            case 2006:
                noticePage.currentPage = noticePage.currentPage + 1;
                break;
        }

        // getStart() is read only after currentPage was changed above, so the request asks for the
        // new page.
        HashMap<String, Object> pms = new HashMap<String, Object>(3);
        pms.put("start", noticePage.getStart());
        pms.put("limit", noticePage.limit);
        pms.put("assetId", investId);
        // 公告列表
        String content = JsonRpc.buildRequestWithSession("6", "order.notice_list", pms);

        // The callbacks change only notices, noticePage and responseParts and then post a message;
        // the views are touched later in handleOtherMessage.
        MapRequestTask task = new MapRequestTask(content, false) {

            @Override
            protected void onSuccess(final Map<?, ?> result) {
                try {
                    JSONObject json = new JSONObject(result.get("result").toString());
                    // PageModel
                    JSONObject pageInfo = json.getJSONObject("pager");
                    String data = json.getString("items");
                    // The server total is stored before the items are parsed, so it is updated
                    // even when the item list then fails to parse.
                    noticePage.count = Integer.parseInt(pageInfo.get("count").toString());
                    List<NoticeListModel> lists = JsonUtils.fromJsonList(data, NoticeListModel.class);
                    // A null list counts as a failure. On a pull-down (2007) the old notices are
                    // dropped first, and on a pull-up the new page is appended to them.
                    if (lists != null) {
                        if (refreshType == 2007) {
                            notices.clear();
                        }
                        notices.addAll(lists);

                        // Message 2007 makes the notice adapter redraw and stops the pull
                        // animation.
                        ProjectDetailMarketActivity.this.sendEmptyMessage(2007);
                    } else {
                        // Message 2008 shows this text as a toast.
                        responseParts[1] = "数据请求失败";
                        ProjectDetailMarketActivity.this
                                .sendEmptyMessage(2008);
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                    responseParts[1] = "数据请求失败";
                    ProjectDetailMarketActivity.this
                            .sendEmptyMessage(2008);
                }
            }

            // A failed pull-up steps the page back, so the next pull-up asks for the same page
            // again; for example, page 2 goes to 3 on the pull and back to 2 on failure.
            protected void onFailure(final Map<?, ?> result) {
                if (refreshType == 2006) {
                    noticePage.currentPage = noticePage.currentPage - 1;
                }
                // Empty text makes message 2008 skip the toast and only stop the refresh
                // animation.
                responseParts[1] = "";
                ProjectDetailMarketActivity.this.sendEmptyMessage(2008);
                super.onFailure(result);
            };
        };
        runInBackground(task);
    }

    /**
     * Same flow as loadNotices for the transaction list: 2004 restarts at page 0 and replaces
     * trades, and 2003 loads the next page and appends it. Success is reported as message 2004 and
     * failure as 2005.
     */
    private void loadTrades(final int refreshType) {

        switch (refreshType) {
            case 2004:
                tradePage.currentPage = 0;
                break;
            case 2003:
                tradePage.currentPage = tradePage.currentPage + 1;
                break;
        }

        HashMap<String, Object> pms = new HashMap<String, Object>(3);
        pms.put("start", tradePage.getStart());
        pms.put("limit", tradePage.limit);
        pms.put("assetId", investId);
        // 交易列表
        String content = JsonRpc.buildRequestWithSession("6", "order.asset_transaction_list", pms);

        MapRequestTask task = new MapRequestTask(content, false) {

            @Override
            protected void onSuccess(final Map<?, ?> result) {
                try {
                    JSONObject json = new JSONObject(result.get("result").toString());
                    // PageModel
                    JSONObject pageInfo = json.getJSONObject("pager");
                    String data = json.getString("items");
                    tradePage.count = Integer.parseInt(pageInfo.get("count").toString());
                    List<TradeListModel> lists = JsonUtils.fromJsonList(data,
                            TradeListModel.class);
                    if (lists != null) {
                        if (refreshType == 2004) {
                            trades.clear();
                        }
                        trades.addAll(lists);
                        ProjectDetailMarketActivity.this.sendEmptyMessage(2004);
                    } else {
                        responseParts[1] = "数据请求失败";
                        ProjectDetailMarketActivity.this
                                .sendEmptyMessage(2005);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    responseParts[1] = "数据请求失败";
                    ProjectDetailMarketActivity.this
                            .sendEmptyMessage(2005);
                }
            }

            // Stepping back after a failed 2003 keeps currentPage equal to the last page that
            // actually loaded.
            protected void onFailure(final Map<?, ?> result) {
                if (refreshType == 2003) {
                    tradePage.currentPage = tradePage.currentPage - 1;
                }
                responseParts[1] = "";
                ProjectDetailMarketActivity.this.sendEmptyMessage(2005);
                super.onFailure(result);
            };
        };
        runInBackground(task);
    }

    /**
     * Colors the tab of the given pager page blue and the other black, and position 2 turns both
     * black. It is called on tab clicks, page changes and message 1999, so the tab colors follow
     * the pager.
     */
    private void highlightTab(final int position) {
        if (position == 0) {
            tabOne.setTextColor(Color.parseColor("#1972f6"));
            tabTwo.setTextColor(Color.BLACK);
        } else if (position == 1) {
            tabTwo.setTextColor(Color.parseColor("#1972f6"));
            tabOne.setTextColor(Color.BLACK);
        } else if (position == 2) {
            tabOne.setTextColor(Color.BLACK);
            tabTwo.setTextColor(Color.BLACK);
        }
    }

    /**
     * Binds the views and listeners, builds both pager pages, and wires each list to its adapter
     * and loaders. It must run before refresh, because the messages refresh triggers update these
     * views and adapters.
     */
    private void initViews() {
        contentLayout = (LinearLayout) this.findViewById(R.id.ll_content);
        headRightView = (TextView) this.findViewById(R.id.common_head_right);
        tabOne = (TextView) this.findViewById(R.id.tab_one);
        tabTwo = (TextView) this.findViewById(R.id.tab_two);
        redeemButton = (Button) findViewById(R.id.btn_redeem);
        viewPager = (ViewPager) findViewById(R.id.container);
        pageIndicator = (Indicator) findViewById(R.id.indicator);
        attributeListView = (ListView) findViewById(R.id.project_attribute);
        projectNameView = (TextView) findViewById(R.id.project_name);
        updateTimeView = (TextView) findViewById(R.id.update_time);
        currentNetValueView = (TextView) findViewById(R.id.current_net_value);
        worthLayout = (RelativeLayout) findViewById(R.id.rll_worth);
        worthLayout.setOnClickListener(this);

        headRightView.setOnClickListener(this);
        redeemButton.setOnClickListener(this);
        tabOne.setOnClickListener(this);
        tabTwo.setOnClickListener(this);
        // 为viewPager填充内容
        View page2 =
                layoutInflater.inflate(R.layout.projectdetaillist2, null, false);
        View page3 =
                layoutInflater.inflate(R.layout.projectdetaillist3, null, false);

        // page2 holds the notice list and its empty view, and page3 holds the trade list.
        noNoticeLayout = (LinearLayout) page2.findViewById(R.id.no_notice);
        noticeListView = (PullToRefreshListView) page2.findViewById(R.id.list2);
        tradeListView = (PullToRefreshListView) page3.findViewById(R.id.list3);
        // Adapters and item clicks use the inner ListView from getRefreshableView, not the
        // pull-to-refresh wrapper.
        ListView tradeList = tradeListView.getRefreshableView();
        ListView noticeList = noticeListView.getRefreshableView();

        pageViews.clear();
        pageViews.add(page2);
        pageViews.add(page3);

        attributeAdapter = new AttributeAdapter();
        tradeAdapter = new TradeAdapter();
        noticeAdapter = new NoticeAdapter();

        noticeList.setAdapter(noticeAdapter);
        tradeList.setAdapter(tradeAdapter);
        attributeListView.setAdapter(attributeAdapter);

        noticeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view,
                                    final int position, final long id) {
                NoticeListModel model = (NoticeListModel) parent.getItemAtPosition(position);
                // isDown equal to "1" marks a file to fetch and open; any other notice opens
                // model.url in CommonWebActivity with encrypt set to false.
                if ("1".equals(model.isDown)) {
                    // A downloadable notice with an empty url does nothing on tap.
                    if (!StringUtils.isEmpty(model.url)) {
                        // downloadFile is set before either branch, so onDownloadSuccess can fall
                        // back to it when no file is handed in.
                        String fileName = FileUtil.getFileName(model.url, "pdf");
                        downloadFile = FileUtil.getFile(ProjectDetailMarketActivity.this, "download", fileName);
                        // 文件如果存在
                        if (downloadFile.exists()) {
                            // When the file is already present, no download runs; only message 13
                            // is posted.
                            ProjectDetailMarketActivity.this.sendEmptyMessage(13);
                        } else {
                            // 执行下载
                            FileDownloadTask task = new FileDownloadTask(downloadFile, model.url);
                            // Otherwise FileDownloadTask fetches model.url into downloadFile in
                            // the background.
                            runInBackground(task);
                        }
                    }
                } else {
                    Intent intent = new Intent(ProjectDetailMarketActivity.this,
                            CommonWebActivity.class);
                    intent.putExtra("url", model.url);
                    intent.putExtra("encrypt", false);
                    startActivity(intent);
                }

            }
        });

        tradeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ProjectDetailMarketActivity.this,
                        TradeDetailActivity.class);
                // The row comes from the adapter the ListView reports, and its transactionId
                // selects the record that TradeDetailActivity shows.
                TradeListModel model = (TradeListModel) parent.getAdapter().getItem(position);
                intent.putExtra("transactionId", model.transactionId);
                startActivity(intent);
            }
        });

        // A pull-down reloads the first notice page, and a pull-up loads the next one; the trade
        // list below is wired the same way.
        noticeListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadNotices(2007);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadNotices(2006);
            }
        });

        tradeListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadTrades(2004);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadTrades(2003);
            }
        });
        // The pager reuses the same two views. instantiateItem adds the stored view and returns it
        // as the page key, destroyItem removes it, and isViewFromObject can compare by identity
        // because the key is the view itself.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(pageViews.get(position));
            }

            @Override
            public int getCount() {
                return pageViews.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View child = pageViews.get(position);
                container.addView(child);
                return child;
            }

            @Override
            public boolean isViewFromObject(View view, Object child) {
                return view == child;
            }
        });
        // Swiping moves the indicator along with the scroll offset, and the tabs are recolored
        // once a page is selected.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(final int position, final float positionOffset,
                                       final int positionOffsetPixels) {
                // Keeps the indicator from being given a position past the two pages.
                if (position < pageViews.size()) {
                    pageIndicator.setScrollPosition(position, positionOffset);
                }
            }

            @Override
            public void onPageSelected(final int position) {
                highlightTab(position);
            }

            @Override
            public void onPageScrollStateChanged(final int state) {
            }
        });
        // Starts with the notice tab highlighted to match the pager's first page.
        highlightTab(0);
    }

    /**
     * Reloads the whole screen in one batched request and shows the loading state, which
     * handleOtherMessage hides when the result message arrives.
     */
    private void refresh() {
        // Both lists restart at their first page, because buildBatchRequest reads their start
        // from tradePage and noticePage.
        tradePage.currentPage = 0;
        noticePage.currentPage = 0;

        showLoading();
        // 项目详情
        ListRequestTask task = new ListRequestTask(buildBatchRequest(), false) {
            @Override
            protected void onEmptyResult() {
                // The array may not exist yet on the first load, and message 2002 reads index 1.
                if (responseParts == null) {
                    responseParts = new String[3];
                }
                responseParts[1] = "";
                ProjectDetailMarketActivity.this
                        .sendEmptyMessage(2002);
                super.onEmptyResult();
            }

            @Override
            protected void onDataLoaded(final List<JSONObject> data) {
                try {
                    // parseResult splits the batch reply: index 0 goes to handleErrorCode, index 1
                    // holds a message, and index 2 holds its description.
                    responseParts = CommonUtil.parseResult(data);
                    // When handleErrorCode returns true, no message is posted from here.
                    if (!handleErrorCode(responseParts[0])) {

                        if (!StringUtils.isEmpty(responseParts[1])) {
                            String msg = responseParts[1];
                            String descr = responseParts[2];

                            showResultDialog(descr, msg);
                            // Cleared after the dialog is shown, so message 2002 does not also
                            // toast the same text.
                            responseParts[1] = "";
                            ProjectDetailMarketActivity.this
                                    .sendEmptyMessage(2002);
                        } else {
                            List<ProjectAttribute> investDetailModels = null;
                            List<TradeListModel> tradeListModels = null;
                            List<NoticeListModel> noticeListModels = null;
                            // Each reply is matched by the id it was sent with in
                            // buildBatchRequest: 2010 carries the detail, 2011 the trades and 2012
                            // the notices.
                            for (final JSONObject item : data) {
                                int responseId = item.getInt("id");
                                switch (responseId) {
                                    case 2010:

                                        String result = item.optString("result");
                                        if (result != null) {
                                            // 资产详情
                                            detail = JsonUtils.fromJson(result,
                                                    InvestDetailModel.class);
                                            // The attribute rows arrive as a JSON list held in the
                                            // detail field of the asset detail.
                                            investDetailModels = JsonUtils.fromJsonList(detail.detail, ProjectAttribute.class);
                                        }
                                        break;

                                    case 2011:
                                        JSONObject jsonObject = item.optJSONObject("result");
                                        if (jsonObject != null) {
                                            // PageModel
                                            JSONObject pageInfo = jsonObject.getJSONObject("pager");
                                            String listString = jsonObject.getString("items");
                                            // The total from pager.count later decides whether
                                            // pull-up stays enabled for trades.
                                            tradePage.count = Integer.parseInt(pageInfo.get("count")
                                                    .toString());
                                            tradeListModels = JsonUtils.fromJsonList(listString, TradeListModel.class);
                                        }

                                        break;
                                    case 2012:
                                        JSONObject jsonObject3 = item.optJSONObject("result");
                                        if (jsonObject3 != null) {
                                            // PageModel
                                            JSONObject pageInfo = jsonObject3.getJSONObject("pager");
                                            String listString = jsonObject3.getString("items");
                                            noticePage.count = Integer.parseInt(pageInfo.get("count")
                                                    .toString());
                                            noticeListModels = JsonUtils.fromJsonList(listString,
                                                    NoticeListModel.class);
                                        }
                                        break;
                                }
                            }
                            // All three parts must have parsed before any list is changed, so an
                            // incomplete reply leaves the three shown lists as they were.
                            if (tradeListModels != null && investDetailModels != null && noticeListModels != null) {
                                trades.clear();
                                trades.addAll(tradeListModels);
                                attributes.clear();
                                attributes.addAll(investDetailModels);
                                notices.clear();
                                notices.addAll(noticeListModels);
                                ProjectDetailMarketActivity.this.sendEmptyMessage(1999);
                            } else {
                                responseParts[1] = "数据请求失败";
                                ProjectDetailMarketActivity.this.sendEmptyMessage(2002);
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A malformed reply is reported the same way as an incomplete one.
                    e.printStackTrace();
                    responseParts[1] = "数据请求失败";
                    ProjectDetailMarketActivity.this.sendEmptyMessage(2002);
                }
            }
        };
        runInBackground(task);
    }

    /**
     * Builds one JSON-RPC batch of three calls. ids, methods and params are parallel lists matched
     * by index, and the ids are the ones onDataLoaded switches on.
     */
    private String buildBatchRequest() {
        ArrayList<String> ids = new ArrayList<String>(3);
        ids.add("2010");
        ids.add("2011");
        ids.add("2012");

        ArrayList<String> methods = new ArrayList<String>(3);
        methods.add("order.asset_detail");
        methods.add("order.asset_transaction_list");
        methods.add("order.notice_list");

        ArrayList<Map<String, Object>> params = new ArrayList<Map<String, Object>>(3);
        // The detail call needs only assetId, while the two list calls add start and limit from
        // their page models.
        Map<String, Object> pms = new HashMap<String, Object>(1);
        pms.put("assetId", investId);
        params.add(pms);

        Map<String, Object> pms2 = new HashMap<String, Object>(3);
        pms2.put("start", tradePage.getStart());
        pms2.put("limit", tradePage.limit);
        pms2.put("assetId", investId);
        params.add(pms2);

        Map<String, Object> pms3 = new HashMap<String, Object>(3);
        pms3.put("start", noticePage.getStart());
        pms3.put("limit", noticePage.limit);
        pms3.put("assetId", investId);
        params.add(pms3);

        String body = JsonRpc.buildBatchRequest(ids, methods, params);

        return body;
    }

    /**
     * 一键赎回
     */
    private void redeem() {
        // The loading state stays until handleOtherMessage hides it on the result message.
        showLoading();
        // 赎回
        HashMap<String, Object> pms = new HashMap<String, Object>(1);
        pms.put("assetId", investId);
        String body = JsonRpc.buildRequestWithSession("1", "order.redemption_fund", pms);
        // Success passes the raw result text on as message 3001, and failures are sorted by error
        // code.
        MapRequestTask task = new MapRequestTask(body, false) {
            @Override
            protected void onSuccess(Map<?, ?> result) {
                String redeemInfo = result.get("result").toString();
                ProjectDetailMarketActivity.this.sendMessageWithObject(3001, redeemInfo);
            }

            @Override
            protected void onFailure(Map<?, ?> result) {

                try {
                    String errorCode = JsonRpc.getErrorCode(result);
                    // 修改预约
                    if ("11233".equals(errorCode)) {
                        // The order id sits three levels deep: the error's data string holds JSON
                        // whose detail string holds JSON with orderId, and each level is parsed as
                        // its own JSONObject.
                        String resp = result.get("error").toString();
                        JSONObject respJson = new JSONObject(resp);
                        String fundApply = respJson.getString("data");
                        JSONObject fundApplyJson = new JSONObject(fundApply);
                        String detail = fundApplyJson.optString("detail");
                        JSONObject detailJson = new JSONObject(detail);
                        String orderId = detailJson.optString("orderId");
                        // Message 3002 opens the reminder dialog with this id.
                        ProjectDetailMarketActivity.this.sendMessageWithObject(3002, orderId);
                    } else if ("11239".equals(errorCode)) {
                        //赎回时间已过提示
                        ProjectDetailMarketActivity.this.sendEmptyMessage(3003);
                    } else {
                        // Any other code falls back to the task's default failure handling.
                        super.onFailure(result);
                    }
                } catch (JSONException e) {
                    // A parse failure here is only logged; no message is posted.
                    e.printStackTrace();
                }
            }
        };
        runInBackground(task);
    }

    /**
     * Runs the UI work for every message the tasks post. hideLoading runs first for all of them,
     * and after the switch both lists get their pull mode recomputed, whatever message arrived.
     */
    @Override
    protected void handleOtherMessage(final Message msg) {
        hideLoading();
        switch (msg.what) {
            case 1999:
                // position selects the pager page: 0 for notices, or 1 for trades when there are
                // no notices.
                int position = 0;
                if (detail != null) {
                    // The header action shows only when isShowContract is "1", using the server's
                    // button text when one is given.
                    if ("1".equals(detail.getIsShowContract())) {
                        headRightView.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(detail.getBtnContractTxt())){
                            headRightView.setText(detail.getBtnContractTxt());
                        }
                    } else {
                        headRightView.setVisibility(View.GONE);
                    }
                    contentLayout.setVisibility(View.VISIBLE);
                    subProductId = detail.subProductId;
                    projectNameView.setText(detail.name);
                    updateTimeView.setText(detail.valueTimeDesc);
                    currentNetValueView.setText(detail.value);
                    attributeAdapter.notifyDataSetChanged();
                    // isRedemption "1" or "2" shows the redeem button; "0" and any other value
                    // hide it.
                    switch (detail.isRedemption) {
                        case "1":
                        case "2":
                            redeemButton.setVisibility(View.VISIBLE);
                            break;
                        case "0":
                            redeemButton.setVisibility(View.GONE);
                            break;
                        default:
                            redeemButton.setVisibility(View.GONE);
                            break;
                    }
                }
                // With no notices, the empty view replaces the list and the screen opens on the
                // trade page.
                if (notices == null || notices.size() <= 0) {
                    position = 1;
                        noNoticeLayout.setVisibility(View.VISIBLE);
                        noticeListView.setVisibility(View.GONE);
                } else {
                    noticeAdapter.notifyDataSetChanged();
                    noticeListView.onRefreshComplete();
                    noNoticeLayout.setVisibility(View.GONE);
                    noticeListView.setVisibility(View.VISIBLE);
                }
                highlightTab(position);
                // 根据公告的数量来判断默认展示的页面
                viewPager.setCurrentItem(position);
                tradeAdapter.notifyDataSetChanged();
                // Trades are redrawn whether or not there are notices.
                tradeListView.onRefreshComplete();

                break;
            case 2002:
                // 2002 ends a failed full refresh, so the refresh animations of both lists are
                // stopped.
                if (!StringUtils.isEmpty(responseParts[1])) {
                    showShortToast(responseParts[1]);
                }
                tradeListView.onRefreshComplete();
                noticeListView.onRefreshComplete();
                break;

            // 2004/2005 and 2007/2008 are the success and failure results of loadTrades and
            // loadNotices, and each touches only its own list.
            case 2004:
                tradeAdapter.notifyDataSetChanged();
                tradeListView.onRefreshComplete();
                break;

            case 2005:
                if (!StringUtils.isEmpty(responseParts[1])) {
                    showShortToast(responseParts[1]);
                }
                tradeListView.onRefreshComplete();
                break;

            case 2007:
                noticeAdapter.notifyDataSetChanged();
                noticeListView.onRefreshComplete();
                break;

            case 2008:
                if (!StringUtils.isEmpty(responseParts[1])) {
                    showShortToast(responseParts[1]);
                }
                noticeListView.onRefreshComplete();
                break;
            case 3001:
                Intent intent = new Intent(this, InvestRedeemApplyActivity.class);
                // msg.obj is the redemption result text from redeem's onSuccess, passed on
                // unchanged together with the asset id and isRedemption.
                String resp = (String) msg.obj;
                // 跳转到赎回界面
                intent.putExtra("redeem", resp);
                intent.putExtra("assetId", detail.assetId);
                intent.putExtra("isRedemption", detail.isRedemption);
                this.startActivity(intent);
                break;

            case 3002:
                // The order id from error 11233. The dialog's first button only closes it, and the
                // second closes it and opens TradeDetailActivity for this id.
                final String transactionId = (String) msg.obj;
                reminderDialog = new CommonConfirmDialog(this, "温馨提示",
                        "您已有一笔赎回预约申请。\n如需修改赎回份额，\n请先撤销原申请，再重新赎回。", "返回", "取消原申请", new OnClickListener() {

                    @Override
                    public void onClick(final View v) {
                        // The field is cleared, so a later 3002 builds a fresh dialog.
                        if (reminderDialog != null) {
                            reminderDialog.dismiss();
                            reminderDialog = null;
                        }
                    }
                }, new OnClickListener() {

                    @Override
                    public void onClick(final View v) {
                        if (reminderDialog != null) {
                            reminderDialog.dismiss();
                            reminderDialog = null;
                        }
                        Intent intent = new Intent(ProjectDetailMarketActivity.this,
                                TradeDetailActivity.class);
                        intent.putExtra("transactionId", transactionId);
                        startActivity(intent);
                    }
                });
                this.reminderDialog.show();
                break;
            case 3003:
                // Once the expired-time alert is confirmed, the whole screen reloads through
                // refresh.
                confirmDialog = new CommonAlertDialog(this, "温馨提示", "已超过赎回申请时间，无法赎回", "确认", new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();
                        confirmDialog = null;
                        //刷新界面
                        refresh();
                    }
                });
                confirmDialog.show();
                break;
        }
        // Pull-up stays on only while items remain: with count 25, a getCurrentCount() of 20 keeps
        // BOTH, and 25 leaves only pull-down.
        if (tradePage.getCurrentCount() >= tradePage.count) {
            tradeListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            tradeListView.setMode(PullToRefreshBase.Mode.BOTH);
        }

        // The notice list follows the same rule with its own page model.
        if (noticePage.getCurrentCount() >= noticePage.count) {
            noticeListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            noticeListView.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }

    @Override
    protected void onDownloadSuccess(File file) {
        // This opens the file passed to the callback, the one this download just fetched. A file
        // already downloaded comes without one (message 13 with no object), so downloadFile then.
        FileUtil.openFile(this, file != null ? file : downloadFile);
    }

    /**
     * Tab clicks move the pager and recolor the tabs directly; the other ids start redemption, the
     * contracts screen or the net value list.
     */
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.tab_one:
                viewPager.setCurrentItem(0);
                highlightTab(0);
                break;
            case R.id.tab_two:
                viewPager.setCurrentItem(1);
                highlightTab(1);
                break;
            case R.id.btn_redeem:
                redeem();
                break;
            case R.id.common_head_right:
                // Nothing happens before detail has loaded or when fundType is blank.
                if (detail == null || StringUtils.isBlank(detail.fundType)) {
                    break;
                }
                // fundType "1" and "5" open ContractsActivity, "3" opens
                // AssetManagementContractsActivity, and any other type does nothing.
                if ("1".equals(detail.fundType)
                        || "5".equals(detail.fundType)) {
                    Intent intent = new Intent(this, ContractsActivity.class);
                    intent.putExtra("investId", investId);
                    intent.putExtra("fundType", detail.fundType);
                    startActivity(intent);
                } else if ("3".equals(detail.fundType)) {
                    Intent intent = new Intent(this, AssetManagementContractsActivity.class);
                    intent.putExtra("investId", investId);
                    intent.putExtra("fundType", detail.fundType);
                    startActivity(intent);
                }
                break;
            case R.id.rll_worth:
                Intent intent = new Intent(this, NetValueListActivity.class);
                // subProductId is set in message 1999, so null is passed before the first
                // successful load.
                intent.putExtra("subProductId", subProductId);
                startActivity(intent);
                break;
        }
    }

    /**
     * investId must be read before refresh, because every request built there includes it.
     * initViews comes before refresh because the messages refresh triggers update those views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("项目详情");
        setPageName("项目详情");
        investId = getIntent().getStringExtra("investId");
        initViews();
        refresh();
    }

    /**
     * Stops any pull-to-refresh animation on both lists and always returns false.
     */
    @Override
    protected boolean hasLocalData() {
        tradeListView.onRefreshComplete();
        noticeListView.onRefreshComplete();
        return false;
    }

    /**
     * Row views of trade_record_list_item; the name view is hidden for every row.
     */
    class TradeHolder {
        TextView typeView;
        TextView amountView;
        TextView nameView;
        TextView dateView;
        TextView stateView;

        public TradeHolder(View view) {
            typeView = (TextView) view.findViewById(R.id.trade_type);
            amountView = (TextView) view.findViewById(R.id.trade_amount);
            nameView = (TextView) view.findViewById(R.id.trade_name);
            dateView = (TextView) view.findViewById(R.id.trade_date);
            stateView = (TextView) view.findViewById(R.id.trade_state);

            nameView.setVisibility(View.GONE);
        }
    }

    /**
     * Row views of one notice item: title, type name and date.
     */
    class NoticeHolder {
        TextView titleView;
        TextView typeView;
        TextView dateView;

        public NoticeHolder(View view) {
            titleView = (TextView) view.findViewById(R.id.name);
            typeView = (TextView) view.findViewById(R.id.desc);
            dateView = (TextView) view.findViewById(R.id.date);
        }
    }

    /**
     * Key and value views of one attribute row.
     */
    class AttributeHolder {
        TextView keyView;
        TextView valueView;

        public AttributeHolder(View view) {
            keyView = (TextView) view.findViewById(R.id.attr_key);
            valueView = (TextView) view.findViewById(R.id.attr_value);
        }
    }


    /**
     * Adapter over notices that reuses rows: a recycled row brings its NoticeHolder in its tag,
     * and a new row is inflated and tagged with a fresh one.
     */
    class NoticeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return notices == null ? 0 : notices.size();
        }

        @Override
        public Object getItem(int position) {
            // Positions past the end return null instead of throwing.
            return notices.size() > position ? notices.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = convertView;
            NoticeHolder holder;
            try {
                if (position < getCount()) {
                    if (convertView != null) {
                        holder = (NoticeHolder) convertView.getTag();
                    } else {
                        view = layoutInflater.inflate(R.layout.projectdetail_list_item2,
                                null, false);
                        holder = new NoticeHolder(view);
                        view.setTag(holder);
                    }
                    NoticeListModel model = notices.get(position);
                    holder.titleView.setText(model.title);
                    holder.typeView.setText(model.typeName);
                    holder.dateView.setText(model.date);
                } else {
                    view = null;
                }
            } catch (Exception e) {
                // Any exception while binding is only logged, and the view is returned as it
                // stands.
                e.printStackTrace();
            }
            return view;
        }
    }

    /**
     * Same reuse pattern over trades, with the state text colored yellow for orderStatusStyle
     * "orange" and gray otherwise.
     */
    class TradeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return trades == null ? 0 : trades.size();
        }

        @Override
        public Object getItem(int position) {
            return trades.size() > position ? trades.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = convertView;
            TradeHolder holder;
            try {
                if (position < getCount()) {
                    if (convertView != null) {
                        holder = (TradeHolder) convertView.getTag();
                    } else {
                        view = layoutInflater.inflate(R.layout.trade_record_list_item,
                                null, false);
                        holder = new TradeHolder(view);
                        view.setTag(holder);
                    }
                    TradeListModel model = trades.get(position);
                    holder.typeView.setText(model.transactionTypeName);
                    holder.amountView.setText(model.quantityDesc);
                    holder.dateView.setText(model.transactionTime);
                    holder.stateView.setText(model.orderStatusDesc);
                    // Both branches set a color, so a recycled row never keeps the state color of
                    // the row it showed before.
                    if ("orange".equals(model.orderStatusStyle)) {
                        holder.stateView.setTextColor(ProjectDetailMarketActivity.this.getResources()
                                .getColor(R.color.common_yellow));
                    } else {
                        holder.stateView.setTextColor(ProjectDetailMarketActivity.this.getResources()
                                .getColor(R.color.common_gray_999));
                    }
                } else {
                    view = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }
    }

    /**
     * Adapter over attributes: a value of type urlText becomes a clickable span, and any other row
     * shows getRichText().
     */
    class AttributeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return attributes == null ? 0 : attributes.size();
        }

        @Override
        public Object getItem(int position) {
            return attributes.size() > position ? attributes.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            View view = convertView;
            AttributeHolder holder;
            if (position < getCount()) {
                if (view == null) {
                    view = layoutInflater.inflate(R.layout.self_adaption_list_item,
                            null, false);
                    holder = new AttributeHolder(view);
                    view.setTag(holder);
                } else {
                    holder = (AttributeHolder) view.getTag();
                }
                ProjectAttribute model = attributes.get(position);

                holder.keyView.setText(model.name);
                // A non-empty urlText value turns into one span over its full length, from 0 to
                // value.length(), whose AssetIncomeSpan carries model.getUrl().
                if (!TextUtils.isEmpty(model.getValue()) && model.getType().equals("urlText")) {
                    SpannableStringBuilder ssb = CommonUtil.buildClickableText(model.getValue(), 0, model.getValue().length(),
                            new AssetIncomeDialog.AssetIncomeSpan(ProjectDetailMarketActivity.this, model.getUrl()));
                    holder.valueView.setText(ssb);
                    // LinkMovementMethod lets the TextView pass taps on to the span.
                    holder.valueView.setMovementMethod(LinkMovementMethod.getInstance());
                } else {
                    holder.valueView.setText(model.getRichText());
                }
            } else {
                view = null;
            }
            return view;
        }
    }
}
