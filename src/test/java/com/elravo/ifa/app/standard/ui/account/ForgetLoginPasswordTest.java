/*
 * Tests two-step password recovery against the stub server. Step A takes the phone and an SMS
 * code, step B sets the new password, and the account must then log in with it. openWithCode
 * reaches step A from the login screen and asks for a code for PHONE. The third test relies on
 * that first request: asking again before its countdown ends must bring up the image-code dialog.
 * Toasts are read through TextToastShadow.
 */
package com.elravo.ifa.app.standard.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.elravo.ifa.app.standard.BackendTestBase;
import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.TextToastShadow;
import com.elravo.ifa.app.standard.UserSession;
import com.elravo.ifa.app.standard.ui.MainActivity;
import com.elravo.ifa.app.standard.ui.gesture.GestureEditActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

@Config(shadows = TextToastShadow.class)
public class ForgetLoginPasswordTest extends BackendTestBase {

    private ForgetLoginPasswordAActivity openWithCode() {
        LoginIndexActivity login = start(LoginIndexActivity.class, new Intent());
        click(login, R.id.login_forget_password);
        ForgetLoginPasswordAActivity a = start(ForgetLoginPasswordAActivity.class, shadowOf(login).getNextStartedActivity());
        type(a, R.id.account_phone_number, PHONE);
        click(a, R.id.account_get_code);
        return a;
    }

    @Test
    public void resetPasswordThenLoginWithIt() {
        ForgetLoginPasswordAActivity a = openWithCode();
        // The correct code is read back from the stub server for this phone.
        type(a, R.id.account_verification_code, StubServer.smsCodeOf(PHONE));
        click(a, R.id.next_btn);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ForgetLoginPasswordBActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(PHONE, next.getStringExtra("phone"));

        ForgetLoginPasswordBActivity b = start(ForgetLoginPasswordBActivity.class, next);
        type(b, R.id.account_reset_password1, "new12345");
        type(b, R.id.account_reset_password2, "new12345");
        click(b, R.id.ok_btn);
        assertEquals(MainActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
        // The password stored on the server is checked directly; a fresh login with it must then
        // lead to gesture setup.
        assertEquals("new12345", server.userOf(PHONE).get("password").getAsString());

        LoginIndexActivity login = start(LoginIndexActivity.class, new Intent());
        type(login, R.id.edit_phone, PHONE);
        type(login, R.id.edit_password, "new12345");
        click(login, R.id.login_button);
        assertEquals(GestureEditActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongSmsCodeStaysOnTheScreen() {
        ForgetLoginPasswordAActivity a = openWithCode();
        type(a, R.id.account_verification_code, "000000");
        click(a, R.id.next_btn);
        assertEquals("短信验证码错误", ShadowToast.getTextOfLatestToast());
        // A rejected code leaves step A in place: no next screen is queued.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /** 倒计时内（离开再回来）又要验证码：后台先要图形验证码，填错换一张，填对才发 */
    @Test
    public void askingAgainWithinTheCountdownNeedsTheImageCode() {
        openWithCode();
        // A fresh step-A activity asks again for the same phone while the first request's
        // countdown is still running on the server.
        ForgetLoginPasswordAActivity again = start(ForgetLoginPasswordAActivity.class, new Intent());
        type(again, R.id.account_phone_number, PHONE);
        click(again, R.id.account_get_code);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof ValidateCodeDialog);
        ((EditText) d.findViewById(R.id.validate_code_number)).setText("000");
        d.findViewById(R.id.btn_ok).performClick();
        idle();
        // A wrong image code keeps the dialog open.
        assertTrue(d.isShowing());
        ((EditText) d.findViewById(R.id.validate_code_number)).setText(server.captchaOf(UserSession.sessionId));
        d.findViewById(R.id.btn_ok).performClick();
        idle();
        assertFalse(d.isShowing());
        assertEquals("验证码已发送到您手机", ShadowToast.getTextOfLatestToast());
    }
}
