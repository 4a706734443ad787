/*
 * Runs a screen that verifies a bank card through its reserved phone number. The user enters a
 * phone number, requests an SMS code, types the code and keeps the protocol box ticked, then
 * submits a batch JSON-RPC call that verifies the phone and reloads user info. onCreate fills the
 * bank fields from the session or the launching intent before initViews wires the widgets.
 * Background request callbacks post numeric message codes that handleOtherMessage turns into
 * toasts, dialogs and navigation. When no code arrives, the user can switch to transfer
 * verification, which opens SettingCardB2Activity.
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
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elravo.ifa.app.standard.AppConfig;
import com.elravo.ifa.app.standard.AppConfig2;
import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.UserSession;
import com.elravo.ifa.app.standard.model.UserInfoModel;
import com.elravo.ifa.app.standard.ui.CommonWebActivity;
import com.elravo.ifa.app.standard.ui.MainActivity;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.util.AppPrefs;
import com.elravo.king.framework.util.CommonUtil;
import com.elravo.king.framework.util.DialogUtils;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.JsonUtils;
import com.elravo.king.framework.util.PhoneNumberValidator;
import com.elravo.king.framework.util.StringUtils;
import com.elravo.king.framework.widget.CommonAlertDialog;
import com.elravo.king.framework.widget.CountDownHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingCardB1Activity extends BaseHeadActivity implements CountDownHelper.OnCountDownListener {

    private EditText phoneNumberEdit;
    private EditText verificationCodeEdit;
    private TextView obtainCodeView;

    private TextView riskTestView;

    /**
     * Built with this activity as listener, so onCountDownFinish fires when the timer on the code
     * button runs out.
     */
    private CountDownHelper countDownHelper = new CountDownHelper(this);

    private Button nextButton;
    private TextView protocolView;
    private LinearLayout protocolLayout;
    private ImageView protocolCheckImage;
    /**
     * Starts ticked, so at first only a non-empty code is needed to enable the next button.
     */
    private boolean protocolAgreed = true;
    private TextView verifyPhoneTipsView;
    private TextView voiceCodeTipsView;
    private CommonAlertDialog dialog;
    /**
     * Set only when a code is requested. Submission re-reads the input box into a local of the
     * same name instead.
     */
    private String phoneNumber;
    /**
     * The bank fields below are filled once in onCreate, from UserSession or the intent extras.
     * The transfer-verification path and the 1002 handler read them.
     */
    String bankId;
    String bankName;
    String bankCardNo;
    String bankDeposit;
    String bankWithHolding;
    String bankTel;
    /**
     * Replaced as a whole by CommonUtil.parseResult on submit. Index 0 is the error code checked
     * by handleErrorCode, 1 is the error text and later the toast text, and 2 is the dialog title
     * argument.
     */
    String[] apiResults = new String[3];

    /**
     * Static, so every instance of this screen shares it. It holds the result of the latest
     * successful SMS send.
     */
    static String sendCodeResult = "";

    /**
     * Builds one batch request with two calls whose ids, methods and params must line up index by
     * index. Id 1007 verifies the phone with the code, and id 1008 fetches user info with empty
     * params. onDataLoaded matches the responses by these ids.
     */
    private String buildVerifyRequest(String phoneNumber, String phoneCode) {

        List<String> BATCH_Ids = new ArrayList<String>(2);
        BATCH_Ids.add("1007");
        BATCH_Ids.add("1008");

        List<String> BATCH_Methods = new ArrayList<String>(2);
        BATCH_Methods.add("user.bind_bank_card_verify_phone");
        BATCH_Methods.add("user.get_user_info");

        List<Map<String, String>> BATCH_Params = new ArrayList<Map<String, String>>(2);

        Map<String, String> param1 = new HashMap<String, String>(2);
        param1.put("mobilePhone", phoneNumber);
        param1.put("phoneCode", phoneCode);
        BATCH_Params.add(param1);

        // The user-info call takes no arguments, but a params slot is still needed so both lists
        // stay the same length.
        BATCH_Params.add(new HashMap<String, String>(1));

        return JsonRpc.buildBatchRequest(BATCH_Ids, BATCH_Methods, BATCH_Params);
    }

    /**
     * 初始化界面控件及监听
     */
    private void initViews() {
        phoneNumberEdit = (EditText) findViewById(R.id.account_phone_number);
        verificationCodeEdit = (EditText) findViewById(R.id.account_verification_code);

        obtainCodeView = (TextView) findViewById(R.id.account_obtain_code);
        // Kept disabled until the phone watcher sees a valid number.
        obtainCodeView.setEnabled(false);

        voiceCodeTipsView = (TextView) findViewById(R.id.register_text_tips_0);
        protocolLayout = (LinearLayout) findViewById(R.id.ifa_protocol_ll);
        protocolCheckImage = (ImageView) findViewById(R.id.ifa_protocol_img);
        // Toggling the protocol flips the checkbox image and recomputes the next button. The
        // button needs agreement and a non-empty code.
        protocolLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                protocolAgreed = !protocolAgreed;
                if (protocolAgreed) {
                    protocolCheckImage.setImageResource(R.drawable.account_checkbox_selected);
                } else {
                    protocolCheckImage.setImageResource(R.drawable.account_checkbox_normal);
                }

                if (protocolAgreed && verificationCodeEdit.getText().toString().length() > 0) {
                    nextButton.setEnabled(true);
                } else {
                    nextButton.setEnabled(false);
                }
            }
        });

        nextButton = (Button) findViewById(R.id.account_next);
        // Disabled at start because the code box is empty.
        nextButton.setEnabled(false);

        phoneNumberEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (PhoneNumberValidator.isPhoneNumber(s.toString())) {
                    // While a countdown runs, the button stays disabled even for a valid number.
                    // onCountDownFinish re-enables it later.
                    if (!countDownHelper.isCounting()) {
                        obtainCodeView.setEnabled(true);
                    }
                } else {
                    obtainCodeView.setEnabled(false);
                }
            }
        });

        verificationCodeEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty code always disables the button. A non-empty code enables it only if
                // the protocol is ticked, and otherwise leaves it as the toggle set it.
                if (s.toString().length() == 0) {
                    nextButton.setEnabled(false);
                } else {
                    if (protocolAgreed) {
                        nextButton.setEnabled(true);
                    }
                }
            }
        });

        protocolView = (TextView) findViewById(R.id.register_identity_protocol);
        String protocol = appResources.getString(R.string.account_noah_protocol);
        // The clickable span runs from the first 《 to the end of the string, so only the agreement
        // title opens the web page.
        SpannableStringBuilder style = CommonUtil.buildClickableText(protocol, protocol.indexOf("《"), protocol.length(), new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(SettingCardB1Activity.this, CommonWebActivity.class);
                intent.putExtra("url", AppConfig2.SERVICE_AGREEMENT_URL);
                intent.putExtra("title", "示例平台服务协议");
                startActivity(intent);

                // Clears the tap highlight left on the link after it is clicked.
                protocolView.setHighlightColor(getResources().getColor(android.R.color.transparent));
            }

        });
        protocolView.setText(style);
        protocolView.setMovementMethod(LinkMovementMethod.getInstance());

        riskTestView = (TextView) findViewById(R.id.register_test_risk);
        // A risk level of "0" means no assessment was done, so the prompt is shown. Any other
        // value hides the view.
        if ("0".equals(UserSession.userInfo.riskLevel)) {
            // 如果没有做过风险评测展示
            String riskTips = "*默认《风险评测》等级为安全型,为了更好地提供服务,建议尽快完成《风险评测》";
            // lastIndexOf picks the second of the two 《 marks, so only the trailing 《风险评测》 part is
            // clickable. The first mention stays plain text.
            SpannableStringBuilder riskTipsSb = CommonUtil.buildClickableText(riskTips, riskTips.lastIndexOf("《"), riskTips.length(),
                    new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            riskTestView.setHighlightColor(getResources().getColor(android.R.color.transparent));
                            Intent intent = new Intent(SettingCardB1Activity.this, CommonWebActivity.class);
                            // An empty configured address falls back to the built-in default page.
                            if ("".equals(AppConfig.riskEvaluationUrl)) { // 未配置评测地址时使用默认地址
                                intent.putExtra("url", "https://static.app.example/appview/riskevaluation/index.html");
                            } else {
                                intent.putExtra("url", AppConfig.riskEvaluationUrl);
                            }
                            intent.putExtra("title", "风险评测");
                            // Request code 100 is matched in onActivityResult to refresh the risk
                            // level after the assessment.
                            startActivityForResult(intent, 100);
                        }
                    });

            riskTestView.setText(riskTipsSb);
            riskTestView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            riskTestView.setVisibility(View.GONE);
        }
    }

    /**
     * Called through CountDownHelper.OnCountDownListener. Re-enables the code button only if the current
     * number still passes validation.
     */
    @Override
    public void onCountDownFinish() {
        // Checks the box again because the number may have changed during the countdown.
        if (PhoneNumberValidator.isPhoneNumber(phoneNumberEdit.getEditableText().toString())) {
            obtainCodeView.setEnabled(true);
        }
    }

    @Override
    protected void handleOtherMessage(Message msg) {
        // 1001 is posted after a successful SMS request. It starts the countdown and reveals the
        // voice-code fallback link.
        if (msg.what == 1001) {
            showShortToast("验证码已发送到您手机");
            // 开始倒计时
            countDownHelper.start(obtainCodeView);
            voiceCodeTipsView.setVisibility(View.VISIBLE);

            final String voiceCodeTipsStr = "收不到短信验证码？点此语音验证";
            // The span starts one character after the full-width "？", so only the "tap for voice
            // verification" half is a link.
            SpannableStringBuilder style = CommonUtil.buildClickableText(voiceCodeTipsStr, voiceCodeTipsStr.indexOf("？") + 1,
                    voiceCodeTipsStr.length(), new ClickableSpan() {
                @Override
                public void onClick(View widget) {

                    voiceCodeTipsView.setHighlightColor(getResources().getColor(android.R.color.transparent));

                    // Confirming sends a voice-code request for the number currently in the box,
                    // not the one the SMS was sent to.
                    showConfirmDialog("提示", "请接听400-000-0000的语音验证码", "好的", "取消", new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            String voicePhoneNumber = phoneNumberEdit.getEditableText().toString().trim();
                            Map<String, String> params = new HashMap<>();
                            params.put("phone", voicePhoneNumber);
                            // Differs from the SMS request only in the method and type values.
                            params.put("method", "2");
                            params.put("type", "100");
                            String json = JsonRpc.buildRequest("1", "common.send_phone_code", params);
                            // The response is ignored. Nothing is shown on success, and the dialog
                            // is dismissed right away without waiting.
                            runInBackground(new MapRequestTask(json,false) {
                                @Override
                                protected void onSuccess(Map<?, ?> result) {
                                   
                                }

                            }) ;
                            DialogUtils.dismissDialog();
                        }
                    });
                }
            });
            voiceCodeTipsView.setText(style);
            voiceCodeTipsView.setMovementMethod(LinkMovementMethod.getInstance());

        } else if (msg.what == 1002) { // 绑定手机号成功
            // 1002 means the phone check succeeded. The code is cleared, the verified bank details
            // are written into the session user, and the trade-code screen opens.
            verificationCodeEdit.setText("");
            UserSession.userInfo.setBankCardNo(bankCardNo);
            UserSession.userInfo.setBankId(bankId);
            UserSession.userInfo.setBankName(bankName);
            Intent intent = new Intent(SettingCardB1Activity.this, SettingTradeCodeActivity.class);
            // CLEAR_TOP removes any activities above an existing SettingTradeCodeActivity instance
            // in the task.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if (msg.what == 1003) {
            // 1003 carries a blocking error message, such as the too-many-attempts lockout.
            // Pressing OK returns to MainActivity with the stack above it cleared.
            dialog = new CommonAlertDialog(this, "提示", msg.obj.toString(), "确定", new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                    dialog = null;
                    Intent intent = new Intent();
                    intent.setClass(SettingCardB1Activity.this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            });
            dialog.show();

            // The obtain-code button was disabled when the request started. It is re-enabled here
            // unless a countdown is running.
            if (!countDownHelper.isCounting()) {
                obtainCodeView.setEnabled(true);
            }
        }
        else if (1005 == msg.what) {
            // 1005 offers transfer verification with the server message as text. Choosing it
            // starts the transfer flow and dismisses the dialog.
            showConfirmDialog("温馨提示", msg.obj.toString(), "转账方式", "取消", new OnClickListener() {

                @Override
                public void onClick(View v) {
                    startTransferVerification();
                    DialogUtils.dismissDialog();
                }
            });
        }

        // 用户信息已更新，无需处理
        else if (1000 == msg.what) {
        }

        // 绑卡返回的错误
        else if (1009 == msg.what) {
            // 1009 reports a failed submit. The code box is always cleared, but a toast appears
            // only when apiResults[1] is non-blank. For example, error code "-32603" shows
            // "数据请求异常", and other errors leave it empty, so only the result dialog is seen.
            verificationCodeEdit.setText("");
            if (!StringUtils.isBlank(apiResults[1])) {
                showShortToast(apiResults[1]);
            }
        }
    }

    /**
     * Shared click handler that dispatches on the clicked view's id. Unknown ids do nothing.
     */
    public void nextButtonOnclick(View v) {
        switch (v.getId()) {
            case R.id.register_text_code: // 通过转账方式验证
                showConfirmDialog("提示", "可能是因为手机号已停用或设置短信拦截等原因导致收不到验证码,您可以通过转账方式验证。", "转账方式", "取消",
                        new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                startTransferVerification();
                                DialogUtils.dismissDialog();
                            }
                        });
                break;
            case R.id.infoPhonenumberButton: // 什么是银行预留手机号
                // Shows the bank's service phone from bankTel inside the explanation of the
                // reserved phone number.
                showTextDialog("提示", String.format("银行预留手机号是办理银行卡时所填写的手机号码。如您已遗忘请联系银行客服电话:%s", bankTel), "我知道了");
                break;
            case R.id.account_obtain_code: {// 申请验证码
                // Disabled at once so repeated taps can't send several requests. It comes back
                // through the countdown, the 1003 handler or hasLocalData.
                obtainCodeView.setEnabled(false);

                phoneNumber = phoneNumberEdit.getEditableText().toString().trim();

                Map<String, String> params = new HashMap<>();
                params.put("phone", phoneNumber);
                params.put("method", "1");
                params.put("type", "104");
                String json = JsonRpc.buildRequest("1", "common.send_phone_code", params);

                runInBackground(new MapRequestTask(json) {
                    @Override
                    protected void onSuccess(Map<?, ?> result) {
                        // On success, the raw result is stored, 1001 starts the countdown in the
                        // handler, and the loading indicator is hidden.
                        sendCodeResult = result.get("result").toString();
                        sendEmptyMessage(1001);
                        hideLoading();
                    }

                    @Override
                    protected void onFailure(Map<?, ?> result) {

                        String code = JsonRpc.getErrorCode(result);

                        // These two error codes are handled as a lockout. The server's JSON error
                        // "message" is shown through 1003. If the error can't be parsed, a fixed
                        // 24-hour suspension message is used instead. Other codes go to the base
                        // failure handling.
                        if ("11154".equalsIgnoreCase(code) || "11138".equalsIgnoreCase(code)) {
                            String error = (String) result.get("error");
                            String message = "";
                            try {
                                JSONObject jsonObject = new JSONObject(error);
                                message = jsonObject.getString("message");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                message = "对不起，您尝试验证的次数已经超过规定，该账户将暂停绑卡验证24小时，请您稍后再试";
                            }

                            // Posts message 2 before the 1003 dialog. That code is handled outside
                            // this class.
                            sendEmptyMessage(2);
                            sendMessageWithObject(1003, message);
                        } else {
                            super.onFailure(result);
                        }
                    }
                });

                break;
            }

            case R.id.account_next: {// 确认
                // Validation uses the current box contents. An invalid number or an empty code
                // returns early with a toast and sends no request.
                String phoneNumber = phoneNumberEdit.getEditableText().toString().trim();
                final String verificationCode = verificationCodeEdit.getEditableText().toString().trim();
                if (!PhoneNumberValidator.isPhoneNumber(phoneNumber)) {
                    showShortToast("输入11位有效大陆手机号");
                    return;
                }
                if (StringUtils.isEmpty(verificationCode)) {
                    showShortToast("请输入验证码");
                    return;
                }
                // Loading stays visible until onDataLoaded hides it.
                showLoading();
                // 第二步 绑定手机号
                String json = this.buildVerifyRequest(phoneNumber, verificationCode);
                runInBackground(new ListRequestTask(json, false) {
                    @Override
                    protected void onEmptyResult() {
                        // An empty batch result clears the message, so the 1009 handler only
                        // clears the code field without a toast.
                        apiResults[1] = "";
                        sendEmptyMessage(1009);
                        super.onEmptyResult();
                    }

                    @Override
                    protected void onDataLoaded(List<JSONObject> results) {
                        hideLoading();

                        try {
                            // parseResult condenses the batch into code, message and title.
                            // handleErrorCode returning true means the code was already handled,
                            // so processing stops.
                            apiResults = CommonUtil.parseResult(results);

                            if (handleErrorCode(apiResults[0])) {
                                return;
                            }

                            // 请求接口异常
                            if (!StringUtils.isBlank(apiResults[1])) {
                                String errorDesc = apiResults[1];
                                showResultDialog(apiResults[2], errorDesc);
                                if ("-32603".equals(apiResults[0])) {
                                    apiResults[1] = "数据请求异常";
                                } else {
                                    apiResults[1] = "";
                                }
                                sendEmptyMessage(1009);
                                return;
                            }

                            // Responses are handled by id rather than position, so their order in
                            // the reply doesn't matter.
                            for (JSONObject jsonObject : results) {
                                switch (jsonObject.getInt("id")) {
                                    case 1007: {
                                        String verifyResult = jsonObject.optString("result");
                                        if (verifyResult != null) { // 绑定手机号成功
                                            // Navigation happens later in the 1002 handler, after
                                            // this loop has also handled the user-info response.
                                            sendEmptyMessage(1002);
                                        }

                                        break;
                                    }
                                    case 1008: {

                                        String userInfoData = jsonObject.optString("result");
                                        if (userInfoData != null) {
                                            // Parsed user info replaces the session user and is
                                            // saved to preferences as raw JSON. If parsing yields
                                            // null, the old session is kept.
                                            UserInfoModel userInfoModel = JsonUtils.fromJson(userInfoData, UserInfoModel.class);
                                            if (userInfoModel != null) {
                                                UserSession.userInfo = userInfoModel;
                                                AppPrefs.setUserInfo(SettingCardB1Activity.this, userInfoData.toString());
                                            }
                                        }
                                        break;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            apiResults[1] = "数据请求异常";
                            sendEmptyMessage(1009);
                        }
                    }
                });

            }
            break;
            default:
                break;
        }
    }

    /**
     * Bind states "6" and "7" call the pay-me-money method with no params. Other states send the
     * card number, bank id and deposit bank from the fields. Either way, success opens
     * SettingCardB2Activity, hides the progress dialog and finishes this screen.
     */
    private void startTransferVerification() {

        if ("6".equals(UserSession.userInfo.isBindBankCard) || "7".equals(UserSession.userInfo.isBindBankCard)) {

            Map<String, String> params = new HashMap<>(0);
            String json = JsonRpc.buildRequest("1", "user.bind_bank_card_pay_me_money", params);
            runInBackground(new MapRequestTask(json, true) {
                @Override
                protected void onSuccess(Map<?, ?> result) {
                    Intent intent = new Intent(SettingCardB1Activity.this, SettingCardB2Activity.class);
                    startActivity(intent);
                    hideProgressDialog();
                    finish();
                }
            });

        } else {
            Map<String, String> params = new HashMap<>(3);
            params.put("cardNo", this.bankCardNo);
            params.put("bankId", this.bankId);
            params.put("bankDeposit", this.bankDeposit);
            String json = JsonRpc.buildRequest("1", "user.bind_bank_card_pay_money", params);
            runInBackground(new MapRequestTask(json, true) {
                @Override
                protected void onSuccess(Map<?, ?> result) {
                    Intent intent = new Intent(SettingCardB1Activity.this, SettingCardB2Activity.class);
                    // Only this branch passes the bank details as extras to the next screen.
                    intent.putExtra("bank_id", SettingCardB1Activity.this.bankId);
                    intent.putExtra("bank_name", SettingCardB1Activity.this.bankName);
                    intent.putExtra("bank_num", SettingCardB1Activity.this.bankCardNo);
                    intent.putExtra("bank_deposit", SettingCardB1Activity.this.bankDeposit);
                    intent.putExtra("bankWithHolding", SettingCardB1Activity.this.bankWithHolding);
                    intent.putExtra("bankTel", SettingCardB1Activity.this.bankTel);

                    startActivity(intent);
                    hideProgressDialog();

                    finish();
                }

                @Override
                protected void onFailure(Map<?, ?> error) {
                    super.onFailure(error);
                }
            });

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Acts only on the risk-assessment request with result data whose "riskfinish" extra is
        // true. The prompt is hidden at once, before the refresh returns.
        if (requestCode == 100 && null != data) {
            boolean riskEvaluationOver = data.getBooleanExtra("riskfinish", false);
            if (riskEvaluationOver) { // 如果风险评测成功了

                // 评测成功后隐藏这个view
                riskTestView.setVisibility(View.GONE);

                // 更新一下用户信息，及更新一下 risklevel
                String json = JsonRpc.buildRequest("1", "user.get_user_info", new HashMap<String, String>(1));
                // On success, the refreshed user replaces the session copy and is saved. Message
                // 1000 is posted, which the handler deliberately ignores. Failures are swallowed
                // silently.
                runInBackground(new MapRequestTask(json, false, false) {
                    @Override
                    protected void onSuccess(Map<?, ?> result) {
                        UserInfoModel userInfoModel = JsonUtils.fromJson(result.get("result"), UserInfoModel.class);
                        if (userInfoModel != null) {
                            UserSession.userInfo = userInfoModel;
                            AppPrefs.setUserInfo(SettingCardB1Activity.this, result.get("result").toString());
                            sendEmptyMessage(1000);
                        }
                    }

                    @Override
                    protected void onFailure(Map<?, ?> result) {

                    }
                });
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title and page name are both set to "手机号验证银行卡".
        setTitleText("手机号验证银行卡");
        setPageName("手机号验证银行卡");

        verifyPhoneTipsView = (TextView) findViewById(R.id.verifyPhoneTips);

        // 绑卡状态为 6 时，显示已绑定的银行卡信息
        if ("6".equals(UserSession.userInfo.isBindBankCard)) {
            verifyPhoneTipsView.setVisibility(View.VISIBLE);

            bankId = UserSession.userInfo.bankId;
            bankName = UserSession.userInfo.bankName;
            bankCardNo = UserSession.userInfo.bankCardNo;
            bankWithHolding = "1";
            bankTel = UserSession.userInfo.bankTel;

            String verifyPhoneTips = String.format(getString(R.string.account_verify_phone), bankName,
                    bankCardNo.substring(bankCardNo.length() - 4, bankCardNo.length()));
            verifyPhoneTipsView.setText(verifyPhoneTips);
        } else {
            // In any other state, the tip is hidden and all bank details come from the launching
            // intent's extras, which may be null if absent.
            verifyPhoneTipsView.setVisibility(View.GONE);

            Intent intent = getIntent();
            bankId = intent.getStringExtra("bank_id");
            bankName = intent.getStringExtra("bank_name");
            bankCardNo = intent.getStringExtra("bank_num");
            bankDeposit = intent.getStringExtra("bank_deposit");
            bankWithHolding = intent.getStringExtra("bankWithHolding");
            bankTel = intent.getStringExtra("bankTel");
        }

        // Runs after the bank fields are set, so click handlers that read them see the final
        // values.
        initViews();
    }

    @Override
    protected boolean hasLocalData() {
        // Re-enables the obtain-code button for a valid number when no countdown runs, then
        // returns false.
        if (!countDownHelper.isCounting()) {
            if (PhoneNumberValidator.isPhoneNumber(phoneNumberEdit.getEditableText().toString())) {
                obtainCodeView.setEnabled(true);
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // The countdown is cancelled before teardown so the timer stops and won't call back into a
        // destroyed screen.
        countDownHelper.cancel();
        super.onDestroy();
    }
}
