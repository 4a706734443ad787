/*
 * Collects an ID card number and an SMS verification code, checks the ID locally, then sends both
 * for server verification before opening the new-password screen. The send-code button posts a
 * type "1" request, and its success posts message 1001, which starts codeTimer on that button and
 * reveals the second and third tip views. The third tip view offers a type "2" request after a
 * confirmation dialog. The next-step click hands a request to IdCheckTask, whose results come back
 * as messages 1002, 1003 or 1004 and are handled in handleOtherMessage. Which buttons are enabled
 * depends on whether the fields are empty and on whether codeTimer is counting.
 */
package com.elravo.ifa.app.standard.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.UserSession;
import com.elravo.ifa.app.standard.ui.MainActivity;
import com.elravo.ifa.app.standard.ui.product.ProductDetailNewActivity;
import com.elravo.ifa.app.standard.ui.setting.SettingSecurityActivity;
import com.elravo.king.framework.app.BaseActivity;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.util.DialogUtils;
import com.elravo.king.framework.util.IdCardUtils;
import com.elravo.king.framework.util.StringUtils;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.widget.CountDownHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 忘记交易密码activity
 */
public class ForgetPayPasswordAActivity extends BaseHeadActivity implements CountDownHelper.OnCountDownListener {

	private EditText idCardNumberEdit;
	private EditText verificationCodeEdit;
	private TextView tipTextA;
	private TextView tipTextB;
	private TextView tipTextC;
	private TextView getCodeButton;
	private Button nextButton;
	/**
	 * Created with this activity as its listener, so onCountDownFinish runs when the countdown
	 * ends; it is started by message 1001 and cancelled in onDestroy.
	 */
	private CountDownHelper codeTimer = new CountDownHelper(this);

