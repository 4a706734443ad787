/*
 * Exercises the gesture password flows: setting one after login, passing the verify screen after
 * the lock timeout, losing the login after five wrong patterns, and changing the pattern after
 * re-entering the login password. `draw` turns a string of digits into touch events on the
 * nine-point grid and then idles. Patterns are checked against `AppPrefs`, which holds the MD5 of
 * the MD5 of the digit string for the phone. `lockedOut` forces the lock state before opening a
 * page, so that the verify screen is the one started.
 */
package com.elravo.ifa.app.standard.ui.gesture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elravo.ifa.app.standard.BackendTestBase;
import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.UserSession;
import com.elravo.ifa.app.standard.ui.MainActivity;
import com.elravo.ifa.app.standard.ui.account.LoginIndexActivity;
import com.elravo.ifa.app.standard.ui.setting.ModifyGesturePasswordActivity;
import com.elravo.king.framework.util.AppPrefs;
import com.elravo.king.framework.util.Md5Util;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class GestureLockTest extends BackendTestBase {

    /** 在九宫格上依次划过 pattern 中的点（'1'..'9'） */
    private static void draw(Activity activity, String pattern) {
        // The grid view is taken as the first child of `gesture_container`.
        View g = ((ViewGroup) activity.findViewById(R.id.gesture_container)).getChildAt(0);
        // The grid is treated as a square on the shorter side, centred in the view, with cells a
        // third of that side.
        float size = Math.min(g.getWidth(), g.getHeight());
        float cell = size / 3;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < pattern.length(); i++) {
            int n = pattern.charAt(i) - '1';
            // Worked example for a 300×450 view: `size` 300, `cell` 100. '5' gives n = 4, so x = 0
            // + 100·1 + 50 = 150 and y = 75 + 100·1 + 50 = 225.
            float x = (g.getWidth() - size) / 2 + cell * (n % 3) + cell / 2;
            float y = (g.getHeight() - size) / 2 + cell * (n / 3) + cell / 2;
            // The first point is `ACTION_DOWN` and later points are `ACTION_MOVE`, all stamped
            // with the same time. An empty pattern sends no events at all.
            g.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            if (i == pattern.length() - 1) {
                // The `ACTION_UP` at the last point ends the gesture, so the screen evaluates it.
                g.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        idle();
    }

    private static String tip(Activity activity) {
        return ((TextView) activity.findViewById(R.id.text_tip)).getText().toString();
    }

    @Test
    public void loginWithoutGestureThenDrawItTwice() {
        // With no gesture stored, the intent started after login opens the gesture edit page.
        Intent next = shadowOf(login()).getNextStartedActivity();
        GestureEditActivity edit = start(GestureEditActivity.class, next);
        // Two points are below the minimum of four, so the attempt is rejected without counting as
        // a first drawing.
        draw(edit, "12");
        assertTrue(tip(edit).contains("最少链接4个点"));
        draw(edit, "1235");
        assertEquals("再次绘制手势密码", tip(edit));
        // "1236" differs from the first pattern "1235", so the second step fails and must be
        // redone.
        draw(edit, "1236");
        assertTrue(tip(edit).contains("与上一次绘制不一致"));
        draw(edit, "1235");
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        // The stored value is `md5(md5("1235"))`, not the digits themselves.
        assertEquals(Md5Util.md5(Md5Util.md5("1235")), AppPrefs.getGpForPhone(edit));
        next = shadowOf(edit).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("fromgestureeditactivity", false));
    }

    /** 已登录且设过手势，锁定超过十分钟后打开任何页面都先要求验证手势 */
    private GestureVerifyActivity lockedOut() {
        shadowOf(login()).getNextStartedActivity();
        // Stores the double hash of "14789" as the current gesture.
        AppPrefs.setGpForPhone(org.robolectric.RuntimeEnvironment.getApplication(), Md5Util.md5(Md5Util.md5("14789")));
        // 应用退到后台：所有页面都已停止
        while (!GestureLockManager.isLocked()) {
            GestureLockManager.release();
        }
        // Setting `gestureSetTime` to 0 makes the last unlock look old enough that the timeout has
        // passed.
        UserSession.gestureSetTime = 0;
        ModifyGesturePasswordActivity page = start(ModifyGesturePasswordActivity.class, new Intent());
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(GestureVerifyActivity.class.getName(), next.getComponent().getClassName());
        return start(GestureVerifyActivity.class, next);
    }

    @Test
    public void rightPatternAfterTimeoutGoesOn() {
        GestureVerifyActivity verify = lockedOut();
        draw(verify, "1478");
        // "1478" has enough points but is wrong, so one attempt is used and the tip reports 4
        // left.
        assertEquals("密码错误，还可以再输入4次", tip(verify));
        draw(verify, "14789");
        assertTrue(verify.isFinishing());
        // A correct pattern resets the remaining-attempt count to 5.
        assertEquals(5, AppPrefs.getGvet(verify));
    }

    @Test
    public void fiveWrongPatternsClearTheLogin() {
        GestureVerifyActivity verify = lockedOut();
        for (int i = 0; i < 5; i++) {
            draw(verify, "1235");
        }
        // Five wrong drawings use up every attempt. The next assertions show that the gesture and
        // the login phone are both cleared to "".
        assertEquals("密码错误，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginIndexActivity.class.getName(), shadowOf(verify).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", AppPrefs.getGpForPhone(verify));
        assertEquals("", AppPrefs.getLoginPhone(verify));
    }

    @Test
    public void changeGestureAfterCheckingLoginPassword() {
        shadowOf(login()).getNextStartedActivity();
        ModifyGesturePasswordActivity modify = start(ModifyGesturePasswordActivity.class, new Intent());
        // The correct login password leads on to the gesture change screen.
        type(modify, R.id.pwd_edt, PASSWORD);
        click(modify, R.id.nextstep_btn);
        Intent next = shadowOf(modify).getNextStartedActivity();
        assertEquals(GestureChangActivity.class.getName(), next.getComponent().getClassName());
        GestureChangActivity change = start(GestureChangActivity.class, next);
        // The same pattern drawn twice is confirmed, stored double-hashed, and the screen
        // finishes.
        draw(change, "3579");
        draw(change, "3579");
        assertEquals(Md5Util.md5(Md5Util.md5("3579")), AppPrefs.getGpForPhone(change));
        assertTrue(change.isFinishing());
    }

    /** 登录密码错一次只提示；连错 5 次后台锁定（11614），应用退出登录（锁按客户计，用另一位种子客户） */
    @Test
    public void fiveWrongLoginPasswordsEndTheSession() {
        // A different seeded phone is used here because this test locks that customer.
        LoginIndexActivity login = login("13800251003");
        shadowOf(login).getNextStartedActivity();
        ModifyGesturePasswordActivity modify = start(ModifyGesturePasswordActivity.class, new Intent());
        type(modify, R.id.pwd_edt, "wrong111");
        click(modify, R.id.nextstep_btn);
        assertEquals("登录密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(modify).getNextStartedActivity());
        // Four more clicks resend the wrong text still in the field, making five in total. After
        // the fifth, the session ends and the login phone is cleared.
        for (int i = 0; i < 4; i++) {
            click(modify, R.id.nextstep_btn);
        }
        assertEquals("您登录密码验证的次数超过规定次数，请24小时后再试", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginIndexActivity.class.getName(), shadowOf(modify).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", AppPrefs.getLoginPhone(modify));
    }
}
