/*
 * Shows a product's cash-purse earnings in three swipeable tabs, each a pull-to-refresh list
 * filled from the cash.profit_list call with type 1, 2 or 3 and the productId taken from the
 * launching intent. onCreate builds the three pages, attaches listeners and calls reloadAll, which
 * fetches all three tabs in one batch request. After that, each tab restarts or pages on its own
 * through loadFirstPage, loadSecondPage and loadThirdPage. Background callbacks report back
 * through message codes that handleOtherMessage turns into visibility changes, toasts and
 * pull-mode changes, while resultParts carries the text to show. The invest buttons first fetch
 * fresh user info and status, and checkInvestEligibility then decides which dialog or screen comes
 * next.
 */
package com.elravo.ifa.app.standard.ui.invest;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.UserSession;
import com.elravo.ifa.app.standard.model.NameValueModel;
import com.elravo.ifa.app.standard.model.PageModel;
import com.elravo.ifa.app.standard.model.UserInfoModel;
import com.elravo.ifa.app.standard.model.UserStatusModel;
import com.elravo.ifa.app.standard.ui.cash.DepositConfirmActivity;
import com.elravo.ifa.app.standard.ui.professional.ProfessionalCenterActivity;
import com.elravo.ifa.app.standard.ui.setting.SettingSecurityActivity;
import com.elravo.king.framework.app.BaseActivity;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.util.CommonUtil;
import com.elravo.king.framework.util.DialogUtils;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.JsonUtils;
import com.elravo.king.framework.util.StringUtils;
import com.elravo.king.framework.widget.pulltorefresh.PullToRefreshBase;
import com.elravo.king.framework.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The three tabs share one page layout and one adapter class. The per-tab fields below come in
 * first, second and third sets, matching pager positions 0, 1 and 2.
 */
public class CashPurseIncomeActivity extends BaseHeadActivity {
    /**
     * Shown, with mainLayout hidden, when a batch load fails, when hasLocalData is called, or when
     * message 1999 finds the second or third list empty. The retry view inside it reloads
     * everything.
     */
    private LinearLayout networkErrorLayout;
    /**
     * Hidden from initViews onward and made visible only by message 1999, after a successful batch
     * load.
     */
    private LinearLayout mainLayout;
    private ViewPager viewPager;
    private TextView retryView;

    /**
     * handleOtherMessage shows only the first tab's no-data layout. For the second and third tabs
     * it only hides theirs; an empty list there switches to the error layout instead.
     */
    private LinearLayout firstNoDataLayout;
    private LinearLayout secondNoDataLayout;
    private LinearLayout thirdNoDataLayout;

    /**
     * All three buttons share toInvestClickListener. Only the first button's enabled state is
     * changed, based on buttonStatus.
     */
    private Button firstToInvestButton;
    private Button secondToInvestButton;
    private Button thirdToInvestButton;

    private PullToRefreshListView firstListView;
    private PullToRefreshListView secondListView;
    private PullToRefreshListView thirdListView;

    /**
     * initViews hands each adapter the matching items list object. Later clear and addAll calls on
     * firstItems, secondItems or thirdItems therefore show in the list once notifyDataSetChanged
     * runs.
     */
    private ProfitItemAdapter firstAdapter;
    private ProfitItemAdapter secondAdapter;
    private ProfitItemAdapter thirdAdapter;

    private TextView firstTabView;
    private TextView secondTabView;
    private TextView thirdTabView;

    /**
     * Holds the three pages inflated in initViews, in tab order. The pager adapter hands out these
     * same views rather than inflating pages on demand.
     */
    private ArrayList<View> pageViews = new ArrayList<View>();

    // 第一页页面模型
    PageModel firstPage = new PageModel();
    // 第二页页面模型
    PageModel secondPage = new PageModel();
    // 第三页页面模型
    PageModel thirdPage = new PageModel();
    // 第一页列表项
    ArrayList<NameValueModel> firstItems = new ArrayList<NameValueModel>();
    // 第二页列表项
    ArrayList<NameValueModel> secondItems = new ArrayList<NameValueModel>();
    // 第三页列表项
    ArrayList<NameValueModel> thirdItems = new ArrayList<NameValueModel>();

    /**
     * Set only from the type-1 (first tab) response, both in reloadAll and in loadFirstPage. When
     * it is false, message 1999 shows the first tab's no-data layout instead of its list.
     */
    boolean hasTopItem = false;

    /**
     * After onCreate this is a zero-based index converted from the one-based show_tag extra. It
     * sets the first label highlight and the page the pager moves to after each batch success.
     */
    private int selectedTab = 1;

    /**
     * Read from the launching intent. It is sent with every profit_list call and passed on to the
     * deposit confirmation screen.
     */
    private String productId;
    /**
     * Filled by CommonUtil.parseResult in reloadAll and requestUserInfo. Index 0 goes to
     * handleErrorCode, index 1 holds a message, and index 2 goes with that message to
     * showResultDialog. The per-tab loaders write index 1 themselves, and the 2005, 2008 and 2011
     * handlers toast it only when it is not empty, so an empty string means a quiet failure. The
     * array stays null until the first parseResult call.
     */
    String[] resultParts;

    /**
     * Read only when the first tab's response has no top entry. In message 1999, "0" or "2"
     * enables the first tab's invest button; any other value, null included, disables it.
     */
    String buttonStatus;

