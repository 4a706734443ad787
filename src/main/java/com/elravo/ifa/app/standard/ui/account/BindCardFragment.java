/*
 * Runs a bank-card binding screen for the account-opening flow. onCreateView inflates the layout
 * once and initViews wires every field, then loadUserBankCard asks the server whether the user
 * already has a card. If a card exists it is shown read-only; on error 11115 initData instead
 * loads a bundled province list and two server tables (bank BINs and banks), and the content shows
 * only after both report success through onMessage. Typed card digits go to matchBankByCardNo,
 * which reveals the bank section; updateNextButton gates the next button, and submit picks one of
 * four server calls. Request callbacks touch views only through uiHandler posts or message codes,
 * so setHandler must be called before any request returns.
 */
package com.elravo.ifa.app.standard.ui.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elravo.ifa.app.standard.AppConfig2;
import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.UserSession;
import com.elravo.king.framework.image.ImageUtils;
import com.elravo.ifa.app.standard.model.BankBinModel;
import com.elravo.ifa.app.standard.model.BankModel;
import com.elravo.ifa.app.standard.model.OldUserBankInfoModel;
import com.elravo.ifa.app.standard.model.ProvinceModel;
import com.elravo.ifa.app.standard.stats.AnalyticsFacade;
import com.elravo.ifa.app.standard.ui.CommonWebActivity;
import com.elravo.ifa.app.standard.ui.wheelview.BankPickerPopup;
import com.elravo.king.framework.app.BaseFragment;
import com.elravo.king.framework.log.LogUtil;
import com.elravo.king.framework.util.CommonUtil;
import com.elravo.king.framework.util.DialogUtils;
import com.elravo.king.framework.util.FileUtil;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.JsonUtils;
import com.elravo.king.framework.util.PhoneNumberValidator;
import com.elravo.king.framework.util.RequestSigner;
import com.elravo.king.framework.util.ToastUtils;
import com.elravo.king.framework.widget.LoadingDialog;
import com.elravo.king.framework.widget.CommonAlertDialog;
import com.elravo.king.framework.widget.CountDownHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for the captcha dialog and for the code countdown. The dialog callbacks
 * onCodeSent and onCodeError do nothing here, while onCountDownFinish re-enables the get-code
 * button.
 */
public class BindCardFragment extends BaseFragment implements ValidateCodeDialog.ValidateCodeListener, CountDownHelper.OnCountDownListener {
    private LinearLayout contentLayout;
    private LinearLayout networkErrorLayout;
    private TextView nameView;
    /**
     * Root view, inflated once in onCreateView and kept across view recreation; every findViewById
     * in initViews searches inside it.
     */
    private View payMoney;
    private LinearLayout bankLayout;
    private LinearLayout codeTipLayout;
    private TextView voiceCodeView;
    private EditText cardNoInput;
    /**
     * The popup and its view are created together on the first showCardNoTip call, so
     * hideCardNoTip can test bigTextView alone before it dismisses bigTextPopup.
     */
    private BigBankCardView bigTextView;
    private PopupWindow bigTextPopup;
    private ImageView cardNoClearIcon;
    private ImageView gotoIconView;
    private Button nextButton;
    EditText verificationCodeInput;
    private ImageView verificationClearIcon;
    private LinearLayout bankContainer;
    private PhoneInstructionDialog phoneInfoDialog;
    private TextView bankNameView;
    private TextView provinceView;
    private ImageView bankIconView;
    private TextView quotaTipView;
    private TextView refreshView;
    private LinearLayout phoneLayout;
    private EditText phoneInput;
    private ImageView phoneClearIcon;
    private ImageView phoneInfoIcon;
    /**
     * Enabled only while mobilePhone holds 11 digits and codeCountDown is not running; message
     * 1002, network loss and the countdown's end re-enable it under the same rules.
     */
    TextView getCodeButton;

    private ProtocolDialog agreementDialog;
    private BankPickerPopup bankPicker;
    private LinearLayout bankTipLayout;
    private TextView gotoNextView;

    Activity activity;
    LoadingDialog loadingDialog;
    ArrayList<BankBinModel> bankBinList;
    ArrayList<BankModel> bankList;
    private ArrayList<ProvinceModel> provinceList;
    /**
     * Filled by loadBankBins with keys "1" to "9": each key holds the BINs whose code starts with
     * that digit, so matchBankByCardNo scans one bucket instead of the whole table.
     */
    Map<String, ArrayList<BankBinModel>> bankBinMap = new HashMap<String, ArrayList<BankBinModel>>();
    /**
     * Bank id to bank model, built by loadBankTable; a BIN whose bank id is missing here is
     * skipped during matching.
     */
    Map<String, BankModel> bankMap = new HashMap<String, BankModel>();
    /**
     * Created with this fragment as its listener, so its end reaches onCountDownFinish; onDestroy
     * cancels it.
     */
    CountDownHelper codeCountDown = new CountDownHelper(this);

    /**
     * Becomes true in showOldUserInfo and false on error 11115 in loadUserBankCard; submit,
     * updateNextButton and onTransferClicked branch on it.
     */
    boolean oldUser = false;
    /**
     * Load states shared by loadBankBins and loadBankTable: 0 not started, 1 request pending, 2
     * loaded, -1 empty result or aborted by handleBankLoadError. checkBankDataLoaded needs both at
     * 2.
     */
    int bankBinStatus = 0;
    int bankListStatus = 0;
    /**
     * Set by the caller of matchBankByCardNo and cleared by the worker thread it starts; volatile
     * makes the worker's reset visible to the UI thread.
     */
    private volatile boolean matchingBank = false;
    /**
     * Keeps initData from attaching a second card-number watcher if it runs again, for example
     * after a refresh that hits error 11115 a second time.
     */
    private boolean cardNoWatcherAdded = false;
    private Map<String, Integer> bankIconMap = new HashMap<String, Integer>();
    /**
     * Mirrors the last argument of setBankSectionVisible, so a repeated match refreshes the bank
     * info without re-running the show path.
     */
    private boolean cardMatched = false;
    private int bankPickerBankIndex = 0;
    private int bankPickerProvinceIndex = 0;
    /**
     * Placeholder text; resetBankInfo restores it, and updateBankInfo replaces it with the chosen
     * province name.
     */
    private String provinceName = "选择开户省市";
    /**
     * Set when the user types more characters while the no-match tip is showing, which hides the
     * tip; cleared on any deletion. While set, a failed match of 15 or more digits does not bring
     * the tip back.
     */
    private boolean bankTipDismissed = false;
    /**
     * Stored by the 11619 branch of the verify requests just before it posts message 1016, whose
     * dialog button opens this page.
     */
    String solutionUrl = "";
    String solutionTitle = "";

    /**
     * Supplied through setHandler; request callbacks and the matching thread post every view
     * change through it.
     */
    Handler uiHandler;

    OldUserBankInfoModel oldUserBankInfo;
    BankModel selectedBank;
    /**
     * Starts as the card number from the server for old users, but updateNextButton overwrites it
     * with the input field's text minus spaces; requestPayMoney and requestVerifyPhone send that
     * value.
     */
    String cardNumber;
    private ProvinceModel selectedProvince;

    CommonAlertDialog tipDialog;
    private ScrollView scrollView;

    /**
     * mobilePhone holds an 11-digit number without spaces once the phone watcher or a focus loss
     * accepts one, and becomes "" when the watcher sees any other length or the clear icon is
     * tapped.
     */
    private String mobilePhone, realName;
    /**
     * Toggled by the checkbox image; while it is false, updateNextButton disables the button
     * before checking anything else.
     */
    private boolean agreementChecked = true;
    /**
     * Stops a second captcha download while one is running; onDownloadFailed and onDownloadError
     * clear it.
     */
    private boolean downloading = false;
    /**
     * Counts get-code taps; from the second tap on, the voice-code tip stays visible.
     */
    private int codeClickCount = 0;
    ValidateCodeDialog captchaDialog;

