/*
 * Shows a paged, pull-to-refresh list of historical net values for the subProductId taken from the
 * intent. loadData takes a mode code (2000 first load, 2001 next page, 2002 pull-down refresh),
 * sets pageInfo.currentPage to match, and runs an "order.asset_value" JSON-RPC request in the
 * background. The response either replaces or appends to items and sends message 2002, 3001 or
 * 3002. handleOtherMessage turns that message into a banner update, an adapter refresh, the end of
 * the refresh animation and the allowed pull directions. NetValueAdapter draws items through
 * NetValueHolder rows that are recycled via view tags.
 */
package com.elravo.ifa.app.standard.ui.invest;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.NetValueDetailModel;
import com.elravo.ifa.app.standard.model.NetValueListModel;
import com.elravo.ifa.app.standard.model.PageModel;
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

/**
 * 历史净值明细列表
 */
public class NetValueListActivity extends BaseHeadActivity {
	
	private PullToRefreshListView pullListView;
	private String subProductId;
	/**
	 * Last parsed response; its banner fills updateInfoView and its raw items list is converted
	 * into NetValueDetailModel rows.
	 */
	NetValueListModel listModel;
	/**
	 * Set just before message 3002 is sent; the handler shows it as a toast only when it is
	 * non-empty.
	 */
	String errorMessage;
	/**
	 * Backing list for NetValueAdapter; loadData fills it and handleOtherMessage tells the adapter
	 * it changed.
	 */
	ArrayList<NetValueDetailModel> items = new ArrayList<NetValueDetailModel>();
	PageModel pageInfo = new PageModel();
	
	
	
	private NetValueAdapter adapter;
	private TextView updateInfoView;

	private void loadData(final int i) {
		
		//i=2000首次加载   i=2001继续加载   i=2002下拉刷新
		if (i == 2000) {
			showLoading();
			// Only the first load shows the loading indicator; both the first load and pull-down
			// refresh restart at page 0.
			pageInfo.currentPage = 0;
		} else if (i == 2002) {
			pageInfo.currentPage = 0;
		} else if (i == 2001) {
			// The page is advanced before the request, so each failure path below decrements it
			// again and a retry asks for the same page.
			pageInfo.currentPage++;
		} 
		
		// The capacity of 3 matches the three parameters put below.
		HashMap<String, Object> params = new HashMap<String, Object>(3);

		// 起始位置
		params.put("start", pageInfo.getStart());
		// 每页条数
		params.put("limit", pageInfo.limit);
		
		params.put("subProductId", subProductId);
		
		String requestStr = JsonRpc.buildRequest("1", "order.asset_value", params);
		runInBackground(new MapRequestTask(requestStr,false) {
			@Override
			protected void onSuccess(Map<?, ?> result) {
				
				try {
					JSONObject jsonObject = new JSONObject(result.get("result").toString());
					listModel = JsonUtils.fromJson(jsonObject,NetValueListModel.class);
					JSONObject pagerObj = jsonObject.getJSONObject("pager");
					// Total record count from the server's pager, used below to detect when every
					// page has been loaded.
					pageInfo.count=Integer.parseInt(pagerObj.get("count").toString());
					
					
					List<NetValueDetailModel> models = JsonUtils.fromJsonList(listModel.items,NetValueDetailModel.class);
					if (models!=null) {
						if (i == 2000
								||i == 2002) {
							// Modes 2000 and 2002 replace the list, while 2001 appends the new
							// page to the rows already shown.
							items.clear();
						} 
						
						items.addAll(models);
						
						//判断是否数据已加载完毕
			        	if(pageInfo.getCurrentCount()>=pageInfo.count){
			        		sendEmptyMessage(3001);
			        	}else{
			        		sendEmptyMessage(2002);
			        	}
					}else{
						if (i == 2001) {
							// A null list counts as a failure and undoes the page advance made for
							// mode 2001.
							pageInfo.currentPage--;
						}
						errorMessage="数据请求异常";
						sendEmptyMessage(3002);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (i == 2001) {
						pageInfo.currentPage--;
					}
					errorMessage="数据请求异常";
					sendEmptyMessage(3002);
				}
			}
			
			@Override
			protected void onFailure(Map<?, ?> result) {
				if (i == 2001) {
					pageInfo.currentPage--;
				}
				// Left empty so the handler shows no toast for a network failure; super.onFailure
				// still runs afterwards.
				errorMessage="";
				sendEmptyMessage(3002);
				super.onFailure(result);
			}
		});
	}
	
	private LayoutInflater inflater;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater=LayoutInflater.from(this);
		setTitleText("历史净值明细");
		setPageName("历史净值明细");
		subProductId=getIntent().getStringExtra("subProductId");
		initViews();
		loadData(2000);
	}

