/*
 * Shows two paged lists of fund trade records as the two pages of a ViewPager, with tab labels
 * above them; requests for the second list add tradeStatus "0". Every load goes through
 * requestPage(action): buildRequest moves the page counters and builds a JSON-RPC batch, a
 * background task merges the reply into recordsOne/recordsTwo, and handleOtherMessage, keyed by
 * the same action code, pushes those lists into the adapters and ends the pull-to-refresh. Code
 * 9000 loads both tabs from page 0, 9001/9002 append the next page of tab one/two, 9003/9004
 * reload one tab, and 9005 reports failure. Reply parts with id "6000" feed tab one and "6001"
 * feed tab two.
 */
package com.elravo.ifa.app.standard.ui.invest_wm.investdetail_public;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.PageModel;
import com.elravo.ifa.app.standard.model.PublicTradeListModel;
import com.elravo.ifa.app.standard.model.TradeUnpaidModel;
import com.elravo.king.framework.adapter.MultiItemTypeSupport;
import com.elravo.king.framework.adapter.SimpleListAdapter;
import com.elravo.king.framework.adapter.ViewHolder;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.util.CommonUtil;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.JsonUtils;
import com.elravo.king.framework.util.StringUtils;
import com.elravo.king.framework.widget.Indicator;
import com.elravo.king.framework.widget.pulltorefresh.PullToRefreshBase;
import com.elravo.king.framework.widget.pulltorefresh.PullToRefreshListView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 交易记录
 */
