package com.elravo.ifa.app.standard.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.elravo.ifa.app.standard.BackendTestBase;
import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.UserSession;
import com.elravo.ifa.app.standard.ui.account.LoginIndexActivity;
import com.elravo.king.framework.util.AppPrefs;

import org.junit.Test;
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
}
