/*
 * Lists the transactions of one asset page by page. The asset id comes from the constructor or,
 * after re-creation, from the arguments in onCreate. The first onCreateView builds the list and
 * loads page 0. Scrolling to the end asks for the next page while pageModel says more items exist,
 * and each result appends its items and updates the total count. The scroll listener, the request
 * callbacks and isNetworkConnected share pageModel.currentPage and the footer state: the footer
 * stays Loading while a page is in flight, and a failed page steps currentPage back so that page
 * is asked for again.
 */
package com.elravo.ifa.app.standard.ui.invest_wm.investdetail;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class InvestTransactionDetailListFragment extends BaseFragment {

    private EmptyRecyclerView recyclerView;
    private TradeListAdapter adapter;
    private View rootView;
    TextView emptyText;
    private HeaderAndFooterRecyclerViewAdapter wrapperAdapter;

    PageModel pageModel = new PageModel();
    List<TradeListModel> trades;
    private String assetId;

    /**
     * Keeps the id and also stores it in the arguments, so onCreate can restore it in a fragment
     * the system re-creates.
     */
    public InvestTransactionDetailListFragment(String asset_id)
    {
        this.assetId = asset_id;
        Bundle bundle = new Bundle();
        bundle.putString("assetId", asset_id);
        setArguments(bundle);
    }

    /**
     * Leaves assetId null until onCreate reads it from the arguments, which are there when the
     * system re-creates a fragment built with the other constructor.
     */
    public InvestTransactionDetailListFragment() {}

    private void initViews() {
        recyclerView = (EmptyRecyclerView) rootView.findViewById(R.id.recyclerview);
        adapter = new TradeListAdapter(this.getActivity(),null);
        // The wrapper holds the loading footer that RecyclerViewStateUtils switches between
        // states.
        wrapperAdapter = new HeaderAndFooterRecyclerViewAdapter(adapter);
        recyclerView.setAdapter(wrapperAdapter);
        recyclerView.setEmptyView(rootView.findViewById(R.id.id_empty_view));
        emptyText = (TextView) rootView.findViewById(R.id.tv_empty);

        // A grid of one column lays the items out as a single vertical list; the span lookup is
        // built from the wrapper adapter set just above.
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 1);
        layoutManager.setSpanSizeLookup(new HeaderSpanSizeLookup((HeaderAndFooterRecyclerViewAdapter) recyclerView.getAdapter(), layoutManager.getSpanCount()));
        recyclerView.setLayoutManager(layoutManager);
        // The footer starts as Normal so the first scroll to the end is not taken for a load in
        // flight.
        RecyclerViewStateUtils.setFooterViewState(recyclerView, RecyclerLoadingFooter.State.Normal);

        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadNextPage(View view) {
                super.onLoadNextPage(view);
                // A footer already in Loading means a page request is in flight; showTrades, or a
                // failed request, sets it back to Normal.
                RecyclerLoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(recyclerView);
                if (state.equals(RecyclerLoadingFooter.State.Loading)) {
                    return;
                }
                // More pages exist while pageModel's current count is below the total count from
                // the last response. The page number is raised before the request, and the
                // callbacks lower it again if the request fails.
                if (pageModel.getCurrentCount() < pageModel.count) {
                    RecyclerViewStateUtils.setFooterViewState(getActivity(),recyclerView, 10, RecyclerLoadingFooter.State.Loading, null);
                    pageModel.currentPage++;
                    loadData(false,false);
                } else {
                    //the end
                    RecyclerViewStateUtils.setFooterViewState(recyclerView, RecyclerLoadingFooter.State.TheEnd);
                }
            }
        });

        adapter.setListener(new TradeListAdapter.TradeItemListener() {
        });
    }

    /**
     * Runs on the UI thread with one page of results. Items are appended, so a refresh relies on
     * loadData having cleared the list first. Setting the footer back to Normal lets the next
     * scroll load another page.
     */
    private void showTrades(List<TradeListModel> products) {
        RecyclerViewStateUtils.setFooterViewState(recyclerView, RecyclerLoadingFooter.State.Normal);
        emptyText.setText("\u6682\u65e0\u6570\u636e");
        adapter.appendTrades(products);
    }

    /**
     * Runs when a request could not reach the server, which calls neither onResult nor onError. A
     * next page that was loading is stepped back and its footer reset, so that the next scroll to
     * the end asks for the same page again.
     */
    @Override
    protected boolean isNetworkConnected() {
        // Example: while page 2 is loading, currentPage goes back to 1 and the footer to Normal.
        if (RecyclerViewStateUtils.getFooterViewState(recyclerView).equals(RecyclerLoadingFooter.State.Loading)) {
            pageModel.currentPage--;
            RecyclerViewStateUtils.setFooterViewState(recyclerView, RecyclerLoadingFooter.State.Normal);
        }
        return super.isNetworkConnected();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.invest_transaction_detaillist_fragment, container, false);
            initViews();
            loadData(true,false);
        }
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            assetId = getArguments().getString("assetId");
        }
    }

    public void loadData(boolean refresh, boolean pull) {
        // A pull load is ignored when the list already has items.
        if (pull && adapter.getItemCount() > 0) {
            return;
        }


        // A refresh, or any load into an empty list, starts again from page 0, drops the held
        // items and shows a fixed text in the empty view.
        if (refresh || adapter.getItemCount() == 0) {
            emptyText.setText("\u52a0\u8f7d\u4e2d...");
            pageModel.currentPage = 0;
            adapter.trades.clear();
        }
        final HashMap<String, Object> params = new HashMap<>(3);

        // The request window comes from pageModel (the start of the current page and its page
        // size), plus the asset id.
        params.put("start", pageModel.getStart());
        params.put("limit", pageModel.limit);
        params.put("assetId", assetId);

        String request = JsonRpc.buildRequestWithSession("6", "order.asset_transaction_list", params);
        execute(new MapRequestTask(request, false) {

            @Override
            protected void onResult(Map<?, ?> ret) {
                try {
                    // The response carries the items and a pager whose count becomes the total
                    // that the scroll listener compares against.
                    JSONObject result = new JSONObject(ret.get("result").toString());
                    JSONObject page = result.getJSONObject("pager");

                    String items = result.getString("items");
                    pageModel.count = Integer.parseInt(page.get("count").toString());

                    trades = JsonUtils.fromJsonList(items, TradeListModel.class);

                    // runOnUiThread moves the adapter update to the UI thread; the runnable reads
                    // the trades field as it stands when it runs.
                    if (trades != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                showTrades(trades);
                            }
                        });
                    }
                } catch (Exception ignored) {
                    // A response that cannot be parsed counts as a failed page: a next-page load
                    // steps currentPage back so it again names the last page loaded.
                    if (!refresh) {
                        pageModel.currentPage--;
                    }
                }
            }

            @Override
            protected void onError(final Map<?, ?> ret) {

                super.onError(ret);
                if (!refresh) {
                    pageModel.currentPage--;
                }
                // An error resets the empty-view text and the footer, and a failed next page is
                // stepped back above; the items stay as they were.
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        emptyText.setText("\u6682\u65e0\u6570\u636e");
                        RecyclerViewStateUtils.setFooterViewState(recyclerView, RecyclerLoadingFooter.State.Normal);
                    }
                });

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
