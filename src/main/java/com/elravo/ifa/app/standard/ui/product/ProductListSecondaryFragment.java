/*
 * Lists products of display category "3" by default as a paged list with pull-to-refresh, and
 * opens a detail activity for a tapped row. The view is built once in onCreateView, which attaches
 * the adapter, registers the click and pull listeners and issues the first
 * product.new_product_list request through loadProducts. The ApiTask callback turns each response
 * into a message code, and onMessage applies it: it replaces or appends rows in dataList through
 * the PagedAdapter, switches the gestures and dismisses the progress dialog. The paging state in
 * pageIndex and dataOffset is shared between the request builder and the adapter callback.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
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
 * 产品列表   二级市场
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ProductListSecondaryFragment extends BaseFragment implements OnClickListener {

	/**
	 * Filled from the activity's layout inflater service when the view is first built; the inflate
	 * call uses the method's own inflater.
	 */
	LayoutInflater layoutInflater;

	/**
	 * Holds the inflated tree for the fragment's whole life, so returning to the fragment does not
	 * reload or lose rows.
	 */
	private View rootView;
	private XListView listView;

	private RelativeLayout emptyView;

	/**
	 * Draws dataList and asks adapterCallback for its counts, page size and offset; it is built in
	 * initAdapter.
	 */
	private PagedAdapter<ProductListNewModel> adapter;
	private PagedAdapterCallback<ProductListNewModel> adapterCallback;
	/**
	 * Rows currently shown; the item click handler reads from it by position. Message 3004
	 * rebuilds it, while 3000 and 3001 pass new rows to adapter.addData.
	 */
	private ArrayList<ProductListNewModel> dataList = new ArrayList<ProductListNewModel>(1);

	//分页间量
	private int pageIndex = 0;
	/**
	 * Page size, sent as limit; start is pageIndex * pageSize, so the fourth page (pageIndex 3)
	 * starts at 30.
	 */
	private int pageSize = 10;
	/**
	 * Replaced from each successful response's totalCount and by the adapter through setDataCount.
	 */
	int totalCount = 0;
	/**
	 * Offset stored for the adapter through adapterCallback; set back to 0 when loading from the
	 * first page.
	 */
	int dataOffset = 0;

	String financialId = "";
	/**
	 * Passed as display_category in every request unless the one-argument constructor overrides
	 * it.
	 */
	String displayCategory = "3";

	private final String pageName = "产品列表二级市场";

	public ProductListSecondaryFragment() {
		super();
	}

	/**
	 * The category lives only in a field, so if the system rebuilds the fragment through the
	 * no-argument constructor, it reverts to "3".
	 */
	@SuppressLint("ValidFragment")
	public ProductListSecondaryFragment(String category) {
		super();
		this.displayCategory = category;
	}

	/**
	 * Ends the refresh animation and returns false; it needs listView, which exists only after
	 * onCreateView.
	 */
	@Override
	protected boolean isNetworkConnected() {
		listView.stopRefresh();
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The first call inflates the layout, sets up the list and starts the first load; later
		// calls skip straight to detaching and returning rootView.
		if (rootView == null) {
			layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rootView = inflater.inflate(R.layout.product_new_list, container, false);

			emptyView = (RelativeLayout) rootView.findViewById(R.id.rl_error_item);
			emptyView.setOnClickListener(this);

			// Runs before setAdapter so that the adapter field is populated.
			initAdapter();

			listView = (XListView) rootView.findViewById(R.id.new_product_list);
			listView.setOverScrollMode(XListView.OVER_SCROLL_NEVER);
			listView.setAdapter(adapter);
			// Load-more starts disabled and is only switched on by a response.
			listView.setPullLoadEnable(false);

			listView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Data rows begin at list position 1, so position p opens dataList.get(p - 1);
					// position 5 opens the fifth row, index 4. Out-of-range positions do nothing.
					if (position > 0 && position -1 < dataList.size()) {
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
					// Refresh starts again at page 0; load-more moves on to the next page.
					loadProducts(2001);
				}

				@Override
				public void onLoadMore() {
					loadProducts(2002);
				}
			});

			// The first load shows the progress dialog, and onMessage dismisses it.
			loadProducts(2000);
		}

		// The reused rootView may still belong to an earlier container, and Android refuses to add
		// a view that already has a parent, so it is removed first.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		return rootView;
	}

	/**
	 * Wires PagedAdapter to the fragment's fields: the data and loaded counts both report
	 * dataList.size(), a page is pageSize rows, and the offset goes through dataOffset. creatItem
	 * builds a ProductListNewItem for every row type.
	 */
	public void initAdapter() {
		adapterCallback = new PagedAdapterCallback<ProductListNewModel>() {

			@Override
			public int getDataCount() {
				return dataList.size();
			}

			@Override
			public int getLoadedDataCount() {
				return dataList.size();
			}

			@Override
			public int getMaxRowPerPage() {
				return pageSize;
			}

			@Override
			public int getRowOffset() {
				return dataOffset;

			}

			@Override
			public void setRowOffset(int offset) {
				dataOffset = offset;
			}

			@Override
			public void setDataCount(int max) {
				totalCount = max;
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

		// Initial load and refresh reset to page 0, and only the initial load blocks with a
		// dialog. Load-more increments first, so going from page 1 to page 2 requests start 20.
		if (action == 2000) {
			this.pageIndex = 0;
			this.dataOffset = 0;
			showProgressDialog();
		} else if (action == 2001) {
			this.pageIndex = 0;
			this.dataOffset = 0;
		} else if (action == 2002) {
			this.pageIndex++;
		}
		HashMap<String, String> params = new HashMap<String, String>(4);
		params.put("start", pageIndex * pageSize + "");
		params.put("limit", pageSize + "");
		params.put("financial_id", "");
		params.put("display_category",displayCategory);
		params.put("shop_id","");
		// Builds a JSON-RPC request with id "1" for method product.new_product_list, using the
		// params map as its arguments.
		String token = JsonRpc.buildRequest("1", "product.new_product_list", params);
		execute(new ApiTask(token, false, action) {
			@Override
			protected void doInUI(Response response, Integer transfer) {
				// On success, totalCount is taken from the response, and the datas array is
				// converted to ProductListNewModel objects, then grouped by parseData.
				if (response.isSuccess()) {
					JSONObject jobj = (JSONObject) response.getData();
					totalCount = StringUtils.getInt(jobj.get("totalCount"));
					JSONArray jrsArray = jobj.getJSONArray("datas");

					List<ProductListNewModel> productListNewModelList = JSON.parseArray(jrsArray.toJSONString(), ProductListNewModel.class);
					Map<String, List<ProductListNewModel>> returnObject = ProductListNewModel.parseData(productListNewModelList);

					// If the grouped map lacks a "keys" entry, nothing is posted and the displayed
					// rows are left unchanged.
					if (null != returnObject.get("keys")){
						// ROW_PARSE_DONE_KEY gives the rows to display. Whether
						// ROW_PARSE_DONE_FAILED is non-empty sets load-more for the first page.
						List<ProductListNewModel> productShareModels = returnObject.get(ProductListNewModel.ROW_PARSE_DONE_KEY);
						List<ProductListNewModel> subjectShareModels = returnObject.get(ProductListNewModel.ROW_PARSE_DONE_FAILED);
						// For actions 2000 and 2001, rows lead to 3004, a full replacement. For
						// 2002, rows lead to 3000, an append. No rows leads to 3001, which appends
						// and disables load-more.
						if (action == 2000) {
							if (productShareModels != null && productShareModels.size() > 0){
								listView.setPullLoadEnable(subjectShareModels != null && subjectShareModels.size() > 0);
								mHandler.obtainMessage(3004,  productShareModels).sendToTarget();
							}else {
								listView.setPullLoadEnable(false);
								mHandler.obtainMessage(3001, productShareModels).sendToTarget();
							}
						} else if (action == 2001) {
							if (productShareModels != null && productShareModels.size() > 0){
								listView.setPullLoadEnable(subjectShareModels != null && subjectShareModels.size() > 0);
								mHandler.obtainMessage(3004,  productShareModels).sendToTarget();
							}else {
								listView.setPullLoadEnable(false);
								mHandler.obtainMessage(3001, productShareModels).sendToTarget();
							}
						} else if (action == 2002) {
							if (productShareModels != null && productShareModels.size() > 0){
								mHandler.obtainMessage(3000, productShareModels).sendToTarget();
							}else {
								listView.setPullLoadEnable(false);
								mHandler.obtainMessage(3001, productShareModels).sendToTarget();
							}
						}
					}
				}else{
					// On error, the pulls are stopped and a failed load-more steps pageIndex back,
					// so retrying fetches that page again before 3002 is posted.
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
	}

	@Override
	protected void onMessage(Message msg) {
		// Both pull animations end for every message, and the progress dialog is hidden after the
		// branches.
		listView.stopRefresh();
		listView.stopLoadMore();
		if (msg.what == 3000) {
			LogUtil.debug("productSecurityFragment", "走到MSG_REFRESH_LIST");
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
			// Existing rows are kept on error with both gestures enabled. With an empty list, the
			// error layout is installed as the empty view, and tapping it reloads through onClick.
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
			// The same list object is cleared and refilled with the message's rows, then handed to
			// setData.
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
		// Starts page tracking under pageName; onPause ends it with the same name.
		AnalyticsFacade.onPageStart(pageName);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.rl_error_item: //网络错误
				// The error layout's tap reruns the first-page load, including the progress
				// dialog.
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
