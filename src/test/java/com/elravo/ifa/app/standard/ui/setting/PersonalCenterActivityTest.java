package com.elravo.ifa.app.standard.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;

import com.elravo.ifa.app.standard.AppConfig;
import com.elravo.ifa.app.standard.BackendTestBase;
import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.UserSession;
import com.elravo.ifa.app.standard.ui.CommonWebActivity;
import com.elravo.ifa.app.standard.ui.account.LoginIndexActivity;
import com.elravo.king.framework.util.AppPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PersonalCenterActivityTest extends BackendTestBase {

    @Test
    public void logoutClearsTheLoginAndShowsLogin() {
        shadowOf(login()).getNextStartedActivity();
        PersonalCenterActivity center = start(PersonalCenterActivity.class, new Intent());
        click(center, R.id.ll_logout);
        assertEquals(LoginIndexActivity.class.getName(), shadowOf(center).getNextStartedActivity().getComponent().getClassName());
        assertFalse(UserSession.isLoggedIn);
        assertEquals("", AppPrefs.getLoginPhone(center));
    }

    @Test
    public void expiredSessionForcesNewLogin() {
        shadowOf(login()).getNextStartedActivity();
        UserSession.sessionId = "expired";
        PersonalCenterActivity center = start(PersonalCenterActivity.class, new Intent());
        assertEquals("请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginIndexActivity.class.getName(), shadowOf(center).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", AppPrefs.getLoginPhone(center));
    }

    /** 风险测评：重新评测，中途返回先问是否离开；测评页提交后后台存下新等级，关闭页面回到个人中心显示新等级 */
    @Test
    public void riskRetestStoresNewLevel() throws Exception {
        shadowOf(login()).getNextStartedActivity();
        ActivityController<PersonalCenterActivity> controller = Robolectric.buildActivity(PersonalCenterActivity.class).setup();
        idle();
        PersonalCenterActivity center = controller.get();
        click(center, R.id.risk_test_panel);
        SettingMyRiskActivity myRisk = start(SettingMyRiskActivity.class, shadowOf(center).getNextStartedActivity());
        assertEquals("平衡型", ((TextView) myRisk.findViewById(R.id.my_risk_name)).getText().toString());
        click(myRisk, R.id.my_risk_reset);
        CommonWebActivity web = start(CommonWebActivity.class, shadowOf(myRisk).getNextStartedActivity());
        WebView view = (WebView) web.findViewById(R.id.common_webview);
        String page = shadowOf(view).getLastLoadedUrl();
        assertEquals(AppConfig.riskEvaluationUrl, page);

        click(web, R.id.common_head_back_panel);
        assertFalse(web.isFinishing());
        assertEquals("风险评测尚未做完，确定要离开？", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.common_alert_dialog_message_view)).getText().toString());

        // 页面上选“成长型”：WebView 带着会话 Cookie 请求提交链接
        HttpURLConnection c = (HttpURLConnection) new URL(new URL(page), "submit.html?level=4&score=80").openConnection();
        c.setRequestProperty("Cookie", "kgw_sid=" + UserSession.sessionId);
        String answer = new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(answer.contains("js://windowclose?level=4"));
        assertEquals("4", server.userOf(PHONE).getAsJsonObject("info").get("riskLevel").getAsString());

        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "js://windowclose?level=4"));
        assertTrue(web.isFinishing());
        controller.pause().resume();
        idle();
        assertTrue(((TextView) center.findViewById(R.id.risk_level_tev)).getText().toString().startsWith("成长型"));
    }
}
