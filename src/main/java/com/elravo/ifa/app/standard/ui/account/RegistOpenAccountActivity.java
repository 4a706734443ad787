/*
 * Runs an account-opening form where the user enters a name, an ID number, a phone number, an SMS
 * or voice code and a password, plus an optional advisor phone or code, and then submits. Text
 * watchers keep the clear buttons, the tips and the enabled state of the submit and code buttons
 * in step with the fields, and a CountDownHelper locks the code button after a code is sent. Each
 * network call is a JSON-RPC request passed to runInBackground. Its callbacks turn server error
 * codes into message ids with sendEmptyMessage, and handleOtherMessage turns each id into a
 * dialog, a countdown, a toast or a captcha download. On submit, the code either checks the invite
 * code first and registers only if that check succeeds, or it registers directly. A successful
 * registration updates UserSession and opens the success screen.
 */
package com.elravo.ifa.app.standard.ui.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elravo.ifa.app.standard.AppConfig2;
import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.UserSession;
import com.elravo.ifa.app.standard.model.AccountantModel;
import com.elravo.ifa.app.standard.model.ContractFileModel;
import com.elravo.ifa.app.standard.model.ErrorDetailModel;
import com.elravo.ifa.app.standard.piwik.PiwikTracking;
import com.elravo.ifa.app.standard.ui.CommonWebActivity;
import com.elravo.king.framework.app.BaseActivity;
import com.elravo.king.framework.util.AppPrefs;
import com.elravo.king.framework.util.CommonUtil;
import com.elravo.king.framework.util.DialogUtils;
import com.elravo.king.framework.util.FileUtil;
import com.elravo.king.framework.util.IdCardUtils;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.JsonUtils;
import com.elravo.king.framework.util.PhoneNumberValidator;
import com.elravo.king.framework.util.RequestSigner;
import com.elravo.king.framework.util.StringUtils;
import com.elravo.king.framework.util.ToastUtils;
import com.elravo.king.framework.widget.CommonAlertDialog;
import com.elravo.king.framework.widget.CommonConfirmDialog;
import com.elravo.king.framework.widget.CountDownHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RegistOpenAccountActivity extends BaseActivity implements OnClickListener,
        ValidateCodeDialog.ValidateCodeListener, CountDownHelper.OnCountDownListener {
    /**
     * Holds this activity so that the toasts in onClick have a Context to use.
     */
    private Context context = this;
    protected RelativeLayout backPanel;
    protected TextView titleText;
    EditText nameEdit;
    ImageView nameClearButton;
    EditText idNumberEdit;
    ImageView idNumberClearButton;
    TextView idTipText;
    EditText phoneEdit;
    ImageView phoneClearButton;
    EditText vcodeEdit;
    ImageView vcodeClearButton;
    TextView vcodeButton;
    EditText passwordEdit;
    ImageView passwordClearButton;
    ImageView passwordToggleButton;
    /**
     * False means the next tap on the toggle button switches the password field to plain text, and
     * true means the next tap masks it again.
     */
    private boolean passwordVisible = false;
    RelativeLayout loginButton;
    ImageView agreeCheckBox;
    TextView agreementText;
    TextView riskLevelText;
    TextView passwordTip;
    /**
     * Starts as true to match the selected checkbox image that initViews sets. Submit is refused
     * while this is false.
     */
    boolean agreed = true;
    private CommonAlertDialog alertDialog = null;
    /**
     * This activity is passed in as the listener, so onCountDownFinish runs when a countdown ends.
     * The countdown is cancelled in onDestroy.
     */
    private CountDownHelper countdown = new CountDownHelper(this);

    /**
     * Set to true when downloadCaptcha schedules a download. Nothing here resets it, so at most
     * one captcha download happens per activity instance.
     */
    private boolean captchaRequested = false;
    private CommonConfirmDialog confirmDialog;
    private ValidateCodeDialog verifyDialog;
    /**
     * Counts taps on the SMS code button and is never reset. From the second tap onward, the
     * voice-code tip layout stays visible.
     */
    private int vcodeRequestCount = 0;
    LinearLayout codeTipLayout;
    TextView voiceCodeText;

    /**
     * Titles are paired by index with contractUrls. onCreate reads both arrays with the same
     * index, so they must keep the same length and order.
     */
    private String[] contractTitles = new String[] {
            "《星辰集团客户须知》",
            "《星辰网络服务使用协议》"
    };
    private String[] contractUrls = new String[] {
            AppConfig2.CUSTOMER_NOTICE_URL,
            AppConfig2.NETWORK_SERVICE_AGREEMENT_URL
    };
    /**
     * onCreate fills this with one model per title and URL pair. With two entries in each array,
     * it ends up with two models.
     */
    private List<ContractFileModel> contractFiles = new ArrayList<ContractFileModel>();
    /**
     * May arrive as the intent extra "AccountantModel". A successful invite-code check replaces
     * it. Its faId is sent with the registration.
     */
    AccountantModel accountant;
    /**
     * Only 1 through 5 produce a label in showRiskLevel. onActivityResult overwrites it from the
     * "riskLevel" extra.
     */
    private int riskLevel = 1;
    /**
     * Filled only when registration fails with code "11110" and a non-empty detail. It is read
     * when message 1009 builds its dialog. Nothing clears it, so a value from an earlier failure
     * stays in place.
     */
    ErrorDetailModel errorDetail = null;

    /**
     * 验证邀请码
     */
    private void checkInviteCode(String code) {
        // The only parameter is the text the user typed in the advisor field. The server decides
        // whether it matches an advisor.
        Map<String, String> params = new HashMap<String, String>();
        params.put("code", code);

        String jsonRequest = JsonRpc.buildRequest("1", "user.check_invite_code", params);

        runInBackground(new MapRequestTask(jsonRequest, true, true) {
            @Override
            protected void onSuccess(Map<?, ?> map) {
                // The result's info field is parsed as JSON into an AccountantModel. A non-null
                // result is stored and registration follows at once, using the field values as
                // they are now and not as they were when submit was tapped.
                String info = JsonRpc.getResultField(map, "info");
                AccountantModel found = JsonUtils.fromJson(info, AccountantModel.class);
                if (found != null) {
                    accountant = found;
                    // 注册（用户）
                    registerAccount(
                            nameEdit.getText().toString(),
                            idNumberEdit.getText().toString(),
                            phoneEdit.getText().toString().trim().replaceAll(" ", ""),
                            vcodeEdit.getText().toString(),
                            passwordEdit.getText().toString(),
                            accountant.getFaId()
                    );
                } else {
                    // If info parses to null, the user sees a toast and no registration request is
                    // sent.
                    Toast.makeText(RegistOpenAccountActivity.this, "理财师手机号或者理财师编号错误", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            protected void onFailure(Map<?, ?> map) {
                super.onFailure(map);
            }
        });
    }

    /**
     * 注册开户
     */
    final void registerAccount(String name, String idNumber, String phone, String vcode, String password, String faId) {
        // The values are sent exactly as given. On the direct path, faId is "0" when no advisor is
        // known.
        Map<String, String> params = new HashMap<String, String>();
        params.put("cardName", name);
        params.put("cardNo", idNumber);
        params.put("phoneNo", phone);
        params.put("phoneCode", vcode);
        params.put("password", password);
        params.put("faId", faId);
        String jsonRequest = JsonRpc.buildRequest("1", "user.user_register", params);

        runInBackground(new MapRequestTask(jsonRequest, true, false) {
            @Override
            protected void onSuccess(Map<?, ?> map) {
                // Session state and the stored login phone are set before the success screen
                // starts. This activity is not finished here.
                UserSession.phoneNumber = phone;
                UserSession.isLoggedIn = true;
                UserSession.hasAccount = true;
                AppPrefs.setLoginPhone(RegistOpenAccountActivity.this, UserSession.phoneNumber);

                Intent intent = new Intent(RegistOpenAccountActivity.this, RegistOpenAccountSuccessActivity.class);
                startActivity(intent);
            }

            @Override
            protected void onFailure(Map<?, ?> map) {
                // The error string must be JSON with "code" and "data", and data must itself be a
                // JSON string with a "detail" key. Because detail is read before the codes are
                // compared, a missing detail throws JSONException, even for codes that never use
                // it, and the error falls to the base handling.
                String error = (String) map.get("error");
                try {
                    JSONObject jsonObject = new JSONObject(error);
                    String code = jsonObject.getString("code");
                    String data = jsonObject.getString("data");
                    JSONObject dataObj = new JSONObject(data);

                    String detailinfo = dataObj.getString("detail");

                    // Each known code posts its own message id and hides the loading indicator.
                    // For example, "11110" with a non-empty detail first fills errorDetail, then
                    // posts 1009, which shows the dialog with the bound phone tail. Codes not
                    // listed here are left to the base handling.
                    if (code.equals("11117")) {
                        sendEmptyMessage(1003);
                        hideLoading();
                    } else if (code.equals("11107")) {
                        sendEmptyMessage(1007);
                        hideLoading();
                    } else if (code.equals("11110")) {
                        if (!StringUtils.isEmpty(detailinfo)) {
                            errorDetail = JsonUtils.fromJson(detailinfo, ErrorDetailModel.class);
                        }

                        sendEmptyMessage(1009);
                        hideLoading();
                    } else if (code.equals("11101")) {
                        sendEmptyMessage(1008);
                        hideLoading();
                    } else if (code.equals("11109")) {
                        sendEmptyMessage(1010);
                        hideLoading();
                    } else if (code.equals("11161")) {
                        sendEmptyMessage(1011);
                        hideLoading();
                    } else {
                        super.onFailure(map);
                    }
                } catch (JSONException e) {
                    super.onFailure(map);
                }
            }
        });
    }

    /**
     * 发送(输入图文)短信验证码
     *
     * @param code 图文验证码
     */
    private void sendSmsCode(String code) {
        // The phone field may contain spaces, so they are removed before sending. Method "1" here
        // and "2" in sendVoiceCode are the only difference between the two requests. Type "100" is
        // also passed to ValidateCodeDialog.
        String phone = phoneEdit.getText().toString().trim().replaceAll(" ", "");

        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", phone);
        params.put("method", "1");
        params.put("type", "100");
        // imgCode is added only when a picture code is given. The code button passes null, so the
        // first request never carries one.
        if (!TextUtils.isEmpty(code)) {
            params.put("imgCode", code);
        }
        String jsonRequest = JsonRpc.buildRequest("1", "common.send_phone_code", params);

        runInBackground(new MapRequestTask(jsonRequest) {
            @Override
            protected void onSuccess(Map<?, ?> map) {
                // On success, message 1001 dismisses any picture-code dialog and starts the
                // default countdown.
                hideLoading();
                sendEmptyMessage(1001);
            }

            @Override
            protected void onFailure(Map<?, ?> map) {
                // "16006" asks for a picture code through message 1012. "11116" carries a ttl in
                // data.detail, which becomes the countdown length through message 1002. For
                // example, a ttl of "45" leads to countdown.start(vcodeButton, 45).
                String error = (String) map.get("error");
                try {
                    JSONObject jsonObject = new JSONObject(error);
                    String code = jsonObject.getString("code");
                    if (code.equals("16006")) {
                        sendEmptyMessage(1012);
                        hideLoading();
                    } else if (code.equals("11116")) {
                        String data = jsonObject.getString("data");
                        JSONObject dataObj = new JSONObject(data);
                        String detail = dataObj.getString("detail");
                        JSONObject detailObj = new JSONObject(detail);
                        String ttl = detailObj.getString("ttl");
                        sendMessageWithObject(
                                1002,
                                ttl);
                        hideLoading();
                    } else if (code.equals("11117")) {
                        sendEmptyMessage(1003);
                        hideLoading();
                    } else if (code.equalsIgnoreCase("16001")
                            || code.equalsIgnoreCase("16002")) {
                        sendEmptyMessage(1015);
                        super.onFailure(map);
                    } else {
                        super.onFailure(map);
                    }
                } catch (JSONException e) {
                    super.onFailure(map);
                }
            }
        });
    }

    /**
     * 发送语音短信验证码
     */
    private void sendVoiceCode(String code) {
        // Builds the same request as sendSmsCode but with method "2". The picture code is again
        // optional and is passed as null from the voice tip.
        String phone = phoneEdit.getEditableText().toString().trim().replaceAll(" ", "");

        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", phone);
        params.put("method", "2");
        params.put("type", "100");
        if (!TextUtils.isEmpty(code)) {
            params.put("imgCode", code);
        }

        String jsonRequest = JsonRpc.buildRequest("1", "common.send_phone_code", params);

        runInBackground(new MapRequestTask(jsonRequest, false) {
            @Override
            protected void onSuccess(Map<?, ?> map) {
                // Message 1014 only dismisses the picture-code dialog, and no countdown starts on
                // this path.
                sendEmptyMessage(1014);
                hideLoading();
            }

            @Override
            protected void onFailure(Map<?, ?> map) {
                // "16006" opens the voice variant of the picture-code dialog through message 1013.
                // "11152" posts 1005, which shows an alert and then falls through to the captcha
                // download. "16001" and "16002" behave the same as they do for SMS.
                String error = (String) map.get("error");
                try {
                    JSONObject jsonObject = new JSONObject(error);
                    String code = jsonObject.getString("code");
                    if (code.equals("16006")) {
                        sendEmptyMessage(1013);
                        hideLoading();
                    } else if (code.equals("11152")) {
                        sendEmptyMessage(1005);
                        hideLoading();
                    } else if (code.equalsIgnoreCase("16001") || code.equalsIgnoreCase("16002")) {
                        sendEmptyMessage(1015);
                        super.onFailure(map);
                    } else {
                        super.onFailure(map);
                    }
                } catch (JSONException e) {
                    super.onFailure(map);
                }
            }
        });
        // The confirm dialog is dismissed right after the request is scheduled, without waiting
        // for its result.
        if (confirmDialog != null) {
            confirmDialog.dismiss();
        }
    }

    /**
     * Sets up only the views, listeners and text watchers. loginButton is
     * looked up last, but the watchers only read it when text changes, so by then it is set.
     */
    private void initViews() {
        // 标题
        backPanel = (RelativeLayout) findViewById(R.id.common_head_back_panel);
        titleText = (TextView) findViewById(R.id.common_head_title);
        backPanel.setOnClickListener(this);
        titleText.setText("开户");


        // 姓名
        nameEdit = (EditText) findViewById(R.id.account_truename_edit);
        // One shared touchListener handles all six edit fields, so touching any field hides the
        // clear buttons of the others.
        nameEdit.setOnTouchListener(touchListener);
        nameClearButton = (ImageView) findViewById(R.id.account_del_truename);
        nameClearButton.setOnClickListener(this);

        // 身份证号
        idNumberEdit = (EditText) findViewById(R.id.account_idnumber_edit);
        idNumberEdit.setOnTouchListener(touchListener);
        idNumberClearButton = (ImageView) findViewById(R.id.account_del_idnumber);
        idNumberClearButton.setOnClickListener(this);

        idTipText = (TextView) findViewById(R.id.txt_idTip);

        // 手机号码
        phoneEdit = (EditText) findViewById(R.id.phonenum_edit);
        phoneEdit.setOnTouchListener(touchListener);
        phoneClearButton = (ImageView) findViewById(R.id.account_del_phonenumer);
        phoneClearButton.setOnClickListener(this);

        // 理财师手机号或编号
        faPhoneEdit = (EditText) findViewById(R.id.ifa_phonenum_edit);
        faPhoneEdit.setOnTouchListener(touchListener);
        faPhoneClearButton = (ImageView) findViewById(R.id.account_ifa_phonenumer);
        faPhoneClearButton.setOnClickListener(this);

        // 验证码
        vcodeEdit = (EditText) findViewById(R.id.vcode_edit);
        vcodeEdit.setOnTouchListener(touchListener);
        vcodeClearButton = (ImageView) findViewById(R.id.account_del_vcode);
        vcodeClearButton.setOnClickListener(this);
        vcodeButton = (TextView) findViewById(R.id.account_vcode_btn);
        vcodeButton.setOnClickListener(this);

        // 登录密码
        passwordEdit = (EditText) findViewById(R.id.loginpwd_edit);
        passwordEdit.setOnTouchListener(touchListener);
        passwordClearButton = (ImageView) findViewById(R.id.account_del_loginpwd);
        passwordClearButton.setOnClickListener(this);
        passwordToggleButton = (ImageView) findViewById(R.id.account_hidden_pwd_btn);
        passwordToggleButton.setOnClickListener(this);

        passwordTip = (TextView) findViewById(R.id.txt_pwdTip);


        agreeCheckBox = (ImageView) findViewById(R.id.account_checkbox_btn);
        // Starts selected, matching agreed being true.
        agreeCheckBox.setImageResource(R.drawable.regist_agree_icon_selected);
        agreeCheckBox.setOnClickListener(this);

        agreementText = (TextView) findViewById(R.id.serviceAgreement_text1);
        agreementText.setText(Html.fromHtml("<font color=#8c8fa4>我已阅读并同意</font>"
                + " "
                + "<font color=#517bdf>《财富方舟平台服务协议》</font>"));
        agreementText.setOnClickListener(this);

        codeTipLayout = (LinearLayout) findViewById(R.id.ll_codeTip);
        voiceCodeText = (TextView) findViewById(R.id.txt_voice);
        // Underlines the voice-code link text and turns on anti-aliasing for its paint.
        voiceCodeText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        voiceCodeText.getPaint().setAntiAlias(true);
        voiceCodeText.setOnClickListener(this);

        // 姓名文本发生变化的时候
        nameEdit.addTextChangedListener(new TextWatcher() {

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
                // updateLoginButtonState can only enable the submit button, so this empty branch
                // is one of the places that disables it again.
                if (!TextUtils.isEmpty(nameEdit.getText().toString())) {
                    updateLoginButtonState();
                    nameClearButton.setVisibility(View.VISIBLE);
                } else {
                    loginButton.setEnabled(false);
                    nameClearButton.setVisibility(View.INVISIBLE);
                }
            }
        });

        // 身份证号文本发生变化的时候
        idNumberEdit.addTextChangedListener(new TextWatcher() {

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
                if (!TextUtils.isEmpty(idNumberEdit.getText().toString())) {
                    updateLoginButtonState();
                    idNumberClearButton.setVisibility(View.VISIBLE);
                } else {
                    loginButton.setEnabled(false);
                    idNumberClearButton.setVisibility(View.INVISIBLE);
                }

                // The ID is checked only at exactly 18 characters. If a lowercase x appears
                // anywhere, the 18th character is replaced with "X" before validation, so
                // "11010519491231002x" is checked as "11010519491231002X". At any other length the
                // tip is hidden.
                if (!TextUtils.isEmpty(idNumberEdit.getText().toString())
                        && idNumberEdit.getText().toString().length() == 18) {
                    String idNo = idNumberEdit.getText().toString();
                    if (idNo.lastIndexOf("x") != -1) {
                        idNo = idNo
                                .substring(0,
                                        17)
                                + "X";
                    }
                    if (IdCardUtils.isValid(idNo)) {
                        idTipText.setVisibility(View.GONE);
                    } else {
                        idTipText.setVisibility(View.VISIBLE);
                    }
                } else {
                    idTipText.setVisibility(View.GONE);
                }
            }
        });

        // 手机号文本发生变化的时候
        phoneEdit.addTextChangedListener(new PhoneNumberWatcher(phoneEdit) {

            @Override
            public void afterTextChanged(Editable s) {
                // The base watcher runs first and may change the text that the checks below read.
                super.afterTextChanged(s);
                if (!TextUtils.isEmpty(phoneEdit.getText().toString())) {
                    updateLoginButtonState();
                    phoneClearButton.setVisibility(View.VISIBLE);
                } else {
                    loginButton.setEnabled(false);
                    phoneClearButton.setVisibility(View.INVISIBLE);
                }


                // The code button is enabled only when the field holds exactly 13 characters. Any
                // other length disables it and greys it out, even while a countdown runs.
                if (!TextUtils.isEmpty(phoneEdit.getText().toString())
                        && phoneEdit.getText().toString().length() == 13) {
                    // While the countdown runs, a valid phone does not re-enable the button.
                    // onCountDownFinish does that when it ends.
                    if (!countdown.isCounting()) {
                        vcodeButton.setEnabled(true);
                        vcodeButton.setTextColor(Color.parseColor("#517bdf"));
                    }
                } else {
                    vcodeButton.setEnabled(false);
                    vcodeButton.setTextColor(Color.parseColor("#cccddc"));
                }
            }
        });

        // 验证码文本发生变化的时候
        vcodeEdit.addTextChangedListener(new TextWatcher() {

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
                if (!TextUtils.isEmpty(vcodeEdit.getText().toString())) {
                    updateLoginButtonState();
                    vcodeClearButton.setVisibility(View.VISIBLE);
                } else {
                    loginButton.setEnabled(false);
                    vcodeClearButton.setVisibility(View.INVISIBLE);
                }
            }
        });

        // The advisor field is optional, so its watcher only toggles the clear button and never
        // changes the submit button's state.
        faPhoneEdit.addTextChangedListener(new TextWatcher() {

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
                if (!TextUtils.isEmpty(faPhoneEdit.getText().toString())) {
                    faPhoneClearButton.setVisibility(View.VISIBLE);
                } else {
                    faPhoneClearButton.setVisibility(View.INVISIBLE);
                }
            }
        });

        // 密码文本发生变化的时候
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
                if (TextUtils.isEmpty(passwordEdit.getText().toString())) {
                    loginButton.setEnabled(false);
                    passwordClearButton
                            .setVisibility(View.INVISIBLE);
                } else {
                    updateLoginButtonState();
                    passwordClearButton.setVisibility(View.VISIBLE);
                }

                // The password rule is checked only from 6 characters up. Shorter input hides the
                // tip instead of showing an error.
                if (s != null && s.toString().length() >= 6) {
                    if (CommonUtil.isValidPassword(passwordEdit.getText()
                            .toString())) {
                        passwordTip.setVisibility(View.GONE);
                    } else {
                        passwordTip.setVisibility(View.VISIBLE);
                    }
                } else {
                    passwordTip.setVisibility(View.GONE);
                }
            }
        });

        loginButton = (RelativeLayout) findViewById(R.id.login_button);
        loginButton.setEnabled(false);
        loginButton.setOnClickListener(this);
    }

    EditText faPhoneEdit;
    ImageView faPhoneClearButton;

    /**
     * Hides all six clear buttons, then shows the one for the touched field if that field has
     * text.
     */
    private OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            nameClearButton.setVisibility(View.INVISIBLE);
            idNumberClearButton.setVisibility(View.INVISIBLE);
            phoneClearButton.setVisibility(View.INVISIBLE);
            vcodeClearButton.setVisibility(View.INVISIBLE);
            passwordClearButton.setVisibility(View.INVISIBLE);
            faPhoneClearButton.setVisibility(View.INVISIBLE);
            switch (v.getId()) {
                case R.id.account_truename_edit:
                    if (!TextUtils.isEmpty(nameEdit.getText().toString())) {
                        nameClearButton.setVisibility(View.VISIBLE);
                    } else {
                        nameClearButton.setVisibility(View.INVISIBLE);
                    }
                    break;
                case R.id.account_idnumber_edit:
                    if (!TextUtils.isEmpty(idNumberEdit.getText().toString())) {
                        idNumberClearButton.setVisibility(View.VISIBLE);
                    } else {
                        idNumberClearButton.setVisibility(
                                View.INVISIBLE);
                    }
                    break;
                case R.id.phonenum_edit:
                    if (!TextUtils.isEmpty(phoneEdit.getText().toString())) {
                        phoneClearButton.setVisibility(View.VISIBLE);
                    } else {
                        phoneClearButton.setVisibility(View.INVISIBLE);
                    }
                    break;
                case R.id.vcode_edit:
                    if (!TextUtils.isEmpty(vcodeEdit.getText().toString())) {
                        vcodeClearButton.setVisibility(View.VISIBLE);
                    } else {
                        vcodeClearButton.setVisibility(View.INVISIBLE);
                    }
                    break;
                case R.id.loginpwd_edit:
                    if (!TextUtils.isEmpty(passwordEdit.getText()
                            .toString())) {
                        passwordClearButton
                                .setVisibility(View.VISIBLE);
                    } else {
                        passwordClearButton
                                .setVisibility(View.INVISIBLE);
                    }
                    break;
                case R.id.ifa_phonenum_edit:
                    if (!TextUtils.isEmpty(faPhoneEdit.getText()
                            .toString())) {
                        faPhoneClearButton
                                .setVisibility(View.VISIBLE);
                    } else {
                        faPhoneClearButton
                                .setVisibility(View.INVISIBLE);
                    }
                    break;
                default:
                    break;
            }
            // Returning false leaves the touch unconsumed, so the EditText still gets focus and
            // cursor placement.
            return false;
        }
    };

    /**
     * 显示用户风险承受能力
     */
    private void showRiskLevel() {
        // Values outside 1 through 5 return early and leave riskLevelText unchanged.
        if (riskLevel < 1 || riskLevel > 5) {
            return;
        }

        switch (riskLevel) {
            case 1:
                riskLevelText.setText(Html.fromHtml("<font color=#8c8fa4>▪用户风险承受能力</font>"
                        + " "
                        + "<font color=#517bdf>安全型</font>"));
                break;
            case 2:
                riskLevelText.setText(Html.fromHtml("<font color=#8c8fa4>▪用户风险承受能力</font>"
                        + " "
                        + "<font color=#517bdf>保守型</font>"));
                break;
            case 3:
                riskLevelText.setText(Html.fromHtml("<font color=#8c8fa4>▪用户风险承受能力</font>"
                        + " "
                        + "<font color=#517bdf>稳健型</font>"));
                break;
            case 4:
                riskLevelText.setText(Html.fromHtml("<font color=#8c8fa4>▪用户风险承受能力</font>"
                        + " "
                        + "<font color=#517bdf>积极型</font>"));
                break;
            case 5:
                riskLevelText.setText(Html.fromHtml("<font color=#8c8fa4>▪用户风险承受能力</font>"
                        + " "
                        + "<font color=#517bdf>激进型</font>"));
                break;
        }
    }

    /**
     * 用签名参数下载图片验证码（只请求一次）
     */
    private void downloadCaptcha() {
        // The flag is set before the task is scheduled, so a second call while a download is
        // running does not schedule another one.
        if (!captchaRequested) {
            File targetFile = FileUtil.getFile(this, "download", FileUtil.getFileName("ifa"));
            // The signed values t, sign and sid are added to the captcha URL as query parameters,
            // together with a fixed size of 100 by 34.
            Map<String, String> params = RequestSigner.buildSignedParams("");
            String t = params.get("t");
            String sign = params.get("sign");
            String sid = params.get("sid");
            String requestUrl = AppConfig2.captchaUrl + "kgw_t=" + t + "&kgw_sign=" + sign + "&kgw_sid=" + sid + "&w=100&h=34";
            captchaRequested = true;
            runInBackground(new FileDownloadTask(targetFile, requestUrl, false, true));
        }
    }

    /**
     * Called when a countdown ends. The button is re-enabled only if the stripped phone passes
     * PhoneNumberValidator. Otherwise it stays disabled until the phone watcher sees a
     * 13-character number.
     */
    @Override
    public void onCountDownFinish() {
        if (PhoneNumberValidator.isPhoneNumber(phoneEdit.getEditableText().toString().trim().replaceAll(" ", ""))) {
            vcodeButton.setTextColor(Color.parseColor("#517bdf"));
            vcodeButton.setEnabled(true);
        }
    }

    @Override
    protected void handleOtherMessage(Message msg) {
        // The base class handles its own message ids first. The switch below handles only the ids
        // that this activity posts.
        super.handleOtherMessage(msg);

        switch (msg.what) {
            case 1001:
                showShortToast("验证码已发送到您手机");
                // The dialog reference is cleared as well as dismissed, so showValidateCodeDialog
                // later starts from nothing.
                if (verifyDialog != null) {
                    verifyDialog.dismiss();
                    verifyDialog = null;
                }

                vcodeButton.setTextColor(Color.parseColor("#cccddc"));
                countdown.start(vcodeButton);
                break;
            case 1002:
                if (verifyDialog != null) {
                    verifyDialog.dismiss();
                }
                // The ttl must be an integer string. Integer.parseInt throws on anything else.
                String ttl = (String) msg.obj;
                vcodeButton.setTextColor(Color.parseColor("#cccddc"));
                countdown.start(vcodeButton, Integer.parseInt(ttl));
                alertDialog = new CommonAlertDialog(this, "提示",
                        "验证码已发送，请稍后重新获取", "我知道了");
                alertDialog.show();
                break;
            case 1003:
                alertDialog = new CommonAlertDialog(this, "提示",
                        "获取验证码次数超限，服务暂停24小时", "我知道了");
                alertDialog.show();
                break;
            case 1004:
                alertDialog = new CommonAlertDialog(this, "提示",
                        "语音验证码已发送，请注意接听", "我知道了");
                alertDialog.show();
                break;
            case 1005:
                alertDialog = new CommonAlertDialog(this, "提示",
                        "获取验证次数超限，服务暂停24小时", "我知道了");
                alertDialog.show();
                // 没有 break，继续执行 1015 的处理
            case 1015:
                downloadCaptcha();
                break;
            case 1007:
                alertDialog = new CommonAlertDialog(this, "提示",
                        "手机验证码不正确，请重新输入", "我知道了");
                // The code field is cleared before the alert appears, so the user enters a fresh
                // code.
                vcodeEdit.setText("");
                alertDialog.show();
                break;
            case 1008:
                vcodeEdit.setText("");
                confirmDialog = new CommonConfirmDialog(this,
                        "提示", "该手机号已开户，是否直接登录",
                        "取消", "立即登录", new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();
                    }
                }, new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // 立即登录
                        confirmDialog.dismiss();
                        confirmDialog = null;
                        // Opens the login screen with the space-free phone number as "phone_num".
                        // FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing login
                        // screen, and this activity then finishes.
                        Intent intent = new Intent(
                                RegistOpenAccountActivity.this,
                                LoginIndexActivity.class);
                        intent.putExtra(
                                "phone_num",
                                phoneEdit
                                        .getText()
                                        .toString()
                                        .trim()
                                        .replaceAll(
                                                " ",
                                                ""));
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);

                        finish();
                    }
                });
                confirmDialog.show();
                break;
            case 1009:
                vcodeEdit.setText("");
                // With a parsed detail, the dialog shows the bound phone tail and dials the
                // hotline from the detail. Without a detail, the dialog dials the number from a
                // string resource. ACTION_DIAL only opens the dialer and does not place the call.
                if (errorDetail != null) {
                    confirmDialog = new CommonConfirmDialog(this,
                            "提示", "该身份证已与尾号为" + errorDetail.getPhone() + "手机号绑定，请使用该手机号或身份证号登录",
                            "联系客服", "去登录", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 联系客服
                            confirmDialog.dismiss();
                            confirmDialog = null;
                            Intent intent = new Intent(
                                    Intent.ACTION_DIAL,
                                    Uri.parse("tel:" + errorDetail.getHotline()));
                            startActivity(intent);
                        }
                    }, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmDialog.dismiss();
                            RegistOpenAccountActivity.this.finish();
                        }
                    });
                    confirmDialog.show();
                } else {
                    confirmDialog = new CommonConfirmDialog(this,
                            "提示", "该身份证已绑定\n请联系客服400-123-4567",
                            "我知道了", "立即呼叫",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    confirmDialog.dismiss();
                                }
                            }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmDialog.dismiss();
                            confirmDialog = null;
                            Intent intent = new Intent(Intent.ACTION_DIAL,
                                    Uri.parse("tel:" + getString(R.string.newRegister_dialNumber)));
                            startActivity(intent);
                        }
                    });
                    confirmDialog.show();
                }
                break;
            case 1010:
                vcodeEdit.setText("");
                alertDialog = new CommonAlertDialog(this, "提示",
                        "身份信息不正确，请重新输入", "我知道了",
                        new OnClickListener() {

                            // Pressing OK clears the ID field and gives it focus, so the user
                            // re-enters only the identity data.
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                                idNumberEdit.requestFocus();
                                idNumberEdit.setText("");
                            }
                        });
                alertDialog.show();
                break;
            case 1011:
                vcodeEdit.setText("");
                alertDialog = new CommonAlertDialog(this, "提示",
                        "身份验证次数超限，暂停开户24小时", "我知道了");
                alertDialog.show();
                break;
            case 1012:
                // False asks for a picture code before an SMS, and true does the same before a
                // voice code.
                showValidateCodeDialog(false);
                break;
            case 1013:
                showValidateCodeDialog(true);
                break;
            case 1014:
                if (verifyDialog != null) {
                    verifyDialog.dismiss();
                    verifyDialog = null;
                }
                break;
            default:
                break;
        }
    }

    /**
     * A ValidateCodeDialog callback. A countdown starts only for the voice flow, using the
     * server's seconds when given. For example, "60" leads to countdown.start(vcodeButton, 60),
     * and an empty value uses the default length. The message is shown in every case.
     */
    @Override
    public void onCodeError(String seconds, String message, boolean isSendVoiceCode) {
        if (isSendVoiceCode) {
            vcodeButton.setTextColor(Color.parseColor("#cccddc"));
            if (!TextUtils.isEmpty(seconds)) {
                countdown.start(vcodeButton, Integer.parseInt(seconds));
            } else {
                countdown.start(vcodeButton);
            }
        }
        alertDialog = new CommonAlertDialog(this, "提示", message, "我知道了");
        alertDialog.show();
    }

    /**
     * A ValidateCodeDialog callback after a code is sent. It greys the button and starts the
     * default countdown.
     */
    @Override
    public void onCodeSent() {
        vcodeButton.setTextColor(Color.parseColor("#cccddc"));
        countdown.start(vcodeButton);
    }

    /**
     * 显示验证码对话框
     *
     * @param isVoice 是否为语音验证码
     */
    private void showValidateCodeDialog(boolean isVoice) {
        // Any earlier dialog is dismissed first, so at most one picture-code dialog is on screen.
        if (verifyDialog != null) {
            verifyDialog.dismiss();
            verifyDialog = null;
        }

        String phone = phoneEdit.getText().toString().trim().replaceAll(" ", "");
        // Receives the same stripped phone number and type "100" that the send requests use, with
        // this activity as its listener.
        verifyDialog = new ValidateCodeDialog(this, R.style.SuperDialog, this, isVoice, phone, "100");
        verifyDialog.show();
    }

    /**
     * Enables submit only when all five required fields have text. It never disables the button,
     * and it ignores both the advisor field and the agreement checkbox.
     */
    public void updateLoginButtonState() {
        if (TextUtils.isEmpty(nameEdit.getText().toString())
                || TextUtils.isEmpty(idNumberEdit.getText().toString())
                || TextUtils.isEmpty(phoneEdit.getText().toString())
                || TextUtils.isEmpty(vcodeEdit.getText().toString())
                || TextUtils.isEmpty(passwordEdit.getText().toString())) {
        } else {
            loginButton.setEnabled(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode is checked, so a RESULT_OK from any request code can update the risk
        // level.
        switch (resultCode) {
            case RESULT_OK:
                if (data != null && data.getExtras() != null) {
                    // The "riskLevel" extra arrives as a string. For example, "3" becomes 3 and
                    // shows the case 3 label, while a non-numeric value is caught and ignored.
                    String riskLevelStr = data.getExtras().getString("riskLevel");
                    if (!TextUtils.isEmpty(riskLevelStr)) {
                        try {
                            riskLevel = Integer
                                    .parseInt(riskLevelStr);
                            showRiskLevel();
                        } catch (NumberFormatException e) {
                            // do nothing;
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_voice:
                // A new dialog is built on every tap, so one left by another prompt is never shown here.
                // Confirming it sends a voice code with no picture code.
                confirmDialog = null;
                // The voice tip does not check the phone field before it offers the voice code.
                if (confirmDialog == null) {
                    confirmDialog = new CommonConfirmDialog(this, "提示",
                            "请留意接听语音验证码", "取消", "好的",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    confirmDialog.dismiss();
                                }
                            }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmDialog.dismiss();
                            // 获取语音验证码
                            sendVoiceCode(null);
                        }
                    });
                }
                confirmDialog.show();
                break;
            case R.id.common_head_back_panel:
                // Confirming the leave action sends a tracking record with the typed name, phone,
                // ID number and advisor code, closes the dialog and finishes. onKeyDown builds the
                // same dialog for the hardware back key.
                showConfirmDialog("", "开户尚未完成，确定离开?", "离开", "继续开户", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Map<String, String> values = new HashMap<String, String>();
                        values.put("name", nameEdit.getText().toString());
                        values.put("phone", phoneEdit.getText().toString());
                        values.put("idno", idNumberEdit.getText().toString());
                        values.put("faCode", faPhoneEdit.getText().toString());
                        PiwikTracking.trackPurchase("sign", "signinback", null, null, null, null, values);
                        DialogUtils.dismissDialog();
                        finish();
                    }
                });
                break;
            case R.id.account_del_truename:
                nameEdit.setText("");
                break;
            case R.id.account_del_idnumber:
                idNumberEdit.setText("");
                break;
            case R.id.account_del_phonenumer:
                phoneEdit.setText("");
                break;
            case R.id.account_vcode_btn:
                // The count goes up before the request is sent. The first tap leaves the tip
                // hidden, and the second tap, at a count of 2, shows it.
                vcodeRequestCount++;
                if (vcodeRequestCount >= 2) {
                    codeTipLayout.setVisibility(View.VISIBLE);
                }
                sendSmsCode(null);
                break;
            case R.id.account_del_vcode:
                vcodeEdit.setText("");
                break;
            case R.id.account_del_loginpwd:
                passwordEdit.setText("");
                break;
            case R.id.account_hidden_pwd_btn:
                if (!passwordVisible) {
                    passwordVisible = true;
                    passwordToggleButton
                            .setImageResource(R.drawable.account_show_pwd_icon);
                    passwordEdit
                            .setTransformationMethod(HideReturnsTransformationMethod
                                    .getInstance());
                    // Moves the cursor to the end of the text after the transformation method
                    // changes.
                    passwordEdit.setSelection(passwordEdit.length());
                } else {
                    passwordVisible = false;
                    passwordToggleButton
                            .setImageResource(R.drawable.account_hidden_pwd_icon);
                    passwordEdit
                            .setTransformationMethod(PasswordTransformationMethod
                                    .getInstance());
                    passwordEdit.setSelection(passwordEdit.length());
                }
                break;
            case R.id.account_ifa_phonenumer:
                faPhoneEdit.setText("");
                break;
            case R.id.account_checkbox_btn:
                if (agreed) {
                    agreed = false;
                    agreeCheckBox
                            .setImageResource(R.drawable.regist_agree_icon_normal);
                } else {
                    agreed = true;
                    agreeCheckBox
                            .setImageResource(R.drawable.regist_agree_icon_selected);
                }

                break;
            case R.id.serviceAgreement_text1:
                PiwikTracking.trackEvent("sign", "signintext");
                Intent intent = new Intent(this, CommonWebActivity.class);
                intent.putExtra("url", AppConfig2.SERVICE_AGREEMENT_URL);
                intent.putExtra("title", "财富方舟平台服务协议");
                startActivity(intent);
                break;
            case R.id.login_button:
                PiwikTracking.trackEvent("sign", "signindone");

                // The values are read fresh from the fields here. The phone has its spaces
                // removed, and the other values are sent unchanged.
                String name = nameEdit.getText().toString();
                String idNumber = idNumberEdit.getText().toString();
                String phone = phoneEdit.getText().toString().trim().replaceAll(" ", "");
                String vcode = vcodeEdit.getText().toString();
                String password = passwordEdit.getText().toString();
                if (TextUtils.isEmpty(name)
                        || TextUtils.isEmpty(idNumber)
                        || TextUtils.isEmpty(phone)
                        || TextUtils.isEmpty(vcode)
                        || TextUtils.isEmpty(password)) {
                    // 如果用户登录信息不全
                    ToastUtils.showAccountToast(context, "请填写基本信息",
                            Toast.LENGTH_SHORT);
                } else {
                    // Checked after the required-field test, so an incomplete form shows "请填写基本信息"
                    // even when the agreement is unticked.
                    if (!agreed) {
                        ToastUtils.showAccountToast(context, "请同意协议",
                                Toast.LENGTH_SHORT);
                        return;
                    }
                    // Defaults to "0", or takes the faId of the accountant received through the
                    // intent or from an earlier lookup. This value is used only on the direct
                    // registration path.
                    String faId = "0";
                    if (accountant != null) {
                        faId = accountant.getFaId();
                    }

                    // 填写了理财师信息时先校验邀请码
                    String faCode = faPhoneEdit.getText().toString();
                    // Any text in the advisor field sends the flow through checkInviteCode, which
                    // registers only when the lookup succeeds.
                    if (!StringUtils.isEmpty(faCode)) {
                        checkInviteCode(faCode);
                    } else {
                        registerAccount(
                                name,
                                idNumber,
                                phone,
                                vcode,
                                password,
                                faId
                        );
                    }
                }

                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageName("开户");
        // The accountant is read before initViews so that a submit without an advisor code can use
        // its faId.
        accountant = (AccountantModel) this.getIntent().getSerializableExtra("AccountantModel");
        initViews();
        for (int i = 0; i < contractTitles.length; i++) {
            ContractFileModel file = new ContractFileModel();
            file.setName(contractTitles[i]);
            file.setUrl(contractUrls[i]);
            contractFiles.add(file);
        }
    }

    /**
     * 按键事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the activity closes only through the dialog's
        // leave button. Other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showConfirmDialog("", "开户尚未完成，确定离开?", "离开", "继续开户", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, String> values = new HashMap<String, String>();
                    values.put("name", nameEdit.getText().toString());
                    values.put("phone", phoneEdit.getText().toString());
                    values.put("idno", idNumberEdit.getText().toString());
                    values.put("faCode", faPhoneEdit.getText().toString());
                    PiwikTracking.trackPurchase("sign", "signinback", null, null, null, null, values);
                    DialogUtils.dismissDialog();
                    finish();
                }
            });
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Cancels the running countdown when the activity is destroyed.
        countdown.cancel();
        super.onDestroy();
    }
}
