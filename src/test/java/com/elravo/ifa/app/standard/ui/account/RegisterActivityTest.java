/*
 * Runs the three registration pages in order, each started from the intent the previous one
 * launched. Page A checks the phone by SMS code, page B sets the login password and page C submits
 * name and ID number. After page C the test checks the toast, the saved login phone and the move
 * to MainActivity. It then reads the server record and finally logs in with the new number to
 * confirm the password works.
 */
package com.elravo.ifa.app.standard.ui.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.elravo.ifa.app.standard.BackendTestBase;
import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.TextToastShadow;
import com.elravo.ifa.app.standard.ui.MainActivity;
import com.elravo.ifa.app.standard.ui.gesture.GestureEditActivity;
import com.elravo.king.framework.util.AppPrefs;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** 其他版本的注册三步（RegisterA → B → C，应用里无入口，直接打开） */
@Config(shadows = TextToastShadow.class)
public class RegisterActivityTest extends BackendTestBase {

    @Test
    public void registerThreeStepsCreatesTheClient() {
        String phone = "13600003333";
        RegisterAActivity a = start(RegisterAActivity.class, new Intent());
        type(a, R.id.account_phone_number, phone);
        // The code must be sent before it can be read from StubServer on the next line.
        click(a, R.id.account_obtain_code);
        type(a, R.id.account_verification_code, StubServer.smsCodeOf(phone));
        click(a, R.id.account_next);

        // Page B receives whatever page A put in its intent.
        RegisterBActivity b = start(RegisterBActivity.class, shadowOf(a).getNextStartedActivity());
        type(b, R.id.account_password, PASSWORD);
        type(b, R.id.account_password_again, PASSWORD);
        click(b, R.id.account_next);

        // Page C gets its intent from page B, after both passwords match.
        RegisterCActivity c = start(RegisterCActivity.class, shadowOf(b).getNextStartedActivity());
        type(c, R.id.account_name, "赵六");
        type(c, R.id.account_id_number, "110105198808081018");
        click(c, R.id.account_next);
        assertEquals("注册成功!", ShadowToast.getTextOfLatestToast());
        assertEquals(phone, AppPrefs.getLoginPhone(c));
        // After the last page the app goes to MainActivity, not to gesture setup.
        assertEquals(MainActivity.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());

        JsonObject u = server.userOf(phone);
        assertEquals(PASSWORD, u.get("password").getAsString());
        assertEquals("赵六", u.getAsJsonObject("info").get("realName").getAsString());
        assertEquals("110105198808081018", u.getAsJsonObject("info").get("idCard").getAsString());
        // A fresh login with the same phone reaching gesture setup shows the stored password
        // works.
        assertEquals(GestureEditActivity.class.getName(), shadowOf(login(phone)).getNextStartedActivity().getComponent().getClassName());
    }
}
