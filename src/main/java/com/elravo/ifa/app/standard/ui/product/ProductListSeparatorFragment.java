/*
 * Shows products of one display category, "999" by default, as a paged list with pull-to-refresh,
 * and starts the product detail activity for a tapped row. The category survives re-creation: the
 * one-argument constructor stores it in the arguments, and onCreate reads it back. onCreateView
 * builds the view once, attaches the adapter and listeners, and starts loadProducts. Each response
 * posts a message code that onMessage applies by replacing or appending rows, switching gestures
 * and hiding the dialog. The adapter callback derives its row offset from pageIndex and reports
 * the server's totalCount, so loadProducts and the callback share pageIndex and totalCount.
 */
package com.elravo.ifa.app.standard.ui.product;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.ProductListNewModel;
import com.elravo.ifa.app.standard.stats.AnalyticsFacade;
import com.elravo.ifa.app.standard.ui.view.XListView;
import com.elravo.ifa.app.standard.ui.view.XListView.IXListViewListener;
import com.elravo.king.framework.adapter.AdapterItem;
import com.elravo.king.framework.adapter.PagedAdapter;
import com.elravo.king.framework.adapter.PagedAdapterCallback;
import com.elravo.king.framework.app.ApiTask;
import com.elravo.king.framework.app.BaseFragment;
import com.elravo.king.framework.app.Response;
import com.elravo.king.framework.log.LogUtil;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 短期理财列表页面
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ProductListSeparatorFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Taken from the activity's inflater service on first creation; the inflate call itself uses
     * the inflater argument.
     */
    LayoutInflater layoutInflater;

    /**
     * Built once and reused, so the loaded rows and paging state persist while the fragment
     * instance lives.
     */
    private View rootView;
    private XListView listView;

    /**
     * Renders dataList with paging figures supplied by adapterCallback; initAdapter creates it.
     */
    private PagedAdapter<ProductListNewModel> adapter;
    private PagedAdapterCallback<ProductListNewModel> adapterCallback;
    /**
     * Rows on screen, which the click handler indexes. 3004 replaces them wholesale, while 3000
     * and 3001 add through adapter.addData.
     */
    private ArrayList<ProductListNewModel> dataList = new ArrayList<ProductListNewModel>(1);
    /**
     * The error layout, which is made the list's empty view only when a request fails with no rows
     * loaded.
     */
    private RelativeLayout emptyView;

    //分页间量
    int pageIndex = 0;
    /**
     * Page length, sent as limit. Together with pageIndex, it also gives the adapter's row offset:
     * pageIndex 4 means offset 40.
     */
    int pageSize = 10;
    /**
     * Updated from every successful response and through setDataCount. Unlike dataList.size(),
     * this is what the adapter receives as its data count.
     */
    int totalCount = 0;

    String financialId = "";
    /**
     * Sent as display_category; onCreate overwrites it from the "category" argument whenever
     * arguments are present.
     */
    String displayCategory = "999";

    private final String pageName = "产品列表短期理财";

    public ProductListSeparatorFragment() {
        super();
    }

    /**
     * The category also goes into the arguments, so a fragment the system re-creates through the
     * no-arg constructor reads it back in onCreate. The lint check is suppressed.
     */
    @SuppressLint("ValidFragment")
    public ProductListSeparatorFragment(String category) {
        super();
        this.displayCategory = category;
        Bundle bundle = new Bundle();
        bundle.putString("category", category);
        setArguments(bundle);
    }

    /**
     * Stops the refresh header and returns false; it relies on listView being set, which happens
     * in onCreateView.
     */
    @Override
    protected boolean isNetworkConnected() {
        listView.stopRefresh();
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only the first call inflates product_separator_list, configures the list and triggers
        // the first load.
        if (rootView == null) {
            layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rootView = inflater.inflate(R.layout.product_separator_list, container, false);

            emptyView = (RelativeLayout) rootView.findViewById(R.id.rl_error_item);
            emptyView.setOnClickListener(this);

            // The adapter must exist before setAdapter below.
            initAdapter();

            listView = (XListView) rootView.findViewById(R.id.new_product_list);
            listView.setOverScrollMode(XListView.OVER_SCROLL_NEVER);
            listView.setAdapter(adapter);
            // Load-more begins disabled; a response enables it when more rows are expected.
            listView.setPullLoadEnable(false);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 is skipped and position p reads dataList.get(p - 1), so tapping
                    // position 1 opens the first product. Taps beyond the loaded rows are ignored.
                    if (position >= 1 && position - 1 < dataList.size()) {
                        ProductListNewModel model = dataList.get(position - 1);
                        Intent intent = new Intent(getActivity(), ProductDetailNewActivity.class);
                        intent.putExtra("id", model.id);
                        intent.putExtra("category", model.category);
                        intent.putExtra("displayCategory", model.displayCategory);
                        showProgressDialog();
                        startActivity(intent);
                    }
                }
            });

            listView.setXListViewListener(new IXListViewListener() {
                @Override
                public void onRefresh() {
                    // A pull-down goes back to page 0, while a load-more requests the next page.
                    loadProducts(2001);
                }

                @Override
                public void onLoadMore() {
                    loadProducts(2002);
                }
            });

            // The first load shows the progress dialog, which onMessage closes.
            loadProducts(2000);
        }

        // A reused rootView can still be attached to a previous container, and Android throws when
        // adding a view that has a parent, so it is detached here.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    /**
     * Connects PagedAdapter to the fragment's state. It reports totalCount as the data count and
     * dataList.size() as the loaded count, uses pageSize rows per page, and computes the offset
     * from pageIndex. creatItem returns a ProductListNewItem for every view type.
     */
    public void initAdapter() {
        adapterCallback = new PagedAdapterCallback<ProductListNewModel>() {

            @Override
            public int getDataCount() {
                // Reports the server total, not the number of rows held; with 25 products and one
                // page loaded, it returns 25 while getLoadedDataCount returns 10.
                return totalCount;
            }

            @Override
            public int getRowOffset() {
                // Recomputed on each call, so it tracks loadProducts' page changes; on page 2 it
                // is 20.
                return pageIndex * pageSize;
            }

            @Override
            public void setDataCount(int max) {
                totalCount = max;
            }

            @Override
            public int getLoadedDataCount() {
                return dataList.size();
            }

            @Override
            public int getMaxRowPerPage() {
                return pageSize;
            }

            // Offsets the adapter pushes in are discarded, so getRowOffset always reflects
            // pageIndex.
            @Override
            public void setRowOffset(int offset) {
                // 偏移量由页码计算
            }
        };

        adapter = new PagedAdapter<ProductListNewModel>(getActivity(), dataList, adapterCallback) {
            @Override
            protected AdapterItem<ProductListNewModel> creatItem(int type) {
                return new ProductListNewItem(getActivity());
            }
        };
    }

    // 2000: 初始加载, 2001: 下拉刷新, 2002: 加载更多
    private void loadProducts(final int action) {

        // Initial load and refresh restart at page 0, with the dialog only on the initial load.
        // Load-more increments before start is built, so page 0 becomes page 1 and start becomes
        // 10.
        if (action == 2000) {
            this.pageIndex = 0;
            showProgressDialog();
        } else if (action == 2001) {
            this.pageIndex = 0;
        } else if (action == 2002) {
            this.pageIndex++;
        }
        HashMap<String, String> params = new HashMap<String, String>(4);
        params.put("start", pageIndex * pageSize + "");
        params.put("limit", pageSize + "");
        params.put("financial_id", "");
        params.put("display_category", displayCategory);
        params.put("shop_id", "");
        // Builds the JSON-RPC request with id "1", method product.new_product_list and the
        // parameter map.
        String token = JsonRpc.buildRequest("1", "product.new_product_list", params);
        execute(new ApiTask(token, false, action) {
            @Override
            protected void doInUI(Response response, Integer transfer) {
                // On success, totalCount is refreshed first, then the datas array is parsed into
                // models and split by ProductListNewModel.parseData.
                if (response.isSuccess()) {
                    JSONObject jobj = (JSONObject) response.getData();
                    totalCount = StringUtils.getInt(jobj.get("totalCount"));
                    JSONArray jrsArray = jobj.getJSONArray("datas");
                    List<ProductListNewModel> productListNewModelList = com.alibaba.fastjson.JSON.parseArray(jrsArray.toJSONString(), ProductListNewModel.class);
                    Map<String, List<ProductListNewModel>> returnObject = ProductListNewModel.parseData(productListNewModelList);
                    // Without a "keys" entry in the split map, no message is posted and the list
                    // stays as it was.
                    if (null != returnObject.get("keys")) {
                        // The ROW_PARSE_DONE_KEY list holds the displayed rows. A non-empty
                        // ROW_PARSE_DONE_FAILED list enables load-more after a first-page fetch.
                        List<ProductListNewModel> productShareModels = returnObject.get(ProductListNewModel.ROW_PARSE_DONE_KEY);
                        List<ProductListNewModel> subjectShareModels = returnObject.get(ProductListNewModel.ROW_PARSE_DONE_FAILED);
                        // First-page fetches with rows post 3004 to replace the list. A load-more
                        // with rows posts 3000 to append. Any empty or missing row list posts
                        // 3001, which appends and disables load-more.
                        if (action == 2000) {
                            if (productShareModels != null && productShareModels.size() > 0) {
                                listView.setPullLoadEnable(subjectShareModels != null && subjectShareModels.size() > 0);
                                mHandler.obtainMessage(3004, productShareModels).sendToTarget();
                            } else {
                                listView.setPullLoadEnable(false);
                                mHandler.obtainMessage(3001, productShareModels).sendToTarget();
                            }
                        } else if (action == 2001) {
                            if (productShareModels != null && productShareModels.size() > 0) {
                                listView.setPullLoadEnable(subjectShareModels != null && subjectShareModels.size() > 0);
                                mHandler.obtainMessage(3004, productShareModels).sendToTarget();
                            } else {
                                listView.setPullLoadEnable(false);
                                mHandler.obtainMessage(3001, productShareModels).sendToTarget();
                            }
                        } else if (action == 2002) {
                            if (productShareModels != null && productShareModels.size() > 0) {
                                mHandler.obtainMessage(3000, productShareModels).sendToTarget();
                            } else {
                                listView.setPullLoadEnable(false);
                                mHandler.obtainMessage(3001, productShareModels).sendToTarget();
                            }
                        }
                    }
                } else {
                    // A failed load-more decrements pageIndex, so both the retry and getRowOffset
                    // return to the last page that loaded. 3002 then picks the error display.
                    listView.stopRefresh();
                    listView.stopLoadMore();
                    if (action == 2002) {
                        pageIndex--;
                    }
                    mHandler.sendEmptyMessage(3002);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the category saved by the one-argument constructor. With no arguments, as after
        // the no-argument constructor, the default stays.
        if (getArguments() != null) {
            displayCategory = getArguments().getString("category");
        }
    }

    @Override
    protected void onMessage(Message msg) {
        // Each message stops the pull animations first, and the dialog is hidden after whichever
        // branch ran.
        listView.stopRefresh();
        listView.stopLoadMore();
        if (msg.what == 3000) {
            LogUtil.debug("productSecurityFragment", "走到MSG_REFRESH_LIST");
            // 3000 and 3004 turn load-more on after a page with rows; an empty page (3001) turns it
            // off.
            adapter.addData((List<ProductListNewModel>) msg.obj);
            listView.setPullRefreshEnable(true);
            listView.setPullLoadEnable(true);
        } else if (msg.what == 3001) {
            LogUtil.debug("productSecurityFragment", "走到MSG_NO_MORE_DATA");
            adapter.addData((List<ProductListNewModel>) msg.obj);
            listView.setPullRefreshEnable(true);
            listView.setPullLoadEnable(false);
        } else if (msg.what == 3002) {
            LogUtil.debug("productSecurityFragment", "走到MSG_NETWORK_ERROR");
            // If rows exist, they stay and both gestures are re-enabled. If not, the error layout
            // becomes the list's empty view, and tapping it calls onClick to reload.
            if (dataList.size() > 0) {
                listView.stopRefresh();
                listView.stopLoadMore();
                listView.setPullRefreshEnable(true);
                listView.setPullLoadEnable(true);
            } else {
                listView.setPullRefreshEnable(true);
                listView.setPullLoadEnable(true);
                listView.setEmptyView(emptyView);
            }
        } else if (msg.what == 3003) {
            LogUtil.debug("productSecurityFragment", "走到MSG_NO_MORE_DATAINIT");
            dataList.clear();
            dataList.addAll((List<ProductListNewModel>) msg.obj);
            adapter.setData(dataList);
            listView.setPullRefreshEnable(true);
            listView.setPullLoadEnable(false);
        } else if (msg.what == 3004) {
            LogUtil.debug("productSecurityFragment", "走到MSG_REFRESH_LISTINIT");
            // The list is cleared and refilled in place with the message's rows, then handed back
            // via setData.
            dataList.clear();
            dataList.addAll((List<ProductListNewModel>) msg.obj);
            adapter.setData(dataList);
            listView.setPullRefreshEnable(true);
            listView.setPullLoadEnable(true);
        }
        hideProgressDialog();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Opens page tracking under pageName; onPause closes it under the same name.
        AnalyticsFacade.onPageStart(pageName);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_error_item: //网络错误
                // Retrying from the error layout reruns the first-page load, resetting pageIndex
                // and showing the dialog.
                loadProducts(2000);
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsFacade.onPageEnd(pageName);
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
