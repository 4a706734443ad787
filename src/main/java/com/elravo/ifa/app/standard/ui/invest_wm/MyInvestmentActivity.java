/*
 * Shows a paged, pull-to-refresh list of the user's current holdings for one display category,
 * loaded by the "wna.asset_list" JSON-RPC call. loadData builds the request from the category, the
 * optional sub-category id and the page state, and runs it in the background. It fills the shared
 * items list and posts message 2002 on success or 3002 on failure. handleOtherMessage then chooses
 * between the list, an empty-state layout and a retry layout, and sets the pull mode from the
 * total count. onCreate must read the category extras before initViews and the first load, because
 * both use them.
 */
package com.elravo.ifa.app.standard.ui.invest_wm;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.MyInvestmentDetailModel;
import com.elravo.ifa.app.standard.model.MyInvestmentModel;
import com.elravo.ifa.app.standard.model.PageModel;
import com.elravo.ifa.app.standard.model.PendingItemModel;
import com.elravo.ifa.app.standard.model.ProClassListModel;
import com.elravo.ifa.app.standard.piwik.PiwikTracking;
import com.elravo.ifa.app.standard.ui.MainActivity;
import com.elravo.ifa.app.standard.ui.invest.CashPurseDetailsActivity;
import com.elravo.ifa.app.standard.ui.invest.ProjectDetailFactoringsActivity;
import com.elravo.ifa.app.standard.ui.invest.ProjectDetailFixedActivity;
import com.elravo.ifa.app.standard.ui.invest.ProjectDetailMarketActivity;
import com.elravo.ifa.app.standard.ui.invest_wm.investdetail.InvestProjectDetailActivity;
import com.elravo.ifa.app.standard.ui.policy.ProjectPolicyActivity;
import com.elravo.ifa.app.standard.ui.policy.ProjectPolicyTaiKangActivity;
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

public class MyInvestmentActivity extends BaseHeadActivity {
	private PullToRefreshListView listView;
	private LinearLayout classLayout;
	private LinearLayout productListLayout;
	private LinearLayout refreshLayout;
	private TextView classNameView;
	private ImageView arrowImage;

	private ProClassPopupWindow classPopup;
	/**
	 * Shared by the background callbacks and the adapter; it is cleared only on a reset load (2000
	 * or 2002) and appended to on a next-page load (2001).
	 */
	List<MyInvestmentModel> items = new ArrayList<MyInvestmentModel>();

	private SimpleListAdapter<MyInvestmentModel> adapter;
	/**
	 * Replaced in onCreate by the "display_category" extra; "2" and "3" choose how row taps are
	 * routed, and only "2" shows the sub-category selector.
	 */
	private String category = "";
	private String categoryName = "";
	/**
	 * Sent as "display_category" only when non-empty; the popup sets it, and clears it to "" when
	 * the chosen value is empty or "0".
	 */
	private String categoryId;
	/**
	 * Overwritten by convert for each row it binds, so it holds the pending list of whichever row
	 * was bound last.
	 */
	private List<PendingItemModel> pendingItems = new ArrayList<PendingItemModel>();
	PageModel page = new PageModel();
	/**
	 * Set just before message 3002 is posted; an empty value makes handleOtherMessage skip
	 * handleErrorCode.
	 */
	String errorMsg;

