/*
 * Shows a paged list of the user's trade records, fetched over JSON-RPC and rendered through an
 * inner adapter inside a pull-to-refresh list. loadTrades takes a request code: 2000 for the first
 * load with a spinner, 2002 for pull-down refresh, 2001 for loading the next page. It picks the
 * RPC method from the from_page extra and fills the shared trades list and page counters. It then
 * posts 2002 (more pages remain), 3001 (everything loaded) or 3002 (error), and handleOtherMessage
 * uses that message to redraw the list and switch the refresh mode.
 */
package com.elravo.ifa.app.standard.ui.invest;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.PageModel;
import com.elravo.ifa.app.standard.model.TradeListModel;
import com.elravo.ifa.app.standard.ui.MainActivity;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.JsonUtils;
import com.elravo.king.framework.util.StringUtils;
import com.elravo.king.framework.widget.pulltorefresh.PullToRefreshBase;
import com.elravo.king.framework.widget.pulltorefresh.PullToRefreshListView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 交易记录
 *
 */
public class CashRecordActivity extends BaseHeadActivity {
    
	/**
	 * Obtained in onCreate before initViews runs; the adapter's bindView uses it to inflate every
	 * row.
	 */
	private LayoutInflater inflater;
	
	private PullToRefreshListView listView;
	private TradeRecordAdapter adapter;
	
	private LinearLayout emptyView;
	
	/**
	 * Shared by the adapter, the item-click listener and the load callbacks. Loads with code 2000
	 * or 2002 clear it first, while 2001 appends to it.
	 */
	List<TradeListModel> trades = new ArrayList<TradeListModel>();
	
	/**
	 * Holds currentPage, limit and the server-reported total count. The request's start offset and
	 * the loaded count are derived from it.
	 */
	PageModel page = new PageModel();
	
	String errorMessage;
	
