/*
 * Shows a paged, pull-to-refresh list of announcements for one fund and opens a detail screen when
 * an entry is tapped. loadNotices builds a JSON-RPC request for the current page, and its
 * background callbacks turn each outcome into a message code. handleOtherMessage then appends or
 * replaces adapter rows and switches pull-to-load on or off. currentPage is shared between
 * requests: the initial load and refresh reset it to 1, load-more advances it, and a failed
 * load-more steps it back. onCreate must build the adapter before attaching it to the list, and
 * only then starts the first load.
 */
package com.elravo.ifa.app.standard.ui.product;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.UserSession;
import com.elravo.ifa.app.standard.model.FundNoticeModel;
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

public class FundNoticeActivity extends BaseHeadActivity {
	
	private LinearLayout networkErrorView;
	
	/**
	 * Taken from the launching intent's fund_code extra in onCreate and sent with every page
	 * request.
	 */
	private String fundCode = "";
	
	private MultiItemTypeSupport<FundNoticeModel> typeSelector;
	
	private SimpleListAdapter<FundNoticeModel> noticeAdapter;
	
	private XListView noticeList;
	
	/**
	 * Rows requested per page; a response shorter than this is treated as the last page, which
	 * turns pull-to-load off.
	 */
	int pageSize = 30;
	
