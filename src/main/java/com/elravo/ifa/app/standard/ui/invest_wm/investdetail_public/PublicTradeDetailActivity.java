/*
 * Shows the detail of one public fund trade, identified by the order id and apply serial passed in
 * the launching intent. onCreate reads those ids, initViews wires the header and pull-to-refresh,
 * and loadDetail sends a session JSON-RPC request in the background. The result is handed to
 * onDetailLoaded on the UI thread, which builds the status timeline list, the detail sections,
 * optional revoke info and the revoke button. setStateStyle writes iconName and colorName, which
 * each timeline row reads right after, so the two steps must stay paired. Leaving by back, header
 * back or a successful revoke always returns RESULT_OK.
 */
package com.elravo.ifa.app.standard.ui.invest_wm.investdetail_public;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.ProjectAttribute;
import com.elravo.ifa.app.standard.model.PublicTradeDetailModel;
import com.elravo.ifa.app.standard.model.TradeStateModel;
import com.elravo.ifa.app.standard.ui.pay.ConfirmDialog;
import com.elravo.ifa.app.standard.ui.pay.pay_public.PublicRevokeActivity;
import com.elravo.ifa.app.standard.ui.view.ListViewInScrollView;
import com.elravo.king.framework.adapter.SimpleListAdapter;
import com.elravo.king.framework.adapter.ViewHolder;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.JsonUtils;
import com.elravo.king.framework.util.ResourceUtils;
import com.elravo.king.framework.util.StringUtils;
import com.elravo.king.framework.util.ToastUtils;
import com.elravo.king.framework.widget.pulltorefresh.PullToRefreshBase;
import com.elravo.king.framework.widget.pulltorefresh.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 交易明细页面
 */
public class PublicTradeDetailActivity extends BaseHeadActivity {

	/**
	 * Kept as a field so the revoke button's click listener can still read withdraw info and
	 * action state after parsing finishes.
	 */
	PublicTradeDetailModel detailModel;
	private SimpleListAdapter<TradeStateModel> stateAdapter;
	private PullToRefreshScrollView refreshScrollView;
	private ListViewInScrollView stateListView;
	private LinearLayout tradeLayout;
	private LinearLayout revokeLayout;
	private TextView revokeButton;
	private List<TradeStateModel> stateList = new ArrayList<TradeStateModel>();
	private String orderId;
	private String applySerial;
	/**
	 * Held in a field so the inner dismiss listener can reach the dialog it was built for.
	 */
	private ConfirmDialog payDialog;
	// 状态图标名
	private String iconName = "";
	// 状态颜色名
	private String colorName = "";

