/*
 * Drives the registration and account-opening page reached from the login screen's register link.
 * fill() enters every field except the SMS code and requests the code, so each test chooses how to
 * finish. The right code leads to the success page and then gesture setup. A wrong code clears the
 * field and creates no client. Asking for a voice code during the countdown goes through an
 * image-captcha dialog.
 */
package com.elravo.ifa.app.standard.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elravo.ifa.app.standard.BackendTestBase;
import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.UserSession;
import com.elravo.ifa.app.standard.ui.gesture.GestureEditActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import server.StubServer;

public class RegistOpenAccountActivityTest extends BackendTestBase {

    /**
     * Each call starts from a new LoginIndexActivity; the tests read both the SMS code and the
     * created client by the phone given here.
     */
    private RegistOpenAccountActivity fill(String phone, String idNo) {
        LoginIndexActivity login = start(LoginIndexActivity.class, new Intent());
        click(login, R.id.goto_register);
        RegistOpenAccountActivity reg = start(RegistOpenAccountActivity.class, shadowOf(login).getNextStartedActivity());
        type(reg, R.id.account_truename_edit, "王五");
        type(reg, R.id.account_idnumber_edit, idNo);
        type(reg, R.id.phonenum_edit, phone);
        // Requests the SMS code before the password is typed; the voice-code test works within the
        // countdown this starts.
        click(reg, R.id.account_vcode_btn);
        type(reg, R.id.loginpwd_edit, "pass1234");
        return reg;
    }

    @Test
    public void registerOpensAccountThenGestureSetup() {
        RegistOpenAccountActivity reg = fill("13912345678", "110105198808081018");
        type(reg, R.id.vcode_edit, StubServer.smsCodeOf("13912345678"));
        click(reg, R.id.login_button);
        Intent next = shadowOf(reg).getNextStartedActivity();
        assertEquals(RegistOpenAccountSuccessActivity.class.getName(), next.getComponent().getClassName());
        // The server already holds the client when the success page starts.
        assertEquals("王五", server.userOf("13912345678").getAsJsonObject("info").get("realName").getAsString());

        RegistOpenAccountSuccessActivity ok = start(RegistOpenAccountSuccessActivity.class, next);
        assertEquals("尊敬的王五先生", ((TextView) ok.findViewById(R.id.text_truename)).getText().toString());
        // The middle four digits are masked: 13912345678 is shown as 139, four asterisks, then
        // 5678.
        assertEquals("139****5678", ((TextView) ok.findViewById(R.id.text_phone_number)).getText().toString());
        click(ok, R.id.account_next_btn);
        assertEquals(GestureEditActivity.class.getName(), shadowOf(ok).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongIdNumberAndSmsCodeAreRejected() {
        RegistOpenAccountActivity reg = fill("13912340000", "110105198808081019");
        // 应用自己的身份证校验：校验位不对时显示提示
        assertEquals(View.VISIBLE, reg.findViewById(R.id.txt_idTip).getVisibility());
        // Typing the corrected number hides the tip, so the check reruns as the text changes.
        type(reg, R.id.account_idnumber_edit, "110105198808081018");
        assertEquals(View.GONE, reg.findViewById(R.id.txt_idTip).getVisibility());
        type(reg, R.id.vcode_edit, "000000");
        click(reg, R.id.login_button);
        // A rejected SMS code empties the code field.
        assertEquals("", ((EditText) reg.findViewById(R.id.vcode_edit)).getText().toString());
        assertNull(shadowOf(reg).getNextStartedActivity());
        // userOf gives null for this phone, so no client was created.
        assertNull(server.userOf("13912340000"));
    }

    /** 短信验证码倒计时内改要语音验证码：后台先要图形验证码，填对后发出 */
    @Test
    public void voiceCodeWithinTheCountdownNeedsTheImageCode() {
        RegistOpenAccountActivity reg = fill("13912341111", "110105198808081018");
        click(reg, R.id.txt_voice);
        // The first dialog's cancel button carries the okay label and leads on to the captcha
        // dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.common_confirm_dialog_cancel_btn).performClick(); // 好的
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof ValidateCodeDialog);
        ((EditText) d.findViewById(R.id.validate_code_number)).setText(server.captchaOf(UserSession.sessionId));
        d.findViewById(R.id.btn_ok).performClick();
        idle();
        // A closed dialog is taken as the voice code having been requested with an accepted
        // captcha.
        assertFalse(d.isShowing());
    }
}