	// 2000: full refresh with loading, 2002: pull-down refresh, 2001: load next page
	private void loadData(int whatStatus) {
		// Both reset codes go back to page 0, but only 2000 shows the loading overlay.
		if (whatStatus == 2000) {
			showLoading();
			page.currentPage = 0;
		}
		if (whatStatus == 2002) {
			page.currentPage = 0;
		}
		// The page is advanced before the request, and both failure paths step it back. For
		// example, page 2 becomes 3, the request fails, and it returns to 2, so the next pull-up
		// asks for page 3 again.
		if (whatStatus == 2001) {
			page.currentPage++;
		}

		HashMap<String, Object> map = new HashMap<String, Object>(4);
		map.put("start", page.getStart());
		map.put("limit", page.limit);
		map.put("display_category_one", category);
		// Fixed at "0" here; past holdings are shown by MyInvestmentHistoryActivity instead.
		map.put("history", "0");
		if (StringUtils.isNotEmpty(categoryId))
			map.put("display_category", categoryId);

		String request = JsonRpc.buildRequestWithSession("1", "wna.asset_list", map);
		runInBackground(new MapRequestTask(request, false) {

			@Override
			protected void onSuccess(Map<?, ?> map) {

				JSONObject object;
				try {
					object = new JSONObject(map.get("result")
							.toString());
					// pager.count is the total number of records, and handleOtherMessage compares
					// it with the loaded count to decide whether pull-up stays enabled.
					JSONObject pageObj = object.getJSONObject("pager");
					page.count = Integer.parseInt(pageObj.get("count").toString());
					List<MyInvestmentModel> list = JsonUtils.fromJsonList(
							object.getString("items"), MyInvestmentModel.class);

					// Only reset loads drop the old rows; a next-page load keeps them and appends
					// the new ones.
					if (whatStatus == 2000 || whatStatus == 2002) {
						items.clear();
					}
					items.addAll(list);
					// Success always posts 2002, whatever the load type; these message codes are
					// separate from the loadData status values that share the same numbers.
					sendEmptyMessage(2002);
				} catch (Exception e) {
					e.printStackTrace();
					if (whatStatus == 2001) {
						page.currentPage--;
					}
					// Covers a malformed result, such as a missing "pager" or "items" entry or a
					// non-numeric count.
					errorMsg = "数据解析异常";
					sendEmptyMessage(3002);
				}
			}

			@Override
			protected void onFailure(Map<?, ?> map) {
				if (whatStatus == 2001) {
					page.currentPage--;
				}
				// An empty message means the retry layout may appear but no error text is passed
				// to handleErrorCode.
				errorMsg = "";
				sendEmptyMessage(3002);
				super.onFailure(map);
			}
		});	
	}

