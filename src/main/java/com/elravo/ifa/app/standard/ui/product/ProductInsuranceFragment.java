/*
 * Shows one paged product list for a display category, "4" unless a key is passed in. loadProducts
 * sends a product.new_product_list request for one page, and InsuranceRequestCallback answers
 * through onMessage. onMessage either replaces the list with the first page or appends a later
 * page, and turns load-more on or off. loadProducts and onMessage share pageIndex and loadingMore
 * so that a failed load-more can be undone.
 */
package com.elravo.ifa.app.standard.ui.product;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.stats.AnalyticsFacade;
import com.elravo.ifa.app.standard.model.ProductListNewModel;
import com.elravo.ifa.app.standard.ui.view.XListView;
import com.elravo.king.framework.adapter.BaseListAdapter;
import com.elravo.king.framework.adapter.ListItemCallback;
import com.elravo.king.framework.app.BaseFragment;
import com.elravo.king.framework.log.LogUtil;
import com.elravo.king.framework.util.JsonRpc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * 保险理财列表
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB) 
public class ProductInsuranceFragment extends BaseFragment implements
		View.OnClickListener {
	private View rootView;
	private InsuranceListAdapter adapter;
	private ListItemCallback<ProductListNewModel> adapterCallback;
	private ArrayList<ProductListNewModel> products = new ArrayList<ProductListNewModel>(1);
	private XListView listView;
	private RelativeLayout emptyView;
	LayoutInflater inflater;
	int pageIndex = 0;
	private boolean loadingMore = false;
	int pageSize = 10;
	private final String title = "产品列表万能险";
	int refreshCount = 0;
	String lastQuery = "";
	String displayCategory = "4";

	@SuppressLint("ValidFragment")
	public ProductInsuranceFragment() {
		displayCategory = "4";
	}

	/**
	 * The key passed in replaces the default "4". It is kept only in this field, so an instance
	 * the system recreates through the no-argument constructor lists category 4.
	 */
	@SuppressLint("ValidFragment")
	public ProductInsuranceFragment(String category) {
		super();
		displayCategory = "4";
		this.displayCategory = category;
	}

	/**
	 * Rule 2000 restarts at page 0 behind a progress dialog, 2001 restarts silently, and 2002
	 * moves to the next page; any other value requests the current page again. Example: after two
	 * load-mores pageIndex is 2, so start is "20" and limit is "10".
	 */
	void loadProducts(int refreshRule) {
		// Set before the request so that onMessage knows whether a failure must roll the page
		// back.
		loadingMore = refreshRule == 2002;
		if (refreshRule == 2000) {
			pageIndex = 0;
			showProgressDialog();
		} else if (refreshRule == 2001) {
			pageIndex = 0;
		} else if (refreshRule == 2002) {
			pageIndex++;
		}

		HashMap<String, String> map = new HashMap<String, String>(4);
		map.put("start", pageIndex * pageSize + "");
		map.put("limit", pageSize + "");
		map.put("financial_id", "");
		map.put("display_category", displayCategory);
		map.put("shop_id", "");

		String postData = JsonRpc.buildRequest("1", "product.new_product_list", map);
		execute(new InsuranceRequestCallback(this, postData, false,
				refreshRule));
	}

	/**
	 * Ends any pull-to-refresh animation before answering false.
	 */
	@Override
	protected boolean isNetworkConnected() {
		listView.stopRefresh();
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflaterSrc, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// 获得可用的LayoutInflater
		if (rootView == null) {
			this.inflater = (LayoutInflater) getActivity().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			rootView = inflaterSrc.inflate(R.layout.fragment_product_secondary,
					container,false);

			// 初始化UI
			this.listView = (XListView) rootView
					.findViewById(R.id.product_security_list);
			this.emptyView = (RelativeLayout) rootView
					.findViewById(R.id.space_empty_view);
			this.emptyView.setOnClickListener(this);

			// The adapter wraps the products list, which the 3003 and 3004 replies refill in
			// place. Load-more stays off until a first page arrives.
			initAdapters();
			listView.setPullLoadEnable(false);
			listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new InsuranceItemClickListener(this));
			listView.setXListViewListener(new InsuranceXListListener(this));
			// Loads the first page with the progress dialog. This runs only for the first view,
			// because the view is cached afterwards.
			loadProducts(2000);
		}
		//缓存的rootView需要判断是否已经被加过parent，
		//如果有parent需要从parent删除，
		//要不然会发生这个rootView已经有parent的错误。
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	public void initAdapters() {
		adapterCallback = new InsuranceAdapterCallback(this);
		adapter = new InsuranceListAdapter(this, getActivity(), products, adapterCallback);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onMessage(Message msg) {
		// Every reply ends both pull animations first, whatever its code.
		listView.stopRefresh();
		listView.stopLoadMore();
		// 3000 appends a page and keeps load-more on; 3001 appends a page and turns load-more off.
		if(msg.what == 3000)
		{
			LogUtil.debug("productSecurityFragment", "走到MSG_REFRESH_LIST");
			@SuppressWarnings("unchecked")
			List<ProductListNewModel> newItems = (List<ProductListNewModel>) msg.obj;
			adapter.appendData(newItems);
			listView.setPullRefreshEnable(true);
			listView.setPullLoadEnable(true);
		}
		else if(msg.what == 3001)
		{
			LogUtil.debug("productSecurityFragment", "走到MSG_NO_MORE_DATA");
			@SuppressWarnings("unchecked")
			List<ProductListNewModel> newItems = (List<ProductListNewModel>) msg.obj;
			adapter.appendData(newItems);
			listView.setPullRefreshEnable(true);
			listView.setPullLoadEnable(false);
		}
		else if(msg.what == 3002)
		{
			// On failure, a load-more's page step is undone: pageIndex went from 2 to 3 and
			// returns to 2, so the next pull asks for the same page again. With nothing listed,
			// the empty view is shown, and tapping it reloads from page 0.
			LogUtil.debug("productSecurityFragment", "走到MSG_NETWORK_ERROR");
			if (loadingMore) {
				pageIndex--;
				loadingMore = false;
			}
			if (products.size() > 0) {
				listView.stopRefresh();
				listView.stopLoadMore();
				listView.setPullRefreshEnable(true);
				listView.setPullLoadEnable(true);
			} else {
				listView.setPullRefreshEnable(true);
				listView.setPullLoadEnable(true);
				listView.setEmptyView(emptyView);
			}
		}
		else if(msg.what == 3003)
		{
			// 3003 and 3004 replace the whole list with the first page; 3003 turns load-more off
			// and 3004 leaves it on.
			LogUtil.debug("productSecurityFragment", "走到MSG_NO_MORE_DATAINIT");
			@SuppressWarnings("unchecked")
			List<ProductListNewModel> newItems = (List<ProductListNewModel>) msg.obj;
			products.clear();
			products.addAll(newItems);
			adapter.setData(products);
			listView.setPullRefreshEnable(true);
			listView.setPullLoadEnable(false);
		}
		else if(msg.what == 3004)
		{
			LogUtil.debug("productSecurityFragment", "走到MSG_REFRESH_LISTINIT");
			@SuppressWarnings("unchecked")
			List<ProductListNewModel> newItems = (List<ProductListNewModel>) msg.obj;
			products.clear();
			products.addAll(newItems);
			adapter.setData(products);
			listView.setPullRefreshEnable(true);
			listView.setPullLoadEnable(true);
		}
		// Hides the dialog shown by rule 2000 after any reply.
		hideProgressDialog();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	// 当页面切换到前端界面显示的时候
	@Override
	public void onResume() {
		super.onResume();
		AnalyticsFacade.onPageStart("产品列表万能险");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the empty view reloads from page 0 with the progress dialog.
		case R.id.space_empty_view:
			loadProducts(2000);

			break;
		default:
			break;
		}
	}

	//不在最前端界面显示
	@Override
	public void onPause() {
		super.onPause();
		AnalyticsFacade.onPageEnd("产品列表万能险");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
