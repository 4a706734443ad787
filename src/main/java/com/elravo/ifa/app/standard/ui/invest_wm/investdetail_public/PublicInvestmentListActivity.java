/*
 * Shows the user's public fund holdings as a paged list with pull-down refresh and pull-up
 * load-more, fetched from a JSON-RPC service. onCreate reads the category extras, builds the views
 * and adapter in initViews, then calls requestList for the first page. The background callback
 * parses the page into the shared investments list and posts message 2002 on success or 3002 on
 * error. handleOtherMessage then chooses between the list, an empty panel linking to the product
 * list, and a retry panel, and sets whether pull-up stays enabled.
 */
package com.elravo.ifa.app.standard.ui.invest_wm.investdetail_public;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.MyInvestmentDetailModel;
import com.elravo.ifa.app.standard.model.MyInvestmentModel;
import com.elravo.ifa.app.standard.model.PageModel;
import com.elravo.ifa.app.standard.model.PendingItemModel;
import com.elravo.ifa.app.standard.piwik.PiwikTracking;
import com.elravo.ifa.app.standard.ui.MainActivity;
import com.elravo.king.framework.adapter.SimpleListAdapter;
import com.elravo.king.framework.adapter.ViewHolder;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.util.GsonUtil;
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

public class PublicInvestmentListActivity extends BaseHeadActivity{
	
	private PullToRefreshListView pullListView;
	private LinearLayout productListLayout;/*去产品列表*/
	private LinearLayout refreshLayout;/*去刷新*/
	
	List<MyInvestmentModel> investments = new ArrayList<MyInvestmentModel>();
	private SimpleListAdapter<MyInvestmentModel> investmentAdapter;
	
	/**
	 * Only the value "1" makes list rows open a detail screen. The same value is passed on to the
	 * history screen.
	 */
	private String displayCategory = "";//显示类型，是区分产品
	private String displayCategoryName = "";//显示类型名称
	private  List<PendingItemModel> pendingItems = new ArrayList<PendingItemModel>();//待处理记录
	
	String errorMessage;
	/**
	 * currentPage is the zero-based page index that requestList moves before each call and moves
	 * back when a load-more fails.
	 */
	PageModel pageModel = new PageModel();
	/**
	 * Becomes false when a page comes back with no items, which turns off pull-up in
	 * handleOtherMessage.
	 */
	boolean hasMore = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setPageName("公募资产列表");
		if (getIntent() != null) {
			displayCategory = getIntent().getStringExtra("display_category");
			displayCategoryName = getIntent().getStringExtra("display_categoryname");
		}
		
		initViews();
		
