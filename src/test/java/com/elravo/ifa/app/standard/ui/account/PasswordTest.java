/*
 * Runs the three password screens reached from security settings and checks each change in the
 * server's stored record rather than on screen. All three tests start with security(), which logs
 * in the same default client. They therefore share that client's record, and the login-password
 * test puts the old password back through rpc. The forgotten-password path checks the ID number
 * and an SMS code on page A before page B sets the new trade password.
 */
package com.elravo.ifa.app.standard.ui.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.elravo.ifa.app.standard.BackendTestBase;
import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.TextToastShadow;
import com.elravo.ifa.app.standard.ui.setting.SettingSecurityActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** 安全设置：修改登录密码、修改交易密码、忘记交易密码 */
@Config(shadows = TextToastShadow.class)
public class PasswordTest extends BackendTestBase {

    /**
     * Reads one string field of the default client straight from the server, so assertions see
     * what was saved.
     */
    private static String stored(String key) {
        return server.userOf(PHONE).get(key).getAsString();
    }

    /**
     * Logs in, consumes the intent the login started, and opens the security page directly.
     */
    private static SettingSecurityActivity security() {
        shadowOf(login()).getNextStartedActivity();
        return start(SettingSecurityActivity.class, new Intent());
    }

    @Test
    public void loginPasswordIsChanged() {
        SettingSecurityActivity security = security();
        click(security, R.id.modification_login_btn);
        ModifyLoginPasswordActivity modify = start(ModifyLoginPasswordActivity.class, next(security, ModifyLoginPasswordActivity.class));
        // A wrong old password first; the stored password must stay as it was.
        type(modify, R.id.account_login_password_old, "wrong123");
        type(modify, R.id.account_login_password_new1, "new12345");
        type(modify, R.id.account_login_password_new2, "new12345");
        click(modify, R.id.ok_btn);
        assertEquals(PASSWORD, stored("password"));
        // Only the old field is retyped; the new fields still hold new12345 from the failed try.
        type(modify, R.id.account_login_password_old, PASSWORD);
        click(modify, R.id.ok_btn);
        assertEquals("new12345", stored("password"));
        rpc("user.modify_password", "{\"oldPassword\":\"new12345\",\"password\":\"" + PASSWORD + "\"}"); // 还原，供本类其他测试登录
    }

    @Test
    public void tradePasswordIsChangedButNotToAnInvalidOne() {
        SettingSecurityActivity security = security();
        click(security, R.id.modification_trade_panel);
        ModifyPayPasswordActivity modify = start(ModifyPayPasswordActivity.class, next(security, ModifyPayPasswordActivity.class));
        type(modify, R.id.account_pay_password_old, TRADE_PASSWORD);
        // 123456 is refused with the toast about the password rules.
        type(modify, R.id.account_pay_password_new1, "123456");
        type(modify, R.id.account_pay_password_new2, "123456");
        click(modify, R.id.ok_btn);
        assertEquals("请按照要求设置密码", ShadowToast.getTextOfLatestToast());
        type(modify, R.id.account_pay_password_new1, "pay12345");
        type(modify, R.id.account_pay_password_new2, "pay12345");
        click(modify, R.id.ok_btn);
        assertEquals("pay12345", stored("tradePassword"));
    }

    @Test
    public void forgottenTradePasswordIsResetAfterIdAndSmsCheck() {
        security();
        ForgetPayPasswordAActivity a = start(ForgetPayPasswordAActivity.class, new Intent());
        type(a, R.id.account_idcard_number, "110101199003071233");
        click(a, R.id.account_get_code);
        assertEquals("验证码已发送到您手机", ShadowToast.getTextOfLatestToast());
        // A wrong code first; the server's message comes back as a toast and the page stays.
        type(a, R.id.account_verification_code, "000000");
        click(a, R.id.next_btn);
        assertEquals("短信验证码错误", ShadowToast.getTextOfLatestToast());
        // The real code for the default phone, as sent by the get-code click.
        type(a, R.id.account_verification_code, StubServer.smsCodeOf(PHONE));
        click(a, R.id.next_btn);
        ForgetPayPasswordBActivity b = start(ForgetPayPasswordBActivity.class, next(a, ForgetPayPasswordBActivity.class));
        type(b, R.id.account_reset_password1, "trade888");
        type(b, R.id.account_reset_password2, "trade888");
        click(b, R.id.ok_btn);
        assertEquals("trade888", stored("tradePassword"));
    }
}
