/*
 * Shows the risk notice before an investment: the investor's name, the product title, up to five
 * agreement links and an accredited-investor line. When the user's risk level is below the
 * product's, it also shows a risk warning. Constructors store the inputs and clamp the required
 * level to 1..5; show() reads the rest from UserSession.userInfo and wires the buttons.
 * okIsPrimary decides which of the two buttons runs the caller's primaryListener, while the other
 * only dismisses. All agreement clicks go to contractListener, which can tell them apart by view
 * tags 11 to 15.
 */
package com.elravo.ifa.app.standard.ui.pay;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elravo.ifa.app.standard.AppConfig;
import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.UserSession;

import java.util.List;

/**
 * 投资人风险提示对话框
 */
public class InvestTipsDialog extends AlertDialog {

    private Context dialogContext;
    private List<ModelAgreeList> agreements;
    /**
     * Kept within 1 to 5 by both constructors, so riskLevelNames[requiredRiskLevel - 1] is in
     * bounds.
     */
    private int requiredRiskLevel;//所需风险评级
    private String titleName;
    private View.OnClickListener primaryListener;
    private View.OnClickListener contractListener;
    private TextView nameView, titleView, riskGradeView;
    /*投标协议1至协议5*/
    private TextView contract1View, contract2View, contract3View, contract4View, contract5View;
    private Button cancelButton, okButton;
    /**
     * When false, the cancel button gets primaryListener and the ok button only dismisses.
     */
    boolean okIsPrimary = true; //确定按钮 为 primary
    /**
     * Only the eight-argument constructor sets it; when true, the pay_money_min view is hidden.
     */
    boolean hideMinMoney = false;
    public InvestTipsDialog(Context context, List<ModelAgreeList> agreements, String titleName, int requiredRiskLevel, boolean okIsPrimary, View.OnClickListener primaryListener, View.OnClickListener contractListener) {
        super(context);
        this.agreements = agreements;
        this.primaryListener = primaryListener;
        // Out-of-range levels fall back to 1: 0 or 6 become 1, while 3 stays 3.
        if (requiredRiskLevel < 1 || requiredRiskLevel > 5) {
            this.requiredRiskLevel = 1;
        } else {
            this.requiredRiskLevel = requiredRiskLevel;
        }
        this.titleName = titleName;
        this.dialogContext = context;
        this.contractListener = contractListener;
        this.okIsPrimary = okIsPrimary;
    }
    /**
     * Same as the seven-argument constructor, plus the hideMinMoney flag.
     */
    public InvestTipsDialog(Context context, List<ModelAgreeList> agreements, String titleName, int requiredRiskLevel, boolean okIsPrimary, View.OnClickListener primaryListener, View.OnClickListener contractListener, boolean hideMinMoney) {
        super(context);
        this.agreements = agreements;
        this.primaryListener = primaryListener;
        if (requiredRiskLevel < 1 || requiredRiskLevel > 5) {
            this.requiredRiskLevel = 1;
        } else {
            this.requiredRiskLevel = requiredRiskLevel;
        }
        this.titleName = titleName;
        this.dialogContext = context;
        this.contractListener = contractListener;
        this.okIsPrimary = okIsPrimary;
        this.hideMinMoney = hideMinMoney;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_invest_tips_dialog);
        // The back key cannot close it, so the user must pick a button.
        setCancelable(false);
    }

    @Override
    public void show() {
        super.show();

        TextView payText = (TextView) findViewById(R.id.pay_money_bottom);
        // Session values "1", "2" and "3" pick accreditedInvestorTexts index 0, 1 and 2; any other
        // value falls back to index 0.
        switch(UserSession.userInfo.accreditedInvestor){
            case "1":
            payText.setText(AppConfig.accreditedInvestorTexts[0]);
                break;
            case "2":
            payText.setText(AppConfig.accreditedInvestorTexts[1]);
                break;
            case "3":
            payText.setText(AppConfig.accreditedInvestorTexts[2]);
        break;
            default:
                payText.setText(AppConfig.accreditedInvestorTexts[0]);
        }
        View view = findViewById(R.id.pay_money_min);
        if (hideMinMoney){
            view.setVisibility(View.GONE);
        }

        /*设置投资人姓名和 标的名称*/
        String customerName = UserSession.userInfo.realName;
        nameView = (TextView) findViewById(R.id.customerName);
        // Both strings come from format resources with one placeholder each, filled with the
        // session's real name and the title passed in.
        String customName = String.format(getContext().getString(R.string.pay_invest_tips_name), customerName);
        nameView.setText(customName);
        titleView = (TextView) findViewById(R.id.customerNameTitle);
        String titleNameString = String.format(getContext().getString(R.string.pay_invest_tips_title), titleName);
        titleView.setText(titleNameString);

        /**
         * 动态显示和可点击的投资协议名
         */
        if (null != agreements) {
            // Each of the five slots is shown only if the list has an entry at that index. With
            // three agreements, slots 1 to 3 show names and slots 4 and 5 are hidden. When
            // agreements is null, the slots keep their layout state.
            contract1View = (TextView) findViewById(R.id.pay_contract_1);
            if (agreements.size() > 0) {
                ModelAgreeList modelAgreeList = agreements.get(0);
                contract1View.setVisibility(View.VISIBLE);
                contract1View.setText(modelAgreeList.getName());
                // The tag is the slot number plus 10, so the shared contractListener can find the
                // tapped agreement at index tag minus 11.
                contract1View.setTag(11);
                contract1View.setOnClickListener(contractListener);
            } else {
                contract1View.setVisibility(View.GONE);
            }
            contract2View = (TextView) findViewById(R.id.pay_contract_2);
            if (agreements.size() > 1) {
                ModelAgreeList modelAgreeList = agreements.get(1);
                contract2View.setVisibility(View.VISIBLE);
                contract2View.setText(modelAgreeList.getName());
                contract2View.setTag(12);
                contract2View.setOnClickListener(contractListener);
            } else {
                contract2View.setVisibility(View.GONE);
            }
            contract3View = (TextView) findViewById(R.id.pay_contract_3);
            if (agreements.size() > 2) {
                ModelAgreeList modelAgreeList = agreements.get(2);
                contract3View.setVisibility(View.VISIBLE);
                contract3View.setText(modelAgreeList.getName());
                contract3View.setTag(13);
                contract3View.setOnClickListener(contractListener);
            } else {
                contract3View.setVisibility(View.GONE);
            }
            contract4View = (TextView) findViewById(R.id.pay_contract_4);
            if (agreements.size() > 3) {
                ModelAgreeList modelAgreeList = agreements.get(3);
                contract4View.setVisibility(View.VISIBLE);
                contract4View.setText(modelAgreeList.getName());
                contract4View.setTag(14);
                contract4View.setOnClickListener(contractListener);
            } else {
                contract4View.setVisibility(View.GONE);
            }
            contract5View = (TextView) findViewById(R.id.pay_contract_5);
            if (agreements.size() > 4) {
                ModelAgreeList modelAgreeList = agreements.get(4);
                contract5View.setVisibility(View.VISIBLE);
                contract5View.setText(modelAgreeList.getName());
                contract5View.setTag(15);
                contract5View.setOnClickListener(contractListener);
            } else {
                contract5View.setVisibility(View.GONE);
            }
        }

        /*
         * 设置并判断风险等级够不够
         */
        int userRiskLevel = Integer.parseInt(UserSession.userInfo.riskLevel);
        // The session's risk level is parsed as an int and clamped the same way as the required
        // level, so riskLevelNames[userRiskLevel - 1] stays in bounds.
        if (userRiskLevel > 5 || userRiskLevel < 1) {
            userRiskLevel = 1;
        }
        riskGradeView = (TextView) findViewById(R.id.pay_risk_grade);
        // An equal or higher level hides the whole warning row. A lower one fills the row:
        // required 4 and user 2 format riskLevelNames[3] and riskLevelNames[1] into the tips text.
        if (userRiskLevel >= requiredRiskLevel) {
            findViewById(R.id.pay_risk_grade_relative).setVisibility(View.GONE);
        } else {
            String riskTips = String.format(getContext().getString(R.string.pay_risk_grade_tips), AppConfig.riskLevelNames[requiredRiskLevel - 1], AppConfig.riskLevelNames[userRiskLevel - 1]);
            riskGradeView.setText(riskTips);
        }

        cancelButton = (Button) findViewById(R.id.common_confirm_dialog_cancel_btn);
        okButton = (Button) findViewById(R.id.common_confirm_dialog_ok_btn);

        // Neither branch dismisses on the primary button, so primaryListener has to dismiss the
        // dialog itself if it should close.
        if (okIsPrimary) {
            okButton.setOnClickListener(primaryListener);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        } else {
            cancelButton.setOnClickListener(primaryListener);

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

}