	/**
	 * Read from the from_page extra and 0 when absent. A value of 1 selects the cash.trade_record
	 * method and hides the product-name column; any other value uses order.trade_record and shows
	 * that column.
	 */
	private int fromPage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setTitleText("交易记录");
		setPageName("交易记录");
		fromPage = getIntent().getIntExtra("from_page", 0);
		// Only when PayValidate is "1" is the back button replaced. It then returns to
		// MainActivity on its invest page, with CLEAR_TOP dropping the activities above it, and
		// finishes this screen.
		if("1".equals(getIntent().getStringExtra("PayValidate"))) {
			setBackListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(CashRecordActivity.this,MainActivity.class);
					intent.putExtra("pageFlag", "invest");
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}
			});
		}
		initViews();
		// Code 2000 resets to the first page and shows the loading indicator.
		loadTrades(2000);
	}
	
	class TradeRecordViewHolder {
		public TradeRecordViewHolder(View convertView) {
			this.typeView = (TextView) convertView.findViewById(R.id.trade_type);
			this.amountView = (TextView) convertView.findViewById(R.id.trade_amount);
			this.nameView = (TextView) convertView.findViewById(R.id.trade_name);
			this.dateView = (TextView) convertView.findViewById(R.id.trade_date);
			this.stateView = (TextView) convertView.findViewById(R.id.trade_state);
		}

		TextView typeView;
		TextView dateView;
		TextView amountView;
		TextView nameView;
		TextView stateView;
	}

	class TradeRecordAdapter extends BaseAdapter {

		private View bindView(int idx, View convertView, ViewGroup arg2) {
			TradeRecordViewHolder holder;
			// A recycled row without a holder tag is inflated again rather than cast, so getTag
			// never yields null for the cast below.
			if (convertView == null || convertView.getTag() == null) {
				convertView = inflater.inflate(R.layout.trade_record_list_item, null);
				holder = new TradeRecordViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (TradeRecordViewHolder) convertView.getTag();
			}
			TradeListModel item=trades.get(idx);
            holder.typeView.setText(item.transactionTypeName);
            holder.amountView.setText(item.quantityDesc);
            // Because recycled rows can come from either branch, visibility is set explicitly
            // every time.
            if (fromPage == 1) {
            	holder.nameView.setVisibility(View.GONE);
			} else {
				holder.nameView.setVisibility(View.VISIBLE);
				holder.nameView.setText(item.productName);
			}
            holder.dateView.setText(item.transactionTime);
            holder.stateView.setText(item.orderStatusDesc);
            // Only the style value "orange" gets the yellow colour; any other value, including
            // null, falls back to gray.
            if ("orange".equals(item.orderStatusStyle)) {
            	holder.stateView.setTextColor(getResources().getColor(R.color.common_yellow));
			} else {
				holder.stateView.setTextColor(getResources().getColor(R.color.common_gray_999));
			}
			return convertView;
		}

		@Override
		public int getCount() {
			return trades == null ? 0 : trades.size();
		}

		@Override
		public Object getItem(int position) {
			// No item object is exposed, so the click listener reads from trades directly.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int idx, View convertView, ViewGroup arg2) {
			// Positions past the end of trades yield no view instead of an index error.
			if (idx >= getCount()) {
				return null;
			}
			return bindView(idx, convertView, arg2);
		}

	}
	
	/**
	 * A code of 2000 or 2002 resets currentPage to 0, 2001 advances it by one, and any other code
	 * keeps the current page.
	 */
	private void loadTrades(int what) {
		if (what == 2000) {
			showLoading();
			page.currentPage = 0;
		} else if (what == 2002) {
			page.currentPage = 0;
		} else if (what == 2001) {
			page.currentPage++;
		}
		HashMap<String, Object> map = new HashMap<String, Object>(3);
		map.put("start", page.getStart());
		map.put("limit", page.limit);
		map.put("type", "all");
		String req = "";
		if (1 == fromPage) {
			req = JsonRpc.buildRequestWithSession("1", "cash.trade_record", map);
		} else {
			req = JsonRpc.buildRequestWithSession("1", "order.trade_record", map);
		}
		
		runInBackground(new MapRequestTask(req, false) {
			@Override
			protected void onSuccess(Map<?, ?> map) {
				try {
					// Expects result to hold a pager object with count and an items array. A
					// missing key or a non-numeric count throws and takes the catch path.
					JSONObject json = new JSONObject(map.get("result").toString());
					JSONObject pageJson = json.getJSONObject("pager");
					page.count = Integer.parseInt(pageJson.get("count").toString());
					List<TradeListModel> tradesAdd = JsonUtils.fromJsonList(json.getString("items"), TradeListModel.class);
					if(tradesAdd != null) {
						// Page-zero loads replace the list; load-more appends to it.
						if (what == 2000 || what == 2002) {
							trades.clear();
						}
						trades.addAll(tradesAdd);
						// For example, with limit 10, count 25 and three pages loaded, the current
						// count reaches 25, so 3001 disables pull-up. After two pages it is 20,
						// and 2002 keeps both directions enabled.
						if (page.getCurrentCount() >= page.count) {
							sendEmptyMessage(3001);
						} else {
							sendEmptyMessage(2002);
						}
					} else {
						// Undoes the earlier increment so that the next pull-up asks for the same
						// page again. For example, page 3 goes back to 2.
						if (what == 2001) page.currentPage--;
						errorMessage = "数据请求异常";
						sendEmptyMessage(3002);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (what == 2001) page.currentPage--;
					errorMessage = "数据请求异常";
					sendEmptyMessage(3002);
				}

			}
			@Override
			protected void onFailure(Map<?, ?> map) {
				if (what == 2001) page.currentPage--;
				// Left empty so that the 3002 handler shows no toast of its own.
				errorMessage = "";
				sendEmptyMessage(3002);
				super.onFailure(map);
			}
		});
	}
	
	@Override
	protected boolean hasLocalData() {
		// Ends any pending refresh animation and reports no local data.
		listView.onRefreshComplete();
		return false;
	}
	
	private void initViews() {
		listView = (PullToRefreshListView) findViewById(R.id.trade_record_list);
		emptyView = (LinearLayout) findViewById(R.id.trade_no_result);
		ListView refreshableView = listView.getRefreshableView();
		adapter = new TradeRecordAdapter();
		refreshableView.setAdapter(adapter);
		refreshableView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The list position is shifted down by one before indexing trades, so a tap at
				// position 1 opens the first record.
				TradeListModel item = trades.get(arg2-1);
				Intent intent = new Intent(CashRecordActivity.this,TradeDetailActivity.class);
				intent.putExtra("transactionId", item.transactionId);
				startActivity(intent);
			}
		});
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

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
	protected void handleOtherMessage(Message msg) {
		hideLoading();
		switch (msg.what) {
		// 2002 and 3001 show the empty view only when trades ends up empty. They never switch it
		// back to the list.
		case 2002:
			if(trades.size() == 0){
				listView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			}
			adapter.notifyDataSetChanged();
			listView.onRefreshComplete();
			listView.setMode(PullToRefreshBase.Mode.BOTH);
			break;
		case 3001:
			if(trades.size() == 0){
				listView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			}
			adapter.notifyDataSetChanged();
			listView.onRefreshComplete();
			// PULL_FROM_START disables pull-up once all records are loaded; pull-down still
			// refreshes.
			listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			break;
		case 3002:
			if(!StringUtils.isEmpty(errorMessage))
				showShortToast(errorMessage);
			listView.onRefreshComplete();
			// After an error both directions are enabled again so the user can retry.
			listView.setMode(PullToRefreshBase.Mode.BOTH); 
			break;
		default:
			break;	
		}
	}

}
