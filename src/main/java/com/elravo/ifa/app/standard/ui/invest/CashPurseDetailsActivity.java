/*
 * Shows one cash product, identified by the productId extra. It loads the product's details
 * through a JSON-RPC request and renders a line chart, the account balance, paired income tiles
 * and introduction sections, and it enables or disables the deposit and withdrawal buttons.
 * Request callbacks post message codes that handleOtherMessage acts on: 12345 after a detail load,
 * 12347 after a failure and 12346 after the user refresh. A deposit or withdrawal click records
 * pendingAction and fetches the user status and info in one batch into UserSession.
 * checkBuyPrerequisites then either shows a dialog or opens the deposit or withdrawal screen.
 * Pull-to-refresh reloads the details without the loading overlay.
 */
package com.elravo.ifa.app.standard.ui.invest;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.UserSession;
import com.elravo.ifa.app.standard.model.CashDetailModel;
import com.elravo.ifa.app.standard.model.CashIncomeItemModel;
import com.elravo.ifa.app.standard.model.CashIntroduceModel;
import com.elravo.ifa.app.standard.model.LineChartModel;
import com.elravo.ifa.app.standard.model.UserInfoModel;
import com.elravo.ifa.app.standard.model.UserStatusModel;
import com.elravo.ifa.app.standard.ui.account.IdCardConfirmActivity;
import com.elravo.ifa.app.standard.ui.cash.CashOutActivity;
import com.elravo.ifa.app.standard.ui.cash.DepositConfirmActivity;
import com.elravo.ifa.app.standard.ui.professional.ProfessionalCenterActivity;
import com.elravo.ifa.app.standard.ui.setting.SettingSecurityActivity;
import com.elravo.ifa.app.standard.ui.view.IncrementTextView;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.log.LogUtil;
import com.elravo.king.framework.util.AppPrefs;
import com.elravo.king.framework.util.CommonUtil;
import com.elravo.king.framework.util.DialogUtils;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.JsonUtils;
import com.elravo.king.framework.util.StringUtils;
import com.elravo.king.framework.widget.NoahLineChart;
import com.elravo.king.framework.widget.pulltorefresh.PullToRefreshBase;
import com.elravo.king.framework.widget.pulltorefresh.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 现金宝产品详情页
 */

public class CashPurseDetailsActivity extends BaseHeadActivity {
	/**
	 * mainChild and mainChildB are made visible only when message 12345 is handled with a non-null
	 * detailModel.
	 */
	private LinearLayout mainChild;
	private View mainChildB;
	private LinearLayout incomeContent;
	private LinearLayout introduceContent;
	private IncrementTextView cashAmount;
	private Button btnIn;
	private Button btnOut;
	private NoahLineChart lineChart;
	private PullToRefreshScrollView refreshScrollView;
	private LinearLayout incomeLineGraph;
	private TextView cashRecord;

	/**
	 * Stays "" when the launching intent has no productId extra. It is sent as-is in the detail
	 * request and passed on to the income, deposit and withdrawal screens.
	 */
	private String productId = "";

	/**
	 * Set in the detail request's onSuccess and read when message 12345 is handled. The three
	 * lists below are parsed out of its detail, down and lineChart fields.
	 */
	CashDetailModel detailModel;
	ArrayList<CashIncomeItemModel> incomeItems = new ArrayList<CashIncomeItemModel>();
	ArrayList<CashIntroduceModel> introduceItems = new ArrayList<CashIntroduceModel>();
	ArrayList<LineChartModel> lineChartItems = new ArrayList<LineChartModel>();

	/**
	 * Output of CommonUtil.parseResult for the user batch. Index 0 goes to handleErrorCode, index
	 * 1 becomes the dialog's confirm label and index 2 its message text.
	 */
	String[] errorInfo;

	// 1：转入，2：转出
	private int pendingAction = -1;

