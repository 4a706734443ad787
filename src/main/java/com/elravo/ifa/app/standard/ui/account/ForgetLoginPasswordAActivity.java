/*
 * First step of a two-screen password recovery. The user enters a phone number and asks the server
 * (common.send_phone_code) for a code, then submits it to user.check_phone_code; on success
 * ForgetLoginPasswordBActivity opens with the number. Request callbacks run in background tasks
 * and post message codes, which handleOtherMessage turns into UI changes: starting the countdown
 * on the get-code link, showing ValidateCodeDialog, or downloading a captcha image for it. The
 * dialog reports back through onCodeSent and onCodeError, since this activity is its listener. The
 * get-code link should be enabled only while the phone field holds a valid number and
 * CountDownHelper is not counting, and several paths re-check that rule.
 */
package com.elravo.ifa.app.standard.ui.account;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elravo.ifa.app.standard.AppConfig2;
import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.UserSession;
import com.elravo.ifa.app.standard.piwik.PiwikTracking;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.util.AppPrefs;
import com.elravo.king.framework.util.DialogUtils;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.PhoneNumberValidator;
import com.elravo.king.framework.util.RequestSigner;
import com.elravo.king.framework.util.FileUtil;
import com.elravo.king.framework.util.StringUtils;
import com.elravo.king.framework.widget.CommonAlertDialog;
import com.elravo.king.framework.widget.CountDownHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetLoginPasswordAActivity extends BaseHeadActivity implements ValidateCodeDialog.ValidateCodeListener, CountDownHelper.OnCountDownListener {
    private EditText phoneEditText;
    private EditText verifyCodeEditText;

    private TextView tipTextA;
    private TextView tipTextB;
    private TextView tipTextC;
    private TextView getCodeTextView;
    private Button nextButton;
    private CommonAlertDialog messageDialog;
    private ValidateCodeDialog imgCodeDialog;
    /**
     * Set when a captcha download starts and cleared by both download callbacks, so
     * loadCaptchaImage never queues a second download while one is still running.
     */
    private boolean captchaLoading;
    /**
     * Static, so it is shared across instances; each successful SMS send overwrites it with the
     * response's "result" value.
     */
    static String resultToken = "";

    /**
     * Reports back through onCountDownFinish; while it counts, every path that would re-enable the
     * get-code link checks isCounting first, so the link stays disabled until the countdown ends.
     */
    private CountDownHelper countDownHelper = new CountDownHelper(this);

    public ForgetLoginPasswordAActivity() {
        captchaLoading = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("验证手机1/2");
        setPageName("验证手机1/2");
        // initViews must run before anything reads the view fields, including hasLocalData and the
        // text watchers it installs.
        initViews();
        backButton.setBackgroundResource(R.drawable.head_cancel_btn);
    }

    @Override
    protected boolean hasLocalData() {
        // Returns false in every case; its only effect is re-applying the link rule from the
        // current field state, enabling the link when the number is valid and no countdown runs.
        if (!countDownHelper.isCounting()
                && PhoneNumberValidator.isPhoneNumber(phoneEditText.getEditableText().toString())) {
            getCodeTextView.setEnabled(true);
            getCodeTextView.setTextColor(Color.parseColor("#517bdf"));
        }
        return false;
    }

    /**
     * Sends the phone with method 1 and type 101; imgCode is added only when non-empty, so a
     * direct tap on the link (null) omits it. On success the result is stored and message 1001
     * starts the countdown. On failure code 16006 posts 1012 to open the image-code dialog, 16001
     * or 16002 post 1015 to fetch a captcha, and any other code posts 1003 to re-enable the link;
     * for every code except 16006 the base failure handling also runs.
     */
    private void requestSmsCode(String imgCode) {
        String phoneNumber = phoneEditText.getEditableText().toString().trim();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("phone", phoneNumber);
        params.put("method", "1");
        params.put("type", "101");
        if (!TextUtils.isEmpty(imgCode))
            params.put("imgCode", imgCode);
        String jsonString = JsonRpc.buildRequest("1", "common.send_phone_code", params);
        runInBackground(new MapRequestTask(jsonString) {
            @Override
            protected void onSuccess(Map<?, ?> result) {
                resultToken = result.get("result").toString();
                hideLoading();
                sendEmptyMessage(1001);
            }

            @Override
            protected void onFailure(Map<?, ?> result) {
                String error = (String) result.get("error");
                try {
                    JSONObject jObject = new JSONObject(error);
                    String errCode = jObject.getString("code");
                    if (errCode.equals("16006")) {
                        sendEmptyMessage(1012);
                    } else if (errCode.equalsIgnoreCase("16001")
                            || errCode.equalsIgnoreCase("16002")) {
                        sendEmptyMessage(1015);
                        super.onFailure(result);
                    } else {
                        sendEmptyMessage(1003);
                        super.onFailure(result);
                    }
                } catch (JSONException e) {
                    super.onFailure(result);
                }
            }
        });
    }

    /**
     * Same request as requestSmsCode except method 2, and the task is built with two extra false
     * flags. Success posts 1014, which only closes any image-code dialog and does not start the
     * countdown. Code 16006 posts 1013, opening the dialog with its flag set to true; 16001 or
     * 16002 post 1015; other codes and unparsable errors go only to the base handler.
     */
    private void requestVoiceCode(String imgCode) {
        String phoneNumber = phoneEditText.getEditableText().toString().trim();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("phone", phoneNumber);
        params.put("method", "2");
        params.put("type", "101");
        if (!TextUtils.isEmpty(imgCode))
            params.put("imgCode", imgCode);
        String jsonString = JsonRpc.buildRequest("1", "common.send_phone_code", params);
        runInBackground(new MapRequestTask(jsonString, false, false) {
            @Override
            protected void onSuccess(Map<?, ?> result) {
                sendEmptyMessage(1014);
            }

            @Override
            protected void onFailure(Map<?, ?> result) {
                String error = (String) result.get("error");
                try {
                    JSONObject jObject = new JSONObject(error);
                    String errCode = jObject.getString("code");
                    if (errCode.equals("16006")) {
                        sendEmptyMessage(1013);
                    } else if (errCode.equalsIgnoreCase("16001")
                            || errCode.equalsIgnoreCase("16002")) {
                        sendEmptyMessage(1015);
                        super.onFailure(result);
                    } else {
                        super.onFailure(result);
                    }
                } catch (JSONException e) {
                    super.onFailure(result);
                }
            }
        });
        // Runs right after the task is queued, so the dialog is dismissed before the request has
        // any result.
        DialogUtils.dismissDialog();
    }

    private void initViews() {
        phoneEditText = (EditText) findViewById(R.id.account_phone_number);
        verifyCodeEditText = (EditText) findViewById(R.id.account_verification_code);

        tipTextA = (TextView) findViewById(R.id.register_text_a);
        tipTextB = (TextView) findViewById(R.id.register_text_b);
        tipTextC = (TextView) findViewById(R.id.register_text_c);

        getCodeTextView = (TextView) findViewById(R.id.account_get_code);

        nextButton = (Button) findViewById(R.id.next_btn);

        // Both start disabled; the next button is enabled only by the code field's watcher, and
        // the link only once a valid number is typed or a re-check passes.
        nextButton.setEnabled(false);
        getCodeTextView.setEnabled(false);
        getCodeTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A direct tap sends no image code; the server's error codes decide whether one is
                // needed next.
                requestSmsCode(null);
            }
        });

        // The hints stay hidden until a code has been sent (message 1001 or onCodeSent); tipTextC
        // is then the entry point for the voice request.
        tipTextA.setVisibility(View.GONE);
        tipTextB.setVisibility(View.GONE);
        tipTextC.setVisibility(View.GONE);

        phoneEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String phoneNumberString = s.toString();
                // An invalid number disables the link even during a countdown, while a valid one
                // re-enables it only when no countdown runs.
                if (PhoneNumberValidator.isPhoneNumber(phoneNumberString)) {
                    if (!countDownHelper.isCounting()) {
                        getCodeTextView.setEnabled(true);
                        getCodeTextView.setTextColor(Color.parseColor("#517bdf"));
                    }
                } else {
                    getCodeTextView.setEnabled(false);
                    getCodeTextView.setTextColor(Color.parseColor("#d8cece"));
                }
            }
        });

        verifyCodeEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String verifyCodeString = s.toString();
                // Any non-empty code enables Next; whether the code is correct is decided only by
                // the server in nextstepButtonOnclick.
                if (verifyCodeString.length() == 0) {
                    nextButton.setEnabled(false);
                } else {
                    nextButton.setEnabled(true);
                }
            }
        });

        tipTextC.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The voice request is sent only when the user confirms this dialog.
                showConfirmDialog("提示", "请接听800-555-0199的语音验证码", "好的", "取消",
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                requestVoiceCode(null);
                            }
                        });
            }
        });
    }


    // Downloads a fresh signed captcha image unless one is already being loaded
    private void loadCaptchaImage() {
        if (!captchaLoading) {
            File dir = FileUtil.getFile(this, "download",
                    FileUtil.getFileName("ifa"));
            // Signs an empty payload; its t, sign and sid values become query parameters, followed
            // by a fixed 100 by 34 image size.
            HashMap<String, String> kgwParams = RequestSigner.buildSignedParams("");
            String imagesUrl = AppConfig2.captchaUrl + "kgw_t=" + kgwParams.get("t")
                    + "&kgw_sign=" + kgwParams.get("sign") + "&kgw_sid=" + kgwParams.get("sid")
                    + "&w=100&h=34";
            // Set before queuing, so a second 1015 arriving before this download ends does
            // nothing.
            captchaLoading = true;
            runInBackground(new FileDownloadTask(dir, imagesUrl, false, true));
        }
    }

    @Override
    public void onCountDownFinish() {
        // Re-checks the number because it may have been edited during the countdown; an invalid
        // number leaves the link disabled.
        if (PhoneNumberValidator.isPhoneNumber(
                phoneEditText.getEditableText().toString())) {
            getCodeTextView.setEnabled(true);
            getCodeTextView.setTextColor(Color.parseColor("#517bdf"));
        }
    }

    @Override
    protected void handleOtherMessage(Message msg) {
        if (msg.what == 1001) {
            // SMS code sent
            showShortToast("验证码已发送到您手机");
            // A code has been sent, so any open image-code dialog is closed and the reference
            // cleared.
            if (imgCodeDialog != null) {
                imgCodeDialog.dismiss();
                imgCodeDialog = null;
            }
            countDownHelper.start(getCodeTextView);
            tipTextA.setText("验证码已发送到您手机");
            // tipTextA receives the text but stays hidden; only tipTextB and tipTextC become
            // visible.
            tipTextA.setVisibility(View.GONE);
            tipTextB.setVisibility(View.VISIBLE);
            tipTextC.setVisibility(View.VISIBLE);
        } else if (msg.what == 1002) {
            // phone code verified, go to step 2
            Intent registerIntent = new Intent(ForgetLoginPasswordAActivity.this,
                    ForgetLoginPasswordBActivity.class);
            // The trimmed number goes in the "phone" extra that step two stores on success; finish
            // removes this step from the back stack.
            registerIntent.putExtra("phone", phoneEditText.getEditableText().toString().trim());
            startActivity(registerIntent);
            finish();
        } else if (msg.what == 1014) {
            if (imgCodeDialog != null) {
                imgCodeDialog.dismiss();
                imgCodeDialog = null;
            }
        } else if (1012 == msg.what) {
            // image captcha required
            if (imgCodeDialog != null) {
                imgCodeDialog.dismiss();
                imgCodeDialog = null;
            }
            String phoneNumber = phoneEditText.getEditableText().toString().trim();
            // The false flag is the only difference from the 1013 branch below, which passes true
            // after a failed voice request.
            imgCodeDialog = new ValidateCodeDialog(this, R.style.SuperDialog, this,
                    false, phoneNumber, "101");
            imgCodeDialog.show();
        } else if (1013 == msg.what) {
            if (imgCodeDialog != null) {
                imgCodeDialog.dismiss();
                imgCodeDialog = null;
            }
            String phoneNumber = phoneEditText.getEditableText().toString().trim();
            imgCodeDialog = new ValidateCodeDialog(this, R.style.SuperDialog, this,
                    true, phoneNumber, "101");
            imgCodeDialog.show();
        } else if (1015 == msg.what) {
            // Only starts the download; the image reaches the user through onDownloadSuccess, and
            // only if imgCodeDialog exists then.
            loadCaptchaImage();
        } else if (1003 == msg.what) {
            // Posted for SMS failures with other error codes; the link is re-enabled unless a
            // countdown is running.
            if (!countDownHelper.isCounting()) {
                getCodeTextView.setEnabled(true);
                getCodeTextView.setTextColor(Color.parseColor("#517bdf"));
            }
        } else if (1004 == msg.what) {
            // too many attempts: clear the session and return to login
            messageDialog = new CommonAlertDialog(ForgetLoginPasswordAActivity.this,
                    "提示", msg.obj.toString(), "确定", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    messageDialog.dismiss();
                    messageDialog = null;
                    // Clears the login flag, stored phone, session id and stored sd value, then
                    // opens LoginIndexActivity with CLEAR_TOP; this activity itself is not
                    // finished here.
                    UserSession.isLoggedIn = false;
                    AppPrefs.setLoginPhone(ForgetLoginPasswordAActivity.this, "");
                    UserSession.sessionId = "";
                    AppPrefs.setSd(ForgetLoginPasswordAActivity.this, "");
                    Intent intent = new Intent(ForgetLoginPasswordAActivity.this,
                            LoginIndexActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            });
            messageDialog.show();
        }
    }

    @Override
    protected void onDownloadSuccess(File bitmapFile) {
        if (imgCodeDialog != null) {
            // If the dialog was closed meanwhile the image is dropped, but the flag is still
            // cleared so a later 1015 can download again.
            imgCodeDialog.showCaptcha(BitmapFactory.decodeFile(bitmapFile.getAbsolutePath()));
        }
        captchaLoading = false;
    }

    @Override
    public void onCodeError(String message, String errorCode, boolean toVoiceCode) {
        // Only dialog errors flagged for the voice path re-enable the link, and only without a
        // running countdown; message and errorCode are not used here.
        if (toVoiceCode && !countDownHelper.isCounting()) {
            getCodeTextView.setEnabled(true);
            getCodeTextView.setTextColor(Color.parseColor("#517bdf"));
        }
    }

    @Override
    protected void onDownloadFailed(File bitmapFile) {
        captchaLoading = false;
    }

    @Override
    public void onCodeSent() {
        // Mirrors the 1001 UI changes after the dialog itself sent the code, but shows no toast
        // and leaves the dialog to close itself.
        countDownHelper.start(getCodeTextView);
        tipTextA.setText("验证码已发送到您手机");
        tipTextA.setVisibility(View.GONE);
        tipTextB.setVisibility(View.VISIBLE);
        tipTextC.setVisibility(View.VISIBLE);
    }

    /**
     * Checks the number first, then that the code is non-empty, showing a toast for the first
     * failure; only then is the code sent with type 2.
     */
    public void nextstepButtonOnclick(View view) {
        final String phoneNumber = phoneEditText.getEditableText().toString().trim();
        final String mSmsVerify = verifyCodeEditText.getEditableText().toString().trim();
        if (!PhoneNumberValidator.isPhoneNumber(phoneNumber)) {
            showShortToast("输入有效的11位手机号");
        } else if (StringUtils.isEmpty(mSmsVerify)) {
            showShortToast("请输入验证码");
        } else {
            PiwikTracking.trackEvent("forget", "forgetnext");//找回密码
            final HashMap<String, String> params = new HashMap<String, String>();
            params.put("mobilePhone", phoneNumber);
            params.put("phoneCode", mSmsVerify);
            params.put("type", "2");
            final String jsonString = JsonRpc.buildRequest("1", "user.check_phone_code", params);
            runInBackground(new MapRequestTask(jsonString) {

                @Override
                protected void onSuccess(Map<?, ?> result) {
                    hideLoading();
                    ForgetLoginPasswordAActivity.this.sendEmptyMessage(1002);
                }

                @Override
                protected void onFailure(Map<?, ?> result) {
                    String errCode = JsonRpc.getErrorCode(result);
                    // Only code 11138 is handled here: the server's message is used, or a fixed
                    // text if the error is not parsable, and it is posted as 1004 after message 2;
                    // all other codes go to the base handler.
                    if ("11138".equalsIgnoreCase(errCode)) {

                        String error = (String) result.get("error");
                        String msg = "";
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(error);
                            msg = jsonObject.getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            msg = "对不起，您尝试验证的次数已经超过规定次数，忘记登录密码功能将暂停使用24小时，请之后再试。";

                        }
                        ForgetLoginPasswordAActivity.this.sendEmptyMessage(2);
                        ForgetLoginPasswordAActivity.this.sendMessageWithObject(1004, msg);

                    } else {
                        super.onFailure(result);
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the countdown before the base class tears the activity down.
        countDownHelper.cancel();
        super.onDestroy();
    }
}
