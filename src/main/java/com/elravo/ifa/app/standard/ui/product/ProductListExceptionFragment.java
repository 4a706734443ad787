/*
 * Shows a paged product list for one display category, "2" unless a key is passed in. The key is
 * also stored in the fragment's arguments, so onCreate restores it when the fragment is recreated.
 * loadProducts requests a page of product.new_product_list, and ExceptionRequestCallback replies
 * through onMessage. onMessage replaces the list with the first page or appends a later page, and
 * switches load-more on or off. pageIndex and loadingMore are shared between them so that a failed
 * load-more is rolled back.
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

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ProductListExceptionFragment extends BaseFragment implements
		View.OnClickListener {
	private View rootView;
	private ExceptionListAdapter adapter;
	private ListItemCallback<ProductListNewModel> adapterCallback;
	private ArrayList<ProductListNewModel> products = new ArrayList<ProductListNewModel>(1);
	private XListView listView;
	private RelativeLayout emptyView;
	LayoutInflater inflater;
	private int pageIndex = 0;
	private boolean loadingMore = false;
	private int pageSize = 10;
	private final String title = "产品列表私募股权";
	int itemCount = 0;
	/**
	 * Reset to 0 by loadProducts whenever it restarts at page 0.
	 */
	int loadedCount = 0;
	String displayCategory = "2";

	String lastQuery = "";

	public ProductListExceptionFragment() {
		this.displayCategory = "2";
	}

	/**
	 * Stores the key both in the field and under "category" in the arguments Bundle, which
	 * onCreate reads back.
	 */
	@SuppressLint("ValidFragment")
	public ProductListExceptionFragment(String category) {
		super();
		displayCategory = "2";
		this.displayCategory = category;
		Bundle bundle = new Bundle();
		bundle.putString("category", category);
		setArguments(bundle);
	}

	/**
	 * Rule 2000 restarts at page 0 with a progress dialog, 2001 restarts without one, and 2002
	 * advances a page; other values repeat the current page. The offset is pageIndex * pageSize,
	 * so page 1 gives start "10" and limit "10".
	 */
	void loadProducts(int refreshRule) {
		loadingMore = refreshRule == 2002;
		if (refreshRule == 2000) {
			pageIndex = 0;
			loadedCount = 0;
			showProgressDialog();
		} else if (refreshRule == 2001) {
			pageIndex = 0;
			loadedCount = 0;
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
		execute(new ExceptionRequestCallback(this, postData, false,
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
		// Views are built once. Later calls return the cached root, so the first-page load below
		// runs only for the first view.
		if(rootView==null) {
			this.inflater = (LayoutInflater) getActivity().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			rootView = inflaterSrc.inflate(R.layout.fragment_product_secondary,
					container,false);
			// 初始化UI
			this.emptyView = (RelativeLayout) rootView.findViewById(R.id.space_empty_view);
			this.emptyView.setOnClickListener(this);
			initAdapters();
			listView= (XListView) rootView.findViewById(R.id.product_security_list);
			listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
			listView.setAdapter(adapter);
			// Load-more stays off until onMessage enables it on a first-page reply.
			listView.setPullLoadEnable(false);
			listView.setOnItemClickListener(new ExceptionItemClickListener(this));
			listView.setXListViewListener(new ExceptionXListListener(this));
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
		adapterCallback = new ExceptionAdapterCallback(this);
		adapter = new ExceptionListAdapter(this, getActivity(), products, adapterCallback);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the category saved by the one-argument constructor. Without arguments the field
		// keeps its value, "2" from the no-argument constructor.
		if (getArguments() != null) {
			displayCategory = getArguments().getString("category");
		}
	}

	@Override
	protected void onMessage(Message msg) {
		// Both pull animations stop on every reply, success or not.
		listView.stopRefresh();
		listView.stopLoadMore();
		// 3000 appends a page with load-more still on; 3001 appends a page and turns load-more
		// off.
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
			LogUtil.debug("productSecurityFragment", "走到MSG_NETWORK_ERROR");
			// A failed load-more steps pageIndex back, for example from 3 to 2, so the next pull
			// requests the same page again.
			if (loadingMore) {
				pageIndex--;
				loadingMore = false;
			}
			// When no products are held, the empty view is attached to the list; tapping it
			// restarts from page 0.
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
			// 3003 and 3004 swap the whole list for the first page; only 3004 leaves load-more on.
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
		// Hides the progress dialog shown by rule 2000, after any reply.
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
		AnalyticsFacade.onPageStart("产品列表私募股权");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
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
		AnalyticsFacade.onPageEnd("产品列表私募股权");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