	/**
	 * 读取现金宝详情数据
	 */
	private void loadCashDetail(boolean ifShowLoading) {
		// Builds a session-bearing JSON-RPC call with id "1" and method "cash.cash_detail".
		// showLoading is skipped for pull-to-refresh, whose own indicator is closed by
		// onRefreshComplete in the 12345 and 12347 handlers.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("productId", productId);
		String requestInfo = JsonRpc.buildRequestWithSession(
				"1", "cash.cash_detail",
				params);
		if (ifShowLoading) {
			showLoading();
		}
		MapRequestTask xbTask = new MapRequestTask(requestInfo, false) {

			@Override
			protected void onSuccess(Map<?, ?> response) {
				super.onSuccess(response);
				detailModel = JsonUtils.fromJson(
						response.get("result"),
						CashDetailModel.class);

				// The lists are parsed in turn, so an exception on one leaves that list and those
				// after it with their previous contents. All three keep their old contents if
				// detailModel is null. Message 12345 is sent either way, and the handler renders
				// only when detailModel is non-null.
				try { // 解析现金宝详情数据
					incomeItems = (ArrayList<CashIncomeItemModel>) JsonUtils
							.fromJsonList(detailModel.getDetail(),
									CashIncomeItemModel.class);// 底部收益数据
					introduceItems = (ArrayList<CashIntroduceModel>) JsonUtils
							.fromJsonList(detailModel.getDown(),
									CashIntroduceModel.class);// 底部介绍数据
					lineChartItems = (ArrayList<LineChartModel>) JsonUtils
							.fromJsonList(detailModel.getLineChart(),
									LineChartModel.class);// 折线图数据
				} catch (Exception e) {
					LogUtil.logError("XYZ TEST",
							"现金宝详情Json解析出错 " + e.toString());
				}
				sendEmptyMessage(12345);
			}

			@Override
			protected void onFailure(Map<?, ?> response) {
				super.onFailure(response);
				// 12347 ends the pull-to-refresh and hides the overlay but leaves the displayed
				// data as it was.
				sendEmptyMessage(12347);
			}
		};
		runInBackground(xbTask);
	}
	
	/* 读取传入的产品ID */
	private void readExtras() {
		Intent intent = this.getIntent();
		if (intent != null && intent.getExtras() != null) {
			productId = intent.getExtras().getString("productId", "");
		}
	}

