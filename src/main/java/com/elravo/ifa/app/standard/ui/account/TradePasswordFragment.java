/*
 * Runs a registration step where the user types a trade password twice. Focus and text listeners
 * toggle clear buttons and format or mismatch tips, enable Next only when both fields match and
 * pass CommonUtil.isValidPassword, and resize a spacer view to suit. Next starts a chain of
 * requests. While registerYhtStatus is not "1" it polls the account status through
 * YhtStatusQueryTask under a shared countdown. After that it checks bank-card support through
 * BankCardQueryTask when no card is known, and finally submits the password through
 * SetTradePasswordTask. The tasks write the package-private fields hasBankCard, bankCardSupported,
 * registerYhtStatus, queryRetryCount and queryStartTime, and report back with integer codes sent
 * to uiHandler.
 */
package com.elravo.ifa.app.standard.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.UserSession;
import com.elravo.ifa.app.standard.stats.AnalyticsFacade;
import com.elravo.king.framework.app.BaseFragment;
import com.elravo.king.framework.log.LogUtil;
import com.elravo.king.framework.util.CommonUtil;
import com.elravo.king.framework.util.DialogUtils;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.widget.CommonAlertDialog;

import java.util.HashMap;

public class TradePasswordFragment extends BaseFragment implements View.OnClickListener {
    private Button nextButton;
    private EditText pwdEdit;
    private EditText confirmPwdEdit;
    private View rootView;
    private ImageView pwdClearButton;
    private TextView pwdTipView;
    private ImageView confirmPwdClearButton;
    private TextView confirmPwdTipView;
    private CommonAlertDialog tipDialog;
    /**
     * Becomes true once a positive root height has been read after layout. Until then each
     * adjustSpacerHeight call re-reads the height.
     */
    private boolean layoutAdjusted = false;
    private int rootHeight = 0;
    /**
     * Spacer height with no tips showing, equal to the root height minus 180dp.
     */
    private int contentHeight = 0;
    private View emptyView;
    private TextView skipView;
    /**
     * While true, uiHandler drops every message.
     */
    private boolean detached = false;
    /**
     * Comes from UserSession when back navigation is disabled, or from BankCardQueryTask on code
     * 11143. Decides which success route SetTradePasswordTask takes.
     */
    boolean hasBankCard = false;
    /**
     * Once true, a repeated Next click with status "1" goes straight to submission without another
     * card query.
     */
    boolean bankCardSupported = false;
    Handler resultHandler;
    /**
     * "1" means the account is opened. It ends both the polling and the countdown and lets the
     * flow continue.
     */
    String registerYhtStatus = "";
    /**
     * Shared polling budget. countDownRunnable lowers it by 2 every 2 s, and the tasks stop
     * polling at 0 or below and reset it to 10.
     */
    int queryRetryCount = 10;
    /**
     * Start time of the latest status request, used to space polls at least 2000 ms apart.
     */
    long queryStartTime = 0;
    /**
     * The first 358 failure offers a retry button, and later failures show only the final notice.
     */
    private boolean firstFailure = true;

