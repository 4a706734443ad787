/*
 * Shows the signed-in user's risk assessment result and lets them leave or retake the assessment.
 * onCreate reads the risk text and level from the shared UserSession.userInfo. It picks an icon
 * for the level through setRiskLevelIcon and wires the two buttons to onViewClicked. Retaking
 * closes this screen and opens CommonWebActivity on the assessment page.
 */
package com.elravo.ifa.app.standard.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elravo.ifa.app.standard.AppConfig;
import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.UserSession;
import com.elravo.ifa.app.standard.ui.CommonWebActivity;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.util.StringUtils;

/**
 * 
 * ProjectName: IFA Android
 * 
 * Description: 我的风险评测界面
 * 
 */
public class SettingMyRiskActivity extends BaseHeadActivity {
    /** 风险等级图标 */
    private ImageView riskIcon;

    /** 完成按钮 */
    private TextView finishButton;
    /** 重新评测按钮 */
    private TextView resetButton;
    /** 风险等级名称 */
    private TextView nameText;

    /**
     * Maps the level strings "1" to "5" to their icons; any other value, such as "6" or "", leaves
     * riskIcon unchanged, so the image set in the layout stays shown.
     */
    public void setRiskLevelIcon(String mRiskId) {
        if ("1".equals(mRiskId)) {
            riskIcon.setImageResource(R.drawable.risk_level_one);
        } else if ("2".equals(mRiskId)) {
            riskIcon.setImageResource(R.drawable.risk_level_two);
        } else if ("3".equals(mRiskId)) {
            riskIcon.setImageResource(R.drawable.risk_level_three);
        } else if ("4".equals(mRiskId)) {
            riskIcon.setImageResource(R.drawable.risk_level_four);
        } else if ("5".equals(mRiskId)) {
            riskIcon.setImageResource(R.drawable.risk_level_five);
        }
    }

    @Override
    public void onViewClicked(int viewId) {
        switch (viewId) {
            case R.id.my_risk_finish:
                finish();
                break;
            case R.id.my_risk_reset:// 重新评测
                Intent intent = new Intent(SettingMyRiskActivity.this, CommonWebActivity.class);
                // An empty configured address falls back to the built-in assessment page; any
                // other value is passed through as the url extra.
                if ("".equals(AppConfig.riskEvaluationUrl)) {
                    intent.putExtra("url", "https://static.wealthapp.example/appview/riskevaluation/index.html");
                } else {
                    intent.putExtra("url", AppConfig.riskEvaluationUrl);
                }
                intent.putExtra("title", "风险评测");
                intent.putExtra("wherefrom", "PersonalCenterActivity");
                // This screen is finished before the web page starts, so going back from the
                // assessment does not return to the old result.
                finish();
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("风险评测");
        // The header back control is hidden, which leaves the finish button and the system back
        // key as the ways out.
        backPanel.setVisibility(View.GONE);
        setPageName("风险评测");
        riskIcon = (ImageView) findViewById(R.id.my_risk_icon);
        finishButton = (TextView) findViewById(R.id.my_risk_finish);
        resetButton = (TextView) findViewById(R.id.my_risk_reset);
        nameText = (TextView) findViewById(R.id.my_risk_name);

        bindClickListener(R.id.my_risk_finish);
        bindClickListener(R.id.my_risk_reset);

        // With no user info the name and icon keep their layout defaults; an empty level skips the
        // icon lookup but still shows the risk text.
        if (UserSession.userInfo != null) {
            nameText.setText(UserSession.userInfo.getRiskText());
            if (!StringUtils.isEmpty(UserSession.userInfo.getRiskLevel())) {
                setRiskLevelIcon(UserSession.userInfo.getRiskLevel());
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();

    }

}