	private void initViews() {
		idCardNumberEdit = (EditText) findViewById(R.id.account_idcard_number);
		verificationCodeEdit = (EditText) findViewById(R.id.account_verification_code);
		tipTextA = (TextView) findViewById(R.id.register_text_a);
		tipTextB = (TextView) findViewById(R.id.register_text_b);
		tipTextC = (TextView) findViewById(R.id.register_text_c);
		getCodeButton = (TextView) findViewById(R.id.account_get_code);
		nextButton = (Button) findViewById(R.id.next_btn);

		// Both buttons start disabled, and the text watchers below enable them once their fields
		// have content.
		nextButton.setEnabled(false);
		getCodeButton.setEnabled(false);
		getCodeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				HashMap<String, String> params = new HashMap<String, String>(1);
				params.put("type", "1");

				String req = JsonRpc.buildRequest("1", "user.send_user_phone_code", params);

				// The success callback does not touch the views itself; it posts 1001 so the
				// countdown and the tip views are handled in handleOtherMessage.
				runInBackground(new BaseActivity.MapRequestTask(req) {
					@Override
					protected void onSuccess(Map<?, ?> result) {
						hideLoading();
						sendEmptyMessage(1001);
					}
				});
			}
		});

		tipTextA.setVisibility(View.GONE);
		tipTextB.setVisibility(View.GONE);
		tipTextC.setVisibility(View.GONE);

		idCardNumberEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Non-empty ID text enables the send-code button only while no countdown is
				// running, so typing cannot reopen it mid-countdown; clearing the field always
				// disables it.
				if (s.toString().length() > 0) {
					if (!codeTimer.isCounting()) {
						getCodeButton.setEnabled(true);
					}
				} else {
					getCodeButton.setEnabled(false);
				}
			}
		});

		verificationCodeEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The next button depends only on the code field being non-empty; the ID number is
				// validated when the button is clicked.
				if (s.toString().length() == 0) {
					nextButton.setEnabled(false);
				} else {
					nextButton.setEnabled(true);
				}
			}
		});

		tipTextC.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showConfirmDialog("提示", "请接听400-829-8358的验证电话", "好的", "取消", new OnClickListener() {

					@Override
					public void onClick(View v) {
						HashMap<String, String> params = new HashMap<String, String>(1);
						params.put("type", "2");

						String req = JsonRpc.buildRequest("1", "user.send_user_phone_code", params);

						// The onSuccess body is empty, so nothing on screen changes when this
						// request succeeds.
						runInBackground(new BaseActivity.MapRequestTask(req, false, false) {
							@Override
							protected void onSuccess(Map<?, ?> result) {
							}
						});
						// The dialog is dismissed right after the request is queued, without
						// waiting for its result.
						DialogUtils.dismissDialog();
					}
				});
			}
		});
	}

	@Override
	public void onCountDownFinish() {
		// Applies the same rule as the ID watcher: the button comes back only if the ID field
		// still has text.
		String idCardNo = idCardNumberEdit.getEditableText().toString();
		if (idCardNo.length() > 0) {
			getCodeButton.setEnabled(true);
		}
	}

	@Override
	protected void handleOtherMessage(Message msg) {
		if (msg.what == 1001) {
			// 验证短信
			showShortToast("验证码已发送到您手机");
			codeTimer.start(getCodeButton);
			tipTextB.setVisibility(View.VISIBLE);
			tipTextC.setVisibility(View.VISIBLE);
		} else if (msg.what == 1002) {
			startActivity(new Intent(this, ForgetPayPasswordBActivity.class));
			finish();
		} else if (msg.what == 1003) {
			// msg.obj is the description string built by IdCheckTask, taken from the server error
			// or its fallback text.
			showShortToast(msg.obj.toString());
			Intent intent = new Intent();
			// 跳转到哪个页面的标识
			int UserSessionJump = UserSession.jumpType;
			// jumpType picks the target: 2 goes to MainActivity, 3 to ProductDetailNewActivity,
			// and any other value to SettingSecurityActivity; it is reset to 1 before the start,
			// and this activity is not finished here.
			if (2 == UserSessionJump) {
				intent.setClass(this, MainActivity.class);
			} else if (3 == UserSessionJump) {
				intent.setClass(this, ProductDetailNewActivity.class);
			} else {
				intent.setClass(this, SettingSecurityActivity.class);
			}
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			UserSession.jumpType = 1;
			startActivity(intent);
		} else if (msg.what == 1004) {
			showShortToast("身份证号不正确");
			idCardNumberEdit.setFocusable(true);
			idCardNumberEdit.setFocusableInTouchMode(true);
			idCardNumberEdit.requestFocus();
			idCardNumberEdit.findFocus();
		}
	}

	public void nextstepButtonOnclick(View view) {
		String idCardNo = idCardNumberEdit.getEditableText().toString().trim();
		// Normalises the last digit before validation: a 17-character input gets "X" appended, so
		// "11010519491231002" becomes "11010519491231002X"; for an 18-character input containing a
		// lowercase x, the first 17 characters are kept and an uppercase "X" is added.
		if (idCardNo.length() == 17) {
			idCardNo += "X";
		} else if (idCardNo.length() == 18) {
			if (idCardNo.lastIndexOf("x") != -1) {
				idCardNo = idCardNo.substring(0, 17) + "X"; // 最后一位为x的，要改为大写X
			}
		}
		String code = verificationCodeEdit.getEditableText().toString().trim();

		// The ID is checked before the code, so an invalid ID gives its toast even when the code
		// is also empty.
		if (!IdCardUtils.isValid(idCardNo)) {
			showShortToast("身份证号不正确");
			idCardNumberEdit.setFocusable(true);
			idCardNumberEdit.setFocusableInTouchMode(true);
			idCardNumberEdit.requestFocus();
			idCardNumberEdit.findFocus();
		} else if (StringUtils.isEmpty(code)) {
			showShortToast("请输入验证码");
		} else {
			HashMap<String, String> params = new HashMap<String, String>(2);
			params.put("idCardNo", idCardNo);
			params.put("code", code);

			String req = JsonRpc.buildRequest("1", "user.trade_password_id_check", params);

			// IdCheckTask reports its outcome back through messages 1002, 1003 or 1004.
			runInBackground(new IdCheckTask(this, req));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitleText("验证身份信息(1/2)");
		setPageName("验证身份信息(1/2)");

		initViews();
		// Runs after initViews and after the base onCreate has set up backButton.
		backButton.setBackgroundResource(R.drawable.head_cancel_btn);
	}

	@Override
	protected void onDestroy() {
		// Stops any countdown started by message 1001 before the activity is torn down.
		codeTimer.cancel();
		super.onDestroy();
	}
}
