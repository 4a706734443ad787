/*
 * A settings tab that shows navigation entries, an account-completion prompt, one of three "fa"
 * panels, the app version and an update check. Network callbacks write the static
 * UserSession.userInfo and UserSession.userStatus. They then post handler messages or call view
 * methods that read those same fields. onCreateView must run before onRefresh2, onTokenInvalid or
 * onMessage, because it binds every view and reads currentVersionCode. UserSession.userInfo must
 * already be non-null when the view is created, since several methods dereference it without a
 * check.
 */
package com.elravo.ifa.app.standard.ui.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.UserSession;
import com.elravo.ifa.app.standard.AppConfig2;
import com.elravo.ifa.app.standard.model.UpdateModel;
import com.elravo.ifa.app.standard.model.UserInfoModel;
import com.elravo.ifa.app.standard.model.UserStatusModel;
import com.elravo.ifa.app.standard.stats.AnalyticsFacade;
import com.elravo.ifa.app.standard.ui.CommonWebActivity;
import com.elravo.ifa.app.standard.ui.account.BindCardValidateActivity;
import com.elravo.ifa.app.standard.ui.account.NewRegisterActivity;
import com.elravo.ifa.app.standard.ui.update.UpdateDialog;
import com.elravo.ifa.app.standard.ui.view.RoundImageView;
import com.elravo.king.framework.app.BaseFragment;
import com.elravo.king.framework.log.LogUtil;
import com.elravo.king.framework.image.ImageUtils;
import com.elravo.king.framework.util.AppInfo;
import com.elravo.king.framework.util.AppPrefs;
import com.elravo.king.framework.util.CommonUtil;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.JsonUtils;
import com.elravo.king.framework.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The inflated view tree is cached in rootView across view recreations, so its widgets and
 * listeners are bound only once per fragment instance.
 */
public class SettingFragment extends BaseFragment {

    private Button financialBtn;
    private View helpCenterBtn;
    private LinearLayout securityBtn;
    private View aboutUsBtn;
    private View suggestBtn;
    private View contactBtn;
    private LinearLayout contactLinear;
    private RelativeLayout haveBtn;
    private View rootView;

    private RoundImageView portraitImg;

    private View applyFaPanel;
    private View contactFaPanel;
    private View waitFaPanel;
    private TextView faNameTxt;
    private View contactFaBtn;
    private TextView imperfectInfoTxt;

    private TextView versionNameTxt;
    private View checkUpdatePanel;
    private TextView checkUpdateNewTxt;
    /**
     * The installed version code as a string, filled in onCreateView. It is sent in the update
     * request, parsed in onRefresh2 and saved as the seen version when the server reports nothing
     * newer.
     */
    private String currentVersionCode;
    private String versionName;

    /**
     * Package-visible; holds the array that CommonUtil.parseResult returns for the last batch
     * request. Index 0 is checked for login expiry, and index 1 is a message shown with index 2 as
     * its code.
     */
    String[] batchResults;

    private TextView servicePhoneTxt;

    /**
     * Overrides the base check: it hides any open message dialog and then always reports false.
     */
    @Override
    protected boolean isNetworkConnected() {
        hideMessageDialog();
        return false;
    }

