/*
 * Shows the user's bound bank card with its name, icon, card number and payment limits. onCreate
 * fills the card number from UserSession.userInfo and calls loadBankCard, which sends a
 * user.bank_table request for the card's bank. On success the parsed SettingCardListModel is
 * stored in cardList and message 1002 is posted. handleOtherMessage reacts to 1002 by saving the
 * quota tip in UserSession and calling showBankCard. showBankCard fills the views from userInfo
 * and cardList, so it must run only after cardList has been set.
 */
package com.elravo.ifa.app.standard.ui.setting;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.UserSession;
import com.elravo.ifa.app.standard.model.SettingCardListModel;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.JsonUtils;
import com.elravo.king.framework.util.ResourceUtils;
import com.elravo.king.framework.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * ProjectName: IFA Android
 * 
 * Description: 我的银行卡
 * 
 */
public class SettingMybankActivity extends BaseHeadActivity implements
        View.OnClickListener {
    /** 银行卡icon */
    private ImageView bankImage;
    /** 银行卡名字 */
    private TextView bankName;
    /** 线下转账无限额 */
    private TextView offlineSignText;
    /** 线上单笔单日限额 */
    private TextView onlineSignText;
    /** 银行卡尾数 */
    private TextView bankNumber;
    /** 快捷支付限额列表 */
    SettingCardListModel cardList;

    /**
     * 加载银行卡限额
     * 
     * @param mbankId
     */
    private void loadBankCard(String mbankId) {
        // The request carries only bankId; the JSON-RPC body is built with id "1" and method
        // user.bank_table.
        Map<String, String> map = new HashMap<String, String>(3);
        map.put("bankId", mbankId);
        String json = JsonRpc.buildRequest("1", "user.bank_table", map);
        MapRequestTask bankCarTask = new MapRequestTask(json, false) {
            @Override
            protected void onSuccess(Map<?, ?> m) {
                // 获取返回结果
                cardList = JsonUtils.fromJson(m.get("result"),
                        SettingCardListModel.class);
                // A result that parses to null posts no message, so the limit texts are never
                // filled; the loading indicator is hidden either way.
                if (cardList != null) {
                    sendEmptyMessage(1002);
                }
                hideLoading();
            }
        };
        runInBackground(bankCarTask);
    }

    /**
     * 检查并更新视图
     */
    private void showBankCard() {
        bankName.setText(UserSession.userInfo.getBankName());

        // The icon is looked up by name as "bank_" plus the bank id, so id 3 gives bank_3; if the
        // lookup or getDrawable throws, the fixed bank_1000 drawable is shown instead.
        try {
            Drawable d = getResources().getDrawable(
                    ResourceUtils.getDrawableId(SettingMybankActivity.this, "bank_"
                            + UserSession.userInfo.bankId));
            bankImage.setImageDrawable(d);
        } catch (Exception e) {
            e.printStackTrace();
            Drawable d = getResources().getDrawable(
                    ResourceUtils.getDrawableId(SettingMybankActivity.this, "bank_1000"));
            bankImage.setImageDrawable(d);
        }
        offlineSignText.setText("线下转账无限额");
        // A per-transaction quota of "0" means no limit at all and overrides the daily value;
        // otherwise a daily "0" means only the per-transaction cap applies. For example, quota "5"
        // with daily "0" gives 线上单笔限额5万,单日无限额.
        if ("0".equals(cardList.getBankQuota())) {
            onlineSignText.setText("线上单笔无上限，单日无上限");
        } else if ("0".equals(cardList.getDayBankQuota())) {
            onlineSignText.setText("线上单笔限额" + cardList.getBankQuota() + "万,"
                    + "单日无限额");
        } else {
            onlineSignText.setText("线上单笔限额" + cardList.getBankQuota() + "万,"
                    + "单日限额" + cardList.getDayBankQuota() + "万");
        }

    }

    @Override
    protected void handleOtherMessage(Message msg) {
        // Only message 1002 is handled here; it is posted only after loadBankCard has set
        // cardList.
        if (msg.what == 1002) {
            UserSession.bankQuotaTip = cardList.getBankQuotaTip();
            showBankCard();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("我的银行卡");
        setPageName("我的银行卡");

        bankImage = (ImageView) findViewById(R.id.bank_img);
        bankName = (TextView) findViewById(R.id.bank_name);
        offlineSignText = (TextView) findViewById(R.id.bank_offline_sign);
        onlineSignText = (TextView) findViewById(R.id.bank_online_sign);
        bankNumber = (TextView) findViewById(R.id.bank_number);

        if (UserSession.userInfo != null) {
            loadBankCard(UserSession.userInfo.bankId);// 获取当前绑定的银行卡的线上单笔限额，単日限额
            if (!StringUtils.isEmpty(UserSession.userInfo.bankCardNo)) {
                bankNumber.setText(UserSession.userInfo.bankCardNo);
            }

        }

    }

    @Override
    public void onResume() {
        super.onResume();

    }
}
