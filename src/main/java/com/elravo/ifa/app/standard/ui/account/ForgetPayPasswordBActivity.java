/*
 * Takes a new trade password twice, checks it with CommonUtil.isValidPassword and for equality,
 * then sends it through ResetPasswordTask. The OK button is enabled only when both fields are
 * non-empty, and each watcher checks the other field. When the first field loses focus, the tip
 * turns red for an invalid password or returns to its original colour. On success,
 * ResetPasswordTask posts a delayed message 1001, and handleOtherMessage then closes the screen.
 */
package com.elravo.ifa.app.standard.ui.account;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.util.CommonUtil;
import com.elravo.king.framework.util.DialogUtils;
import com.elravo.king.framework.util.StringUtils;
import com.elravo.king.framework.util.JsonRpc;

import java.util.HashMap;

/**
 * 忘记交易密码新密码界面
 * 
 */
public class ForgetPayPasswordBActivity extends BaseHeadActivity {

	private EditText newPasswordEdit;
	private EditText confirmPasswordEdit;
	private Button okButton;
	private TextView passwordTipText;
	private int defaultTipColor;

	private void initViews() {
		newPasswordEdit = (EditText) findViewById(R.id.account_reset_password1);
		confirmPasswordEdit = (EditText) findViewById(R.id.account_reset_password2);
		passwordTipText = (TextView) findViewById(R.id.account_password_tip);
		// The layout's original tip colour is captured before any change, so it can be restored
		// once the password becomes valid.
		defaultTipColor = passwordTipText.getTextColors().getDefaultColor();
		okButton = (Button) findViewById(R.id.ok_btn);

		okButton.setEnabled(false);
		newPasswordEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// This watcher and the confirm-field watcher test both fields, so whichever field
				// changes, the button stays disabled while either one is empty.
				if (s.toString().length() == 0 || StringUtils.isEmpty(confirmPasswordEdit.getEditableText().toString())) {
					okButton.setEnabled(false);
				} else {
					okButton.setEnabled(true);
				}
			}
		});

		newPasswordEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					// Only colours the tip when focus leaves the field; the same rule is checked
					// again when OK is clicked.
					if (CommonUtil.isValidPassword(newPasswordEdit.getEditableText().toString())) {
						passwordTipText.setTextColor(defaultTipColor);
					} else {
						passwordTipText.setTextColor(Color.RED);
					}
				}
			}
		});

		confirmPasswordEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().length() == 0 || StringUtils.isEmpty(newPasswordEdit.getEditableText().toString())) {
					okButton.setEnabled(false);
				} else {
					okButton.setEnabled(true);
				}
			}
		});
	}

	@Override
	protected void handleOtherMessage(Message msg) {
		if (msg.what == 1001) {
			finish();
		}
	}

	public void okButtonOnclick(View view) {
		String newPassword = newPasswordEdit.getEditableText().toString();
		String confirmPassword = confirmPasswordEdit.getEditableText().toString();
		// The password rule is checked before the match, so two identical invalid entries get the
		// first toast.
		if (!CommonUtil.isValidPassword(newPassword)) {
			showShortToast("请按照要求设置密码");
		} else if (!newPassword.equals(confirmPassword)) {
			showShortToast("密码不一致");
		} else {
			// Only the new password is sent in this request.
			HashMap<String, String> params = new HashMap<String, String>(1);
			params.put("password", newPassword);

			String req = JsonRpc.buildRequest("1", "user.reset_trade_password", params);

			runInBackground(new ResetPasswordTask(this, req));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText("重置交易密码(2/2)");
		setPageName("重置交易密码(2/2)");

		setBackListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener passed here dismisses the dialog and closes the screen without
				// resetting the password.
				showConfirmDialog("提示", "找回还未完成，是否继续？", "放弃", "继续", new OnClickListener() {

					@Override
					public void onClick(View v) {
						DialogUtils.dismissDialog();
						finish();
					}
				});
			}
		});

		initViews();
		// Runs after setBackListener, so the custom back handling and the button background both
		// apply.
		backButton.setBackgroundResource(R.drawable.head_cancel_btn);
	}
}
