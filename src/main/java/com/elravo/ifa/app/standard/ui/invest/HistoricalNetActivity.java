/*
 * Shows the historical net values of one sub-product as a paged, pull-to-refresh list with
 * alternating row colours. loadNetValues takes a request code: 2001 for the first load with a
 * spinner, 2002 for pull-down refresh, 2003 for the next page. It calls order.value_list with the
 * subProductId from the intent and fills the shared items list. Replies arrive as 3001 (all
 * loaded), 2002 (more remain) or 2004 (error), and handleOtherMessage then refreshes the adapter,
 * shows the content area and sets the refresh mode.
 */
package com.elravo.ifa.app.standard.ui.invest;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.HistoricalNetModel;
import com.elravo.ifa.app.standard.model.NetValueListModel;
import com.elravo.ifa.app.standard.model.PageModel;
import com.elravo.king.framework.adapter.SimpleListAdapter;
import com.elravo.king.framework.adapter.ViewHolder;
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

public class HistoricalNetActivity extends BaseHeadActivity {
	
	private String subProductId;
	NetValueListModel netValues;
	String errorMessage;
	
	private LinearLayout contentLayout;
	
	private PullToRefreshListView listView;
	private SimpleListAdapter<HistoricalNetModel> adapter;
	/**
	 * Backing list shared by the load callbacks and the adapter. Loads with code 2001 or 2002
	 * clear it, and 2003 appends to it.
	 */
	ArrayList<HistoricalNetModel> items = new ArrayList<HistoricalNetModel>();
	
	PageModel page =new PageModel();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText("历史净值");
		setPageName("历史净值");
		subProductId = getIntent().getStringExtra("subProductId");
		initViews();
		loadNetValues(2001);
	}

	private void initViews() {
		contentLayout = (LinearLayout) findViewById(R.id.content);
		listView = (PullToRefreshListView) findViewById(R.id.list);
		ListView refreshableView = listView.getRefreshableView();
		adapter = new SimpleListAdapter<HistoricalNetModel>(this, R.layout.historical_net_item, items) {
			@Override
			protected void convert(ViewHolder helper, HistoricalNetModel item) {
				LinearLayout bgLayout = (LinearLayout) helper.findView(R.id.item_bg);
				// Empty dates or values are shown as "--".
				helper.setText2(R.id.date_value, TextUtils.isEmpty(item.getDate()) ? "--" : item.getDate());
				helper.setText2(R.id.net_value, TextUtils.isEmpty(item.getValue()) ? "--" : item.getValue());

				int p = helper.getPosition();
				// Odd positions get the light tint and even positions white, so row 0 is white and
				// row 1 is tinted.
				if (0 != p % 2) {
					bgLayout.setBackgroundColor(getResources().getColor(R.color.color_f2f5fa));
				} else {
					bgLayout.setBackgroundColor(getResources().getColor(R.color.white));
				}
			}
		};
		refreshableView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadNetValues(2002);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadNetValues(2003);
			}
		});
	}
	
	@Override
	protected boolean hasLocalData() {
		listView.onRefreshComplete();
		return false;
	}
	
	@Override
	protected void handleOtherMessage(Message msg) {
		hideLoading();
		switch (msg.what) {
		case 2002:
			contentLayout.setVisibility(View.VISIBLE);
			// The content area stays hidden until the first successful load.
			adapter.replaceAll(items);
			listView.onRefreshComplete();
			listView.setMode(PullToRefreshBase.Mode.BOTH);
			break;
		case 3001:
			contentLayout.setVisibility(View.VISIBLE);
			adapter.replaceAll(items);
			listView.onRefreshComplete();
			// PULL_FROM_START stops further pull-up once every value is loaded.
			listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			break;
		case 2004:
			if(!StringUtils.isEmpty(errorMessage))
				showShortToast(errorMessage);
			listView.onRefreshComplete();
			listView.setMode(PullToRefreshBase.Mode.BOTH); 
			break;
		default:
			break;
		}
	}

	private void loadNetValues(int what) {
		// Without a subProductId no request is sent and the loading indicator is never shown.
		if (!TextUtils.isEmpty(subProductId)) {
			if (2001 == what) {
				page.currentPage = 0;
				showLoading();
			} else if (2002 == what) {
				page.currentPage = 0;
			} else if (2003 == what) {
				page.currentPage++;
			}

			HashMap<String, Object> para = new HashMap<String, Object>(3);
			para.put("start", page.getStart());
			para.put("limit", page.limit);
			para.put("financeProductId", subProductId); // financeProductId 是 subProductId 的信息
			String req = JsonRpc.buildRequestWithSession("1", "order.value_list", para);
			runInBackground(new MapRequestTask(req, false) {
				@Override
				protected void onSuccess(Map<?, ?> map) {
					try {
						JSONObject json = new JSONObject(map.get("result").toString());
						// Maps the whole result to NetValueListModel. Its items field is then
						// converted into HistoricalNetModel rows below.
						netValues = JsonUtils.fromJson(json, NetValueListModel.class);

						JSONObject pageJson = json.getJSONObject("pager");
						page.count = Integer.parseInt(pageJson.get("count").toString());

						List<HistoricalNetModel> netlist = JsonUtils.fromJsonList(netValues.items, HistoricalNetModel.class);
						if (netlist != null) {
							if (what == 2001 || what == 2002) {
								items.clear();
							}
							items.addAll(netlist);
							// For example, with limit 20 and count 45, the third page brings the
							// loaded count to 45, which posts 3001. After two pages it is 40,
							// which posts 2002.
							if (page.getCurrentCount() >= page.count) {// 加载全部
								sendEmptyMessage(3001);
							} else {
								sendEmptyMessage(2002);
							}
						} else {
							// A failed load-more steps the page back, so the next pull-up requests
							// the same page. For example, page 2 goes back to 1.
							if (2003 == what) page.currentPage--;
							errorMessage = "数据请求异常";
							sendEmptyMessage(2004);
						}
					} catch (Exception e) {
						e.printStackTrace();
						if (2003 == what) page.currentPage--;
						errorMessage = "数据请求异常";
						sendEmptyMessage(2004);
					}
				}
				@Override
				protected void onFailure(Map<?, ?> map) {
					if (2003 == what) page.currentPage--;
					// Left empty so the 2004 handler shows no toast of its own.
					errorMessage = "";
					sendEmptyMessage(2004);
					super.onFailure(map);
				}
			});
			// 3002 has no case in handleOtherMessage, so it only reaches the hideLoading call that
			// runs for every message.
			sendEmptyMessage(3002);
		}
	}
}
