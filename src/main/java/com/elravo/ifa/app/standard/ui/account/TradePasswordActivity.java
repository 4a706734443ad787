/*
 * Collects a new trade password twice, keeps the Next button enabled only while both entries match
 * and pass CommonUtil.isValidPassword, and then runs a chain of JSON-RPC calls before sending the
 * password. Pressing Next polls the account-opening status every two seconds within a bounded
 * countdown, then asks whether the user's bank card is supported, and finally calls
 * user.set_trade_password. Each network callback reports back by sending a numbered message to
 * flowHandler, which runs the next step or shows a dialog. Because of this, the steps share their
 * state through registerYhtStatus, supportBindCard, hasNoBankCard and queryCountDown. On success
 * the screen hands over to BindCardActivity, and onDestroy sets stopped so that late callbacks do
 * nothing.
 */
package com.elravo.ifa.app.standard.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.piwik.PiwikTracking;
import com.elravo.ifa.app.standard.stats.AnalyticsFacade;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.log.LogUtil;
import com.elravo.king.framework.util.AppPrefs;
import com.elravo.king.framework.util.CommonUtil;
import com.elravo.king.framework.util.DialogUtils;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.widget.CommonAlertDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TradePasswordActivity extends BaseHeadActivity implements OnClickListener {

    private Button nextButton;
    private EditText pwdEdit;
    private EditText pwdAgainEdit;
    private ImageView pwdClear;
    private TextView pwdTip;
    private ImageView pwdAgainClear;
    private TextView pwdAgainTip;
    /**
     * Set in onDestroy; flowHandler and queryYhtStatusTask check it, so messages or polls that
     * arrive after the screen is gone are ignored.
     */
    private boolean stopped = false;
    /**
     * Holds the latest alert built for message 360 or 363; each new alert replaces the reference.
     */
    private CommonAlertDialog dialog;

    /**
     * Set true by error code 11143 from the bank card query. After that, startSubmitFlow and
     * queryYhtStatus send message 361 directly and skip the card check.
     */
    boolean hasNoBankCard = false;
    /**
     * Set true once the bank card query allows binding, so a retry through startSubmitFlow goes
     * straight to submitting the password.
     */
    boolean supportBindCard = false;
    /**
     * Last isRegisterYht value from the server. The value "1" ends status polling; any other
     * value, including empty, keeps it going.
     */
    String registerYhtStatus = "";
    /**
     * Poll budget, reduced by 2 every 2000 ms by countDownTask. Starting at 10 it reads 8, 6, 4,
     * 2, then 0, reaching 0 about eight seconds after Next is pressed.
     */
    int queryCountDown = 10;
    /**
     * Time the latest status request was sent, used to space polls at least 2000 ms apart.
     */
    long queryStartTime = 0;
    /**
     * The first 358 failure offers a retry button; every later one shows a closing notice instead.
     */
    private boolean firstAttempt = true;
    /**
     * Caller tag from the launch intent; "FirstFragment" switches the header into skip mode and
     * forwards extras to the bind card screen.
     */
    private String fromPage;
    /**
     * Read from the need_refresh extra; on back, the need-user-info preference is set before
     * finishing.
     */
    private boolean refreshUserInfoOnExit = false;

    /**
     * Receives the step messages sent by request callbacks. It is built with the default
     * constructor while the activity is created, so dialogs and navigation run on that thread.
     */
    Handler flowHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            
            // Once onDestroy has run, nothing here may touch views or start activities.
            if (stopped) {
                return;
            }
            
            switch (msg.what) {
                case 359: // 开户完成，查询银行卡信息
                    queryBankCardInfo();
                    break ;
                case 361: // 提交交易密码
                    submitTradePassword();
                    break;
                case 362: // 交易密码设置成功，进入绑卡页
                    // Reusing the launch intent carries all of its extras through to
                    // BindCardActivity.
                    Intent intent = getIntent();
                    if (intent == null) {
                        intent = new Intent();
                    }
                    // Only the home entry path adds these two extras.
                    if (fromPage != null && fromPage.equals("FirstFragment")) {
                        intent.putExtra("fromPage", fromPage);
                        intent.putExtra("need_refresh", true);
                    }
                    intent.setClass(TradePasswordActivity.this , BindCardActivity.class);
                    startActivity(intent);
                    finish();
                    // Called after startActivity and finish so the bottom-slide animations apply
                    // to this hand-over.
                    TradePasswordActivity.this.overridePendingTransition(R.anim.timepicker_anim_enter_bottom, R.anim.timepicker_anim_exit_bottom);
                    break;
                    
                case 360: // 不支持用户的银行卡
                    // The dialog's only button closes this screen, since the flow cannot continue
                    // with an unsupported card.
                    dialog = new CommonAlertDialog(TradePasswordActivity.this, "提示", "云帆平台尚不支持您的银行卡，可联系您的理财师修改", "我知道了",
                            new View.OnClickListener() {
                        public void onClick(View view) {
                            finish();
                        };
                    });
                        dialog.show();                    
                    break ;
                case 358: // 获取信息失败
                    // Example: the first 358 shows 重试, which re-clicks Next and restarts
                    // startSubmitFlow from whatever step the fields allow. A second 358 in the
                    // same activity shows the closing notice.
                    if (firstAttempt) {
                        showDialogWithButtons("温馨提示", 
                                "获取信息失败，请重试",
                                "我知道了", "重试", new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                            	// performClick runs onClick for btn_next, which shows a new
                            	// progress message and calls startSubmitFlow.
                            	nextButton.performClick();
                                DialogUtils.dismissDialog();
                            }
                        });
                        firstAttempt = false;
                    } else {
                        showTextDialog("温馨提示", 
                                "获取信息失败，云帆会在1个工作日内联系您的理财师处理解决，感谢您的支持。",
                                "我知道了");
                    }
                    break ;
                case 363: // 交易密码与登录密码相同
                    // Shown when set_trade_password fails with error code 11113.
                    dialog = new CommonAlertDialog(TradePasswordActivity.this, "提示", "交易密码与登录密码须不同","我知道了");
                    dialog.show();
                    break ;
            }
        }
    };
    
	/**
	 * Enables Next only when both fields are non-empty, equal, and pwd passes
	 * CommonUtil.isValidPassword; for example, "abc123" and "abc12" keep it disabled. Enabling it
	 * also hides both error tips, because the inputs are then acceptable.
	 */
	private void updateNextButtonState() {
        String pwd = pwdEdit.getText().toString();
        String pwdAgain = pwdAgainEdit.getText().toString();
        if (TextUtils.isEmpty(pwd) || TextUtils.isEmpty(pwdAgain) || !pwd.equals(pwdAgain)
                || !CommonUtil.isValidPassword(pwd)) {
        	nextButton.setEnabled(false);
        } else {
        	nextButton.setEnabled(true);
        	pwdTip.setVisibility(View.GONE);
        	pwdAgainTip.setVisibility(View.GONE);            
        }
    }

	/**
	 * Binds the views, adapts the header for the home entry path, and wires the clear icons, focus
	 * listeners and text watchers that keep the tips and the Next button in sync. It must run
	 * after fromPage is read.
	 */
	private void initViews() {
        nextButton = (Button) findViewById(R.id.btn_next);
        pwdEdit = (EditText) findViewById(R.id.edit_pwd);
        hasNoBankCard = false;
        pwdAgainEdit = (EditText) findViewById(R.id.edit_pwdAgain);
        pwdClear = (ImageView) findViewById(R.id.img_pwd_clear);
        pwdTip = (TextView) findViewById(R.id.txt_pwdTip);
        pwdAgainTip = (TextView) findViewById(R.id.txt_pwdAgainTip);
        pwdAgainClear = (ImageView) findViewById(R.id.img_pwdAgain_clear);

        // In the home entry path the back panel is hidden, and the right header text becomes a
        // skip action that closes the screen without setting a password.
        if (fromPage != null && fromPage.equals("FirstFragment")) {
            backPanel.setVisibility(View.GONE);
            setTitleText(getString(R.string.account_bind_card));
            showRightText(getString(R.string.account_skip));
            nextButton.setText(getString(R.string.account_complete));
            rightView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PiwikTracking.trackEvent("home", "paypdwskip");
                    finish();
                }
            });
        }
        // All three share onClick, which tells them apart by view id.
        nextButton.setOnClickListener(this);
        pwdClear.setOnClickListener(this);
        pwdAgainClear.setOnClickListener(this);

        pwdEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On leaving the field, the clear icon hides and the tip appears only for a
                // non-empty invalid password, so an empty field never shows an error.
                if (!hasFocus) {
                    pwdClear.setVisibility(View.GONE);
                    if (TextUtils.isEmpty(pwdEdit.getText().toString())) {
                        pwdTip.setVisibility(View.GONE);
                    } else if (!CommonUtil.isValidPassword(pwdEdit.getText().toString())) {
                        pwdTip.setVisibility(View.VISIBLE);
                    } else {
                        pwdTip.setVisibility(View.GONE);
                    }
                    updateNextButtonState();
                } else {
                    // On gaining focus, the clear icon shows only when there is text to clear.
                    if (TextUtils.isEmpty(pwdEdit.getText().toString())) {
                        pwdClear.setVisibility(View.GONE);
                    } else {
                        pwdClear.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        pwdEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon tracks whether the field has text.
                if (TextUtils.isEmpty(pwdEdit.getText().toString())) {
                    pwdClear.setVisibility(View.GONE);
                } else {
                    pwdClear.setVisibility(View.VISIBLE);
                }
                // The validity tip waits for at least 6 characters, so a password
                // still being typed shows no error.
                if (s != null && s.toString().length() >= 6) {
                    if (CommonUtil.isValidPassword(pwdEdit.getText().toString())) {
                        pwdTip.setVisibility(View.GONE);
                    } else {
                        pwdTip.setVisibility(View.VISIBLE);
                    }
                    updateNextButtonState();
                } else {
                    pwdTip.setVisibility(View.GONE);
                    updateNextButtonState();
                }
            }
        });

        pwdAgainEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On leaving the confirmation field, its tip shows whenever the two fields differ,
                // including when it is empty and the first field is not.
                if (!hasFocus) {
                    pwdAgainClear.setVisibility(View.GONE);
                    if (pwdAgainEdit.getText().toString().equals(pwdEdit.getText().toString())) {
                        pwdAgainTip.setVisibility(View.GONE);
                    } else {
                        pwdAgainTip.setVisibility(View.VISIBLE);
                    }
                    updateNextButtonState();
                } else {
                    if (TextUtils.isEmpty(pwdAgainEdit.getText().toString())) {
                        pwdAgainClear.setVisibility(View.GONE);
                    } else {
                        pwdAgainClear.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        pwdAgainEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(pwdAgainEdit.getText().toString())) {
                    pwdAgainClear.setVisibility(View.GONE);
                } else {
                    pwdAgainClear.setVisibility(View.VISIBLE);
                }
                // A mismatch is judged only once the confirmation is at least as long as the first
                // password and the first password is non-empty. Example: with "abc123" first,
                // typing "abc12" (5 chars) keeps the tip hidden, "abc124" (6 chars) shows it, and
                // "abc123" hides it again.
                if (s != null && s.toString().length() >= pwdEdit.getText().toString().length()
                        && !TextUtils.isEmpty(pwdEdit.getText().toString())) {
                    if (pwdAgainEdit.getText().toString().equals(pwdEdit.getText().toString())) {
                        pwdAgainTip.setVisibility(View.GONE);
                    } else {
                        pwdAgainTip.setVisibility(View.VISIBLE);
                    }
                    updateNextButtonState();
                } else {
                    pwdAgainTip.setVisibility(View.GONE);
                    updateNextButtonState();
                }

            }
        });
    }
    
    /**
     * Picks the first step not yet done, using the fields left by earlier attempts, after showing
     * a progress message that later callbacks hide.
     */
    private void startSubmitFlow() {
        showProgressMessage(getString(R.string.newRegister_getInfoHint));
        // If account opening is not confirmed, the status polling runs. Once it is confirmed, a
        // user known to be supported or card-less submits directly, and anyone else has the bank
        // card checked first.
        if (TextUtils.isEmpty(registerYhtStatus) || !registerYhtStatus.equals("1")) {
            // Resetting here gives each press of Next a fresh polling budget.
            if (queryCountDown != 10) {
                queryCountDown = 10;
            }
            // 定时查询开户状态，开户完成后查询银行卡信息
            countDownHandler.post(countDownTask);
            queryYhtStatus();
        } else if ( supportBindCard || hasNoBankCard ) {
            // 直接提交交易密码
            submitTradePassword();
        }else {
            queryBankCardInfo();
        }
    }
    
    /**
     * 提交设置交易密码的请求
     */
    private void submitTradePassword() {
        // Sends the text of the first password field as the password parameter.
        AnalyticsFacade.onEvent(this, "RegFirstStep");
        Map<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("password", pwdEdit.getText().toString());
        String request = JsonRpc.buildRequest("1", "user.set_trade_password", mapParams);

        MapRequestTask task = new MapRequestTask(request, false) {
            @Override
            protected void onSuccess(Map<?, ?> resultMap) {
               
                hideProgressDialog();
                // On success, two preferences are updated and message 362 moves on to
                // BindCardActivity.
                AppPrefs.setNeedUserInfoAndStatus(TradePasswordActivity.this, true);
                AppPrefs.setStatusForPhone(TradePasswordActivity.this, "1");
                flowHandler.sendEmptyMessage(362);
                AnalyticsFacade.onEvent(TradePasswordActivity.this, "RegFirstStep_suc");
            }
            
            @Override
            protected void onFailure(Map<?, ?> resultMap) {
                hideProgressDialog();
                // The error entry is parsed as a JSON object with a code. Code 11113 gets its own
                // dialog through message 363, while other codes and unparsable errors fall back to
                // the base task's failure handling.
                String jsonError = (String) resultMap.get("error");
                try {
                    JSONObject json = new JSONObject(jsonError);
                    if (json.getString("code").equals("11113")) {
                        flowHandler.sendEmptyMessage(363);
                    } else {
                        super.onFailure(resultMap);
                    }
                } catch (JSONException e) {
                    super.onFailure(resultMap);
                }
            }
        };
        runInBackground(task);
    }
    
    /**
     * 查询是否支持用户银行卡的数据请求
     */
    private void queryBankCardInfo() {
        // Sends user.get_user_bank_card_info with an empty parameter map.
        Map<String, String> mapParams = new HashMap<String, String>();
        String request = JsonRpc.buildRequest("1", "user.get_user_bank_card_info", mapParams);
        MapRequestTask task = new MapRequestTask(request, false) {
            @Override
            protected void onSuccess(Map<?, ?> resultMap) {
                String jsonResult = (String)resultMap.get("result");
                try {
                    JSONObject jObj = new JSONObject(jsonResult);
 
                    // getString throws JSONException when supportBindCard is absent, which ends in
                    // the catch below with 358. For "1" the progress stays up because submitting
                    // follows; "0" and other values end the flow and hide it.
                    String ifSupport = jObj.getString("supportBindCard");
                    if (!TextUtils.isEmpty(ifSupport) && ifSupport.equalsIgnoreCase("1")) {
                        supportBindCard = true;
                        flowHandler.sendEmptyMessage(361);
                    }
                    else if(!TextUtils.isEmpty(ifSupport) && ifSupport.equalsIgnoreCase("0")) {
                        flowHandler.sendEmptyMessage(360);
                        hideProgressDialog();
                    }
                    else {
                        flowHandler.sendEmptyMessage(358);
                        hideProgressDialog();
                    }
                } catch (JSONException e) {
                    flowHandler.sendEmptyMessage(358);
                    hideProgressDialog();
                }
            }
            
            @Override
            protected void onFailure(Map<?, ?> resultMap) {

                // Codes 11115 and 11143 count as supported and go on to submitting, with 11143
                // also marking hasNoBankCard. Code 11145 shows the unsupported-card dialog, and
                // any other code goes to the base failure handling.
                String jsonError = (String) resultMap.get("error");
                try {
                    JSONObject json = new JSONObject(jsonError);
                    String errorCode = json.getString("code");
                    if (errorCode.equals("11115")) {
                        supportBindCard = true;
                        flowHandler.sendEmptyMessage(361);
                    } else if (errorCode.equals("11143")) {
                        supportBindCard = true;
                        hasNoBankCard = true;
                        flowHandler.sendEmptyMessage(361);
                    } else if (errorCode.equals("11145")) {
                        flowHandler.sendEmptyMessage(360);
                        hideProgressDialog();
                    } else {
                        super.onFailure(resultMap);
                        hideProgressDialog();
                    }
                } catch (JSONException e) {
                    super.onFailure(resultMap);
                    hideProgressDialog();
                }
            }
            
        };
        runInBackground(task);
    }
    
    /**
     * 查询是否开户已成功的数据请求
     */
    private void queryYhtStatus() {
        // Each call issues one user.get_user_yht_status request. Its callbacks either reschedule
        // this method through queryYhtStatusTask or end the polling.
        Map<String, String> mapParams = new HashMap<String, String>();
        String request = JsonRpc.buildRequest("1", "user.get_user_yht_status", mapParams);
        // Taken before the request, so the delay below also counts the time the request itself
        // took.
        queryStartTime = System.currentTimeMillis();
        MapRequestTask task = new MapRequestTask(request, false) {

            @Override
            protected void onSuccess(Map<?, ?> resultMap) {

                String jsonResult = (String) resultMap.get("result");
                try {
                    JSONObject jObj = new JSONObject(jsonResult);
                    // getString throws if the key is absent, and the catch treats that like a
                    // status that is not yet "1".
                    registerYhtStatus = jObj.getString("isRegisterYht");
                    if (TextUtils.isEmpty(registerYhtStatus)
                            || !registerYhtStatus.equalsIgnoreCase("1")) {
                        // Once countDownTask has brought the budget to 0 or below, polling gives
                        // up with 358 and resets the budget to 10 for the next attempt.
                        if (queryCountDown <= 0) {
                            queryCountDown = 10;
                            flowHandler.sendEmptyMessage(358);
                            hideProgressDialog();
                        } else {
                            long current = System.currentTimeMillis();
                            long diff = current - queryStartTime;
                            // Polls start at least 2000 ms apart. A reply after 500 ms waits 1500
                            // ms more, while a reply after 2500 ms re-queries at once.
                            if (diff > 2000) {
                                flowHandler.post(queryYhtStatusTask);
                            } else {
                                flowHandler.postDelayed(queryYhtStatusTask, 2000L
                                        - diff);
                            }
                        }
                    } else {
                        // After opening is confirmed, a user already marked as having no bank card
                        // goes straight to submitting; otherwise message 359 checks the card.
                        if (hasNoBankCard) {
                            supportBindCard = true;
                            flowHandler.sendEmptyMessage(361);
                        } else {
                            flowHandler.sendEmptyMessage(359);
                        }
                    }
                } catch (JSONException e) {
                    // An unparsable result follows the same budget and spacing rules as an
                    // unfinished status.
                    if (queryCountDown <= 0) {
                        queryCountDown = 10;
                        flowHandler.sendEmptyMessage(358);
                        hideProgressDialog();
                    } else {
                        long current = System.currentTimeMillis();
                        long diff = current - queryStartTime;
                        if (diff > 2000) {
                            flowHandler.post(queryYhtStatusTask);
                        } else {
                            flowHandler.postDelayed(queryYhtStatusTask, 2000L - diff);
                        }
                    }
                }
            }

            @Override
            protected void onFailure(Map<?, ?> resultMap) {
                // A failed request is retried on the same schedule until the budget runs out.
                if (queryCountDown <= 0) {
                    queryCountDown = 10;
                    flowHandler.sendEmptyMessage(358);
                    hideProgressDialog();
                } else {
                    long current = System.currentTimeMillis();
                    long diff = current - queryStartTime;
                    if (diff > 2000) {
                        flowHandler.post(queryYhtStatusTask);
                    } else {
                        flowHandler.postDelayed(queryYhtStatusTask, 2000L - diff);
                    }
                }
            }

        };
        runInBackground(task);
    }

    /**
     * Posted on flowHandler by the poll callbacks; it skips the request once the activity is
     * destroyed.
     */
    Runnable queryYhtStatusTask = new Runnable() {
        @Override
        public void run() {
            if (!stopped) {
                queryYhtStatus();
            }
        }
    };

    /**
     * Each run subtracts 2 from the budget and sends the new value as arg1 to countDownHandler,
     * which decides whether to run again.
     */
    Runnable countDownTask = new Runnable() {
        @Override
        public void run() {
            Message msg = countDownHandler.obtainMessage();
            queryCountDown = queryCountDown - 2;
            msg.arg1 = queryCountDown;
            LogUtil.debug("QUERYTEST", "mQueryCountDown = " + queryCountDown);
            countDownHandler.sendMessage(msg);
        }
    };

    /**
     * Reschedules countDownTask every 2000 ms while the budget is positive and the status is not
     * "1". In the other cases nothing is reposted, which ends the countdown.
     */
    private Handler countDownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.arg1 <= 0) {
                countDownHandler.removeCallbacks(countDownTask);
            } else if (TextUtils.isEmpty(registerYhtStatus) || !registerYhtStatus.equals("1")) {
                countDownHandler.postDelayed(countDownTask, 2000);
            } else {
                countDownHandler.removeCallbacks(countDownTask);
            }
        }
    };
    
    /**
     * Of the views wired in initViews, only the second clear icon reaches the default branch.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_pwd_clear:
                pwdEdit.setText("");
                break;

            case R.id.btn_next:
            	PiwikTracking.trackEvent("home", "sure");
                startSubmitFlow();
                break;

            default:
                pwdAgainEdit.setText("");
                break ;
        }
    }
    
    /**
     * Hides the progress dialog and returns false to the base class hook.
     */
    @Override
    protected boolean hasLocalData() {
        hideProgressDialog();
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("设置交易密码");
        setPageName("设置交易密码");
        PiwikTracking.trackEvent("pcenter", "paypwd");
        
        // Read before initViews, because initViews branches on fromPage.
        if (getIntent() != null) {
            refreshUserInfoOnExit = getIntent().getBooleanExtra("need_refresh", false);
        	fromPage = getIntent().getStringExtra("fromPage");
        }
        initViews();
        // The header back button behaves like the hardware back key in onKeyDown.
        backListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
            	if (refreshUserInfoOnExit) {
                    AppPrefs.setNeedUserInfoAndStatus(TradePasswordActivity.this, true);
                    finish();
                } else {
                    finish();
                }
            }
        };
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // The back key is consumed and closes the screen; other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {            
            if (refreshUserInfoOnExit) {
                AppPrefs.setNeedUserInfoAndStatus(TradePasswordActivity.this, true);
                finish();
            } else {
                finish();
            }
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both lifecycle hooks pass the same page label to AnalyticsFacade.
        AnalyticsFacade.setUserId("开户3-2");
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsFacade.setChannel("开户3-2");
    }

    @Override
    protected void onDestroy() {
        // Setting stopped, then clearing both handlers' queues with
        // removeCallbacksAndMessages(null), drops pending steps, polls and countdown ticks. A
        // request still in flight may call back later, but the stopped checks keep its follow-up
        // messages and polls from acting.
        stopped = true;
        flowHandler.removeCallbacksAndMessages(null);
        countDownHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
