/*
 * Shows a paged, pull-to-refresh list of transactions fetched from the
 * order.unpaid_transaction_list RPC with type "locked". onResume starts loadTrades with a mode
 * code. The background task parses each reply into the shared trades list and posts a message
 * code. handleOtherMessage turns that code into view updates and decides whether pull-up paging
 * stays enabled. pageModel holds the page cursor shared by all requests, and tapping a row opens
 * TradeDetailActivity for that transaction.
 */
package com.elravo.ifa.app.standard.ui.invest;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.PageModel;
import com.elravo.ifa.app.standard.model.TradeListModel;
import com.elravo.king.framework.adapter.SimpleListAdapter;
import com.elravo.king.framework.adapter.ViewHolder;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.JsonUtils;
import com.elravo.king.framework.util.StringUtils;
import com.elravo.king.framework.widget.pulltorefresh.PullToRefreshBase;
import com.elravo.king.framework.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TradePendingActivity extends BaseHeadActivity {
	private PullToRefreshListView refreshListView;
	private LinearLayout emptyView;
	private SimpleListAdapter<TradeListModel> adapter;
	String errorMessage;
	/**
	 * Backing list for the adapter; loads only change it on the background success path, and the
	 * view is refreshed from it in handleOtherMessage.
	 */
	List<TradeListModel> trades = new ArrayList<TradeListModel>();
	/**
	 * Page cursor: loads reset currentPage to 0 or advance it by one, and a failed load-more moves
	 * it back.
	 */
	PageModel pageModel = new PageModel();
	/**
	 * Tells the first onResume apart from later ones.
	 */
	private boolean dataLoaded = false;

	// mode: 2000 first load, 2002 reload, 2001 load more
	private void loadTrades(final int mode) {
		// A first load and a reload both restart at page 0, but only the first load shows the
		// loading indicator.
		if (mode == 2000) {
			showLoading();
			pageModel.currentPage = 0;
		} else if (mode == 2002) {
			pageModel.currentPage = 0;
		} else if (mode == 2001) {
			// Advances the cursor before the request is built, so getStart() already points at the
			// next page.
			pageModel.currentPage++;
		}

		HashMap<String, Object> params = new HashMap<String, Object>(3);
		params.put("start", pageModel.getStart());
		params.put("limit", pageModel.limit);
		params.put("type", "locked");
		String request = JsonRpc.buildRequestWithSession("1",
				"order.unpaid_transaction_list", params);
		runInBackground(new MapRequestTask(request, false) {

			@Override
			protected void onSuccess(Map<?, ?> result) {
				try {
					JSONObject json = new JSONObject(result.get("result")
							.toString());
					JSONObject pageJson = json.getJSONObject("pager");
					pageModel.count = Integer.parseInt(pageJson
							.get("count").toString());
					String listString = json.getString("items");
					List<TradeListModel> newTrades = JsonUtils.fromJsonList(listString, TradeListModel.class);
					if (newTrades != null) {
						// A first load or reload replaces the list, while load-more appends. For
						// example, a reload that returns 10 items leaves exactly those 10 in
						// trades.
						if (mode == 2000 || mode == 2002) {
							trades.clear();
						}
						trades.addAll(newTrades);
						// Once the loaded count reaches the server's total, it posts 3001 so
						// pull-up is turned off. Otherwise it posts 2002 and paging stays
						// possible. For example, with count 25, a load that brings the current
						// count to 25 posts 3001.
						if (pageModel.getCurrentCount() >= pageModel.count) {
							sendEmptyMessage(3001);
						} else {
							sendEmptyMessage(2002);
						}
					} else {
						// Undoes the earlier increment so the next pull-up asks for the same page
						// again.
						if (mode == 2001) {
							pageModel.currentPage--;
						}
						errorMessage = "数据请求异常";
						sendEmptyMessage(3002);
					}

				} catch (Exception e) {
					e.printStackTrace();
					if (mode == 2001) {
						pageModel.currentPage--;
					}
					errorMessage = "数据请求异常";
					sendEmptyMessage(3002);
				}
			}

			@Override
			protected void onFailure(Map<?, ?> result) {
				if (mode == 2001) {
					pageModel.currentPage--;
				}
				// An empty message means 3002 shows no toast on transport failure. The toast is
				// only shown for parse or format errors.
				errorMessage = "";
				sendEmptyMessage(3002);
				super.onFailure(result);
			}

		});
	}

	private void initViews() {
		refreshListView = (PullToRefreshListView) findViewById(R.id.trade_record_pending);
		emptyView = (LinearLayout) findViewById(R.id.trade_no_result);
		ListView tempListView = this.refreshListView.getRefreshableView();
		// Binds each trade's descriptive fields to the row's text views.
		adapter = new SimpleListAdapter<TradeListModel>(this, R.layout.trade_record_list_item, trades) {
			@Override
			protected void convert(ViewHolder viewHolder, TradeListModel item) {
				viewHolder.setText2(R.id.trade_type, item.transactionTypeName);
				viewHolder.setText2(R.id.trade_amount, item.quantityDesc);
				viewHolder.setText2(R.id.trade_name, item.productName);
				viewHolder.setText2(R.id.trade_date, item.transactionTime);
				viewHolder.setText2(R.id.trade_state, item.orderStatusDesc);
				// Only the style value "orange" gets the yellow colour; any other value, including
				// null, is shown in gray.
				if ("orange".equals(item.orderStatusStyle)) {// 黄色
					viewHolder.setTextColorRes(R.id.trade_state, R.color.common_yellow);
				} else {
					viewHolder.setTextColorRes(R.id.trade_state, R.color.common_gray_999);
				}
			}
		};
		tempListView.setAdapter(adapter);
		tempListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Subtracts one, so list position 1 maps to the first trade at index 0.
				TradeListModel trade = trades.get(position - 1);
				Intent intent = new Intent(TradePendingActivity.this,TradeDetailActivity.class);
				intent.putExtra("transactionId", trade.transactionId);
				startActivity(intent);
			}
		});
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadTrades(2002);

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadTrades(2001);
			}
		});
	}

	@Override
	protected boolean hasLocalData() {
		// Ends any pull animation still running and returns false.
		refreshListView.onRefreshComplete();
		return false;
	}

	@Override
	protected void handleOtherMessage(Message msg) {
		// Hides the loading indicator on every message code, including the error code.
		hideLoading();
		switch (msg.what) {
		case 2002:
			if (trades.size() == 0) {
				refreshListView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			} else {
				refreshListView.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
			}
			adapter.replaceAll(trades);
			refreshListView.onRefreshComplete();
			// More pages remain, so pulling from either end is allowed.
			refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
			break;
		case 3001:
			if (trades.size() == 0) {
				refreshListView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			} else {
				refreshListView.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
			}
			adapter.replaceAll(trades);
			refreshListView.onRefreshComplete();
			// All items are loaded, so only pull-down reload stays enabled.
			refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			break;
		case 3002:
			// Unlike the success codes, an error leaves the list and empty view as they were, so
			// data shown before is kept.
			if (!StringUtils.isEmpty(errorMessage)) {
				showShortToast(errorMessage);
			}
			refreshListView.onRefreshComplete();
			refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
			break;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText("未完成订单");
		setPageName("未完成订单");
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Later resumes reload from page 0 without the loading indicator, so the list picks up
		// changes made elsewhere, such as on the detail screen.
		if (dataLoaded) {
			loadTrades(2002);
		} else {
			dataLoaded = true;
			loadTrades(2000);
		}
	}
}