	private void initViews() {
		classLayout = (LinearLayout) findViewById(R.id.dynamic_class);
		classNameView = (TextView) findViewById(R.id.dynamic_class_name);
		arrowImage = (ImageView) findViewById(R.id.dynamic_class_im);
		// The arrow rests at 90 degrees, turns to -90 while the popup is open, and goes back to 90
		// in onDismiss.
		arrowImage.setRotation(90);

		listView = (PullToRefreshListView) findViewById(R.id.list);
		productListLayout = (LinearLayout) findViewById(R.id.go_product_list_layout);
		refreshLayout = (LinearLayout) findViewById(R.id.go_refresh_layout);
		bindClickListener(R.id.go_product_list);
		bindClickListener(R.id.go_refresh_list);

		updateTitle(categoryName);
		updateRightText("历史投资");
		bindClickListener(R.id.common_head_right);

		ListView refreshableView = listView.getRefreshableView();

		adapter = new SimpleListAdapter<MyInvestmentModel>(this,
				R.layout.myinvestment_item, items) {
			@Override
			protected void convert(ViewHolder holder, MyInvestmentModel item) {
				try {
					holder.setText2(R.id.item_product_name, item.getProductName());
					holder.setText2(R.id.item_product_type,
							item.getDisplayCategoryTwoName());
					holder.setText2(R.id.item_product_code,
							item.getProductShortCode());
					holder.setText2(R.id.item_product_status_time,
							item.getEndDate());
					
					if(StringUtils.isEmpty(item.getProductShortCode())){
						holder.setVisible(R.id.line, false);
					}else{
						holder.setVisible(R.id.line, true);
					}
					List<MyInvestmentDetailModel> list = JsonUtils.fromJsonList(
							item.getDetail(), MyInvestmentDetailModel.class);
					// Clearing the four detail fields first stops a recycled row from showing old
					// values. For example, when the detail list has one entry, the "give" fields
					// stay blank instead of keeping the previous item's numbers.
					holder.setText2(R.id.item_user_invest_sign, "");
					holder.setText2(R.id.item_user_invest_num, "");
					holder.setText2(R.id.item_user_give_sign, "");
					holder.setText2(R.id.item_user_give_num, "");
					if (null != list) {
						if (list.size() == 1) {
							holder.setText2(R.id.item_user_invest_sign,
								list.get(0).getName());
							holder.setText2(R.id.item_user_invest_num,
									list.get(0).getValue());

						} else if (list.size() >= 2) {
							holder.setText2(R.id.item_user_invest_sign,
									list.get(0).getName());
							holder.setText2(R.id.item_user_invest_num,
									list.get(0).getValue());

							holder.setText2(R.id.item_user_give_sign,
									list.get(1).getName());
							holder.setText2(R.id.item_user_give_num,
									list.get(1).getValue());

							// The second entry's style picks its text colour: "positive" and
							// "negative" each get their own colour, and "zero" shares one colour
							// with any other style.
							if ("zero".equals(list.get(1).getStyle())) {
								holder.setTextColor2(R.id.item_user_give_num,
										Color.parseColor("#693f3e"));
							} else if ("positive".equals(list.get(1).getStyle())) {
								holder.setTextColor2(R.id.item_user_give_num,
										Color.parseColor("#e2332f"));
							} else if ("negative".equals(list.get(1).getStyle())) {
								holder.setTextColor2(R.id.item_user_give_num,
										Color.parseColor("#10b300"));
							} else {
								holder.setTextColor2(R.id.item_user_give_num,
										Color.parseColor("#693f3e"));
							}
						}
					}

					// Only the first pending entry is shown; an empty pending string or an empty
					// parsed list hides the bottom layout.
					if (!StringUtils.isEmpty(item.getPending())) {
						try {
							pendingItems = JsonUtils.fromJsonList(item.getPending(), PendingItemModel.class);
							if (pendingItems.size() > 0) {
								holder.setVisible(R.id.item_bottom_layout, true);
								holder.setText2(R.id.item_product_status,
										pendingItems.get(0).getName());
								holder.setText2(R.id.item_product_status_num,
										pendingItems.get(0).getValue());
							} else {
								holder.setVisible(R.id.item_bottom_layout, false);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						holder.setVisible(R.id.item_bottom_layout, false);
					}

				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};
		refreshableView.setAdapter(adapter);
		refreshableView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The item is read through the adapter the list hands back, so the position still
				// matches when the list wraps its adapter with header rows.
				MyInvestmentModel item = (MyInvestmentModel) parent.getAdapter()
						.getItem(position);
				// Category "2" always opens the project detail screen with the item's type.
				// Category "3" routes by item type, and types outside the listed ones do nothing.
				// Taps in any other category do nothing.
				if ("2".equals(category)) {
					Intent intent = new Intent(MyInvestmentActivity.this,
							InvestProjectDetailActivity.class);
					intent.putExtra("investId",
							item.getAssetId());
					intent.putExtra("type", item.getType());
					startActivity(intent);
				} else if ("3".equals(category)) {
					if("1".equals(item.getType())){
						Intent intent = new Intent(MyInvestmentActivity.this,
								ProjectDetailFixedActivity.class);
						intent.putExtra("investId",
								item.getAssetId());
						intent.putExtra("assetType",
								item.getType());
						startActivity(intent);
					}else if("2".equals(item.getType())){
						Intent intent = new Intent(MyInvestmentActivity.this,
								ProjectDetailMarketActivity.class);
						intent.putExtra("investId",
								item.getAssetId());
						intent.putExtra("assetType",
								item.getType());
						intent.putExtra("productId",
								item.getProductId());
						startActivity(intent);
					}else if("3".equals(item.getType())){
						Intent intent = new Intent(MyInvestmentActivity.this,
								ProjectDetailFixedActivity.class);
						intent.putExtra("investId",
								item.getAssetId());
						intent.putExtra("assetType",
								item.getType());
						intent.putExtra("productId",
								item.getProductId());
						startActivity(intent);
					}else if("4".equals(item.getType())){
						Intent intent = new Intent(MyInvestmentActivity.this,
								ProjectPolicyActivity.class);
						intent.putExtra("investId",
								item.getAssetId());
						intent.putExtra("assetType",
								item.getType());
						startActivity(intent);
					}else if("5".equals(item.getType())){
						Intent intent = new Intent(MyInvestmentActivity.this,
								CashPurseDetailsActivity.class);	
						intent.putExtra("productId",
								item.getProductId());
						intent.putExtra("assetType",
								item.getType());
						startActivity(intent);
					}else if("6".equals(item.getType())||"7".equals(item.getType())){
						Intent intent = new Intent(MyInvestmentActivity.this,
								ProjectDetailFactoringsActivity.class);
						intent.putExtra("investId",
								item.getAssetId());
						intent.putExtra("assetType",
								item.getType());
						startActivity(intent);
					}else if("9999".equals(item.getType())){
						Intent intent = new Intent(MyInvestmentActivity.this,
								ProjectPolicyTaiKangActivity.class);
						intent.putExtra("investId",
								item.getAssetId());
						startActivity(intent);
					}
				}

			}
		});

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			// Pull-down reloads from page 0 (2002), and pull-up loads the next page (2001).
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData(2002);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData(2001);
			}
		});
		
		classLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				arrowImage.setRotation(-90);
				// The popup is created on first use and reused after that, so its listeners are
				// registered only once.
				if (classPopup == null) {
					classPopup = new ProClassPopupWindow(
							MyInvestmentActivity.this,
							new ProClassPopupWindow.OnProClassSelectedListener() {
								@Override
								public void onSelected(ProClassListModel classModel) {
									classNameView.setText(classModel.getName());
									if(StringUtils.isNotEmpty(classModel.getValue()) && !"0".equals(classModel.getValue())){
										categoryId = classModel.getValue();
									}else{
										categoryId = "";
									}
									// A new sub-category resets to page 0 with the loading
									// overlay, so rows from the previous filter are replaced.
									loadData(2000);
								}

							});
					classPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							arrowImage.setRotation(90);
						}
					});
				}
				classPopup.toggle(v);
			}
		});
	}

	@Override
	protected void handleOtherMessage(Message msg) {
		// Handles both outcomes of loadData; the class selector is visible only for category "2".
		hideLoading();
		listView.setVisibility(View.VISIBLE);
		if (!"2".equals(category)) {
			classLayout.setVisibility(View.GONE);
		}else {
			classLayout.setVisibility(View.VISIBLE);
		}
		if (2002 == msg.what) {
			// With no rows, the empty-state layout with the product link is shown, and the early
			// return skips onRefreshComplete and the mode update below.
			if (null == items || items.size() == 0) {
				listView.setVisibility(View.GONE);
				productListLayout.setVisibility(View.VISIBLE);
				refreshLayout.setVisibility(View.GONE);
				return;
			} else {
				productListLayout.setVisibility(View.GONE);
			}
			adapter.replaceAll(items);
		} else if (3002 == msg.what) {
			// On failure, rows that are already loaded stay on screen; the retry layout appears
			// only when nothing has been loaded.
			if ((null == items || items.size() == 0)) {
				listView.setVisibility(View.GONE);
				productListLayout.setVisibility(View.GONE);
				refreshLayout.setVisibility(View.VISIBLE);
			}
			if (!StringUtils.isEmpty(errorMsg))
				handleErrorCode(errorMsg);
		}
		listView.onRefreshComplete();
		// Pull-up is turned off once the loaded count reaches the total. For example, with count
		// 25, both directions are allowed while fewer than 25 rows are loaded, and only pull-down
		// is allowed after that.
		if (page.getCurrentCount() >= page.count) {
			listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		} else {
			listView.setMode(PullToRefreshBase.Mode.BOTH);
		}
	}

	@Override
	public void onViewClicked(int id) {
		switch (id) {
			case R.id.common_head_right://历史投资
			{
				// Each of categories 2, 3 and 4 records its own tracking label, and other
				// categories are not tracked. The history screen opens in every case, with the
				// same category.
				if ("2".equals(category)) {
					PiwikTracking.trackPurchase("prisubl", "history", null, "历史投资", null, null, null);
				} else if ("3".equals(category)) {
					PiwikTracking.trackPurchase("finansubl", "history", null, "历史投资", null, null, null);
				}else if("4".equals(category)){
					PiwikTracking.trackPurchase("insursubl", "history", null, "历史投资", null, null, null);
				}
				Intent intent = new Intent();
				intent.setClass(this, MyInvestmentHistoryActivity.class);
				intent.putExtra("display_category", category);
				intent.putExtra("display_categoryname", "历史投资");
				startActivity(intent);
				break;
			}
			case R.id.go_refresh_list:
				// The retry layout's button repeats a full first-page load with the loading
				// overlay.
				loadData(2000);
				break;
			case R.id.go_product_list: {
				// Goes back to an existing MainActivity on its product page, clearing the
				// activities above it, and closes this screen.
				Intent intent = new Intent();
				intent.setClass(this, MainActivity.class);
				intent.putExtra("pageFlag", "product");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				break;
			}
		}
	}

	@Override
	protected boolean hasLocalData() {
		// Reports that there is no cached data, and stops any refresh indicator that is still
		// running.
		listView.onRefreshComplete();
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setPageName("我的存续列表");
		// The extras must be read before initViews, because it sets the title from categoryName,
		// and before loadData, because the request sends category.
		if (getIntent() != null) {
			category = getIntent().getStringExtra("display_category");
			categoryName = getIntent().getStringExtra("display_categoryname");
		}
		initViews();
		loadData(2000);
	}
}