		requestList(2000);
	}
	/**
	 * 请求列表数据，已经考虑了刷新 和 加载更多的场景
	 * @param requestType 2000 首次加载，2002 刷新，2001 加载更多
	 */
	private void requestList(int requestType) {
		/*首次加载显示进度框*/
		if (requestType == 2000) {
			showLoading();
			pageModel.currentPage = 0;
		} else if (requestType == 2002) {
			pageModel.currentPage = 0;
		} else if (requestType == 2001) {
			pageModel.currentPage++;
		}
		
		// The request start comes from pageModel after currentPage has been set above, so a
		// load-more asks for the next page.
		HashMap<String, Object> params = new HashMap<String, Object>(4);
		params.put("javaMethod", "AC031");
		params.put("start", pageModel.getStart());
		params.put("limit", pageModel.limit);
		String request = JsonRpc.buildRequestWithSession(
				"1", "product.fund_need_login_pass", params);
		
		runInBackground(new MapRequestTask(request, false) {
			@Override
			protected void onSuccess(Map<?, ?> result) {
				List<MyInvestmentModel> temp;
				try {
					JSONObject res = new JSONObject(result.get("result").toString());
					String items = res.getString("items");
					temp = JsonUtils.fromJsonList(items, MyInvestmentModel.class);
					
					// The old rows are cleared only once a first load or refresh has parsed
					// correctly, so a failed refresh keeps the rows already shown.
					if (requestType == 2000 || requestType ==  2002) {
						investments.clear();
					}
					// Example: page 0 returns items, pull-up moves currentPage to 1, and page 1
					// returns zero items. hasMore goes false and the list allows pull-down only
					// until a later refresh returns items.
					if (temp.size() == 0)
						hasMore = false;
					else {
						hasMore = true;
					}
	                investments.addAll(temp);
	                
					sendEmptyMessage(2002);
					System.out.println();
				} catch (Exception e) {
					e.printStackTrace();
					errorMessage = "数据解析异常";
					// Undoes the increment made for this load-more, so the next pull-up asks for
					// the same page again. For example, 3 goes back to 2.
					if (requestType == 2001) {
						pageModel.currentPage--;
					}
					sendEmptyMessage(3002);
					
				}
				
			}
			
			@Override
			protected void onFailure(Map<?, ?> result) {
				// An empty message makes the 3002 handler skip the dialog, so only parse errors
				// show one.
				errorMessage = "";// 只刷新控件不弹提示
				if (requestType == 2001) {
					pageModel.currentPage--;
				}
				sendEmptyMessage(3002);// 因为要取消显示刷新headview
				super.onFailure(result);
			}
		});
	}
	private void initViews() {
		pullListView = (PullToRefreshListView) findViewById(R.id.list);
		productListLayout = (LinearLayout)findViewById(R.id.go_product_list_layout);
		refreshLayout = (LinearLayout)findViewById(R.id.go_refresh_layout);
		bindClickListener(R.id.go_product_list);
		bindClickListener(R.id.go_refresh_list);
		
		updateTitle(displayCategoryName);
		updateRightText("历史投资");
		bindClickListener(R.id.common_head_right);
		
		
		ListView listView = pullListView.getRefreshableView();
		
		investmentAdapter = new SimpleListAdapter<MyInvestmentModel>(this, R.layout.myinvestment_item, investments){

			@Override
			protected void convert(ViewHolder helper, MyInvestmentModel item) {
				try {
					helper.setText2(R.id.item_product_name, item.getFundname());
					helper.setText2(R.id.item_product_type, item.getFundCategoryDesc());
					helper.setText2(R.id.item_product_code, item.getFundcode());
					helper.setVisible(R.id.item_product_status_time, false);
					// Every text field is reset before it is filled, so a reused row view does not
					// keep the previous item's values.
					List<MyInvestmentDetailModel> details = JsonUtils.fromJsonList(item.getDetail(), MyInvestmentDetailModel.class);
					helper.setText2(R.id.item_user_invest_sign, "");
					helper.setText2(R.id.item_user_invest_num, "");
					helper.setText2(R.id.item_user_give_sign, "");
					helper.setText2(R.id.item_user_give_num, "");
					helper.setTextColor2(R.id.item_user_give_num, Color.parseColor("#693f3e"));
					// One detail fills only the first name/value pair. Two or more fill both
					// pairs, and any details after the second are ignored. A null or empty list
					// leaves both pairs blank.
					if(details != null){
						if(details.size() == 1){
							helper.setText2(R.id.item_user_invest_sign, details.get(0).getName());
							helper.setText2(R.id.item_user_invest_num, details.get(0).getValue());
						}else if(details.size() >= 2){
							helper.setText2(R.id.item_user_invest_sign, details.get(0).getName());
							helper.setText2(R.id.item_user_invest_num, details.get(0).getValue());
							helper.setText2(R.id.item_user_give_sign, details.get(1).getName());
							helper.setText2(R.id.item_user_give_num, details.get(1).getValue());
							// The second value's color comes from its style. "zero" and any
							// unknown style share the same default color as the reset above.
							if("zero".equals(details.get(1).getStyle())){
								helper.setTextColor2(R.id.item_user_give_num, Color.parseColor("#693f3e"));
							}else if("positive".equals(details.get(1).getStyle())){
								helper.setTextColor2(R.id.item_user_give_num, Color.parseColor("#e2332f"));
							}else if("negative".equals(details.get(1).getStyle())){
								helper.setTextColor2(R.id.item_user_give_num, Color.parseColor("#4da675"));
							}else{
								helper.setTextColor2(R.id.item_user_give_num, Color.parseColor("#693f3e"));
							}
						}
					}
					if(StringUtils.isEmpty(item.getPending())){
						helper.setVisible(R.id.item_bottom_layout, false);
						
					}else{
						/*显示第一条待处理记录*/
						try {
							// Only the first pending record is shown. An empty list hides the
							// bottom area. A parse error here is caught without changing the
							// bottom area's visibility.
							pendingItems = JsonUtils.fromJsonList(item.getPending(), PendingItemModel.class);
							if(pendingItems.size() > 0){
								helper.setVisible(R.id.item_bottom_layout, true);
								
								helper.setText2(R.id.item_product_status, "待生效");
								helper.setText2(R.id.item_product_status_num, pendingItems.get(0).getName() +" "+pendingItems.get(0).getValue());
							}else{
								helper.setVisible(R.id.item_bottom_layout, false);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		};
		
		listView.setAdapter(investmentAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MyInvestmentModel temp = (MyInvestmentModel) parent.getAdapter().getItem(position);
				// Rows do nothing for any other category. The tapped item is passed to the detail
				// screen as a JSON string.
				if("1".equals(displayCategory)){
					Intent intent = new Intent(PublicInvestmentListActivity.this, InvestPublicProjectDetailActivity.class);
					intent.putExtra("item_detail", GsonUtil.toJson2(temp));
					startActivity(intent);
				}
			}
		});

		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 下拉刷新
				requestList(2002);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 加载更多
				requestList(2001);
			}

		});
	}
	@Override
	protected boolean hasLocalData() {
		// 结束刷新状态
		pullListView.onRefreshComplete();
		// Ends any running pull-to-refresh animation and returns false.
		return false;
	}
	
	@Override
	protected void handleOtherMessage(Message msg) {
		// Starts from the default state, with the list shown and the retry panel hidden, before
		// each message code changes it.
		hideLoading();
		pullListView.setVisibility(View.VISIBLE);
		refreshLayout.setVisibility(View.GONE);
		if (2002 == msg.what) {
			// With no rows after a successful load, the product-list panel replaces the list. The
			// early return skips ending the refresh animation and updating the pull mode.
			if (investments == null || investments.size() == 0) {
				pullListView.setVisibility(View.GONE);
				productListLayout.setVisibility(View.VISIBLE);
				refreshLayout.setVisibility(View.GONE);
				return;
			} else {
				investmentAdapter.replaceAll(investments);
			}
		}else if (3002 == msg.what) {
			// The retry panel is shown only when nothing has been loaded. Otherwise the earlier
			// rows stay visible.
			if(investments == null || investments.size() == 0){
				pullListView.setVisibility(View.GONE);
				productListLayout.setVisibility(View.GONE);
				refreshLayout.setVisibility(View.VISIBLE);
			} 
			if (!StringUtils.isEmpty(errorMessage)) {
				showMessageDialog("提示", errorMessage);
			}
		}
		pullListView.onRefreshComplete();
		// PULL_FROM_START leaves only pull-down refresh. BOTH also lets pull-up call
		// requestList(2001).
		if (!hasMore) {
			pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		} else {
			pullListView.setMode(PullToRefreshBase.Mode.BOTH);
		}
	}
	@Override
	public void onViewClicked(int id) {
		switch (id) {
		//右侧跳转“历史投资”
		case R.id.common_head_right:
			// Records the tap before opening the history screen. That screen gets the same
			// category and a fixed title.
			PiwikTracking.trackPurchase("pubsubl", "history", null, "历史投资", null, null, null);
			Intent intent=new Intent();
			intent.setClass(PublicInvestmentListActivity.this, PublicInvestmentHistoryActivity.class);
			intent.putExtra("display_category", displayCategory);
			intent.putExtra("display_categoryname", "历史投资");
			startActivity(intent);
			break;
		case R.id.go_refresh_list:
			// Reloads as a first load, so the progress indicator shows and paging starts again
			// from page 0.
			requestList(2000);
			break;
		case R.id.go_product_list:
			Intent intent2 = new Intent();
			intent2.setClass(PublicInvestmentListActivity.this, MainActivity.class);
			intent2.putExtra("pageFlag", "product");
			// CLEAR_TOP together with finish() leaves the main screen on top, opened on its
			// product page.
			intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent2);
			finish();
			break;
		}
	}
}
