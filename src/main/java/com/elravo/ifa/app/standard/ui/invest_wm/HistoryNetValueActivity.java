/*
 * Shows a paged list of historical net values for the sub-product id passed in the launching
 * intent. Each page is requested in the background with the JSON-RPC method "order.asset_value".
 * The outcome comes back as a message that handleOtherMessage receives, and successful items go
 * into the shared list that the adapter displays. Pull-to-refresh restarts from the first page,
 * and scrolling to the very bottom requests the next page, while the loading flag keeps the scroll
 * path from starting a second request.
 */
package com.elravo.ifa.app.standard.ui.invest_wm;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.HistoryNetValueModel;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.util.GsonUtil;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.StringUtils;
import com.elravo.king.framework.util.SwipeRefreshStyler;
import com.elravo.king.framework.util.ToastUtils;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoryNetValueActivity extends BaseHeadActivity {
    private RecyclerView recyclerView;
    SwipeRefreshLayout refreshLayout;
    private LinearLayout contentLayout;

    private List<HistoryNetValueModel.ItemsBean> items = new ArrayList<>();
    private CommonAdapter<HistoryNetValueModel.ItemsBean> adapter;
    /**
     * Index of the next page to request; it is advanced only in showItems, so it equals the number
     * of pages loaded since the last reset.
     */
    private int page = 0;
    private final int pageSize = 20;
    private String subProductId;
    /**
     * Set when a request starts and cleared by any handled message or by onFailure; the scroll
     * listener reads it to avoid overlapping requests.
     */
    private volatile boolean loading = false;

    private final int msgSuccess = 1000;
    private final int msgError = 1001;

    @Override
    protected void handleOtherMessage(Message msg) {
        // Cleared before the switch so that both a success and an error end the in-flight state
        // and stop the refresh spinner.
        loading = false;
        hideLoading();
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        switch (msg.what) {
            case msgSuccess:
                HistoryNetValueModel model = (HistoryNetValueModel) msg.obj;
                showItems(model);
                break;
            // Sent both for parse exceptions and for a missing or empty item list, so an empty
            // page also shows the network error toast.
            case msgError:
                ToastUtils.showToastText(this, getString(R.string.msg_network_error));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(getString(R.string.invest_history_net_value));
        setPageName(getString(R.string.invest_history_net_value));
        subProductId = getIntent().getStringExtra("subProductId");
        initViews();
        // Without a subProductId no request is made and the content layout keeps its initial
        // visibility.
        if (!StringUtils.isNotEmpty(subProductId))
            return;
        loadPage(page);
    }

    private void showItems(HistoryNetValueModel model) {
        // Page 0 means a first load or a refresh, so old rows are dropped; later pages append. The
        // same list instance is kept because the adapter was built on it.
        if (page == 0) {
            items.clear();
            items.addAll(model.getItems());
        } else {
            items.addAll(model.getItems());
        }
        adapter.notifyDataSetChanged();
        if (contentLayout.getVisibility() == View.GONE) {
            contentLayout.setVisibility(View.VISIBLE);
        }
        // Advancing after the page is shown makes the next request start one page further: after
        // the first page, page becomes 1 and start becomes 20.
        page++;
    }

    private void loadPage(int page) {

        loading = true;
        HashMap<String, String> params = new HashMap<>();
        // The offset is rows, not pages: page 2 with pageSize 20 gives start 40 and limit 20.
        params.put("start", page * pageSize + "");
        params.put("limit", pageSize + "");
        params.put("subProductId", subProductId);
        String msg = JsonRpc.buildRequestWithSession("1", "order.asset_value", params);
        runInBackground(new MapRequestTask(msg) {
            @Override
            protected void onSuccess(Map<?, ?> result) {
                try {
                    String resultStr = result.get("result").toString();
                    HistoryNetValueModel model = GsonUtil.fromJson2(resultStr, HistoryNetValueModel.class);
                    // An empty item list is reported as msgError, so page is not advanced and a
                    // later scroll asks for the same offset again.
                    if (model != null && model.getItems() != null && model.getItems().size() > 0) {
                        sendMessageWithObject(msgSuccess, model);
                    } else {
                        sendEmptyMessage(msgError);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    sendEmptyMessage(msgError);
                }
            }

            @Override
            protected void onFailure(Map<?, ?> result) {
                super.onFailure(result);
                // No message is sent on failure, so the flag and spinner are reset here instead of
                // in handleOtherMessage.
                loading = false;
                if (refreshLayout.isRefreshing())
                    refreshLayout.setRefreshing(false);
            }
        });
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipRefresh);
        contentLayout = (LinearLayout) findViewById(R.id.ll_content);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        SwipeRefreshStyler.applyStyle(refreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to 0 makes showItems replace the list rather than append to it.
                page = 0;
                loadPage(page);
            }

        });
        adapter = new CommonAdapter<HistoryNetValueModel.ItemsBean>(this, R.layout.item_history_net_value, items) {

            @Override
            protected void convert(ViewHolder holder, HistoryNetValueModel.ItemsBean item, int position) {
                holder.setText(R.id.txt_date, item.getDate());
                holder.setText(R.id.txt_unitValue, item.getUnitValue());
                holder.setText(R.id.txt_accValue, item.getAccValue());
                // The row's stroke line is hidden only on the first item, and re-set on every bind
                // because holders are reused.
                if (position == 0){
                    holder.setVisible(R.id.stroke_line,false);
                }else{
                    holder.setVisible(R.id.stroke_line,true);
                }
            }
        };
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Load the next page once the last item is fully shown at the bottom
                View lastVisibleItemView = recyclerView.getLayoutManager().getChildAt(recyclerView.getLayoutManager().getChildCount() - 1);
                final int find = lastVisibleItemView.getBottom();
                final int rl = recyclerView.getBottom() - recyclerView.getPaddingBottom();
                final int lpos = recyclerView.getLayoutManager().getPosition(lastVisibleItemView);
                // Loads only when idle, the last attached child's bottom equals the list's inner
                // bottom edge, and that child is the adapter's final item. For example, with 20
                // rows, position 19 must be visible and flush with the bottom.
                if (!loading && find == rl && lpos == recyclerView.getLayoutManager().getItemCount() - 1) {
                    loadPage(page);
                }

            }
        });
    }
}