    /**
     * Asks the server for user info. If the info says it is incomplete ("0") and no status is
     * cached yet, it first fires a separate status request; the two run independently and neither
     * waits for the other.
     */
    public void loadUserInfo() {

        if ("0".equals(UserSession.userInfo.getUserInfoIsComplete()) && UserSession.userStatus == null) {
            loadUserStatus();
        }
        String requestBody = JsonRpc.buildRequest("1", "user.get_user_info", new HashMap<String, String>(1));
        execute(new MapRequestTask(requestBody, false, false) {

            @SuppressWarnings("unchecked")
            @Override
            protected void onResult(Map<?, ?> result) {

                // The request's "result" entry is mapped to a UserInfoModel. A null mapping leaves
                // the session and preferences untouched and sends no message.
                UserInfoModel newModel = JsonUtils.fromJson(result.get("result"), UserInfoModel.class);
                if (newModel != null) {
                    UserSession.userInfo = newModel;
                    if (UserSession.userInfo != null) {
                        // Each of the three logo sizes is stored in preferences even when empty.
                        // An image is preloaded only for a non-empty URL, so an empty string
                        // clears the stored icon without a load.
                        AppPrefs.setStudioIconSmall(getActivity(), UserSession.userInfo.getLogoSmall());
                        if (!TextUtils.isEmpty(UserSession.userInfo.getLogoSmall())) {
                            ImageUtils.preload(getActivity(), UserSession.userInfo.getLogoSmall());
                        }
                        AppPrefs.setStudioIconMedium(getActivity(), UserSession.userInfo.getLogoMedium());
                        if (!TextUtils.isEmpty(UserSession.userInfo.getLogoMedium())) {
                            ImageUtils.preload(getActivity(), UserSession.userInfo.getLogoMedium());
                        }
                        AppPrefs.setStudioIconBig(getActivity(), UserSession.userInfo.getLogoBig());
                        if (!TextUtils.isEmpty(UserSession.userInfo.getLogoBig())) {
                            ImageUtils.preload(getActivity(), UserSession.userInfo.getLogoBig());
                        }
                    }
                    // Any value other than "1", null included, wipes the cached "bindcardinfo"
                    // preference, so stale card data does not outlive the unbound state.
                    if (!"1".equals(UserSession.userInfo.isBindBankCard)) {
                        AppPrefs.setString(getActivity(), "bindcardinfo", "");
                    }

                    // The raw result is persisted as text before message 3 is sent, so whatever
                    // handles that message sees the stored copy.
                    AppPrefs.setUserInfo(getActivity().getApplicationContext(), result.get("result").toString());
                    sendEmptyMessage(3);
                }
            }
        });
    }

    /**
     * Handles the two outcomes that checkUpdate3 posts: 1000 means no newer version, and 1001
     * carries an UpdateModel.
     */
    @Override
    protected void onMessage(Message msg) {
        if (1000 == msg.what) {
            this.showToast("已经是最新版本");
            // Storing the current code as the seen version makes onRefresh2 compare equal values
            // and keep the new marker hidden.
            AppPrefs.setUpdateVersion(getActivity().getApplicationContext(), currentVersionCode);
            checkUpdateNewTxt.setVisibility(View.INVISIBLE);
        } else if (1001 == msg.what) {
            UpdateModel newVersion = (UpdateModel) msg.obj;

            // Only the exact string "1" makes the dialog forced; null or any other value gives an
            // optional dialog.
            boolean isForce = "1".equals(newVersion.isForced);
            checkUpdateNewTxt.setVisibility(View.VISIBLE);
            AppPrefs.setUpdateVersion(getActivity().getApplicationContext(), newVersion.versionCode);
            // The server's version code is saved before the dialog opens, so the new marker stays
            // visible on later refreshes until a check reports nothing newer.
            new UpdateDialog(getActivity(), newVersion.version + ")", newVersion.message,
                    newVersion.url, isForce, newVersion.versionCode, false).show();
        }
    }

