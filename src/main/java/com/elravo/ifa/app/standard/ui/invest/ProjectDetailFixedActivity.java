/*
 * Shows one investment asset's detail screen. A single batched JSON-RPC call fills the shared
 * lists for attributes, transactions, notices and, unless the asset type is "3", batches, and a
 * message code then tells handleOtherMessage to refresh the adapters and pick the starting pager
 * page. Pull-to-refresh on the notice and transaction pages pages through the same endpoints with
 * their own PageModel counters. The redeem button starts a separate request whose result or error
 * codes become messages 3001 to 3003, which open the apply screen or a dialog.
 */
package com.elravo.ifa.app.standard.ui.invest;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.BatchListModel;
import com.elravo.ifa.app.standard.model.InvestDetailModel;
import com.elravo.ifa.app.standard.model.NoticeListModel;
import com.elravo.ifa.app.standard.model.PageModel;
import com.elravo.ifa.app.standard.model.ProjectAttribute;
import com.elravo.ifa.app.standard.model.TradeListModel;
import com.elravo.ifa.app.standard.ui.CommonWebActivity;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.util.CommonUtil;
import com.elravo.king.framework.util.FileUtil;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.JsonUtils;
import com.elravo.king.framework.util.FileUtil;
import com.elravo.king.framework.util.StringUtils;
import com.elravo.king.framework.util.ToastUtils;
import com.elravo.king.framework.widget.CommonAlertDialog;
import com.elravo.king.framework.widget.CommonConfirmDialog;
import com.elravo.king.framework.widget.Indicator;
import com.elravo.king.framework.widget.AssetIncomeDialog;
import com.elravo.king.framework.widget.pulltorefresh.PullToRefreshBase;
import com.elravo.king.framework.widget.pulltorefresh.PullToRefreshListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProjectDetailFixedActivity extends BaseHeadActivity implements
		View.OnClickListener {
	private LayoutInflater inflater;
	private ViewPager viewPager;
	/**
	 * Holds two or three pages. For asset type "3" index 0 is notices and 1 is transactions;
	 * otherwise 0 is batches, 1 notices and 2 transactions, so a page index means different things
	 * per type.
	 */
	private ArrayList<View> pageViews = new ArrayList<View>(3);

	private TextView tabOneView;
	private TextView tabTwoView;
	private TextView tabThreeView;
	private TextView tabFourView;
	private TextView tabFiveView;

	private Indicator fixedIndicator;
	private Indicator aimIndicator;
	private Button redeemButton;
	private TextView contractButtonView;
	private TextView projectNameView;
	private ListView batchListView;
	private ListView attributeListView;
	private LinearLayout noBatchLayout;
	private LinearLayout noNoticeLayout;
	private LinearLayout contentLayout;
	private PullToRefreshListView tradeRefreshList;
	private PullToRefreshListView noticeRefreshList;

	private TradeAdapter tradeAdapter;
	private BatchAdapter batchAdapter;
	private NoticeAdapter noticeAdapter;
	private ProjectAttributeAdapter attributeAdapter;

	private PagerAdapter pagerAdapter;
	/**
	 * Sent as "assetId" in every request this screen makes, and passed on to the contract and
	 * batch screens.
	 */
	private String investId;
	/**
	 * Only the value "3" is tested: it drops the batch page, the batch request and the batch check
	 * when results arrive, and switches which indicator is used.
	 */
	String assetType;

	/**
	 * Index 0 goes to handleErrorCode and index 2 is passed with index 1 to showResultDialog; the
	 * paging paths write index 1 only.
	 */
	String[] resultMessages = new String[3];
	/**
	 * These lists are read directly by the adapters; the request callbacks clear or append to
	 * them, and the adapters are told of changes only when the matching message is handled.
	 */
	ArrayList<TradeListModel> trades = new ArrayList<TradeListModel>();
	ArrayList<BatchListModel> batches = new ArrayList<BatchListModel>();
	ArrayList<ProjectAttribute> attributes = new ArrayList<ProjectAttribute>();
	ArrayList<NoticeListModel> notices = new ArrayList<NoticeListModel>();
	/**
	 * count holds the server total from the pager object; after every message it is compared with
	 * getCurrentCount() to decide whether pull-up stays enabled.
	 */
	PageModel tradePage = new PageModel();
	PageModel noticePage = new PageModel();
	/**
	 * Stays null until the detail response (id 2008) parses; the contract button and message 3001
	 * read it.
	 */
	InvestDetailModel investDetail = null;

	/**
	 * Set on each download-notice click so onDownloadSuccess can open it when no file is handed
	 * in.
	 */
	private File downloadFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = LayoutInflater.from(this);
		setTitleText("项目详情");
		setPageName("项目详情");
		investId = getIntent().getStringExtra("investId");
		assetType = getIntent().getStringExtra("assetType");
		initViews();
		loadDetail();
	}

	@Override
	protected boolean hasLocalData() {
		// Ends any pull-to-refresh animation still running on both lists before reporting that no
		// local data exists.
		tradeRefreshList.onRefreshComplete();
		noticeRefreshList.onRefreshComplete();
		return false;
	}

	/**
	 * Binds the views, adapters and pager. It must run before loadDetail, whose results are
	 * handled through these adapters and lists.
	 */
	private void initViews() {
		contentLayout = (LinearLayout) findViewById(R.id.ll_content);
		contractButtonView = (TextView) findViewById(R.id.common_head_right);
		tabOneView = (TextView) findViewById(R.id.tab_one);
		tabTwoView = (TextView) findViewById(R.id.tab_two);
		tabThreeView = (TextView) findViewById(R.id.tab_three);
		tabFourView = (TextView) findViewById(R.id.tab_four);
		tabFiveView = (TextView) findViewById(R.id.tab_five);
		redeemButton = (Button) findViewById(R.id.btn_redeem);
		fixedIndicator = (Indicator) findViewById(R.id.indicator_fixed);
		aimIndicator = (Indicator) findViewById(R.id.indicator_aim);
		viewPager = (ViewPager) findViewById(R.id.container);
		projectNameView = (TextView) findViewById(R.id.project_name);
		attributeListView = (ListView) findViewById(R.id.project_attribute);

		tabOneView.setOnClickListener(this);
		tabTwoView.setOnClickListener(this);
		tabThreeView.setOnClickListener(this);
		tabFourView.setOnClickListener(this);
		tabFiveView.setOnClickListener(this);
		contractButtonView.setOnClickListener(this);

		redeemButton.setOnClickListener(this);

		// The pages are inflated without a parent; the pager adapter below attaches and detaches
		// them.
		View batchView = inflater.inflate(R.layout.projectdetaillist1, null,
				false);
		View noticeView = inflater.inflate(R.layout.projectdetaillist2, null,
				false);
		View tradeView = inflater.inflate(R.layout.projectdetaillist3, null,
				false);

		batchListView = (ListView) batchView.findViewById(R.id.list1);
		noBatchLayout = (LinearLayout) batchView.findViewById(R.id.no_batch);
		noNoticeLayout = (LinearLayout) noticeView
				.findViewById(R.id.no_notice);
		noticeRefreshList = (PullToRefreshListView) noticeView
				.findViewById(R.id.list2);
		tradeRefreshList = (PullToRefreshListView) tradeView
				.findViewById(R.id.list3);
		// Adapters and item clicks go on the inner ListView, not on the pull-to-refresh wrapper.
		ListView tradeListView = tradeRefreshList.getRefreshableView();
		ListView noticeListView = noticeRefreshList.getRefreshableView();

		// Clearing first keeps the page list from gaining duplicates if this method ever runs
		// twice.
		pageViews.clear();

		// Example: with type "3" the pages become [notices, transactions]; any other value,
		// including null, gives [batches, notices, transactions].
		if ("3".equals(assetType)) {
			aimIndicator.setVisibility(View.VISIBLE);
		} else {
			pageViews.add(batchView);
			fixedIndicator.setVisibility(View.VISIBLE);
		}

		pageViews.add(noticeView);
		pageViews.add(tradeView);

		attributeAdapter = new ProjectAttributeAdapter();
		attributeListView.setAdapter(attributeAdapter);

		batchAdapter = new BatchAdapter();
		batchListView.setAdapter(batchAdapter);

		noticeAdapter = new NoticeAdapter();
		noticeListView.setAdapter(noticeAdapter);

		tradeAdapter = new TradeAdapter();
		tradeListView.setAdapter(tradeAdapter);

		batchListView.setOnItemClickListener(batchItemClickListener);
		tradeListView.setOnItemClickListener(tradeItemClickListener);
		noticeListView.setOnItemClickListener(noticeItemClickListener);

		noticeRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Code 2006 restarts from the first page and 2005 asks for the next; see
				// loadNotices.
				loadNotices(2006);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadNotices(2005);
			}
		});

		tradeRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Code 2003 restarts from the first page and 2002 asks for the next; see
				// loadTrades.
				loadTrades(2003);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadTrades(2002);
			}
		});

		// Every page stays in pageViews for the life of the screen; destroyItem only detaches the
		// view, and instantiateItem returns the view itself, which is why isViewFromObject
		// compares by identity.
		pagerAdapter = new PagerAdapter() {
			@Override
			public int getCount() {
				return pageViews.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object obj) {
				return view == obj;
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				container.removeView(pageViews.get(position));
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View view = pageViews.get(position);
				container.addView(view);
				return view;
			}
		};

		viewPager.setAdapter(pagerAdapter);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				// Moves only the indicator made visible in the branch above, using the same
				// asset-type test.
				if (position < pageViews.size()) {
					if ("3".equals(assetType)) {
						aimIndicator.setScrollPosition(position, positionOffset);
					} else {
						fixedIndicator.setScrollPosition(position, positionOffset);
					}
				}
			}

			@Override
			public void onPageSelected(int position) {
				// A swipe recolors the tabs the same way a tab click does.
				highlightTab(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// Starts on the first tab; a successful detail load (message 2000) may move to another
		// page.
		highlightTab(0);
	}

	/**
	 * Only tabs one to three are recolored; any position other than 0, 1 or 2 leaves the colors as
	 * they are, and tabs four and five are never recolored here.
	 */
	private void highlightTab(int position) {
		if (position == 0) {
			tabOneView.setTextColor(Color.parseColor("#1972f6"));
			tabTwoView.setTextColor(Color.BLACK);
			tabThreeView.setTextColor(Color.BLACK);
		} else if (position == 1) {
			tabTwoView.setTextColor(Color.parseColor("#1972f6"));
			tabOneView.setTextColor(Color.BLACK);
			tabThreeView.setTextColor(Color.BLACK);
		} else if (position == 2) {
			tabThreeView.setTextColor(Color.parseColor("#1972f6"));
			tabOneView.setTextColor(Color.BLACK);
			tabTwoView.setTextColor(Color.BLACK);
		}
	}

	// 2006 reloads the first page, 2005 loads the next one
	private void loadNotices(final int code) {
		// Example: a pull-up moves currentPage from 0 to 1; if that request fails, onFailure moves
		// it back to 0 so the next pull-up asks for the same page again.
		if (code == 2006) {
			noticePage.currentPage = 0;
		} else if (code == 2005) {
			noticePage.currentPage++;
		}
		HashMap<String, Object> map = new HashMap<String, Object>(3);
		map.put("start", noticePage.getStart());
		map.put("limit", noticePage.limit);
		map.put("assetId", investId);
		String request = JsonRpc.buildRequestWithSession("1",
				"order.notice_list", map);

		runInBackground(new MapRequestTask(request, false) {
			@Override
			protected void onSuccess(Map<?, ?> result) {
				try {
					JSONObject content = new JSONObject(result.get("result")
							.toString());
					// The response's result holds a pager object with the total count and an items
					// string that is parsed into models.
					JSONObject pager = content.getJSONObject("pager");
					String items = content.getString("items");
					noticePage.count = Integer.parseInt(pager.get("count")
							.toString());
					List<NoticeListModel> resultNotices = JsonUtils
							.fromJsonList(items, NoticeListModel.class);
					// A null parse result counts as failure; a reload replaces the list, while a
					// next-page load appends to it.
					if (resultNotices != null) {
						if (code == 2006) {
							notices.clear();
						}
						notices.addAll(resultNotices);
						// The success message reuses the reload request code, and 2007 marks
						// failure.
						sendEmptyMessage(2006);
					} else {
						resultMessages[1] = "数据请求失败";
						sendEmptyMessage(2007);
					}
				} catch (Exception e) {
					e.printStackTrace();
					resultMessages[1] = "数据请求失败";
					sendEmptyMessage(2007);
				}
			}

			@Override
			protected void onFailure(Map<?, ?> result) {
				if (code == 2005) {
					noticePage.currentPage--;
				}
				// An empty message means message 2007 shows no toast here and only stops the
				// refresh animation.
				resultMessages[1] = "";
				sendEmptyMessage(2007);
				super.onFailure(result);
			}
		});
	}

	// 2003 reloads the first page, 2002 loads the next one
	private void loadTrades(final int code) {

		// Same paging rules as loadNotices, with 2003 as reload, 2002 as next page, 2003 as
		// success message and 2004 as failure.
		if (code == 2003) {
			tradePage.currentPage = 0;
		} else if (code == 2002) {
			tradePage.currentPage++;
		}
		HashMap<String, Object> map = new HashMap<String, Object>(3);
		map.put("start", tradePage.getStart());
		map.put("limit", tradePage.limit);
		map.put("assetId", investId);
		String request = JsonRpc.buildRequestWithSession("1",
				"order.asset_transaction_list", map);

		runInBackground(new MapRequestTask(request, false) {
			@Override
			protected void onSuccess(Map<?, ?> result) {
				try {
					JSONObject content = new JSONObject(result.get("result")
							.toString());
					JSONObject pager = content.getJSONObject("pager");
					String items = content.getString("items");
					tradePage.count = Integer.parseInt(pager.get("count")
							.toString());
					List<TradeListModel> resultTrades = JsonUtils.fromJsonList(
							items, TradeListModel.class);
					if (resultTrades != null) {
						if (code == 2003) {
							trades.clear();
						}
						trades.addAll(resultTrades);
						sendEmptyMessage(2003);
					} else {
						// Uses the same message slot as the notice path, so a toast shows
						// whichever path wrote last.
						resultMessages[1] = "数据请求失败";
						sendEmptyMessage(2004);
					}
				} catch (Exception e) {
					e.printStackTrace();
					resultMessages[1] = "数据请求失败";
					sendEmptyMessage(2004);
				}
			}

			@Override
			protected void onFailure(Map<?, ?> result) {
				// Rolls the page counter back so a failed next-page load can be retried with the
				// same page.
				if (code == 2002) {
					tradePage.currentPage--;
				}
				resultMessages[1] = "";
				sendEmptyMessage(2004);
				super.onFailure(result);
			}
		});
	}

	private void loadDetail() {
		// Both page counters are reset before buildDetailRequest() reads them, so the combined request always
		// fetches the first page of trades and notices.
		tradePage.currentPage = 0;
		noticePage.currentPage = 0;
		// The loading indicator is hidden at the top of handleOtherMessage, which every outcome
		// below reaches by posting a message.
		showLoading();
		String request = buildDetailRequest();
		runInBackground(new ListRequestTask(request, false) {
			@Override
			protected void onEmptyResult() {
				// Message 2001 with an empty text shows no toast; it only stops the transaction
				// refresh.
				resultMessages[1] = "";
				sendEmptyMessage(2001);
				super.onEmptyResult();
			}

			@Override
			protected void onDataLoaded(List<JSONObject> result) {
				try {
					JSONObject jsonObject = null;
					// resultMessages is replaced here. The paging and error handlers all
					// write index 1 of this array, and the message handlers show index 1 as a
					// toast when it is non-empty.
					resultMessages = CommonUtil.parseResult(result);
					// When this returns true, nothing more is done with the response here.
					if (handleErrorCode(resultMessages[0])) {
						return;
					}
					if (!StringUtils.isEmpty(resultMessages[1])) {
						String message = resultMessages[1];
						// After the dialog, index 1 is cleared so that message 2001 does not also
						// show the same text as a toast.
						showResultDialog(resultMessages[2], message);
						resultMessages[1] = "";
						sendEmptyMessage(2001);
					} else {
						// These locals shadow the trades and notices fields, which is why the
						// copy-in below names the fields through ProjectDetailFixedActivity.this.
						List<ProjectAttribute> pas = null;
						List<BatchListModel> batchModels = null;
						List<TradeListModel> trades = null;
						List<NoticeListModel> notices = null;

						// the ids are the request ids set in buildDetailRequest()
						for (JSONObject item : result) {
							switch (item.getInt("id")) {
							case 2008:
								String detailResult = item.optString("result");
								if (detailResult != null) {
									investDetail = JsonUtils.fromJson(
											detailResult, InvestDetailModel.class);
									if (investDetail != null) {
										pas = JsonUtils.fromJsonList(
												investDetail.detail,
												ProjectAttribute.class);
										// Prepends the top attributes in their own order and flags
										// them v1_8 so the attribute adapter draws them with the
										// other layout. Example: top [A, B] and detail [C]; i = 1
										// inserts B to give [B, C], then i = 0 inserts A to give
										// [A, B, C]. Any exception here, including a null top
										// list, is caught and pas keeps only the detail
										// attributes.
										try {
											List<ProjectAttribute> topPas = JsonUtils
													.fromJsonList(
															investDetail.topDetail,
															ProjectAttribute.class);
											int size = topPas.size();
											if (pas == null) {
												pas = new ArrayList<ProjectAttribute>();
											}
											for (int i = size - 1; i >= 0; i--) {
												topPas.get(i).v1_8 = true;
												pas.add(0, topPas.get(i));
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
								break;

							case 2009:
								jsonObject = item.optJSONObject("result");
								if (jsonObject != null) {
									batchModels = JsonUtils.fromJsonList(
											jsonObject.getString("items"),
											BatchListModel.class);
								}
								break;
							case 2010: {
								jsonObject = item.optJSONObject("result");
								if (jsonObject != null) {
									JSONObject pagerObject = jsonObject
											.getJSONObject("pager");
									// Only the counts are stored here; the page counters were
									// reset in loadDetail, so these results are page one.
									tradePage.count = Integer.parseInt(pagerObject.get("count").toString());
									trades = JsonUtils.fromJsonList(
											jsonObject.getString("items"),
											TradeListModel.class);
								}
								break;
							}
							case 2011: {
								jsonObject = item.optJSONObject("result");
								if (jsonObject != null) {
									JSONObject pagerObject = jsonObject
											.getJSONObject("pager");
									noticePage.count = Integer.parseInt(pagerObject.get("count").toString());
									notices = JsonUtils.fromJsonList(
											jsonObject.getString("items"),
											NoticeListModel.class);
								}
								break;
							}
							default:
								break;
							}
						}

						// Attributes, transactions and notices must all have parsed; batches are
						// needed only when the type is not "3". Because batches is cleared before
						// that test, type "3" always ends with an empty batch list.
						if (pas != null && trades != null && notices != null) {
							attributes.clear();
							attributes.addAll(pas);
							ProjectDetailFixedActivity.this.trades.clear();
							ProjectDetailFixedActivity.this.trades.addAll(trades);
							batches.clear();
							ProjectDetailFixedActivity.this.notices.clear();
							ProjectDetailFixedActivity.this.notices.addAll(notices);
							if ("3".equals(assetType)) {
								sendEmptyMessage(2000);
							} else {
								if (batchModels != null) {
									batches.clear();
									batches.addAll(batchModels);
									sendEmptyMessage(2000);
								} else {
									resultMessages[1] = "数据请求异常";
									sendEmptyMessage(2001);
								}
							}

						} else {
							resultMessages[1] = "数据请求异常";
							sendEmptyMessage(2001);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					resultMessages[1] = "数据请求异常";
					sendEmptyMessage(2001);
				}
			}
		});
	}

	/**
	 * Builds one batch request whose ids, methods and params lists are parallel by index, so all
	 * three must grow together. The ids come back as item "id" in the response and drive the
	 * switch in loadDetail. The batch call (2009) is added only for types other than "3".
	 */
	private String buildDetailRequest() {
		ArrayList<String> ids = new ArrayList<String>(4);
		ids.add("2008");
		ids.add("2010");
		ids.add("2011");
		ArrayList<String> methods = new ArrayList<String>(4);
		methods.add("order.asset_detail");
		methods.add("order.asset_transaction_list");
		methods.add("order.notice_list");
		ArrayList<Map<String, Object>> params = new ArrayList<Map<String, Object>>(
				4);
		Map<String, Object> param0 = new HashMap<String, Object>(1);
		param0.put("assetId", investId);
		params.add(param0);
		Map<String, Object> param1 = new HashMap<String, Object>(3);
		param1.put("start", tradePage.getStart());
		param1.put("limit", tradePage.limit);
		param1.put("assetId", investId);
		params.add(param1);
		Map<String, Object> param2 = new HashMap<String, Object>(3);
		param2.put("start", noticePage.getStart());
		param2.put("limit", noticePage.limit);
		param2.put("assetId", investId);
		params.add(param2);
		// The batch call is appended last, so it takes index 3 in all three parallel lists.
		if (!"3".equals(assetType)) {
			ids.add("2009");
			methods.add("order.asset_batch_list");
			Map<String, Object> param = new HashMap<String, Object>(1);
			param.put("assetId", investId);
			params.add(param);
		}
		return JsonRpc.buildBatchRequest(ids, methods, params);
	}

	AdapterView.OnItemClickListener batchItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(ProjectDetailFixedActivity.this,
					BatchDetailActivity.class);
			BatchListModel batch = (BatchListModel) parent.getAdapter()
					.getItem(position);
			// The batch detail screen gets both the asset id and the tapped batch's id.
			intent.putExtra("investId", investId);
			intent.putExtra("batchId", batch.batchId);
			startActivity(intent);
		}
	};

	AdapterView.OnItemClickListener noticeItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> av, View view, int position,
				long id) {
			NoticeListModel notice = (NoticeListModel) av.getItemAtPosition(position);
			// Download notices are saved under the "download" directory with a name derived from
			// the URL and "pdf"; other notices open their URL in the web screen with "encrypt" set
			// to false.
			if ("1".equals(notice.isDown)) {// 1=下载
				if (!StringUtils.isEmpty(notice.url)) {
					String name = FileUtil.getFileName(notice.url, "pdf");
					downloadFile = FileUtil.getFile(ProjectDetailFixedActivity.this, "download", name);
					// A file already present is not fetched again: message 13 is posted instead of
					// starting a download.
					if (downloadFile.exists()) {
						sendEmptyMessage(13);
					} else {
						runInBackground(new FileDownloadTask(downloadFile, notice.url));
					}
				}
			} else {
				Intent intent = new Intent(ProjectDetailFixedActivity.this, CommonWebActivity.class);
				intent.putExtra("url", notice.url);
				intent.putExtra("encrypt", false);
				startActivity(intent);
			}
		}
	};

	AdapterView.OnItemClickListener tradeItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(ProjectDetailFixedActivity.this,
					TradeDetailActivity.class);
			TradeListModel trade = (TradeListModel) parent.getAdapter()
					.getItem(position);
			// Only the transaction id is passed on; the trade detail screen loads the rest itself.
			intent.putExtra("transactionId", trade.transactionId);
			startActivity(intent);
		}
	};

	private CommonAlertDialog confirmDialog;
	private CommonConfirmDialog warningDialog;

	@Override
	protected void onDownloadSuccess(File file) {
		// Opens the file this download finished writing. A file already in the download directory
		// comes without one (message 13 with no object), so the field is opened then.
		FileUtil.openFile(ProjectDetailFixedActivity.this, file != null ? file : downloadFile);
	}
	
	/**
	 * Success posts 3001 with the result as a string. Error 11233 posts 3002 with the pending
	 * order id, error 11239 posts 3003, and any other error or JSON failure falls back to the
	 * parent's failure handling.
	 */
	private void redeem() {
		showLoading();
		HashMap<String, Object> params = new HashMap<String, Object>(1);
		params.put("assetId", investId);
		String redeemRequest = JsonRpc.buildRequestWithSession("1",
				"order.redemption_fund", params);
		runInBackground(new MapRequestTask(redeemRequest, false) {
			@Override
			protected void onSuccess(Map<?, ?> result) {
				String redeem = result.get("result").toString();
				sendMessageWithObject(3001, redeem);
			}

			@Override
			protected void onFailure(Map<?, ?> result) {
				try {
					String errorCode = JsonRpc.getErrorCode(result);
					if ("11233".equals(errorCode)) {
						// The order id sits three JSON levels deep: error.data is a JSON string
						// whose "detail" field is another JSON string holding "orderId", so each
						// level is parsed in turn.
						String errorString = new JSONObject(result.get("error")
								.toString()).getString("data");
						JSONObject error = new JSONObject(errorString);
						JSONObject errorDetail = new JSONObject(
								error.optString("detail"));
						String transactionId = errorDetail
								.optString("orderId");
						sendMessageWithObject(3002, transactionId);
					} else if ("11239".equals(errorCode)) {
						sendEmptyMessage(3003);
					} else {
						super.onFailure(result);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					super.onFailure(result);
				}
			}
		});
	}

	@Override
	protected void handleOtherMessage(Message msg) {
		// Runs for every message, paging ones included, which is harmless when no loading view is
		// showing.
		hideLoading();
		// Default start page, kept when none of the rules in case 2000 change it.
		int pagerIndex = 1;
		switch (msg.what) {
		case 2003:
			tradeAdapter.notifyDataSetChanged();
			tradeRefreshList.onRefreshComplete();
			break;
		case 2004:
			if (!StringUtils.isEmpty(resultMessages[1])) {
				showShortToast(resultMessages[1]);
			}
			tradeRefreshList.onRefreshComplete();
			break;
		case 2006:
			noticeAdapter.notifyDataSetChanged();
			noticeRefreshList.onRefreshComplete();
			break;

		case 2007:
			if (!StringUtils.isEmpty(resultMessages[1])) {
				showShortToast(resultMessages[1]);
			}
			noticeRefreshList.onRefreshComplete();
			break;
		// Picks the start page from what arrived. Other types: batches present gives 0 (batches);
		// no batches but notices gives 1 (notices); neither gives 2 (transactions). Type "3":
		// batches are always empty, so notices give 0 and no notices leaves 1 (transactions). The
		// variable hasTrades is set from batches, not from transactions.
		case 2000:
			if (investDetail != null) {
				// The contract button shows only when the flag is "1", and its text is replaced
				// only when the server sends a non-empty label.
				if ("1".equals(investDetail.getIsShowContract())) {
					contractButtonView.setVisibility(View.VISIBLE);
					if (!TextUtils.isEmpty(investDetail.getBtnContractTxt())) {
						contractButtonView.setText(investDetail
								.getBtnContractTxt());
					}
				} else {
					contractButtonView.setVisibility(View.GONE);
				}

				contentLayout.setVisibility(View.VISIBLE);
				projectNameView.setText(investDetail.name);
				attributeAdapter.notifyDataSetChanged();
				// Button type "2" shows a redeem button and "3" a reserve-redeem button; any other
				// value hides it. Both visible labels call redeem().
				switch (investDetail.buttonType) {
				case "2":
					redeemButton.setVisibility(View.VISIBLE);
					redeemButton.setText("赎回");
					break;
				case "3":
					redeemButton.setVisibility(View.VISIBLE);
					redeemButton.setText("预约赎回");
					break;
				default:
					redeemButton.setVisibility(View.GONE);
					break;
				}

			}

			boolean hasTrades = false;

			if (batches != null && batches.size() > 0) {
				batchAdapter.notifyDataSetChanged();
				noBatchLayout.setVisibility(View.GONE);
				batchListView.setVisibility(View.VISIBLE);
				hasTrades = true;
			} else {
				noBatchLayout.setVisibility(View.VISIBLE);
				batchListView.setVisibility(View.GONE);
				pagerIndex = 1;
			}

			if (notices != null && notices.size() > 0) {
				if ("3".equals(assetType)) {
					pagerIndex = 0;
				} else {
					if (hasTrades) {
						pagerIndex = 0;
					}
				}
				noticeAdapter.notifyDataSetChanged();
				noticeRefreshList.onRefreshComplete();
				noNoticeLayout.setVisibility(View.GONE);
				noticeRefreshList.setVisibility(View.VISIBLE);
			} else {
				noNoticeLayout.setVisibility(View.VISIBLE);
				noticeRefreshList.setVisibility(View.GONE);
				if (!"3".equals(assetType)) {
					if (hasTrades) {
						pagerIndex = 0;
					} else {
						pagerIndex = 2;
					}
				}
			}
			highlightTab(pagerIndex);
			viewPager.setCurrentItem(pagerIndex);
			tradeAdapter.notifyDataSetChanged();
			tradeRefreshList.onRefreshComplete();
			break;
		case 2001:
			// A failed detail load leaves the content views as they were and only shows the
			// message, if any, and stops the transaction refresh.
			if (!StringUtils.isEmpty(resultMessages[1])) {
				showShortToast(resultMessages[1]);
			}
			tradeRefreshList.onRefreshComplete();
			break;
		case 3001:
			Intent redeemIntent = new Intent(this, InvestRedeemApplyActivity.class);
			// The apply screen gets the raw redeem result plus the asset id and redemption flag
			// from the loaded detail.
			redeemIntent.putExtra("redeem", (String) msg.obj);
			redeemIntent.putExtra("assetId", investDetail.assetId);
			redeemIntent.putExtra("isRedemption", investDetail.isRedemption);
			startActivity(redeemIntent);
			break;
		case 3002:
			// The dialog says a redemption reservation already exists; "返回" only closes it, and
			// "取消原申请" closes it and opens that pending order's trade detail screen.
			final String transactionId = (String) msg.obj;
			warningDialog = new CommonConfirmDialog(this, "温馨提示",
					"您已有一笔赎回预约申请。\n如需修改赎回份额，\n请先撤销原申请，再重新赎回。",
					"返回", "取消原申请", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (warningDialog != null) {
								warningDialog.dismiss();
								warningDialog = null;
							}
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (warningDialog != null) {
								warningDialog.dismiss();
								warningDialog = null;
							}
							Intent intent = new Intent(
									ProjectDetailFixedActivity.this,
									TradeDetailActivity.class);
							intent.putExtra("transactionId", transactionId);
							startActivity(intent);
						}
					});
			warningDialog.show();
			break;
		case 3003:
			confirmDialog = new CommonAlertDialog(this, "温馨提示",
					"已超过赎回申请时间，无法赎回", "确认", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							confirmDialog.dismiss();
							confirmDialog = null;
							// After the deadline notice is confirmed the whole detail is reloaded,
							// so the button state reflects the server's current state.
							loadDetail();
						}
					});
			confirmDialog.show();
		}
		// Pull-up stays enabled only while fewer items are shown than the server total. Example:
		// if getCurrentCount() reports 20 and count is 25 the mode is BOTH; once it reports 25
		// only pull-down remains.
		if (tradePage.getCurrentCount() >= tradePage.count) {
			tradeRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		} else {
			tradeRefreshList.setMode(PullToRefreshBase.Mode.BOTH);
		}
		if (noticePage.getCurrentCount() >= noticePage.count) {
			noticeRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		} else {
			noticeRefreshList.setMode(PullToRefreshBase.Mode.BOTH);
		}
	}

	/**
	 * View holders are stored in each row's tag so recycled rows skip the view lookups.
	 */
	class TradeHolder {
		TextView typeView;
		TextView amountView;
		TextView nameView;
		TextView dateView;
		TextView stateView;

		public TradeHolder(View layout) {
			typeView = (TextView) layout.findViewById(R.id.trade_type);
			amountView = (TextView) layout.findViewById(R.id.trade_amount);
			nameView = (TextView) layout.findViewById(R.id.trade_name);
			dateView = (TextView) layout.findViewById(R.id.trade_date);
			stateView = (TextView) layout.findViewById(R.id.trade_state);
			// The trade name view is hidden in every row and never filled by the trade adapter.
			nameView.setVisibility(View.GONE);
		}
	}

	class BatchHolder {
		TextView nameView;
		TextView profitView;
		TextView profitDescView;
		TextView profitTipsView;

		LinearLayout attrContainer;

		public BatchHolder(View layout) {
			nameView = (TextView) layout.findViewById(R.id.name);
			attrContainer = (LinearLayout) layout
					.findViewById(R.id.ll_batch_attr);
			profitView = (TextView) layout.findViewById(R.id.invest_shouyi);
			profitDescView = (TextView) layout
					.findViewById(R.id.invest_shouyi_desc);
			profitTipsView = (TextView) layout
					.findViewById(R.id.invest_shouyi_tips);
		}
	}

	class NoticeHolder {
		TextView titleView;
		TextView descView;
		TextView dateView;

		public NoticeHolder(View layout) {
			titleView = (TextView) layout.findViewById(R.id.name);
			descView = (TextView) layout.findViewById(R.id.desc);
			dateView = (TextView) layout.findViewById(R.id.date);
		}
	}

	class AttributeHolder {
		TextView keyView;
		TextView valueView;

		public AttributeHolder(View layout) {
			keyView = (TextView) layout.findViewById(R.id.attr_key);
			valueView = (TextView) layout.findViewById(R.id.attr_value);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_one:
			viewPager.setCurrentItem(0);
			highlightTab(0);
			break;
		case R.id.tab_two:
			viewPager.setCurrentItem(1);
			highlightTab(1);
			break;
		case R.id.tab_three:
			viewPager.setCurrentItem(2);
			highlightTab(2);
			break;
		case R.id.tab_four:
			// Tabs four and five select pages 0 and 1, like tabs one and two.
			viewPager.setCurrentItem(0);
			highlightTab(0);
			break;
		case R.id.tab_five:
			viewPager.setCurrentItem(1);
			highlightTab(1);
			break;
		case R.id.common_head_right:
			// Nothing happens when the detail has not loaded or fundType is blank. Types "1" and
			// "5" open the contract list, type "3" the asset-management contract list, and any
			// other type shows a toast naming the type.
			if (investDetail != null && !StringUtils.isBlank(investDetail.fundType)) {
				if ("1".equals(investDetail.fundType) || "5".equals(investDetail.fundType)) {
					Intent intent = new Intent(this, ContractsActivity.class);
					intent.putExtra("investId", investId);
					intent.putExtra("fundType", investDetail.fundType);
					startActivity(intent);
				}else if ("3".equals(investDetail.fundType)) {
					Intent intent = new Intent(this, AssetManagementContractsActivity.class);
					intent.putExtra("investId", investId);
					intent.putExtra("fundType", investDetail.fundType);
					startActivity(intent);
				}else {
					ToastUtils.showToastText(this, "基金类型="+investDetail.fundType+"不存在！");
				}
			
			}
			break;
		case R.id.btn_redeem:
			redeem();
			break;
		default:
			break;
		}
	}

	class TradeAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return trades == null ? 0 : trades.size();
		}

		@Override
		public Object getItem(int position) {
			// Past the end this returns null; the click listeners cast it without a null check.
			if (trades.size() > position) {
				return trades.get(position);
			} else {
				return null;
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				// Returns null past the end; an exception while binding is caught and the row is
				// returned partly filled.
				if (position >= getCount()) {
					return null;
				}
				TradeHolder holder;
				if (convertView == null) {
					convertView = inflater.inflate(
							R.layout.trade_record_list_item, null, false);
					holder = new TradeHolder(convertView);
					convertView.setTag(holder);
				} else {
					holder = (TradeHolder) convertView.getTag();
				}
				TradeListModel item = trades.get(position);
				holder.typeView.setText(item.transactionTypeName);
				holder.amountView.setText(item.quantityDesc);
				holder.dateView.setText(item.transactionTime);
				holder.stateView.setText(item.orderStatusDesc);
				// Style "orange" colors the status yellow and anything else gray; both branches
				// set a color so a recycled row never keeps the previous one.
				if ("orange".equals(item.orderStatusStyle)) {
					holder.stateView.setTextColor(getResources().getColor(
							R.color.common_yellow));
				} else {
					holder.stateView.setTextColor(getResources().getColor(
							R.color.common_gray_999));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}

	class NoticeAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return notices == null ? 0 : notices.size();
		}

		@Override
		public Object getItem(int position) {
			if (notices.size() > position) {
				return notices.get(position);
			} else {
				return null;
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				if (position >= getCount()) {
					return null;
				}
				NoticeHolder holder;
				if (convertView == null) {
					convertView = inflater.inflate(
							R.layout.projectdetail_list_item2, null, false);
					holder = new NoticeHolder(convertView);
					convertView.setTag(holder);
				} else {
					holder = (NoticeHolder) convertView.getTag();
				}
				NoticeListModel item = notices.get(position);
				holder.titleView.setText(item.title);
				holder.descView.setText(item.typeName);
				holder.dateView.setText(item.date);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}

	class BatchAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return batches == null ? 0 : batches.size();
		}

		@Override
		public Object getItem(int position) {
			if (batches.size() > position) {
				return batches.get(position);
			} else {
				return null;
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position >= getCount()) {
				return null;
			}
			BatchHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.projectdetail_list_item1, null, false);
				holder = new BatchHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (BatchHolder) convertView.getTag();
			}
			BatchListModel item = batches.get(position);

			try {
				// profit is a JSON object string: "style" picks red for "positive", green for
				// "negative" and black otherwise, "value" and "name" fill the two texts, and a
				// non-empty "tip" shows the tips line.
				JSONObject jsonObject = new JSONObject(item.profit);
				if ("positive".equals(jsonObject.optString("style"))) {
					holder.profitView.setTextColor(getResources().getColor(
							R.color.common_red_d10926));
				} else if ("negative".equals(jsonObject.optString("style"))) {
					holder.profitView.setTextColor(getResources().getColor(
							R.color.common_green));
				} else {
					holder.profitView.setTextColor(getResources().getColor(
							R.color.common_black));
				}

				holder.profitView.setText(jsonObject.optString("value"));
				holder.profitDescView.setText(jsonObject.optString("name"));
				holder.nameView.setText(item.name);

				String tips = jsonObject.optString("tip", "");
				if (!TextUtils.isEmpty(tips)) {
					holder.profitTipsView.setVisibility(View.VISIBLE);
					holder.profitTipsView.setText(tips);
				} else {
					holder.profitTipsView.setVisibility(View.GONE);
				}

				// detail is a JSON array of name/value objects; the container is emptied first
				// because a recycled row still holds the previous batch's lines.
				JSONArray array = new JSONArray(item.detail);
				holder.attrContainer.removeAllViews();

				for (int i = 0, n = array.length(); i < n; i++) {
					TextView childView = new TextView(
							ProjectDetailFixedActivity.this);
					// setPadding takes pixels and setTextSize with a plain float takes sp, so each
					// line has a 9 px top gap and 12 sp text.
					childView.setPadding(0, 9, 0, 0);
					childView.setTextColor(getResources().getColor(
							R.color.common_gray_999));
					childView.setTextSize(12);
					holder.attrContainer.addView(childView);
					childView
							.setText(array.optJSONObject(i).getString("name")
									+ "："
									+ array.optJSONObject(i).getString(
											"value"));
				}
			} catch (Exception e) {
				// A malformed profit or detail string stops the binding at that point and leaves
				// the rest of the row unchanged.
				e.printStackTrace();
			}

			return convertView;
		}
	}

	class ProjectAttributeAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return attributes == null ? 0 : attributes.size();
		}

		@Override
		public Object getItem(int position) {
			if (attributes.size() > position) {
				return attributes.get(position);
			} else {
				return null;
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position >= getCount()) {
				return null;
			}
			final ProjectAttribute item = attributes.get(position);
			// Top attributes are inflated fresh every time and get no tag, so a recycled view with
			// a null tag is never reused by the else branch below.
			if (item.v1_8) {
				convertView = inflater.inflate(
						R.layout.projectfixed_v1_8, null, false);
				((TextView) convertView.findViewById(R.id.name))
						.setText(item.name);
				((TextView) convertView.findViewById(R.id.value))
						.setText(item.getValue());
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping a top attribute opens its URL in the web screen only when a URL
						// is present.
						if (item.url != null) {
							Intent intent = new Intent(
									ProjectDetailFixedActivity.this,
									CommonWebActivity.class);
							intent.putExtra("url", item.url);
							startActivity(intent);
						}
					}
				});
			} else {
				AttributeHolder holder;
				if (convertView == null || convertView.getTag() == null) {
					convertView = inflater.inflate(
							R.layout.self_adaption_list_item, null, false);
					holder = new AttributeHolder(convertView);
					convertView.setTag(holder);
				} else {
					holder = (AttributeHolder) convertView.getTag();
				}
				holder.keyView.setText(item.name);
				// Values of type "urlText" become one clickable span over the whole text, and
				// LinkMovementMethod is needed for that span to receive taps; other types show the
				// rich text.
				if (!TextUtils.isEmpty(item.getValue())
						&& item.getType().equals("urlText")) {
					SpannableStringBuilder value = CommonUtil.buildClickableText(item.getValue(),
							0, item.getValue().length(),
							new AssetIncomeDialog.AssetIncomeSpan(
									ProjectDetailFixedActivity.this,
									item.getUrl()));
					holder.valueView.setText(value);
					holder.valueView.setMovementMethod(LinkMovementMethod
							.getInstance());
				} else {
					holder.valueView.setText(item.getRichText());
				}
			}
			return convertView;
		}
	}
}
