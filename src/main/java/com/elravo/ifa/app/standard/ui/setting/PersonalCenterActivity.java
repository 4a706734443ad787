/*
 * Personal-center screen: it shows the user's name, member level, advisor, bank-card state,
 * risk-test result, professional-investor status, app version and service phone, and routes each
 * tap to another screen or a prompt. loadUserInfo fetches user status and user info in one batch
 * request and stores the parsed models in the static UserSession fields. onMessageReady then reads
 * those fields to set what is visible and what text is shown. A single clickListener switches on
 * the view id, and the bank-card and professional-investor items branch on string status codes
 * from UserSession. checkUpdate and handleOtherMessage drive the version check, and logout clears
 * the session and preferences before opening the login screen.
 */
package com.elravo.ifa.app.standard.ui.setting;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.elravo.ifa.app.standard.AppConfig;
import com.elravo.ifa.app.standard.AppConfig2;
import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.UserSession;
import com.elravo.ifa.app.standard.model.UpdateModel;
import com.elravo.ifa.app.standard.model.UserInfoModel;
import com.elravo.ifa.app.standard.model.UserStatusModel;
import com.elravo.ifa.app.standard.photo.image.PhotoSelectionState;
import com.elravo.ifa.app.standard.piwik.PiwikTracking;
import com.elravo.ifa.app.standard.service.ApkDownLoadService;
import com.elravo.ifa.app.standard.stats.AnalyticsFacade;
import com.elravo.ifa.app.standard.ui.CommonWebActivity;
import com.elravo.ifa.app.standard.ui.VisitWebActivity;
import com.elravo.ifa.app.standard.ui.account.BindCardActivity;
import com.elravo.ifa.app.standard.ui.account.IdCardConfirmActivity;
import com.elravo.ifa.app.standard.ui.account.LoginIndexActivity;
import com.elravo.ifa.app.standard.ui.account.PrivateIndexActivity;
import com.elravo.ifa.app.standard.ui.account.PrivateReviewActivity;
import com.elravo.ifa.app.standard.ui.account.TradePasswordActivity;
import com.elravo.ifa.app.standard.ui.professional.ProfessionalSelfActivity;
import com.elravo.ifa.app.standard.ui.professional.institution.InstitutionIndexActivity;
import com.elravo.ifa.app.standard.ui.update.UpdateDialog;
import com.elravo.king.activity.AppManager;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.util.AppPrefs;
import com.elravo.king.framework.util.CommonUtil;
import com.elravo.king.framework.util.DateUtils;
import com.elravo.king.framework.util.DialogUtils;
import com.elravo.king.framework.util.IntentUtil;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.JsonUtils;
import com.elravo.king.framework.util.StringUtils;
import com.elravo.king.framework.widget.CommonConfirmDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on inherited helpers (runInBackground, the request task classes, sendEmptyMessage,
 * uiHandler, the dialog and loading methods) and overrides onMessageReady, handleOtherMessage and
 * hasLocalData to plug this screen into them.
 */
public class PersonalCenterActivity extends BaseHeadActivity {
    /**
     * Filled by CommonUtil.parseResult on each load. Index 0 goes to handleErrorCode, index 1 is
     * an error message (blank when the call succeeded), and index 2 is passed along with that
     * message to showResultDialog.
     */
    String[] results;//userinfo

    private LinearLayout mainLayout;
    private LinearLayout accountLayout;
    private TextView userNameText;
    private ImageView userLevelIcon;
    private TextView userLevelSign;
    private RelativeLayout noIfaLayout;
    private TextView applyIfaText;
    private RelativeLayout applyIfaLayout;
    private LinearLayout myIfaLayout;
    private TextView ifaNameText;
    /**
     * unrecognizedLayout replaces the account, bank, risk-test and professional items when the
     * customer type is "9". myBankLayout is the bank-card entry routed by the my_bank case.
     */
    private LinearLayout myBankLayout, unrecognizedLayout;
    private TextView bankBindText;
    /**
     * Shown only when the bank-bind status is "6"; onMessageReady hides it for every other value,
     * including a null status model.
     */
    private TextView redPointText;
    private LinearLayout securityLayout;
    private LinearLayout riskTestLayout;
    private TextView riskLevelText;
    private View riskTestLine;
    private LinearLayout privatePlacementLayout;
    /**
     * Receives the text built by getPrivateInvestorStatusText, which falls back to "--" when no
     * status applies.
     */
    private TextView privatePlacementWarnText;
    private ImageView rightArrowImage;

    private LinearLayout helpCenterLayout, aboutUsLayout, suggestLayout;// 帮助中心、关于我们、意见反馈

    private LinearLayout contactLayout;// 联系客服Item

    private TextView serviceTelText;// 客服电话 显示

    private LinearLayout logoutLayout;// 退出登录

    private View checkUpdatePanel;// 版本号panel

    private TextView newVersionText;// 有新版本标志

    private TextView versionNameText;// 版本号
    /**
     * versionCode is the string form of the package's integer version code. It is compared in
     * onMessageReady, sent by checkUpdate, and saved as the known update version when the server
     * reports nothing newer.
     */
    private String versionCode, versionName;// 版本号、版本名称


    /**
     * Non-null only while the unfinished-risk-test prompt from the bank item is open. Each of its
     * buttons dismisses it and clears the field, so the next tap builds a fresh dialog.
     */
    private CommonConfirmDialog confirmDialog;