    /**
     * Sets the account-completion prompt from the cached status and dereferences
     * UserSession.userStatus without a null check, so callers must ensure it exists. The checks
     * run in a fixed order: trade password, then the bank binding values "0", "6", "7" and "-1",
     * then ID-card validity. The first match wins.
     */
    @Override
    public void onTokenInvalid() {

        // A "0" here wins over every later field. For example, with no trade password and a bound
        // card, the generic open-account prompt is still shown.
        if ("0".equals(UserSession.userStatus.getIsSetTradePassword())) {
            imperfectInfoTxt.setVisibility(View.VISIBLE);
            imperfectInfoTxt.setText("完善开户信息");
        } else {
            if ("0".equals(UserSession.userStatus.getIsBindBank())) {
                if ("0".equals(UserSession.userStatus.getIsPayMoney())) {
                    imperfectInfoTxt.setVisibility(View.VISIBLE);
                    imperfectInfoTxt.setText("完善开户信息");

                } else {
                    imperfectInfoTxt.setVisibility(View.VISIBLE);
                    imperfectInfoTxt.setText("完善开户信息".toString());
                }

            } else {
                // The bind-bank values "6", "7" and "-1" all show the same prompt text here; they
                // differ only in what the click handler does.
                if ("6".equals(UserSession.userStatus.getIsBindBank())) {
                    imperfectInfoTxt.setVisibility(View.VISIBLE);
                    imperfectInfoTxt.setText("完善开户信息".toString());
                } else {
                    if ("7".equals(UserSession.userStatus
                            .getIsBindBank())) {
                        imperfectInfoTxt.setVisibility(View.VISIBLE);
                        imperfectInfoTxt.setText("完善开户信息".toString());
                    } else {
                        if ("-1".equals(UserSession.userStatus
                                .getIsBindBank())) {
                            imperfectInfoTxt.setVisibility(View.VISIBLE);
                            imperfectInfoTxt.setText("完善开户信息".toString());
                        } else {
                            // ID-card validity is reached only when none of the bind-bank values
                            // above matched.
                            if ("0".equals(UserSession.userStatus
                                    .getIsSetIdCardValidity())) {
                                imperfectInfoTxt.setVisibility(View.VISIBLE);
                                imperfectInfoTxt.setText("设置证件有效期");
                            } else {
                                if ("2".equals(UserSession.userStatus
                                        .getIsSetIdCardValidity())) {
                                    // Status "2" keeps the prompt visible but with empty text. Any
                                    // other validity value hides it entirely with GONE, which
                                    // frees its layout space.
                                    imperfectInfoTxt.setVisibility(View.VISIBLE);
                                    imperfectInfoTxt.setText("");
                                } else {
                                    imperfectInfoTxt.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                }

            }
        }


    }

    /**
     * The boolean extra is also set by the account-completion entries below; the receiving
     * activity reads it.
     */
    public void openFinancial() {
        Intent intent = new Intent(getActivity(), SettingFinancialActivity.class);
        intent.putExtra("new_regisier_agoactivity", true);
        startActivity(intent);
    }

    public void openSecurity() {
        startActivity(new Intent(getActivity(), SettingSecurityActivity.class));
    }

    /**
     * The help-center and about-us entries share CommonWebActivity and differ only in the
     * configured URL. Each passes an empty title.
     */
    public void openHelpCenter() {
        Intent intent = new Intent(getActivity(), CommonWebActivity.class);
        intent.putExtra("url", AppConfig2.helpCenterUrl);
        intent.putExtra("title", "");
        startActivity(intent);
    }

    public void openAboutUs() {
        Intent intent = new Intent(getActivity(), CommonWebActivity.class);
        intent.putExtra("url", AppConfig2.aboutUsUrl);
        intent.putExtra("title", "");
        startActivity(intent);
    }

    public void openSuggest() {
        startActivity(new Intent(getActivity(), SettingSuggestActivity.class));
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in and needs no call permission.
     * Unlike callFaService, this call is not wrapped in a try block.
     */
    public void callCustomerService() {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(""
                + UserSession.userInfo.customServiceTel));
        startActivity(intent);
    }

    /**
     * An exception from starting the dialer is caught and logged, so the screen stays up if no
     * activity can handle the intent.
     */
    public void callFaService() {
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(""
                    + UserSession.userInfo.faPhone));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends the current version code with fixed "from" and "source" values to the update endpoint,
     * then turns the reply into message 1000 or 1001 for onMessage.
     */
    public void checkUpdate3() {

        HashMap<String, String> param = new HashMap<String, String>(3);
        param.put("version", currentVersionCode);
        param.put("from", "ANDROID");
        param.put("source", "1");

        String requestBody = JsonRpc.buildRequest("1", "etc.update_interface", param);

        execute(new MapRequestTask(requestBody) {

            @Override
            protected void onResult(Map<?, ?> result) {
                hideProgressDialog();
                UpdateModel newVersion = JsonUtils.fromJson(result.get("result"),
                        UpdateModel.class);
                if (newVersion != null) {
                    // Any isUpdate value other than "0", null included, counts as an available
                    // update and posts the model with message 1001.
                    if (!"0".equals(newVersion.isUpdate)) {
                        postMessage(1001, newVersion);
                    } else {
                        sendEmptyMessage(1000);
                    }
                } else {
                    // A reply that cannot be mapped is treated the same as "no update", so the
                    // user sees the up-to-date toast.
                    sendEmptyMessage(1000);
                }
            }

        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Fetches only the user status. On success it replaces the session status and sends message
     * 8001; a null mapping changes nothing.
     */
    public void loadUserStatus() {
        String requestBody = JsonRpc.buildRequest("1", "user.get_user_status",
                new HashMap<String, String>(1));

        execute(new MapRequestTask(requestBody) {

            @SuppressWarnings("unchecked")
            @Override
            protected void onResult(Map<?, ?> result) {

                hideProgressDialog();
                UserStatusModel newModel = JsonUtils.fromJson(
                        result.get("result"), UserStatusModel.class);
                if (newModel != null) {
                    UserSession.userStatus = newModel;
                    LogUtil.debug("", UserSession.sessionState + "");
                    sendEmptyMessage(8001);
                }
            }
        });
    }

    /**
     * Inflates and binds the layout only on the first call. Every call then reloads user info,
     * refreshes the account prompt when a status is cached, and redraws the version marker and the
     * "fa" panels.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                              @Nullable Bundle savedInstanceState) {
        // Reusing rootView keeps the same widget references and listeners across view recreations
        // instead of inflating a second tree.
        if (rootView == null) {

            rootView = inflater.inflate(R.layout.settingfragment, container,
                    false);
            financialBtn = (Button) rootView
                    .findViewById(R.id.setting_financial_btn);
            helpCenterBtn = rootView
                    .findViewById(R.id.setting_helpcenter_btn);
            aboutUsBtn = rootView.findViewById(R.id.setting_aboutus_btn);
            suggestBtn = rootView.findViewById(R.id.setting_suggest_btn);
            contactBtn = rootView.findViewById(R.id.setting_contact_btn);
            contactLinear = (LinearLayout) rootView
                    .findViewById(R.id.setting_contactLinear);
            haveBtn = (RelativeLayout) rootView.findViewById(R.id.setting_have_btn);
            securityBtn = (LinearLayout) rootView
                    .findViewById(R.id.setting_security_btn);

            securityBtn.setOnClickListener(clickListener);
            financialBtn.setOnClickListener(clickListener);
            helpCenterBtn.setOnClickListener(clickListener);
            aboutUsBtn.setOnClickListener(clickListener);
            suggestBtn.setOnClickListener(clickListener);
            contactBtn.setOnClickListener(clickListener);
            haveBtn.setOnClickListener(clickListener);

            portraitImg = (RoundImageView) rootView
                    .findViewById(R.id.portrait_img);

            applyFaPanel = rootView
                    .findViewById(R.id.setting_apply_fa_panel);
            contactFaPanel = rootView
                    .findViewById(R.id.setting_contact_fa_panel);
            waitFaPanel = rootView.findViewById(R.id.setting_wait_fa_panel);
            faNameTxt = (TextView) rootView
                    .findViewById(R.id.setting_fa_name_txt);
            contactFaBtn = rootView
                    .findViewById(R.id.setting_contact_fa_btn);
            contactFaBtn.setOnClickListener(clickListener);

            imperfectInfoTxt = (TextView) rootView
                    .findViewById(R.id.imperfect_information);
            imperfectInfoTxt.setOnClickListener(this.clickListener);
            versionNameTxt = (TextView) rootView
                    .findViewById(R.id.setting_version_name_tev);
            checkUpdatePanel = rootView
                    .findViewById(R.id.setting_check_update_panel);
            checkUpdateNewTxt = (TextView) rootView
                    .findViewById(R.id.setting_check_update_new_tev);
            servicePhoneTxt = (TextView) rootView
                    .findViewById(R.id.txt_service_phone);

            checkUpdatePanel.setOnClickListener(this.clickListener);

            // currentVersionCode is set here, so checkUpdate3, onRefresh2 and onMessage all depend
            // on this branch having run first.
            currentVersionCode = AppInfo.getVersionCode(getActivity());
            versionName = AppInfo.getVersionName(getActivity());
            versionNameTxt.setText("" + versionName);

            // A null or empty service number shows an empty label instead of the text "null".
            if (!StringUtils.isEmpty(UserSession.userInfo.customServiceTel)) {
                servicePhoneTxt
                        .setText("" + UserSession.userInfo.customServiceTel);

            } else {
                servicePhoneTxt.setText("");
            }
        }

        // A cached view may still be attached to the previous container. Android throws if a view
        // that has a parent is added again, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        // The user-info request runs on every view creation; its result arrives later and does not
        // block returning the view.
        loadUserInfo();
        // The guard keeps onTokenInvalid from dereferencing a null status before any status
        // request has finished.
        if (UserSession.userStatus != null) {
            onTokenInvalid();
        }

        // The panels are drawn from the session data already cached, not from the request just
        // started.
        onRefresh2();

        return rootView;
    }

    /**
     * Shows the new-version marker when the stored update code is numerically greater than the
     * installed one. It then picks exactly one of the apply, contact or wait panels from the
     * user's "fa" fields.
     */
    @Override
    public void onRefresh2() {
        int upstr = 0;
        int cs = 0;

        String updateFlag = AppPrefs.getUpdateVersion(getActivity().getApplicationContext());
        // Both parses share one try block. If the stored flag is not a number, both values stay 0
        // and the marker is hidden. If only the installed code fails to parse, cs stays 0 and any
        // positive stored code shows it.
        try {
            upstr = Integer.parseInt(updateFlag);
            cs = Integer.parseInt(currentVersionCode);
        } catch (Exception e) {
        }

        // For example, a stored "42" against an installed "40" gives 42 > 40 and shows the marker.
        // A stored "40" against "40" hides it, with INVISIBLE keeping its space.
        if (upstr > cs) {
            checkUpdateNewTxt.setVisibility(View.VISIBLE);
        } else {
            checkUpdateNewTxt.setVisibility(View.INVISIBLE);
        }

        // The apply panel needs both applyFa "0" and an empty faId. A non-empty faId always shows
        // the contact panel whatever applyFa holds, and every remaining case shows the wait panel.
        if ("0".equals(UserSession.userInfo.applyFa)
                && StringUtils.isEmpty(UserSession.userInfo.faId)) {

            waitFaPanel.setVisibility(View.GONE);
            contactFaPanel.setVisibility(View.GONE);
            applyFaPanel.setVisibility(View.VISIBLE);
        } else if (!StringUtils.isEmpty(UserSession.userInfo.faId)) {

            // An empty name is shown as "--" so the label never collapses to nothing.
            String faName = UserSession.userInfo.faName;
            // 如果查询不到 faName 的 话
            if (StringUtils.isEmpty(faName)) {
                faName = "--";
            }
            faNameTxt.setText(faName);

            applyFaPanel.setVisibility(View.GONE);
            waitFaPanel.setVisibility(View.GONE);
            contactFaPanel.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(UserSession.userInfo.faAvatar)) {
                // faAvatar holds JSON text, not a URL. Only its "raw" field is loaded, and an
                // empty result skips the load, leaving the current portrait.
                String avatar = parseRawField(UserSession.userInfo.faAvatar);
                if (!TextUtils.isEmpty(avatar)) {
                    ImageUtils.loadImage(portraitImg, avatar);
                }
            }

        } else {
            applyFaPanel.setVisibility(View.GONE);
            contactFaPanel.setVisibility(View.GONE);
            waitFaPanel.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Returns the string under "raw" in a JSON object text. For example, {"raw":"a.png"} gives
     * "a.png". Empty input, text that is not JSON, or a missing key all give "", because
     * org.json's getString throws on a missing key and the exception is caught here.
     */
    private String parseRawField(String json) {
        String result = "";
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jObj = new JSONObject(json);
                result = jObj.getString("raw");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * One listener serves every clickable view, dispatching on the view id. Both the financial
     * button and the "have" row open the same financial screen.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.setting_financial_btn:
                    openFinancial();
                    break;
                case R.id.setting_security_btn:
                    openSecurity();
                    break;
                case R.id.setting_helpcenter_btn:
                    openHelpCenter();
                    break;
                case R.id.setting_aboutus_btn:
                    openAboutUs();
                    break;
                case R.id.setting_suggest_btn:
                    openSuggest();
                    break;
                case R.id.setting_contact_btn:
                    // 客服
                    callCustomerService();
                    break;
                case R.id.setting_check_update_panel:
                    checkUpdate3();
                    break;
                case R.id.setting_contact_fa_btn:
                    callFaService();
                    break;
                // 部分开户
                case R.id.imperfect_information:
                    // The whole account-completion branch does nothing until a status has been
                    // loaded.
                    if (UserSession.userStatus != null) {

                        // Follows the same order of checks as onTokenInvalid, so the action
                        // matches the text that the prompt currently shows.
                        if ("0".equals(UserSession.userStatus.getIsSetTradePassword())) {

                            Intent accountIntent = new Intent(getActivity(), NewRegisterActivity.class);
                            accountIntent.putExtra("newRegisterFLag", 7177);
                            accountIntent.putExtra("new_regisier_agoactivity", true);
                            startActivity(accountIntent);
                        } else {
                            // With no bank bound, the pay-money flag decides whether to restart
                            // registration with flag 7178 or go straight to card validation with
                            // the status's card number.
                            if ("0".equals(UserSession.userStatus.getIsBindBank())) {
                                if ("0".equals(UserSession.userStatus.getIsPayMoney())) {
                                    Intent bindBankCardIntent = new Intent(getActivity(), NewRegisterActivity.class);
                                    bindBankCardIntent.putExtra("newRegisterFLag", 7178);
                                    bindBankCardIntent.putExtra("new_regisier_agoactivity", true);
                                    startActivity(bindBankCardIntent);
                                } else {
                                    Intent intent = new Intent(getActivity(), BindCardValidateActivity.class);
                                    intent.putExtra("new_regisier_agoactivity", true);
                                    intent.putExtra("bank_num", UserSession.userStatus.getBankCardNo());
                                    startActivity(intent);
                                }

                            } else {
                                if ("6".equals(UserSession.userStatus.getIsBindBank())) {
                                    Intent bindBankCardIntent = new Intent(getActivity(), NewRegisterActivity.class);
                                    bindBankCardIntent.putExtra("newRegisterFLag", 7178);
                                    bindBankCardIntent.putExtra("new_regisier_agoactivity", true);
                                    startActivity(bindBankCardIntent);
                                } else {
                                    // For value "7", a server call with no parameters is made
                                    // first. Validation opens in its result callback, whatever the
                                    // result contains.
                                    if ("7".equals(UserSession.userStatus
                                            .getIsBindBank())) {

                                        String requestBody = JsonRpc.buildRequest("1", "user.bind_bank_card_pay_me_money",
                                                new HashMap<String, String>(0));

                                        execute(new MapRequestTask(
                                                requestBody, true) {

                                            @Override
                                            protected void onResult(
                                                    Map<?, ?> result) {

                                                // Card validation receives the card number from the
                                                // status model, while the "-1" branch below reads
                                                // the number from the user-info model instead.
                                                Intent intent = new Intent(
                                                        getActivity(),
                                                        BindCardValidateActivity.class);
                                                intent.putExtra("bank_num",
                                                        UserSession.userStatus.getBankCardNo());
                                                intent.putExtra("new_regisier_agoactivity", true);
                                                startActivity(intent);

                                                hideMessageDialog();
                                            }
                                        });

                                    } else {
                                        if ("-1".equals(UserSession.userStatus
                                                .getIsBindBank())) {

                                            String bankCardStr = "xxxx";
                                            try {
                                                // Takes the last four characters, for example
                                                // "6222001234" gives "1234". A null number or one
                                                // shorter than four throws, and the exception is
                                                // caught, leaving the "xxxx" placeholder in the
                                                // message.
                                                bankCardStr = UserSession.userInfo.bankCardNo
                                                        .substring(
                                                                UserSession.userInfo.bankCardNo
                                                                        .length() - 4,
                                                                UserSession.userInfo.bankCardNo
                                                                        .length());
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            showTitledMessage(
                                                    "",
                                                    "您更换的银行卡（尾号"
                                                            + bankCardStr + "",
                                                    "");
                                        } else {

                                            // Validity values "0" and "2" both open the security
                                            // screen. Any other value only hides the prompt and
                                            // opens nothing.
                                            if ("0".equals(UserSession.userStatus
                                                    .getIsSetIdCardValidity())) {
                                                openSecurity();
                                            } else {
                                                if ("2".equals(UserSession.userStatus
                                                        .getIsSetIdCardValidity())) {
                                                    openSecurity();
                                                } else {
                                                    imperfectInfoTxt
                                                            .setVisibility(View.GONE);
                                                }
                                            }
                                        }
                                    }
                                }

                            }
                        }

                    }
                    break;
                case R.id.setting_have_btn:
                    openFinancial();
                    break;
            }
        }
    };

    /**
     * Each time the page becomes visible, it runs the update check, reports the page start to
     * analytics, and may refresh user data.
     */
    @Override
    public void onResume() {
        super.onResume();

        checkUpdate();
        AnalyticsFacade.onPageStart("");

        // Refreshes when preferences request it or when the completeness flag is anything but "1".
        // Null counts as incomplete, but userInfo itself must be non-null.
        if (AppPrefs.isNeedUserInfoAndStatus(getActivity())
                || !"1"
                .equals(UserSession.userInfo
                        .getUserInfoIsComplete())) {
            requestUserData();
        }
    }

    /**
     * Fetches user info and status together in one batch built by buildBatchRequest, then applies
     * each response on its own.
     */
    private void requestUserData() {
        String requestBody = buildBatchRequest();
        execute(new JsonRequestTask(requestBody, false) {

            @Override
            protected void onFailure() {
                super.onFailure();
            }

            @Override
            protected void onResult(List<JSONObject> results) {
                String info;
                hideProgressDialog();
                try {
                    // Batch-level outcomes are checked before any single response is applied. An
                    // expired login returns at once, and a non-blank message is shown instead of
                    // applying either result.
                    batchResults = CommonUtil.parseResult(results);
                    if (handleLoginExpired(batchResults[0])) {
                        return;
                    }

                    if (!StringUtils.isBlank(batchResults[1])) {
                        info = batchResults[1];
                        showMessageByCode(batchResults[2], info);
                    } else {
                        for (JSONObject json : results) {

                            // Responses are told apart by an integer read from each JSON object,
                            // not by their position in the list. Values other than 1003 and 1004
                            // are ignored.
                            switch (json.getInt("")) {
                                case 1003:
                                    String stateJsonStr = json.optString("result");
                                    UserStatusModel newStateModel = JsonUtils
                                            .fromJson(stateJsonStr,
                                                    UserStatusModel.class);
                                    // A status response that cannot be mapped leaves the previous
                                    // session status in place and sends no 8001 message.
                                    if (newStateModel != null) {
                                        UserSession.userStatus = newStateModel;
                                        sendEmptyMessage(8001);
                                    }

                                    break;
                                case 1004:
                                    String jsonStr = json.optString("result");
                                    hideProgressDialog();
                                    UserInfoModel newModel = JsonUtils
                                            .fromJson(jsonStr,
                                                    UserInfoModel.class);
                                    if (newModel != null) {
                                        UserSession.userInfo = newModel;
                                        // This mirrors loadUserInfo: the "bindcardinfo" preference
                                        // is cleared and the info text stored before message 3.
                                        // The logo preferences are not updated on this path.
                                        if (!"1"
                                                .equals(UserSession.userInfo.isBindBankCard)) {
                                            AppPrefs.setString(getActivity(), "bindcardinfo", "");
                                        }

                                        AppPrefs.setUserInfo(
                                                        getActivity(),
                                                        jsonStr);
                                        sendEmptyMessage(3);
                                    }

                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A JSONException from parsing or from reading a response's integer abandons
                    // the remaining responses and sends message 5. Responses already applied stay
                    // in the session.
                    sendEmptyMessage(5);
                }
            }


        });
    }

    /**
     * The three lists are matched by index, so query id 1004 goes with user.get_user_info and 1003
     * with user.get_user_status. Adding a call means appending to all three in the same position.
     */
    private String buildBatchRequest() {
        List<String> queryIds = new ArrayList<String>(2);
        queryIds.add("1004");
        queryIds.add("1003");

        List<String> methods = new ArrayList<String>(2);
        methods.add("user.get_user_info");
        methods.add("user.get_user_status");

        // Both parameter maps are sent empty; the capacities given only size the maps.
        List<Map<String, String>> params = new ArrayList<Map<String, String>>(2);
        params.add(new HashMap<String, String>(1));
        params.add(new HashMap<String, String>(4));

        return JsonRpc.buildBatchRequest(queryIds, methods, params);
    }

    /**
     * Ends the analytics page session that onResume started, using the same empty page name.
     */
    @Override
    public void onPause() {
        super.onPause();

        AnalyticsFacade.onPageEnd("");
    }
}
