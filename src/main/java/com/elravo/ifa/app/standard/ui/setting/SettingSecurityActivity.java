/*
 * Security settings screen that offers changes to the login password, the trade (pay) password and
 * the gesture password. updatePanelVisibility runs once from onCreate. It shows the trade row only
 * when UserSession.userStatus exists and does not report "0" for a set trade password, and shows
 * the gesture row only when AppPrefs reports a gesture password for the phone. onClick routes each
 * row to its change screen. Analytics events are sent through PiwikTracking for the login and
 * gesture changes and for leaving the screen.
 */
package com.elravo.ifa.app.standard.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.UserSession;
import com.elravo.ifa.app.standard.piwik.PiwikTracking;
import com.elravo.ifa.app.standard.ui.account.ModifyLoginPasswordActivity;
import com.elravo.ifa.app.standard.ui.account.ModifyPayPasswordActivity;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.log.LogUtil;
import com.elravo.king.framework.util.AppPrefs;

/**
 * 
 * Description: app设置-安全设置
 * 
 */
public class SettingSecurityActivity extends BaseHeadActivity implements
        View.OnClickListener {

    /** 交易密码 */
    private View tradePanel;
    /**
     * Separator drawn under the trade password row; it is shown and hidden together with
     * tradePanel.
     */
    private View tradePanelLine;
    /** 手势密码 */
    private View gesturePanel;
    /**
     * Separator under the gesture row, toggled together with gesturePanel.
     */
    private View gesturePanelLine;

    /**
     * 检查相关控件显示状态
     */
    private void updatePanelVisibility() {

        // Without a status object the trade row stays hidden, the same as when the flag is "0".
        if (UserSession.userStatus != null) {
            if ("0".equals(UserSession.userStatus.getIsSetTradePassword())) {
                tradePanel.setVisibility(View.GONE);
                tradePanelLine.setVisibility(View.GONE);
            } else {
                tradePanel.setVisibility(View.VISIBLE);
                tradePanelLine.setVisibility(View.VISIBLE);
            }

        } else {
            tradePanel.setVisibility(View.GONE);
            tradePanelLine.setVisibility(View.GONE);
        }
        // Visibility is set only from onCreate, so a gesture password added or removed elsewhere
        // is not reflected until this screen is created again.
        if (AppPrefs.hasGpForPhone(SettingSecurityActivity.this)) {
            LogUtil.debug("111111111",
                    "SharedPreferencesUtil.hasGesturePassword(this)"
                            + AppPrefs.hasGpForPhone(SettingSecurityActivity.this));
            gesturePanel.setVisibility(View.VISIBLE);
            gesturePanelLine.setVisibility(View.VISIBLE);
        } else {
            gesturePanel.setVisibility(View.GONE);
            gesturePanelLine.setVisibility(View.GONE);
        }
    }

    private void startLoginPasswordChange() {// 添加piwik事件
        PiwikTracking.trackEvent("pcenter", "logpwd");
        startActivity(new Intent(this, ModifyLoginPasswordActivity.class));

    }

    private void startGesturePasswordChange() {// 添加piwik事件，手势密码
        PiwikTracking.trackEvent("pcenter", "gesture");
        startActivity(new Intent(SettingSecurityActivity.this,
                ModifyGesturePasswordActivity.class));
    }

    private void startPayPasswordChange() {

        startActivity(new Intent(this, ModifyPayPasswordActivity.class));

    }

    /**
     * Calls to finish record the safeback event before the activity ends.
     */
    @Override
    public void finish() {
        PiwikTracking.trackEvent("pcenter", "safeback");

        super.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.modification_login_btn:// 添加piwik事件，登录密码
            {
                startLoginPasswordChange();
                break;
            }
            // The pay-password change screen is opened without an analytics event, unlike the
            // other two rows.
            case R.id.modification_trade_panel:
                startPayPasswordChange();
                break;
            case R.id.modification_gesture_panel:
                startGesturePasswordChange();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("安全设置");
        setPageName("安全设置");

        tradePanel = findViewById(R.id.modification_trade_panel);
        tradePanelLine = findViewById(R.id.modification_trade_panel_line);
        gesturePanel = findViewById(R.id.modification_gesture_panel);
        gesturePanelLine = findViewById(R.id.mocation_gesture_panel_line);

        updatePanelVisibility();
    }

    @Override
    public void onResume() {
        if (AppPrefs.isNeedUserInfoAndStatus(this)
                || "1".equals(UserSession.userInfo.getUserInfoIsComplete())) {
        } else {
        }
        super.onResume();
    }

}