    /**
     * One listener is shared by every clickable item registered in initViews and
     * updatePrivateInfo. Status checks use "x".equals(value), so a null status string falls into
     * an else branch instead of throwing. UserSession.userInfo and UserSession.userStatus
     * themselves are dereferenced directly, so both must be non-null here.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.setting_account_btn://个人资料
                    openProfile();//用户资料
                    break;
                // The apply text and the apply layout lead to the same openApplyFa call.
                case R.id.go_apply_ifa: //申请fa
                    openApplyFa();
                    break;
                case R.id.user_apply_ifa: //申请fa
                    openApplyFa();
                    break;
                case R.id.user_my_ifa://我的理财师

                    PiwikTracking.trackEvent("pcenter", "myfa");
                    callFaPhone();
                    break;

                case R.id.risk_test_panel://风险评测

                    PiwikTracking.trackEvent("pcenter", "risktest");
                    // Only the exact value "1" counts as tested. Any other value, including null,
                    // opens the web risk test instead of the result page.
                    if ("1".equals(UserSession.userInfo.getIsTestRisk())) {//测过评测，进入风险
                        Intent intent = new Intent(PersonalCenterActivity.this, SettingMyRiskActivity.class);
                        startActivity(intent);
                    } else {// 没有做过风险评测
                        Intent intent = new Intent(PersonalCenterActivity.this, CommonWebActivity.class);
                        // An empty configured URL falls back to the built-in address. A null URL
                        // is not empty by this check and is passed through as is.
                        if ("".equals(AppConfig.riskEvaluationUrl)) {
                            intent.putExtra("url","https://static.wealth.example/appview/riskevaluation/index.html");
                        } else {
                            intent.putExtra("url",
                                    AppConfig.riskEvaluationUrl);
                        }
                        intent.putExtra("wherefrom", "PersonalCenterActivity");
                        intent.putExtra("title", "风险评测");
                        startActivity(intent);
                    }
                    break;
                case R.id.my_bank://我的绑卡

                    // Institution accounts ("2") are handled entirely in this block and leave
                    // onClick early, so they skip the risk-test and trade-password checks below. A
                    // bind status of "1" or "8" opens the card page, "6" asks for a trade-password
                    // reset, and anything else points the user to the advisor.
                    if ("2".equals(UserSession.userInfo.getNoahAccountType())) {//机构账户
                        if ("1".equals(UserSession.userStatus.getIsBindBank())) {// 成功绑卡
                            Intent intent = new Intent(PersonalCenterActivity.this, SettingMybankActivity.class);
                            startActivity(intent);
                        } else if ("8".equals(UserSession.userStatus.getIsBindBank())) {// 机构账户待解绑状态
                            Intent intent = new Intent(PersonalCenterActivity.this, SettingMybankActivity.class);
                            startActivity(intent);
                        } else if ("6".equals(UserSession.userStatus.getIsBindBank())) {// 待重设交易密码  线下做卡
                            showDialogWithButtons("提示",
                                    "因系统安全性升级，为保证您的账户安全，请重新设置交易密码", "取消", "设置交易密码",
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            DialogUtils.dismissDialog();
                                            Intent intent = new Intent(PersonalCenterActivity.this, TradePasswordActivity.class);
                                            intent.putExtra("pageStyleTag", 2);
                                            startActivity(intent);
                                        }
                                    });

                        } else {
                            showDialogWithButtons("提示",
                                    "请联系您的理财师，在线下完成绑卡。", "取消", "联系理财师",
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            DialogUtils.dismissDialog();
                                            callFaPhone();
                                        }
                                    });
                        }

                        // Ends onClick here, so the ordinary-account branches that follow never
                        // run for institution accounts.
                        return;
                    }

                    // From here on only non-institution accounts remain. Only the exact value "0"
                    // means untested; any other value, including null, is treated as tested.
                    if ("0".equals(UserSession.userInfo.getIsTestRisk())) {//用户没有做评测
                        // The first listener continues binding by calling loadRiskLevel. The
                        // second listener opens the web risk test.
                        confirmDialog = new CommonConfirmDialog(PersonalCenterActivity.this, "提示",
                                "您尚未完成风险测试，若继续绑定银行卡，将会默认您风险测试等级为安全型",
                                "继续绑卡", "风险测试",
                                new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {

                                        if (confirmDialog != null) {
                                            confirmDialog.dismiss();
                                            confirmDialog = null;
                                        }

                                        // loadRiskLevel submits a fixed default result and then
                                        // picks the trade-password or bind-card screen from the
                                        // current userStatus.
                                        loadRiskLevel();
                                    }

                                }, new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (confirmDialog != null) {
                                    confirmDialog.dismiss();
                                    confirmDialog = null;
                                }

                                // Fires the same event as the risk_test_panel item, so both entry
                                // points are counted under one event name.
                                PiwikTracking.trackEvent("pcenter", "risktest");
                                Intent intent = new Intent(PersonalCenterActivity.this, CommonWebActivity.class);
                                if ("".equals(AppConfig.riskEvaluationUrl)) {
                                    intent.putExtra("url","https://static.wealth.example/appview/riskevaluation/index.html");
                                } else {
                                    intent.putExtra("url",
                                            AppConfig.riskEvaluationUrl);
                                }
                                intent.putExtra("title", "风险评测");
                                intent.putExtra("wherefrom", "PersonalCenterActivity");
                                startActivity(intent);

                            }

                        });
                        confirmDialog.show();
                    } else {//用户已做评测
                        // With no trade password set: "6" prompts a reset, "8" opens the card
                        // page, and otherwise ID-card users ("1") go straight to setting a
                        // password while other ID types are sent to the advisor.
                        if ("0".equals(UserSession.userStatus.getIsSetTradePassword())) {//未设置交易密码
                            if ("6".equals(UserSession.userStatus.getIsBindBank())) {//线下卡
                                showDialogWithButtons("提示",
                                        "因系统安全性升级，为保证您的账户安全，请重新设置交易密码", "取消", "设置交易密码",
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                DialogUtils.dismissDialog();
                                                Intent intent = new Intent(PersonalCenterActivity.this, TradePasswordActivity.class);
                                                intent.putExtra("pageStyleTag", 2);
                                                startActivity(intent);
                                            }
                                        });
                            } else if ("8".equals(UserSession.userStatus.getIsBindBank())) {// "8"  待解绑
                                Intent intent = new Intent(PersonalCenterActivity.this, SettingMybankActivity.class);
                                startActivity(intent);
                            } else {
                                // An idType of "1" marks an ID-card user, who may continue online.
                                // Any other idType is told to bind offline through the advisor.
                                if ("1".equals(UserSession.userInfo.getIdType())) {//身份证用户
                                    Intent intent = new Intent(PersonalCenterActivity.this, TradePasswordActivity.class);
                                    intent.putExtra("pageStyleTag", 2);
                                    startActivity(intent);
                                } else {
                                    showDialogWithButtons("提示",
                                            "请联系您的理财师，在线下完成绑卡。", "取消", "联系理财师",
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    DialogUtils.dismissDialog();
                                                    callFaPhone();
                                                }
                                            }
                                    );
                                }
                            }


                        } else {//设置了交易密码
                            // With a trade password set: "0" opens card binding for ID-card users,
                            // "-1" shows the unverified-card notice, and "1" or "8" opens the card
                            // details. Any other value, including null, falls through to the
                            // bind-card page.
                            if ("0".equals(UserSession.userStatus.getIsBindBank())) {//没绑卡
                                if ("1".equals(UserSession.userInfo.getIdType())) {
                                    Intent intent = new Intent(PersonalCenterActivity.this, BindCardActivity.class);// 进入绑卡页面
                                    intent.putExtra("pageStyleTag", 2);
                                    startActivity(intent);
                                } else {
                                    showDialogWithButtons("提示",
                                            "请联系您的理财师，在线下完成绑卡。", "取消", "联系理财师",
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    DialogUtils.dismissDialog();
                                                    callFaPhone();
                                                }
                                            }
                                    );
                                }
                            } else if ("-1".equals(UserSession.userStatus.getIsBindBank())) {// "-1" 待验卡
                                // The default is kept when the card number is null or shorter than
                                // four characters, because substring or length then throws and the
                                // catch leaves "xxxx". Example: "62220212345678" has length 14, so
                                // substring(10, 14) gives "5678".
                                String tailNumber = "xxxx";
                                try {
                                    tailNumber = UserSession.userInfo.bankCardNo
                                            .substring(
                                                    UserSession.userInfo.bankCardNo
                                                            .length() - 4,
                                                    UserSession.userInfo.bankCardNo
                                                            .length());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                showTextDialog("提示",
                                        "您更换的银行卡（尾号" + tailNumber
                                                + "）未验证通过，请与理财师联系。", "我知道了");
                            } else if ("1".equals(UserSession.userStatus.getIsBindBank()) || "8".equals(UserSession.userStatus.getIsBindBank())) {//用户绑定了银行卡
                                Intent intent = new Intent(PersonalCenterActivity.this, SettingMybankActivity.class);//银行卡信息页面
                                startActivity(intent);
                            } else {
                                // Catch-all for bind states not matched above; it opens the
                                // bind-card page.
                                Intent intent = new Intent(PersonalCenterActivity.this, BindCardActivity.class);// 进入绑卡页面
                                intent.putExtra("pageStyleTag", 2);
                                startActivity(intent);
                            }
                        }

                    }
                    break;

                // Checks run in a fixed order: advisor bound, then risk test done, then card
                // state, and only then the professional-investor status model.
                case R.id.ll_private_placement:// 专业投资者布局

                    // With no advisor application ("0") and an empty advisor id, the user must
                    // bind an advisor first. The early return stops all later checks.
                    if ("0".equals(UserSession.userInfo.applyFa) && StringUtils.isEmpty(UserSession.userInfo.faId)) {// 还未绑定fa,没有申请FA
                        showDialogWithButtons("提示",
                                "请先绑定理财师", "取消", "去绑定",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        DialogUtils.dismissDialog();
                                        Intent intent = new Intent(PersonalCenterActivity.this, SettingFinancialActivity.class);
                                        // Sends the same entry flag as openApplyFa, so the advisor
                                        // page sees both routes alike.
                                        intent.putExtra("new_regisier_agoactivity", true);// 判断是由那儿进入到理财师绑定页面的
                                        startActivity(intent);

                                    }
                                });

                        return;
                    }

                    // Reached only once an advisor is applied for or bound. An untested user ("0")
                    // is sent to the web risk test before anything else.
                    if ("0".equals(UserSession.userInfo.getIsTestRisk())) {//用户没有做评测
                        showDialogWithButtons("提示", "如需进行专业投资者认定，请先进行风险测试，并绑定银行卡",
                                "取消", "风险测试", new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        DialogUtils.dismissDialog();
                                        Intent intent = new Intent(PersonalCenterActivity.this, CommonWebActivity.class);
                                        if ("".equals(AppConfig.riskEvaluationUrl)) {
                                            intent.putExtra("url",
                                                    "https://static.wealth.example/appview/riskevaluation/index.html");
                                        } else {
                                            intent.putExtra("url",
                                                    AppConfig.riskEvaluationUrl);
                                        }
                                        intent.putExtra("wherefrom", "PersonalCenterActivity");
                                        intent.putExtra("title", "风险评测");
                                        startActivity(intent);

                                    }
                                });
                    } else {//用户已做评测


                        // A tested user with no card ("0") is routed by trade-password state and
                        // account type before any professional check.
                        if ("0".equals(UserSession.userStatus.getIsBindBank())) {//没绑卡
                            if ("0".equals(UserSession.userStatus.getIsSetTradePassword())) {//未设置交易密码
                                if ("6".equals(UserSession.userStatus.getIsBindBank())) {//线下卡

                                    showDialogWithButtons("提示",
                                            "因系统安全性升级，为保证您的账户安全，请重新设置交易密码", "取消", "设置交易密码",
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    DialogUtils.dismissDialog();
                                                    Intent intent = new Intent(PersonalCenterActivity.this, TradePasswordActivity.class);
                                                    intent.putExtra("pageStyleTag", 2);
                                                    startActivity(intent);

                                                }
                                            });
                                } else {

                                    // ID-card users on non-institution accounts are prompted to
                                    // bind a card, but the button opens the trade-password screen,
                                    // because no password is set yet in this branch.
                                    if ("1".equals(UserSession.userInfo.getIdType()) && !"2".equals(UserSession.userInfo.getNoahAccountType())) {// 是身份证用户，进入设置交易密码页面

                                        showDialogWithButtons("提示",
                                                "如需进行专业投资者认定，请先绑定银行卡", "取消", "绑定银行卡",
                                                new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        DialogUtils.dismissDialog();
                                                        Intent intent = new Intent(PersonalCenterActivity.this, TradePasswordActivity.class);
                                                        intent.putExtra("pageStyleTag", 2);
                                                        startActivity(intent);

                                                    }
                                                });

                                    } else {

                                        showDialogWithButtons("提示",
                                                "请联系您的理财师，在线下完成绑卡。", "取消", "联系理财师",
                                                new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        DialogUtils.dismissDialog();
                                                        callFaPhone();
                                                    }
                                                }
                                        );
                                    }
                                }

                            } else {//设置了交易密码

                                // Once the password is set, eligible users go straight to
                                // BindCardActivity. Institution accounts and non-ID users are sent
                                // to the advisor.
                                if ("1".equals(UserSession.userInfo.getIdType()) && !"2".equals(UserSession.userInfo.getNoahAccountType())) {// 是身份证用户，进入绑卡页面

                                    showDialogWithButtons("提示",
                                            "如需进行专业投资者认定，请先绑定银行卡", "取消", "绑定银行卡",
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    DialogUtils.dismissDialog();
                                                    Intent intent = new Intent(PersonalCenterActivity.this, BindCardActivity.class);// 进入绑卡页面
                                                    intent.putExtra("pageStyleTag", 2);
                                                    startActivity(intent);
                                                }
                                            });

                                } else {// 不是身份证用户，联系理财师，线下做卡

                                    showDialogWithButtons("提示",
                                            "请联系您的理财师，在线下完成绑卡。", "取消", "联系理财师",
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    DialogUtils.dismissDialog();
                                                    callFaPhone();
                                                }
                                            }
                                    );
                                }
                            }
                        } else if ("-1".equals(UserSession.userStatus.getIsBindBank())) {// "-1" 待验卡
                            // Uses the same last-four-digits extraction as the bank item, with
                            // "xxxx" kept when it fails.
                            String tailNumber = "xxxx";
                            try {
                                tailNumber = UserSession.userInfo.bankCardNo
                                        .substring(
                                                UserSession.userInfo.bankCardNo
                                                        .length() - 4,
                                                UserSession.userInfo.bankCardNo
                                                        .length());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            showTextDialog("提示",
                                    "您更换的银行卡（尾号" + tailNumber
                                            + "）未验证通过，如需进行专业投资者认定，请先联系您的理财师线下换卡。", "联系理财师");

                        } else if ("1".equals(UserSession.userStatus.getIsBindBank()) || "8".equals(UserSession.userStatus.getIsBindBank())) {// 设置了交易密码并且绑定了银行卡
                            if (UserSession.userStatus.getMProfessionalModel() != null) {
                                // Institution accounts use InstitutionIndexActivity, and its
                                // isReview extra ("1" or "0") separates review screens from upload
                                // screens.
                                if ("2".equals(UserSession.userInfo.getNoahAccountType())) {// 机构账户

                                    // When status is certified ("1"), only apply status "3" opens
                                    // a screen. Any other apply status leaves the tap without
                                    // effect.
                                    if ("1".equals(UserSession.userStatus.getMProfessionalModel().getProfessionalInvestorStatus())) {// 已认定
                                        if ("3".equals(UserSession.userStatus.getMProfessionalModel().getProfessionalInvestorApplyStatus())) {// 上传合格投资者材料通过
                                            Intent intent = new Intent(PersonalCenterActivity.this, InstitutionIndexActivity.class);// 机构专业投资者入口
                                            intent.putExtra("isReview", "1");
                                            startActivity(intent);
                                        }
                                    } else {// 没有认定
                                        // Self status "0" means no type has been chosen, so the
                                        // choice page opens. "1" continues as a natural person and
                                        // "2" as an institution; other values do nothing.
                                        if ("0".equals(UserSession.userStatus.getMProfessionalModel().getProfessionalInvestorSelfStatus())) {// 未选择合格投资者回溯类型
                                            Intent intent = new Intent(PersonalCenterActivity.this, ProfessionalSelfActivity.class);// 合格投资者回溯类型选择页面
                                            startActivity(intent);
                                        } else if ("1".equals(UserSession.userStatus.getMProfessionalModel().getProfessionalInvestorSelfStatus())) {// 自然人回溯

                                            // When the questionnaire is done ("1"), apply statuses
                                            // are grouped: "0", "1" and "11" open review with
                                            // isReview "1"; "2", "4", "12" and "99" open upload
                                            // with isReview "0". Any other status builds the
                                            // intent but never starts it.
                                            if ("1".equals(UserSession.userStatus.getMProfessionalModel().getUserProfessionalQuestionStatus())) {// 已经进行自然人回溯问卷调查
                                                Intent intent = new Intent(PersonalCenterActivity.this, InstitutionIndexActivity.class);// 机构专业投资者入口
                                                if ("0".equals(UserSession.userStatus.getMProfessionalModel().getProfessionalInvestorApplyStatus()) ||
                                                        "1".equals(UserSession.userStatus.getMProfessionalModel().getProfessionalInvestorApplyStatus()) ||
                                                        "11".equals(UserSession.userStatus.getMProfessionalModel().getProfessionalInvestorApplyStatus())) {// 审核中
                                                    intent.putExtra("isReview", "1");
                                                    intent.putExtra("title", "审核中");
                                                    startActivity(intent);
                                                } else if ("2".equals(UserSession.userStatus.getMProfessionalModel().getProfessionalInvestorApplyStatus()) ||
                                                        "4".equals(UserSession.userStatus.getMProfessionalModel().getProfessionalInvestorApplyStatus()) ||
                                                        "12".equals(UserSession.userStatus.getMProfessionalModel().getProfessionalInvestorApplyStatus())) {// 审核失败

                                                    intent.putExtra("isReview", "0");
                                                    intent.putExtra("title", "上传材料");
                                                    startActivity(intent);

                                                } else if ("99".equals(UserSession.userStatus.getMProfessionalModel().getProfessionalInvestorApplyStatus())) {// 未认定
                                                    intent.putExtra("isReview", "0");
                                                    intent.putExtra("title", "上传材料");
                                                    startActivity(intent);
                                                }


                                            } else {//没有进行自然人回溯问卷调查
                                                // When the questionnaire is not done, the web
                                                // questionnaire opens. The fromapp query is appended
                                                // to the configured URL, or the built-in one is used
                                                // when the configured URL is empty.
                                                Intent intent = new Intent(PersonalCenterActivity.this, VisitWebActivity.class);
                                                if (!"".equals(AppConfig.questionnaireUrl)) {
                                                    intent.putExtra("url", AppConfig.questionnaireUrl + "?fromapp=noahwm");
                                                } else {
                                                    intent.putExtra("url", "https://static.wealth.example/static/authcenter/quest.html?fromapp=noahwm");
                                                }
                                                startActivity(intent);
                                            }
                                        } else if ("2".equals(UserSession.userStatus.getMProfessionalModel().getProfessionalInvestorSelfStatus())) {// 机构回溯
                                            // The institution self type applies the same
                                            // apply-status grouping as the natural-person case,
                                            // without the questionnaire requirement.
                                            Intent intent = new Intent(PersonalCenterActivity.this, InstitutionIndexActivity.class);
                                            if ("0".equals(UserSession.userStatus.getMProfessionalModel().getProfessionalInvestorApplyStatus()) ||
                                                    "1".equals(UserSession.userStatus.getMProfessionalModel().getProfessionalInvestorApplyStatus()) ||
                                                    "11".equals(UserSession.userStatus.getMProfessionalModel().getProfessionalInvestorApplyStatus())) {// 审核中
                                                intent.putExtra("isReview", "1");
                                                intent.putExtra("title", "审核中");
                                                startActivity(intent);
                                            } else if ("2".equals(UserSession.userStatus.getMProfessionalModel().getProfessionalInvestorApplyStatus()) ||
                                                    "4".equals(UserSession.userStatus.getMProfessionalModel().getProfessionalInvestorApplyStatus()) ||
                                                    "12".equals(UserSession.userStatus.getMProfessionalModel().getProfessionalInvestorApplyStatus())) {// 审核失败
                                                intent.putExtra("isReview", "0");
                                                intent.putExtra("title", "上传材料");
                                                startActivity(intent);

                                            } else if ("99".equals(UserSession.userStatus.getMProfessionalModel().getProfessionalInvestorApplyStatus())) {// 未认定
                                                intent.putExtra("isReview", "0");
                                                intent.putExtra("title", "上传材料");
                                                startActivity(intent);
                                            }
                                        }
                                    }
                                } else {// 普通账户

                                    // Ordinary accounts use PrivateReviewActivity for review
                                    // states and PrivateIndexActivity for uploading material, in
                                    // place of the institution entry screen.
                                    if ("1".equals(UserSession.userStatus.getMProfessionalModel().getProfessionalInvestorStatus())) {// 已认定
                                        if ("3".equals(UserSession.userStatus.getMProfessionalModel().getProfessionalInvestorApplyStatus())) {// 上传合格投资者材料通过
                                            Intent intent = new Intent(PersonalCenterActivity.this, PrivateReviewActivity.class);// 普通专业投资者入口
                                            intent.putExtra("title", "审核通过");
                                            startActivity(intent);
                                        }
                                    } else {// 没有认定
                                        if ("0".equals(UserSession.userStatus.getMProfessionalModel().getProfessionalInvestorSelfStatus())) {// 未选择合格投资者回溯类型
                                            Intent intent = new Intent(PersonalCenterActivity.this, ProfessionalSelfActivity.class);// 合格投资者回溯类型选择页面
                                            startActivity(intent);
                                        } else if ("1".equals(UserSession.userStatus.getMProfessionalModel().getProfessionalInvestorSelfStatus())) {// 自然人回溯
                                            if ("1".equals(UserSession.userStatus.getMProfessionalModel().getUserProfessionalQuestionStatus())) {// 已经进行自然人回溯问卷调查
                                                // An accredited status of "1" skips the apply-status
                                                // routing and shows a waiting message instead. This
                                                // check runs before the apply status is examined.
                                                if (!"1".equals(UserSession.userStatus.getAccreditedInvestorStatus())) {
                                                    if ("0".equals(UserSession.userStatus.getMProfessionalModel().getProfessionalInvestorApplyStatus()) ||
                                                            "1".equals(UserSession.userStatus.getMProfessionalModel().getProfessionalInvestorApplyStatus()) ||
                                                            "11".equals(UserSession.userStatus.getMProfessionalModel().getProfessionalInvestorApplyStatus())) {// 待审核
                                                        Intent intent = new Intent(PersonalCenterActivity.this, PrivateReviewActivity.class);
                                                        intent.putExtra("title", "审核中");
                                                        startActivity(intent);

                                                    } else if ("2".equals(UserSession.userStatus.getMProfessionalModel().getProfessionalInvestorApplyStatus()) ||
                                                            "4".equals(UserSession.userStatus.getMProfessionalModel().getProfessionalInvestorApplyStatus()) ||
                                                            "12".equals(UserSession.userStatus.getMProfessionalModel().getProfessionalInvestorApplyStatus())) {// 审核失败
                                                        Intent intent = new Intent(PersonalCenterActivity.this, PrivateIndexActivity.class);// 上传材料
                                                        startActivity(intent);

                                                    } else if ("99".equals(UserSession.userStatus.getMProfessionalModel().getProfessionalInvestorApplyStatus())) {// 未认定
                                                        Intent intent = new Intent(PersonalCenterActivity.this, PrivateIndexActivity.class);// 上传材料
                                                        startActivity(intent);
                                                    }
                                                } else {
                                                    showMessageDialog("",
                                                            "您的专业投资者申请正在审核中，将在1个交易日内完成审核，请耐心等待。");
                                                }
                                            } else {//没有进行自然人回溯问卷调查
                                                Intent intent = new Intent(PersonalCenterActivity.this, VisitWebActivity.class);
                                                if (!"".equals(AppConfig.questionnaireUrl)) {
                                                    intent.putExtra("url", AppConfig.questionnaireUrl + "?fromapp=noahwm");
                                                } else {
                                                    intent.putExtra("url", "https://static.wealth.example/static/authcenter/quest.html?fromapp=noahwm");
                                                }
                                                startActivity(intent);
                                            }
                                        } else if ("2".equals(UserSession.userStatus.getMProfessionalModel().getProfessionalInvestorSelfStatus())) {// 机构投资者
                                            // Same grouping as the natural-person case, but
                                            // without the questionnaire step and with a different
                                            // waiting message when the accredited status is "1".
                                            if (!"1".equals(UserSession.userStatus.getAccreditedInvestorStatus())) {
                                                if ("0".equals(UserSession.userStatus.getMProfessionalModel().getProfessionalInvestorApplyStatus()) ||
                                                        "1".equals(UserSession.userStatus.getMProfessionalModel().getProfessionalInvestorApplyStatus()) ||
                                                        "11".equals(UserSession.userStatus.getMProfessionalModel().getProfessionalInvestorApplyStatus())) {// 待审核
                                                    Intent intent = new Intent(PersonalCenterActivity.this, PrivateReviewActivity.class);
                                                    intent.putExtra("title", "审核中");
                                                    startActivity(intent);

                                                } else if ("2".equals(UserSession.userStatus.getMProfessionalModel().getProfessionalInvestorApplyStatus()) ||
                                                        "4".equals(UserSession.userStatus.getMProfessionalModel().getProfessionalInvestorApplyStatus()) ||
                                                        "12".equals(UserSession.userStatus.getMProfessionalModel().getProfessionalInvestorApplyStatus())) {// 审核失败
                                                    Intent intent = new Intent(PersonalCenterActivity.this, PrivateIndexActivity.class);// 上传材料
                                                    startActivity(intent);

                                                } else if ("99".equals(UserSession.userStatus.getMProfessionalModel().getProfessionalInvestorApplyStatus())) {// 未认定
                                                    Intent intent = new Intent(PersonalCenterActivity.this, PrivateIndexActivity.class);// 上传材料
                                                    startActivity(intent);
                                                }
                                            } else {
                                                showMessageDialog("",
                                                        "系统处理中，请稍后。");
                                            }
                                        }
                                    }
                                }

                            }

                        } else if ("6".equals(UserSession.userStatus.getIsBindBank())) {// 待重设交易密码
                            // With bind status "6", the reset prompt appears only when no trade
                            // password is set. If a password exists, the tap does nothing.
                            if ("0".equals(UserSession.userStatus.getIsSetTradePassword())) {
                                showDialogWithButtons("提示",
                                        "因系统安全性升级，为保证您的账户安全，请重新设置交易密码", "取消", "设置交易密码",
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                DialogUtils.dismissDialog();
                                                Intent intent = new Intent(PersonalCenterActivity.this, TradePasswordActivity.class);
                                                intent.putExtra("pageStyleTag", 2);
                                                startActivity(intent);
                                            }
                                        });
                            }
                        } else {
                            // Any other card state, for example null or a value not listed above,
                            // asks the user to bind a card first.
                            showDialogWithButtons("提示",
                                    "如需进行专业投资者认定，请先绑定银行卡", "取消", "绑定银行卡",
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            DialogUtils.dismissDialog();
                                            Intent intent = new Intent(PersonalCenterActivity.this, BindCardActivity.class);
                                            intent.putExtra("pageStyleTag", 2);
                                            startActivity(intent);

                                        }
                                    });
                        }


                    }
                    break;

                case R.id.setting_unrecogenize://未认证加V

                    // Unverified users ("9" customer type, see onMessageReady) reach identity
                    // confirmation through this item, since the account item is hidden for them.
                    Intent intent = new Intent(PersonalCenterActivity.this, IdCardConfirmActivity.class);
                    startActivity(intent);
                    break;

                case R.id.setting_security_btn://安全设置
                    openSecuritySettings();//安全设置
                    break;
                case R.id.setting_helpcenter_btn://帮助中心
                    openHelpCenter();
                    break;
                case R.id.setting_aboutus_btn://关于我们
                    openAboutUs();
                    break;
                case R.id.setting_suggest_btn: //意见反馈
                    openSuggest();
                    break;

                case R.id.setting_check_update_panel://版本更新
                    checkUpdate();
                    break;

                case R.id.setting_contactLinear:// 点击 客服电话，进行拨打
                    callCustomService();
                    break;

                case R.id.ll_logout:// 退出登录
                    logout();
                    break;
            }
        }
    };


    /**
     * 拨打客服电话
     */
    public void callCustomService() {
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call.
        // customServiceTel must be non-null because equals is called on it. An empty value dials
        // the built-in fallback number.
        PiwikTracking.trackEvent("pcenter", "connect");
        if (!UserSession.userInfo.customServiceTel.equals("")) {
            startActivity(new Intent(Intent.ACTION_DIAL, Uri
                    .parse("tel:" + UserSession.userInfo.customServiceTel)));
        } else {
            startActivity(new Intent(Intent.ACTION_DIAL, Uri
                    .parse("tel:400-000-0000")));
        }
    }

