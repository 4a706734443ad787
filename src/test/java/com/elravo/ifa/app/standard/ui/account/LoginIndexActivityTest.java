/*
 * Exercises LoginIndexActivity and the institution login it links to, against the test server. A
 * successful login with no gesture password goes on to GestureEditActivity. It also leaves the
 * login flag, the phone and the session id in UserSession and AppPrefs. The failing cases check
 * three things. An empty password stops before sending. A wrong password shows the server's
 * message and reveals the image captcha. The captcha the server holds for the current session id
 * is what lets a later attempt through.
 */
package com.elravo.ifa.app.standard.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.elravo.ifa.app.standard.BackendTestBase;
import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.UserSession;
import com.elravo.ifa.app.standard.ui.gesture.GestureEditActivity;
import com.elravo.king.framework.util.AppPrefs;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginIndexActivityTest extends BackendTestBase {

    @Test
    public void loginWithoutGestureGoesToGestureSetup() {
        LoginIndexActivity login = login();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(GestureEditActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(UserSession.isLoggedIn);
        assertEquals(PHONE, AppPrefs.getLoginPhone(login));
        // The stored sd preference must equal the live session id, linking AppPrefs to UserSession
        // after login.
        assertEquals(UserSession.sessionId, AppPrefs.getSd(login));
    }

    @Test
    public void emptyPasswordIsNotSent() {
        LoginIndexActivity login = start(LoginIndexActivity.class, new Intent());
        type(login, R.id.edit_phone, PHONE);
        // Only the phone is typed, so the click stops at the empty-password check.
        click(login, R.id.login_button);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordShowsServerMessageThenCaptcha() {
        LoginIndexActivity login = start(LoginIndexActivity.class, new Intent());
        type(login, R.id.edit_phone, PHONE);
        type(login, R.id.edit_password, "wrong123");
        click(login, R.id.login_button);
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        // 密码错误后显示图形验证码（从后台下载）
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_code_relation).getVisibility());
        // A non-null drawable shows the captcha image was fetched and set, not just that its row
        // became visible.
        assertNotNull(((ImageView) login.findViewById(R.id.identifying_code_image)).getDrawable());
        click(login, R.id.login_button);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_code, "0000");
        // The click without a code was stopped by the page, so only the first click and these two
        // reach the server with the wrong password, making three failures.
        click(login, R.id.login_button);
        click(login, R.id.login_button);
        // 连错三次后后台要求图形验证码
        type(login, R.id.edit_password, PASSWORD);
        click(login, R.id.login_button);
        // The right password is sent with the 0000 code still typed, so the captcha is refused and
        // no activity starts.
        assertEquals("图形验证码错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        // captchaOf looks the code up by session id, so the attempts above and this one are tied
        // to the same session.
        type(login, R.id.login_code, server.captchaOf(UserSession.sessionId));
        click(login, R.id.login_button);
        assertEquals(GestureEditActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void institutionLogin() {
        LoginIndexActivity login = start(LoginIndexActivity.class, new Intent());
        click(login, R.id.institution_login);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(OrganizationLoginActivity.class.getName(), next.getComponent().getClassName());
        OrganizationLoginActivity org = start(OrganizationLoginActivity.class, next);
        // 个人客户的手机号和密码在机构登录页登不进（按会员号找机构客户）
        type(org, R.id.edit_phone, PHONE);
        type(org, R.id.edit_password, PASSWORD);
        click(org, R.id.login_button);
        // The personal client's credentials fail here, and the failure turns on the captcha row on
        // this page too.
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, org.findViewById(R.id.login_code_relation).getVisibility());
        // The member number is typed with a space; AppPrefs later holds 80000001 without it.
        type(org, R.id.edit_phone, "8000 0001");
        type(org, R.id.edit_password, "org12345");
        // A captcha is needed because the previous attempt on this page failed.
        type(org, R.id.login_code, server.captchaOf(UserSession.sessionId));
        click(org, R.id.login_button);
        assertEquals(GestureEditActivity.class.getName(), shadowOf(org).getNextStartedActivity().getComponent().getClassName());
        assertEquals("80000001", AppPrefs.getLoginPhone(org));
        // Confirms through rpc that the session now belongs to the account the server reports with
        // noahAccountType 2.
        assertEquals("2", rpc("user.get_user_info", "{}").getAsJsonObject().get("noahAccountType").getAsString());
    }
}
