/*
 * Lets the user choose a login password, confirm it and pass it on to RegisterCActivity. Next
 * stays disabled until both fields have text. When the first field loses focus, the rule tip turns
 * red if the password fails CommonUtil.isValidPassword. On tap, the password is checked again and
 * compared with the confirmation, and a message to handleOtherMessage starts the next screen. The
 * header back button and the hardware back key both ask before registration is abandoned.
 */
package com.elravo.ifa.app.standard.ui.account;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.util.CommonUtil;
import com.elravo.king.framework.util.DialogUtils;
import com.elravo.king.framework.util.StringUtils;

/**
 * 注册 设置登陆密码 界面
 *
 */
public class RegisterBActivity extends BaseHeadActivity{

	private static final int NEXT_BUTTON = 1001;

	/**
	 * Lets the anonymous listeners call finish on this activity.
	 */
	private BaseHeadActivity activity;
	private EditText passwordEdit;
	private EditText confirmPasswordEdit;
	private Button nextButton;
	private TextView passwordTipView;
	/**
	 * The tip's color from the layout, captured once so that a valid password can restore it after
	 * it was shown in red.
	 */
	private int defaultTextColor;

	private String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity=this;
		setTitleText("设置登录密码(2/3)");
		setPageName("设置登录密码(2/3)");
		
		// Replaces the header back action with a confirmation; the listener passed here dismisses
		// the dialog and closes the screen.
		setBackListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showConfirmDialog("提示", "注册未完成，是否继续？", "放弃", "继续", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DialogUtils.dismissDialog();
						activity.finish();
					}
				});
			 }
		});
		
		backButton.setBackgroundResource(R.drawable.head_cancel_btn);
		initViews();

	}

	/**
	 * 初始化控件
	 */
	private void initViews() {

		passwordEdit = (EditText) findViewById(R.id.account_password);
		confirmPasswordEdit = (EditText) findViewById(R.id.account_password_again);
		nextButton = (Button) findViewById(R.id.account_next);
		nextButton.setEnabled(false);
		passwordTipView = (TextView) findViewById(R.id.account_password_tip);
		defaultTextColor = passwordTipView.getTextColors().getDefaultColor();

		passwordEdit.addTextChangedListener(new TextWatcher() {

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
				// Mirrors the confirmation watcher below: Next is enabled only while both fields
				// are non-empty. Whether the two entries match is checked only on tap.
				if (s.toString().length() == 0) {
					nextButton.setEnabled(false);
				} else {
					if (StringUtils.isEmpty(confirmPasswordEdit
							.getEditableText().toString())) {
						nextButton.setEnabled(false);
					} else {
						nextButton.setEnabled(true);
					}
				}
			}
		});

		passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Validation runs only when focus is lost, so the tip color does not change while
				// the user is typing.
				if (!hasFocus) {// 失去焦点
					String text = passwordEdit.getEditableText().toString();
					if (CommonUtil.isValidPassword(text)) {
						passwordTipView.setTextColor(defaultTextColor);
					} else {
						passwordTipView.setTextColor(Color.RED);
					}
				}
			}
		});

		confirmPasswordEdit.addTextChangedListener(new TextWatcher() {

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
				if (s.toString().length() == 0) {
					nextButton.setEnabled(false);
				} else {
					if (StringUtils.isEmpty(passwordEdit.getEditableText()
							.toString())) {
						nextButton.setEnabled(false);
					} else {
						nextButton.setEnabled(true);
					}
				}
			}
		});

	}

	@Override
	protected void handleOtherMessage(Message msg) {

		if (msg.what == NEXT_BUTTON) {// 下一步
			Intent intent = new Intent(this, RegisterCActivity.class);
			// password was set in nextButtonOnclick before this message was posted.
			intent.putExtra("password_str", password);
			startActivity(intent);
			finish();
		}
	}

	public void nextButtonOnclick(View v) {
		// Kept in a field rather than a local because handleOtherMessage reads it later for the
		// extra.
		password = passwordEdit.getEditableText().toString();
		String confirmPassword = confirmPasswordEdit.getEditableText()
				.toString();
		// The rule check comes first, so an invalid password gets the requirements toast even when
		// both entries are identical; the mismatch toast appears only for a valid password.
		if (!CommonUtil.isValidPassword(password)) {
			showShortToast("请按照要求设置密码");
		} else if (!password.equals(confirmPassword)) {
			showShortToast("密码不一致");
		} else {
			sendEmptyMessage(NEXT_BUTTON);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes Back, so the activity stays until the dialog's listener finishes
		// it; other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showConfirmDialog("提示", "注册未完成，是否继续？", "放弃", "继续", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DialogUtils.dismissDialog();
					activity.finish();
				}
			});
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
}
