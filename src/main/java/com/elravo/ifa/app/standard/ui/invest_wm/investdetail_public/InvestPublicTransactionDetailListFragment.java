/*
 * Lists a fund's transaction records, ten at a time, in a scrolling list with an empty-state view.
 * requestTransactions fetches the whole record list for fundCode in one call and stores it in
 * transactionList. loadMore then copies the next slice of at most ten records into
 * transactionItems, the list backing the adapter, and is run again by the endless-scroll listener
 * as the user nears the bottom. emptyText shows "加载中..." while loading and "暂无数据" once loading
 * ends or fails.
 */
package com.elravo.ifa.app.standard.ui.invest_wm.investdetail_public;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.PageModel;
import com.elravo.ifa.app.standard.model.TradePublicListModel;
import com.elravo.ifa.app.standard.ui.view.EmptyRecyclerView;
import com.elravo.ifa.app.standard.ui.view.EndlessRecyclerOnScrollListener;
import com.elravo.king.framework.app.BaseFragment;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.JsonUtils;
import com.elravo.king.framework.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InvestPublicTransactionDetailListFragment extends BaseFragment {

    private TradeRecordAdapter adapter;
    private EmptyRecyclerView recyclerView;
    /**
     * Records currently shown. It only grows through loadMore, in slices taken from
     * transactionList.
     */
    private List<TradePublicListModel> transactionItems = new ArrayList<>();

    PageModel pageModel = new PageModel();
    TextView emptyText;
    private View rootView;
    private String fundCode;


    /**
     * This constructor leaves fundCode null, so the request built from it sends a null fund code.
     */
    public InvestPublicTransactionDetailListFragment() {

    }



    public InvestPublicTransactionDetailListFragment(String fundCode) {
        this.fundCode = fundCode;

    }


    private void initViews() {
        emptyText = (TextView) rootView.findViewById(R.id.tv_empty);
        recyclerView = (EmptyRecyclerView) rootView.findViewById(R.id.recyclerview);
        recyclerView.setEmptyView(rootView.findViewById(R.id.id_empty_view));
        adapter = new TradeRecordAdapter(getActivity(), transactionItems);
        recyclerView.setAdapter(adapter);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadNextPage(final View view) {
                super.onLoadNextPage(view);

                loadMore();
            }
        });


    }

    /**
     * Full server result for the fund. It is replaced on each reply and stays null until the first
     * reply arrives.
     */
    List<TradePublicListModel> transactionList;

    /**
     * Stops adding once the shown count reaches the full list's size. For example, with 25 records
     * and begin at 20, subList(20, 30) throws and the catch adds the last 5 instead.
     */
    final void loadMore() {
        if (transactionList != null) {
            if (transactionItems.size() == transactionList
                    .size() || transactionItems.size() > transactionList.size()) {
            } else {
                int begin = Integer.parseInt(pageModel.getStart());
                try {
                    transactionItems.addAll(transactionList.subList(begin, begin + 10));
                } catch (Exception e) {
                    transactionItems.addAll(transactionList.subList(begin, transactionList.size()));
                }
                adapter.notifyDataSetChanged();
                // Advances the page counter after each slice. The start offset for the next slice
                // is read from pageModel.
                pageModel.currentPage++;
            }
        }


        // Runs on every call, so after the first reply the empty view reads "暂无数据" rather than the
        // loading text.
        emptyText.setText("暂无数据");
    }


    @Override
    protected boolean isNetworkConnected() {
        emptyText.setText("暂无数据");
        return super.isNetworkConnected();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view re-creation, so the layout is built and the first
        // request is sent only once; later calls only refresh the adapter.
        if (rootView == null) {

            rootView = inflater.inflate(R.layout.invest_transaction_detaillist_fragment,
                    container, false);
            initViews();
            requestTransactions(true, false);
        } else {
            adapter.notifyDataSetChanged();
        }


        return rootView;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    protected void onMessage(Message msg) {
        if (3002 == msg.what) {

            if (!StringUtils.isEmpty(errorMessage)) {
                showToast(errorMessage);
            }
        }
    }

    String errorMessage;

    public void requestTransactions(boolean more, boolean ifEmpty) {
        // When ifEmpty is true and rows are already shown, the call does nothing, which lets
        // callers ask for a load only if the list is still empty.
        if (ifEmpty && adapter.getItemCount() > 0) {
            return;
        }
        emptyText.setText("加载中...");
        // A refresh, or an empty adapter, resets paging to page 0 and clears the adapter's rows
        // before the new data comes in.
        if (more || (adapter.getItemCount() == 0)) {
            pageModel.currentPage = 0;
            adapter.items.clear();
        }

        Map<String, Object> params = new HashMap<>();
        params.put("javaMethod", "AH011");
        params.put("fundCode", fundCode);
        String request = JsonRpc.buildRequestWithSession("6", "product.fund_need_login_pass",
                params);

        // The request uses id "6" and javaMethod AH011 for the same server method as the detail
        // screen.
        execute(new MapRequestTask(request, false) {

            @Override
            protected void onError(Map<?, ?> data) {
                super.onError(data);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        emptyText.setText("暂无数据");
                    }
                });
            }


            @Override
            protected void onResult(Map<?, ?> data) {
                super.onResult(data);
                try {
                    JSONObject object = new JSONObject(data.get("result").toString());
                    transactionList = JsonUtils.fromJsonList(object.get("result").toString(),
                            TradePublicListModel.class);
                    // The list is parsed on the worker thread, and the first slice is added on the
                    // UI thread because loadMore changes the adapter.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadMore();
                        }
                    });
                    System.out.println();
                } catch (JSONException e) {
                    errorMessage = "数据解析异常";
                    sendEmptyMessage(3002);
                }

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the destroyed flag inherited from BaseFragment each time the fragment resumes.
        destroyed = false;

    }


}
