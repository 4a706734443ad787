package com.elravo.ifa.app.standard.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;

import com.elravo.ifa.app.standard.AppConfig;
import com.elravo.ifa.app.standard.BackendTestBase;
import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.UserSession;
import com.elravo.ifa.app.standard.ui.CommonWebActivity;
import com.elravo.ifa.app.standard.ui.account.LoginIndexActivity;
import com.elravo.ifa.app.standard.ui.account.PrivateIndexActivity;
import com.elravo.ifa.app.standard.ui.professional.ProfessionalCenterActivity;
import com.elravo.ifa.app.standard.ui.professional.ProfessionalSelfActivity;
import com.elravo.king.framework.util.AppPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PersonalCenterActivityTest extends BackendTestBase {

    @Test
    public void logoutClearsTheLoginAndShowsLogin() {
        // login returns the login screen, and its started intent is taken off the queue so the
        // check below reads the intent the center started.
        shadowOf(login()).getNextStartedActivity();
        PersonalCenterActivity center = start(PersonalCenterActivity.class, new Intent());
        click(center, R.id.ll_logout);
        assertEquals(LoginIndexActivity.class.getName(), shadowOf(center).getNextStartedActivity().getComponent().getClassName());
        // Logout must clear both the in-memory login flag and the saved phone number.
        assertFalse(UserSession.isLoggedIn);
        assertEquals("", AppPrefs.getLoginPhone(center));
    }

    @Test
    public void expiredSessionForcesNewLogin() {
        shadowOf(login()).getNextStartedActivity();
        // Replacing the session id makes the center's backend call come back as expired, which the
        // center handles with a toast and the login screen.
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
        // A controller is kept so the same center can be paused and resumed after the web page
        // closes.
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
        // The re-test opens the configured evaluation page, and page is also the base against
        // which the submit link is resolved.
        assertEquals(AppConfig.riskEvaluationUrl, page);

        click(web, R.id.common_head_back_panel);
        // Pressing back in the middle of the test does not close the page; it asks first.
        assertFalse(web.isFinishing());
        assertEquals("风险评测尚未做完，确定要离开？", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.common_alert_dialog_message_view)).getText().toString());

        // 页面上选“成长型”：WebView 带着会话 Cookie 请求提交链接
        HttpURLConnection c = (HttpURLConnection) new URL(new URL(page), "submit.html?level=4&score=80").openConnection();
        // The submit link is resolved relative to the evaluation page, and kgw_sid carries the
        // session so the backend stores the level for this customer.
        c.setRequestProperty("Cookie", "kgw_sid=" + UserSession.sessionId);
        // The \A delimiter makes next return the whole response body as one token.
        String answer = new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(answer.contains("js://windowclose?level=4"));
        assertEquals("4", server.userOf(PHONE).getAsJsonObject("info").get("riskLevel").getAsString());

        // A return of true means the client handled the link itself instead of loading it, and
        // handling it finishes the web page.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "js://windowclose?level=4"));
        assertTrue(web.isFinishing());
        // Pausing and then resuming runs the center's resume path again, which shows the level
        // saved while the web page was open.
        controller.pause().resume();
        idle();
        assertTrue(((TextView) center.findViewById(R.id.risk_level_tev)).getText().toString().startsWith("成长型"));
    }

    /** 尚未认定专业投资者的种子客户 */
    private static final String INVESTOR = "13800251003";

    private static void loginInvestor() {
        // login(INVESTOR) returns the login screen for that number, and its started intent is
        // drained as in the other tests.
        LoginIndexActivity login = login(INVESTOR);
        shadowOf(login).getNextStartedActivity();
    }

    /** 个人中心：测评到期月份；“专业投资者”一栏 → 认定申请（两年经验、金融资产条件）→ 资产差额大于零，去上传证明 */
    @Test
    public void professionalInvestorRowLeadsToSelfDeclarationThenProofs() {
        loginInvestor();
        PersonalCenterActivity center = start(PersonalCenterActivity.class, new Intent());
        // For this customer the risk text also includes the month the evaluation expires.
        assertEquals("成长型 2030-06到期", ((TextView) center.findViewById(R.id.risk_level_tev)).getText().toString());
        assertEquals("未认定", ((TextView) center.findViewById(R.id.txt_private_placement_wran)).getText().toString());
        click(center, R.id.ll_private_placement);
        Intent next = shadowOf(center).getNextStartedActivity();
        assertEquals(ProfessionalSelfActivity.class.getName(), next.getComponent().getClassName());
        ProfessionalSelfActivity self = start(ProfessionalSelfActivity.class, next);
        ((RadioButton) self.findViewById(R.id.rb_two_year)).setChecked(true);
        ((RadioButton) self.findViewById(R.id.rb_condition_1)).setChecked(true);
        // The two checked answers are the two-year experience and the first asset condition;
        // submitting leads on to the proof upload screen and stores the accreditation status on
        // the backend.
        click(self, R.id.bt_submit);
        assertEquals(PrivateIndexActivity.class.getName(), shadowOf(self).getNextStartedActivity().getComponent().getClassName());
        assertEquals("2", server.userOf(INVESTOR).getAsJsonObject("info").get("accreditedInvestor").getAsString());
    }

    /** 首页“完成专业投资者认定”打开认证中心（pageType 1）：前几步已完成，专业投资者认定一步可点 */
    @Test
    public void certificationCenterShowsTheProfessionalInvestorStep() {
        loginInvestor();
        // The personal center is opened before the certification center, but nothing on it is
        // checked here.
        start(PersonalCenterActivity.class, new Intent());
        ProfessionalCenterActivity centre = start(ProfessionalCenterActivity.class, new Intent().putExtra("pageType", "1"));
        RecyclerView list = (RecyclerView) centre.findViewById(R.id.recyclerview);
        // There are 5 steps, and the professional investor step is the last one, at position 4.
        assertEquals(5, list.getAdapter().getItemCount());
        list.scrollToPosition(4);
        // RecyclerView binds holders only for laid-out positions, so the scroll and idle are
        // needed before findViewHolderForAdapterPosition(4) returns a holder instead of null.
        idle();
        android.view.View last = list.findViewHolderForAdapterPosition(4).itemView;
        assertEquals("未认定", ((TextView) last.findViewById(R.id.tv_status)).getText().toString());
        last.findViewById(R.id.ll_item).performClick();
        // An unaccredited step can be clicked and opens the same self-declaration screen as the
        // personal center's row.
        assertEquals(ProfessionalSelfActivity.class.getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
    }
}
