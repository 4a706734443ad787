/*
 * Runs the first registration step, verifying a phone number with a code before the password step.
 * Typing a valid number enables the get-code button unless a countdown is running. A successful
 * SMS request starts the countdown on that button and shows a tip whose clickable tail offers a
 * voice code instead. Next checks the number and code on the server, stores the verified number in
 * UserSession and opens RegisterBActivity; a number that is already registered instead leads to an
 * offer to log in. Network callbacks post message codes, and handleOtherMessage makes the UI
 * changes for them.
 */
package com.elravo.ifa.app.standard.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.UserSession;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.util.CommonUtil;
import com.elravo.king.framework.util.DialogUtils;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.PhoneNumberValidator;
import com.elravo.king.framework.util.StringUtils;
import com.elravo.king.framework.widget.CommonConfirmDialog;
import com.elravo.king.framework.widget.CountDownHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterAActivity extends BaseHeadActivity implements
		CountDownHelper.OnCountDownListener {

	/**
	 * Message codes posted from the request callbacks and dispatched in handleOtherMessage.
	 */
	private static final int NEXT_BUTTON = 1002;
	private static final int OBTAIN_CODE = 1001;
	private static final int PHONE_IS_REGISTERED = 1003;
	private static final int COUNT_TIMER_FINISHED = 1004;
	private BaseHeadActivity headActivity;
	private EditText phoneEdit;
	private EditText codeEdit;
	private TextView obtainCodeButton;
	private Button nextButton;
	private TextView tipsView;
	/**
	 * Number captured when a code was last requested; the already-registered dialog passes this
	 * value, not the one checked by Next, to the login screen.
	 */
	String phoneNumber;
	/**
	 * This activity is the countdown listener, so onCountDownFinish is called when the timer
	 * finishes.
	 */
	private CountDownHelper countdownTimer = new CountDownHelper(this);
	private CommonConfirmDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		headActivity = this;
		setTitleText("验证手机1/3");
		setPageName("验证手机1/3");
		backButton.setBackgroundResource(R.drawable.head_cancel_btn);
		initViews();
	}

	/**
	 * Used here only to re-enable the get-code button when the field holds a valid number and no
	 * countdown is running; it returns false in both paths.
	 */
	@Override
	protected boolean hasLocalData() {
		if (countdownTimer.isCounting()) {
			return false;
		}
		String phone = phoneEdit.getEditableText().toString();
		if (PhoneNumberValidator.isPhoneNumber(phone)) {
			obtainCodeButton.setEnabled(true);
		}
		return false;
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {

		phoneEdit = (EditText) findViewById(R.id.account_phone_number);
		codeEdit = (EditText) findViewById(R.id.account_verification_code);
		obtainCodeButton = (TextView) findViewById(R.id.account_obtain_code);
		obtainCodeButton.setEnabled(false);
		nextButton = (Button) findViewById(R.id.account_next);
		tipsView = (TextView) findViewById(R.id.register_text_tips);

		phoneEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// A valid number still leaves the button disabled while the countdown runs, so in
				// that case onCountDownFinish is what re-enables it.
				if (PhoneNumberValidator.isPhoneNumber(s.toString())) {
					if (!countdownTimer.isCounting()) {
						obtainCodeButton.setEnabled(true);
					}
				} else {
					obtainCodeButton.setEnabled(false);
				}
			}
		});

		codeEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any non-empty code enables Next; the phone number is validated only on click.
				if (s.toString().length() == 0) {
					nextButton.setEnabled(false);
				} else {
					nextButton.setEnabled(true);
				}
			}
		});

	}

	@Override
	public void onCountDownFinish() {
		String phone = phoneEdit.getEditableText().toString();
		if (PhoneNumberValidator.isPhoneNumber(phone)) {
			obtainCodeButton.setEnabled(true);
		}
	}

	@Override
	protected void handleOtherMessage(Message msg) {

		if (msg.what == OBTAIN_CODE) {// 获取验证码
			showShortToast("验证码已发送到您手机");

			countdownTimer.start(obtainCodeButton);
			tipsView.setVisibility(View.VISIBLE);

			String tips = getString(R.string.account_register_code_tips);
			// The clickable range starts just after the full-width question mark in the tip text.
			// If that mark were absent, indexOf would return -1, the start would be 0 and the
			// whole tip would be clickable.
			SpannableStringBuilder builder = CommonUtil.buildClickableText(
					tips, tips.indexOf("？") + 1, tips.length(),
					new ClickableSpan() {

						@Override
						public void onClick(View widget) {
							// 去除高亮
							tipsView.setHighlightColor(getResources()
									.getColor(android.R.color.transparent));
							showConfirmDialog("提示",
									"请接听400-000-0000的语音验证码", "好的", "取消",
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// Requests a voice code with method "2" for the number
											// currently in the field. Both callbacks are empty,
											// and the dialog is dismissed right after the request
											// is queued, not after it completes.
											String phone = phoneEdit
													.getEditableText()
													.toString().trim();
											Map<String, String> map = new HashMap<String, String>();
											map.put("phone", phone);
											map.put("method", "2"); // 1是短信，2是语音
											map.put("type", "100");

											String request = JsonRpc
													.buildRequest(
															"1",
															"common.send_phone_code",
															map);

											runInBackground(new MapRequestTask(
													request, false) {

												@Override
												protected void onSuccess(
														Map<?, ?> mapResponse) {

												}

												@Override
												protected void onFailure(
														Map<?, ?> mapResponse) {

												}

											});
											DialogUtils.dismissDialog();
										}
									});
						}
					});
			tipsView.setText(builder);
			// LinkMovementMethod is what lets the ClickableSpan receive taps.
			tipsView.setMovementMethod(LinkMovementMethod.getInstance());

		} else if (msg.what == NEXT_BUTTON) {// 下一步
			startActivity(new Intent(this, RegisterBActivity.class));
			finish();
		} else if (msg.what == PHONE_IS_REGISTERED) {
			// msg.obj carries the message parsed in onFailure. The login action uses
			// FLAG_ACTIVITY_CLEAR_TOP, so an existing LoginIndexActivity in the task is brought
			// forward with the screens above it removed, and this screen is closed.
			dialog = new CommonConfirmDialog(this, "提示", msg.obj.toString(),
					"登录", "取消", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
							dialog = null;

							Intent intent = new Intent(RegisterAActivity.this,
									LoginIndexActivity.class);
							intent.putExtra("phone_num",
									phoneNumber);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

							startActivity(intent);
							finish();

						}
					}, false);

			dialog.show();
		} else if (msg.what == COUNT_TIMER_FINISHED) {
			// Re-enables only when no countdown is running; after a failed send the timer was
			// never started, so the button comes back.
			if (!countdownTimer.isCounting()) {
				obtainCodeButton.setEnabled(true);
			}
		}
	}

	public void nextButtonOnclick(View v) {
		switch (v.getId()) {
		/**
		 * 获取验证码
		 */
		case R.id.account_obtain_code:
			// Disabled at once so that more taps do not queue further send requests while this one
			// is pending.
			obtainCodeButton.setEnabled(false);
			phoneNumber = phoneEdit.getEditableText().toString().trim();

			Map<String, String> map = new HashMap<String, String>();
			map.put("phone", phoneNumber);
			map.put("method", "1"); // 1是短信，2是语音
			map.put("type", "100");

			String request = JsonRpc.buildRequest("1",
					"common.send_phone_code", map);

			runInBackground(new MapRequestTask(request) {
				@Override
				protected void onSuccess(Map<?, ?> mapResponse) {
					hideLoading();
					sendEmptyMessage(OBTAIN_CODE);
				}

				@Override
				protected void onFailure(Map<?, ?> mapResponse) {
					// 发送验证码失败时恢复获取验证码按钮
					sendEmptyMessage(COUNT_TIMER_FINISHED);
					super.onFailure(mapResponse);
				}
			});
			break;
		/**
		 * 下一步按钮
		 */
		case R.id.account_next:
			// Declared final so the success callback can store this exact checked number in
			// UserSession.
			final String phone = phoneEdit.getEditableText().toString().trim();
			String code = codeEdit.getEditableText().toString().trim();
			if (!PhoneNumberValidator.isPhoneNumber(phone)) {
				showShortToast("输入有效的11位手机号");
				return;
			}
			if (StringUtils.isEmpty(code)) {
				showShortToast("请输入验证码");
				return;
			}

			HashMap<String, String> nextMap = new HashMap<String, String>(3);
			nextMap.put("mobilePhone", phone);
			nextMap.put("phoneCode", code);
			nextMap.put("type", "1");

			String urlsString = JsonRpc.buildRequest("1",
					"user.check_phone_code", nextMap);
			runInBackground(new MapRequestTask(urlsString) {
				@Override
				protected void onSuccess(Map<?, ?> mapResponse) {
					// Stores the number that was sent with this check and verified by the server.
					UserSession.phoneNumber = phone;
					hideLoading();
					sendEmptyMessage(NEXT_BUTTON);
				}

				@Override
				protected void onFailure(Map<?, ?> mapResponse) {
					String code = JsonRpc.getErrorCode(mapResponse);
					// Error code 11101 is handled as an already registered number. The server's
					// message is read from the JSON text in the "error" entry, and the built-in
					// message is kept if that text fails to parse.
					if ("11101".equalsIgnoreCase(code)) {
						String errorString = (String) mapResponse.get("error");
						String msgString = "账户已注册，请登录";
						try {
							msgString = new JSONObject(errorString)
									.getString("message");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						sendEmptyMessage(2);
						sendMessageWithObject(PHONE_IS_REGISTERED, msgString);
					} else {
						super.onFailure(mapResponse);
					}
				}
			});

			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels the countdown started by OBTAIN_CODE before the activity is torn down.
		countdownTimer.cancel();
		super.onDestroy();
	}
}