	/**
	 * 刷新用户状态与用户信息，之后校验转入转出条件
	 */
	private void refreshUserState() {
		// Runs the 1001/1002 batch from buildUserRequest. On success the parsed results replace
		// UserSession.userStatus and userInfo before 12346 is posted, so the checks that follow
		// read fresh values.
		ListRequestTask task = new ListRequestTask(buildUserRequest(), true) {
			@Override
			protected void onEmptyResult() {
				// With an empty result, message 3 is posted only when both session objects are
				// already cached.
				if (UserSession.userInfo != null && UserSession.userStatus != null) {
					sendEmptyMessage(3);
				}
				super.onEmptyResult();
			}

			@Override
			protected void onDataLoaded(List<JSONObject> responseList) {
				hideLoading();
				try {
					errorInfo = CommonUtil
							.parseResult(responseList);
					// If handleErrorCode returns true, nothing else runs. If errorInfo[1] is
					// non-empty, the server's dialog is shown instead. In either case the session
					// is not updated, 12346 is not sent and no transfer screen opens.
					if (!handleErrorCode(errorInfo[0])) {
						if (!StringUtils
								.isEmpty(errorInfo[1])) {
							String confirmLabel = errorInfo[1];
							if (UserSession.userInfo != null
									&& UserSession.userStatus != null) {
								sendEmptyMessage(3);
							}
							showResultDialog(
									errorInfo[2],
									confirmLabel);
						} else {
							String responseInfoBuffer;
							// Responses are matched by their "id" field, not by position. getInt
							// throws JSONException when id is absent, which reaches the catch and
							// posts 5.
							for (JSONObject responseJsonInfo : responseList) {
								switch (responseJsonInfo
										.getInt("id")) {
								case 1001: // 获取用户状态信息
									UserStatusModel userStatusModel = JsonUtils
											.fromJson(
													responseJsonInfo
															.optString("result"),
													UserStatusModel.class);
									// A null parse leaves the previous session value in place.
									if (userStatusModel != null) { // 解析用户状态信息
										UserSession.userStatus = userStatusModel;
									}
									break;
								case 1002:
									responseInfoBuffer = responseJsonInfo
											.optString("result");
									// 获取用户信息
									hideLoading();
									UserInfoModel userModel = JsonUtils
											.fromJson(responseInfoBuffer,
													UserInfoModel.class);
									if (userModel != null) { // 解析用户信息
										// 保存更新的用户账户信息
										UserSession.userInfo = userModel;
										// The raw result string is what gets persisted, not the
										// parsed model.
										AppPrefs.setUserInfo(
												CashPurseDetailsActivity.this,
												responseInfoBuffer);
									}
									break;
								default:
									break;
								}
							}
							// Posted once every entry has been processed, even if one of the two
							// ids was missing from the response.
							sendEmptyMessage(12346);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					sendEmptyMessage(5);
				}
			}
		};
		runInBackground(task);
	}

	/**
	 * 组织请求Json数据包
	 *
	 * @return json数据包
	 */
	private String buildUserRequest() {
		// The ids, method names and parameter maps are matched by position, so all three lists
		// must keep the same order. Ids 1001 and 1002 are the values handled in the switch in
		// refreshUserState.
		ArrayList<String> idArray = new ArrayList<String>(2);
		idArray.add("1001");
		idArray.add("1002");
		ArrayList<String> apiMethodArray = new ArrayList<String>(2);
		apiMethodArray
				.add("user.get_user_status");
		apiMethodArray
				.add("user.get_user_info");
		ArrayList<Map<String, Object>> dataArray = new ArrayList<Map<String, Object>>(
				2);
		// Both parameter maps are sent empty; the numbers only set their initial capacity.
		dataArray.add(new HashMap<String, Object>(1));
		dataArray.add(new HashMap<String, Object>(4));
		return JsonRpc.buildBatchRequest(idArray, apiMethodArray, dataArray);
	}

	/**
	 * 绑定view
	 */
	private void bindViews() {
		// Must run before bindListeners, which calls setters on cashRecord, refreshScrollView,
		// btnIn and btnOut.
		lineChart = (NoahLineChart) findViewById(R.id.chart);
		cashRecord = (TextView) findViewById(R.id.cash_record);
		refreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pulltorefreshscrollview);
		incomeContent = (LinearLayout) findViewById(R.id.income_content);
		incomeLineGraph = (LinearLayout) findViewById(R.id.income_line_graph);

		introduceContent = (LinearLayout) findViewById(R.id.introduce_content);
		cashAmount = (IncrementTextView) findViewById(R.id.cash_amount);
		btnIn = (Button) findViewById(R.id.btn_in);
		btnOut = (Button) findViewById(R.id.btn_out);

		mainChild = (LinearLayout) findViewById(R.id.ll_mainChild);
		mainChildB = findViewById(R.id.ll_mainChild_b);
	}

	/**
	 * 绑定监听
	 */
	private void bindListeners() {
		cashRecord.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CashPurseDetailsActivity.this,
						CashRecordActivity.class);
				intent.putExtra("from_page", 1);
				startActivity(intent);
			}
		});

		refreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// Passing false avoids the full-screen loader during a pull. The 12345 or
						// 12347 handler completes the refresh.
						loadCashDetail(false);
					}
				});
		btnIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// pendingAction is stored before the asynchronous refresh because it is read only
				// later, by the 12346 handler and by checkBuyPrerequisites.
				pendingAction = 1;
				refreshUserState();
			}
		});

		btnOut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pendingAction = 2;
				refreshUserState();
			}
		});
	}

	/**
	 * 渲染tab的介绍
	 */
	private void renderIntroduce() {
		// Clearing first keeps a refresh from appending a second copy of every section.
		introduceContent.removeAllViews();
		for (CashIntroduceModel introduceModel : introduceItems) {
			CashIntroduceView introduceView = new CashIntroduceView(this,
					introduceModel);
			introduceContent.addView(introduceView);
		}
	}

	/**
	 * 渲染收益部分
	 */
	private void renderIncome() {
		incomeContent.removeAllViews();
		// Lays items out two per row. With 5 items the loop builds rows (0,1) and (2,3), then
		// stops because at i=4 the test 4+1<5 fails. The odd-count block below adds item 4 with a
		// null partner. With 0 or 1 items the loop body never runs.
		for (int i = 0; i + 1 < incomeItems.size(); i += 2) {
			CashIncomeItemView item = new CashIncomeItemView(this,
					incomeItems.get(i), incomeItems.get(i + 1));
			if (!TextUtils.isEmpty(incomeItems.get(i).getUrlType())) {
				// Copied into a final local so the listener captures this row's value. A half
				// whose urlType is empty gets no listener.
				final String urlType = incomeItems.get(i).getUrlType();
				item.setOnLL_1Listener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent();
						intent.setClass(getApplicationContext(),
								CashPurseIncomeActivity.class);
						intent.putExtra("productId", productId);
						intent.putExtra("show_tag", urlType);
						startActivity(intent);
					}
				});
			}

			if (!TextUtils.isEmpty(incomeItems.get(i + 1).getUrlType())) {
				final String urlType = incomeItems.get(i + 1).getUrlType();
				item.setOnLL_2Listener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent();
						intent.setClass(getApplicationContext(),
								CashPurseIncomeActivity.class);
						intent.putExtra("productId", productId);
						intent.putExtra("show_tag", urlType);
						startActivity(intent);
					}
				});
			}

			incomeContent.addView(item);
		}
		// Handles only the last item when the count is odd. It fills the first slot, so only
		// setOnLL_1Listener is used.
		if(incomeItems.size()%2 != 0){
			CashIncomeItemView item = new CashIncomeItemView(this,
					incomeItems.get(incomeItems.size()-1), null);
			if (!TextUtils.isEmpty(incomeItems.get(incomeItems.size()-1).getUrlType())) {
				final String urlType = incomeItems.get(incomeItems.size()-1).getUrlType();
				item.setOnLL_1Listener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent();
						intent.setClass(getApplicationContext(),
								CashPurseIncomeActivity.class);
						intent.putExtra("productId", productId);
						intent.putExtra("show_tag", urlType);
						startActivity(intent);
					}
				});
			}

			incomeContent.addView(item);
		}
	}

	/**
	 * The checks run in a fixed order and the first match wins: customer type "9", then risk test
	 * "0", then the bank-binding status. Only bank binding "1" or "8" with user info "1" and ID
	 * validity not "2" opens a transfer screen. Nothing happens when userInfo is null. The 12346
	 * handler sends deposits with customer type "9" to IdCardConfirmActivity, so the "9" dialog
	 * here is reached only when pendingAction is not 1.
	 */
	private void checkBuyPrerequisites() {
		if (UserSession.userInfo != null) {
			if("9".equals(UserSession.userInfo
					.getNoahCustomerType())){
				showDialogWithButtons(
						"提示",
						"购买产品前，请先完成认定", "取消",
						"去认定", new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								DialogUtils.dismissDialog();
								openProfessionalCenter();
							}

						});
			} else if ("0".equals(UserSession.userInfo.getIsTestRisk())) {// 未参与风险测评
				showDialogWithButtons(
						"提示",
						"购买产品前，请先完成认定", "取消",
						"去认定", new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								DialogUtils.dismissDialog();
								openProfessionalCenter();
							}

						});
			} else if ("1".equals(UserSession.userStatus.getIsBindBank()) // 判断银行卡是否绑定
					|| "8".equals(UserSession.userStatus.getIsBindBank())) {
				if ("1".equals(UserSession.userStatus.getIsSetUserInfo())) { // 判断是否设置开户信息
					if ("2".equals(UserSession.userStatus.getIsSetIdCardValidity())) { // 判断身份证是否过期
						showDialogWithButtons(
								"提示",
								"身份证已过期，请更新后再下单",
								"取消",
								"立即设置", new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										DialogUtils.dismissDialog();
										Intent intent = new Intent(CashPurseDetailsActivity.this,
												SettingSecurityActivity.class);
										startActivity(intent);
									}
								});
					} else {
						Intent intent = new Intent();
						intent.putExtra("productId", productId);
						// 2 opens the withdrawal screen and 1 the deposit confirmation. Any other
						// value, including the initial -1, opens nothing.
						switch (pendingAction) {
							case 2:
								intent.setClass(getApplicationContext(),
										CashOutActivity.class);
								startActivity(intent);
								break;
							case 1:
								intent.setClass(getApplicationContext(),
										DepositConfirmActivity.class);
								startActivity(intent);
								break;
							default:
								break;
						}
					}
				} else {
					showDialogWithButtons(
							"提示",
							"购买产品前，请先完成认定", "取消",
							"去认定",
							new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									DialogUtils.dismissDialog();
									openProfessionalCenter();
								}
							});
				}
			} else if (!"-1".equals(UserSession.userStatus.getIsBindBank())) { // 银行卡未绑定
				showDialogWithButtons(
						"提示",
						"购买产品前，请先完成认定", "取消",
						"去认定",
						new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								DialogUtils.dismissDialog();
								openProfessionalCenter();
							}
						});
			} else { // 更换的银行卡未验证通过
				String bankCardInfo;

				try {
					// Takes the last four characters, so "123456789" gives "6789". A null number,
					// or one shorter than four characters, throws and the catch uses "xxxx".
					bankCardInfo = UserSession.userInfo.bankCardNo.substring(
							UserSession.userInfo.bankCardNo.length() - 4,
							UserSession.userInfo.bankCardNo.length());
				} catch (Exception e) { // 取不到卡号尾号时使用占位
					bankCardInfo = "xxxx";
					e.printStackTrace();
				}
				showTextDialog(
						"提示",
						"您更换的银行卡（尾号"
								+ bankCardInfo
								+ "）未验证通过，请与理财师联系。",
						"我知道了");
			}
		}
	}

	/**
	 * Shared target of the confirm buttons on the four prerequisite dialogs. It always passes
	 * pageType "2".
	 */
	private void openProfessionalCenter() {
		Intent intent = new Intent(this, ProfessionalCenterActivity.class);
		intent.putExtra("pageType", "2");
		startActivity(intent);
	}

	@Override
	protected void handleOtherMessage(Message msg) {
		// Codes 12345, 12346 and 12347 are acted on here, after the message has been passed to the
		// base class.
		super.handleOtherMessage(msg);
		switch (msg.what) {
		case 12347: // 加载数据失败
			refreshScrollView.onRefreshComplete();
			hideLoading();
			break;
		case 12345: // 加载数据
			refreshScrollView.onRefreshComplete();
			if (detailModel != null) {
				// Each point is used twice: parsed to float for plotting and kept as the original
				// string for the price labels. The x labels come from dateTime in the same index
				// order.
				if (lineChartItems != null && lineChartItems.size() > 0) {
					ArrayList<String> xAxisLabels = new ArrayList<String>();
					ArrayList<Float> chartParams = new ArrayList<Float>();
					ArrayList<String> chartPriceParams = new ArrayList<String>();
					for (int i = 0; i < lineChartItems.size(); i++) {
						xAxisLabels.add(lineChartItems.get(i).getDateTime());
						chartParams.add(Float.parseFloat(lineChartItems.get(i)
								.getValue()));
						chartPriceParams.add(lineChartItems.get(i).getValue());
					}
					lineChart.setData(chartParams, xAxisLabels,
							chartPriceParams);
				}
				// assetSum is divided by 100, so "12345" displays as 123.45.
				if (!TextUtils.isEmpty(detailModel.getAssetSum())) // 设置账户金额
					cashAmount.setValue(Double.parseDouble(detailModel
							.getAssetSum()) / 100);
				// Rendering exceptions are caught so the button states, record link and main views
				// below are still applied.
				try {
					renderIncome();// 渲染收益部分
					renderIntroduce();// 渲染tab的介绍
				} catch (Exception e) {
					e.printStackTrace();
				}
				// buttonStatus "1" allows only withdrawal, "2" only deposit, "3" neither, and any
				// other value both. Disabled buttons are drawn gray and enabled ones red.
				if("1".equals(detailModel.getButtonStatus())) {
					btnIn.setEnabled(false);
					btnIn.setTextColor( getResources().getColor(R.color.common_gray_999));
					btnOut.setEnabled(true);
					btnOut.setTextColor( getResources().getColor(R.color.common_red));
				}else if("2".equals(detailModel.getButtonStatus())) {
					btnIn.setEnabled(true);
					btnIn.setTextColor( getResources().getColor(R.color.common_red));
					btnOut.setEnabled(false);
					btnOut.setTextColor( getResources().getColor(R.color.common_gray_999));
				}else if("3".equals(detailModel.getButtonStatus())){
					btnIn.setEnabled(false);
					btnIn.setTextColor( getResources().getColor(R.color.common_gray_999));
					btnOut.setEnabled(false);
					btnOut.setTextColor( getResources().getColor(R.color.common_gray_999));
				}else{
					//其他状态：转入转出均可用
					btnIn.setEnabled(true);
					btnIn.setTextColor( getResources().getColor(R.color.common_red));
					btnOut.setEnabled(true);
					btnOut.setTextColor( getResources().getColor(R.color.common_red));
				}
				// The record link is only ever made visible here; this class never hides it again.
				if ("1".equals(detailModel
						.getIsBuy()))// 已购买时显示交易记录入口
					cashRecord
							.setVisibility(TextView.VISIBLE);
				mainChild.setVisibility(View.VISIBLE);
				mainChildB.setVisibility(View.VISIBLE);
			}
			//刷新详情完成，隐藏加载进度条
			hideLoading();
			break;
		case 12346: // 用户状态与信息已刷新
			// A deposit by customer type "9" opens the ID confirmation screen instead of running
			// the prerequisite checks.
			if (pendingAction == 1
					&& UserSession.userInfo != null
					&& "9".equals(UserSession.userInfo
					.getNoahCustomerType())) {
				Intent intent = new Intent(this,
						IdCardConfirmActivity.class);
				startActivity(intent);
			} else {
				// 校验转入转出条件
				checkBuyPrerequisites();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText("现金宝");
		setPageName("现金宝项目详情");
		readExtras();
		bindViews();
		bindListeners();
		loadCashDetail(true);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Completes any pull-to-refresh and hides the loader, then reports false to the base class.
	 */
	@Override
	protected boolean hasLocalData() {
		refreshScrollView.onRefreshComplete();
		hideLoading();
		return false;
	}
}
