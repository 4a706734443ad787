/*
 * Shows the transaction history of one asset, named by the "assetId" argument, as a paged list.
 * onCreate builds the item adapter over the shared trades list and wraps it so the list can show a
 * loading footer. onCreateView then inflates the layout once, wires the list to that wrapper and
 * requests the first page. Scrolling to the end asks loadTrades for the next page, whose JSON-RPC
 * reply updates the total in pageModel and is appended to trades on the UI thread.
 * pageModel.currentPage moves forward before each next-page request and moves back when that
 * request fails.
 */
package com.elravo.ifa.app.standard.ui.policy;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.PageModel;
import com.elravo.ifa.app.standard.model.TradeListModel;
import com.elravo.ifa.app.standard.ui.view.EmptyRecyclerView;
import com.elravo.ifa.app.standard.ui.view.EndlessRecyclerOnScrollListener;
import com.elravo.ifa.app.standard.ui.view.HeaderAndFooterRecyclerViewAdapter;
import com.elravo.ifa.app.standard.ui.view.HeaderSpanSizeLookup;
import com.elravo.ifa.app.standard.ui.view.RecyclerLoadingFooter;
import com.elravo.ifa.app.standard.ui.view.RecyclerViewStateUtils;
import com.elravo.king.framework.app.BaseFragment;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.JsonUtils;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PolicyTaiKangTransactionDetailFragment extends BaseFragment {

    /**
     * Paging state shared by the scroll listener and loadTrades; count holds the server's total,
     * taken from the pager of each reply.
     */
    PageModel pageModel = new PageModel();
    /**
     * Backing list handed to the adapter in onCreate; appendTrades adds to it and loadTrades
     * clears it through the adapter.
     */
    List<TradeListModel> trades = new ArrayList<>();
    com.zhy.adapter.recyclerview.CommonAdapter<TradeListModel> adapter;
    private HeaderAndFooterRecyclerViewAdapter headerAdapter;
    private EmptyRecyclerView recyclerView;
    /**
     * Kept so the layout is inflated and the first page requested once per fragment instance, even
     * if onCreateView runs again.
     */
    private View rootView;
    private String assetId;

    public PolicyTaiKangTransactionDetailFragment() {
    }

    private void initViews(View view) {
        recyclerView = (EmptyRecyclerView) view.findViewById(R.id.emptyrecyclerview);
        recyclerView.setEmptyView(view.findViewById(R.id.rl_empty));
        // headerAdapter is created in onCreate, which runs before onCreateView calls this method,
        // so it is set here.
        recyclerView.setAdapter(headerAdapter);

        GridLayoutManager manager = new GridLayoutManager(getActivity(), 1);
        manager.setSpanSizeLookup(new HeaderSpanSizeLookup((HeaderAndFooterRecyclerViewAdapter) recyclerView.getAdapter(), manager.getSpanCount()));
        recyclerView.setLayoutManager(manager);
        RecyclerViewStateUtils.setFooterViewState(recyclerView, RecyclerLoadingFooter.State.Normal);

        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadNextPage(View view) {
                super.onLoadNextPage(view);
                // Skips the request while a page is already loading, so fast scrolling does not
                // send duplicate requests.
                if (!RecyclerViewStateUtils.getFooterViewState(recyclerView).equals(RecyclerLoadingFooter.State.Loading)) {
                    // For example, with a total of 25 and a current count of 20 the next page is
                    // requested; once the current count reaches 25 the footer shows the end
                    // instead.
                    if (pageModel.getCurrentCount() < pageModel.count) {
                        RecyclerViewStateUtils.setFooterViewState(getActivity(), recyclerView, 10, RecyclerLoadingFooter.State.Loading, null);
                        // Advanced before the request; the failure handlers in loadTrades move it
                        // back.
                        pageModel.currentPage++;
                        loadTrades(false);
                    } else {
                        RecyclerViewStateUtils.setFooterViewState(recyclerView, RecyclerLoadingFooter.State.TheEnd);
                    }
                }
            }
        });
    }

    private void appendTrades(List<TradeListModel> trades) {
        // Returns the footer from Loading to Normal so the scroll listener can request another
        // page.
        RecyclerViewStateUtils.setFooterViewState(recyclerView, RecyclerLoadingFooter.State.Normal);
        this.trades.addAll(trades);
        adapter.notifyDataSetChanged();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.fragment_policy_tai_kang_transaction_detail, container, false);
            this.initViews(this.rootView);
            loadTrades(true);
        }
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Throws if the fragment was created without arguments; a missing key gives a null
        // assetId, which is sent with each request.
        this.assetId = getArguments().getString("assetId");

        this.adapter = new com.zhy.adapter.recyclerview.CommonAdapter<TradeListModel>(this.getActivity(), R.layout.invest_transcation_detail_list_item_new, this.trades) {
            @Override
            protected void convert(ViewHolder holder, TradeListModel trade, int position) {
                holder.setText(R.id.tv_data, trade.getTransactionTime());
                holder.setText(R.id.tv_title, trade.getTransactionTypeName());
                holder.setText(R.id.tv_sum, trade.getQuantityDesc());
                holder.setText(R.id.tv_normal, trade.getOrderStatusDesc());
                holder.setVisible(R.id.ll_share, false);
                holder.setVisible(R.id.view_line, false);
            }
        };

        this.headerAdapter = new HeaderAndFooterRecyclerViewAdapter(this.adapter);
    }

    public void loadTrades(boolean cleanTrades) {
        // An empty adapter also triggers a reset, so a request made before any data has arrived
        // starts again from page 0.
        if (cleanTrades || this.adapter.getItemCount() == 0) {
            this.pageModel.currentPage = 0;
            this.adapter.getDatas().clear();
        }

        Map<String, Object> param = new HashMap<>(3);
        param.put("start", pageModel.getStart());
        param.put("limit", this.pageModel.limit);
        param.put("assetId", this.assetId);

        final String reqeustData = JsonRpc.buildRequestWithSession("6", "order.asset_transaction_list", param);

        this.execute(new BaseFragment.MapRequestTask(reqeustData, false) {
            @Override
            protected void onResult(Map<?, ?> map) {
                try {
                    // The result holds a pager with the total count and an items array decoded
                    // into TradeListModel objects; any parsing failure lands in the catch below.
                    JSONObject bizcontent = new JSONObject(map.get("result").toString());
                    JSONObject pager = bizcontent.getJSONObject("pager");
                    String items = bizcontent.getString("items");
                    pageModel.count = Integer.parseInt(pager.get("count").toString());
                    final List<TradeListModel> trades = JsonUtils.fromJsonList(items, TradeListModel.class);
                    if (trades != null) {
                        // The append is posted to the UI thread, where changes to the adapter's
                        // data must happen.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                appendTrades(trades);
                            }
                        });
                    }
                } catch (Exception e) {
                    // A failed next-page reply undoes the increment made by the scroll listener; a
                    // first load, already reset to page 0, has no increment to undo.
                    if (!cleanTrades) {
                        pageModel.currentPage--;
                    }
                }
            }

            @Override
            protected void onError(Map<?, ?> map) {
                super.onError(map);
                // Network or server errors roll the page back the same way after the base class
                // has handled the error.
                if (!cleanTrades) {
                    pageModel.currentPage--;
                }
            }
        });
    }
}
