/*
 * Shows one fund code's "bonusList" records as split date and split proportion in an XListView
 * with pull-to-refresh and load-more, pageSize rows per page. loadData chooses the page and sends
 * a JSON-RPC request through a FundShareNumberFragment$4 task. That task posts a code from 3000 to
 * 3004, and onMessage uses it to append or replace rows and to toggle load-more. currentPage and
 * loadingMore are shared by loadData and onMessage, so a failed load-more can be undone.
 */
package com.elravo.ifa.app.standard.ui.product;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.UserSession;
import com.elravo.ifa.app.standard.model.FundShareNumberModel;
import com.elravo.ifa.app.standard.ui.view.XListView;
import com.elravo.king.framework.adapter.MultiItemTypeSupport;
import com.elravo.king.framework.adapter.SimpleListAdapter;
import com.elravo.king.framework.adapter.ViewHolder;
import com.elravo.king.framework.app.BaseFragment;
import com.elravo.king.framework.log.LogUtil;
import com.elravo.king.framework.util.JsonRpc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FundShareNumberFragment extends BaseFragment implements View.OnClickListener{
    private View rootView;
    private LayoutInflater layoutInflater;
    private XListView listView;
    private com.elravo.king.framework.adapter.MultiItemTypeSupport<FundShareNumberModel> itemTypeProvider;
    private com.elravo.king.framework.adapter.SimpleListAdapter<FundShareNumberModel> adapter;
    /**
     * Rows of the latest first load or refresh, filled only by messages 3003 and 3004. Its size
     * decides whether a failure shows the error view.
     */
    private ArrayList<FundShareNumberModel> models = new ArrayList<FundShareNumberModel>(1);
    /**
     * Zero-based page index sent with each request. It resets to 0 on a first load or refresh,
     * goes up by one for load-more and goes back down if that load-more fails.
     */
    private int currentPage = 0;
    /**
     * Set by loadData for each request, so that a 3002 failure knows whether to undo the page
     * increment.
     */
    private boolean loadingMore = false;
    /**
     * Package-visible because the response task compares the page length against it to decide
     * whether more pages exist.
     */
    int pageSize = 30;
    private LinearLayout networkErrorView;
    private String fundCode = "";

    public FundShareNumberFragment(){

    }
    /**
     * Also puts the fund code into the arguments Bundle. The framework recreates fragments through
     * the no-argument constructor, and onCreate restores the code from the Bundle.
     */
    @SuppressLint("ValidFragment")
    public FundShareNumberFragment(String fundCode){
        this.fundCode =fundCode;
        Bundle bundle = new Bundle();
        bundle.putString("fund_code", fundCode);
        setArguments(bundle);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view, adapter, listeners and first load (2000) are set up once; later calls return
        // the cached rootView without reloading.
        if (rootView ==null){
            this.layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rootView = inflater.inflate(R.layout.fundsharenumberfragment, container, false);
            networkErrorView = (LinearLayout) rootView.findViewById(R.id.fund_share_network_error);
            networkErrorView.setOnClickListener(this);
            initListAdapter();
            listView = (XListView) rootView.findViewById(R.id.fundshare_list);
            listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            listView.setAdapter(adapter);
            listView.setPullLoadEnable(false);
            listView.setOnItemClickListener(new FundShareNumberItemClickListener());
            listView.setXListViewListener(new XListView.IXListViewListener() {
                @Override
                public void onRefresh() {
                    loadData(2001);
                }

                @Override
                public void onLoadMore() {
                    loadData(2002);
                }
            });
            loadData(2000);
        }
        // A cached view may still belong to its previous container, and Android refuses to add a
        // view that already has a parent, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            fundCode = getArguments().getString("fund_code");
        }
    }
    @Override
    protected boolean isNetworkConnected() {
        listView.stopRefresh();
        return false;
    }
    @Override
    protected void onMessage(Message what) {
        // Every result first shows the list and stops both indicators; the progress dialog is
        // hidden at the end whatever the code.
        listView.setVisibility(View.VISIBLE);
        listView.stopRefresh();
        listView.stopLoadMore();
        // Codes 3000 and 3001 come from load-more and append rows. A full page (3000) keeps
        // load-more on; a short one (3001) turns it off.
        if(what.what==3000){
            adapter.addAll((List<FundShareNumberModel>) what.obj);
            listView.setPullRefreshEnable(true);
            listView.setPullLoadEnable(true);
        }
        else if(what.what==3001){
            adapter.addAll((List<FundShareNumberModel>) what.obj);
            listView.setPullRefreshEnable(true);
            listView.setPullLoadEnable(false);
        }else if(what.what==3002){
            if (loadingMore) {
                // Undoes the increment made by loadData. A failed load-more from page 4 to 5
                // leaves the index at 4, so the next load-more asks for page 5 again.
                currentPage--;
                loadingMore = false;
            }
            // If rows are already shown, they stay and both gestures are re-enabled. Otherwise the
            // error view becomes the list's empty view, and tapping it retries a first load
            // through onClick.
            if (models.size() > 0){
                listView.stopRefresh();
                listView.stopLoadMore();
                listView.setPullRefreshEnable(true);
                listView.setPullLoadEnable(true);
            }else {
                networkErrorView.setVisibility(View.VISIBLE);
                listView.setPullRefreshEnable(true);
                listView.setPullLoadEnable(true);
                listView.setEmptyView(networkErrorView);
            }
        }else if(what.what==3003){
            // Codes 3003 and 3004 come from a first load or refresh and replace all rows. A short
            // page (3003) turns load-more off; a full one (3004) keeps it.
            models.clear();
            models.addAll((List<FundShareNumberModel>) what.obj);
            adapter.replaceAll(models);
            listView.setPullRefreshEnable(true);
            listView.setPullLoadEnable(false);
        }else if(what.what==3004){
            models.clear();
            models.addAll((List<FundShareNumberModel>) what.obj);
            adapter.replaceAll(models);
            listView.setPullRefreshEnable(true);
            listView.setPullLoadEnable(true);
        }
        hideProgressDialog();
    }
    @Override
    public void onStart() {
        super.onStart();

    }
    // requestType: 2000 first load, 2001 pull to refresh, 2002 load more
    private void loadData(final int requestType) {
        LogUtil.debug("", UserSession.LOG_TAG);
        loadingMore = requestType == 2002;

        // A first load starts at page 0 with the progress dialog, a refresh starts at page 0
        // without it, and load-more moves to the next page.
        if (requestType == 2000) {
            currentPage = 0;
            showProgressDialog();
        } else if (requestType == 2001) {
            currentPage = 0;
        } else if (requestType == 2002) {
            currentPage++;
        }
        HashMap<String, String> map = new HashMap<String, String>(4);
        map.put("currentPage", currentPage + "");
        map.put("pageSize", pageSize + "");
        map.put("fundCode", fundCode);
        // The sibling FundShareMoneyFragment sends "1" to the same method, while this fragment
        // sends "0".
        map.put("fundType", "0");
        map.put("javaMethod", "");
        String request = JsonRpc.buildRequest("1", "product.fund_need_login_pass", map);
        execute(new FundShareNumberFragment$4(this, request, false, requestType));
    }
    public void initListAdapter() {
        this.itemTypeProvider = new MultiItemTypeSupport<FundShareNumberModel>() {

            @Override
            public int getItemViewType(int position,
                                       FundShareNumberModel item) {

                return getViewType(position, item);
            }

            public int getViewType(int position, FundShareNumberModel item) {
                // The view type is the item's style parsed as an integer, so a non-numeric style
                // throws NumberFormatException.
                int type = Integer.parseInt(item.getStyle());
                return type;
            }

            @Override
            public int getItemLayoutId(int position,
                                       FundShareNumberModel item) {

                return getLayoutId(position, item);
            }

            @Override
            public int getTypeCount() {
                return 1;
            }

            public int getLayoutId(int position, FundShareNumberModel item) {
                int layoutId = 0;
                // Only style "1" maps to a layout and any other style yields 0; a null style makes
                // the string switch throw NullPointerException.
                switch (item.getStyle()) {
                    case "1":
                        layoutId = R.layout.fundsharenumber_item;
                        break;

                }
                return layoutId;
            }

        };
        this.adapter = new SimpleListAdapter<FundShareNumberModel>(
                getActivity(), models, itemTypeProvider) {
            @Override
            protected void convert(
                    ViewHolder helper, FundShareNumberModel item) {
                try {
                    // Fills the date and proportion fields of a row and leaves other layouts
                    // untouched. Binding errors are printed rather than thrown.
                    switch (helper.layoutId) {
                        case R.layout.fundsharenumber_item:
                            helper.setText2(R.id.fund_share_date, item.getSplitdate());
                            helper.setText2(R.id.fund_share_rate_value, item.getSplitproportion());

                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
    }

    public void onClick(View v){
        switch (v.getId()){
            case R.id.fund_share_network_error:
                loadData(2000);
                break;
            default:
                break;
        }
    }
    private class FundShareNumberItemClickListener implements
            AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            try {
                // Looks the item up through the list's own adapter. A null item is skipped, and
                // exceptions are printed.
                FundShareNumberModel item = (FundShareNumberModel) parent.getAdapter().getItem(position);
                if (item != null){
                    switch (item.getStyle()) {
                        case "1":

                            break;

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override

    public void onPause() {
        super.onPause();

    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
