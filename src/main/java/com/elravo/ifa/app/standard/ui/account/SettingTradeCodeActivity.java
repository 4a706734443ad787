/*
 * Final step of account setup: shows the user's real name, ID number and bank card from
 * UserSession and asks for a trade password typed twice, with the withholding agreement accepted.
 * Next is enabled only while both fields have text and the agreement box is checked; the two text
 * watchers and the checkbox each re-check these conditions. On tap the password is checked for
 * format and match, then sent as user.set_trade_password; replies come back as handler messages,
 * 1001 marking the card bound and going to the main screen, 1002 showing a server message that
 * leads to login. Back, from the header or the key, asks for confirmation before leaving for the
 * main screen.
 */
package com.elravo.ifa.app.standard.ui.account;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elravo.ifa.app.standard.AppConfig2;
import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.UserSession;
import com.elravo.ifa.app.standard.ui.CommonWebActivity;
import com.elravo.ifa.app.standard.ui.MainActivity;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.util.CommonUtil;
import com.elravo.king.framework.util.DialogUtils;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.StringUtils;
import com.elravo.king.framework.util.ToastUtils;
import com.elravo.king.framework.widget.CommonAlertDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置交易密码
 */
public class SettingTradeCodeActivity extends BaseHeadActivity {
    private Button    nextButton;
    private EditText  passwordInput;
    private EditText  passwordConfirmInput;
    private TextView  passwordTipView;
    /**
     * The tip's layout color is read before any change, so a valid password can restore it after a
     * red warning.
     */
    private int       defaultTextColor;
    private String    password;
    private ImageView protocolCheckImage;
    private LinearLayout protocolLayout;
    /**
     * Starts true, so the agreement counts as accepted until the user taps it off.
     */
    private boolean protocolChecked = true;
    private TextView investorText;
    /**
     * Kept in a field so the dialog's own button listener can dismiss it.
     */
    private CommonAlertDialog dialog;

    private void initViews() {
        TextView cardNameView = (TextView) findViewById(R.id.account_name);
        cardNameView.setText(UserSession.userInfo.realName);

        TextView cardBankNumView = (TextView) findViewById(R.id.cardIdNum);
        cardBankNumView.setText(UserSession.userInfo.idCard);

        TextView cardNumView = (TextView) findViewById(R.id.cardBankNum);
        cardNumView.setText(UserSession.userInfo.bankCardNo);

        passwordInput = (EditText) findViewById(R.id.account_password);
        passwordConfirmInput = (EditText) findViewById(R.id.account_password_again);

        nextButton = (Button) findViewById(R.id.account_next);
        nextButton.setEnabled(false);

        passwordTipView = (TextView) findViewById(R.id.account_password_tip);
        defaultTextColor = passwordTipView.getTextColors().getDefaultColor();

        passwordInput.addTextChangedListener(new TextWatcher() {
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
                // Next is enabled only if both fields have text and the agreement is checked, and
                // the confirm field's watcher mirrors this check; clearing either field disables
                // next.
                if ((s.toString().length() == 0 || StringUtils.isEmpty(passwordConfirmInput.getEditableText().toString()))) {
                    nextButton.setEnabled(false);
                } else {
                    if (protocolChecked) {
                        nextButton.setEnabled(true);
                    }
                }
            }
        });

        passwordInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Validity is shown only on focus loss, by recoloring the tip instead of blocking
                // input; the real check runs again on tap.
                if (!hasFocus) {
                    String password = passwordInput.getEditableText()
                            .toString();
                    if (CommonUtil.isValidPassword(password)) {
                        passwordTipView.setTextColor(defaultTextColor);
                    } else {
                        passwordTipView.setTextColor(Color.RED);
                    }
                }
            }
        });

        passwordConfirmInput.addTextChangedListener(new TextWatcher() {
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
                if ((s.toString().length() == 0 || StringUtils.isEmpty(passwordInput
                        .getEditableText().toString()))) {
                    nextButton.setEnabled(false);
                } else {
                    if (protocolChecked) {
                        nextButton.setEnabled(true);
                    }
                }
            }
        });

        protocolCheckImage = (ImageView) findViewById(R.id.ifa_protocol_img);
        protocolLayout = (LinearLayout) findViewById(R.id.ifa_protocol_ll);

        protocolLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unchecking always disables next; re-checking enables it only if both fields
                // already have text.
                protocolChecked = !protocolChecked;
                if (protocolChecked) {
                    protocolCheckImage.setImageResource(R.drawable.account_checkbox_selected);
                    if (passwordConfirmInput.getText().toString().length() > 0
                            && passwordInput.getText().toString().length() > 0) {
                        nextButton.setEnabled(true);
                    }
                } else {
                    protocolCheckImage.setImageResource(R.drawable.account_checkbox_normal);
                    nextButton.setEnabled(false);
                }
            }
        });

        investorText = (TextView) findViewById(R.id.register_investor);

        // The link covers the agreement title: 7 is the offset of 《 and 28 − 12 = 16 is just past
        // 》 in this 28-character text.
        SpannableStringBuilder protocolSpanBuilder = CommonUtil.buildClickableText("我已阅读并同意《委托代扣授权书》，用于开通银行代扣功能。",
                7, "我已阅读并同意《委托代扣授权书》，用于开通银行代扣功能。".length() - 12, new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // 去掉黑色背景
                        investorText
                                .setHighlightColor(getResources()
                                        .getColor(
                                                android.R.color.transparent));
                        // Opens the agreement in the shared web screen with its URL and title.
                        Intent protocolIntent = new Intent(
                                SettingTradeCodeActivity.this,
                                CommonWebActivity.class);
                        protocolIntent.putExtra("url", AppConfig2.withholdingAgreementUrl);
                        protocolIntent.putExtra("title", "委托代扣授权书");
                        startActivity(protocolIntent);
                    }
                });
        investorText.setText(protocolSpanBuilder);
        // LinkMovementMethod lets taps reach the ClickableSpan.
        investorText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Every entry type opens MainActivity; only type 3 adds pageFlag=product. CLEAR_TOP closes
     * screens above an existing MainActivity in the task.
     */
    private void goToMainPage() {

        Intent intent = new Intent();
        switch (UserSession.entryType) {
            case 1:
                intent.setClass(this, MainActivity.class);
                break;
            case 2:
                intent.setClass(this, MainActivity.class);
                break;
            case 3:
                intent.setClass(this, MainActivity.class);
                intent.putExtra("pageFlag", "product");
                break;
            default:
                intent.setClass(this, MainActivity.class);
                break;
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    protected void handleOtherMessage(Message msg) {
        switch (msg.what) {
        case 1001:
            // The binding is recorded locally before the toast and navigation, so later screens
            // see the card as bound.
            UserSession.userInfo.setIsBindBankCard("1");
            ToastUtils.showSuccessToast(SettingTradeCodeActivity.this,
                    "绑卡成功!", 600);
            goToMainPage();
            break;
        case 1002:
            // Shows the server's message with one button, which opens login with CLEAR_TOP and
            // finishes this screen.
            dialog = new CommonAlertDialog(SettingTradeCodeActivity.this, "提示",
                    msg.obj.toString(), "确定", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            dialog = null;
                            Intent intent = new Intent();
                            intent.setClass(SettingTradeCodeActivity.this,
                                    LoginIndexActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }
                    });
            dialog.show();
            break;
        }
    }

    public void nextButtonOnclick(View view) {
        // Format is checked before match, so an invalid first entry reports the format error even
        // when the two fields also differ.
        password = passwordInput.getEditableText().toString();
        String secondPassword = passwordConfirmInput.getEditableText()
                .toString();

        if (!CommonUtil.isValidPassword(password)) {
            showShortToast("请按照要求设置密码");
        } else if (!password.equals(secondPassword)) {
            showShortToast("密码不一致");
        } else {
            // Only the first entry is sent; the confirm field serves only the match check.
            Map<String, String> params = new HashMap<String, String>(1);
            params.put("password", password);
            String request = JsonRpc.buildRequest("1",
                    "user.set_trade_password", params);
            runInBackground(new MapRequestTask(request) {
                protected void onSuccess(Map<?, ?> result) {
                    sendEmptyMessage(1001);
                    hideLoading();
                }

                @Override
                protected void onFailure(Map<?, ?> result) {
                    // Error 11112 is handled here: the default text is replaced by the message
                    // field of the JSON error string when that parses. Other errors go to the base
                    // handling.
                    if ("11112".equalsIgnoreCase(JsonRpc.getErrorCode(result))) {
                        String error = (String) result.get("error");
                        String msg = "密码已设置，请重新登录";
                        try {
                            msg = new JSONObject(error).getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        sendEmptyMessage(2);
                        sendMessageWithObject(1002, msg);
                    } else {
                        super.onFailure(result);
                    }
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("设置交易密码");
        setPageName("设置交易密码");
        // The header back button and the hardware back key show the same confirm dialog. Its
        // action dismisses the dialog and leaves via goToMainPage.
        setBackListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmDialog("提示", "您的交易密码未设置完成，是否需要继续？", "放弃", "继续", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtils.dismissDialog();
                        goToMainPage();
                    }
                });
            }
        });
        backButton.setBackgroundResource(R.drawable.head_cancel_btn);
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed by returning true and shows the same confirm as the header
        // button, so the screen is not closed directly; other keys get the default handling.
        boolean result = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                showConfirmDialog("提示", "您的交易密码未设置完成，是否需要继续？", "放弃", "继续", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtils.dismissDialog();
                        goToMainPage();
                    }
                });
                result = true;
                break;
            default:
                result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