	private void initViews() {
		
		updateInfoView=(TextView) findViewById(R.id.netvalue_updateInfo);
		pullListView = (PullToRefreshListView) findViewById(R.id.worth_list);
		ListView netListView=pullListView.getRefreshableView();
		adapter=new NetValueAdapter();
		netListView.setAdapter(adapter);
		
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData(2002);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData(2001);
			}
		});
	}
	
	class NetValueHolder{
		TextView dateView;
		TextView unitView;
		TextView totalView;
		
		public NetValueHolder(View view) {
			dateView=(TextView) view.findViewById(R.id.netvalue_date);
			unitView=(TextView) view.findViewById(R.id.netvalue_unit);
			totalView=(TextView) view.findViewById(R.id.netvalue_total);
		}
	}

	@Override
	protected void handleOtherMessage(Message msg) {
		// Runs for every message, including refreshes where showLoading was never called.
		hideLoading();
		switch (msg.what) {
			case 2002:
					if(listModel!=null){
						updateInfoView.setText(listModel.banner);
					}
					adapter.notifyDataSetChanged();
					pullListView.onRefreshComplete();
					// More pages remain, so both pull directions are enabled.
					pullListView.setMode(PullToRefreshBase.Mode.BOTH);
				break;
			case 3001:
				if(listModel!=null){
					updateInfoView.setText(listModel.banner);
				}
				adapter.notifyDataSetChanged();
				pullListView.onRefreshComplete();
				pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				break;
			case 3002:
				if(!StringUtils.isEmpty(errorMessage)){
					this.showShortToast(errorMessage);
				}
				pullListView.onRefreshComplete();
				// After an error both directions are re-enabled, so the user can retry either
				// refresh or paging.
				pullListView.setMode(PullToRefreshBase.Mode.BOTH);
				break;
			default:
		}
	}

	@Override
	protected boolean hasLocalData() {
		// Ends any running refresh animation, then always reports that there is no local data.
		this.pullListView.onRefreshComplete();
 		return false;
	}
	
	class NetValueAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return NetValueListActivity.this.items == null ? 0 : NetValueListActivity.this.items.size();
		}

		@Override
		public Object getItem(int index) {
			// An index past the end returns null instead of throwing.
			return NetValueListActivity.this.items.size() > index ? NetValueListActivity.this.items.get(index) : null;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			if (index >= getCount()) {
				return null;
			}

			NetValueHolder holder;
			if (convertView == null) {
				// Inflated without a parent; the holder is stored in the view's tag so recycled
				// rows skip the findViewById lookups.
				convertView = inflater.inflate(R.layout.netvalue_list_item, null, false);
				holder = new NetValueHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (NetValueHolder) convertView.getTag();
			}

			// Date, unit value and accumulated value are shown exactly as received, with no
			// formatting.
			NetValueDetailModel model=items.get(index);
			holder.dateView.setText(model.date);
			holder.unitView.setText(model.unitValue);
			holder.totalView.setText(model.accValue);

			return convertView;
		}

	}
}
