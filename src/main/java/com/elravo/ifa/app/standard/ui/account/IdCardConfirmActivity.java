/*
 * Collects a user's real name and ID card number, normalises and checks the number, then submits
 * both over JSON-RPC to open a wealth service account. The background request callbacks report
 * back through sendEmptyMessage with the codes below, and handleOtherMessage acts on them as the
 * screen's state machine. After a successful open, queryYhtStatus asks for the account status
 * again and again, while a separate two-second countdown on the local handler limits how long that
 * goes on. A status of "1" stops both and opens the risk evaluation web page; running out of
 * countdown stops with a failure toast.
 */
package com.elravo.ifa.app.standard.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elravo.ifa.app.standard.AppConfig;
import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.piwik.PiwikTracking;
import com.elravo.ifa.app.standard.ui.CommonWebActivity;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.util.CommonUtil;
import com.elravo.king.framework.util.AppPrefs;
import com.elravo.king.framework.util.StringUtils;
import com.elravo.king.framework.util.ToastUtils;
import com.elravo.king.framework.util.IdCardUtils;
import com.elravo.king.framework.util.JsonRpc;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IdCardConfirmActivity extends BaseHeadActivity implements View.OnClickListener {
	private EditText nameEdit;
	private EditText idCardEdit;
	private LinearLayout nextLayout;
	private TextView nextButton;
	private String realName;
	private String idCardNo;

	/**
	 * Codes sent with sendEmptyMessage from the request callbacks and dispatched by msg.what in
	 * handleOtherMessage.
	 */
	private final int openSuccessMsg = 1000;
	private final int networkErrorMsg = 1001;
	private final int riskTestMsg = 1002;
	private final int openFailedMsg = 1003;

	// 轮询时长
	private final int countdownStart = 10;
	/**
	 * Only countdownRunnable lowers this and only the openSuccessMsg case resets it, so each new
	 * polling cycle depends on that reset or it would end at once.
	 */
	private int countdownLeft = countdownStart;

	/**
	 * Each run subtracts 2 and passes the new value to handler in arg1, which decides whether to
	 * schedule another run. Starting from 10 the values go 8, 6, 4, 2, 0, so polling ends on the
	 * fifth run, about 8 seconds after the first.
	 */
	Runnable countdownRunnable = new Runnable() {
		public void run() {
			Message msg = handler.obtainMessage();
			countdownLeft -= 2; // 每个循环耗时2秒
			msg.arg1 = countdownLeft;
			handler.sendMessage(msg);
		}
	};

	/**
	 * Only arg1 is read, so every message here counts as a countdown tick: 0 or below ends
	 * polling, anything above schedules the next tick two seconds later.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.arg1 <= 0) {
				stopPollingWithFailure();
			} else {
				handler.postDelayed(countdownRunnable, 2000);
			}
		}
	};

	/**
	 * Removing the callback drops any tick still waiting; this is reached both from the countdown
	 * and from the openFailedMsg case.
	 */
	private void stopPollingWithFailure() {
		hideProgressDialog();
		handler.removeCallbacks(countdownRunnable);
		ToastUtils.showToastText(this, getString(R.string.account_confirm_id_card_failure));
	}

	/**
	 * Asks whether the wealth service is now open: "1" in isOpenWealthServer becomes riskTestMsg,
	 * while any other value, a parse error or a request failure becomes openFailedMsg, which
	 * either asks again or gives up.
	 */
	private void queryYhtStatus() {
		String requestJson = JsonRpc.buildRequestWithSession("1", "user.get_user_yht_status", new HashMap<>());

		runInBackground(new MapRequestTask(requestJson, false) {
			@Override
			protected void onSuccess(Map<?, ?> result) {
				try {
					JSONObject json = new JSONObject(result.get("result").toString());
					String userStatus = json.get("isOpenWealthServer").toString();
					if (StringUtils.isNotEmpty(userStatus) && userStatus.equals("1")) {
						IdCardConfirmActivity.this.sendEmptyMessage(riskTestMsg);
					} else {
						IdCardConfirmActivity.this.sendEmptyMessage(openFailedMsg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					IdCardConfirmActivity.this.sendEmptyMessage(openFailedMsg);
				}
			}

			@Override
			protected void onFailure(Map<?, ?> result) {
				IdCardConfirmActivity.this.sendEmptyMessage(openFailedMsg);
				super.onFailure(result);
			}

		});
	}

	@Override
	protected void handleOtherMessage(Message msg) {
		hideLoading();
		switch (msg.what) {
		case openSuccessMsg:
			AppPrefs.setNeedUserInfoAndStatus(this, true);
			countdownLeft = countdownStart;
			// The first tick runs straight away, so countdownLeft is already 8 before any status
			// reply can arrive.
			handler.post(countdownRunnable); // 开启轮询；
			queryYhtStatus(); // 预先获取状态；

			break;
		case networkErrorMsg:
			hideProgressDialog();
			ToastUtils.showToastText(this, getString(R.string.msg_network_error));
			break;
		case riskTestMsg:
			hideProgressDialog();
			// Stopping the ticks here keeps a later tick from showing the failure toast after the
			// screen has moved on.
			handler.removeCallbacks(countdownRunnable); // 停止轮询；
			AppPrefs.setNeedUserInfoAndStatus(this, true);
			Intent intentRisk = new Intent(this, CommonWebActivity.class);
			String url = "";
			// An empty configured URL falls back to the built-in default page.
			if ("".equals(AppConfig.riskEvaluationUrl)) {
				url = "https://static.wealth-app.example/appview/riskevaluation/index.html";
			} else {
				url = AppConfig.riskEvaluationUrl;
			}

			// type=home is joined with & when the URL already has a query string, e.g.
			// "index.html?a=1" becomes "index.html?a=1&type=home", otherwise with ?.
			if (url.contains("?")) {
				intentRisk.putExtra("url", url + "&type=home");
			} else {
				intentRisk.putExtra("url", url + "?type=home");
			}
			intentRisk.putExtra("title", getString(R.string.account_risk_test));
			intentRisk.putExtra("wherefrom", "FirstFragment");
			startActivity(intentRisk);
			this.finish();
			break;
		case openFailedMsg:
			// 停止轮询或继续
			if (countdownLeft <= 0) {
				stopPollingWithFailure(); // 停止轮询；
			} else {
				queryYhtStatus(); // 继续
			}
			break;
		}
	}

	protected void initViews() {

		this.setBackListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PiwikTracking.trackEvent("home", "return");
				IdCardConfirmActivity.this.finish();
			}
		});
		backButton.setBackgroundResource(R.drawable.head_cancel_n);

		nameEdit = (EditText) findViewById(R.id.edit_name);
		idCardEdit = (EditText) findViewById(R.id.edit_id_card);
		nextLayout = (LinearLayout) findViewById(R.id.ll_next);
		nextButton = (TextView) findViewById(R.id.btn_next);
		nextLayout.setEnabled(false);
		setBackListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		nextLayout.setOnClickListener(this);
		nextButton.setOnClickListener(this);

		nameEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				nextLayout.setEnabled(isInputValid());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		idCardEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				nextLayout.setEnabled(isInputValid());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		nameEdit.requestFocus();
	}

	/**
	 * Only a cheap check for enabling the next button; a non-blank name with a 17- or 18-character
	 * number passes, and the real validation happens in onClick.
	 */
	public boolean isInputValid() {
		String name = nameEdit.getText().toString().trim();
		String idCard = idCardEdit.getText().toString().trim();
		return StringUtils.isNotEmpty(name) && (idCard.length() == 17 || idCard.length() == 18);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_next:
		case R.id.btn_next:
			realName = nameEdit.getText().toString().trim();
			idCardNo = idCardEdit.getText().toString().trim();
			Map<String, String> customDimension = new HashMap<String, String>();
			PiwikTracking.trackPurchase("home", "next", null, null, null, null, customDimension);
			if ((StringUtils.isEmpty(realName)) || (!(CommonUtil.isValidName(realName)))) {
				showShortToast("姓名不正确");
				nameEdit.setFocusable(true);
				nameEdit.setFocusableInTouchMode(true);
				nameEdit.requestFocus();
				nameEdit.findFocus();
				return;
			}
			// A 17-character entry gets an uppercase X check character appended. An 18-character
			// entry containing a lowercase x anywhere keeps its first 17 characters and ends in X,
			// e.g. 17 digits followed by x become the same 17 digits followed by X. Other entries
			// go to IdCardUtils.isValid unchanged.
			if (idCardNo.length() == 17) {
				idCardNo = idCardNo + "X";
			} else if (idCardNo.length() == 18 && idCardNo.lastIndexOf("x") != -1) {
				idCardNo = idCardNo.substring(0, 17) + "X";
			}
			if (!IdCardUtils.isValid(idCardNo)) {
				showShortToast("身份证号不正确");
				idCardEdit.setFocusable(true);
				idCardEdit.setFocusableInTouchMode(true);
				idCardEdit.requestFocus();
				idCardEdit.findFocus();
				return;
			}
			HashMap<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("realName", realName);
			paramMap.put("idNo", idCardNo);
			paramMap.put("idType", "1");

			String requestJson = JsonRpc.buildRequest("1", "wna.open_wealth_server", paramMap);

			showProgressMessage("身份验证中...");
			runInBackground(new MapRequestTask(requestJson, false) {
				@Override
				protected void onSuccess(Map<?, ?> result) {
					try {
						JSONObject json = new JSONObject(result.get("result").toString());
						// Only a nested result of "1" counts as opened; any other value or a parse
						// error shows the network error toast and hides the progress dialog.
						if (StringUtils.isNotEmpty(json.get("result").toString()) && json.get("result").toString().equals("1")) {
							IdCardConfirmActivity.this.sendEmptyMessage(openSuccessMsg);
						} else {
							IdCardConfirmActivity.this.sendEmptyMessage(networkErrorMsg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						IdCardConfirmActivity.this.sendEmptyMessage(networkErrorMsg);
					}
				}

				@Override
				protected void onFailure(Map<?, ?> result) {
					super.onFailure(result);
				}

			});
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(getString(R.string.account_confirm_id_card));
		setPageName(getString(R.string.account_confirm_id_card));
		PiwikTracking.trackEvent("pcenter", "ic");
		initViews();
	}
}
