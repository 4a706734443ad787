/*
 * Lists the user's insurance policies page by page in a pull-to-refresh list, and a tap on a row
 * opens that policy's detail screen. loadPolicies takes a load type (2000 first load, 2002
 * pull-down refresh, 2001 next page), moves pageModel.currentPage to match and fetches that page
 * with a session-bound request in the background. The callbacks replace or extend policyList and
 * post 2002 on success or 3002 on error. handleOtherMessage then refreshes the adapter or shows
 * the empty view or a toast, and decides whether pull-up paging stays enabled.
 */
package com.elravo.ifa.app.standard.ui.policy.securitypolicy;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.MySecurityPolicyModel;
import com.elravo.ifa.app.standard.model.PageModel;
import com.elravo.ifa.app.standard.piwik.PiwikTracking;
import com.elravo.ifa.app.standard.ui.MainActivity;
import com.elravo.king.framework.adapter.SimpleListAdapter;
import com.elravo.king.framework.adapter.ViewHolder;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.image.ImageUtils;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.ResourceUtils;
import com.elravo.king.framework.util.StringUtils;
import com.elravo.king.framework.widget.pulltorefresh.PullToRefreshBase;
import com.elravo.king.framework.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.HashMap;

import org.json.JSONObject;

public class MySecurityPolicyActivity extends BaseHeadActivity {
    private PullToRefreshListView listView;
    private ViewStub emptyStub;
    List<MySecurityPolicyModel> policyList = new ArrayList<MySecurityPolicyModel>();
    private SimpleListAdapter<MySecurityPolicyModel> adapter;
    /**
     * Holds the current page and the server's total count. loadPolicies uses them to build the
     * request offset, and handleOtherMessage uses them to decide whether more pages remain.
     */
    PageModel pageModel = new PageModel();
    String errorMessage;

    private void loadPolicies(final int loadType) {
        // Types 2000 and 2002 restart at page 0, and 2000 also shows the loading view; 2001 moves
        // one page forward before the request is built.
        if (loadType == 2000) {
            showLoading();
            pageModel.currentPage = 0;
        } else if (loadType == 2002) {
            pageModel.currentPage = 0;
        } else if (loadType == 2001) {
            pageModel.currentPage++;
        }
        HashMap<String, Object> params = new HashMap<String, Object>(2);
        params.put("start", pageModel.getStart());
        params.put("limit", pageModel.limit);
        final String url = JsonRpc.buildRequestWithSession("1", "order.asset_list_guarantee", params);
        runInBackground(new MapRequestTask(url, false) {
            @Override
            protected void onSuccess(Map<?, ?> map) {
                try {
                    JSONObject jsonObject = new JSONObject(map.get("result").toString());
                    JSONObject pagerJson = jsonObject.getJSONObject("pager");
                    // The total is stored before the items are parsed, so it is updated even if
                    // item parsing then fails.
                    pageModel.count = Integer.parseInt(pagerJson.get("count").toString());
                    String items = jsonObject.getString("items");
                    Gson gson = new Gson();
                    List<MySecurityPolicyModel> result = gson.fromJson(items, new TypeToken<List<MySecurityPolicyModel>>() {}.getType());
                    // A first load or a refresh replaces the list; a next-page load appends to it.
                    if (loadType == 2000 || loadType == 2002) {
                        policyList.clear();
                    }
                    policyList.addAll(result);
                    sendEmptyMessage(2002);
                } catch (Exception pe) {
                    pe.printStackTrace();
                    // A failed next-page load undoes the page increment so the next pull-up asks
                    // for the same page again; onFailure does the same rollback.
                    if (loadType == 2001) {
                        pageModel.currentPage--;
                    }
                    errorMessage = "数据解析异常";
                    sendEmptyMessage(3002);
                }
            }

            @Override
            protected void onFailure(Map<?, ?> map) {
                // An empty message means a request failure shows no toast; only parse errors
                // produce one.
                errorMessage = "";
                if (loadType == 2001) {
                    pageModel.currentPage--;
                }
                sendEmptyMessage(3002);
                super.onFailure(map);
            }
        });
    }

