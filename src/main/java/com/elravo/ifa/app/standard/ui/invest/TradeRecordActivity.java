/*
 * Shows the user's trade records in three swipeable pages: all trades, in-progress (unpaid) trades
 * and unconfirmed redemptions. Each page is a pull-to-refresh list. Every load or paging action is
 * identified by an operation code. buildRequest turns that code into a batched JSON-RPC request,
 * and requestData sends it and merges the parsed items into the matching backing list.
 * handleOtherMessage then pushes the lists into their adapters, ends the refresh spinners and
 * decides whether pulling up for more is still allowed. Tab taps, page swipes and selectTab keep
 * the pager, tab colours and tracking in step, while dispatcher events update the badge counts on
 * the second and third tabs.
 */
package com.elravo.ifa.app.standard.ui.invest;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.PageModel;
import com.elravo.ifa.app.standard.model.RotateModel;
import com.elravo.ifa.app.standard.model.TradeListModel;
import com.elravo.ifa.app.standard.model.TradeUnpaidModel;
import com.elravo.ifa.app.standard.piwik.PiwikTracking;
import com.elravo.ifa.app.standard.ui.MainActivity;
import com.elravo.ifa.app.standard.ui.invest_wm.investdetail_public.PublicTradeRecordActivity;
import com.elravo.king.framework.adapter.MultiItemTypeSupport;
import com.elravo.king.framework.adapter.SimpleListAdapter;
import com.elravo.king.framework.adapter.ViewHolder;
import com.elravo.king.framework.app.BaseActivity;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.util.CommonUtil;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.JsonUtils;
import com.elravo.king.framework.util.StringUtils;
import com.elravo.king.framework.widget.Indicator;
import com.elravo.king.framework.widget.pulltorefresh.PullToRefreshBase;
import com.elravo.king.framework.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 交易记录
 */
public class TradeRecordActivity extends BaseHeadActivity implements InvestEventListener, View.OnClickListener, AdapterView.OnItemClickListener {
	private ViewPager viewPager;
    private boolean redemptionTabSelected = false;
	private PullToRefreshListView allRecordList;
	private PullToRefreshListView unpaidRecordList;
    private PullToRefreshListView redemptionRecordList;
	private ListView allListView;
	private ListView unpaidListView;
    private ListView redemptionListView;
	/**
	 * Holds the three page roots in tab order. The pager adapter serves them by position, so
	 * indexes 0, 1 and 2 must match the tabs handled in onClick and selectTab.
	 */
	private ArrayList<View> pageViews = new ArrayList<>(2);
	private SimpleListAdapter<TradeListModel> allAdapter;
	private SimpleListAdapter<TradeListModel> unpaidAdapter;
    private SimpleListAdapter<TradeListModel> redemptionAdapter;
	private TextView tabOneText;
	private TextView tabTwoText;
    private TextView tabThreeText;
	private TextView tipsPoint;
    private TextView tipsPointThree;
	private TextView headRightText; 
	private RelativeLayout tabTwoLayout;
    private RelativeLayout tabThreeLayout;
	private Indicator tabIndicator;
	/**
	 * Backing lists for the three pages. After each successful load, each list holds at least one
	 * entry: when the server returns no rows, a single entry with trade_no set stands in for the
	 * empty state and selects the no-records layout.
	 */
	ArrayList<TradeListModel> allTrades = new ArrayList<TradeListModel>();
	ArrayList<TradeListModel> unpaidTrades = new ArrayList<>();
    ArrayList<TradeListModel> redemptionTrades = new ArrayList<>();

	/**
	 * Paging state per list. buildRequest resets currentPage to 0 on a refresh and increments it
	 * for a next page. count is taken from the response pager, so handleOtherMessage can tell
	 * whether more rows remain.
	 */
	PageModel allPage = new PageModel();
	PageModel unpaidPage = new PageModel();
    PageModel redemptionPage = new PageModel();

	/**
	 * Parsed result of the last response. Index 0 goes to handleErrorCode, and index 1 is a
	 * business error message that is empty when there is none. Index 2 is passed with that message
	 * to showResultDialog. Index 1 is also what the 9005 handler shows as a toast.
	 */
	String[] resultFields = new String[3];

