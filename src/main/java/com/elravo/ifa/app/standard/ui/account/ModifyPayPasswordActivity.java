/*
 * Runs the screen for changing the trade password. Three text watchers keep the OK button enabled
 * only while the old, new and confirm fields are all non-empty. When the new-password field loses
 * focus, the rule tip turns red if the password is invalid. On OK the input is checked locally,
 * then the old and new passwords are sent as a `user.modify_trade_password` JSON-RPC call in the
 * background. The callbacks post message codes that `handleOtherMessage` turns into closing the
 * screen (1001) or clearing the old-password field (1002).
 */
package com.elravo.ifa.app.standard.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.UserSession;
import com.elravo.ifa.app.standard.piwik.PiwikTracking;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.util.CommonUtil;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.StringUtils;
import com.elravo.king.framework.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改交易密码
 */
public class ModifyPayPasswordActivity extends BaseHeadActivity {
	//原密码
	private EditText oldPasswordEdit;
	//新密码
	private EditText newPasswordEdit;
	//确认秘密
	private EditText confirmPasswordEdit;
	//确定按钮
	private Button okButton;
	//密码规则提示文字
	private TextView passwordTipView;
	/**
	 * Holds the tip's original text color, read in onCreate, so the focus listener can restore it
	 * after turning the tip red.
	 */
	private int defaultTipColor;

    @Override
    protected void handleOtherMessage(Message msg) {
        // 1001 is posted one second after a successful change, so the success toast stays visible
        // before the screen closes.
        if (msg.what == 1001) {
            finish();
        } else if (msg.what == 1002) {
            // 1002 carries the server's or the fallback error text in obj. The old-password field
            // is then emptied and focused so the user retypes only that value.
            showShortToast(msg.obj.toString());
            // 原密码认证错误
            oldPasswordEdit.setText("");
            oldPasswordEdit.requestFocus();
        }
    }

	public void okButtonOnclick(View view) {
		String oldPassword = oldPasswordEdit.getEditableText().toString();
		String newPassword = newPasswordEdit.getEditableText().toString();
		String confirmPassword = confirmPasswordEdit.getEditableText().toString();
		// The password rule is checked before the match, so a new password that breaks the rule is
		// reported even if the confirm field differs. Either failure returns before any request is
		// built, and the old password gets no local check beyond being non-empty.
		if (!CommonUtil.isValidPassword(newPassword)) {
			showShortToast("请按照要求设置密码");
			return;
		} else if (newPassword.equals(confirmPassword) == false) {//新密码和确认密码不一致
			showShortToast("密码不一致");
			return;
		}

		int reqId = 1;

		HashMap<String, String> param = new HashMap<String, String>(2);
		param.put("oldPassword", oldPassword);
		param.put("password", newPassword);

		// The request id is always "1". The params map carries the old password under
		// "oldPassword" and the new one under "password".
		String request = JsonRpc.buildRequest(reqId + "", "user.modify_trade_password", param);

		MapRequestTask task = new MapRequestTask(request) {
			@Override
			protected void onSuccess(Map<?, ?> result) {
				hideLoading();
				ToastUtils.showSuccessToast(ModifyPayPasswordActivity.this, "修改交易密码成功!", 1000);
				PiwikTracking.trackEvent("pcenter", "paypwdcomp");//修改密码成功
				sendDelayedMessage(1001, 1000L);
			}

            @Override
            protected void onFailure(Map<?, ?> result) {
                // Only error code 11114 (compared ignoring case) is handled here as a wrong old
                // password. Every other failure goes to the base task's handling.
                String error = JsonRpc.getErrorCode(result);
                if ("11114".equalsIgnoreCase(error)) {
                    String message;
                    try {
                        // The "error" entry is read as a JSON string whose "message" field is
                        // shown. If parsing throws JSONException, the fixed text "原密码错误" is used
                        // instead.
                        String errorObj = (String) result.get("error");
                        message = new JSONObject(errorObj).getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        message = "原密码错误";
                    }
                    sendEmptyMessage(2);
                    sendMessageWithObject(1002, message);
                } else {
                    super.onFailure(result);
                }
            }
		};
		// The task is handed to the base activity's background runner. Its callbacks reach the UI
		// only through the posted message codes and toasts.
		runInBackground(task);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText("修改交易密码");
		setPageName("修改交易密码");
		backButton.setBackgroundResource(R.drawable.head_cancel_btn);
		oldPasswordEdit = (EditText) findViewById(R.id.account_pay_password_old);
		newPasswordEdit = (EditText) findViewById(R.id.account_pay_password_new1);
		confirmPasswordEdit = (EditText) findViewById(R.id.account_pay_password_new2);
		okButton = (Button) findViewById(R.id.ok_btn);
		// Starts disabled because all three fields are empty. The watchers below re-enable it once
		// every field has text.
		okButton.setEnabled(false);
		passwordTipView = (TextView) findViewById(R.id.account_password_tip);
		defaultTipColor = passwordTipView.getTextColors().getDefaultColor();

		//监听原密码输入
		oldPasswordEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Each watcher checks its own field plus the other two, so the button state is
				// right whichever field changed last. Clearing any one field disables the button.
				if (s.toString().length() != 0) {
					if (!StringUtils.isEmpty(newPasswordEdit.getEditableText().toString())
							&& !StringUtils.isEmpty(confirmPasswordEdit.getEditableText().toString())) {
						okButton.setEnabled(true);
					} else {
						okButton.setEnabled(false);
					}
				} else {
					okButton.setEnabled(false);
				}
			}
		});
		//监听新密码输入
		newPasswordEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().length() != 0) {
					if (!StringUtils.isEmpty(oldPasswordEdit.getEditableText().toString())
							&& !StringUtils.isEmpty(confirmPasswordEdit.getEditableText().toString())) {
						okButton.setEnabled(true);
					} else {
						okButton.setEnabled(false);
					}
				} else {//密码长度无效
					okButton.setEnabled(false);
				}
			}
		});
		//监听确认密码输入框
		confirmPasswordEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().length() != 0) {
					if (!StringUtils.isEmpty(oldPasswordEdit.getEditableText().toString())
							&& !StringUtils.isEmpty(newPasswordEdit.getEditableText().toString())) {
						okButton.setEnabled(true);
					} else {
						okButton.setEnabled(false);
					}
				} else {//密码长度无效
					okButton.setEnabled(false);
				}
			}
		});

		newPasswordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Runs only when focus leaves the new-password field. The tip turns opaque red
				// (0xFFFF0000) when the rule fails and returns to defaultTipColor when it passes.
				if (!hasFocus) {
					if (CommonUtil.isValidPassword(newPasswordEdit.getEditableText().toString())) {
						passwordTipView.setTextColor(defaultTipColor);
					} else {
						passwordTipView.setTextColor(0xFFFF0000);
					}
				}
			}
		});
	}
	
//	启用验证交易密码页面
	public void resetPayPwdBtnOnclick(View view) {
		// Opens the forgot-password flow and sets the session-wide resetPayPasswordFlag to 1. It
		// then finishes, so this screen does not stay underneath.
		Intent intent = new Intent(ModifyPayPasswordActivity.this, ForgetPayPasswordAActivity.class);
		startActivity(intent);
		//重置密码标志位
		UserSession.resetPayPasswordFlag = 1;
		//销毁当前页面
		finish();
	}
}