    /**
     * Maps the labels txt1, txt2 and txt3 to pages 0, 1 and 2. selectTab only recolours labels, so
     * the extra call it receives from onPageSelected after setCurrentItem leaves the same result.
     */
    View.OnClickListener tabClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.txt1:
                    selectTab(0);
                    viewPager.setCurrentItem(0);
                    break;
                case R.id.txt2:
                    selectTab(1);
                    viewPager.setCurrentItem(1);
                    break;
                case R.id.txt3:
                    selectTab(2);
                    viewPager.setCurrentItem(2);
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * The cached session fields are not read directly here. The click first refreshes user info
     * and status from the server, and the eligibility check runs when message 3000 comes back.
     */
    View.OnClickListener toInvestClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            requestUserInfo();
        }
    };

    /**
     * 加载第一页
     */
    private void loadFirstPage(final int requestCode) {
        // 2004 is a pull-down restart and 2003 a pull-up for the next page; any other code keeps
        // the current page. For example, with currentPage at 2, code 2003 requests page 3 and code
        // 2004 requests page 0.
        if (requestCode == 2004) {
            firstPage.currentPage = 0;
        } else if (requestCode == 2003) {
            firstPage.currentPage += 1;
        }
        // 拼RPC 请求json字符串串生成，请求参数
        HashMap<String, Object> params = new HashMap<String, Object>(4);
        // start is read from the page model after the counter change above, so the request asks
        // for the page just chosen.
        params.put("start", firstPage.getStart());
        params.put("limit", firstPage.limit);
        params.put("productId", productId);
        // Type "1" selects the first tab's data from cash.profit_list; the other two loaders send
        // "2" and "3" to the same method.
        params.put("type", "1");
        String requestStr = JsonRpc.buildRequestWithSession(
                "6", "cash.profit_list",
                params);
        // Runs after the page counter has changed. A failed load-more steps currentPage back in
        // onFailure.
        runInBackground(new BaseActivity.MapRequestTask(requestStr, false) {

            @Override
            protected void onSuccess(Map<?, ?> result) {
                try {
                    // A missing result entry, a missing pager, items, top or downBanner key, or a
                    // non-numeric pager count throws inside this block. The catch below then
                    // reports the failure through a toast.
                    JSONObject resultObj = new JSONObject(result.get("result")
                            .toString());
                    JSONObject pageObj = resultObj.getJSONObject("pager");
                    String itemsJson = resultObj.getString("items");
                    String topJson = resultObj.getString("top");
                    int pageCount = Integer.parseInt(pageObj.get("count")
                            .toString());
                    // The total is stored before the items are parsed. The end-of-list test below
                    // and the pull mode set in handleOtherMessage then both use this response's
                    // total.
                    firstPage.count = pageCount;
                    List<NameValueModel> itemList = JsonUtils.fromJsonList(
                            itemsJson, NameValueModel.class);
                    List<NameValueModel> topList = JsonUtils
                            .fromJsonList(topJson, NameValueModel.class);
                    NameValueModel topItem;
                    // Only the first entry of top is used. Without one, a blank row typed "top"
                    // takes its place on restart, and buttonStatus is read for the no-data view.
                    if (topList != null && topList.size() > 0) {
                        topItem = topList.get(0);
                        topItem.setType("top");
                        hasTopItem = true;
                    } else {
                        topItem = new NameValueModel();
                        topItem.setType("top");
                        hasTopItem = false;
                        buttonStatus = resultObj
                                .getString("buttonStatus");
                    }
                    // Only a restart clears the list. Loading more appends after the rows already
                    // shown, and the top row stays at position 0. The rows are collected here and
                    // handed to the list on the main thread, so its adapter only changes there.
                    final List<NameValueModel> foundItems = new ArrayList<NameValueModel>();
                    if (requestCode == 2004) {
                        foundItems.add(topItem);
                    }
                    if (itemList != null && itemList.size() > 0) {
                        foundItems.addAll(itemList);
                    }
                    String bottomString = resultObj
                            .getString("downBanner");
                    // The closing banner row is added only when getCurrentCount has reached the
                    // server total and downBanner is not empty, so it lands after the last loaded
                    // item.
                    if (firstPage.getCurrentCount() >= firstPage.count) {
                        if (!TextUtils.isEmpty(bottomString)) {
                            NameValueModel model = new NameValueModel();
                            model.setName("downBanner");
                            model.setValue(bottomString);
                            model.setType("downBanner");
                            foundItems.add(model);
                        }
                    }
                    // The rows are posted before message 2004 is sent. The 2004 handler only
                    // notifies the adapter and ends the refresh.
                    uiHandler.post(new Runnable() {
                        public void run() {
                            if (requestCode == 2004) {
                                firstItems.clear();
                            }
                            firstItems.addAll(foundItems);
                        }
                    });
                    // 2004 serves as the success message for both a restart and a load-more.
                    sendEmptyMessage(2004);
                } catch (Exception e) {
                    e.printStackTrace();
                    // The 2005 handler shows this text as a toast. On this path the page counter
                    // keeps its new value, unlike in onFailure.
                    resultParts[1] = "数据请求失败";
                    sendEmptyMessage(2005);
                }
            }

            @Override
            protected void onFailure(Map<?, ?> result) {
                // Only a load-more moved the counter forward, so only that case is undone. With
                // currentPage at 2, a pull-up sets it to 3, and this puts it back to 2, so the
                // next pull-up asks for page 3 again.
                if (requestCode == 2003) {
                    firstPage.currentPage -= 1;
                }
                // An empty message lets the 2005 handler stop the refresh without a toast.
                // super.onFailure runs after the message is sent.
                resultParts[1] = "";
                sendEmptyMessage(2005);
                super.onFailure(result);
            }

        });
    }

    /**
     * 加载第二页
     */
    private void loadSecondPage(final int requestCode) {
        // 2007 restarts this tab and 2006 loads its next page. 2007 is also this tab's success
        // message.
        if (requestCode == 2007) {
            secondPage.currentPage = 0;
        } else if (requestCode == 2006) {
            secondPage.currentPage += 1;
        }
        // 拼RPC 请求json字符串串生成，请求参数
        HashMap<String, Object> params = new HashMap<String, Object>(4);
        params.put("start", secondPage.getStart());
        params.put("limit", secondPage.limit);
        params.put("productId", productId);
        // Type "2" selects the second tab's data.
        params.put("type", "2");
        String requestStr = JsonRpc.buildRequestWithSession(
                "6", "cash.profit_list",
                params);
        runInBackground(new BaseActivity.MapRequestTask(requestStr, false) {

            @Override
            protected void onSuccess(Map<?, ?> result) {
                try {
                    JSONObject resultObj = new JSONObject(result.get("result")
                            .toString());
                    JSONObject pageObj = resultObj.getJSONObject("pager");
                    String itemsJson = resultObj.getString("items");
                    String topJson = resultObj.getString("top");
                    int pageCount = Integer.parseInt(pageObj.get("count")
                            .toString());
                    secondPage.count = pageCount;
                    List<NameValueModel> itemList = JsonUtils.fromJsonList(itemsJson,
                            NameValueModel.class);
                    List<NameValueModel> topList = JsonUtils.fromJsonList(topJson,
                            NameValueModel.class);
                    NameValueModel topItem;
                    // Unlike the first tab, the second tab treats a response with no top entry as
                    // a failure, for both a restart and a load-more. The list is then left as it
                    // is and message 2008 toasts the failure text; only the total stored above has
                    // changed.
                    if (topList != null && topList.size() > 0) {
                        topItem = topList.get(0);
                        topItem.setType("top");
                    } else {
                        topItem = null;
                    }
                    if (topItem != null) {
                        final List<NameValueModel> foundItems = new ArrayList<NameValueModel>();
                        if (requestCode == 2007) {
                            foundItems.add(topItem);
                        }
                        if (itemList != null && itemList.size() > 0) {
                            foundItems.addAll(itemList);
                        }
                        String bottomString = resultObj
                                .getString("downBanner");
                        // As in the first tab, the banner row closes the list once the loaded
                        // count reaches the total.
                        if (secondPage.getCurrentCount() >= secondPage.count) {
                            if (!TextUtils.isEmpty(bottomString)) {
                                NameValueModel model = new NameValueModel();
                                model.setName("downBanner");
                                model.setValue(bottomString);
                                model.setType("downBanner");
                                foundItems.add(model);
                            }
                        }
                        // The list changes happen in the posted runnable; message 2007 then
                        // notifies the adapter and ends the refresh.
                        uiHandler.post(new Runnable() {
                            public void run() {
                                if (requestCode == 2007) {
                                    secondItems.clear();
                                }
                                secondItems.addAll(foundItems);
                            }
                        });
                        sendEmptyMessage(2007);
                    } else {
                        // Message 2008 toasts this text and stops the second list's refresh.
                        resultParts[1] = "数据请求失败";
                        sendEmptyMessage(2008);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    resultParts[1] = "数据请求失败";
                    sendEmptyMessage(2008);
                }
            }

            @Override
            protected void onFailure(Map<?, ?> result) {
                // With currentPage at 4, a pull-up sets it to 5, and a failure here restores 4 so
                // the same page is requested again.
                if (requestCode == 2006) {
                    secondPage.currentPage -= 1;
                }
                resultParts[1] = "";
                sendEmptyMessage(2008);
                super.onFailure(result);
            }

        });
    }

    /**
     * 加载第三页
     */
    private void loadThirdPage(final int requestCode) {
        // 2010 restarts this tab and 2009 loads more. Otherwise the flow matches loadSecondPage,
        // with type "3" and messages 2010 and 2011.
        if (requestCode == 2010) {
            thirdPage.currentPage = 0;
        } else if (requestCode == 2009) {
            thirdPage.currentPage += 1;
        }
        // 拼RPC 请求json字符串串生成，请求参数
        HashMap<String, Object> params = new HashMap<String, Object>(4);
        params.put("start", thirdPage.getStart());
        params.put("limit", thirdPage.limit);
        params.put("productId", productId);
        params.put("type", "3");
        String requestStr = JsonRpc.buildRequestWithSession(
                "6", "cash.profit_list",
                params);
        runInBackground(new BaseActivity.MapRequestTask(requestStr, false) {

            @Override
            protected void onSuccess(Map<?, ?> result) {
                try {
                    JSONObject resultObj = new JSONObject(result.get("result")
                            .toString());
                    JSONObject pageObj = resultObj.getJSONObject("pager");
                    String itemsJson = resultObj.getString("items");
                    String topJson = resultObj.getString("top");
                    int pageCount = Integer.parseInt(pageObj.get("count")
                            .toString());
                    thirdPage.count = pageCount;
                    List<NameValueModel> itemList = JsonUtils.fromJsonList(itemsJson,
                            NameValueModel.class);
                    List<NameValueModel> topList = JsonUtils.fromJsonList(topJson,
                            NameValueModel.class);
                    NameValueModel topItem;
                    // A missing top entry counts as a failure here too, whichever request code
                    // started the load.
                    if (topList != null && topList.size() > 0) {
                        topItem = topList.get(0);
                        topItem.setType("top");
                    } else {
                        topItem = null;
                    }
                    if (topItem != null) {
                        final List<NameValueModel> foundItems = new ArrayList<NameValueModel>();
                        if (requestCode == 2010) {
                            foundItems.add(topItem);
                        }
                        if (itemList != null && itemList.size() > 0) {
                            foundItems.addAll(itemList);
                        }
                        String bottomString = resultObj
                                .getString("downBanner");
                        // The banner row is added once all items are loaded and downBanner is not
                        // empty.
                        if (thirdPage.getCurrentCount() >= thirdPage.count) {
                            if (!TextUtils.isEmpty(bottomString)) {
                                NameValueModel model = new NameValueModel();
                                model.setName("downBanner");
                                model.setValue(bottomString);
                                model.setType("downBanner");
                                foundItems.add(model);
                            }
                        }
                        // The rows are posted first; message 2010 then notifies the adapter.
                        uiHandler.post(new Runnable() {
                            public void run() {
                                if (requestCode == 2010) {
                                    thirdItems.clear();
                                }
                                thirdItems.addAll(foundItems);
                            }
                        });
                        sendEmptyMessage(2010);
                    } else {
                        resultParts[1] = "数据请求失败";
                        sendEmptyMessage(2011);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    resultParts[1] = "数据请求失败";
                    sendEmptyMessage(2011);
                }
            }

            @Override
            protected void onFailure(Map<?, ?> result) {
                // Only the load-more step is undone, so the next pull-up retries the same page.
                if (requestCode == 2009) {
                    thirdPage.currentPage -= 1;
                }
                resultParts[1] = "";
                sendEmptyMessage(2011);
                super.onFailure(result);
            }

        });
    }

    /**
     * Highlights the label at index 0, 1 or 2 and clears the other two. The outer labels get
     * shaped drawables as background, and the middle label gets a plain colour. Any other index
     * changes nothing.
     */
    private void selectTab(int index) {
        switch (index) {
            case 0:
                firstTabView
                        .setTextColor(getResources().getColor(R.color.cash_income_blue));
                secondTabView
                        .setTextColor(getResources().getColor(R.color.common_white));
                thirdTabView
                        .setTextColor(getResources().getColor(R.color.common_white));
                firstTabView
                        .setBackgroundResource(R.drawable.cash_income_left);
                secondTabView
                        .setBackgroundColor(getResources().getColor(R.color.common_transparent));
                thirdTabView
                        .setBackgroundColor(getResources().getColor(R.color.common_transparent));
                break;
            case 1:
                secondTabView.setTextColor(getResources().getColor(R.color.cash_income_blue));
                firstTabView.setTextColor(getResources().getColor(R.color.common_white));
                thirdTabView.setTextColor(getResources().getColor(R.color.common_white));
                secondTabView.setBackgroundColor(getResources().getColor(R.color.cash_income_white));
                firstTabView.setBackgroundColor(getResources().getColor(R.color.common_transparent));
                thirdTabView.setBackgroundColor(getResources().getColor(R.color.common_transparent));
                break;
            case 2:
                thirdTabView.setTextColor(getResources().getColor(R.color.cash_income_blue));
                secondTabView.setTextColor(getResources().getColor(R.color.common_white));
                firstTabView.setTextColor(getResources().getColor(R.color.common_white));
                thirdTabView.setBackgroundResource(R.drawable.cash_income_right);
                secondTabView.setBackgroundColor(getResources().getColor(R.color.common_transparent));
                firstTabView.setBackgroundColor(getResources().getColor(R.color.common_transparent));
                break;
            default:
                break;
        }
    }

    /**
     * Looks up the tab labels, the error and main layouts and the pager. It then inflates
     * cash_income_list three times, so each tab has its own no-data layout, invest button and
     * list. The error and main layouts both start hidden, so only the loading indicator from
     * reloadAll is seen at first.
     */
    private void initViews() {
        firstTabView = (TextView) findViewById(R.id.txt1);
        secondTabView = (TextView) findViewById(R.id.txt2);
        thirdTabView = (TextView) findViewById(R.id.txt3);
        networkErrorLayout = (LinearLayout) findViewById(R.id.network_error);
        networkErrorLayout.setVisibility(View.GONE);
        retryView = (TextView) findViewById(R.id.refresh);
        mainLayout = (LinearLayout) findViewById(R.id.main_layout);
        mainLayout.setVisibility(View.GONE);
        viewPager = (ViewPager) findViewById(R.id.container);
        // Inside this method, firstPage, secondPage and thirdPage are the inflated page views, and
        // they hide the PageModel fields of the same names.
        View firstPage = layoutInflater.inflate(
                R.layout.cash_income_list, null, false);
        firstNoDataLayout = (LinearLayout) firstPage.findViewById(R.id.no_data);
        firstToInvestButton = (Button) firstPage.findViewById(R.id.to_invest);
        firstListView = (PullToRefreshListView) firstPage.findViewById(R.id.list);
        // Adapters go on the inner ListView returned by getRefreshableView, not on the
        // pull-to-refresh wrapper.
        ListView firstListViewContent = firstListView.getRefreshableView();
        View secondPage = layoutInflater.inflate(
                R.layout.cash_income_list, null, false);
        secondNoDataLayout = (LinearLayout) secondPage.findViewById(R.id.no_data);
        secondToInvestButton = (Button) secondPage.findViewById(R.id.to_invest);
        secondListView = (PullToRefreshListView) secondPage.findViewById(R.id.list);
        ListView secondListViewContent = secondListView.getRefreshableView();
        View thirdPage = layoutInflater.inflate(
                R.layout.cash_income_list, null, false);
        thirdNoDataLayout = (LinearLayout) thirdPage.findViewById(R.id.no_data);
        thirdToInvestButton = (Button) thirdPage.findViewById(R.id.to_invest);
        thirdListView = (PullToRefreshListView) thirdPage.findViewById(R.id.list);
        ListView thirdListViewContent = thirdListView.getRefreshableView();
        // Cleared first so the list holds exactly these three pages, in tab order.
        pageViews.clear();
        pageViews.add(firstPage);
        pageViews.add(secondPage);
        pageViews.add(thirdPage);
        // The adapters are created and attached once. handleOtherMessage later re-sets the same
        // lists and notifies them.
        firstAdapter = new ProfitItemAdapter();
        firstAdapter.setItems(firstItems);
        secondAdapter = new ProfitItemAdapter();
        secondAdapter.setItems(secondItems);
        thirdAdapter = new ProfitItemAdapter();
        thirdAdapter.setItems(thirdItems);
        firstListViewContent.setAdapter(firstAdapter);
        secondListViewContent.setAdapter(secondAdapter);
        thirdListViewContent.setAdapter(thirdAdapter);
    }

    /**
     * Must run after initViews, which looks up every view used here.
     */
    private void bindListeners() {
        firstTabView.setOnClickListener(tabClickListener);
        secondTabView.setOnClickListener(tabClickListener);
        thirdTabView.setOnClickListener(tabClickListener);
        firstToInvestButton.setOnClickListener(toInvestClickListener);
        secondToInvestButton.setOnClickListener(toInvestClickListener);
        thirdToInvestButton.setOnClickListener(toInvestClickListener);
        // Retry hides both layouts, so only the loading indicator shown by reloadAll is visible.
        // It then refetches all three tabs with their counters reset.
        retryView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                networkErrorLayout.setVisibility(View.GONE);
                mainLayout.setVisibility(View.GONE);
                reloadAll();
            }
        });
        // Pull-down restarts the first tab with code 2004 and pull-up asks for its next page with
        // 2003. Pull-up is offered only while handleOtherMessage leaves the mode at BOTH.
        firstListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadFirstPage(2004);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadFirstPage(2003);
            }
        });
        // The second tab uses the same pairing: 2007 restarts and 2006 loads more.
        secondListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadSecondPage(2007);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadSecondPage(2006);
            }
        });
        // The third tab uses 2010 to restart and 2009 to load more.
        thirdListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadThirdPage(2010);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadThirdPage(2009);
            }
        });
        // The pager shows the three stored views. instantiateItem adds the view for a position and
        // returns it as the key, isViewFromObject compares by identity, and destroyItem removes
        // that view again, so pages are never inflated twice.
        viewPager.setAdapter(new PagerAdapter() {

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public int getCount() {
                return pageViews.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position,
                    Object object) {
                container.removeView(pageViews.get(position));
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View pageView = pageViews.get(position);
                container.addView(pageView);
                return pageView;
            }
        });
        // Swiping keeps the label highlight in step with the page shown.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (position < pageViews.size()) {
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Highlights the tab chosen in onCreate now. The pager moves to that page only when
        // message 1999 arrives.
        selectTab(selectedTab);
    }

    /**
     * The batch request uses each page model's current start. All three page counters are reset
     * here.
     */
    private void reloadAll() {
        firstPage.currentPage = 0;
        secondPage.currentPage = 0;
        thirdPage.currentPage = 0;
        // handleOtherMessage hides the loading indicator again, because it calls hideLoading for
        // every message.
        showLoading();
        runInBackground(new BaseActivity.ListRequestTask(buildProfitRequest(), false) {

            @Override
            protected void onEmptyResult() {
                // An empty batch response ends in message 2002, which shows the error layout. The
                // message text is cleared first only when resultParts exists, because it is still
                // null before the first parse.
                if (resultParts != null) {
                    resultParts[1] = "";
                }
                sendEmptyMessage(2002);
                super.onEmptyResult();
            }

            @Override
            protected void onDataLoaded(List<JSONObject> objList) {
                try {
                    // parseResult fills resultParts from the whole batch. The body below runs only
                    // when handleErrorCode returns false for index 0.
                    resultParts = CommonUtil.parseResult(objList);
                    if (!handleErrorCode(resultParts[0])) {
                        if (!StringUtils.isEmpty(resultParts[1])) {
                            // 接口返回异常
                            String message = resultParts[1];
                            // The server message appears in a dialog and is then cleared, so the
                            // 2002 handler that follows only shows the error layout.
                            showResultDialog(resultParts[2], message);
                            resultParts[1] = "";
                            sendEmptyMessage(2002);
                        } else {
                            List<NameValueModel> firstSourceItemList = null;
                            List<NameValueModel> firstSourceTopList = null;
                            List<NameValueModel> secondSourceItemList = null;
                            List<NameValueModel> secondSourceTopList = null;
                            List<NameValueModel> thirdSourceItemList = null;
                            List<NameValueModel> thirdSourceTopList = null;
                            NameValueModel firstTopItem = null;
                            NameValueModel secondTopItem = null;
                            NameValueModel thirdTopItem = null;
                            NameValueModel firstBottomModel = null;
                            NameValueModel secondBottomModel = null;
                            NameValueModel thirdBottomModel = null;
                            // Entries are matched to tabs by id, 1001 to 1003 as set in
                            // buildProfitRequest, so their order in the response does not matter.
                            // Any other id is skipped.
                            for (JSONObject jsonObject : objList) {
                                // 接口请求的ID
                                int id = jsonObject.getInt("id");
                                switch (id) {
                                    case 1001: {
                                        JSONObject resultObj = jsonObject
                                                .optJSONObject("result");
                                        // An entry without a result object leaves that tab's
                                        // locals null. For 1002 or 1003, that leads to the failure
                                        // branch after the loop.
                                        if (resultObj != null) {
                                            JSONObject pageObj = resultObj
                                                    .getJSONObject("pager");
                                            int pageCount = Integer
                                                    .parseInt(pageObj.get(
                                                            "count").toString());
                                            // The total is stored first, so the end-of-list test
                                            // below compares against this response.
                                            firstPage.count = pageCount;
                                            String itemsJson = resultObj
                                                    .getString("items");
                                            String topJson = resultObj
                                                    .getString("top");

                                            firstSourceItemList = JsonUtils.fromJsonList(itemsJson, NameValueModel.class);
                                            firstSourceTopList = JsonUtils.fromJsonList(topJson, NameValueModel.class);
                                            // Only the first tab records hasTopItem and, when
                                            // there is no top entry, buttonStatus. Message 1999
                                            // uses both to decide the first tab's no-data view.
                                            if (firstSourceTopList != null && firstSourceTopList.size() > 0) {
                                                firstTopItem = firstSourceTopList.get(0);
                                                firstTopItem.setType("top");
                                                hasTopItem = true;
                                            } else {
                                                hasTopItem = false;
                                                buttonStatus = resultObj.getString("buttonStatus");
                                            }
                                            String bottomString = resultObj
                                                    .getString("downBanner");
                                            // The banner row is prepared only when getCurrentCount
                                            // has reached the server total and downBanner is not
                                            // empty. It is appended to the list later, after the
                                            // items.
                                            if (firstPage.getCurrentCount() >= firstPage.count) {
                                                if (!TextUtils.isEmpty(bottomString)) {
                                                    firstBottomModel = new NameValueModel();
                                                    firstBottomModel
                                                            .setName("downBanner");
                                                    firstBottomModel
                                                            .setValue(bottomString);
                                                    firstBottomModel
                                                            .setType("downBanner");
                                                }
                                            }
                                        }
                                        break;
                                    }
                                    case 1002: {
                                        JSONObject resultObj = jsonObject
                                                .optJSONObject("result");
                                        if (resultObj != null) {
                                            JSONObject pageObj = resultObj
                                                    .getJSONObject("pager");
                                            int pageCount = Integer
                                                    .parseInt(pageObj.get(
                                                            "count").toString());
                                            secondPage.count = pageCount;
                                            String itemsJson = resultObj
                                                    .getString("items");
                                            String topJson = resultObj
                                                    .getString("top");
                                            String bottomString = resultObj
                                                    .getString("downBanner");
                                            secondSourceItemList = JsonUtils
                                                    .fromJsonList(itemsJson,
                                                            NameValueModel.class);
                                            secondSourceTopList = JsonUtils
                                                    .fromJsonList(topJson,
                                                            NameValueModel.class);
                                            // The second tab's top item is kept without a type
                                            // here; its type is set to "top" when the lists are
                                            // built after the loop.
                                            if (secondSourceTopList != null
                                                    && secondSourceTopList
                                                            .size() > 0) {
                                                secondTopItem = secondSourceTopList
                                                        .get(0);
                                            }
                                            if (secondPage.getCurrentCount() >= secondPage.count) {
                                                if (!TextUtils
                                                        .isEmpty(bottomString)) {
                                                    secondBottomModel = new NameValueModel();
                                                    secondBottomModel
                                                            .setName("downBanner");
                                                    secondBottomModel
                                                            .setValue(bottomString);
                                                    secondBottomModel
                                                            .setType("downBanner");
                                                }
                                            }
                                        }
                                        break;
                                    }
                                    case 1003: {
                                        JSONObject resultObj = jsonObject
                                                .optJSONObject("result");
                                        if (resultObj != null) {
                                            JSONObject pageObj = resultObj
                                                    .getJSONObject("pager");
                                            int pageCount = Integer
                                                    .parseInt(pageObj.get(
                                                            "count").toString());
                                            thirdPage.count = pageCount;
                                            String itemsJson = resultObj
                                                    .getString("items");
                                            String topJson = resultObj
                                                    .getString("top");
                                            String bottomString = resultObj
                                                    .getString("downBanner");
                                            thirdSourceItemList = JsonUtils
                                                    .fromJsonList(itemsJson,
                                                            NameValueModel.class);
                                            thirdSourceTopList = JsonUtils
                                                    .fromJsonList(topJson,
                                                            NameValueModel.class);
                                            // The third tab's top item is likewise typed only when
                                            // its list is built.
                                            if (thirdSourceTopList != null
                                                    && thirdSourceTopList
                                                            .size() > 0) {
                                                thirdTopItem = thirdSourceTopList
                                                        .get(0);
                                            }
                                            if (thirdPage.getCurrentCount() >= thirdPage.count) {
                                                if (!TextUtils
                                                        .isEmpty(bottomString)) {
                                                    thirdBottomModel = new NameValueModel();
                                                    thirdBottomModel
                                                            .setName("downBanner");
                                                    thirdBottomModel
                                                            .setValue(bottomString);
                                                    thirdBottomModel
                                                            .setType("downBanner");
                                                }
                                            }
                                        }
                                        break;
                                    }
                                    default:
                                        break;
                                }
                            }
                            // 第二、三页必须有顶部数据，第一页的顶部数据可以为空
                            if (secondTopItem != null && thirdTopItem != null) {
                                // The three lists are replaced together only here, after both
                                // required top items were found. On the other branch, every list
                                // keeps its old rows.
                                firstItems.clear();
                                // The first tab gets a top row only when the server sent one.
                                // Without it the list starts with its items, and message 1999
                                // still shows the no-data layout because hasTopItem is false.
                                if (firstTopItem != null) {
                                    firstTopItem.setType("top");
                                    firstItems.add(firstTopItem);
                                }
                                if (firstSourceItemList != null) {
                                    firstItems.addAll(firstSourceItemList);
                                }
                                if (firstBottomModel != null) {
                                    firstItems.add(firstBottomModel);
                                }
                                secondItems.clear();
                                secondTopItem.setType("top");
                                secondItems.add(secondTopItem);
                                secondItems.addAll(secondSourceItemList);
                                if (secondBottomModel != null) {
                                    secondItems.add(secondBottomModel);
                                }
                                thirdItems.clear();
                                thirdTopItem.setType("top");
                                thirdItems.add(thirdTopItem);
                                thirdItems.addAll(thirdSourceItemList);
                                if (thirdBottomModel != null) {
                                    thirdItems.add(thirdBottomModel);
                                }
                                // 1999 makes handleOtherMessage reveal the main layout, notify all
                                // three adapters and move the pager to selectedTab.
                                sendEmptyMessage(1999);
                            } else {
                                // The error text is stored, but the 2002 handler only shows the
                                // error layout and shows no toast.
                                resultParts[1] = "数据请求失败";
                                sendEmptyMessage(2002);
                            }
                        }
                    }
                } catch (JSONException e) {
                    // Only JSON errors are caught here. They end in the same error-layout message
                    // as an empty response.
                    e.printStackTrace();
                    resultParts[1] = "数据请求失败";
                    sendEmptyMessage(2002);
                }
            }
        });
    }

    /**
     * 拼写现金宝收益第一页至第三页信息请求接口
     * 
     * 1001请求分页列表的第一页
     * 
     * 1002请求分页列表的第二页
     * 
     * 1003请求分页列表的第三页
     */
    private String buildProfitRequest() {
        // 请求id集合
        ArrayList<String> requestIds = new ArrayList<String>(3);
        // The three lists are read in parallel by index: 1001 pairs with the first method name and
        // the type 1 parameters, 1002 with type 2, and 1003 with type 3. onDataLoaded tells the
        // responses apart by these ids.
        requestIds.add("1001");
        requestIds.add("1002");
        requestIds.add("1003");
        // 请求方法集合
        ArrayList<String> methodNames = new ArrayList<String>(3);
        methodNames.add("cash.profit_list");
        methodNames.add("cash.profit_list");
        methodNames.add("cash.profit_list");
        // 请求参数集合
        ArrayList<Map<String, Object>> parameters = new ArrayList<Map<String, Object>>(
                3);
        Map<String, Object> params = new HashMap<String, Object>(4);
        // Each tab's start comes from its own page model, which reloadAll has just reset.
        params.put("start", firstPage.getStart());
        params.put("limit", firstPage.limit);
        params.put("productId", productId);
        params.put("type", "1");
        parameters.add(params);
        Map<String, Object> paramsSecond = new HashMap<String, Object>(4);
        paramsSecond.put("start", secondPage.getStart());
        paramsSecond.put("limit", secondPage.limit);
        paramsSecond.put("productId", productId);
        paramsSecond.put("type", "2");
        parameters.add(paramsSecond);
        Map<String, Object> paramsThird = new HashMap<String, Object>(4);
        paramsThird.put("start", thirdPage.getStart());
        paramsThird.put("limit", thirdPage.limit);
        paramsThird.put("productId", productId);
        paramsThird.put("type", "3");
        parameters.add(paramsThird);
        String requestStr = JsonRpc.buildBatchRequest(requestIds, methodNames,
                parameters);
        return requestStr;
    }

    /**
     * 检测用户是否可以进行购买操作
     */
    private void checkInvestEligibility() {
        // Nothing happens when no user info is cached. Otherwise the checks run in a fixed order
        // and the first match decides: customer type, then risk test, then bank-binding state. The
        // deposit screen is reached only when the bank value is "1" or "8", user info is set
        // ("1"), and ID-card validity is neither "0" nor "2".
        if (UserSession.userInfo != null) {
            if ("9".equals(UserSession.userInfo.getNoahCustomerType())) {
                // 未认定用户
                showDialogWithButtons(
                        "提示",
                        "购买产品前，请先完成认定",
                        "取消",
                        "去认定",
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                DialogUtils.dismissDialog();
                                openProfessionalCenter();
                            }
                        });
            } else if ("0".equals(UserSession.userInfo.getIsTestRisk())) {
                // A risk-test value of "0" gets the same prompt and the same ProfessionalCenter
                // target as the customer-type check above.
                showDialogWithButtons(
                        "提示",
                        "购买产品前，请先完成认定",
                        "取消",
                        "去认定",
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                DialogUtils.dismissDialog();
                                openProfessionalCenter();
                            }
                        });
            } else if ("1".equals(UserSession.userStatus.getIsBindBank())
                    || "8".equals(UserSession.userStatus.getIsBindBank())) {
                // 已绑定银行卡
                if ("1".equals(UserSession.userStatus.getIsSetUserInfo())) {
                    // 已设置了基本信息
                    if (!"0".equals(UserSession.userStatus.getIsSetIdCardValidity())) {
                        // 判断下用户的身份证是否过期
                        if ("2".equals(UserSession.userStatus.getIsSetIdCardValidity())) {
                            // ID-card validity "2" sends the user to the security settings screen
                            // instead of the professional center.
                            showDialogWithButtons(
                                    "提示",
                                    "身份证已过期，请更新后再下单",
                                    "取消",
                                    "立即设置",
                                    new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            DialogUtils.dismissDialog();
                                            Intent intent = new Intent(
                                                    CashPurseIncomeActivity.this,
                                                    SettingSecurityActivity.class);
                                            startActivity(intent);
                                        }
                                    });
                        } else {
                            // This is the only path that opens the deposit screen. It passes on
                            // the productId this screen was opened with.
                            Intent intent = new Intent();
                            intent.putExtra("productId", productId);
                            intent.setClass(getApplicationContext(),
                                    DepositConfirmActivity.class);
                            startActivity(intent);
                        }
                    } else {
                        // ID-card validity "0" gets the identification prompt.
                        showDialogWithButtons(
                                "提示",
                                "购买产品前，请先完成认定",
                                "取消",
                                "去认定",
                                new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        DialogUtils.dismissDialog();
                                        openProfessionalCenter();
                                    }
                                });
                    }
                } else {
                    // 未设置基本信息
                    showDialogWithButtons(
                            "提示",
                            "购买产品前，请先完成认定",
                            "取消",
                            "去认定",
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    DialogUtils.dismissDialog();
                                    openProfessionalCenter();
                                }
                            });
                }
            } else if ("-1".equals(UserSession.userStatus.getIsBindBank())) {
                // 未验证银行卡
                String cardNumberTail = "xxxx";
                // Shows the last four characters of the stored card number; for example, a number
                // ending in 5678 shows 5678. A null number, or one shorter than four characters,
                // throws inside length or substring, and the caught exception leaves the default
                // text.
                try {
                    cardNumberTail = UserSession.userInfo.bankCardNo.substring(
                            UserSession.userInfo.bankCardNo.length() - 4,
                            UserSession.userInfo.bankCardNo.length());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                showTextDialog(
                        "提示",
                        "您更换的银行卡（尾号" + cardNumberTail + "）未验证通过，请与理财师联系。",
                        "我知道了");
            } else {
                // Any other bank-binding value falls back to the identification prompt.
                showDialogWithButtons("提示", "购买产品前，请先完成认定", "取消", "去认定",
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                DialogUtils.dismissDialog();
                                openProfessionalCenter();
                            }
                        });
            }
        }
    }

    /**
     * Every identification prompt's confirm button in checkInvestEligibility leads here. pageType
     * "2" is passed to ProfessionalCenterActivity.
     */
    private void openProfessionalCenter() {
        Intent intent = new Intent(CashPurseIncomeActivity.this,
                ProfessionalCenterActivity.class);
        intent.putExtra("pageType", "2");
        startActivity(intent);
    }

    private void requestUserInfo() {
        // Refreshes UserSession from the batch built by buildUserInfoRequest. The 3001 status
        // entry sends message 3000, whose handler runs checkInvestEligibility; the 3002 info entry
        // only updates the session. A result that parses to null keeps the previous session value.
        runInBackground(new BaseActivity.ListRequestTask(buildUserInfoRequest(), true) {

            @Override
            protected void onEmptyResult() {
                super.onEmptyResult();
            }

            @Override
            protected void onDataLoaded(List<JSONObject> objList) {
                try {
                    resultParts = CommonUtil.parseResult(objList);
                    if (!handleErrorCode(resultParts[0])) {
                        // When the server returns a message, it is only shown in a dialog; no 3000
                        // message is sent, so the eligibility check does not run.
                        if (!StringUtils.isEmpty(resultParts[1])) {
                            // 接口返回异常
                            String message = resultParts[1];
                            showResultDialog(resultParts[2], message);
                        } else {
                            for (JSONObject jsonObject : objList) {
                                // 接口请求的ID
                                int id = jsonObject.getInt("id");
                                switch (id) {
                                    case 3001: {
                                        UserStatusModel userStatus = JsonUtils
                                                .fromJson(
                                                        jsonObject
                                                                .optString("result"),
                                                        UserStatusModel.class);
                                        if (userStatus != null) {
                                            UserSession.userStatus = userStatus;
                                        }
                                        // 3000 is sent even when the status could not be parsed,
                                        // so the check then works with the previously cached
                                        // status.
                                        sendEmptyMessage(3000);
                                        break;
                                    }
                                    case 3002: {
                                        UserInfoModel userInfo = JsonUtils
                                                .fromJson(
                                                        jsonObject
                                                                .optString("result"),
                                                        UserInfoModel.class);
                                        if (userInfo != null) {
                                            UserSession.userInfo = userInfo;
                                        }
                                        break;
                                    }
                                    default:
                                        break;
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    sendEmptyMessage(5);
                }
            }
        });
    }

    /**
     * 拼写获取用户信息接口
     */
    private String buildUserInfoRequest() {
        // 请求id集合
        ArrayList<String> requestIds = new ArrayList<String>(2);
        // Ids, method names and parameter maps pair by index: 3002 with user.get_user_info and
        // 3001 with user.get_user_status, both with empty parameters. requestUserInfo switches on
        // these ids.
        requestIds.add("3002");
        requestIds.add("3001");
        // 请求方法集合
        ArrayList<String> methodNames = new ArrayList<String>(2);
        methodNames.add("user.get_user_info");
        methodNames.add("user.get_user_status");
        // 请求参数集合
        ArrayList<Map<String, Object>> parameters = new ArrayList<Map<String, Object>>(
                2);
        parameters.add(new HashMap<String, Object>(1));
        parameters.add(new HashMap<String, Object>(4));
        String requestStr = JsonRpc.buildBatchRequest(requestIds, methodNames,
                parameters);
        return requestStr;
    }

    @Override
    protected boolean hasLocalData() {
        // Whenever the base class calls this, the error layout replaces the main layout and all
        // three lists stop refreshing. The return value is left to the base class.
        hideLoading();
        networkErrorLayout.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);
        firstListView.onRefreshComplete();
        secondListView.onRefreshComplete();
        thirdListView.onRefreshComplete();
        return super.hasLocalData();
    }

    @Override
    protected void handleOtherMessage(Message msg) {
        // hideLoading runs for every message, and the pull-mode update after the switch runs after
        // every case.
        hideLoading();
        switch (msg.what) {
            case 1999:
                networkErrorLayout.setVisibility(View.GONE);
                mainLayout.setVisibility(View.VISIBLE);
                // 独立设置三个页面的数据
                if (!hasTopItem) {
                    // Without a top item, the first tab shows its no-data layout and hides its
                    // list even if items arrived. The invest button is enabled only for
                    // buttonStatus "0" or "2".
                    firstNoDataLayout.setVisibility(View.VISIBLE);
                    firstListView.setVisibility(View.GONE);
                    if ("0".equals(buttonStatus)
                            || "2".equals(buttonStatus)) {
                        firstToInvestButton.setEnabled(true);
                    } else {
                        firstToInvestButton.setEnabled(false);
                    }
                } else if (firstItems != null && firstItems.size() > 0) {
                    firstNoDataLayout.setVisibility(View.GONE);
                    // The adapter already holds this list from initViews; setting it again and
                    // notifying redraws the rows.
                    firstAdapter.setItems(firstItems);
                    firstAdapter.notifyDataSetChanged();
                    firstListView.setVisibility(View.VISIBLE);
                } else {
                    firstNoDataLayout.setVisibility(View.VISIBLE);
                    firstListView.setVisibility(View.GONE);
                }
                if (secondItems != null && secondItems.size() > 0) {
                    secondNoDataLayout.setVisibility(View.GONE);
                    secondAdapter.setItems(secondItems);
                    secondAdapter.notifyDataSetChanged();
                    secondListView.setVisibility(View.VISIBLE);
                } else {
                    // An empty second or third list switches the whole screen to the error layout,
                    // whatever the other tabs hold.
                    networkErrorLayout.setVisibility(View.VISIBLE);
                    mainLayout.setVisibility(View.GONE);
                }
                if (thirdItems != null && thirdItems.size() > 0) {
                    thirdNoDataLayout.setVisibility(View.GONE);
                    thirdAdapter.setItems(thirdItems);
                    thirdAdapter.notifyDataSetChanged();
                    thirdListView.setVisibility(View.VISIBLE);
                } else {
                    networkErrorLayout.setVisibility(View.VISIBLE);
                    mainLayout.setVisibility(View.GONE);
                }
                // Once the lists are filled, the highlight and the pager move to the tab chosen in
                // onCreate. This runs on every batch success, retries included.
                selectTab(selectedTab);
                firstListView.onRefreshComplete();
                secondListView.onRefreshComplete();
                thirdListView.onRefreshComplete();
                viewPager.setCurrentItem(selectedTab);
                break;

            case 2004:
                // The rows were added by the runnable posted in loadFirstPage; here the adapter is
                // notified and the refresh indicator stopped.
                firstAdapter.notifyDataSetChanged();
                firstListView.onRefreshComplete();
                break;

            case 2007:
                secondAdapter.notifyDataSetChanged();
                secondListView.onRefreshComplete();
                break;

            case 2010:
                thirdAdapter.notifyDataSetChanged();
                thirdListView.onRefreshComplete();
                break;

            case 2002:
                // On batch failure the error layout is shown and any running pull refresh is
                // stopped; resultParts[1] is not shown here.
                networkErrorLayout.setVisibility(View.VISIBLE);
                mainLayout.setVisibility(View.GONE);
                firstListView.onRefreshComplete();
                secondListView.onRefreshComplete();
                thirdListView.onRefreshComplete();
                break;

            case 2005:
                // A per-tab failure keeps the current list and shows a toast only when the loader
                // left a message.
                if (!StringUtils.isEmpty(resultParts[1])) {
                    showShortToast(resultParts[1]);
                }
                firstListView.onRefreshComplete();
                break;

            case 2008:
                if (!StringUtils.isEmpty(resultParts[1])) {
                    showShortToast(resultParts[1]);
                }
                secondListView.onRefreshComplete();
                break;

            case 2011:
                if (!StringUtils.isEmpty(resultParts[1])) {
                    showShortToast(resultParts[1]);
                }
                thirdListView.onRefreshComplete();
                break;

            case 3000: {
                // Sent by requestUserInfo once the status entry has been handled.
                checkInvestEligibility();
                break;
            }

            default:
                break;
        }

        // Pull-up is turned off once getCurrentCount reaches the server total, leaving only
        // pull-down. Otherwise both directions stay on.
        if (firstPage.getCurrentCount() >= firstPage.count) {
            firstListView
                    .setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            firstListView.setMode(PullToRefreshBase.Mode.BOTH);
        }
        if (secondPage.getCurrentCount() >= secondPage.count) {
            secondListView
                    .setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            secondListView.setMode(PullToRefreshBase.Mode.BOTH);
        }
        if (thirdPage.getCurrentCount() >= thirdPage.count) {
            thirdListView
                    .setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            thirdListView.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageName("现金宝收益");
        try {
            // A missing extra leaves productId null, since getStringExtra returns null rather than
            // throwing. The catch sets an empty string only if reading the intent throws.
            productId = getIntent().getStringExtra("productId");
        } catch (Exception e) {
            productId = "";
        }
        String tab = "";
        try {
            tab = getIntent().getStringExtra("show_tag");
        } catch (Exception e) {
        }
        try {
            // show_tag is one-based: "3" gives 3 and then index 2, the third tab. A missing or
            // non-numeric value makes Integer.valueOf throw, so the default 1 becomes index 0.
            selectedTab = Integer.valueOf(tab);
        } catch (Exception e) {
            selectedTab = 1;
        }
        // Converts to the zero-based index used by selectTab and the pager.
        selectedTab = selectedTab - 1;
        // initViews must run before bindListeners, which attaches listeners to the views it looked
        // up. Both must run before reloadAll, whose callbacks update those views.
        initViews();
        bindListeners();
        reloadAll();
    }

    /**
     * One adapter class serves all three tabs. Rows come in three kinds, chosen by the
     * NameValueModel type: a "top" header, a "downBanner" closing row, and ordinary name-value
     * rows.
     */
    class ProfitItemAdapter extends BaseAdapter {

        private ArrayList<NameValueModel> items;

        public void setItems(ArrayList<NameValueModel> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            // A list that was never set gives zero rows.
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Positions past the end give null instead of throwing.
            return items.size() > position ? items.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions, so they shift whenever a restart clears the list.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (position >= getCount()) {
                return null;
            } else if (items.get(position).getType().equals("top")) {
                // Header and banner rows are inflated fresh on every call and are never tagged.
                // The holder here is used only to fill the name and value.
                view = layoutInflater.inflate(R.layout.cash_income_item_top,
                        null, false);
                ProfitItemHolder holder = new ProfitItemHolder(view);
                holder.nameView.setText(items.get(position).getName());
                holder.valueView.setText(items.get(position).getValue());
                return view;
            } else if (items.get(position).getType().equals("downBanner")) {
                view = layoutInflater.inflate(R.layout.case_income_item_bottom,
                        null, false);
                TextView valueView = (TextView) view
                        .findViewById(R.id.value);
                valueView.setText(items.get(position).getValue());
                return view;
            } else {
                ProfitItemHolder holder;
                // A recycled header or banner view has no tag, so this check inflates a new
                // ordinary row for it instead of reusing it.
                if (view == null || view.getTag() == null) {
                    view = layoutInflater.inflate(R.layout.cash_income_item,
                            null, false);
                    holder = new ProfitItemHolder(view);
                    view.setTag(holder);
                } else {
                    holder = (ProfitItemHolder) view.getTag();
                }
                holder.nameView.setText(items.get(position).getName());
                holder.valueView.setText(items.get(position).getValue());
                // Rows alternate by absolute position: odd positions are white and even positions
                // pink. With a header at position 0, the first ordinary row, at position 1, is
                // white.
                if (position % 2 != 0) {
                    holder.rootView.setBackgroundColor(getResources()
                            .getColor(R.color.white));
                } else {
                    holder.rootView.setBackgroundColor(getResources()
                            .getColor(R.color.cash_income_pink));
                }
                return view;
            }
        }
    }

    /**
     * Caches the name, value and background views looked up in one row, so reused ordinary rows
     * skip findViewById.
     */
    class ProfitItemHolder {

        View rootView;
        TextView nameView;
        TextView valueView;

        public ProfitItemHolder(View rootView) {
            nameView = (TextView) rootView.findViewById(R.id.name);
            valueView = (TextView) rootView.findViewById(R.id.value);
            // rootView is the inner view with id main, not the row passed in; the striped
            // background is applied to it.
            this.rootView = rootView.findViewById(R.id.main);
        }
    }

}
