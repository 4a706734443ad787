/*
 * Lets an institutional customer sign in with an account number, a password and, once the server
 * asks for it, an image captcha. Text watchers and focus listeners keep the clear buttons and the
 * login button in step with the three fields. A click on the login button runs login(), which
 * sends a JSON-RPC call in the background. A reply whose result is "1" fills UserSession and posts
 * message 1011, which handleOtherMessage turns into navigation. Error codes 11105, 16001 and 16002
 * post 1012 or 1013, which reveal the captcha row and fetch a new image through loadCaptcha. The
 * codeLoading flag stays true from the start of a fetch until a download callback clears it.
 */
package com.elravo.ifa.app.standard.ui.account;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elravo.ifa.app.standard.AppConfig2;
import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.UserSession;
import com.elravo.ifa.app.standard.piwik.PiwikTracking;
import com.elravo.ifa.app.standard.ui.MainActivity;
import com.elravo.ifa.app.standard.ui.gesture.GestureEditActivity;
import com.elravo.king.activity.AppManager;
import com.elravo.king.framework.config.AppConfig;
import com.elravo.king.framework.app.BaseActivity;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.util.AppPrefs;
import com.elravo.king.framework.util.DialogUtils;
import com.elravo.king.framework.util.FileUtil;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.RequestSigner;
import com.elravo.king.framework.util.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrganizationLoginActivity extends BaseHeadActivity {

    private ImageView deleteCodeButton;
    private TextInputLayout numberLayout;
    private TextInputLayout passwordLayout;
    private ImageView deleteNumberButton;
    private ImageView visibleButton;
    private ImageView deletePasswordButton;
    private RelativeLayout loginButton;
    private EditText numberEdit;
    private EditText passwordEdit;
    private EditText codeEdit;
    private View bottomLine;
    private RelativeLayout codeLayout;
    private ImageView codeImage;
    /**
     * True while the password field shows plain text; only the visible_button case of
     * onViewClicked flips it.
     */
    private boolean passwordVisible = false;
    /**
     * Holds the trimmed, space-free account from the latest login attempt; the success callback
     * copies it into UserSession.account, so login() must set it before the request runs.
     */
    String accountNumber = "";
    /**
     * Guards loadCaptcha: set just before a download starts and cleared in onDownloadSuccess or
     * onDownloadFailed, so further requests are ignored while one is in flight.
     */
    private boolean codeLoading = false;

    /**
     * Looks up every view once; all later handlers use these fields without null checks.
     */
    private void initViews() {

        numberLayout = (TextInputLayout) findViewById(R.id.login_number);
        passwordLayout = (TextInputLayout) findViewById(R.id.login_password);
        numberEdit = numberLayout.getEditText();
        passwordEdit = passwordLayout.getEditText();
        deleteNumberButton = (ImageView) findViewById(R.id.delete_number_button);
        visibleButton = (ImageView) findViewById(R.id.visible_button);
        deletePasswordButton = (ImageView) findViewById(R.id.delete_password_button);
        loginButton = (RelativeLayout) findViewById(R.id.login_button);
        codeEdit = (EditText) findViewById(R.id.login_code);
        bottomLine = findViewById(R.id.bottom_line);
        codeLayout = (RelativeLayout) findViewById(R.id.login_code_relation);
        codeImage = (ImageView) findViewById(R.id.identifying_code_image);
        deleteCodeButton = (ImageView) findViewById(R.id.delete_code_button);
        // The button starts disabled and only the text watchers enable it, once both the number
        // and the password are non-empty.
        loginButton.setEnabled(false);
        // Each id bound here has a matching case in onViewClicked, so adding a clickable view
        // needs both a binding and a case.
        bindClickListener(R.id.delete_password_button);
        bindClickListener(R.id.delete_number_button);
        bindClickListener(R.id.visible_button);
        bindClickListener(R.id.login_button);
        bindClickListener(R.id.telephone_user);
        bindClickListener(R.id.identifying_code_image);
        bindClickListener(R.id.delete_code_button);
        addTextWatchers();
    }

    /**
     * Keeps each clear button visible only while its field has text, and lets the number and
     * password watchers decide whether login is allowed.
     */
    private void addTextWatchers() {

        numberEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // An empty number always disables login; a non-empty number enables it only if the
                // trimmed password is also non-empty, so typing "12" with a blank password leaves
                // the button disabled.
                if (s.toString().length() == 0) {
                    deleteNumberButton.setVisibility(View.INVISIBLE);
                    loginButton.setEnabled(false);

                } else {
                    deleteNumberButton.setVisibility(View.VISIBLE);
                    String password = passwordEdit.getEditableText().toString().trim();
                    if (!"".equals(password)) {
                        loginButton.setEnabled(true);

                    }
                }
            }
        });
        passwordEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Mirrors the number watcher: login is enabled only when the trimmed number is
                // also non-empty.
                if (s.toString().length() == 0) {
                    deletePasswordButton.setVisibility(View.INVISIBLE);
                    loginButton.setEnabled(false);
                } else {
                    deletePasswordButton.setVisibility(View.VISIBLE);
                    String number = numberEdit.getEditableText().toString().trim();
                    if (!"".equals(number)) {
                        loginButton.setEnabled(true);
                    }
                }
            }
        });

        // The captcha watcher never touches the login button, because a captcha is needed only
        // after the server has asked for one.
        codeEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() == 0) {
                    deleteCodeButton.setVisibility(View.INVISIBLE);
                } else {
                    deleteCodeButton.setVisibility(View.VISIBLE);
                }
            }

        });

        // On focus change a clear button shows only if its field is focused and its trimmed text
        // is non-empty, so leaving a field hides its button.
        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                deletePasswordButton.setVisibility(hasFocus && !TextUtils.isEmpty(passwordEdit.getText().toString().trim()) ? View.VISIBLE : View.INVISIBLE);
            }
        });

        numberEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                deleteNumberButton.setVisibility(hasFocus && !TextUtils.isEmpty(numberEdit.getText().toString().trim()) ? View.VISIBLE : View.INVISIBLE);
            }
        });

        codeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                deleteCodeButton.setVisibility(hasFocus && !TextUtils.isEmpty(codeEdit.getText().toString().trim()) ? View.VISIBLE : View.INVISIBLE);
            }
        });

    }


    /**
     * Validates the fields, then sends wna.unified_login with accountType "2"; the outcome is
     * handled in the callbacks below through posted messages.
     */
    private void login() {
        accountNumber = numberEdit.getEditableText().toString().trim();
        String imgCode = codeEdit.getEditableText().toString().trim();
        if (accountNumber != null) {
            // Inner spaces are removed as well, so "12 34 56" is sent as "123456".
            accountNumber = accountNumber.replaceAll(" ", "");
        }
        // An empty account or password stops here with a toast and no request.
        if (StringUtils.isEmpty(accountNumber)) {
            showShortToast("会员号");
            return;
        }
        if (StringUtils.isEmpty(passwordEdit.getEditableText().toString().trim())) {
            showShortToast("请输入密码");
            return;
        }

        HashMap<String, String> params = new HashMap<String, String>(3);
        params.put("accountType", "2");
        params.put("account", accountNumber);
        params.put("password", passwordEdit.getEditableText().toString().trim());
        // The captcha is sent only while its row is visible, which first happens after message
        // 1012 or 1013 has revealed it.
        if (codeLayout.getVisibility() == View.VISIBLE)
            params.put("imgCode", imgCode);
        String requestString = JsonRpc.buildRequest("1", "wna.unified_login", params);
        runInBackground(new BaseActivity.MapRequestTask(requestString) {
            @Override
            protected void onSuccess(Map<?, ?> jsonObject) {
                hideLoading();

                String result = JsonRpc.getResultField(jsonObject, "result");  //result：1成功
                String newSID = JsonRpc.getResultField(jsonObject, "loginNewSid");

                // Anything other than the exact string "1", including a missing field, counts as a
                // failed login and posts message 5.
                if (TextUtils.isEmpty(result) || !"1".equals(result)) {
                    sendEmptyMessage(5);
                } else {
                    // Session fields are set before posting 1011 because handleOtherMessage reads
                    // UserSession.sessionId and the stored login phone.
                    UserSession.account = accountNumber;
                    UserSession.isLoggedIn = true;
                    AppPrefs.setLoginPhone(OrganizationLoginActivity.this, UserSession.account);
                    // Without a new sid in the reply, the previous session id is kept.
                    if (!TextUtils.isEmpty(newSID)) {
                        UserSession.sessionId = newSID;
                    }
                    sendEmptyMessage(1011);

                }

            }

            @Override
            protected void onFailure(Map<?, ?> jsonObject) {
                // If the error field can't be parsed, errorCode stays empty, no branch below
                // matches and the base class handles the failure.
                String errorMessage = "服务器数据异常";
                String errorCode = "";
                try {
                    JSONObject jsonResult = new JSONObject((String) jsonObject.get("error"));
                    errorMessage = jsonResult.getString("message");
                    errorCode = jsonResult.getString("code");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // These three codes all reach the captcha branch of handleOtherMessage, since 1012
                // falls through to 1013; unlike the dialog branches they also continue to
                // super.onFailure.
                if (errorCode.equals("11105")) {
                    sendEmptyMessage(1012);
                } else if (errorCode.equals("16001") || errorCode.equals("16002")) {
                    sendEmptyMessage(1013);
                } else if (errorCode.equalsIgnoreCase("11633")) {
                    // The second button opens the password reset screen and then dismisses the
                    // dialog.
                    showDialogWithButtons("", errorMessage, "取消", "重新设置", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openForgetPassword();
                            DialogUtils.dismissDialog();
                        }
                    });
                    // Each dialog branch posts message 2 and returns early, so super.onFailure is
                    // skipped and the dialog is the only error feedback.
                    sendEmptyMessage(2);
                    return;
                } else if (errorCode.equalsIgnoreCase("11634")) {
                    showTextDialog("提示", errorMessage, "我知道了");
                    sendEmptyMessage(2);
                    return;
                } else if (errorCode.equalsIgnoreCase("11632")) {
                    // The second button opens the dialer through callHotline and then dismisses
                    // the dialog.
                    showDialogWithButtons("", errorMessage, "取消", "联系客服", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            callHotline();
                            DialogUtils.dismissDialog();
                        }
                    });
                    sendEmptyMessage(2);
                    return;
                }

                super.onFailure(jsonObject);
            }
        });
    }

    /**
     * Builds the captcha URL from a freshly signed empty parameter set (its t, sign and sid
     * values) plus a fixed 100 by 34 size, and downloads the image into a file in the download
     * folder.
     */
    private void loadCaptcha() {
        if (!codeLoading) {
            File target = FileUtil.getFile(this, "download", FileUtil.getFileName("ifa"));
            HashMap signParams = RequestSigner.buildSignedParams("");
            String url = AppConfig2.captchaUrl + "kgw_t=" + signParams.get("t") + "&kgw_sign=" + signParams.get("sign") + "&kgw_sid=" + signParams.get("sid") + "&w=100&h=34";
            // Set before the task starts, so a second tap during the download doesn't start
            // another one.
            codeLoading = true;
            runInBackground(new BaseActivity.FileDownloadTask(target, url, false, true));
        }
    }

    @Override
    protected void handleOtherMessage(Message msg) {
        switch (msg.what) {
            case 1011:
                // Persists the session id stored by the success callback.
                if (!TextUtils.isEmpty(UserSession.sessionId)) {
                    AppPrefs.setSd(getApplicationContext(), UserSession.sessionId);
                }
                // Opens gesture setup only when the gesture lock is on, a login phone is stored
                // (onSuccess has just written it) and hasGpForPhone returns false; otherwise it
                // opens MainActivity with loginWayFlag set to "normallogin".
                if (AppConfig.gestureLockEnabled && AppPrefs.hasLoginPhone(getApplicationContext()) && !AppPrefs.hasGpForPhone(getApplicationContext())) {
                    Intent it = new Intent(this, GestureEditActivity.class);
                    startActivity(it);
                } else {
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.putExtra("loginWayFlag", "normallogin");
                    startActivity(intent);

                }
                // Runs after startActivity, so the next screen is already launched when the
                // activities tracked by AppManager are finished.
                AppManager.getInstance().finishAll();
                break;
            // No break: 1012 falls through to the 1013 handling.
            case 1012:

            case 1013: {
                // The first time, it reveals the captcha row and its bottom line; after that it
                // only reloads the image, so each such failure shows a new captcha.
                if (codeLayout.getVisibility() != View.VISIBLE) {
                    loadCaptcha();
                    codeLayout.setVisibility(View.VISIBLE);
                    bottomLine.setVisibility(View.VISIBLE);
                } else
                    loadCaptcha();
            }
            break;
            // Opens the password reset screen, the same one openForgetPassword opens.
            case 1014:
                Intent intent = new Intent(this, ForgetLoginPasswordAActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onDownloadSuccess(File target) {
        // decodeFile returns null when the file can't be decoded, in which case the image view is
        // left empty.
        Bitmap bm = BitmapFactory.decodeFile(target.getAbsolutePath());
        codeImage.setImageBitmap(bm);
        codeLoading = false;
    }

    @Override
    protected void onDownloadFailed(File target) {
        // The old image stays and only the flag is cleared, so tapping the image can retry.
        codeLoading = false;
    }

    @Override
    public void onViewClicked(int viewId) {

        switch (viewId) {
            // Clearing either field disables login at once, matching what the watcher does for
            // empty text.
            case R.id.delete_password_button:
                passwordEdit.setText("");
                loginButton.setEnabled(false);
                break;
            case R.id.delete_number_button:
                numberEdit.setText("");
                loginButton.setEnabled(false);
                break;
            case R.id.visible_button:
                // Plain text uses HideReturnsTransformationMethod and masked text uses
                // PasswordTransformationMethod; both branches move the cursor to the end after the
                // switch.
                passwordVisible = !passwordVisible; //密码可见
                if (passwordVisible) {
                    visibleButton.setImageResource(R.drawable.account_show_pwd_icon);
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    passwordEdit.setSelection(passwordEdit.length());
                } else {
                    visibleButton.setImageResource(R.drawable.account_hidden_pwd_icon);
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    passwordEdit.setSelection(passwordEdit.length());
                }
                break;
            case R.id.delete_code_button:
                codeEdit.setText("");
                break;
            case R.id.identifying_code_image://点击更换验证码
                refreshCaptcha();
                break;
            case R.id.login_button:
                // The event is tracked before login(), so it is counted even when validation stops
                // the attempt.
                PiwikTracking.trackEvent("login", "logincomlog");
                login();
                break;
            case R.id.telephone_user:
                // ACTION_DIAL only fills in the number in the dialer; the user still has to place
                // the call.
                Intent phoneIntent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + "400-555-0100"));
                startActivity(phoneIntent);
                break;
        }
    }

    /**
     * Used by the dialog for error code 11632; it tracks an event and then opens the dialer with
     * the hotline number.
     */
    public void callHotline() {
        PiwikTracking.trackEvent("login", "loginconnect");
        Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + "4005550100"));
        startActivity(intent);
    }

    /**
     * Used by the dialog for error code 11633.
     */
    public void openForgetPassword() {
        Intent intent = new Intent(OrganizationLoginActivity.this, ForgetLoginPasswordAActivity.class);
        startActivity(intent);
    }

    /**
     * Delegates to loadCaptcha, so a tap is ignored while a download is in progress.
     */
    public void refreshCaptcha() {
        loadCaptcha();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate so that the views can be looked up.
        initViews();
        updateTitle("机构客户登录");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