	/**
	 * Optional model passed in by the caller; its num field sets the second tab's badge once the
	 * first full load arrives.
	 */
	private TradeUnpaidModel unpaidModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText("交易记录");
		updateRightText("公募交易");
		setPageName("交易记录");
		// The extra is optional; without it unpaidModel stays null and the 9000 handler leaves the
		// badge untouched.
		if (getIntent().getSerializableExtra("unpaid") != null) {
			unpaidModel = (TradeUnpaidModel) getIntent().getSerializableExtra("unpaid");
		}
		// Read before initViews, which opens the pager at this index; a missing extra opens the
		// first page.
		initialTab = getIntent().getIntExtra("tabindex", 0);
		// When PayValidate is "1", back returns to MainActivity on its invest page instead of the
		// previous screen. FLAG_ACTIVITY_CLEAR_TOP drops activities stacked above an existing
		// MainActivity, and finish closes this one.
		if ("1".equals(getIntent().getStringExtra("PayValidate"))) {
			setBackListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(TradeRecordActivity.this, MainActivity.class);
					intent.putExtra("pageFlag", "invest");
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}
			});
		}
		initViews();
		// Registered here and removed in onDestroy, so badge events reach this screen only while
		// it exists.
		InvestEventDispatcher.getInstance().addListener(this);
		// Operation 9000 loads the first page of all three lists in one batched request.
		requestData(9000);
	}

	@Override
	protected boolean hasLocalData() {
		// Stops the first two lists' refresh spinners, then returns false so no local data is
		// reported.
		allRecordList.onRefreshComplete();
		unpaidRecordList.onRefreshComplete();
		return false;
	}

	@Override
	public void onClick(View v) {
		// The first tab and the two tab layouts move the pager and also call selectTab directly.
		// The page-change listener calls selectTab again when the page actually changes.
		switch (v.getId()) {
		case R.id.tab_one:
			viewPager.setCurrentItem(0);
			selectTab(0);
			break;
		case R.id.common_head_right:// 公募交易
            // Opens the public-offering trade record screen on its first tab.
            Intent intent_public=new Intent(this, PublicTradeRecordActivity.class);
            intent_public.putExtra("tabindex", 0);
            startActivity(intent_public);
			break;
		case R.id.rl_tab_two:
			// 切换tab
			viewPager.setCurrentItem(1);
			selectTab(1);
			break;
            case R.id.rl_tab_three:
                // 切换tab
                viewPager.setCurrentItem(2);
                selectTab(2);
                break;
		}

	}

	// 与服务器交互
	private void requestData(final int operation) {
		// Builds the request for the operation and runs it. The operation code is carried into the
		// callback, so the merge step and the final message know which lists to touch.
		String requestStr = buildRequest(operation);
		runInBackground(new BaseActivity.ListRequestTask(requestStr, false) {
			@Override
			protected void onEmptyResult() {
				// On an empty response the message field is cleared, so the 9005 handler shows no
				// toast but still stops every spinner.
				resultFields[1] = "";
				sendEmptyMessage(9005);
				super.onEmptyResult();
			}

			@Override
			protected void onDataLoaded(List<JSONObject> result) {

				try {
					// Splits the batch result into error code, message and a third field, as
					// described at resultFields.
					resultFields = CommonUtil.parseResult(result);

					// When handleErrorCode reports that it handled the code, nothing else is done
					// here.
					if (handleErrorCode(resultFields[0])) {

					} else if (!StringUtils.isEmpty(resultFields[1])) { // 业务异常
						String message = resultFields[1];
						showResultDialog(resultFields[2], message);
						// Cleared after the dialog is shown, so the 9005 handler does not also
						// toast the same message.
						resultFields[1] = "";
						sendEmptyMessage(9005);
					} else {
						// Only the lists whose request id appears in the batch are filled; the
						// others stay null.
						List allRecords = null;
						List unpaidRecords = null;
                        List redemptionRecords = null;

						JSONObject pager;
						JSONObject res;
						// Each batch entry is matched by the id set in buildRequest: 6000 for all
						// trades, 6001 for unpaid and 6002 for redemptions. The entry's pager
						// count replaces the stored total for that list.
						for (JSONObject response : result) {
							String id = response.getString("id");
							res = response.optJSONObject("result");
							pager = res.getJSONObject("pager");
							String items = res.getString("items");
                            switch (id) {
                                case "6000":
                                    // count is parsed from its string form, so the pager may carry
                                    // it as either a JSON number or a string.
                                    allPage.count = Integer.parseInt(pager.get("count").toString());
                                    allRecords = JsonUtils.fromJsonList(items, TradeListModel.class);
                                    break;
                                case "6001":
                                    unpaidPage.count = Integer.parseInt(pager.get("count").toString());
                                    unpaidRecords = JsonUtils.fromJsonList(items, TradeListModel.class);
                                    break;
                                case "6002":
                                    redemptionPage.count = Integer.parseInt(pager.get("count").toString());
                                    redemptionRecords = JsonUtils.fromJsonList(items, TradeListModel.class);
                                    break;
                            }
						}

						// Refresh operations (9000, 9003, 9004 and 9006) clear before adding, so
						// the list holds only the first page. Next-page operations (9001, 9002 and
						// 9007) append. Each case reads only the lists its request asked for. For
						// example, 9001 sends only id 6000, so only allRecords is used.
						switch (operation) {
						case 9000:
							allTrades.clear();
							unpaidTrades.clear();
							allTrades.addAll(allRecords);
							unpaidTrades.addAll(unpaidRecords);
							redemptionTrades.clear();
							redemptionTrades.addAll(redemptionRecords);
							break;
						case 9001:
							allTrades.addAll(allRecords);
							break;
						case 9002:
							unpaidTrades.addAll(unpaidRecords);
							break;
						case 9003:
							allTrades.clear();
							allTrades.addAll(allRecords);
							break;
						case 9004:
							unpaidTrades.clear();
							unpaidTrades.addAll(unpaidRecords);
							break;
                            case 9006:
                                redemptionTrades.clear();
                                redemptionTrades.addAll(redemptionRecords);
                                break;
                            case 9007:
                                redemptionTrades.addAll(redemptionRecords);
                                break;
						}
						// An empty list gets one trade_no entry so the adapter shows the
						// no-records layout; onItemClick ignores such entries. The clear on the
						// next refresh removes it again.
						if (allTrades.size() == 0) {
							TradeListModel unpaid = new TradeListModel();
							unpaid.trade_no = true;
							allTrades.add(unpaid);
						}
						if (unpaidTrades.size() == 0) {
							TradeListModel unpaid = new TradeListModel();
							unpaid.trade_no = true;
							unpaidTrades.add(unpaid);
						}
                        if (redemptionTrades.size() == 0) {
                            TradeListModel unpaid = new TradeListModel();
                            unpaid.trade_no = true;
                            redemptionTrades.add(unpaid);
                        }
						// UI updates happen in handleOtherMessage, keyed by the same operation
						// code.
						sendEmptyMessage(operation);
					}

				} catch (JSONException e) {
					// Malformed JSON ends as operation 9005, and this message is shown as a toast.
					resultFields[1] = "数据请求失败";
					sendEmptyMessage(9005);
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Returns the batched request for one operation code. Each id, operation name and params map
	 * is added at the same position, so the three lists must stay in step.
	 */
	private String buildRequest(int operation) {
		ArrayList<String> ids = new ArrayList<>(2);
		ArrayList<String> operations = new ArrayList<>(2);
		ArrayList<Map<String, Object>> params = new ArrayList<>(2);

		switch (operation) {
		// Initial load: all three page counters are reset to 0 before getStart is read, and three
		// calls are batched.
		case 9000:
			showLoading();
			allPage.currentPage = 0;
			unpaidPage.currentPage = 0;
            redemptionPage.currentPage = 0;

			ids.add("6000");
			ids.add("6001");
            ids.add("6002");
			operations.add("order.trade_record");
			operations.add("order.unpaid_transaction_list");
            operations.add("order.unconfirm_redemption_list");

			Map<String, Object> param1 = new HashMap<String, Object>(3);
			param1.put("start", allPage.getStart());
			param1.put("limit", allPage.limit);
			params.add(param1);

			Map<String, Object> param2 = new HashMap<String, Object>(3);
			param2.put("start", unpaidPage.getStart());
			param2.put("limit", unpaidPage.limit);
			// The unpaid list is requested with type locked in every case that asks for id 6001.
			param2.put("type", "locked");
			params.add(param2);

            Map<String, Object> param3 = new HashMap<String, Object>(2);
            param3.put("start", redemptionPage.getStart());
            param3.put("limit", redemptionPage.limit);
            params.add(param3);

			break;

		// Pull-down refresh of the unpaid list: the page is reset, then start is read from the
		// reset page.
		case 9004:
			unpaidPage.currentPage = 0;
			ids.add("6001");
			operations.add("order.unpaid_transaction_list");

			Map<String, Object> param9 = new HashMap<String, Object>(3);
			param9.put("start", unpaidPage.getStart());
			param9.put("limit", unpaidPage.limit);
			param9.put("type", "locked");
			params.add(param9);
			break;

		case 9003:
			allPage.currentPage = 0;
			ids.add("6000");
			operations.add("order.trade_record");

			Map<String, Object> param4 = new HashMap<String, Object>(2);
			param4.put("start", allPage.getStart());
			param4.put("limit", allPage.limit);
			params.add(param4);
			break;

		case 9002:
			// Pull-up on the unpaid list: currentPage is incremented before getStart is read, so
			// start is computed for the next page. For example, after the first page currentPage
			// goes from 0 to 1.
			unpaidPage.currentPage++;
			ids.add("6001");
			operations.add("order.unpaid_transaction_list");

			Map<String, Object> param5 = new HashMap<String, Object>(3);
			param5.put("start", unpaidPage.getStart());
			param5.put("limit", unpaidPage.limit);
			param5.put("type", "locked");
			params.add(param5);
			break;

		case 9001:
			allPage.currentPage++;
			ids.add("6000");
			operations.add("order.trade_record");

			Map<String, Object> param6 = new HashMap<String, Object>(2);
			param6.put("start", allPage.getStart());
			param6.put("limit", allPage.limit);
			params.add(param6);
			break;

            // Refresh (9006) and next page (9007) for redemptions mirror 9004 and 9002, but
            // without the type parameter.
            case 9006:
                redemptionPage.currentPage  = 0;

                ids.add("6002");
                operations.add("order.unconfirm_redemption_list");

                Map<String, Object> param7 = new HashMap<String, Object>(3);
                param7.put("start", redemptionPage.getStart());
                param7.put("limit", redemptionPage.limit);
                params.add(param7);

                break;
            case 9007:
                redemptionPage.currentPage++;
                ids.add("6002");
                operations.add("order.unconfirm_redemption_list");

                Map<String, Object> param8 = new HashMap<String, Object>(2);
                param8.put("start", redemptionPage.getStart());
                param8.put("limit", redemptionPage.limit);
                params.add(param8);
                break;
		}
		// An operation code not handled above adds no call to the batch.
		return JsonRpc.buildBatchRequest(ids, operations, params);
	}

	/**
	 * Looks up the header and tab views, inflates one list page per tab, and wires adapters,
	 * refresh listeners and item clicks. It then builds the pager and opens initialTab.
	 */
	private void initViews() {
		headRightText = (TextView) findViewById(R.id.common_head_right);
		headRightText.setOnClickListener(this);
        tabOneText = (TextView) findViewById(R.id.tab_one);
        tabTwoText = (TextView) findViewById(R.id.tab_two);
        tipsPoint = (TextView) findViewById(R.id.tips_point);
        tabTwoLayout = (RelativeLayout) findViewById(R.id.rl_tab_two);
        tabThreeLayout = (RelativeLayout)findViewById(R.id.rl_tab_three);
        tabThreeText = (TextView) findViewById(R.id.tab_three);
        tipsPointThree = (TextView) findViewById(R.id.tips_point_three);
		viewPager = (ViewPager) findViewById(R.id.container);
		tabIndicator = (Indicator) findViewById(R.id.indicator);

		tabOneText.setOnClickListener(this);
		tabTwoLayout.setOnClickListener(this);
        tabThreeLayout.setOnClickListener(this);

		// All three pages inflate the same layout, so each page's list is found by the same id
		// within its own root.
		View allTradeView = layoutInflater.inflate(R.layout.trade_record_list, null, false);
		View unpaidtTradeView = layoutInflater.inflate(R.layout.trade_record_list, null, false);
        View redemptionTradeView = layoutInflater.inflate(R.layout.trade_record_list, null);
		// 显示列表
		allRecordList = (PullToRefreshListView) allTradeView.findViewById(R.id.list);
		unpaidRecordList = (PullToRefreshListView) unpaidtTradeView.findViewById(R.id.list);
        redemptionRecordList = (PullToRefreshListView) redemptionTradeView.findViewById(R.id.list);

		allListView = allRecordList.getRefreshableView();
		unpaidListView = unpaidRecordList.getRefreshableView();
        redemptionListView = redemptionRecordList.getRefreshableView();

		// Real rows and the trade_no placeholder use different view types and layouts, so the list
		// keeps separate recycled views for each.
		MultiItemTypeSupport<TradeListModel> typeSupport = new MultiItemTypeSupport<TradeListModel>() {
			@Override
			public int getItemViewType(int position, TradeListModel item) {
				// Type 1 marks the placeholder row and type 2 a real trade.
				return item.trade_no ? 1 : 2;
			}

			@Override
			public int getItemLayoutId(int viewType, TradeListModel item) {
				return item.trade_no ? R.layout.trade_record_no : R.layout.trade_record_list_item;
			}

			@Override
			public int getTypeCount() {
				return 2;
			}
		};
		allAdapter = new SimpleListAdapter<TradeListModel>(this, allTrades, typeSupport) {

			@Override
			protected void convert(ViewHolder holder, TradeListModel item) {
				// The divider is turned off while the placeholder is shown and back on for real
				// rows, so the empty state has no divider line.
				switch (holder.layoutId) {
				case R.layout.trade_record_list_item:
					allListView.setDividerHeight(1);
					fillItemView(holder, item);
					break;
				case R.layout.trade_record_no:
					allListView.setDividerHeight(0);
					break;
				}
			}
		};
		unpaidAdapter = new SimpleListAdapter<TradeListModel>(this, allTrades, typeSupport) {
			@Override
			protected void convert(ViewHolder holder, TradeListModel item) {
				switch (holder.layoutId) {
				case R.layout.trade_record_list_item:
					unpaidListView.setDividerHeight(1);
					fillItemView(holder, item);
					break;
				case R.layout.trade_record_no:
					unpaidListView.setDividerHeight(0);
					break;
				}
			}
		};
        // A second, identical type mapping, used by the redemption adapter.
        MultiItemTypeSupport<TradeListModel> typeSupport2 = new MultiItemTypeSupport<TradeListModel>() {
            @Override
            public int getItemViewType(int position, TradeListModel item) {
                return item.trade_no ? 1 : 2;
            }

            @Override
            public int getItemLayoutId(int viewType, TradeListModel item) {
                return item.trade_no ? R.layout.trade_record_no : R.layout.trade_record_list_item;
            }

            @Override
            public int getTypeCount() {
                return 2;
            }
        };
        redemptionAdapter = new SimpleListAdapter<TradeListModel>(this, redemptionTrades, typeSupport2) {
            @Override
            protected void convert(ViewHolder holder, TradeListModel item) {
                switch (holder.layoutId) {
                    case R.layout.trade_record_list_item:
                        redemptionListView.setDividerHeight(1);
                        fillItemView(holder, item);
                        break;
                    case R.layout.trade_record_no:
                        redemptionListView.setDividerHeight(0);
                        break;
                }
            }
        };

		allListView.setAdapter(allAdapter);
		unpaidListView.setAdapter(unpaidAdapter);
        redemptionListView.setAdapter(redemptionAdapter);

		allListView.setOnItemClickListener(this);
		unpaidListView.setOnItemClickListener(this);
        redemptionListView.setOnItemClickListener(this);

		// Pull-down reloads the first page (9003) and pull-up fetches the next one (9001). The
		// unpaid list uses the same pairing with 9004/9002, and redemptions with 9006/9007.
		allRecordList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				requestData(9003);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				requestData(9001);
			}
		});
		unpaidRecordList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				requestData(9004);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				requestData(9002);
			}
		});

        redemptionRecordList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                requestData(9006);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                requestData(9007);
            }
        });

		pageViews.clear();
		pageViews.add(allTradeView);//全部
        pageViews.add(unpaidtTradeView);//进行中
		pageViews.add(redemptionTradeView);//待赎回确认


		// The pager serves the already-inflated pages, adding and removing the same view objects,
		// so each page keeps its list and adapter while off screen.
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View view = pageViews.get(position);
				container.addView(view);
				return view;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView(pageViews.get(position));
			}

			@Override
			public int getCount() {
				return pageViews.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// This works because instantiateItem returns the page view itself as the key
				// object.
				return view == object;
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int i) {
			}

			@Override
			public void onPageScrolled(int i, float v, int i1) {
				// Moves the tab underline by the scroll offset, but only for positions within the
				// page range.
				if (i < pageViews.size()) {
					tabIndicator.setScrollPosition(i, v);
				}
			}

			@Override
			public void onPageSelected(int i) {
				// Keeps tab colours and tracking in step with swipes as well as taps.
				selectTab(i);
                if(i==2){
                    redemptionTabSelected = true;
                }else{
                    redemptionTabSelected = false;
                }
			}
		});
		// No page change occurs when the initial index is 0, so selectTab is called directly to
		// colour the starting tab.
		viewPager.setCurrentItem(initialTab);
		selectTab(initialTab);
	}

	/**
	 * Binds one trade row. The top separator line shows only on the first row. An "orange" status
	 * style picks the accent colour for the status text, and any other value uses the regular font
	 * colour.
	 */
	private void fillItemView(ViewHolder holder, TradeListModel item) {
		holder.setVisible(R.id.line, holder.getPosition() == 0);
		holder.setText2(R.id.trade_type, item.transactionTypeName);
		holder.setText2(R.id.trade_amount, item.quantityDesc);
		holder.setText2(R.id.trade_name, item.productName);
		holder.setText2(R.id.trade_date, item.transactionTime);
		holder.setText2(R.id.trade_state, item.orderStatusDesc);
		if ("orange".equals(item.orderStatusStyle)) {
			holder.setTextColor2(R.id.trade_state, getResources().getColor(R.color.com_assist_A));
		} else {
			holder.setTextColor2(R.id.trade_state, getResources().getColor(R.color.com_font_B));
		}

	}

	/**
	 * Tab to open on start, from the tabindex extra: 0 is all trades, 1 in-progress and 2
	 * unconfirmed redemptions.
	 */
	private int initialTab = 0;

	/**
	 * tab选中相关事件
	 * 
	 * @param index
	 *            tab序号
	 */
	private void selectTab(int index) {
		// Highlights the chosen tab and resets the other two to the regular colour; each branch
		// also sends a tracking event.
		if (index == 0) {
			PiwikTracking.trackPurchase("traderec", "orderne", null, "全部", null, null, null);
			tabOneText.setTextColor(getResources().getColor(R.color.com_main_A));
			tabTwoText.setTextColor(getResources().getColor(R.color.com_font_A));
			tabThreeText.setTextColor(getResources().getColor(R.color.com_font_A));
		} else if(index ==1){
			PiwikTracking.trackPurchase("traderec", "ordering", null, "进行中", null, null, null);
			tabTwoText.setTextColor(getResources().getColor(R.color.com_main_A));
			tabOneText.setTextColor(getResources().getColor(R.color.com_font_A));
			tabThreeText.setTextColor(getResources().getColor(R.color.com_font_A));
		} else if (index ==2) {
		    PiwikTracking.trackPurchase("traderec", "orderne", null, "全部", null, null, null);
            tabOneText.setTextColor(getResources().getColor(R.color.com_font_A));
            tabTwoText.setTextColor(getResources().getColor(R.color.com_font_A));
            tabThreeText.setTextColor(getResources().getColor(R.color.com_main_A));
        }
	}

	@Override
	protected void handleOtherMessage(Message msg) {
		// Every message hides the loading indicator, including 9005, so a failed request does not
		// leave it showing.
		hideLoading();

		switch (msg.what) {
		// Full load: sets the second tab's badge from the passed-in model, hiding it when num is
		// "0". It then refreshes all three adapters and stops every spinner.
		case 9000:
			if (null != unpaidModel) {
				if (!"0".equals(unpaidModel.num)) {
					tipsPoint.setText(unpaidModel.num);
					tipsPoint.setVisibility(View.VISIBLE);
				} else {
					tipsPoint.setVisibility(View.GONE);
				}
			}
			allAdapter.replaceAll(allTrades);
			unpaidAdapter.replaceAll(unpaidTrades);
            redemptionAdapter.replaceAll(redemptionTrades);
			allRecordList.onRefreshComplete();
			unpaidRecordList.onRefreshComplete();
            redemptionRecordList.onRefreshComplete();
			break;
		// Refresh and next page share a branch because the merge already happened in requestData;
		// only the affected adapter is updated.
		case 9003:
		case 9001:
			allAdapter.replaceAll(allTrades);
			allRecordList.onRefreshComplete();
			break;
		case 9004:
		case 9002:
			unpaidAdapter.replaceAll(unpaidTrades);
			unpaidRecordList.onRefreshComplete();
			break;
            case 9006:
            case 9007:
                redemptionAdapter.replaceAll(redemptionTrades);
                redemptionRecordList.onRefreshComplete();
                break;
		case 9005:
			// An empty message, as after an empty result or a shown dialog, produces no toast.
			if (!StringUtils.isEmpty(resultFields[1])) {
				showShortToast(resultFields[1]);
			}
			allRecordList.onRefreshComplete();
			unpaidRecordList.onRefreshComplete();
            redemptionRecordList.onRefreshComplete();
			break;
		}
		// Pull-up stays enabled only while rows remain on the server. With count 25 and
		// getCurrentCount returning 20, 20 < 25 keeps BOTH. Once it returns 25, only pull-down is
		// allowed. These checks run after every message, including errors.
		if (allPage.getCurrentCount() >= allPage.count) {
			allRecordList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		} else {
			allRecordList.setMode(PullToRefreshBase.Mode.BOTH);
		}
		if (unpaidPage.getCurrentCount() >= unpaidPage.count) {
			unpaidRecordList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		} else {
			unpaidRecordList.setMode(PullToRefreshBase.Mode.BOTH);
		}

        if (redemptionPage.getCurrentCount() >= redemptionPage.count){
            redemptionRecordList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }else{
            redemptionRecordList.setMode(PullToRefreshBase.Mode.BOTH);
        }

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the listener added in onCreate, so the dispatcher stops calling this
		// activity.
		InvestEventDispatcher.getInstance().removeListener(this);
	}

	@Override
	public void onEvent(Object data) {
        try {
            // Events carry a RotateModel: its purchase count feeds the second tab's badge and its
            // redemption count the third tab's badge. A null model or an empty or "0" count hides
            // the badge. Any exception, such as a cast failure from a different event type, is
            // caught and printed.
            RotateModel dt = (RotateModel) data;
            if (tipsPoint != null) {
                if (dt != null && StringUtils.isNotEmpty(dt.getPurchase()) && !"0".equals(dt.getPurchase())) {
                    tipsPoint.setText(dt.getPurchase());
                    tipsPoint.setVisibility(View.VISIBLE);
                } else {
                    tipsPoint.setVisibility(View.GONE);
                }
            }else{
                tipsPoint.setVisibility(View.GONE);
            }

            if(tipsPointThree != null){
                if (dt != null && StringUtils.isNotEmpty(dt.getRedemption()) && !"0".equals(dt.getRedemption())) {
                    tipsPointThree.setText(dt.getRedemption());
                    tipsPointThree.setVisibility(View.VISIBLE);
                } else {
                    tipsPointThree.setVisibility(View.GONE);
                }
            }else{
                tipsPointThree.setVisibility(View.GONE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The clicked entry comes from the list's own adapter, so the same handler serves all
		// three pages; placeholder entries open nothing.
		TradeListModel item = (TradeListModel) parent.getAdapter().getItem(position);
		if (!item.trade_no) {
			Intent intent = new Intent(this, TradeDetailActivity.class);
			intent.putExtra("transactionId", item.transactionId);
			// Request code 100 lets onActivityResult recognise the return from the detail screen.
			startActivityForResult(intent, 100);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 199 from the detail screen triggers a full reload of all three lists.
		if (requestCode == 100 && resultCode == 199) {
			requestData(9000);
		}
	}
}