    /**
     * 拨打我的理财师电话
     */
    public void callFaPhone() {
        // Dials whatever getFaPhone returns, with no empty check, unlike callCustomService.
        startActivity(new Intent(Intent.ACTION_DIAL, Uri
                .parse("tel:" + UserSession.userInfo.getFaPhone())));
    }

    /**
     * 退出登录
     */
    private void logout() {
        // The push-alias change is posted to uiHandler first. Session fields and saved preferences
        // are cleared next, the server logout is sent, and then the activities tracked by
        // AppManager are closed before the login screen opens.
        setAlias("logout");
        PiwikTracking.trackEvent("pcenter", "logout");
        UserSession.isLoggedIn = false;
        AppPrefs.setLoginPhone(PersonalCenterActivity.this, "");
        UserSession.sessionId = "";
        AppPrefs.setSd(this, "");
        // userInfo is replaced with an empty model rather than null, because code here reads
        // UserSession.userInfo fields without null checks.
        UserSession.userInfo = new UserInfoModel();
        AppPrefs.setUserInfo(PersonalCenterActivity.this, "");
        UserSession.lastRefreshTime = 0;
        String requestLogOut = JsonRpc.buildRequest("1", "user.logout", new HashMap<String, String>(1));
        // Both callbacks are empty, so the logout result is ignored and navigation does not wait
        // for it.
        runInBackground(new MapRequestTask(requestLogOut, false) {
            @Override
            protected void onSuccess(Map<?, ?> map) {

            }

            @Override
            protected void onFailure(Map<?, ?> map) {

            }
        });
        Intent intent = new Intent(PersonalCenterActivity.this, LoginIndexActivity.class);
        // finishAll runs before startActivity so the login screen is started after the tracked
        // activities are closed.
        AppManager.getInstance().finishAll();
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before loadUserInfo, because the load's callbacks and onMessageReady
        // write into the views it binds.
        super.onCreate(savedInstanceState);
        setTitleText("个人中心");
        setPageName("个人中心");
        initViews();
        loadUserInfo();
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsFacade.setUserId("设置");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only when the preference flag is still set (loadUserInfo clears it after user
        // info parses) or selectedIndex is 1001. On first start, onCreate and this check can both
        // trigger a load while the flag is set.
        if (AppPrefs.isNeedUserInfoAndStatus(PersonalCenterActivity.this) || (PhotoSelectionState.selectedIndex == 1001)) {
            loadUserInfo();
        }
    }

    private void loadUserInfo() {
        runInBackground(new ListRequestTask(buildUserInfoParams(), true) {

            @Override
            protected void onEmptyResult() {

                // With an empty result, the screen is refreshed from the models already in
                // UserSession, but only when both exist.
                if (null != UserSession.userInfo && null != UserSession.userStatus) {
                    sendEmptyMessage(3);
                }
                super.onEmptyResult();
            }

            @Override
            protected void onDataLoaded(List<JSONObject> response) {
                hideLoading();
                try {
                    results = CommonUtil.parseResult(response);
                    // A true result means the error code was already handled, so parsing stops.
                    if (handleErrorCode(results[0])) {
                        return;
                    }

                    // A non-blank message means the call failed. Any existing session data is
                    // still posted for display before the error dialog is shown.
                    if (!StringUtils.isBlank(results[1])) {//errorMsg
                        String msg = results[1];
                        if (null != UserSession.userInfo && null != UserSession.userStatus) {
                            sendEmptyMessage(3);
                        }
                        showResultDialog(results[2], msg);
                        return;
                    }
                    // Each item is matched by its "id" to the tag it was sent with in
                    // buildUserInfoParams, so the order of the response list does not matter.
                    // Items with other ids are ignored.
                    for (JSONObject item : response) {
                        switch (item.getInt("id")) {
                            case USER_STATUS_TAG:
                                UserStatusModel userStatusRequestVo = null;
                                // If parsing yields null, the previous UserSession.userStatus is
                                // kept.
                                userStatusRequestVo = JsonUtils.fromJson(item.optString("result"), UserStatusModel.class);
                                if (userStatusRequestVo != null) {
                                    UserSession.userStatus = userStatusRequestVo;
                                }
                                break;
                            case USER_INFO_TAG:
                                String userInfoModelSub = item.optString("result");
                                hideLoading();
                                UserInfoModel userInfoRequestVo = null;
                                userInfoRequestVo = JsonUtils.fromJson(userInfoModelSub, UserInfoModel.class);
                                if (userInfoRequestVo != null) {
                                    UserSession.userInfo = userInfoRequestVo;
                                    // The need-refresh flag is cleared only after user info
                                    // parses, so onResume keeps retrying the load until that
                                    // succeeds.
                                    AppPrefs.setNeedUserInfoAndStatus(PersonalCenterActivity.this, false);
                                    // The raw JSON string is saved as received, not the parsed
                                    // model.
                                    AppPrefs.setUserInfo(PersonalCenterActivity.this, userInfoModelSub);
                                    sendEmptyMessage(3);
                                } else {
                                    if (null != UserSession.userInfo && null != UserSession.userStatus) {
                                        sendEmptyMessage(3);
                                    }
                                }
                                break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // getInt throws when an item has no numeric "id". Message 5 is posted in that
                    // case.
                    sendEmptyMessage(5);
                }
            }
        });
    }

    private String buildUserInfoParams() {
        // Three parallel lists are paired by index: position 0 is tag "1003" with
        // user.get_user_status, position 1 is tag "1004" with user.get_user_info. Both parameter
        // maps are empty.
        List<String> batchTag = new ArrayList<>(2);
        batchTag.add(USER_STATUS_TAG + "");
        batchTag.add(USER_INFO_TAG + "");
        List<String> batchNames = new ArrayList<>(2);
        batchNames.add("user.get_user_status");
        batchNames.add("user.get_user_info");
        List<Map<String, String>> batchParams = new ArrayList<>(2);
        Map<String, String> item = new HashMap<>(1);
        batchParams.add(item);
        item = new HashMap<>(4);
        batchParams.add(item);
        return JsonRpc.buildBatchRequest(batchTag, batchNames, batchParams);
    }

    /**
     * Needs UserSession.userStatus to be non-null. It returns "--" when there is no professional
     * model, or when the status is not certified and the apply status falls in none of the groups,
     * for example "5".
     */
    public String getPrivateInvestorStatusText() {
        String statusText = "--";
        if (null != UserSession.userStatus.getMProfessionalModel()) {
            if ("2".equals(UserSession.userStatus.getMProfessionalModel().getProfessionalInvestorStatus())) {// 已过期
                statusText = "已过期";
            } else if ("1".equals(UserSession.userStatus.getMProfessionalModel().getProfessionalInvestorStatus())) {// 已认定
                try {
                    // If the expiry value is null or not a valid long, the catch drops the month
                    // and leaves plain "已认定".
                    statusText = "已认定" + DateUtils.formatTimestamp(Long.parseLong(UserSession.userStatus.getMProfessionalModel().getProfessionalInvestorExpireEndTime()), "yyyy-MM")
                            + "到期";
                } catch (Exception e) {
                    e.printStackTrace();
                    statusText = "已认定";
                }
            } else {// 未认定
                if ("0".equals(UserSession.userStatus.getMProfessionalModel().getProfessionalInvestorApplyStatus()) ||
                        "1".equals(UserSession.userStatus.getMProfessionalModel().getProfessionalInvestorApplyStatus()) ||
                        "11".equals(UserSession.userStatus.getMProfessionalModel().getProfessionalInvestorApplyStatus())) {// 待审核
                    statusText = "待审核";
                } else if ("2".equals(UserSession.userStatus.getMProfessionalModel().getProfessionalInvestorApplyStatus()) ||
                        "4".equals(UserSession.userStatus.getMProfessionalModel().getProfessionalInvestorApplyStatus()) ||
                        "12".equals(UserSession.userStatus.getMProfessionalModel().getProfessionalInvestorApplyStatus())) {// 审核失败
                    statusText = "审核失败";
                } else if ("99".equals(UserSession.userStatus.getMProfessionalModel().getProfessionalInvestorApplyStatus())) {// 未认定
                    statusText = "未认定";
                }
            }

        }
        return statusText;
    }

    /**
     * A handler message code posted from onActivityResult. Its value must stay distinct from 1000,
     * 1001 and 6001, which handleOtherMessage also switches on.
     */
    private final static int RISK_LEVEL = 7000;

    /**
     * Used as a batch tag in buildUserInfoParams and as a case in loadUserInfo, so it must stay
     * distinct from USER_STATUS_TAG.
     */
    private static final int USER_INFO_TAG = 1004;// 请求个人信息

    /**
     * Sent as the batch tag for user.get_user_status and matched in loadUserInfo. It must differ
     * from USER_INFO_TAG.
     */
    private static final int USER_STATUS_TAG = 1003; //请求个人状态

    private void initViews() {
        // Every cast assumes the layout declares these ids with matching view types. A mismatch
        // throws ClassCastException here.
        mainLayout = (LinearLayout) findViewById(R.id.linearlayout_main);
        accountLayout = (LinearLayout) findViewById(R.id.setting_account_btn);//用户信息点击
        accountLayout.setOnClickListener(clickListener);
        userNameText = (TextView) findViewById(R.id.user_name);
        userLevelIcon = (ImageView) findViewById(R.id.user_level_icon);//用户身份的ICON
        userLevelSign = (TextView) findViewById(R.id.user_level_sign);//用户身份的标识
        noIfaLayout = (RelativeLayout) findViewById(R.id.user_no_ifa);//用户没有理财师ICON
        applyIfaText = (TextView) findViewById(R.id.go_apply_ifa);
        applyIfaText.setOnClickListener(clickListener);
        applyIfaLayout = (RelativeLayout) findViewById(R.id.user_apply_ifa);// 去上传绑定理财师图片界面
        applyIfaLayout.setOnClickListener(clickListener);
        myIfaLayout = (LinearLayout) findViewById(R.id.user_my_ifa);//用户有理财师Item，包含了理财师名字和手机号。
        ifaNameText = (TextView) findViewById(R.id.ifa_name);
        myIfaLayout.setOnClickListener(clickListener);
        myBankLayout = (LinearLayout) findViewById(R.id.my_bank);//绑卡Item
        bankBindText = (TextView) findViewById(R.id.my_bangk_bind);//如果没绑卡，显示的文本信息
        redPointText = (TextView) findViewById(R.id.percent_red_point);//红点
        myBankLayout.setOnClickListener(clickListener);
        unrecognizedLayout = (LinearLayout) findViewById(R.id.setting_unrecogenize);//未认证用户Item
        unrecognizedLayout.setOnClickListener(clickListener);

        securityLayout = (LinearLayout) findViewById(R.id.setting_security_btn);//安全设置
        securityLayout.setOnClickListener(clickListener);

        helpCenterLayout = (LinearLayout) findViewById(R.id.setting_helpcenter_btn);//帮助中心
        helpCenterLayout.setOnClickListener(clickListener);
        aboutUsLayout = (LinearLayout) findViewById(R.id.setting_aboutus_btn);//关于我们
        aboutUsLayout.setOnClickListener(clickListener);
        suggestLayout = (LinearLayout) findViewById(R.id.setting_suggest_btn);
        suggestLayout.setOnClickListener(clickListener);

        contactLayout = (LinearLayout) findViewById(R.id.setting_contactLinear);// 联系客服
        contactLayout.setOnClickListener(clickListener);

        serviceTelText = (TextView) findViewById(R.id.tv_coustom_service_tel);// 客服电话，显示 用户 根据自己情况去与客服联系的电话

        logoutLayout = (LinearLayout) findViewById(R.id.ll_logout);// 退出登录
        logoutLayout.setOnClickListener(clickListener);

        //风险评测
        riskTestLayout = (LinearLayout) findViewById(R.id.risk_test_panel);// 风险评测
        riskTestLayout.setOnClickListener(clickListener);
        riskLevelText = (TextView) findViewById(R.id.risk_level_tev);// 风险评测等级
        riskTestLine = findViewById(R.id.risk_test_panel_line);

        // 专业投资者认定
        privatePlacementLayout = (LinearLayout) findViewById(R.id.ll_private_placement);// 专业投资者认定
        // No click listener is set on privatePlacementLayout here. updatePrivateInfo attaches it
        // only once a professional model exists, so the item does not respond before then.
        privatePlacementWarnText = (TextView) findViewById(R.id.txt_private_placement_wran);// 专业投资者认定，是否通过认定
        rightArrowImage = (ImageView) findViewById(R.id.img_right_arrow);// 进入专业投资者认定，带有专业投资者认定是否通过提示的右箭头


        versionNameText = (TextView) findViewById(R.id.setting_version_name_tev);// 版本号
        checkUpdatePanel = (View) findViewById(R.id.setting_check_update_panel);// 版本更新
        newVersionText = (TextView) findViewById(R.id.setting_check_update_new_tev);// 有新版本
        checkUpdatePanel.setOnClickListener(clickListener);

        try {
            // If the lookup fails, versionCode stays null. checkUpdate then sends null, and the
            // comparison in onMessageReady keeps its default of 0.
            versionCode = String.valueOf(getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode);// 获取版本号
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        try {
            // The broader catch means any failure, not only a missing package, is logged and
            // leaves versionName unchanged.
            versionName = String.valueOf(getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateRiskLevel() {
        // Text is shown unless riskLevel or the test flag is exactly "0". A null riskLevel is not
        // "0", so it still takes the text path.
        if (!"0".equals(UserSession.userInfo.riskLevel) && !"0".equals(UserSession.userInfo.getIsTestRisk())) {
            StringBuffer buffer=new StringBuffer();
            buffer.append(UserSession.userInfo.riskText);

            String time=UserSession.userInfo.riskExpire;
            try {
                // A parsable expiry adds a space, the yyyy-MM month and "到期". If parsing throws,
                // the catch leaves only riskText in the buffer.
                time=DateUtils.formatTimestamp(Long.parseLong(time), "yyyy-MM");
                buffer.append(" ");
                buffer.append(time);
                buffer.append("到期");
            } catch (Exception e) {
                e.printStackTrace();
            }
            riskLevelText.setText(buffer.toString());
        } else {
            riskLevelText.setText("未完成");
        }
    }

    /**
     * 更新专业投资者认定信息
     */
    private void updatePrivateInfo() {
        // Both null checks guard getPrivateInvestorStatusText. Without a status model, the text is
        // left unchanged and the item stays unclickable.
        if (null != UserSession.userStatus && null != UserSession.userStatus.getMProfessionalModel()) {
            privatePlacementWarnText.setText(getPrivateInvestorStatusText());
            privatePlacementLayout.setOnClickListener(clickListener);
        }
    }

    // 安全设置
    private void openSecuritySettings() {
        // IntentUtil is used here where the other open methods call startActivity directly.
        PiwikTracking.trackEvent("pcenter", "safe");
        IntentUtil.startActivity(PersonalCenterActivity.this, SettingSecurityActivity.class);
    }

    // 已经可以显示数据了
    @Override
    public void onMessageReady() {

        // 检测是否有新的版本、发版消息
        String version = AppPrefs.getUpdateVersion(this);
        // Both start at 0 so a parse failure still leaves a comparable value. Example: a stored
        // "35" against versionCode "34" shows the marker. An unparsable stored value leaves
        // newversion at 0, which hides the marker.
        int newversion = 0;
        int oldversion = 0;
        try {
            newversion = Integer.parseInt(version);
            oldversion = Integer.parseInt(versionCode);
        } catch (Exception e) {

        }
        if (newversion > oldversion) {// 有新版本
            newVersionText.setVisibility(View.VISIBLE);
        } else {
            newVersionText.setVisibility(View.INVISIBLE);
        }

        // 更新专业投资者认证信息
        if (PhotoSelectionState.selectedIndex == 1001) {
            // Resetting to -1 stops onResume from reloading on this value again. updatePrivateInfo
            // also runs further below for verified users.
            PhotoSelectionState.selectedIndex = -1;
            updatePrivateInfo();
        }

        // Customer type "9" hides the account, bank, risk and professional items and shows only
        // the identity-confirmation entry. The main layout is still shown at the end.
        if ("9".equals(UserSession.userInfo.getNoahCustomerType())) {//未认证用户
            unrecognizedLayout.setVisibility(View.VISIBLE);
            accountLayout.setVisibility(View.GONE);
            myBankLayout.setVisibility(View.GONE);
            riskTestLayout.setVisibility(View.GONE);
            privatePlacementLayout.setVisibility(View.GONE);
        } else {
            unrecognizedLayout.setVisibility(View.GONE);
            accountLayout.setVisibility(View.VISIBLE);
            // The red point appears only for bind status "6", matching the "设置交易密码" label set
            // further down.
            if (null != UserSession.userStatus && "6".equals(UserSession.userStatus.getIsBindBank())) {
                redPointText.setVisibility(View.VISIBLE);
            } else {
                redPointText.setVisibility(View.GONE);
            }
            myBankLayout.setVisibility(View.VISIBLE);
            riskTestLayout.setVisibility(View.VISIBLE);
            privatePlacementLayout.setVisibility(View.VISIBLE);
            // 刷新各界面的值
            userNameText.setText(UserSession.userInfo.getRealName());

            /**设置等级标识的显示*/
            if (UserSession.userInfo.getFaType().equals("5")) {
                // A faType of "5" hides both the level icon and the sign. Any other value shows
                // them. getFaType must be non-null for the equals call.
                userLevelIcon.setVisibility(View.GONE);
                userLevelSign.setVisibility(View.GONE);
            } else {
                userLevelIcon.setVisibility(View.VISIBLE);
                userLevelSign.setVisibility(View.VISIBLE);
            }

            //加V的级别
            if (Integer.parseInt(UserSession.userInfo.getMemberCardType()) > 0
                    && Integer.parseInt(UserSession.userInfo.getMemberCardType()) <= 9) {
                // Only values 1 to 9 index the icon table directly, so "3" selects
                // memberLevelIcons[3]. A value of 0, or one above 9, keeps whatever icon is
                // already set.
                userLevelIcon.setImageResource(AppConfig.memberLevelIcons[Integer
                        .parseInt(UserSession.userInfo.getMemberCardType())]);
            }

            // Three advisor states: none applied and no advisor id shows the apply prompt; an
            // advisor id shows the advisor item; applied but no id yet shows the applied layout.
            if ("0".equals(UserSession.userInfo.applyFa) && StringUtils.isEmpty(UserSession.userInfo.faId)) {//没有申请FA
                noIfaLayout.setVisibility(View.VISIBLE);
                applyIfaLayout.setVisibility(View.GONE);
                myIfaLayout.setVisibility(View.GONE);

            } else {
                if (!StringUtils.isEmpty(UserSession.userInfo.faId)) {//有理财师
                    noIfaLayout.setVisibility(View.GONE);
                    applyIfaLayout.setVisibility(View.GONE);
                    myIfaLayout.setVisibility(View.VISIBLE);
                    // The advisor name is written only when non-empty, so an empty name leaves the
                    // previous text in place.
                    if (!TextUtils.isEmpty(UserSession.userInfo.getFaName())) {
                        ifaNameText.setText(UserSession.userInfo.getFaName());// 显示理财师的姓名
                    }
                } else {//没有理财师,已申请FA
                    noIfaLayout.setVisibility(View.GONE);
                    applyIfaLayout.setVisibility(View.VISIBLE);
                    myIfaLayout.setVisibility(View.GONE);
                }
            }


            // The name is prefixed with "V" and comes from PackageManager in initViews.
            versionNameText.setText("V" + versionName);

            // The displayed number is replaced only when non-empty. callCustomService falls back
            // to its built-in number in the same case.
            if (!(UserSession.userInfo.customServiceTel.equals(""))) {
                serviceTelText.setText(UserSession.userInfo.customServiceTel);
                // 显示客服电话
            }

            // Bank label: "0" shows unbound, "6" shows the trade-password prompt, and every other
            // state, including a null model, clears the text.
            if (null != UserSession.userStatus && "0".equals(UserSession.userStatus.getIsBindBank())) {
                bankBindText.setText("未绑定");
            } else if (null != UserSession.userStatus && "6".equals(UserSession.userStatus.getIsBindBank())) {
                bankBindText.setText("设置交易密码");
            } else {
                bankBindText.setText("");
            }

            // Risk and professional text are refreshed only in the verified-user branch.
            updateRiskLevel();
            updatePrivateInfo();

        }
        // Runs at the end of both branches, so the main layout becomes visible after any render.
        mainLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 申请fa
     */
    public void openApplyFa() {
        PiwikTracking.trackEvent("pcenter", "applyfa");
        Intent intent = new Intent(PersonalCenterActivity.this, SettingFinancialActivity.class);
        // Sends the same entry flag as the professional-investor prompt, so
        // SettingFinancialActivity sees both routes alike.
        intent.putExtra("new_regisier_agoactivity", true);// 判断是由那儿进入到理财师绑定页面的
        startActivity(intent);
    }

    /**
     * 个人资料
     */
    public void openProfile() {
        // The "profile" event is tracked before the account screen opens.
        PiwikTracking.trackEvent("pcenter", "profile");
        startActivity(new Intent(PersonalCenterActivity.this,
                SettingAccountActivity.class));
    }

    /**
     * 帮助中心
     */
    public void openHelpCenter() {
        PiwikTracking.trackEvent("pcenter", "help");
        Intent intent = new Intent(this, CommonWebActivity.class);
        // Unlike the risk-test URL, this URL has no empty-string fallback and is passed as
        // configured.
        intent.putExtra("url", AppConfig2.helpCenterUrl);
        intent.putExtra("title", "帮助中心");
        startActivity(intent);
    }

    // 关于我们
    public void openAboutUs() {

        PiwikTracking.trackEvent("pcenter", "about");
        Intent intent = new Intent(this, CommonWebActivity.class);
        // Opens the configured about-us address in the shared web screen.
        intent.putExtra("url", AppConfig2.aboutUsUrl);
        intent.putExtra("title", "关于我们");

        startActivity(intent);

    }

    // 意见反馈
    public void openSuggest() {
        // Tracks "advice" and then opens the feedback screen.
        PiwikTracking.trackEvent("pcenter", "advice");
        startActivity(new Intent(PersonalCenterActivity.this, SettingSuggestActivity.class));
    }

    @Override
    protected boolean hasLocalData() {
        // Always reports false, after hiding the progress dialog.
        hideProgressDialog();
        return false;
    }

    // 检测版本更新
    public void checkUpdate() {
        // versionCode is the string read in initViews and may be null. The other three values are
        // fixed.
        Map<String, String> map = new HashMap<String, String>();
        map.put("version", versionCode);
        map.put("from", "ANDROID");
        map.put("source", "1");
        map.put("type", "1");
        String json = JsonRpc.buildRequest("1", "etc.update_interface", map);
        runInBackground(new MapRequestTask(json) {

            @Override
            protected void onSuccess(Map<?, ?> resultMap) {
                hideLoading();
                UpdateModel response = JsonUtils.fromJson(resultMap.get("result"),
                        UpdateModel.class);
                if (response != null) {
                    // Any non-empty isUpdate other than "0" counts as a new version. A null model
                    // or an empty flag posts NEW_LAST_VERSION.
                    if (StringUtils.isNotEmpty(response.isUpdate) && !"0".equals(response.isUpdate)) {// 有新版本
                        sendMessageWithObject(NEW_VERSION, response);
                    } else {
                        sendEmptyMessage(NEW_LAST_VERSION);
                    }
                } else {
                    sendEmptyMessage(NEW_LAST_VERSION);
                }
            }
        });
    }

    /**
     * Message codes for handleOtherMessage. They must not collide with RISK_LEVEL, MSG_SET_ALIAS
     * or other codes the handler receives.
     */
    private static final int NEW_VERSION = 1001;// 有新版本
    private static final int NEW_LAST_VERSION = 1000;// 没有新版本

    @Override
    protected void handleOtherMessage(Message msg) {
        switch (msg.what) {
            case RISK_LEVEL:
                updateRiskLevel();
                break;
            case NEW_LAST_VERSION:
                showShortToast("已经是最新版本");
                // Saving the installed version makes the next comparison in onMessageReady equal,
                // so the new-version marker stays hidden.
                AppPrefs.setUpdateVersion(PersonalCenterActivity.this, versionCode);
                newVersionText.setVisibility(View.INVISIBLE);
                break;

            case NEW_VERSION:
                UpdateModel versionResponse = (UpdateModel) msg.obj;
                // A quiet update ("1") stops a running download service. The class name string
                // must match ApkDownLoadService's full name, or the running check fails.
                if ("1".equals(versionResponse.getIsQuiet())) {
                    if (CommonUtil.isServiceRunning(this, "com.elravo.ifa.app.standard.service.ApkDownLoadService")) {// 服务是否在运行
                        ApkDownLoadService.stop(this);
                    }
                }
                boolean isForce = false;

                // The update is forced only when isForced is exactly "1".
                if ("1".equals(versionResponse.isForced)) {
                    isForce = true;
                }

                newVersionText.setVisibility(View.VISIBLE);
                // Saving the server's version code keeps the marker visible in later renders until
                // a check reports the app is current.
                AppPrefs.setUpdateVersion(PersonalCenterActivity.this, versionResponse.versionCode);
                UpdateDialog dialog = new UpdateDialog(this, "有版本更新("
                        + versionResponse.version + ")",
                        versionResponse.message,
                        versionResponse.url, isForce,
                        versionResponse.versionCode, true);
                dialog.show();

                break;

            // 设置别名
            case MSG_SET_ALIAS:
                // The alias is set with null tags. The callback below ignores the outcome.
                JPushInterface.setAliasAndTags(this,
                        (String) msg.obj, null, aliasCallback);
                break;

            default:
                break;
        }
    }

    /**
     * Result codes from the push service are received but not acted on.
     */
    private final TagAliasCallback aliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
        }
    };

    /**
     * Must stay distinct from the other codes handled in handleOtherMessage.
     */
    private static final int MSG_SET_ALIAS = 6001;

    private void setAlias(String alias) {
        // Empty or null aliases are dropped. Otherwise the JPush call is deferred to
        // handleOtherMessage through uiHandler.
        if (!TextUtils.isEmpty(alias)) {
            uiHandler.sendMessage(uiHandler.obtainMessage(MSG_SET_ALIAS, alias));
        }
    }

    @Override
    public void finish() {
        // Tracks an event on every finish before delegating.
        PiwikTracking.trackEvent("pcenter", "faback");
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on request code 100 with a result intent whose riskfinish extra is true.
        // Anything else just goes to the superclass.
        if (requestCode == 100 && data != null) {// 风险评测完成
            try {
                boolean isRiskFinish = data.getBooleanExtra("riskfinish", false);
                if (isRiskFinish) {// 风险评测完成
                    String json = JsonRpc.buildRequest("1", "user.get_user_info", new HashMap<String, String>(1));
                    // Re-fetches only user info, not user status, after a finished risk test.
                    final MapRequestTask task = new MapRequestTask(json, false, false) {
                        @Override
                        protected void onSuccess(Map<?, ?> resultMap) {
                            UserInfoModel userInfoRequestVo = null;
                            userInfoRequestVo = JsonUtils.fromJson(resultMap.get("result"), UserInfoModel.class);
                            // On a parsed result, the session model and saved preferences are
                            // updated, then RISK_LEVEL is posted so updateRiskLevel runs from the
                            // handler.
                            if (userInfoRequestVo != null) {
                                UserSession.userInfo = userInfoRequestVo;
                                AppPrefs.setUserInfo(PersonalCenterActivity.this,
                                        resultMap.get("result").toString());
                                sendEmptyMessage(RISK_LEVEL);
                            }
                        }

                        @Override
                        protected void onFailure(Map<?, ?> errorMap) {
                            // Failure handling is left entirely to the base task.
                            super.onFailure(errorMap);
                        }

                    };
                    runInBackground(task);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 以默认风险等级提交风险测试结果，然后继续绑卡流程
     */
    private void loadRiskLevel() {
        // The fixed score, level and empty option list are submitted in place of real test
        // answers.
        Map<String, String> params = new HashMap<>(3);
        params.put("score", "16");
        params.put("level", "1");
        params.put("queOption", "");
        String json = JsonRpc.buildRequest("1", "user.risk_level", params);
        runInBackground(new MapRequestTask(json, true) {
            @Override
            protected void onSuccess(Map<?, ?> map) {
                // The branch runs inside runOnUiThread, because it starts activities and shows
                // dialogs.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Reads the current UserSession.userStatus, which is not refreshed after
                        // submitting. A missing trade password is checked before any card state.
                        if ("0".equals(UserSession.userStatus.getIsSetTradePassword())) {// 未设置交易密码
                            Intent intent = new Intent(PersonalCenterActivity.this, TradePasswordActivity.class);// 进入设置交易密码页面
                            intent.putExtra("pageStyleTag", 2);
                            intent.putExtra("need_refresh", true);
                            startActivity(intent);
                        } else if ("0".equals(UserSession.userStatus.getIsBindBank())) {// 已经设置交易密码，没有绑定银行卡
                            Intent intent = new Intent(PersonalCenterActivity.this, BindCardActivity.class);// 进入绑卡页面
                            intent.putExtra("pageStyleTag", 2);
                            intent.putExtra("need_refresh", true);
                            startActivity(intent);
                        } else if ("6".equals(UserSession.userStatus.getIsBindBank()) || "7".equals(UserSession.userStatus.getIsBindBank())) {// 待重设交易密码
                            Intent intent = new Intent(PersonalCenterActivity.this, BindCardActivity.class);// 进入绑卡页面
                            intent.putExtra("pageStyleTag", 2);
                            intent.putExtra("need_refresh", true);
                            startActivity(intent);
                        } else if ("-1".equals(UserSession.userStatus.getIsBindBank())) {// "-1" 待验卡
                            // Last-four-digits extraction with the same "xxxx" fallback when the
                            // card number is null or too short.
                            String tailNumber = "xxxx";
                            try {
                                tailNumber = UserSession.userInfo.bankCardNo
                                        .substring(
                                                UserSession.userInfo.bankCardNo.length() - 4,
                                                UserSession.userInfo.bankCardNo.length());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            showTextDialog("提示",
                                    "您更换的银行卡（尾号" + tailNumber
                                            + "）未验证通过，请与理财师联系。", "我知道了");

                        }
                    }
                });
            }
        });
    }

}