	/**
	 * Opens FundNoticeDetailActivity for rows whose style is "1", passing the whole model as the
	 * serializable fund_notice extra that the detail screen reads back; taps on rows of other
	 * styles do nothing.
	 */
	private class NoticeItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			try {
				FundNoticeModel notice = (FundNoticeModel) parent.getAdapter()
						.getItem(position);
				if (notice != null) {
					switch (notice.getStyle()) {
					case "1":
					    Intent i = new Intent(FundNoticeActivity.this, FundNoticeDetailActivity.class);
					    Bundle bd = new Bundle();
					    bd.putSerializable("fund_notice", notice);
					    i.putExtras(bd);
					    startActivity(i);
						break;
					default:
						break;
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Empty row list handed to the adapter at construction; rows are added later through the
	 * adapter's addAll and replaceAll.
	 */
	private ArrayList<FundNoticeModel> notices = new ArrayList<FundNoticeModel>(1);
	
	/**
	 * Copy of the rows from the latest initial load or refresh; pages appended by load-more are
	 * not added here. handleOtherMessage uses its size to decide whether a failure can keep the
	 * list on screen or must show the error view.
	 */
	private ArrayList<FundNoticeModel> loadedNotices = new ArrayList<FundNoticeModel>(1);
	
	private int currentPage = 1;
	
	// i: 2000 = initial load, 2001 = refresh, 2002 = load next page
	private void loadNotices(final int i) {
		LogUtil.debug("", UserSession.LOG_TAG);
		// Only the initial load shows the loading indicator; a mode value other than the three
		// listed leaves currentPage unchanged.
		if(i == 2000){
		    currentPage = 1;
		    showLoading();
		}else if(i == 2001){
		    currentPage = 1;
		}else if(i == 2002){
		    // Load-more advances the page before the request, so each failure path below must undo
		    // it. For example, a failed load-more from page 1 goes to 2 and back to 1, so the next
		    // pull asks for page 2 again.
		    currentPage++;
		}
		Map<String, String> args = new HashMap<String, String>(4);
		args.put("currentPage", "" + currentPage);
		args.put("pageSize", "" + pageSize);
		args.put("fundCode", fundCode);
		args.put("javaMethod", "");
		String url = JsonRpc.buildRequest("1", "product.fund_need_login_pass", args);
		runInBackground(new MapRequestTask(url,false) {
					@Override
					protected void onSuccess(Map<?, ?> result) {
						String dataString;
						try {
							// The page rows arrive as a JSON string under fundNoticeList inside
							// the result object; a missing or malformed result lands in the catch
							// and counts as a failure.
							dataString = new JSONObject(result.get("result").toString()).getString("fundNoticeList");
						} catch (Exception e) {
							if (i == 2002) {
								currentPage--;
							}
							sendEmptyMessage(3002);
							return;
						}
						List<FundNoticeModel> schemas = JsonUtils.fromJsonList(
								dataString, FundNoticeModel.class);
						if(schemas != null){
						    int count = schemas.size();
						    // A short page means there is no more data. With pageSize 30, a
						    // refresh returning 12 rows sends 3003 and disables load-more, while
						    // 30 rows sends 3004 and keeps it on. A load-more returning 30 rows
						    // sends 3000, and fewer, even none, sends 3001.
						    if(count < pageSize){
						        if(i == 2000
		                                || i == 2001){
                                    // An empty first page is reported as a failure, so the error
                                    // view appears when nothing was loaded before.
                                    if(schemas.size() > 0){
                                        sendMessageWithObject(3003, schemas);
                                    }else{
                                        sendEmptyMessage(3002);
                                    }
                                }else{
                                    sendMessageWithObject(3001, schemas);
                                }
						    }else{
						        if(i == 2000
		                                || i == 2001){
                                    sendMessageWithObject(3004, schemas);
                                }else{
                                    sendMessageWithObject(3000, schemas);
                                }
						    }
						}else{
						    if (i == 2002) {
						        currentPage--;
						    }
						    sendEmptyMessage(3002);
						}
					}

					@Override
					protected void onFailure(Map<?, ?> errorResult) {
						if (i == 2002) {
							currentPage--;
						}
						sendEmptyMessage(3002);
						// The failure message is queued before the error is passed on to the base
						// class.
						super.onFailure(errorResult);
					}
				});
	}
	
	// 3000/3001: page appended, 3002: load failed, 3003/3004: list replaced
	@Override
	protected void handleOtherMessage(Message msg) {
	    // Every outcome first restores the list and ends both pull animations; only the failure
	    // branch may hide the list again.
	    noticeList.setVisibility(View.VISIBLE);
	    networkErrorView.setVisibility(View.GONE);
	    noticeList.stopRefresh();
        noticeList.stopLoadMore();
        if(msg.what == 3000){
            noticeAdapter.addAll((List<FundNoticeModel>)msg.obj);
            noticeList.setPullRefreshEnable(true);
            noticeList.setPullLoadEnable(true);
        }else if(msg.what == 3001){
            noticeAdapter.addAll((List<FundNoticeModel>)msg.obj);
            noticeList.setPullRefreshEnable(true);
            noticeList.setPullLoadEnable(false);
        }else if(msg.what == 3002){
            // A failure keeps existing rows visible and re-enables both pulls so the user can
            // retry; the error view is shown only when no initial page is held in loadedNotices.
            if(loadedNotices.size() > 0){
                noticeList.stopRefresh();
                noticeList.stopLoadMore();
                noticeList.setPullRefreshEnable(true);
                noticeList.setPullLoadEnable(true);
            }else{
                networkErrorView.setVisibility(View.VISIBLE);
                noticeList.setVisibility(View.GONE);
                noticeList.setPullRefreshEnable(true);
                noticeList.setPullLoadEnable(true);
            }
        }else if(msg.what == 3003){
            // Clearing first means a refresh replaces the earlier rows instead of adding to them.
            loadedNotices.clear();
            loadedNotices.addAll((List<FundNoticeModel>)msg.obj);
            noticeAdapter.replaceAll(loadedNotices);
            noticeList.setPullRefreshEnable(true);
            noticeList.setPullLoadEnable(false);
        }else if(msg.what == 3004){
            loadedNotices.clear();
            loadedNotices.addAll((List<FundNoticeModel>)msg.obj);
            noticeAdapter.replaceAll(loadedNotices);
            noticeList.setPullRefreshEnable(true);
            noticeList.setPullLoadEnable(true);
        }
        // Runs for every message, including refresh and load-more results that never showed the
        // indicator.
        hideLoading();
	}

	@Override
	public void onViewClicked(int viewId) {
		switch(viewId){
		// The retry control reruns the full initial load from page 1 with the loading indicator.
		case R.id.go_refresh_list:
		    loadNotices(2000);
		    break;
		}
	}
	
	@Override
	public void finish() {
		super.finish();
	}
	
	@SuppressWarnings("unchecked")
	public void initAdapters() {
		// Maps each row's style string to a view type by parsing it as an integer, and to a layout
		// through a switch; only style "1" has a layout, and other styles get 0.
		typeSelector = new MultiItemTypeSupport() {
			@Override
			public int getItemViewType(int position, Object item) {
				return viewTypeForModel(position, (FundNoticeModel) item);
			}

			@Override
			public int getItemLayoutId(int position, Object item) {
				return layoutIdForModel(position, (FundNoticeModel) item);
			}

			@Override
			public int getTypeCount() {
				return 1;
			}

			public int viewTypeForModel(int position, FundNoticeModel item) {
				return Integer.parseInt(item.getStyle());
			}

			public int layoutIdForModel(int position, FundNoticeModel item) {
				int layout = 0;
				switch (item.getStyle()) {
				case "1":
					layout = R.layout.fund_announcement_item;
					break;
				}
				return layout;
			}
		};

		// Binds the title and publication date only for the announcement layout, chosen by the
		// holder's layoutId; an exception while binding is printed, and the row keeps whatever was
		// already set.
		noticeAdapter = new SimpleListAdapter<FundNoticeModel>(this, notices,
				typeSelector) {
			@Override
			protected void convert(ViewHolder viewHolder, FundNoticeModel item) {
				try {
				    switch (viewHolder.layoutId) {
                    case R.layout.fund_announcement_item:
                        viewHolder.setText2(R.id.fund_announcement,item.getTitle());
                        viewHolder.setText2(R.id.fund_announcement_date,item.getAffichedate());
                        break;
                    default:
                        break;
                    }
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setPageName("");
		if (getIntent() != null) {
			fundCode = getIntent().getStringExtra("fund_code");
		}
		// The adapter must exist before setAdapter below.
		initAdapters();
		updateTitle("");
		networkErrorView = (LinearLayout) findViewById(R.id.fund_notice_network_error);
		noticeList = (XListView)findViewById(R.id.notice_list);
		noticeList.setOverScrollMode(View.OVER_SCROLL_NEVER);
		noticeList.setAdapter(noticeAdapter);
		// Pull-to-load stays off until the first response shows whether a full page came back.
		noticeList.setPullLoadEnable(false);
		noticeList.setOnItemClickListener(new NoticeItemClickListener());
		noticeList.setXListViewListener(new XListView.IXListViewListener() {
            
            @Override
            public void onRefresh() {
                loadNotices(2001);
            }
            
            @Override
            public void onLoadMore() {
                loadNotices(2002);
            }
        });
		bindClickListener(R.id.go_refresh_list);
		loadNotices(2000);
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