	private void initViews() {
		updateTitle("交易明细");
		// Header back behaves like onBackPressed and reports RESULT_OK to the caller.
		this.setBackListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});
		stateListView = (ListViewInScrollView) findViewById(R.id.trade_state);
		tradeLayout = (LinearLayout) findViewById(R.id.ll_trade);
		revokeLayout = (LinearLayout) findViewById(R.id.ll_revoke);
		revokeButton = (TextView) findViewById(R.id.tv_revoke);
		refreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pulltorefreshscrollview);
		// Each pull reruns loadDetail; the indicator is stopped in onDetailLoaded on a "00000"
		// code, in handleOtherMessage, or in hasLocalData.
		refreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				loadDetail();
			}
		});
	}

	private void loadDetail() {
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("javaMethod", "AT017");
		dataMap.put("orderId", orderId);
		dataMap.put("applyserial", applySerial);
		// The ids from onCreate go into the params map with the "javaMethod" key, and the request
		// carries the session.
		String request = JsonRpc.buildRequestWithSession("1", "product.fund_need_login_pass", dataMap);

		runInBackground(new MapRequestTask(request, true) {
			@Override
			protected void onSuccess(Map<?, ?> arg0) {
				super.onSuccess(arg0);
				try {
					// The "result" entry's string form must parse as a JSON object; otherwise the
					// JSONException path reports a parse error through message 3002.
					String resultStr = arg0.get("result").toString();
					final JSONObject resultObject = new JSONObject(resultStr);

					if (resultObject != null) {
						// View work is posted with runOnUiThread; any exception thrown while
						// applying the data is turned into the same 3002 parse-error message.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									onDetailLoaded(resultObject.toString());
								} catch (Exception e) {
									// errorMessage is set before the message is sent so
									// handleOtherMessage has text to show.
									errorMessage = "数据解析异常";
									sendEmptyMessage(3002);
								}
							}
						});
					}
				} catch (JSONException e) {
					errorMessage = "数据解析异常";
					sendEmptyMessage(3002);
				}
			}

			@Override
			protected void onFailure(Map<?, ?> arg0) {
				super.onFailure(arg0);
			}
		});
	}

	/**
	 * 交易明细数据
	 * 
	 * @param jsonText
	 */
	private void onDetailLoaded(String jsonText) {
		detailModel = JsonUtils.fromJson(jsonText, PublicTradeDetailModel.class);
		// Only the "00000" code reveals the content and fills it; any other code just toasts the
		// server message, leaving the views as they were.
		if ("00000".equals(detailModel.getCode())) {
			findViewById(R.id.ll_content).setVisibility(View.VISIBLE);
			// A new list and adapter replace the old ones on every load, so a refresh never
			// appends to stale rows.
			stateList = JsonUtils.fromJsonList(detailModel.getStatus(), TradeStateModel.class);
			refreshScrollView.onRefreshComplete();
			stateAdapter = new SimpleListAdapter<TradeStateModel>(this,
					R.layout.trade_detail_state_public, stateList) {

				@Override
				protected void convert(ViewHolder holder, final TradeStateModel item) {

					holder.setText2(R.id.name, item.name);
					holder.setText2(R.id.label, item.label);
					// Must run before the two lookups below, since it overwrites the shared
					// iconName and colorName for this row; e.g. icon "12" gives the green icon and
					// green lines.
					setStateStyle(item.icon);
					holder.setImageDrawable2(R.id.icon,
							getResources().getDrawable(ResourceUtils.getDrawableId(PublicTradeDetailActivity.this, iconName)));
					int color = getResources().getColor(ResourceUtils.getColorId(PublicTradeDetailActivity.this, colorName));
					holder.setBackgroundColor2(R.id.view_up, color);
					holder.setBackgroundColor2(R.id.view_down, color);

					// The fail button shows only when the row has orderTips; tapping it opens a
					// dialog with that text and a single dismiss button.
					if (StringUtils.isEmpty(item.orderTips)) {
						holder.setVisible(R.id.btn_fail, false);
					} else {
						holder.setVisible(R.id.btn_fail, true);
					}
					holder.setOnClickListener2(R.id.btn_fail, new OnClickListener() {
						@Override
						public void onClick(View v) {
							payDialog = new ConfirmDialog(PublicTradeDetailActivity.this, item.orderTips,
									"支付失败", "我知道了", new OnClickListener() {
										@Override
										public void onClick(View v) {
											payDialog.dismiss();
										}
									});
							payDialog.show();
						}
					});

					// Connector lines join rows: a single row hides both, the first shows only the
					// lower line, the last only the upper one. With 3 rows: position 0 down, 1
					// both, 2 up.
					if (getCount() == 1) {
						holder.findView(R.id.view_up).setVisibility(View.INVISIBLE);
						holder.findView(R.id.view_down).setVisibility(View.INVISIBLE);
					} else {
						if (holder.getPosition() == 0) {
							holder.findView(R.id.view_down).setVisibility(View.VISIBLE);
							holder.findView(R.id.view_up).setVisibility(View.INVISIBLE);
						} else if (holder.getPosition() == (getCount() - 1)) {
							holder.findView(R.id.view_down).setVisibility(View.INVISIBLE);
							holder.findView(R.id.view_up).setVisibility(View.VISIBLE);
						} else {
							holder.findView(R.id.view_up).setVisibility(View.VISIBLE);
							holder.findView(R.id.view_down).setVisibility(View.VISIBLE);
						}
					}
				}
			};
			stateListView.setAdapter(stateAdapter);

			// A bad detail string only toasts; the revoke section and button below are still
			// processed.
			try {
				fillDetailItems(tradeLayout, detailModel.getDetail());
			} catch (JSONException e) {
				showShortToast("数据解析异常");
			}

			String withdrawInfoModel = detailModel.getWithdrawInfoModel();
			if (StringUtils.isNotEmpty(withdrawInfoModel)) {
				try {
					// Withdraw info is rebuilt into the same title/items array shape
					// fillDetailItems expects: one "撤单信息" section with time and result rows. A
					// missing key throws and hides the section.
					JSONObject object = new JSONObject(withdrawInfoModel);

					JSONObject revokeObj = new JSONObject();
					JSONArray array = new JSONArray();
					JSONObject itemObject1 = new JSONObject();
					itemObject1.put("name", "撤单时间");
					itemObject1.put("value", object.getString("withdrawTime"));
					JSONObject itemObject2 = new JSONObject();
					itemObject2.put("name", "撤单结果");
					itemObject2.put("value", object.getString("withdrawResult"));
					array.put(itemObject1);
					array.put(itemObject2);
					revokeObj.put("title", "撤单信息");
					revokeObj.put("items", array);
					JSONArray jsonArray = new JSONArray().put(revokeObj);
					String jsons = jsonArray.toString();
					fillDetailItems(revokeLayout, jsons);
					revokeLayout.setVisibility(View.VISIBLE);
				} catch (JSONException e) {
					revokeLayout.setVisibility(View.GONE);
				}
			} else {
				revokeLayout.setVisibility(View.GONE);
			}

			// The revoke button appears only for action states "4" and "6"; that state is
			// forwarded as "type_revoke" with request code 0, and the result is handled in
			// onActivityResult.
			if ("4".equals(detailModel.getActionState()) || "6".equals(detailModel.getActionState())) {
				revokeButton.setVisibility(View.VISIBLE);
				revokeButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(PublicTradeDetailActivity.this, PublicRevokeActivity.class);
						intent.putExtra("orderId", orderId);
						intent.putExtra("applyserial", applySerial);
						intent.putExtra("withdrawInfo", detailModel.getWithdrawInfo());
						intent.putExtra("type_revoke", detailModel.getActionState());
						startActivityForResult(intent, 0);
					}
				});
			} else {
				revokeButton.setVisibility(View.GONE);
			}

		} else {
			ToastUtils.showToastText(this, detailModel.getMessage());
		}

	}

	/**
	 * 解析出交易明细里面每一项
	 * 
	 * @param jsonArray
	 * @throws JSONException
	 */
	private void fillDetailItems(LinearLayout layout, String jsonArray) throws JSONException {
		// Clearing first keeps repeated loads from stacking duplicate sections. The input is a
		// JSON array of objects, each with a "title" and an "items" array of name/value
		// attributes; a missing key throws to the caller.
		layout.removeAllViews();
		JSONArray array = new JSONArray(jsonArray);
		int length = array.length();
		for (int i = 0; i < length; i++) {
			JSONObject itemObj = array.optJSONObject(i);
			String title = itemObj.getString("title");
			List<ProjectAttribute> properts = JsonUtils.fromJsonList(itemObj.getString("items"),
					ProjectAttribute.class);

			View v = layoutInflater.inflate(R.layout.trade_detail_item_public, null);
			TextView top_title = (TextView) v.findViewById(R.id.txt_info);
			LinearLayout ll_info = (LinearLayout) v.findViewById(R.id.ll_info);
			top_title.setText(title);
			// One row per attribute, value shown as rich text; the last row of each section hides
			// its bottom divider.
			for (int j = 0; j < properts.size(); j++) {
				ProjectAttribute pro = properts.get(j);
				final View view = layoutInflater.inflate(R.layout.self_adaption_list_item_trade, null);
				TextView attr_key = (TextView) view.findViewById(R.id.attr_key);
				TextView attr_value = (TextView) view.findViewById(R.id.attr_value);
				attr_key.setText(pro.name);
				attr_value.setText(pro.getRichText());
				View bottom_line = (View) view.findViewById(R.id.bottom_line);
				if (j == properts.size() - 1) {
					bottom_line.setVisibility(View.GONE);
				}
				ll_info.addView(view);
			}
			layout.addView(v);
		}
	}

	/**
	 * Written by the background callback and read by handleOtherMessage.
	 */
	String errorMessage;

	@Override
	protected void handleOtherMessage(Message msg) {
		// Any message stops the refresh indicator; only 3002 with non-empty text also shows a
		// toast.
		refreshScrollView.onRefreshComplete();
		if (3002 == msg.what) {
			if (!StringUtils.isEmpty(errorMessage)) {
				showShortToast(errorMessage);
			}
		}
	}

	@Override
	protected boolean hasLocalData() {
		// Stops the refresh indicator and reports that no local data exists.
		refreshScrollView.onRefreshComplete();
		return false;
	}

	public void setStateStyle(String state) {

		// 设置图标、颜色
		switch (state) {
		case "2":
		case "12":
		case "22":
		case "32":
		case "41":
		case "52":
		case "55":
		case "71":
		case "73":
		case "82":
			this.iconName = "trade_wm_icon_green";
			this.colorName = "trade_color_wm_green";
			break;
		case "4":
		case "14":
		case "24":
		case "34":
		case "43":
		case "54":
		case "56":
		case "84":
			this.iconName = "trade_wm_icon_red";
			this.colorName = "trade_color_wm_red";
			break;
		case "3":
		case "13":
		case "23":
		case "33":
			this.iconName = "trade_wm_icon_yellow";
			this.colorName = "trade_color_wm_yellow";
			break;
		case "1":
		case "11":
		case "21":
		case "42":
		case "57":
		case "70":
		case "72":
		case "74":
		case "81":
		default:
			this.iconName = "trade_wm_icon_gray";
			this.colorName = "trade_color_wm_gray";
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When the revoke screen finishes with RESULT_OK, this screen passes the same result up
		// and closes; any other result keeps it open.
		if (resultCode == RESULT_OK) {
			setResult(resultCode);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both ids must be read before loadDetail, which sends them in the request and reuses them
		// for the revoke intent.
		orderId = getIntent().getStringExtra("orderId");
		applySerial = getIntent().getStringExtra("applyserial");
		initViews();
		loadDetail();
	}
}
