/*
 * Shows a fund's performance table, one row per term, fetched in a single request keyed by fund
 * code and end date. loadPerformances sends the request in the background and turns the outcome
 * into a message code. handleOtherMessage then replaces or appends adapter rows and adjusts the
 * list's pull controls. No page number is sent, so there is no paging state to roll back, and
 * every failure shows the error view. onCreate creates the adapter before attaching it to the list
 * and then starts the first load.
 */
package com.elravo.ifa.app.standard.ui.product;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.UserSession;
import com.elravo.ifa.app.standard.model.FundPerformanceModel;
import com.elravo.ifa.app.standard.stats.AnalyticsFacade;
import com.elravo.ifa.app.standard.ui.view.XListView;
import com.elravo.king.framework.adapter.MultiItemTypeSupport;
import com.elravo.king.framework.adapter.SimpleListAdapter;
import com.elravo.king.framework.adapter.ViewHolder;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.log.LogUtil;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FundPerformanceActivity extends BaseHeadActivity {

	private LinearLayout networkErrorView;

	/**
	 * fundCode and endDate both come from the launching intent's fund_code and fund_endtime extras
	 * and are sent unchanged with every request.
	 */
	private String fundCode = "";

	private MultiItemTypeSupport<FundPerformanceModel> typeSelector;

	private SimpleListAdapter<FundPerformanceModel> performanceAdapter;

	private XListView listView;

	private ArrayList<FundPerformanceModel> performances = new ArrayList<FundPerformanceModel>(1);

	/**
	 * Rows of the latest initial load or refresh, rebuilt on each replace; appended rows go only
	 * to the adapter.
	 */
	private ArrayList<FundPerformanceModel> loadedPerformances = new ArrayList<FundPerformanceModel>(1);

	private String endDate = "";

	// i: 2000 = initial load, 2001 = refresh, 2002 = load more
	private void loadPerformances(final int i) {
		LogUtil.debug("", UserSession.LOG_TAG);
		// Only the initial load shows the loading indicator; refresh and load-more differ from it
		// only in how the result is applied.
		if (i == 2000) {
			showLoading();
		}
		Map<String, String> args = new HashMap<String, String>(4);
		// No paging arguments are sent, so load-more requests exactly the same data as a refresh
		// and appends it.
		args.put("endDate", endDate);
		args.put("fundCode", fundCode);
		args.put("javaMethod", "");
		String url = JsonRpc.buildRequest("1","product.fund_need_login_pass", args);
		runInBackground(new MapRequestTask(url, false) {

			@Override
			protected void onSuccess(Map<?, ?> result) {
				String dataString;
				try {
					// Rows arrive as a JSON string under lsList inside the result object; a
					// missing or malformed result goes to the catch and is reported as a failure.
					dataString = new JSONObject(result.get("result").toString()).getString("lsList");
				} catch (Exception e) {
				    sendEmptyMessage(3002);
					return;
				}
				List<FundPerformanceModel> schemas = JsonUtils.fromJsonList(dataString, FundPerformanceModel.class);
				// Any non-empty result is taken as complete: the initial load and refresh replace
				// the rows (3003), and load-more appends them (3001). An empty list is reported as
				// a failure.
				if (schemas.size() > 0) {
					if (i == 2000 || i == 2001) {
						sendMessageWithObject(3003, schemas);
					} else {
						sendMessageWithObject(3001, schemas);
					}
				}else{
				    sendEmptyMessage(3002);
				}
			}

			@Override
			protected void onFailure(Map<?, ?> errorResult) {
				sendEmptyMessage(3002);
				super.onFailure(errorResult);
			}
		});
	}

	// 3001: rows appended, 3002: load failed, 3003: list replaced
	@Override
	protected void handleOtherMessage(Message msg) {
	    // Each message first restores the list and stops both pull animations; the branch below
	    // then decides what stays visible.
	    listView.setVisibility(View.VISIBLE);
	    networkErrorView.setVisibility(View.GONE);
	    listView.stopRefresh();
        listView.stopLoadMore();
        // Pull-to-load is switched off after each successful load and switched back on only in the
        // failure branch.
        if(msg.what == 3001){
            performanceAdapter.addAll((List<FundPerformanceModel>)msg.obj);
            listView.setPullRefreshEnable(true);
            listView.setPullLoadEnable(false);
        }else if(msg.what == 3002){
            // A failure hides the list even when rows were loaded earlier, unlike the notice list,
            // which keeps them.
            networkErrorView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            listView.setPullRefreshEnable(true);
            listView.setPullLoadEnable(true);
        }else if(msg.what == 3003){
            loadedPerformances.clear();
            loadedPerformances.addAll((List<FundPerformanceModel>)msg.obj);
            performanceAdapter.replaceAll(loadedPerformances);
            listView.setPullRefreshEnable(true);
            listView.setPullLoadEnable(false);
        }
        hideLoading();
	}

	@Override
	public void onViewClicked(int viewId) {
		switch(viewId){
		// The retry control reruns the initial load with the loading indicator.
		case R.id.go_refresh_list:
		    loadPerformances(2000);
		    break;
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	@SuppressWarnings("unchecked")
	public void initAdapters() {
		// Style "1" selects the performance row layout; the view type is the style parsed as an
		// integer, and other styles map to layout 0.
		typeSelector = new MultiItemTypeSupport() {
			@Override
			public int getItemViewType(int position, Object item) {
				return viewTypeForModel(position, (FundPerformanceModel) item);
			}

			@Override
			public int getItemLayoutId(int position, Object item) {
				return layoutIdForModel(position, (FundPerformanceModel) item);
			}

			@Override
			public int getTypeCount() {
				return 1;
			}

			public int viewTypeForModel(int position, FundPerformanceModel item) {
				return Integer.parseInt(item.getStyle());
			}

			public int layoutIdForModel(int position, FundPerformanceModel item) {
				int layout = 0;
				switch (item.getStyle()) {
				case "1":
					layout = R.layout.fundperformancerate_item;
					break;
				}
				return layout;
			}
		};

		performanceAdapter = new SimpleListAdapter<FundPerformanceModel>(
				this, performances, typeSelector) {
			@Override
			protected void convert(ViewHolder viewHolder, FundPerformanceModel item) {
				try {
					switch (viewHolder.layoutId) {
					case R.layout.fundperformancerate_item:
						viewHolder.setText2(R.id.fund_term_show,item.getTermshow());
						// The text color depends only on whether the value text contains a minus
						// sign, so negative figures get one color and all others the other; the
						// same rule applies to the comparison rate below.
						if(item.getRose().contains("-")){
						    viewHolder.setTextColor2(R.id.fund_rose, Color.parseColor(""));
						}else{
						    viewHolder.setTextColor2(R.id.fund_rose, Color.parseColor(""));
						}
						viewHolder.setText2(R.id.fund_rose,item.getRose());						
						if(item.getHs300ratew().contains("-")){
						    viewHolder.setTextColor2(R.id.fund_double_rate, Color.parseColor(""));
						}else{
						    viewHolder.setTextColor2(R.id.fund_double_rate, Color.parseColor(""));
						}
						viewHolder.setText2(R.id.fund_double_rate,item.getHs300ratew());
						// Ranking and peer count are shown side by side: a ranking of 12 among 340
						// similar funds shows 12 and /340.
						viewHolder.setText2(R.id.fund_ranking,item.getRanking());
						viewHolder.setText2(R.id.fund_ranking_num, "/" + item.getSimilar_sum());
						break;
					default:
						break;
					}
				} catch (Exception ex) {
					// A binding exception is printed and skips the remaining setters for that row
					// only.
					ex.printStackTrace();
				}
			}
		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPageName("");
		if (getIntent() != null) {
			fundCode = getIntent().getStringExtra("fund_code");
			endDate = getIntent().getStringExtra("fund_endtime");
		}
		initAdapters();
		updateTitle("");
		networkErrorView = (LinearLayout) findViewById(R.id.fund_performance_network_error);
		listView = (XListView)findViewById(R.id.performance_list);
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		listView.setAdapter(performanceAdapter);
		// Pull-to-load starts disabled, and a successful load keeps it off.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(new XListView.IXListViewListener() {
            
            @Override
            public void onRefresh() {
                loadPerformances(2001);
            }
            
            @Override
            public void onLoadMore() {
                loadPerformances(2002);
            }
        });		
		bindClickListener(R.id.go_refresh_list);
		loadPerformances(2000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		AnalyticsFacade.setChannel("");
	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsFacade.setChannel("");
	}

}
