/*
 * Second step of password recovery: the user enters and confirms a new password, and after a
 * successful user.reset_password call the phone number passed from step one is stored as logged in
 * and MainActivity opens. The OK button is enabled only while both fields are non-empty. The
 * password rule from CommonUtil.isValidPassword is shown by colouring the tip when the first field
 * loses focus and is enforced again on submit. Success posts message 1001 with a one-second delay,
 * so the success toast shows before handleOtherMessage switches screens.
 */
package com.elravo.ifa.app.standard.ui.account;

import android.content.Intent;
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
import com.elravo.ifa.app.standard.UserSession;
import com.elravo.ifa.app.standard.piwik.PiwikTracking;
import com.elravo.ifa.app.standard.ui.MainActivity;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.util.AppPrefs;
import com.elravo.king.framework.util.CommonUtil;
import com.elravo.king.framework.util.DialogUtils;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.StringUtils;
import com.elravo.king.framework.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 重置登录密码
 */
public class ForgetLoginPasswordBActivity extends BaseHeadActivity {
    private EditText newPasswordEditText;
    private EditText confirmPasswordEditText;

    private TextView passwordTipTextView;
    /**
     * Captured in initViews before anything turns the tip red, so a valid password restores the
     * layout's original colour.
     */
    private int defaultTipColor;
    private Button okButton;

    private String phoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("重置登录密码2/2");
        setPageName("重置登录密码2/2");
        // Back asks for confirmation; the activity finishes only when the user presses the
        // confirming button.
        setBackListener(new OnClickListener() {
            public void onClick(View v) {
                showConfirmDialog("提示", "找回还未完成，是否继续？",
                        "放弃", "继续", new OnClickListener() {
                            public void onClick(View v) {
                                DialogUtils.dismissDialog();
                                finish();
                            }
                        });
            }
        });
        initViews();
        // Read from the "phone" extra set by step one; it is null if the activity was started
        // without it, and that value is stored on success.
        phoneNumber = getIntent().getStringExtra("phone");
        backButton.setBackgroundResource(R.drawable.head_cancel_btn);
    }

    private void initViews() {
        newPasswordEditText = (EditText) findViewById(R.id.account_reset_password1);
        confirmPasswordEditText = (EditText) findViewById(R.id.account_reset_password2);
        passwordTipTextView = (TextView) findViewById(R.id.account_password_tip);
        defaultTipColor = passwordTipTextView.getTextColors().getDefaultColor();
        okButton = (Button) findViewById(R.id.ok_btn);

        okButton.setEnabled(false);

        newPasswordEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String setNewPWD = s.toString();
                // Each watcher checks its own text and the other field, so the button state is
                // right whichever field is typed in last.
                if (setNewPWD.length() != 0 && !StringUtils.isEmpty(confirmPasswordEditText.getEditableText().toString())) {
                    okButton.setEnabled(true);
                } else {
                    okButton.setEnabled(false);
                }

            }
        });
        newPasswordEditText.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The rule is checked only when focus leaves the field, so typing does not turn
                // the tip red mid-entry.
                if (!hasFocus) {
                    String setNewPWD = newPasswordEditText.getEditableText().toString();
                    if (CommonUtil.isValidPassword(setNewPWD)) {
                        passwordTipTextView.setTextColor(defaultTipColor);
                    } else {
                        passwordTipTextView.setTextColor(Color.RED);
                    }
                }
            }
        });
        confirmPasswordEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String setNewPWD = s.toString();
                if (setNewPWD.length() != 0 && !StringUtils.isEmpty(newPasswordEditText.getEditableText().toString())) {
                    okButton.setEnabled(true);
                } else {
                    okButton.setEnabled(false);
                }

            }
        });
    }

    @Override
    protected void handleOtherMessage(Message msg) {
        // Sets the session phone and logged-in flag and persists the phone, but sets no session
        // id; this screen finishes after opening MainActivity.
        if (msg.what == 1001) {
            // password reset done: mark the user as logged in and open the main screen
            UserSession.phoneNumber = phoneNumber;
            UserSession.isLoggedIn = true;
            AppPrefs.setLoginPhone(this, UserSession.phoneNumber);
            startActivity(new Intent(ForgetLoginPasswordBActivity.this, MainActivity.class));
            finish();
        }
    }

    public void okButtonOnclick(View view) {
        // Tracked on every tap, including ones that fail the checks below.
        PiwikTracking.trackEvent("forget", "forgetcomplete");//找回密码
        String setNewPWD = newPasswordEditText.getEditableText().toString();
        String confirmString = confirmPasswordEditText.getEditableText().toString();

        // The rule is checked before the match, so an invalid password is reported even when both
        // fields are equal.
        if (!CommonUtil.isValidPassword(setNewPWD)) {
            showShortToast("请按照要求设置密码");
        } else if (!setNewPWD.equals(confirmString)) {
            showShortToast("密码不一致");
        } else {
            HashMap<String, String> params = new HashMap<String, String>(1);
            // The request carries only the new password; the phone number is not part of it.
            params.put("password", setNewPWD);
            String jsonString = JsonRpc.buildRequest("1", "user.reset_password", params);
            runInBackground(new MapRequestTask(jsonString) {

                @Override
                protected void onSuccess(Map<?, ?> result) {
                    hideLoading();
                    ToastUtils.showSuccessToast(ForgetLoginPasswordBActivity.this, "重置登录密码成功!", 1000);
                    // The one-second delay matches the toast's 1000 duration before the screen
                    // switches.
                    ForgetLoginPasswordBActivity.this.sendDelayedMessage(1001, 1000L);
                }
            });
        }
    }
}