    private void initViews() {
        listView = (PullToRefreshListView) findViewById(R.id.list);
        emptyStub = (ViewStub) findViewById(R.id.stub);
        ListView refView = listView.getRefreshableView();
        adapter = new SimpleListAdapter<MySecurityPolicyModel>(this, R.layout.mysecuritypolicy_item, policyList) {
            @Override
            protected void convert(ViewHolder helper, MySecurityPolicyModel item) {
                try {
                    // A tracking event is sent each time convert binds a row, carrying the row
                    // position, name, product id and amount.
                    PiwikTracking.trackPurchase("insursubl", "insursubl", helper.getPosition() + "", item.getName(), item.getProductId(), item.getAmount().getValue(), null);
                    helper.setText2(R.id.name, item.name);
                    helper.setText2(R.id.effectDate, item.effectDate);
                    // With no badge text the badge is hidden, and its text falls back to --
                    // anyway.
                    helper.setVisible(R.id.txt_insurance_badge, !TextUtils.isEmpty(item.getInsurance_badge()));
                    helper.setText2(R.id.txt_insurance_badge, TextUtils.isEmpty(item.getInsurance_badge()) ? "--" : item.getInsurance_badge());
                    ((TextView) helper.findView(R.id.value)).setText(item.amount.getRichText());
                    //设置保险logo
                    ImageUtils.loadImage((ImageView) helper.findView(R.id.logo), item.logo);
                    // state icon is looked up by name from the policy state
                    helper.setImageDrawable2(R.id.state, getResources().getDrawable(ResourceUtils.getDrawableId(MySecurityPolicyActivity.this, "policy_state_" + item.state)));
                } catch (Exception e) {
                    // An exception stops binding only this row, leaving fields after the failing
                    // step unset while the other rows still render.
                    e.printStackTrace();
                }
            }
        };
        refView.setAdapter(adapter);
        refView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MySecurityPolicyModel item = (MySecurityPolicyModel) parent.getAdapter().getItem(position);
                Intent intent = new Intent(MySecurityPolicyActivity.this, ProjectSecurityPolicyActivity.class);
                intent.putExtra("orderId", item.orderId);
                startActivity(intent);
            }
        });
        // Pulling down reloads from page 0; pulling up asks for the next page.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
                loadPolicies(2002);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadPolicies(2001);
            }
        });
    }

    @Override
    protected void handleOtherMessage(Message msg) {
        // Every result message ends the loading state and shows the list before the message type
        // is checked.
        hideLoading();
        listView.setVisibility(View.VISIBLE);
        if (2002 == msg.what) {
            // With no policies the list is hidden and the empty layout in the stub is inflated.
            // The early return skips onRefreshComplete and the mode update below.
            if (policyList == null || policyList.size() == 0) {
                listView.setVisibility(View.GONE);
                emptyStub.inflate();
                return;
            } else {
                // replaceAll is given policyList itself, the same list the adapter was built with.
                adapter.replaceAll(policyList);
            }
        } else if (3002 == msg.what) {
            if (!StringUtils.isEmpty(errorMessage)) {
                showShortToast(errorMessage);
            }
        }
        listView.onRefreshComplete();
        // Once the loaded count reaches the server total, only pull-down stays enabled. For
        // example, getCurrentCount 20 against a count of 20 turns paging off, while 20 against 35
        // keeps both directions.
        if (pageModel.getCurrentCount() >= pageModel.count) {
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            listView.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }

    /**
     * The view with id btn opens MainActivity with pageFlag product. FLAG_ACTIVITY_CLEAR_TOP
     * brings forward an existing MainActivity with the activities above it removed, and finish
     * closes this screen.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn:
                Intent intent = new Intent();
                intent.setClass(this, MainActivity.class);
                intent.putExtra("pageFlag", "product");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("我的保障");
        setPageName("我的保障");
        initViews();
        loadPolicies(2000);
    }

    @Override
    protected boolean hasLocalData() {
        // Only the refresh indicator is stopped; returning false reports that there is no local
        // data.
        listView.onRefreshComplete();
        return false;
    }
}
