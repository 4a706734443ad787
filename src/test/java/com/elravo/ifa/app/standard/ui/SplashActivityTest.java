/*
 * Checks the first-run path. The splash screen starts the guide, and the guide's close button on
 * its last page starts the login screen. The login screen must contain the phone, password and
 * login-button views.
 */
package com.elravo.ifa.app.standard.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.elravo.ifa.app.standard.BackendTestBase;
import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.ui.account.LoginIndexActivity;

import org.junit.Test;

public class SplashActivityTest extends BackendTestBase {

    @Test
    public void firstRunGoesThroughGuideToLogin() {
        SplashActivity splash = start(SplashActivity.class, new Intent());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());

        GuideActivity guide = start(GuideActivity.class, next);
        ViewPager pages = (ViewPager) guide.findViewById(R.id.guidePages);
        // Jumps straight to the last page instead of swiping; the idle lets the pager lay that
        // page out, so the close button can be found under it.
        pages.setCurrentItem(pages.getAdapter().getCount() - 1);
        idle();
        // 首次安装显示新装引导页，最后一页有“立即体验”按钮
        pages.findViewById(R.id.btn_closeGuide).performClick();
        idle();
        next = shadowOf(guide).getNextStartedActivity();
        assertEquals(LoginIndexActivity.class.getName(), next.getComponent().getClassName());

        LoginIndexActivity login = start(LoginIndexActivity.class, next);
        assertNotNull(login.findViewById(R.id.edit_phone));
        assertNotNull(login.findViewById(R.id.edit_password));
        assertNotNull(login.findViewById(R.id.login_button));
    }
}
