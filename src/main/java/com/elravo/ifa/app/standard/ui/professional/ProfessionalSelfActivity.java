/*
 * Drives the self-service professional-investor form. onCreate reads the account type and
 * accreditation status from the session into flags. initViews then fills in texts and shows either
 * the institution or the individual section, and bindListeners wires the radio groups. Their
 * listeners record the chosen level and financial condition, toggle layouts, and re-check whether
 * submit is allowed. Submitting builds a session JSON-RPC request and runs SubmitSelfTask in the
 * background. That task's result runnable reads fromPage, investorLevel, institutionAccount and
 * accreditedInvestor straight from this activity, so those fields stay package-visible and must be
 * set before the task finishes.
 */
package com.elravo.ifa.app.standard.ui.professional;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.UserSession;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.StringUtils;

import java.util.HashMap;

/**
 * 专业投资者自助认定
 */
public class ProfessionalSelfActivity extends BaseHeadActivity {
    /**
     * Views are bound in initViews, which onCreate runs before any listener is attached.
     */
    private RadioGroup yearRadioGroup;
    private RadioGroup subjectRadioGroup;
    private RadioButton oneYearRadio;
    private RadioButton twoYearRadio;
    private RadioButton condition1Radio;
    private RadioButton condition2Radio;
    private LinearLayout warmLayout;
    private LinearLayout subjectLayout;
    private LinearLayout orgLayout;
    private Button submitButton;
    private TextView experienceMsg;
    private TextView assetMsg;
    private TextView bottomMsg;
    private TextView subTitle2;
    private TextView asset1Text;
    private TextView asset2Text;
    /**
     * onCreate overwrites this with the intent extra, which is null when the caller passed none;
     * the result runnable compares it constant-first, so null is harmless there.
     */
    String fromPage = "";
    boolean institutionAccount;// 是否是机构用户
    boolean accreditedInvestor;// 是否已认定为合格投资者
    /**
     * Stays null until a year radio listener fires, and submitSelf sends whatever value it holds
     * at that moment.
     */
    String investorLevel;// 认定级别：1 对应一年选项，2 对应两年选项
    /**
     * Only the individual condition listener writes this, so for institution accounts it stays
     * null and is never sent.
     */
    private String financialCondition;// 财务条件：1 对应条件一，2 对应条件二
    /**
     * Depends on institutionAccount already being set, because the branch below decides which of
     * orgLayout or subjectRadioGroup becomes visible and which commitment text is shown.
     */
    private void initViews() {
        // init view
        yearRadioGroup = (RadioGroup) findViewById(R.id.radio_group_year);
        subjectRadioGroup = (RadioGroup) findViewById(R.id.radio_group_subjec);
        oneYearRadio = (RadioButton) findViewById(R.id.rb_one_year);
        twoYearRadio = (RadioButton) findViewById(R.id.rb_two_year);
        condition1Radio = (RadioButton) findViewById(R.id.rb_condition_1);
        condition2Radio = (RadioButton) findViewById(R.id.rb_condition_2);
        warmLayout = (LinearLayout) findViewById(R.id.ll_warm);
        subjectLayout = (LinearLayout) findViewById(R.id.ll_subject);
        submitButton = (Button) findViewById(R.id.bt_submit);
        experienceMsg = (TextView) findViewById(R.id.tv_experience_msg);
        assetMsg = (TextView) findViewById(R.id.tv_asset_msg);
        bottomMsg = (TextView) findViewById(R.id.tv_bottom_msg);
        subTitle2 = (TextView) findViewById(R.id.tv_sub_title);
        orgLayout = (LinearLayout) findViewById(R.id.ll_org);
        asset1Text = (TextView) findViewById(R.id.tv_asset_1);
        asset2Text = (TextView) findViewById(R.id.tv_asset_2);
        assetMsg.setText("金融资产包括银行存款、股票、债券、基金份额、资产管理计划、银行" +
                "理财产品、信托计划、保险产品、期货及其他衍生产品等。");
        if(institutionAccount) {
            subTitle2.setText("您的财务条件");
            orgLayout.setVisibility(View.VISIBLE);
            experienceMsg.setText("证券、基金、期货、黄金、外汇等投资经历");
            bottomMsg.setText("投资者承诺：机构完全理解并确认申请书中所述内容，承诺" +
                    "机构资金来源合法且属机构所有，所购买产品为机构持有。" +
                    "符合专业投资者条件并充分理解专业投资者与普通投资者的" +
                    "区别，并能够且愿意自行承担由此产生的投资风险。如有需要，机" +
                    "构愿意提供专业投资者相关证明文件。机构确认所提供的" +
                    "相关证明真实有效。");
        } else {
            subTitle2.setText("您的财务条件（单选）");
            subjectRadioGroup.setVisibility(View.VISIBLE);
            experienceMsg.setText("证券、基金、期货、黄金、外汇等投资经历或者1年以上" +
                    "金融产品设计、投资、风险管理及相关工作经历");
            bottomMsg.setText("投资者承诺：本人完全理解并确认申请书中所述内容，" +
                    "承诺本人资金来源合法且属本人所有，所购买产品为本人持有。" +
                    "符合专业投资者条件并充分理解专业投资者与普通投资者的" +
                    "区别， 并能够且愿意自行承担由此产生的投资风险。如有需要，本" +
                    "人愿意提供专业投资者相关证明文件。本人确认所提供的" +
                    "相关证明真实有效。");
        }
    }
    private void bindListeners() {
        // Two listener sets, chosen once by account type. The institution variant rewrites the
        // asset threshold lines, and the individual variant rewrites condition 1's label and also
        // watches the condition group.
        if(institutionAccount) {
            yearRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                    switch (checkedId){
                        case R.id.rb_one_year:
                            investorLevel = "1";
                            // Level 1 shows the warm layout and level 2 hides it again, so
                            // switching back and forth keeps them in step.
                            warmLayout.setVisibility(View.VISIBLE);
                            if(!accreditedInvestor) {
                                // The subject section is shown only for investors not yet
                                // accredited, and no listener here hides it again once shown.
                                subjectLayout.setVisibility(View.VISIBLE);
                            }
                            asset1Text.setText("●  最近1年末金融资产不低于500万元");
                            asset2Text.setText("●  最近1年末净资产不低于1000万元");
                            break;
                        case R.id.rb_two_year:
                            investorLevel = "2";
                            warmLayout.setVisibility(View.GONE);
                            if(!accreditedInvestor) {
                                subjectLayout.setVisibility(View.VISIBLE);
                            }
                            asset1Text.setText("●  最近1年末金融资产不低于500万元");
                            asset2Text.setText("●  最近1年末净资产不低于1000万元");
                            break;
                    }
                    // Called after every year change so the button state reflects the new
                    // selection.
                    updateSubmitButton();
                }
            });
        } else {
            yearRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                    switch (checkedId){
                        case R.id.rb_one_year:
                            investorLevel = "1";
                            warmLayout.setVisibility(View.VISIBLE);
                            if(!accreditedInvestor) {
                                subjectLayout.setVisibility(View.VISIBLE);
                            }
                            condition1Radio.setText("金融资产\n不低于300万元");
                            break;
                        case R.id.rb_two_year:
                            investorLevel = "2";
                            warmLayout.setVisibility(View.GONE);
                            if(!accreditedInvestor) {
                                subjectLayout.setVisibility(View.VISIBLE);
                            }
                            condition1Radio.setText("金融资产\n不低于300万元");
                            break;
                    }
                    updateSubmitButton();
                }
            });
            // Only individuals get this listener, because only their layout shows the condition
            // radio group.
            subjectRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                    switch (checkedId) {
                        case R.id.rb_condition_1:
                            financialCondition = "1";
                            break;
                        case R.id.rb_condition_2:
                            financialCondition = "2";
                            break;
                    }
                    updateSubmitButton();
                }
            });
        }
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitSelf();
            }
        });
    }
    /**
     * Only an unaccredited individual has to pick a financial condition. getCheckedRadioButtonId
     * returns -1 when nothing is checked, so a positive id means a choice exists. For example, an
     * unaccredited individual who picks level 2 but no condition gets a disabled button, and it
     * becomes enabled once condition 1 is checked.
     */
    private void updateSubmitButton() {
        if(!institutionAccount) {// 个人
            if(!accreditedInvestor) {// 没有认证
                if(subjectRadioGroup.getCheckedRadioButtonId() > 0) {
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setEnabled(false);
                }
            } else {
                submitButton.setEnabled(true);
            }
        } else {// 机构
            submitButton.setEnabled(true);
        }
    }
    private void submitSelf() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("level", investorLevel);
        // The condition is sent only if the subject section is on screen and a value was chosen.
        // An accredited individual never sees that section, so only "level" is sent.
        if(subjectLayout.getVisibility() == View.VISIBLE && StringUtils.isNotEmpty(financialCondition)) {
            params.put("financialCondition", financialCondition);
        }
        // The request is wrapped with the current session by JsonRpc and targets the
        // professional-investor self-assessment method.
        String jsonRequest = JsonRpc.buildRequestWithSession("1", "user.professional_investor_self", params);
        // Passing true sets the task's block flag; the activity is handed over so the result
        // runnable can read its fields and navigate.
        runInBackground(new SubmitSelfTask(this, jsonRequest, true));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("专业投资者认定");
        // May be null when the launching intent carries no "from_page" extra.
        fromPage = getIntent().getStringExtra("from_page");
        // Both flags must be set before initViews and bindListeners run, because both branch
        // on them.
        institutionAccount = "2".equals(UserSession.userInfo.getNoahAccountType());// 机构
        // Only the exact status "1" counts as accredited; any other value, including null, leaves
        // the flag false.
        accreditedInvestor = "1".equals(UserSession.userInfo.getAccreditedInvestorStatus());
        initViews();
        bindListeners();
    }
}