public class PublicTradeRecordActivity extends BaseHeadActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private TextView tabOne;
	private TextView tabTwo;
	private Indicator indicator;
	private RelativeLayout tabTwoLayout;
	private ListView listViewOne;
	private ListView listViewTwo;
	private ViewPager viewPager;
	private PullToRefreshListView refreshOne;
	private PullToRefreshListView refreshTwo;
	/**
	 * Holds the two inflated list pages in tab order; the pager adapter hands them out by index.
	 */
	private ArrayList<View> pageViews = new ArrayList<View>(2);

	private TradeUnpaidModel unpaidModel;

	private SimpleListAdapter<PublicTradeListModel> tabOneAdapter;
	private SimpleListAdapter<PublicTradeListModel> tabTwoAdapter;

	// 解析后的响应: [0] 错误码, [1] 错误信息, [2] 对话框标题
	String[] responseParts = new String[3];

	// 第一个选项卡的交易记录
	ArrayList<PublicTradeListModel> recordsOne = new ArrayList<PublicTradeListModel>();
	// 第二个选项卡的交易记录
	ArrayList<PublicTradeListModel> recordsTwo = new ArrayList<PublicTradeListModel>();
	// 当索引为0时的分页模型
	PageModel pagingOne = new PageModel();
	// 当索引为1时的分页模型
	PageModel pagingTwo = new PageModel();

	private int initialTab = 0; // 初始显示的tab索引

	/**
	 * Set per reply from whether that tab's page came back empty; handleOtherMessage allows
	 * pull-up loading only while the flag is true.
	 */
	boolean hasMoreOne = true;
	boolean hasMoreTwo = true;

	/**
	 * Stops both refresh indicators before reporting that there is no local data.
	 */
	@Override
	protected boolean hasLocalData() {
		refreshOne.onRefreshComplete();
		refreshTwo.onRefreshComplete();
		return false;
	}

	/**
	 * Fills one real record row; status "0" is colored yellow and any other value, including null,
	 * gray.
	 */
	private void bindRecordRow(ViewHolder holder, PublicTradeListModel model, int index) {

		holder.setText2(R.id.trade_type, model.getFundTypeShow());
		holder.setText2(R.id.trade_amount, model.getBuySum());
		holder.setText2(R.id.trade_name, model.getFundName());
		holder.setText2(R.id.trade_date, model.getOperateDate());
		holder.setText2(R.id.trade_state, model.getConfirmstat());

		String status = model.getStatus();
		if ("0".equals(status)) {
			holder.setTextColor2(R.id.trade_state, getResources().getColor(R.color.common_yellow));
		} else {
			holder.setTextColor2(R.id.trade_state, getResources().getColor(R.color.common_gray_999));
		}
	}

	/**
	 * msg.what is the action code that requestPage sent. 9000 refreshes both adapters, 9001/9003
	 * only tab one, 9002/9004 only tab two, and 9005 toasts responseParts[1] if non-empty and
	 * stops both spinners. hideLoading runs for every code because 9000 showed the overlay.
	 */
	@Override
	protected void handleOtherMessage(Message msg) {
		hideLoading();
		switch (msg.what) {
			case 9000:
				tabOneAdapter.replaceAll(recordsOne);
				tabTwoAdapter.replaceAll(recordsTwo);
				refreshOne.onRefreshComplete();
				refreshTwo.onRefreshComplete();
				break;

			case 9005:
				if (!StringUtils.isEmpty(responseParts[1])) {
					showShortToast(responseParts[1]);
				}
				refreshOne.onRefreshComplete();
				refreshTwo.onRefreshComplete();
				break;
			case 9001:
				tabOneAdapter.replaceAll(recordsOne);
				refreshOne.onRefreshComplete();
				break;
			case 9002:
				tabTwoAdapter.replaceAll(recordsTwo);
				refreshTwo.onRefreshComplete();
				break;
			case 9003:
				tabOneAdapter.replaceAll(recordsOne);
				refreshOne.onRefreshComplete();
				break;
			case 9004:
				tabTwoAdapter.replaceAll(recordsTwo);
				refreshTwo.onRefreshComplete();
				break;
		}

		// Recomputed after every message: once a tab gets an empty page, e.g. a 9001 reply with no
		// items, that list allows only pull-down until a later reply has data.
		if (!hasMoreOne) {
			refreshOne.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		} else {
			refreshOne.setMode(PullToRefreshBase.Mode.BOTH);
		}

		if (!hasMoreTwo) {
			refreshTwo.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		} else {
			refreshTwo.setMode(PullToRefreshBase.Mode.BOTH);
		}

	}

	/**
	 * buildRequest runs on the calling thread before the task starts, so page counters change, and
	 * for 9000 the overlay shows, at once. requestType is captured so the callbacks can revert the
	 * page and name the message.
	 */
	private void requestPage(int action) {
		final int requestType = action;
		String request = buildRequest(requestType);
		runInBackground(new ListRequestTask(request, false) {

			@Override
			protected void onDataLoaded(List<JSONObject> results) {

				try {
					List<PublicTradeListModel> list1 = null;
					List<PublicTradeListModel> list2 = null;

					// If handleErrorCode returns true, this callback sends no message, so the
					// lists and the refresh views stay as they were.
					responseParts = CommonUtil.parseResult(results);
					if (!handleErrorCode(responseParts[0])) {

						// An empty message means success and the parts are parsed. A non-empty one
						// goes to the dialog branch below.
						if (StringUtils.isEmpty(responseParts[1])) {
							for (JSONObject json : results) {
								String id = json.getString("id");
								JSONObject result = json.optJSONObject("result");
								// Any code other than "00000" in any part stops processing. The
								// part's message is stripped of HTML for the toast, the page step
								// is undone, 9005 is sent, and the remaining parts are skipped.
								Object code = result.get("code");
								if (!"00000".equals(code)) {
									String message = Html.fromHtml(result.getString("message")).toString();
									responseParts[1] = message;
									revertPage(requestType);
									sendEmptyMessage(9005);
									return;
								}

								// The value is discarded, but getJSONObject throws when "pager" is
								// missing, which sends the reply to the JSONException branch.
								result.getJSONObject("pager");
								String items = result.getString("items");
								// The part's id picks the tab; a null or empty list clears that
								// tab's has-more flag.
								switch (id) {
									case "6000":
										list1 = JsonUtils.fromJsonList(items, PublicTradeListModel.class);
										if (list1 == null || list1.size() == 0) {
											hasMoreOne = false;
										} else {
											hasMoreOne = true;
										}
										break;
									case "6001":
										list2 = JsonUtils.fromJsonList(items, PublicTradeListModel.class);
										if (list2 == null || list2.size() == 0) {
											hasMoreTwo = false;
										} else {
											hasMoreTwo = true;
										}
										break;
								}
							}
							// 9000 replaces both lists, 9001/9002 append to one, and 9003/9004
							// replace one.
							switch (requestType) {
								case 9000:
									recordsOne.clear();
									recordsTwo.clear();
									if (list1 != null) recordsOne.addAll(list1);
									if (list2 != null) recordsTwo.addAll(list2);
									break;
								case 9001:
									if (list1 != null) recordsOne.addAll(list1);
									break;
								case 9002:
									if (list2 != null) recordsTwo.addAll(list2);
									break;
								case 9003:
									recordsOne.clear();
									if (list1 != null) recordsOne.addAll(list1);
									break;
								case 9004:
									recordsTwo.clear();
									if (list2 != null) recordsTwo.addAll(list2);
									break;
							}

							// 如果集合中无数据,添加一条空记录
							if (recordsOne.size() == 0) {
								PublicTradeListModel recordModel = new PublicTradeListModel();
								recordModel.trade_no = true;
								recordsOne.add(recordModel);
							}
							if (recordsTwo.size() == 0) {
								PublicTradeListModel recordModel = new PublicTradeListModel();
								recordModel.trade_no = true;
								recordsTwo.add(recordModel);
							}
							// The message code equals the request action, so the handler refreshes
							// only the adapters this request changed.
							sendEmptyMessage(requestType);
						} else {
							// The dialog shows the message, then it is cleared so the 9005 handler
							// does not toast it again.
							String errorDescribe = responseParts[1];
							showResultDialog(responseParts[2], errorDescribe);
							responseParts[1] = "";
							revertPage(requestType);
							sendEmptyMessage(9005);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A malformed reply is reported through the same 9005 path with a generic
					// failure text.
					responseParts[1] = "数据请求失败";
					revertPage(requestType);
					sendEmptyMessage(9005);
				}
			}

			@Override
			protected void onEmptyResult() {
				// Cleared so the 9005 handler shows no toast for an empty result.
				responseParts[1] = "";
				revertPage(requestType);
				sendEmptyMessage(9005);
				super.onEmptyResult();
			}

		});
	}

	/**
	 * Only load-more actions advanced a counter, so only they are rolled back. E.g. a failed 9001
	 * that asked for page 2 returns currentPage to 1, so the next pull-up asks for page 2 again.
	 * Refresh actions reset to 0 and need no rollback.
	 */
	private void revertPage(int action) {
		if (action == 9001) {
			pagingOne.currentPage--;
		} else if (action == 9002) {
			pagingTwo.currentPage--;
		}
	}

	/**
	 * Fills three parallel lists, one entry per call: request id, session key and body.
	 * JsonRpc.buildBatchRequest joins them, so every case adds the same number of entries to each
	 * list.
	 */
	private String buildRequest(int action) {
		List<String> codeList = new ArrayList<String>(2); // 存放请求标识
		List<String> sessionList = new ArrayList<String>(2);
		List<Map<String, Object>> bodyMapList = new ArrayList<Map<String, Object>>(2); // 存放body

		Map<String, Object> bodyMap;

		switch (action) {
			case 9000:  //刷新触发
				// Only the full load shows the loading overlay; pull gestures already show their
				// own spinner.
				showLoading();
				pagingOne.currentPage = 0;
				pagingTwo.currentPage = 0;
				codeList.add("6000");
				codeList.add("6001");
				sessionList.add("product.fund_need_login_pass");
				sessionList.add("product.fund_need_login_pass");
				bodyMap = new HashMap<String, Object>(3);
				bodyMap.put("javaMethod", "AH005");
				bodyMap.put("start", pagingOne.getStart());
				bodyMap.put("limit", pagingOne.limit);
				bodyMapList.add(bodyMap);

				bodyMap = new HashMap<String, Object>(3);
				bodyMap.put("javaMethod", "AH005");
				bodyMap.put("start", pagingTwo.getStart());
				bodyMap.put("limit", pagingTwo.limit);
				bodyMap.put("tradeStatus", "0");
				bodyMapList.add(bodyMap);
				break;
			case 9001: //加载更多
				// The counter goes up before the body is built, so "start" points at the next
				// page; revertPage undoes this if the request fails.
				pagingOne.currentPage++;
				codeList.add("6000");
				sessionList.add("product.fund_need_login_pass");
				bodyMap = new HashMap<String, Object>(2);
				bodyMap.put("javaMethod", "AH005");
				bodyMap.put("start", pagingOne.getStart());
				bodyMap.put("limit", pagingOne.limit);
				bodyMapList.add(bodyMap);
				break;
			case 9002: //加载更多
				pagingTwo.currentPage++;
				codeList.add("6001");
				sessionList.add("product.fund_need_login_pass");
				bodyMap = new HashMap<String, Object>(3);
				bodyMap.put("javaMethod", "AH005");
				bodyMap.put("start", pagingTwo.getStart());
				bodyMap.put("limit", pagingTwo.limit);
				bodyMap.put("tradeStatus", "0");
				bodyMapList.add(bodyMap);
				break;
			case 9003: //下拉刷新
				pagingOne.currentPage = 0;
				codeList.add("6000");
				sessionList.add("product.fund_need_login_pass");
				bodyMap = new HashMap<String, Object>(2);
				bodyMap.put("javaMethod", "AH005");
				bodyMap.put("start", pagingOne.getStart());
				bodyMap.put("limit", pagingOne.limit);
				bodyMapList.add(bodyMap);
				break;
			case 9004: //下拉刷新
				pagingTwo.currentPage = 0;
				codeList.add("6001");
				sessionList.add("product.fund_need_login_pass");
				bodyMap = new HashMap<String, Object>(3);
				bodyMap.put("javaMethod", "AH005");
				bodyMap.put("start", pagingTwo.getStart());
				bodyMap.put("limit", pagingTwo.limit);
				bodyMap.put("tradeStatus", "0");
				bodyMapList.add(bodyMap);
				break;
		}
		String request = JsonRpc.buildBatchRequest(codeList, sessionList, bodyMapList);
		return request;
	}

	/**
	 * Reads the optional unpaid model and the starting tab from the intent. initViews must run
	 * before requestPage(9000), because the reply handlers use the adapters and refresh views it
	 * creates.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText("公募交易");

		setPageName("公募交易记录");

		if (getIntent().getSerializableExtra("unpaid") != null) { // 未付款
			unpaidModel = (TradeUnpaidModel) getIntent().getSerializableExtra("unpaid");
		}

		initialTab = getIntent().getIntExtra("tabindex", 0);
		getIntent().getStringExtra("PayValidate");
		initViews();
		requestPage(9000);
	}

	/**
	 * Both pages are inflated from the same layout, and each gets its own adapter backed directly
	 * by recordsOne or recordsTwo.
	 */
	private void initViews() {
		tabOne = (TextView) findViewById(R.id.tab_one);
		tabTwo = (TextView) findViewById(R.id.tab_two);
		tabTwoLayout = (RelativeLayout) findViewById(R.id.rl_tab_two);
		viewPager = (ViewPager) findViewById(R.id.container);
		indicator = (Indicator) findViewById(R.id.indicator);

		// 点击选项卡,设置选中的列表
		tabOne.setOnClickListener(this);
		tabTwoLayout.setOnClickListener(this);

		// 填充tab内容
		View v1 = layoutInflater.inflate(R.layout.trade_record_list, null, false);
		View v2 = layoutInflater.inflate(R.layout.trade_record_list, null, false);

		refreshOne = (PullToRefreshListView) v1.findViewById(R.id.list);
		refreshTwo = (PullToRefreshListView) v2.findViewById(R.id.list);

		listViewOne = refreshOne.getRefreshableView();
		listViewTwo = refreshTwo.getRefreshableView();

		// Placeholder rows (trade_no true) use the empty-state layout with view type 1 and real
		// records use type 2, which matches the type count of 2.
		MultiItemTypeSupport<PublicTradeListModel> support = new MultiItemTypeSupport<PublicTradeListModel>() {
			@Override
			public int getItemLayoutId(int position, PublicTradeListModel t) {
				return t.trade_no ? R.layout.trade_record_no
						: R.layout.trade_record_list_item;
			}

			@Override
			public int getTypeCount() {
				return 2;
			}

			@Override
			public int getItemViewType(int position, PublicTradeListModel t) {
				return t.trade_no ? 1 : 2;
			}
		};

		tabOneAdapter = new SimpleListAdapter<PublicTradeListModel>(this,
				recordsOne, support) {
			@Override
			protected void convert(ViewHolder holder, PublicTradeListModel item) {
				// The divider is set to 0 when the placeholder is shown so the empty state has no
				// line, and back to 1 once real rows are bound.
				switch (holder.layoutId) {
					case R.layout.trade_record_list_item:
						listViewOne.setDividerHeight(1);
						bindRecordRow(holder, item, 0);
						break;
					case R.layout.trade_record_no:
						listViewOne.setDividerHeight(0);
						break;
				}
			}
		};

		tabTwoAdapter = new SimpleListAdapter<PublicTradeListModel>(this,
				recordsTwo, support) {
			@Override
			protected void convert(ViewHolder holder, PublicTradeListModel item) {
				switch (holder.layoutId) {
					case R.layout.trade_record_list_item:
						listViewTwo.setDividerHeight(1);
						bindRecordRow(holder, item, 1);
						break;
					case R.layout.trade_record_no:
						listViewTwo.setDividerHeight(0);
						break;
				}
			}
		};

		listViewOne.setAdapter(tabOneAdapter);
		listViewTwo.setAdapter(tabTwoAdapter);

		listViewOne.setOnItemClickListener(this);
		listViewTwo.setOnItemClickListener(this);

		// On tab one, pull-down reloads page 0 (9003) and pull-up fetches the next page (9001);
		// tab two does the same with 9004 and 9002.
		refreshOne
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
						// 下拉刷新
						requestPage(9003);
					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
						// 加载更多
						requestPage(9001);
					}
				});
		refreshTwo
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
						// 下拉刷新
						requestPage(9004);
					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
						// 加载更多
						requestPage(9002);
					}
				});

		pageViews.clear();
		pageViews.add(v1);
		pageViews.add(v2);

		// Adds and removes the same two cached views instead of creating new ones;
		// isViewFromObject compares by identity because instantiateItem returns the view itself.
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView(pageViews.get(position));
			}

			@Override
			public int getCount() {
				return pageViews.size();
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View view = pageViews.get(position);
				container.addView(view);
				return view;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
		});

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateTabColors(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
			                           int positionOffsetPixels) {
				// Moves the indicator under the tabs while pages are dragged, only for indices
				// that have a page.
				if (position < pageViews.size()) {
					indicator.setScrollPosition(position, positionOffset);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		// 初始显示某个选项卡
		viewPager.setCurrentItem(initialTab);
		updateTabColors(initialTab);
	}

	/**
	 * 根据索引设置选项卡文字颜色
	 */
	private void updateTabColors(int position) {
		if (position == 0) {
			tabOne.setTextColor(getResources().getColor(R.color.com_main_A));
			tabTwo.setTextColor(getResources()
					.getColor(R.color.com_font_A));
		} else if (position == 1) {
			tabTwo.setTextColor(getResources().getColor(R.color.com_main_A));
			tabOne.setTextColor(getResources()
					.getColor(R.color.com_font_A));
		} else if (position == 2) {
			tabOne.setTextColor(getResources()
					.getColor(R.color.com_font_A));
			tabTwo.setTextColor(getResources()
					.getColor(R.color.com_font_A));
		}
	}

	/**
	 * Tab two listens on its surrounding layout, so a tap anywhere in that area switches pages.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tab_one:
				viewPager.setCurrentItem(0);
				updateTabColors(0);
				break;
			case R.id.rl_tab_two:
				viewPager.setCurrentItem(1);
				updateTabColors(1);
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Gets the row through the list's own adapter, so position is read by the same adapter the
	 * ListView uses. Placeholder rows and rows whose enable value is "0" do nothing; others open
	 * the detail screen with orderId and applyserial.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		PublicTradeListModel info = (PublicTradeListModel) parent.getAdapter().getItem(position);
		if (info.trade_no || "0".equals(info.getEnable())) {
			// 置灰不可用,不跳转
		} else {
			Intent intent = new Intent(this, PublicTradeDetailActivity.class);
			intent.putExtra("orderId", info.getOrderId());
			intent.putExtra("applyserial", info.getApplyserial());
			startActivityForResult(intent, 0);
		}
	}
}
