/*
 * Shows one display category of products as a paged list with pull-to-refresh, and opens a
 * product's detail screen when a row is tapped. onCreateView builds the view once, wires the
 * XListView listeners and calls loadProducts for the initial load. loadProducts sends a
 * product.new_product_list JSON-RPC request for one page of displayCategory. Its ApiTask callback
 * posts a message code saying whether to replace the rows, append them or report an error.
 * onMessage applies that code to dataList through the PagedAdapter, toggles the refresh and
 * load-more gestures and hides the progress dialog. pageIndex, dataOffset and totalCount are
 * shared by the request code and the adapter callback.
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
 * 新产品列表页面
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ProductListNewFragment extends BaseFragment implements OnClickListener {

	/**
	 * Set from the activity's inflater service on the first onCreateView, but inflation uses the
	 * inflater passed into that method.
	 */
	LayoutInflater layoutInflater;

	/**
	 * Cached across view recreations so the list, the adapter and the loaded rows survive, and the
	 * initial load runs only once.
	 */
	private View rootView;
	private XListView listView;

	private RelativeLayout emptyView;

	/**
	 * Renders dataList and reads its counts and paging from adapterCallback; initAdapter creates
	 * it before the list view receives it.
	 */
	private PagedAdapter<ProductListNewModel> adapter;
	private PagedAdapterCallback<ProductListNewModel> adapterCallback;
	/**
	 * The row list behind the adapter; the item click handler also indexes into it. 3004 clears
	 * and refills it, while 3000 and 3001 hand new rows to adapter.addData.
	 */
	private ArrayList<ProductListNewModel> dataList = new ArrayList<ProductListNewModel>(1);

	//分页间量
	private int pageIndex = 0;
	/**
	 * Rows per request; the start offset is pageIndex * pageSize, so pageIndex 2 asks for start 20
	 * with limit 10.
	 */
	private int pageSize = 10;
	/**
	 * Overwritten from the response's totalCount on every success, and also through the adapter
	 * callback's setDataCount.
	 */
	int totalCount = 0;
	/**
	 * Row offset that the adapter reads and writes through adapterCallback; the initial load and
	 * pull-to-refresh reset it to 0.
	 */
	int dataOffset = 0;

	String financialId = "";
	/**
	 * Sent as display_category; this default stays unless the one-argument constructor replaces
	 * it.
	 */
	String displayCategory = "1";

	private final String pageName = "产品列表类固收";

	public ProductListNewFragment() {
		super();
	}

	/**
	 * The category is kept only in a field, so an instance the system re-creates through the
	 * no-argument constructor falls back to the default "1".
	 */
	@SuppressLint("ValidFragment")
	public ProductListNewFragment(String category) {
		super();
		this.displayCategory = category;
	}

	/**
	 * Stops the refresh header and answers false; it dereferences listView, which is only set in
	 * onCreateView.
	 */
	@Override
	protected boolean isNetworkConnected() {
		listView.stopRefresh();
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Only the first call inflates the layout, wires the listeners and starts loading; later
		// calls return the cached tree.
		if (rootView == null) {
			layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rootView = inflater.inflate(R.layout.product_new_list, container, false);

			emptyView = (RelativeLayout) rootView.findViewById(R.id.rl_error_item);
			emptyView.setOnClickListener(this);

			// Must come before setAdapter below, because initAdapter is what creates the adapter.
			initAdapter();

			listView = (XListView) rootView.findViewById(R.id.new_product_list);
			listView.setOverScrollMode(XListView.OVER_SCROLL_NEVER);
			listView.setAdapter(adapter);
			// Load-more stays off until a response shows there is more to fetch.
			listView.setPullLoadEnable(false);

			listView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Position 0 is not treated as a data row, so position p maps to dataList
					// index p - 1. Tapping position 3 opens dataList.get(2); positions past the
					// loaded rows are ignored.
					if (position >= 1 && position -1 < dataList.size()) {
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
					// Pull-down reloads from page 0; reaching the list's end requests the next
					// page.
					loadProducts(2001);
				}

				@Override
				public void onLoadMore() {
					loadProducts(2002);
				}
			});

			// The initial load shows the progress dialog; onMessage hides it once the response has
			// posted its message.
			loadProducts(2000);
		}

		// A cached rootView may still be attached to the container of an earlier view. Android
		// rejects adding a view that already has a parent, so it is detached first.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		return rootView;
	}

	/**
	 * The callback exposes the paging fields to PagedAdapter: both counts are dataList.size(), a
	 * page is pageSize rows, and the row offset is read from and written to dataOffset. creatItem
	 * returns a ProductListNewItem for every view type.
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

		// The initial load and refresh both restart at page 0, and only the initial load shows the
		// dialog. Load-more advances pageIndex before building start, so going from page 0 to 1
		// sends start 10.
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
		// Builds the request with id "1", the method product.new_product_list and the params map
		// as arguments.
		String token = JsonRpc.buildRequest("1", "product.new_product_list", params);
		execute(new ApiTask(token, false, action) {
			@Override
			protected void doInUI(Response response, Integer transfer) {
				// On success, totalCount is refreshed, the datas array is parsed into models, and
				// ProductListNewModel.parseData splits them into a keyed map.
				if (response.isSuccess()) {
					JSONObject jobj = (JSONObject) response.getData();
					totalCount = StringUtils.getInt(jobj.get("totalCount"));
					JSONArray jrsArray = jobj.getJSONArray("datas");
					List<ProductListNewModel> productListNewModelList = JSON.parseArray(jrsArray.toJSONString(), ProductListNewModel.class);
					Map<String, List<ProductListNewModel>> returnObject = ProductListNewModel.parseData(productListNewModelList);

					// When the map has no "keys" entry, no message is posted and the list keeps
					// its current rows.
					if (null != returnObject.get("keys")){
						// The ROW_PARSE_DONE_KEY rows are the ones shown. A non-empty
						// ROW_PARSE_DONE_FAILED list is what enables load-more here for an initial
						// load or a refresh.
						List<ProductListNewModel> productShareModels = returnObject.get(ProductListNewModel.ROW_PARSE_DONE_KEY);
						List<ProductListNewModel> subjectShareModels = returnObject.get(ProductListNewModel.ROW_PARSE_DONE_FAILED);
						// An initial load or refresh that has rows sends 3004 to replace the list,
						// and a load-more with rows sends 3000 to append. An empty or missing row
						// list sends 3001, which appends and turns load-more off.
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
					// A failed load-more takes back its page increment, so the next attempt asks
					// for the same page. 3002 then decides whether to show the error view.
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
		// Every message stops both pull animations and ends by hiding the progress dialog,
		// whichever branch ran.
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
			// If rows are already loaded, they stay and both gestures are re-enabled. If none are
			// loaded, the clickable error layout becomes the list's empty view, and onClick
			// retries the initial load.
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
			// Replacement happens in place: the list is cleared, refilled with the message's rows
			// and passed back to the adapter through setData.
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
		// Paired with onPageEnd in onPause under the same pageName, so each visible span of the
		// page is recorded.
		AnalyticsFacade.onPageStart(pageName);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.rl_error_item: //网络错误
				// Tapping the error layout repeats the initial load, which resets the page and
				// shows the progress dialog.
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