    /**
     * Needs payMoney inflated and activity attached. Binds each view and its listener, starts with
     * the bank and phone sections hidden, and ends by starting loadUserBankCard, which decides
     * between the old-user and new-user flows.
     */
    private void initViews() {
        // The loading dialog cannot be cancelled by the user, so it stays up until a result path
        // dismisses it, such as showContent, showNetworkError or message 1004 or 1006.
        loadingDialog = DialogUtils.createBaseProgressDialog(activity);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        };
        loadingDialog.setOnDismissListener(onDismissListener);
        contentLayout = (LinearLayout) payMoney.findViewById(R.id.content);

        networkErrorLayout = (LinearLayout) payMoney.findViewById(R.id.network_error);

        nextButton = (Button) payMoney.findViewById(R.id.btn_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                submit();
            }
        });
        cardNoInput = (EditText) payMoney.findViewById(R.id.edit_cardNo);
        cardNoInput.clearFocus();
        nameView = (TextView) payMoney.findViewById(R.id.name);

        cardNoClearIcon = (ImageView) payMoney.findViewById(R.id.img_cardNo_clear);
        cardNoClearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cardNoInput.setText("");
            }
        });
        cardNoInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus gain with text, the enlarged-number popup reappears. The 15-character
                // check counts the raw trimmed text, including any spaces, whereas
                // updateNextButton removes spaces first.
                if (hasFocus) {
                    if (cardNoInput.getText().toString().trim().length() > 0) {
                        showCardNoTip(cardNoInput, cardNoInput.getText().toString());
                        if (cardNoInput.getText().toString().trim().length() >= 15) {

                            BindCardFragment.this.updateNextButton();
                        }

                        cardNoClearIcon.setVisibility(View.VISIBLE);
                    }

                }
                else {

                    // On focus loss the popup goes away; dragging the scroll view more than 20 px
                    // clears this focus, and this branch then hides it.
                    hideCardNoTip();
                    cardNoClearIcon.setVisibility(View.GONE);
                }
            }
        });
        gotoNextView = (TextView) payMoney.findViewById(R.id.goto_next);
        gotoNextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(activity, RegistOpenAccountSuccessActivity.class);
                intent.putExtra("categoryTag", 0);
                intent.putExtra("entrance", 1);
                startActivity(intent);
                activity.finish();
            }
        });
        final ImageView protocolImage = (ImageView) payMoney.findViewById(R.id.ifa_protocol_img);
        protocolImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the agreement state, re-runs the button rules and then swaps the
                // checkbox image to match.
                agreementChecked = !agreementChecked;
                updateNextButton();
                if (agreementChecked) {
                    protocolImage.setImageResource(R.drawable.account_checkbox_selected);
                }
                else {
                    protocolImage.setImageResource(R.drawable.account_checkbox_normal);
                }
            }
        });
        TextView textView = (TextView) payMoney.findViewById(R.id.txt_agreement);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog's listener receives the clicked view: the p1 view opens the service
                // agreement page, and any other view opens the withholding authorisation page,
                // both in CommonWebActivity.
                agreementDialog = new ProtocolDialog(activity, R.style.SuperDialog, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(activity, CommonWebActivity.class);
                        if (v.getId() == R.id.p1) {
                            intent.putExtra("url", AppConfig2.SERVICE_AGREEMENT_URL);
                            intent.putExtra("title", "示例公司服务协议");
                        }
                        else {
                            intent.putExtra("url", AppConfig2.withholdingAgreementUrl);
                            intent.putExtra("title", "委托代扣授权书");
                        }
                        startActivity(intent);
                        agreementDialog.dismiss();
                    }
                });
                agreementDialog.show();
            }
        });

        quotaTipView = (TextView) payMoney.findViewById(R.id.limit);
        bankLayout = (LinearLayout) payMoney.findViewById(R.id.bank_layout);
        bankContainer = (LinearLayout) payMoney.findViewById(R.id.bank);
        bankContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The bank picker opens from the bottom of the window, and the soft keyboard is
                // hidden so it does not cover the picker.
                showBankPicker();
                InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(payMoney.getWindowToken(), 0);
            }
        });
        bankIconView = (ImageView) payMoney.findViewById(R.id.bank_icon);
        bankNameView = (TextView) payMoney.findViewById(R.id.bank_name);
        provinceView = (TextView) payMoney.findViewById(R.id.province);
        provinceView.setText(provinceName);
        // Gray marks the placeholder; updateBankInfo switches to black once a named province is
        // chosen.
        provinceView.setTextColor(activity.getResources().getColor(R.color.common_gray_999));

        phoneLayout = (LinearLayout) payMoney.findViewById(R.id.phone_layout);
        phoneInput = (EditText) payMoney.findViewById(R.id.phone_no);
        phoneClearIcon = (ImageView) payMoney.findViewById(R.id.img_phoneNo_clear);
        phoneClearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneInput.setText("");
                mobilePhone = "";
            }
        });
        // The phone watcher removes spaces before checking the length. For example "138 0013 8000"
        // gives 11 digits, which stores the number and enables get-code unless a countdown is
        // running. Any other length disables get-code and clears mobilePhone.
        phoneInput.addTextChangedListener(new PhoneNumberWatcher(phoneInput, new InputListener() {
            @Override
            public void onInputChanged(String text) {

                String phone = text.replaceAll(" ", "");
                if (phone.length() == 11) {
                    if (!codeCountDown.isCounting()) {
                        getCodeButton.setEnabled(true);
                    }
                    mobilePhone = phone;
                }
                else {
                    getCodeButton.setEnabled(false);
                    mobilePhone = "";
                }
                // Phone-verification paths need mobilePhone, so every change to it re-runs the
                // next-button rules.
                updateNextButton();
                if (phone.length() > 0) {
                    if (phoneClearIcon.getVisibility() != View.VISIBLE) {
                        phoneClearIcon.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (phoneClearIcon.getVisibility() != View.GONE) {
                        phoneClearIcon.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onInputRemoved(String text) {

            }

            @Override
            public void onInputAdded(String text) {

            }
        }));
        phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (phoneInput.getText().toString().trim().length() > 0) {
                        phoneClearIcon.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    phoneClearIcon.setVisibility(View.GONE);

                    // Focus loss also commits an 11-digit number, but unlike the watcher it leaves
                    // mobilePhone unchanged for other lengths.
                    String mobile = phoneInput.getText().toString().trim().replaceAll(" ", "");
                    if (mobile.length() == 11)
                        mobilePhone = mobile;
                }
            }
        });

        phoneInfoIcon = (ImageView) payMoney.findViewById(R.id.phone_info_icon);
        phoneInfoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The instruction dialog's button closes it and switches to the transfer path
                // through onTransferClicked, which sends a pay-money request without any phone
                // code.
                phoneInfoDialog = new PhoneInstructionDialog(activity, R.style.SuperDialog, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        phoneInfoDialog.dismiss();
                        onTransferClicked();
                    }
                });
                phoneInfoDialog.setTitle("");
                phoneInfoDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
                phoneInfoDialog.show();

            }
        });
        verificationCodeInput = (EditText) payMoney.findViewById(R.id.verification_code);
        verificationClearIcon = (ImageView) payMoney.findViewById(R.id.img_verification_clear);
        verificationClearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                verificationCodeInput.setText("");
            }
        });

        // lastLength records the length before each edit, so afterTextChanged can tell growth from
        // deletion.
        verificationCodeInput.addTextChangedListener(new TextWatcher() {
            int lastLength = 0;

            public void afterTextChanged(Editable s) {

                // Only growth to four or more characters re-checks the next button. Deleting
                // below four characters disables it.
                if ((s.length() > lastLength) && (s.length() >= 4)) {

                    BindCardFragment.this.updateNextButton();
                }
                else if ((s.length() < lastLength) && (s.length() < 4)) {
                    // A deletion from five characters to four matches neither branch, so the
                    // button keeps whatever state it had.
                    nextButton.setEnabled(false);
                }
                if (s.length() > 0) {
                    verificationClearIcon.setVisibility(View.VISIBLE);
                }
                else {
                    verificationClearIcon.setVisibility(View.GONE);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                lastLength = s.length();
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
        verificationCodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (verificationCodeInput.getText().toString().trim().length() > 0) {
                        verificationClearIcon.setVisibility(View.VISIBLE);
                    }
                    else {
                        verificationClearIcon.setVisibility(View.GONE);
                    }
                }
                else {
                    verificationClearIcon.setVisibility(View.GONE);
                }
            }
        });

        getCodeButton = (TextView) payMoney.findViewById(R.id.get_verification_code);
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onGetCodeClicked();
            }
        });

        // The refresh link on the error layout reruns the whole load from loadUserBankCard.
        refreshView = (TextView) payMoney.findViewById(R.id.refresh);
        refreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                loadUserBankCard();
            }
        });

        // The tip holding the voice-code link is hidden until onGetCodeClicked has counted a
        // second tap.
        codeTipLayout = (LinearLayout) payMoney.findViewById(R.id.ll_codeTip);
        voiceCodeView = (TextView) payMoney.findViewById(R.id.txt_voice);
        voiceCodeView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
        voiceCodeView.getPaint().setAntiAlias(true);// 抗锯齿
        voiceCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A voice code needs an 11-digit mobilePhone. After confirmation it is requested
                // with no image code; sendVoiceCode itself closes the dialog.
                if (mobilePhone.length() != 11) {
                    ToastUtils.showToastText(activity, "请输入正确的电话号码");
                }
                else {

                    showDialog("提示", "请接听 4000-000-000 的语音验证码", "好的", "取消",
                            new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sendVoiceCode(null);
                        }
                    });
                }
            }
        });

        gotoIconView = (ImageView) payMoney.findViewById(R.id.goto_icon);
        // One picker is reused; showBankPicker supplies fresh data and selection each time it
        // opens.
        bankPicker = new BankPickerPopup(activity);

        // Hiding the bank section also clears the province, the verification code and the phone
        // section, so the screen starts with only the card field.
        setBankSectionVisible(false);
        setPhoneSectionVisible(false);
        // The host must be a NewRegisterActivity, because this cast would fail on any other
        // activity.
        if (!((NewRegisterActivity) activity).isBackEnabled()) {
            gotoNextView.setVisibility(View.GONE);

        }
        bankTipLayout = (LinearLayout) payMoney.findViewById(R.id.ll_bankTip);
        bankTipLayout.setVisibility(View.GONE);

        // Sizes the spacer to the screen height minus 200 dp so the form can scroll up above the
        // keyboard. For example, a 1920 px screen with dip2px returning 600 gives a 1320 px
        // spacer.
        View view = payMoney.findViewById(R.id.view);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
        lp.height = activity.getWindowManager().getDefaultDisplay().getHeight() - CommonUtil.dip2px(activity, 200.0f);
        view.setLayoutParams(lp);

        scrollView = (ScrollView) payMoney.findViewById(R.id.scrollview);
        // A vertical drag of more than 20 px from the touch-down point clears the card field's
        // focus, which hides the enlarged-number popup. Returning false lets the scroll view still
        // scroll.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            int downY = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    downY = (int) event.getY();
                }
                else if (event.getAction() == MotionEvent.ACTION_MOVE)
                {
                    int i = (int) event.getY() - downY;
                    if (Math.abs(i) > 20)
                    {
                        if (cardNoInput.hasFocus()) {
                            cardNoInput.clearFocus();
                        }

                    }
                }
                else if (event.getAction() == MotionEvent.ACTION_UP)
                {

                }
                return false;
            }

        });

        // Must come after every view is bound, since its callbacks fill and show these views.
        loadUserBankCard();
    }

    /**
     * Bundled icons keyed by bank id. An id missing from this map falls back to the bank's network
     * icon in updateBankInfo.
     */
    private void initBankIcons() {

        bankIconMap.put("1001", R.drawable.bank_1001);
        bankIconMap.put("1002", R.drawable.bank_1002);
        bankIconMap.put("1003", R.drawable.bank_1003);
        bankIconMap.put("1004", R.drawable.bank_1004);
        bankIconMap.put("1005", R.drawable.bank_1005);
        bankIconMap.put("1006", R.drawable.bank_1006);
        bankIconMap.put("1007", R.drawable.bank_1007);
        bankIconMap.put("1008", R.drawable.bank_1008);
        bankIconMap.put("1009", R.drawable.bank_1009);
        bankIconMap.put("1010", R.drawable.bank_1010);
        bankIconMap.put("1011", R.drawable.bank_1011);
        bankIconMap.put("1012", R.drawable.bank_1012);
        bankIconMap.put("1013", R.drawable.bank_1013);
        bankIconMap.put("1014", R.drawable.bank_1014);
        bankIconMap.put("1015", R.drawable.bank_1015);
        bankIconMap.put("1016", R.drawable.bank_1016);
        bankIconMap.put("1017", R.drawable.bank_1017);
    }

    /**
     * Clears only the displayed bank icon, name and province; selectedBank and selectedProvince
     * are left unchanged.
     */
    private void resetBankInfo() {
        provinceName = "选择开户省市";
        bankIconView.setImageBitmap(null);
        bankNameView.setText("");

        provinceView.setText(provinceName);
        provinceView.setTextColor(activity.getResources().getColor(R.color.common_gray_999));

    }

    /**
     * Reached for new users after error 11115. It attaches the card watcher once, reads provinces
     * synchronously from assets, and starts the two table requests, whose results come back as
     * messages 1003/1004 and 1005/1006.
     */
    final void initData() {

        if (!oldUser && !cardNoWatcherAdded) {
            cardNoWatcherAdded = true;
            cardNoInput.addTextChangedListener(new CardNumberWatcher(cardNoInput, new InputListener() {
                @Override
                public void onInputChanged(String text) {

                    // If a later refresh makes this an old user, the watcher stays attached; this
                    // branch only hides the clear icon, and matching still runs below.
                    if (oldUser) {
                        cardNoClearIcon.setVisibility(View.GONE);
                    }
                    else {
                        if (text.length() == 0) {
                            hideCardNoTip();
                            cardNoClearIcon.setVisibility(View.GONE);
                        }
                        else {
                            showCardNoTip(cardNoInput, text);
                            cardNoClearIcon.setVisibility(View.VISIBLE);
                        }
                        // Two or fewer characters cannot identify a bank, so the section is
                        // hidden; matchBankByCardNo applies the same cut-off.
                        if (text.length() < 3) {
                            setBankSectionVisible(false);
                        }
                    }
                    // Only all-digit text is matched. An empty field also passes isDigits and
                    // reaches matchBankByCardNo with length 0, which takes its reset branch.
                    String cardNo = text.replaceAll(" ", "");
                    if (isDigits(cardNo)) {
                        matchBankByCardNo(cardNo);
                    }
                }

                @Override
                public void onInputRemoved(String text) {

                    bankTipDismissed = false;
                }

                @Override
                public void onInputAdded(String text) {

                    // Typing while the no-match tip is visible hides it and sets bankTipDismissed,
                    // so later failed matches keep it hidden until a deletion clears the flag.
                    if (BindCardFragment.this.bankTipLayout.getVisibility() == View.VISIBLE) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {

                                BindCardFragment.this.bankTipLayout.setVisibility(View.GONE);
                                bankTipDismissed = true;
                            }
                        });
                    }
                }
            }));
        }

        initBankIcons();
        loadProvinces();
        loadBankBins();
        loadBankTable();
    }

    /**
     * Replaces provinceList with the parsed contents of the bundled province file; showBankPicker
     * later hands this list to the picker.
     */
    private void loadProvinces() {

        String data = readProvinceFile();
        List<ProvinceModel> provinces = JsonUtils.fromJsonList(data, ProvinceModel.class);
        provinceList = new ArrayList<ProvinceModel>();
        provinceList.addAll(provinces);
    }

    /**
     * Joins the lines without separators and returns "" if opening or reading fails, because
     * result is assigned only after the whole loop finishes.
     */
    private String readProvinceFile() {

        String result = "";
        BufferedReader reader = null;
        try {
            InputStream is = getActivity().getAssets().open("province.txt");
            InputStreamReader inputStreamReader = new InputStreamReader(is);
            reader = new BufferedReader(inputStreamReader);
            StringBuffer sb = new StringBuffer("");
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            result = sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * The background bitmap is scaled to the screen width and sets the popup's height. The popup
     * sits above the card field at y = field top − bitmap height − dip2px(−13). For example, a top
     * of 800, height 200 and dip2px returning −39 give y = 639.
     */
    @SuppressLint("NewApi")
    private void showCardNoTip(final View anchor, final String text) {
        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        Bitmap bitmap = CommonUtil.getScaledBitmap(activity, R.drawable.bind_card_bigtext_bg, width);

        if (bigTextPopup == null) {

            int imgHeight = bitmap.getHeight();
            int popupHeight = imgHeight;

            bigTextView = new BigBankCardView(activity, width, popupHeight, bitmap);
            bigTextView.setText(text);

            bigTextPopup = new PopupWindow(bigTextView, width, popupHeight);
        }

        if (!bigTextPopup.isShowing()) {
            int[] location = new int[2];
            cardNoInput.getLocationOnScreen(location);
            int y = location[1];
            bigTextPopup.showAtLocation(cardNoInput, Gravity.NO_GRAVITY, 0, y-bitmap.getHeight()-CommonUtil.dip2px(activity, -13.0f));

        }
        // Updated on every call, including the first, where the constructor already set the same
        // text.
        bigTextView.setText(text);
    }

    /**
     * Showing the section for a new user with fewer than 15 digits also hides the no-match tip.
     * Hiding it resets the bank display, clears the code and the province and hides the phone
     * section, but keeps selectedBank.
     */
    private void setBankSectionVisible(boolean visible) {
        cardMatched = visible;
        if (visible) {

            bankLayout.setVisibility(View.VISIBLE);
            if (oldUserBankInfo == null) {

                String cardStr = cardNoInput.getText().toString().trim().replaceAll(" ", "");
                if (cardStr.length() < 15) {
                    bankTipLayout.setVisibility(View.GONE);
                }
            }
        }
        else {

            bankLayout.setVisibility(View.GONE);
            resetBankInfo();
            provinceView.setText(provinceName);
            provinceView.setTextColor(activity.getResources().getColor(R.color.common_gray_999));

            verificationCodeInput.setText("");
            selectedProvince = null;
            setPhoneSectionVisible(false);

        }

    }

    /**
     * Hides both layouts behind the loading dialog and reloads the name and phone from
     * UserSession. If a card exists, it is shown through showOldUserInfo. Error 11115 switches to
     * the new-user flow; any other failure ends on the error layout.
     */
    private void loadUserBankCard() {

        networkErrorLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        loadingDialog.show();

        realName = UserSession.userInfo.getRealName();

        mobilePhone = UserSession.userInfo.getMobilePhone();

        String json = JsonRpc.buildRequest("1", "user.get_user_bank_card_info", new HashMap<String, String>(0));
        execute(new MapRequestTask(json, false, true) {

            @Override
            protected void onResult(Map<?, ?> map) {
                loadingDialog.dismiss();
                // A null parse result is treated like a network failure, not like a new user.
                oldUserBankInfo = JsonUtils.fromJson(map.get("result"), OldUserBankInfoModel.class);

                if (oldUserBankInfo == null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            showNetworkError();
                        }
                    });
                }
                else {
                    cardNumber = oldUserBankInfo.getBankCardNo();

                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            boolean isOK = showOldUserInfo();
                            if (!isOK) {
                                showNetworkError();
                            }
                        }
                    });
                }
            }

            @Override
            protected void onError(Map<?, ?> map) {
                String errorCode = JsonRpc.getErrorCode(map);
                // On this path the loading dialog stays up until both tables load and
                // checkBankDataLoaded calls showContent, or until a 1004 or 1006 message shows the
                // error layout.
                if ("11115".equals(errorCode)) {
                    oldUser = false;
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            initData();
                        }
                    });
                }
                else {
                    super.onError(map);
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            showNetworkError();
                        }
                    });
                }
            }
        });
    }

    /**
     * Status 1 marks the request as pending for handleBankLoadError. An empty list sets −1 and
     * posts 1004. A failure posts 1004 but leaves the status at 1.
     */
    private void loadBankBins() {
        bankBinStatus = 1;
        HashMap<String, String> params = new HashMap<String, String>(1);
        params.put("supportBind", "1");
        String json = JsonRpc.buildRequest("1", "user.bank_card_bin", params);
        execute(new MapRequestTask(json, false, true) {

            @Override
            protected void onResult(Map<?, ?> map) {
                String data = map.get("result").toString();
                List<BankBinModel> binList = JsonUtils.fromJsonList(data, BankBinModel.class);
                if (binList == null || binList.size() == 0) {
                    bankBinStatus = -1;
                    sendEmptyMessage(1004);
                }
                else {
                    bankBinList = new ArrayList<BankBinModel>();
                    bankBinList.clear();
                    bankBinList.addAll(binList);

                    // Makes nine passes over the full list, one per leading digit. For example,
                    // code "622848" lands under "6". A code starting with "0" lands in no bucket,
                    // so a card starting with 0 finds no list in matchBankByCardNo.
                    for (int i = 1; i < 10; i++) {
                        ArrayList<BankBinModel> list = new ArrayList<BankBinModel>();
                        for (BankBinModel bean : bankBinList) {
                            String prefix = String.valueOf(i);
                            String startCode = bean.getCode();
                            if (startCode.startsWith(prefix)) {
                                list.add(bean);
                            }
                        }
                        bankBinMap.put(String.valueOf(i), list);
                    }
                    // The status is set before the message, so checkBankDataLoaded sees 2 when it
                    // handles 1003.
                    bankBinStatus = 2;
                    sendEmptyMessage(1003);
                }
            }

            @Override
            protected void onError(Map<?, ?> map) {
                sendEmptyMessage(1004);
                super.onError(map);
            }
        });
    }

    /**
     * Loads the bank table the same way as loadBankBins, with 1005 and 1006 as its messages. If
     * two entries share a bank id, bankMap keeps the last one.
     */
    private void loadBankTable() {
        bankListStatus = 1;
        HashMap<String, String> params = new HashMap<String, String>(1);
        params.put("supportBind", "1");
        String json = JsonRpc.buildRequest("1", "user.bank_table", params);
        execute(new MapRequestTask(json, false, true) {

            @Override
            protected void onResult(Map<?, ?> map) {
                String data = map.get("result").toString();
                List<BankModel> bankModels = JsonUtils.fromJsonList(data, BankModel.class);
                if (bankModels == null || bankModels.size() == 0) {
                    bankListStatus = -1;
                    sendEmptyMessage(1006);
                }
                else {
                    bankList = new ArrayList<BankModel>();
                    bankList.addAll(bankModels);
                    for (BankModel bankModel : bankList) {
                        bankMap.put(bankModel.getBankId(), bankModel);
                    }
                    bankListStatus = 2;
                    sendEmptyMessage(1005);
                }
            }

            @Override
            protected void onError(Map<?, ?> map) {
                sendEmptyMessage(1006);
                super.onError(map);
            }
        });
    }

    /**
     * Runs when both tables have loaded; it shows the form with the session's real name.
     */
    private void showContent() {
        networkErrorLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        nameView.setText(realName);

        loadingDialog.dismiss();
    }

    final void showNetworkError() {
        networkErrorLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
        loadingDialog.dismiss();
    }

    /**
     * For an id missing from bankIconMap, get returns null and unboxing it into an int throws; the
     * catch leaves iconId at 0, so the network icon is loaded instead. The province text changes
     * only when the chosen province has a non-empty name.
     */
    private void updateBankInfo() {
        if (selectedBank != null) {
            int iconId = 0;
            try {
                iconId = bankIconMap.get(selectedBank.getBankId());
            } catch (Exception e) {
                // no bundled icon for this bank
            }
            if (iconId != 0) {
                bankIconView.setImageResource(iconId);
            }
            else {
                ImageUtils.loadImage(bankIconView, selectedBank.getIcon());
            }
            bankNameView.setText(selectedBank.getBankName());

            if (selectedProvince != null && !TextUtils.isEmpty(selectedProvince.getPname())) {
                provinceName = selectedProvince.getPname();
                provinceView.setText(provinceName);
                provinceView.setTextColor(activity.getResources().getColor(R.color.common_black));
            }
            quotaTipView.setText(selectedBank.getBankQuotaTip());
        }
    }

    /**
     * Empties the popup's text before dismissing it, so a later show does not flash the previous
     * number.
     */
    private void hideCardNoTip() {
        if (bigTextView != null) {
            bigTextView.setText("");
            bigTextPopup.dismiss();
        }

    }

    /**
     * Four mutually exclusive paths. Old users with method "1" verify by phone; other old users
     * use the transfer. New users whose bank's supportPart is "4" verify by phone; other new users
     * use the transfer. The button is only ever enabled inside updateNextButton, which requires
     * selectedBank for new users and oldUserBankInfo for old users.
     */
    private void submit() {
        if (oldUser && oldUserBankInfo.getPreferredVerificationMethod().equals("1")) {// 老用户找零+手机号验证
            requestVerifyMePhone();
        }
        else if (oldUser && !oldUserBankInfo.getPreferredVerificationMethod().equals("1")) {// 老用户找零
            requestPayMoneyOldUser();
        }
        else if (!oldUser && selectedBank.getSupportPart().equals("4")) {// 新用户找零+手机号验证
            requestVerifyPhone();
        }
        else if (!oldUser && !selectedBank.getSupportPart().equals("4")) {// 新用户找零

            requestPayMoney();
        }
    }

    /**
     * Enables the button and returns true only if the agreement is checked, a new user has a
     * province, and the card has text. New users also need at least 15 digits. For example, "6222
     * 0212 3456 789" has 15 digits and passes with any bank whose supportPart is not "4"; with "4"
     * it also needs mobilePhone and a non-empty code. Old users skip the length check, but method
     * "1" needs the phone and the code.
     */
    final boolean updateNextButton() {
        if (!agreementChecked) {
            nextButton.setEnabled(false);
            return false;
        }

        if (!oldUser && selectedProvince == null) {

            nextButton.setEnabled(false);
            return false;
        }
        // For old users the field shows getCardString, so cardNumber becomes that text;
        // requestPayMoneyOldUser reads the number from oldUserBankInfo instead.
        cardNumber = cardNoInput.getText().toString().replaceAll(" ", "");// 老用户的也存在cardNoInput中
        if (!TextUtils.isEmpty(cardNumber)) {

            if (oldUser || cardNumber.length() >= 15) {
                if (oldUser && oldUserBankInfo != null) {
                    if (oldUserBankInfo.getPreferredVerificationMethod().equals("1")) {

                        if (!TextUtils.isEmpty(mobilePhone) && !TextUtils.isEmpty(verificationCodeInput.getText().toString().trim())
                                && agreementChecked) {
                            nextButton.setEnabled(true);

                            return true;
                        }
                    }
                    else {
                        if (agreementChecked) {
                            nextButton.setEnabled(true);

                            return true;
                        }
                    }
                }
                else {
                    if (selectedBank != null && !selectedBank.getSupportPart().equals("4") && agreementChecked) {
                        nextButton.setEnabled(true);

                        return true;
                    }
                    else {
                        if (selectedBank != null && selectedBank.getSupportPart().equals("4")) {
                            if (!TextUtils.isEmpty(mobilePhone)
                                    && !TextUtils.isEmpty(verificationCodeInput.getText().toString().trim())
                                    && agreementChecked) {
                                nextButton.setEnabled(true);

                                return true;
                            }
                        }
                    }
                }
            }

        }
        nextButton.setEnabled(false);
        return false;
    }

    /**
     * Called for both 1003 and 1005; whichever table arrives second finds both statuses at 2 and
     * shows the form.
     */
    private void checkBankDataLoaded() {
        if (bankListStatus == 2 && bankBinStatus == 2) {
            loadingDialog.dismiss();
            showContent();
        }
    }

    /**
     * Returning false sends the caller to the error layout. The card field is filled with the
     * display string and disabled, and the phone section appears only for verification method "1".
     */
    final boolean showOldUserInfo() {
        oldUser = true;
        // Hiding the bank section here also clears the code field and hides the phone section
        // before the method decides whether to show it again.
        setBankSectionVisible(false);

        if (TextUtils.isEmpty(cardNumber) || oldUserBankInfo == null) {
            return false;
        }
        else {
            if (oldUserBankInfo.getPreferredVerificationMethod().equals("1")) {
                setPhoneSectionVisible(true);
            }
            else {
                setPhoneSectionVisible(false);
            }
        }

        contentLayout.setVisibility(View.VISIBLE);
        cardNoClearIcon.setVisibility(View.GONE);

        bankContainer.setVisibility(View.VISIBLE);
        cardNoInput.setText(oldUserBankInfo.getCardString());
        cardNoInput.setEnabled(false);
        cardNoInput.setTextColor(activity.getResources().getColor(R.color.common_gray_999));

        gotoIconView.setVisibility(View.GONE);

        quotaTipView.setText(oldUserBankInfo.getQuotaString());
        nameView.setText(oldUserBankInfo.getRealName());
        updateNextButton();
        return true;
    }

    /**
     * Shared by the phone-instruction dialog and tied to oldUser, so either user type can fall
     * back to the transfer request.
     */
    private void onTransferClicked() {
        if (oldUser) {
            requestPayMoneyOldUser();
        }
        else {
            requestPayMoney();
        }
    }

    /**
     * Sends the card digits, the bank id and the province pid; selectedBank and selectedProvince
     * must both be set. On success it opens the validation screen with the bank name, id and
     * number, then finishes the host.
     */
    private void requestPayMoney() {

        AnalyticsFacade.onEvent(getActivity(), "RegTransferVerification");
        HashMap<String, String> params = new HashMap<String, String>(3);
        params.put("cardNo", cardNumber);
        params.put("bankId", selectedBank.getBankId());
        params.put("bankDeposit", selectedProvince.getPid());

        String json = JsonRpc.buildRequest("1", "user.bind_bank_card_pay_money", params);
        execute(new MapRequestTask(json, true, true) {

            @Override
            protected void onResult(Map<?, ?> map) {

                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        AnalyticsFacade.onEvent(getActivity(), "RegTransferVerification_suc");
                        sendEmptyMessage(2);
                        Intent intent = new Intent(activity, BindCardValidateActivity.class);
                        intent.putExtra("canShowSkip", ((NewRegisterActivity) activity).isBackEnabled());
                        intent.putExtra("bank_name", selectedBank.getBankName());
                        intent.putExtra("bank_id", selectedBank.getBankId());
                        intent.putExtra("bank_num", cardNumber);
                        startActivity(intent);
                        LogUtil.logError("tester test2", "onPayMoneyForNewUser");
                        activity.finish();
                    }
                });
            }

            @Override
            protected void onError(Map<?, ?> map) {
                sendEmptyMessage(2);
                super.onError(map);
            }
        });
    }

    /**
     * Sends no parameters; the validation screen gets the bank name, id and number from
     * oldUserBankInfo.
     */
    private void requestPayMoneyOldUser() {

        AnalyticsFacade.onEvent(getActivity(), "RegTransferVerification");
        String json = JsonRpc.buildRequest("1", "user.bind_bank_card_pay_me_money", new HashMap<String, String>(0));
        execute(new MapRequestTask(json, true, true) {

            @Override
            protected void onResult(Map<?, ?> map) {

                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        AnalyticsFacade.onEvent(getActivity(), "RegTransferVerification_suc");
                        sendEmptyMessage(2);
                        Intent intent = new Intent(activity, BindCardValidateActivity.class);
                        intent.putExtra("canShowSkip", ((NewRegisterActivity) activity).isBackEnabled());
                        intent.putExtra("bank_name", oldUserBankInfo.getBankName());
                        intent.putExtra("bank_id", oldUserBankInfo.getBankId());
                        intent.putExtra("bank_num", oldUserBankInfo.getBankCardNo());
                        startActivity(intent);
                        LogUtil.logError("tester test2", "onPayMoneyForOldUser");
                        activity.finish();
                    }
                });
            }

            @Override
            protected void onError(Map<?, ?> map) {
                sendEmptyMessage(2);
                super.onError(map);
            }
        });
    }

    /**
     * Sends the card, bank, province, phone and code. On success it opens the success screen with
     * categoryTag 1 and entrance 0, or 1 when the host disallows going back. Every error clears
     * the code and rechecks the button on the UI thread before the code is examined.
     */
    private void requestVerifyPhone() {
        AnalyticsFacade.onEvent(getActivity(), "RegThirdStep");
        HashMap<String, String> params = new HashMap<String, String>(5);
        params.put("cardNo", cardNumber);
        params.put("bankId", selectedBank.getBankId());
        params.put("bankDeposit", selectedProvince.getPid());
        params.put("mobilePhone", mobilePhone);
        LogUtil.debug("Debug--", "phone:" + mobilePhone);
        params.put("phoneCode", verificationCodeInput.getText().toString().trim());
        String json = JsonRpc.buildRequest("1", "user.bind_bank_card_verify_phone", params);
        execute(new MapRequestTask(json, true, true) {

            @Override
            protected void onResult(Map<?, ?> map) {

                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        AnalyticsFacade.onEvent(getActivity(), "RegThirdStep_suc");
                        sendEmptyMessage(2);
                        Intent intent = new Intent(activity, RegistOpenAccountSuccessActivity.class);
                        intent.putExtra("categoryTag", 1);
                        if (((NewRegisterActivity) getActivity()).isBackEnabled()) {
                            intent.putExtra("entrance", 0);
                        }
                        else {
                            intent.putExtra("entrance", 1);// 不可返回
                        }
                        startActivity(intent);
                        activity.finish();
                    }
                });
            }

            @Override
            protected void onError(Map<?, ?> map) {
                String code = JsonRpc.getErrorCode(map);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        verificationCodeInput.setText("");
                        updateNextButton();
                    }
                });
                // For these two codes the server's message replaces the default tip when the error
                // parses as JSON. Message 1002 then shows it and re-enables get-code.
                if ("11154".equalsIgnoreCase(code) || "11138".equalsIgnoreCase(code)) {
                    String tip = "对不起，您尝试验证的次数已经超过规定，该账户将暂停绑卡验证24小时，请您稍后再试";
                    String jError = (String) map.get("error");
                    try {
                        JSONObject jsonObject = new JSONObject(jError);
                        tip = jsonObject.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    sendEmptyMessage(2);
                    postMessage(1002, tip);
                }
                else if ("11619".equals(code)) {
                    // Error 11619 carries a help page nested in the error: message, then data
                    // holding detail as JSON text, then url and title. The solution dialog opens
                    // only if both url and title were read; otherwise only the tip is shown.
                    String tip = "验证失败，请核对银行预留信息，您也可以查看解决方案";

                    String jError = (String) map.get("error");

                    String url = "";
                    String title = "";
                    try {

                        JSONObject jsonObject1 = new JSONObject(jError);
                        tip = jsonObject1.getString("message");

                        String data = jsonObject1.getString("data");
                        JSONObject jsonObject2 = new JSONObject(data);
                        String detail = jsonObject2.getString("detail");

                        JSONObject jsonObject3 = new JSONObject(detail);
                        url = jsonObject3.getString("url");
                        title = jsonObject3.getString("title");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    sendEmptyMessage(2);
                    if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(title)) {
                        solutionUrl = url;
                        solutionTitle = title;
                        postMessage(1016, tip);
                    }
                    else {
                        postMessage(1002, tip);
                    }
                }
                else {
                    super.onError(map);
                }

            }
        });
    }

    /**
     * Old-user form of requestVerifyPhone that sends only the phone and the code. Its error
     * handling matches, except that every unlisted error also sends message 2 before the default
     * handling.
     */
    private void requestVerifyMePhone() {
        AnalyticsFacade.onEvent(getActivity(), "RegThirdStep");
        HashMap<String, String> params = new HashMap<String, String>(2);
        params.put("mobilePhone", mobilePhone);
        params.put("phoneCode", verificationCodeInput.getText().toString().trim());
        String json = JsonRpc.buildRequest("1", "user.bind_bank_card_verify_me_phone", params);
        execute(new MapRequestTask(json, true, true) {

            @Override
            protected void onResult(Map<?, ?> map) {

                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        AnalyticsFacade.onEvent(getActivity(), "RegThirdStep_suc");
                        sendEmptyMessage(2);
                        Intent intent = new Intent(activity, RegistOpenAccountSuccessActivity.class);
                        intent.putExtra("categoryTag", 1);
                        if (((NewRegisterActivity) getActivity()).isBackEnabled()) {
                            intent.putExtra("entrance", 0);
                        }
                        else {
                            intent.putExtra("entrance", 1);// 不可返回
                        }
                        startActivity(intent);
                        activity.finish();
                    }
                });
            }

            @Override
            protected void onError(Map<?, ?> map) {
                String code = JsonRpc.getErrorCode(map);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        verificationCodeInput.setText("");
                        updateNextButton();
                    }
                });
                if ("11154".equalsIgnoreCase(code) || "11138".equalsIgnoreCase(code)) {
                    String tip = "验证次数超限，暂停绑卡24小时";
                    String jError = (String) map.get("error");
                    try {
                        JSONObject jsonObject = new JSONObject(jError);
                        tip = jsonObject.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    sendEmptyMessage(2);
                    postMessage(1002, tip);
                }
                else if ("11619".equals(code)) {

                    String tip = "验证失败，请核对银行预留信息，您也可以查看解决方案";

                    String jError = (String) map.get("error");

                    String url = "";
                    String title = "";
                    try {

                        JSONObject jsonObject1 = new JSONObject(jError);
                        tip = jsonObject1.getString("message");

                        String data = jsonObject1.getString("data");
                        JSONObject jsonObject2 = new JSONObject(data);
                        String detail = jsonObject2.getString("detail");

                        JSONObject jsonObject3 = new JSONObject(detail);
                        url = jsonObject3.getString("url");
                        title = jsonObject3.getString("title");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    sendEmptyMessage(2);
                    if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(title)) {
                        solutionUrl = url;
                        solutionTitle = title;
                        postMessage(1016, tip);
                    }
                    else {
                        postMessage(1002, tip);
                    }
                }
                else {
                    sendEmptyMessage(2);
                    super.onError(map);
                }

            }
        });
    }

    /**
     * Builds a URL from AppConfig2.captchaUrl with the signed t, sign and sid values and a fixed
     * 100×34 size, then downloads it into a new file in the "download" folder. Message 1015
     * triggers it, and the downloading flag drops repeats until a download callback clears it.
     */
    private void downloadBankImage() {
        if (downloading) {
            return;
        }
        String filename = FileUtil.getFileName("ifa");
        File image = FileUtil.getFile(getActivity(), "download", filename);
        HashMap sign = RequestSigner.buildSignedParams("");
        String url = AppConfig2.captchaUrl + "kgw_t=" + (String) sign.get("t") + "&kgw_sign=" + (String) sign.get("sign") + "&kgw_sid="
                + (String) sign.get("sid") + "&w=100&h=34";
        downloading = true;
        execute(new FileDownloadTask(image, url, false, true));
    }

    /**
     * setPhoneText fires the phone watcher at once, and the watcher can show the clear icon and
     * enable get-code; the icon is hidden after that call, so the order matters.
     */
    private void setPhoneSectionVisible(boolean visible) {
        if (visible) {

            if (!TextUtils.isEmpty(mobilePhone)) {
                setPhoneText(mobilePhone);
                phoneClearIcon.setVisibility(View.GONE);
            }
            phoneLayout.setVisibility(View.VISIBLE);
        }
        else {

            phoneLayout.setVisibility(View.GONE);

        }
    }

    /**
     * Requests a voice code (method "2") with type "104", adding imgCode only when a non-empty
     * code is given. Success posts 1014. Errors are read from the raw error JSON: 16006 posts
     * 1013, 16001 or 16002 posts 1015 to fetch a captcha and then runs the default handling.
     */
    private void sendVoiceCode(String code) {// 查询类型： 1，手机短信; 2，手机语音
        String phone = mobilePhone;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("phone", phone);
        params.put("method", "2");
        params.put("type", "104");
        if (!TextUtils.isEmpty(code)) {
            params.put("imgCode", code);
        }
        String json = JsonRpc.buildRequest("1", "common.send_phone_code", params);
        execute(new MapRequestTask(json, false) {

            @Override
            protected void onResult(Map<?, ?> map) {
                sendEmptyMessage(1014);
            }

            @Override
            protected void onError(Map<?, ?> map) {
                String error = (String) map.get("error");
                try {
                    JSONObject jsonObject = new JSONObject(error);
                    String code = jsonObject.getString("code");
                    if (code.equals("16006")) {
                        sendEmptyMessage(1013);
                    }
                    else if (code.equalsIgnoreCase("16001") || code.equalsIgnoreCase("16002")) {
                        sendEmptyMessage(1015);
                        super.onError(map);
                    }
                    else {
                        super.onError(map);
                    }
                } catch (JSONException e) {

                    super.onError(map);
                }

            }
        });
        // Closes the confirmation dialog as soon as the request is queued, without waiting for the
        // reply.
        DialogUtils.dismissDialog();
    }

    /**
     * Requests an SMS code (method "1"). Success posts 1001, which starts the countdown. 16006
     * posts 1012. 16001 or 16002 posts 1015 to fetch a captcha.
     */
    private void sendSmsCode(String code) {// 查询类型： 1，手机短信; 2，手机语音
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("phone", mobilePhone);
        params.put("method", "1");
        params.put("type", "104");
        if (!TextUtils.isEmpty(code)) {
            params.put("imgCode", code);
        }
        String json = JsonRpc.buildRequest("1", "common.send_phone_code", params);
        execute(new MapRequestTask(json, false) {

            @Override
            protected void onResult(Map<?, ?> map) {
                sendEmptyMessage(1001);
            }

            @Override
            protected void onError(Map<?, ?> map) {
                String code = JsonRpc.getErrorCode(map);
                if ("16006".equals(code)) {
                    sendEmptyMessage(1012);
                }
                else if ("11116".equals(code)) {
                    final String error = map.get("error").toString();
                    try {
                        JSONObject jsonObject1 = new JSONObject(error);

                        String data = jsonObject1.getString("data");

                        JSONObject jsonObject2 = new JSONObject(data);
                        String detail = jsonObject2.optString("detail");
                        JSONObject jsonObject3 = new JSONObject(detail);
                        final int ttl = jsonObject3.getInt("ttl");

                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {

                                if (captchaDialog != null) {
                                    captchaDialog.dismiss();
                                }
                                codeCountDown.start(getCodeButton, ttl);

                                tipDialog = new CommonAlertDialog(activity, "提示", "验证码已发送，请稍后重新获取", "我知道了");
                                tipDialog.show();
                            }
                        });

                    } catch (JSONException e) {
                        e.printStackTrace();
                        sendEmptyMessage(1002);
                    }

                }
                else if ("16001".equalsIgnoreCase(code) || "16002".equalsIgnoreCase(code)) {
                    sendEmptyMessage(1015);

                    super.onError(map);
                }
                else {
                    // Any other error closes the captcha dialog and re-enables get-code so the
                    // user can retry.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            if (captchaDialog != null) {
                                captchaDialog.dismiss();
                            }
                            getCodeButton.setEnabled(true);
                        }
                    });

                    super.onError(map);
                }
            }
        });
    }

    private void setPhoneText(String phone) {
        phoneInput.setText(phone);
    }

    /**
     * Always returns false. It re-enables get-code when no countdown runs and the phone is valid,
     * clears the code, and aborts any pending table load through handleBankLoadError.
     */
    @Override
    protected boolean isNetworkConnected() {
        if (!codeCountDown.isCounting() && PhoneNumberValidator.isPhoneNumber(mobilePhone)) {
            getCodeButton.setEnabled(true);
        }

        verificationCodeInput.setText("");
        handleBankLoadError();
        return false;
    }

    @Override
    public void onCountDownFinish() {
        // The button comes back only for a valid phone, so a number edited to a bad one during the
        // countdown stays blocked.
        if (PhoneNumberValidator.isPhoneNumber(mobilePhone)) {
            getCodeButton.setEnabled(true);
        }
    }

    /**
     * The counter grows on every tap, including taps with an invalid phone, so the second tap of
     * any kind reveals the voice-code tip.
     */
    protected void onGetCodeClicked() {
        codeClickCount++;
        if (codeClickCount >= 2) {
            codeTipLayout.setVisibility(View.VISIBLE);
        }
        if (mobilePhone.length() != 11) {
            ToastUtils.showToastText(activity, "请输入正确的电话号码");
        }
        else {
            sendSmsCode(null);
        }
    }

    /**
     * Needs bankList loaded, since it is null until loadBankTable succeeds. The picker opens on
     * the current bank's position, found by id, or on position 0 when no bank is chosen. If the
     * current id is absent from the list, the previous index is kept.
     */
    protected void showBankPicker() {
        hideCardNoTip();
        if (selectedBank != null) {
            for (int i = 0; i < bankList.size(); i++)
            {
                if (bankList.get(i).getBankId().equals(selectedBank.getBankId()))
                {
                    bankPickerBankIndex = i;
                    break;
                }

            }
        }
        else {
            bankPickerBankIndex = 0;
        }
        bankPicker.setData(bankList, provinceList, true);
        bankPicker.setLabels("", "");
        bankPicker.setSelection(bankPickerBankIndex, bankPickerProvinceIndex);
        bankPicker.setOnBankSelectedListener(new BankPickerPopup.OnBankSelectedListener() {

            @Override
            public void onBankSelected(BankModel selectedBank, ProvinceModel selectedProvince) {

                // A pick overrides any bank found by card matching, and the phone section follows
                // supportPart "4".
                BindCardFragment.this.selectedBank = selectedBank;
                BindCardFragment.this.selectedProvince = selectedProvince;
                updateBankInfo();

                if (BindCardFragment.this.selectedBank.getSupportPart().equals("4")) {
                    setPhoneSectionVisible(true);
                }
                else {
                    setPhoneSectionVisible(false);
                }
                // 隐藏银行卡提示
                if (BindCardFragment.this.bankTipLayout.getVisibility() == View.VISIBLE) {
                    BindCardFragment.this.bankTipLayout.setVisibility(View.GONE);
                }

                BindCardFragment.this.updateNextButton();

            }
        });
        bankPicker.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Acts only while a table request is pending (status 1). It marks both tables failed so that
     * late messages cannot show the form, then shows the error layout.
     */
    protected void handleBankLoadError() {
        if (bankBinStatus == 1 || bankListStatus == 1) {
            bankBinStatus = -1;
            bankListStatus = -1;
            loadingDialog.dismiss();
            showNetworkError();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        setCanCheckWealth(false);
        // The view is inflated only once. On later calls it is detached from its old parent,
        // because a view cannot be added to a second parent while it still has one.
        if (payMoney == null) {

            payMoney = inflater.inflate(R.layout.bindcard_fragment, container, false);
            initViews();

        }

        ViewGroup parent = (ViewGroup) payMoney.getParent();
        if (parent != null) {
            parent.removeView(payMoney);
        }

        return payMoney;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // The keyboard stays hidden when the screen opens, so the first card field focus does not
        // pop it up.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }

    public void setHandler(Handler handler) {
        this.uiHandler = handler;
    }

    /**
     * Message codes: 1001 SMS sent; 1014 voice call placed; 1012 and 1013 need no action; 1015
     * needs a captcha; 1002 re-enables get-code and shows any tip it carries; 1003 and 1005 a
     * table loaded; 1004 and 1006 a
     * table failed; 1016 verification failed with a help page.
     */
    @Override
    protected void onMessage(Message msg) {
        // Drops the captcha dialog reference once a code is sent, then starts the default
        // countdown on the get-code button.
        if (msg.what == 1001) {
            showToast("验证码已发送到您手机");
            if (captchaDialog != null) {
                captchaDialog.dismiss();
                captchaDialog = null;
            }
            codeCountDown.start(getCodeButton);
        }
        else if (1014 == msg.what) {

            if (captchaDialog != null) {
                captchaDialog.dismiss();
                captchaDialog = null;
            }
        }
        else if (msg.what == 1012 || 1013 == msg.what) {
            // nothing to do
        }
        else if (msg.what == 1015) {

            downloadBankImage();

        }
        else if (msg.what == 1002) {
            if (!codeCountDown.isCounting()) {
                getCodeButton.setEnabled(true);
            }
            if (msg.obj != null) {
                tipDialog = new CommonAlertDialog(activity, "提示", msg.obj.toString(), "我知道了");
                tipDialog.show();
            }
        }
        else if (msg.what == 1007) {

            verificationCodeInput.setText("");
            String tip = msg.obj.toString();
            tipDialog = new CommonAlertDialog(activity, "提示", tip, "我知道了");
            tipDialog.show();
            getCodeButton.setEnabled(true);
        }
        else if (1008 == msg.what) {
            if (captchaDialog != null) {
                captchaDialog.dismiss();
            }
            verificationCodeInput.setText("");
            String tip = msg.obj.toString();
            showDialog("温馨提示", tip, "转账方式", "取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    requestPayMoney();
                    DialogUtils.dismissDialog();
                }
            });
        }
        else if (1009 == msg.what) {
            if (captchaDialog != null) {
                captchaDialog.dismiss();
            }
            verificationCodeInput.setText("");
            String tip = msg.obj.toString();
            showDialog("温馨提示", tip, "转账方式", "取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    requestPayMoneyOldUser();
                    DialogUtils.dismissDialog();
                }
            });
        }
        else if (msg.what == 1004) {
            loadingDialog.dismiss();
            showNetworkError();
        }
        else if (msg.what == 1003) {
            checkBankDataLoaded();
        }
        else if (msg.what == 1006) {
            loadingDialog.dismiss();
            showNetworkError();
        }
        else if (msg.what == 1005) {
            checkBankDataLoaded();
        }
        else if (msg.what == 1010) {
            updateNextButton();
        }
        else if (msg.what == 1016) {
            showOptionDialog("温馨提示", msg.obj.toString(), "取消", "查看解决方案", new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(activity, CommonWebActivity.class);
                    intent.putExtra("url", solutionUrl);
                    intent.putExtra("title", solutionTitle);
                    startActivity(intent);
                    DialogUtils.dismissDialog();

                }
            });
        }
    }

    /**
     * Decodes the downloaded file into a bitmap and passes it to the captcha dialog if one exists,
     * then allows new downloads.
     */
    @Override
    protected void onDownloadFailed(File file) {
        if (captchaDialog != null) {
            captchaDialog.showCaptcha(BitmapFactory.decodeFile(file.getAbsolutePath()));
        }

        downloading = false;
    }

    @Override
    public void onCodeError(String taskId, String code, boolean retry) {

    }

    /**
     * Clears the flag so the next 1015 message can start a new download.
     */
    @Override
    protected void onDownloadError(String taskId) {
        downloading = false;
    }

    /**
     * Matches the typed digits against the bank BIN table on a worker thread and posts every view
     * change through uiHandler. While one match is running, matchingBank makes later calls return
     * at once, so a keystroke made during a scan is not matched until the next text change
     * arrives.
     */
    protected synchronized void matchBankByCardNo(String cardNo) {
        if (matchingBank) {
            return;
        }

        // Spaces are removed again here, since the method is protected and may receive formatted
        // text.
        final String plainCardNo = cardNo.replaceAll(" ", "");
        final int length = plainCardNo.length();

        if (length > 2) {
            matchingBank = true;
            new Thread(new Runnable() {
                @Override
                public void run() {

                    // Only the bucket for the first digit is searched. For example, "622848123"
                    // looks under "6".
                    String key = plainCardNo.substring(0, 1);
                    ArrayList<BankBinModel> list = bankBinMap.get(key);
                    if (list == null) {
                        // no bank bins start with this digit
                        list = new ArrayList<BankBinModel>();
                        selectedBank = null;
                    }
                    // A BIN matches when it equals the whole input (same length) or is a prefix of
                    // it. For example, BIN "622848" matches "622848" and "6228481" but not
                    // "62284". The scan stops at the first match whose bank id is in bankMap.
                    for (BankBinModel bean : list) {
                        // Each iteration clears selectedBank, so after a non-empty scan it is
                        // non-null only when a break found a bank.
                        selectedBank = null;
                        final String startCode = bean.getCode();
                        if (length == startCode.length()) {
                            if (startCode.equals(plainCardNo)) {
                                String bankId = bean.getBankId();
                                if (bankMap.get(bankId) == null) {
                                    continue;
                                }
                                selectedBank = bankMap.get(bankId);
                                break;
                            }
                        }
                        else if (plainCardNo.startsWith(startCode)) {

                            String bankId = bean.getBankId();
                            if (bankMap.get(bankId) == null) {
                                continue;
                            }
                            selectedBank = bankMap.get(bankId);
                            break;
                        }
                    }

                    if (selectedBank != null) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {

                                updateBankInfo();
                                if (!cardMatched) {
                                    setBankSectionVisible(true);
                                }
                            }
                        });
                    }
                    else {

                        // With no match, 15 or more digits also show the no-match tip unless the
                        // user dismissed it; shorter input only hides the bank section.
                        if (plainCardNo.length() >= 15) {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {

                                    setBankSectionVisible(false);

                                    if (!bankTipDismissed) {
                                        bankTipLayout.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                        }
                        else {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {

                                    setBankSectionVisible(false);
                                }
                            });
                        }
                    }
                    // Cleared only at the end of the worker, so calls during the scan return
                    // early.
                    matchingBank = false;
                }
            }).start();
        }
        else {
            // Input of two or fewer digits is handled on the calling thread without starting a
            // worker.
            setBankSectionVisible(false);
            resetBankInfo();
            bankTipLayout.setVisibility(View.GONE);
        }
    }

    public boolean isDigits(String str) {

        // The pattern also matches the empty string, so "" counts as digits.
        Pattern pattern = Pattern.compile("[0-9]*");
        java.util.regex.Matcher m = pattern.matcher(str);
        return m.matches();
    }

    @Override
    public void onCodeSent() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume and onPause set the same fixed label as the analytics user id.
        AnalyticsFacade.setUserId("开户流程3/3");
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsFacade.setUserId("开户流程3/3");
    }

    @Override
    public void onDestroy() {
        // The countdown is cancelled before the base class destroys the fragment.
        codeCountDown.cancel();
        super.onDestroy();
    }
}