    /**
     * Codes used: 358 fetch failure, 359 check card support, 360 unsupported card, 361 submit
     * password, 362 success screen, 363 password equals login password. The Handler is built
     * without a Looper, so it runs on the thread that constructs the fragment.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (detached) {
                return;
            }

            switch (msg.what) {
                case 358:
                    if (firstFailure) {
                        showOptionDialog("温馨提示", "获取信息失败，请重试", "我知道了", "重试", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Retry replays the Next click, which re-enters startRegisterFlow
                                // with the current status and card flags.
                                nextButton.performClick();
                                DialogUtils.dismissDialog();
                            }
                        });
                        firstFailure = false;
                    } else {
                        showTitledMessage("温馨提示", "获取信息失败，方舟会在1个工作日内联系您的理财师处理解决，感谢您的支持。", "我知道了");
                    }
                    break;
                case 361:
                    submitTradePassword();
                    break;
                case 359:
                    checkBankCardSupport();
                    break;
                case 360:
                    // The dialog's only button closes the whole activity.
                    tipDialog = new CommonAlertDialog(getActivity(), "提示", "方舟平台尚不支持您的银行卡，可联系您的理财师修改", "我知道了", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getActivity().finish();
                        }
                    });
                    tipDialog.show();
                    break;
                case 362:
                    Intent intent = new Intent(getActivity(), RegistOpenAccountSuccessActivity.class);
                    intent.putExtra("categoryTag", 1);
                    // The success screen gets categoryTag 1 here, against 0 on the skip path.
                    // entrance is 0 when back is enabled and 1 otherwise.
                    if (((NewRegisterActivity) getActivity()).isBackEnabled()) {
                        intent.putExtra("entrance", 0);
                    } else {
                        intent.putExtra("entrance", 1);
                    }
                    TradePasswordFragment.this.startActivity(intent);
                    getActivity().finish();
                    LogUtil.debug("dev test4", "finish");
                    break;
                case 363:
                    tipDialog = new CommonAlertDialog(getActivity(), "提示", "交易密码与登录密码须不同", "我知道了");
                    tipDialog.show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Each visible tip removes 38dp from the spacer. Example at density 2 with a 640px root:
     * contentHeight = 640 − 360 = 280px; one tip gives 280 − 76 = 204px, both tips give 280 − 152
     * = 128px.
     */
    private void adjustSpacerHeight() {
        // After layoutAdjusted is set, the cached contentHeight is reused and only the tip state
        // is re-read.
        if (!layoutAdjusted) {
            rootHeight = rootView.getHeight();
            LogUtil.logInfo("dev test", "height = " + rootHeight);
            contentHeight = rootHeight - CommonUtil.dip2px(getActivity(), 180.0F);
            LogUtil.logInfo("dev test", "result = " + contentHeight);
        }

        LinearLayout.LayoutParams layoutParams;

        if (pwdTipView.getVisibility() == View.VISIBLE && confirmPwdTipView.getVisibility() == View.VISIBLE) {
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, contentHeight
                    - CommonUtil.dip2px(getActivity(), 76.0F));
        } else if ((pwdTipView.getVisibility() == View.VISIBLE && confirmPwdTipView.getVisibility() != View.VISIBLE)
                || (pwdTipView.getVisibility() != View.VISIBLE && confirmPwdTipView.getVisibility() == View.VISIBLE)) {
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, contentHeight
                    - CommonUtil.dip2px(getActivity(), 38.0F));
        } else {
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, contentHeight);
        }

        emptyView.setLayoutParams(layoutParams);

    }

    private void updateNextButtonState() {
        String pwd = pwdEdit.getText().toString();
        String confirmPwd = confirmPwdEdit.getText().toString();
        // Next is enabled only when both fields are non-empty, equal and valid. Enabling also
        // hides both tips, and the spacer is then resized because tip visibility may have changed.
        if (TextUtils.isEmpty(pwd) || TextUtils.isEmpty(confirmPwd) || !pwd.equals(confirmPwd) || !CommonUtil.isValidPassword(pwd)) {
            nextButton.setEnabled(false);
        } else {
            nextButton.setEnabled(true);
            pwdTipView.setVisibility(View.GONE);
            confirmPwdTipView.setVisibility(View.GONE);
        }
        adjustSpacerHeight();
    }

    private void initViews() {
        nextButton = (Button) rootView.findViewById(R.id.btn_next);
        pwdEdit = (EditText) rootView.findViewById(R.id.edit_pwd);
        skipView = (TextView) rootView.findViewById(R.id.txt_skipThis);
        emptyView = rootView.findViewById(R.id.view_empty);

        // When back is disabled the skip link is hidden and hasBankCard follows isBindBankCard ==
        // "1". With no userInfo, hasBankCard keeps its default of false.
        if (!((NewRegisterActivity) getActivity()).isBackEnabled()) {
            skipView.setVisibility(View.GONE);
            if (UserSession.userInfo != null) {
                if (!TextUtils.isEmpty(UserSession.userInfo.getIsBindBankCard()) && UserSession.userInfo.getIsBindBankCard().equals("1")) {
                    hasBankCard = true;
                } else {
                    hasBankCard = false;
                }
            }
        }

        confirmPwdEdit = (EditText) rootView.findViewById(R.id.edit_pwdAgain);
        pwdClearButton = (ImageView) rootView.findViewById(R.id.img_pwd_clear);
        pwdTipView = (TextView) rootView.findViewById(R.id.txt_pwdTip);
        confirmPwdTipView = (TextView) rootView.findViewById(R.id.txt_pwdAgainTip);
        confirmPwdClearButton = (ImageView) rootView.findViewById(R.id.img_pwdAgain_clear);

        nextButton.setOnClickListener(this);

        pwdClearButton.setOnClickListener(this);

        confirmPwdClearButton.setOnClickListener(this);

        skipView.setOnClickListener(this);

        pwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On blur an empty field shows no tip, and a non-empty field shows the tip only if
                // it fails validation.
                if (!hasFocus) {
                    pwdClearButton.setVisibility(View.GONE);
                    if (TextUtils.isEmpty(pwdEdit.getText().toString())) {
                        pwdTipView.setVisibility(View.GONE);
                    } else {
                        if (!CommonUtil.isValidPassword(pwdEdit.getText().toString())) {
                            pwdTipView.setVisibility(View.VISIBLE);
                        } else {
                            pwdTipView.setVisibility(View.GONE);
                        }
                    }
                    updateNextButtonState();
                } else {
                    if (TextUtils.isEmpty(pwdEdit.getText().toString())) {
                        pwdClearButton.setVisibility(View.GONE);
                    } else {
                        pwdClearButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        pwdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is shown only while the field has text.
                if (TextUtils.isEmpty(pwdEdit.getText().toString())) {
                    pwdClearButton.setVisibility(View.GONE);
                } else {
                    pwdClearButton.setVisibility(View.VISIBLE);
                }

                // Under six characters the format tip stays hidden so it does not appear
                // mid-typing, and only the button and the spacer are updated.
                if (s == null || s.toString().length() < 6) {
                    pwdTipView.setVisibility(View.GONE);
                    updateNextButtonState();
                    return;
                }
                if (!CommonUtil.isValidPassword(pwdEdit.getText().toString())) {
                    pwdTipView.setVisibility(View.VISIBLE);
                } else {
                    pwdTipView.setVisibility(View.GONE);
                }
                updateNextButtonState();

            }
        });

        confirmPwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    confirmPwdClearButton.setVisibility(View.GONE);

                    // On blur any mismatch shows the tip, including an empty confirmation next to
                    // a filled password.
                    if (confirmPwdEdit.getText().toString().equals(pwdEdit.getText().toString())) {
                        confirmPwdTipView.setVisibility(View.GONE);
                    } else {
                        confirmPwdTipView.setVisibility(View.VISIBLE);
                    }
                    updateNextButtonState();
                } else {
                    if (TextUtils.isEmpty(confirmPwdEdit.getText().toString())) {
                        confirmPwdClearButton.setVisibility(View.GONE);
                    } else {
                        confirmPwdClearButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        confirmPwdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(confirmPwdEdit.getText().toString())) {
                    confirmPwdClearButton.setVisibility(View.GONE);
                } else {
                    confirmPwdClearButton.setVisibility(View.VISIBLE);
                }

                // The mismatch tip is held back while the password is empty or the confirmation is
                // still shorter than it. With password "abc123": "abc" hides the tip, "abc124"
                // shows it, and "abc1234" also shows it because it is longer.
                if (s == null || (!TextUtils.isEmpty(pwdEdit.getText().toString()) && s.toString().length() < pwdEdit.getText().toString().length()) || TextUtils.isEmpty(pwdEdit.getText().toString())) {
                    confirmPwdTipView.setVisibility(View.GONE);
                    updateNextButtonState();
                    return;
                }


                if (confirmPwdEdit.getText().toString().equals(pwdEdit.getText().toString())) {
                    confirmPwdTipView.setVisibility(View.GONE);
                } else {
                    confirmPwdTipView.setVisibility(View.VISIBLE);
                }

                updateNextButtonState();
            }
        });

        // Height is only known after layout. The listener removes itself on its first call; if the
        // height was still 0 then, layoutAdjusted stays false and later calls to adjustSpacerHeight() re-read
        // it.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                if (!layoutAdjusted) {
                    int realHeight = rootView.getHeight();
                    if (rootView.getHeight() > 0) {
                        adjustSpacerHeight();
                        layoutAdjusted = true;
                    }
                }

            }
        });

    }

    /**
     * 先确认开户状态和银行卡支持情况，再提交交易密码
     */
    private void startRegisterFlow() {
        // The loading dialog stays up across the chained requests, and the ending paths in the
        // task classes call hideMessageDialog.
        showLoading(getString(R.string.newRegister_getInfoHint));
        if (!TextUtils.isEmpty(registerYhtStatus) && registerYhtStatus.equals("1")) {
            // A known card, or one already confirmed as supported, skips the card query.
            if (bankCardSupported || hasBankCard) {
                submitTradePassword();
            } else {
                checkBankCardSupport();
            }
        } else {
            // Each new polling round starts with the full budget of 10.
            if (queryRetryCount != 10) {
                queryRetryCount = 10;
            }
            // The first countdown tick runs at once and drops the budget to 8. Ticks at about 0,
            // 2, 4, 6 and 8 s leave 8, 6, 4, 2 and 0, so polling stops being rescheduled after
            // about 8 s.
            countDownHandler.post(countDownRunnable);
            queryYhtStatus();
        }
    }

    private void submitTradePassword() {
        AnalyticsFacade.onEvent(getActivity(), "RegFirstStep");
        HashMap<String, String> param = new HashMap<>();
        param.put("password", pwdEdit.getText().toString());
        String reqContent = JsonRpc.buildRequest("1", "user.set_trade_password", param);
        // The password is sent as typed, and the reply is handled by SetTradePasswordTask.
        execute(new SetTradePasswordTask(this, reqContent, false));
    }

    private void checkBankCardSupport() {
        String reqContent = JsonRpc.buildRequest("1", "user.get_user_bank_card_info", new HashMap<String, String>());
        execute(new BankCardQueryTask(this, reqContent, false));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setCanCheckWealth(false);
        // The inflated view is kept and reused, so initViews runs only once. A view can have only
        // one parent, so it is detached from any previous one before being returned.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.trade_passwordfragment, container, false);
            initViews();
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    private void queryYhtStatus() {
        String content = JsonRpc.buildRequest("1", "user.get_user_yht_status", new HashMap<String, String>());
        // Recorded before execute so the task can work out how long this request took.
        queryStartTime = System.currentTimeMillis();
        execute(new YhtStatusQueryTask(this, content, false));
    }

    /**
     * Posted by YhtStatusQueryTask to issue the next status query.
     */
    Runnable queryStatusRunnable = new Runnable() {
        @Override
        public void run() {
            queryYhtStatus();
        }
    };

    // 每2秒将剩余轮询次数减2
    Runnable countDownRunnable = new Runnable() {
        @Override
        public void run() {
            Message message = countDownHandler.obtainMessage();
            queryRetryCount -= 2;
            // arg1 carries the new budget so the handler can decide whether to tick again.
            message.arg1 = queryRetryCount;
            LogUtil.debug("DEVTEST", "mQueryCountDown = " + queryRetryCount);
            countDownHandler.sendMessage(message);

        }
    };

    private Handler countDownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Ticking continues while budget remains and the status is not yet "1". Otherwise any
            // pending tick is removed.
            if (msg.arg1 > 0 && (TextUtils.isEmpty(registerYhtStatus) || !registerYhtStatus.equals("1"))) {
                countDownHandler.postDelayed(countDownRunnable, 2000);
            } else {
                countDownHandler.removeCallbacks(countDownRunnable);
            }
        }
    };

    public void setResultHandler(Handler resultHandler) {
        this.resultHandler = resultHandler;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_pwd_clear:
                pwdEdit.setText("");
                break;
            case R.id.txt_skipThis:
                // Skip opens the success screen with categoryTag 0 and entrance 0 and closes this
                // activity.
                Intent intent = new Intent(getActivity(), RegistOpenAccountSuccessActivity.class);
                intent.putExtra("categoryTag", 0);
                intent.putExtra("entrance", 0);
                startActivity(intent);
                getActivity().finish();
                break;
            case R.id.btn_next:
                startRegisterFlow();
                break;
            // Among the views given this listener, only confirmPwdClearButton reaches this branch.
            default:
                confirmPwdEdit.setText("");
                break;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsFacade.setChannel("开户3-2");
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsFacade.setUserId("开户3-2");
    }
}
