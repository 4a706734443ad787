/*
 * Fetches one fund's daily yield records through a JSON-RPC request and lists them in a
 * single-column EmptyRecyclerView that has a separate empty view. onCreateView inflates the layout
 * once, reads fundCode from the arguments, builds the views and calls loadYields; later calls
 * return the cached rootView without repeating that work. loadYields sends a request only while
 * yieldList is empty, adds the parsed records on the UI thread, and shows the title row only when
 * rows exist.
 */
package com.elravo.ifa.app.standard.ui.invest_wm.investdetail_public;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.InvestYieldListBean;
import com.elravo.ifa.app.standard.ui.view.EmptyRecyclerView;
import com.elravo.ifa.app.standard.ui.view.RecyclerLoadingFooter;
import com.elravo.ifa.app.standard.ui.view.RecyclerViewStateUtils;
import com.elravo.king.framework.app.BaseFragment;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日收益
 */
public class InvestDayProfitListFragment extends BaseFragment {
    /**
     * Kept across onCreateView calls, so the views, the adapter and the loaded rows survive when
     * the fragment's view is requested again.
     */
    private View rootView;


    private EmptyRecyclerView recyclerView;
    /**
     * Built over yieldList in initViews. loadYields adds to that list and then calls
     * notifyDataSetChanged on this adapter.
     */
    InvestDayProfitAdapter adapter;


    TextView emptyText;
    LinearLayout titleLayout;

    public InvestDayProfitListFragment() {
    }

    /**
     * Sets the no-data text before the base check, so emptyText must already exist; calling this
     * before initViews would fail on the null field.
     */
    @Override
    protected boolean isNetworkConnected() {
        emptyText.setText("暂无数据");
        return super.isNetworkConnected();
    }

    /**
     * fundCode is set through this constructor and kept in the arguments. The no-argument one
     * leaves it null unless onCreateView finds those arguments, as when the system re-creates the
     * fragment; without them the request sends null.
     */
    public InvestDayProfitListFragment(String fundCode) {
        this.fundCode = fundCode;
        Bundle bundle = new Bundle();
        bundle.putString("fundCode", fundCode);
        setArguments(bundle);

    }

    /**
     * Starts empty and is filled only by a successful response. Its size is what loadYields checks
     * before sending a request.
     */
    List<InvestYieldListBean> yieldList = new ArrayList<>();

    private void initViews() {
        titleLayout = (LinearLayout) rootView.findViewById(R.id.ll_title);
        emptyText = (TextView) rootView.findViewById(R.id.tv_empty);
        recyclerView = (EmptyRecyclerView) rootView.findViewById(R.id.recyclerview);
        recyclerView.setEmptyView(rootView.findViewById(R.id.id_empty_view));
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 1);
        recyclerView.setLayoutManager(layoutManager);
        RecyclerViewStateUtils.setFooterViewState(recyclerView, RecyclerLoadingFooter.State.Normal);

        adapter = new InvestDayProfitAdapter(getActivity(),yieldList);

        recyclerView.setAdapter(adapter);


    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    private String fundCode;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is null only the first time, so from here the arguments are read and the
        // request is sent at most once per fragment instance.
        if (rootView == null) {
            if (getArguments() != null) {
                fundCode = getArguments().getString("fundCode");
            }
            rootView = inflater.inflate(R.layout.invest_day_profit_llist_fragment, container, false);
            initViews();
            loadYields();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        destroyed = false;

    }

    public void loadYields() {

        // An earlier result is kept: once rows are loaded, repeat calls send nothing and add no
        // duplicates.
        if(yieldList==null||yieldList.size()==0) {


            // A capacity of 4 gives a resize threshold of 3 at the default load factor of 0.75, so
            // the two entries fit without a resize.
            HashMap<String, Object> params = new HashMap<>(4);
            params.put("javaMethod", "AH010");
            params.put("fundCode", fundCode);
            final String url = JsonRpc.buildRequestWithSession("1", "product.fund_need_login_pass", params);

            emptyText.setText("加载中...");
            execute(new MapRequestTask(url, false) {

                        @Override
                        protected void onResult(Map<?, ?> map) {
                            super.onResult(map);
                            try {
                                // The response is nested: the map's "result" value is JSON text
                                // whose own "result" field holds the array that is parsed into
                                // InvestYieldListBean objects. A JSONException is only logged,
                                // which leaves the loading text in place.
                                JSONObject re = new JSONObject(map.get("result").toString());
                                String resul = re.get("result").toString();
                                final List<InvestYieldListBean> list = JsonUtils.fromJsonList(resul, InvestYieldListBean.class);
                                // View changes are posted with runOnUiThread, which runs them at
                                // once when the caller is already on the UI thread.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        emptyText.setText("暂无数据");
                                        // A null list adds nothing, so the list stays empty and a
                                        // later loadYields call requests again.
                                        if (list != null) {
                                            yieldList.addAll(list);
                                        }

                                        adapter.notifyDataSetChanged();


                                        // Example: five parsed records make the size 5 and show
                                        // the title row, while an empty array leaves the size at 0
                                        // and hides it.
                                        if (yieldList != null && yieldList.size() > 0) {
                                            titleLayout.setVisibility(View.VISIBLE);
                                        }else {
                                            titleLayout.setVisibility(View.GONE);
                                        }

                                    }
                                });

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        protected void onError(Map<?, ?> map) {
                            super.onError(map);
                            // On error only the placeholder text changes. yieldList stays empty,
                            // so a later loadYields() call requests again.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    emptyText.setText("暂无数据");
                                }
                            });

                        }
                    }

            );
        }
    }



}
