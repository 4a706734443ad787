/*
 * Walks the app from the splash screen through the guide, login and gesture setup to several tabs
 * and sub-screens. Taps are real MotionEvents dispatched to each activity's window rather than
 * performClick, so a tap succeeds only if the target is laid out where the finger lands. Native
 * graphics mode makes drawing real, which the guide pager's page animation depends on. touch,
 * swipeLeft and draw build event sequences from positions read by place. check walks every view
 * under the decor view and gathers size and clipping faults into one assertion per screen.
 */
package com.elravo.ifa.app.standard.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elravo.ifa.app.standard.BackendTestBase;
import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.ui.account.ForgetLoginPasswordAActivity;
import com.elravo.ifa.app.standard.ui.account.LoginIndexActivity;
import com.elravo.ifa.app.standard.ui.account.OrganizationLoginActivity;
import com.elravo.ifa.app.standard.ui.account.RegistOpenAccountActivity;
import com.elravo.ifa.app.standard.ui.gesture.GestureEditActivity;
import com.elravo.ifa.app.standard.ui.invest.CashPurseDetailsActivity;
import com.elravo.ifa.app.standard.ui.invest.TradeRecordActivity;
import com.elravo.ifa.app.standard.ui.product.ProductFundListActivity;
import com.elravo.ifa.app.standard.ui.setting.PersonalCenterActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * 在 360×740dp 的手机上从启动页一路点进去（引导、登录、手势、各个标签页）：
 * 点到的控件须有大小、在屏幕内、真被这一下点中；每页可点的控件和文字不能是 0 像素或落在屏幕外。
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp", shadows = {ScreenWalkTest.RealTabHost.class, ScreenWalkTest.RealTabSpec.class})
public class ScreenWalkTest extends BackendTestBase {

    /** Robolectric 默认的 TabHost 影子只记下标签、不把标签按钮放进 TabWidget；这里让真实的 TabHost 运行 */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    // Has no methods, so it replaces none of TabSpec's behaviour, and the tab indicators become
    // real views that touches can reach.
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    @Test
    public void walkFromStartByTouch() {
        SplashActivity splash = start(SplashActivity.class, new Intent());
        GuideActivity guide = start(GuideActivity.class, next(splash, GuideActivity.class));
        ViewPager pages = (ViewPager) guide.findViewById(R.id.guidePages);
        // Swipes until the last page, asserting that each swipe moves exactly one page; a swipe
        // that fails to move the pager fails the test instead of looping forever.
        while (pages.getCurrentItem() < pages.getAdapter().getCount() - 1) {
            int item = pages.getCurrentItem();
            swipeLeft(guide, pages);
            assertEquals(item + 1, pages.getCurrentItem());
        }
        touch(guide, pages.findViewById(R.id.btn_closeGuide));
        LoginIndexActivity login = start(LoginIndexActivity.class, next(guide, LoginIndexActivity.class));

        check(login);
        // Every link is touched on the same login activity; each screen it starts is checked but
        // not left, since later touches go straight to login again.
        touch(login, login.findViewById(R.id.login_forget_password));
        check(start(ForgetLoginPasswordAActivity.class, next(login, ForgetLoginPasswordAActivity.class)));
        touch(login, login.findViewById(R.id.goto_register));
        check(start(RegistOpenAccountActivity.class, next(login, RegistOpenAccountActivity.class)));
        touch(login, login.findViewById(R.id.institution_login));
        check(start(OrganizationLoginActivity.class, next(login, OrganizationLoginActivity.class)));

        type(login, R.id.edit_phone, PHONE);
        type(login, R.id.edit_password, PASSWORD);
        touch(login, login.findViewById(R.id.login_button));
        GestureEditActivity gesture = start(GestureEditActivity.class, next(login, GestureEditActivity.class));
        check(gesture);
        draw(gesture, "1235");
        // The same four-point pattern is drawn twice; the main activity must be started only after
        // the second.
        draw(gesture, "1235");
        MainActivity main = start(MainActivity.class, next(gesture, MainActivity.class));
        // Drains the screens queued after login, as home does in the home-tab tests, so the tab
        // touches below start from a clean queue.
        while (shadowOf(main).getNextStartedActivity() != null) {
            idle();
        }

        FragmentTabHost tabs = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
        // The indicator at index 2 exists in the TabWidget only because the real TabHost runs.
        touch(main, tabs.getTabWidget().getChildTabViewAt(2));
        assertEquals(2, tabs.getCurrentTab());
        check(main);
        touch(main, main.findViewById(R.id.txt_setting));
        PersonalCenterActivity center = start(PersonalCenterActivity.class, next(main, PersonalCenterActivity.class));
        check(center);
        // The back panel must finish the personal center; the following touch goes to the main
        // activity, which was never left.
        touch(center, center.findViewById(R.id.common_head_back_panel));
        assertTrue(center.isFinishing());
        touch(main, main.findViewById(R.id.txt_invest_record));
        check(start(TradeRecordActivity.class, next(main, TradeRecordActivity.class)));

        touch(main, tabs.getTabWidget().getChildTabViewAt(1));
        assertEquals(1, tabs.getCurrentTab());
        check(main);
        // Touches the first row of the product list, which must open the fund list screen.
        touch(main, ((ViewGroup) main.findViewById(R.id.product_first_listview)).getChildAt(0));
        check(start(ProductFundListActivity.class, next(main, ProductFundListActivity.class)));

        touch(main, tabs.getTabWidget().getChildTabViewAt(0));
        assertEquals(0, tabs.getCurrentTab());
        check(main);
        GridView menu = (GridView) ((ViewGroup) main.findViewById(R.id.index_menu)).getChildAt(0);
        touch(main, menu.getChildAt(2));
        check(start(CashPurseDetailsActivity.class, next(main, CashPurseDetailsActivity.class)));
    }

    /** 在控件中心按下抬起：控件须显示、有大小、中心在屏幕内 */
    private static void touch(Activity a, View v) {
        // Visibility is checked before anything else, so a hidden view is reported by name rather
        // than as off screen or zero-sized.
        assertTrue(name(v) + " 未显示", v.isShown());
        int[] at = place(v);
        // Aims at the centre: a view at window x 20 and 100 wide is touched at x 70.
        int x = at[0] + v.getWidth() / 2;
        int y = at[1] + v.getHeight() / 2;
        assertTrue(name(v) + " 是 0 像素", v.getWidth() > 0 && v.getHeight() > 0);
        View screen = a.getWindow().getDecorView();
        // The screen is the decor view's size; both coordinates must fall within [0, width) and
        // [0, height).
        assertTrue(name(v) + " 在屏幕外", x < screen.getWidth() && y < screen.getHeight() && x >= 0 && y >= 0);
        long t = SystemClock.uptimeMillis();
        // Both events share down time t, and the up comes 50 ms later as a short tap. The idle
        // afterwards lets click handlers and any started screen settle.
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private static void swipeLeft(Activity a, View v) {
        int[] at = place(v);
        int y = at[1] + v.getHeight() / 2;
        long t = SystemClock.uptimeMillis();
        // Goes down at 90% of the width and makes eight moves, 10 ms and 10% apart, then lifts at
        // 10% at 90 ms. On a 1000-pixel pager that drags from 900 to 100, an 800-pixel swipe to
        // the left.
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + v.getWidth() * 0.9f, y, 0));
        for (int i = 1; i <= 8; i++) {
            a.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, at[0] + v.getWidth() * (0.9f - 0.1f * i), y, 0));
        }
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, at[0] + v.getWidth() * 0.1f, y, 0));
        // 翻页动画在绘制时推进：像屏幕刷新一样画几帧
        Bitmap frame = Bitmap.createBitmap(a.getWindow().getDecorView().getWidth(), a.getWindow().getDecorView().getHeight(), Bitmap.Config.ARGB_8888);
        // Twenty frames 50 ms apart move the main looper clock forward by one second in all.
        for (int i = 0; i < 20; i++) {
            a.getWindow().getDecorView().draw(new Canvas(frame));
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        }
        idle();
    }

    /** 在手势页九宫格上依次划过 pattern 中的点（'1'..'9'） */
    private static void draw(Activity a, String pattern) {
        // The first child of gesture_container is taken as the pattern view.
        View g = ((ViewGroup) a.findViewById(R.id.gesture_container)).getChildAt(0);
        int[] at = place(g);
        // The grid is square: a cell is a third of the shorter side, centred along the longer one.
        // For 900×1200, cell is 300 and the y offset is 150. Point '5' (n = 4, column 1, row 1)
        // lands at x 450, y 600 from the view's corner.
        float cell = Math.min(g.getWidth(), g.getHeight()) / 3f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < pattern.length(); i++) {
            int n = pattern.charAt(i) - '1';
            float x = at[0] + (g.getWidth() - 3 * cell) / 2 + cell * (n % 3) + cell / 2;
            float y = at[1] + (g.getHeight() - 3 * cell) / 2 + cell * (n / 3) + cell / 2;
            // The first point is the ACTION_DOWN and each later point a MOVE 20 ms after the
            // previous one; "1235" ends its moves at 60 ms.
            a.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The up event always comes at 200 ms after the down, whatever the pattern length.
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 0, 0, 0));
        idle();
    }

    /** 页面上显示的可点控件和文字：不是 0 像素；不在可滚动的容器里时须整个在屏幕内、没被父视图截掉 */
    private static void check(Activity a) {
        // Faults are gathered across the whole tree, so one failure lists every offending view
        // under the activity's name.
        List<String> faults = new ArrayList<>();
        check(a.getWindow().getDecorView(), false, faults);
        assertTrue(a.getClass().getSimpleName() + ": " + faults, faults.isEmpty());
    }

    private static void check(View v, boolean scrolls, List<String> faults) {
        // An invisible, gone or deliberately collapsed view is skipped together with its whole
        // subtree.
        if (v.getVisibility() != View.VISIBLE || collapsed(v)) {
            return;
        }
        // && binds tighter than ||, so a view is checked if it has a click listener, or if it is a
        // TextView with non-empty text.
        if (v.hasOnClickListeners() || v instanceof TextView && ((TextView) v).getText().length() > 0) {
            Rect seen = new Rect();
            if (v.getWidth() == 0 || v.getHeight() == 0) {
                faults.add(name(v) + " 是 0 像素");
            } else if (!scrolls && (!v.getGlobalVisibleRect(seen) || seen.width() < v.getWidth() || seen.height() < v.getHeight())) {
                faults.add(name(v) + " 在屏幕外或被截掉");
            }
        }
        if (v instanceof ViewGroup) {
            // Once any ancestor scrolls, everything below it is treated as scrolling too.
            boolean inner = scrolls || v instanceof ScrollView || v instanceof HorizontalScrollView || v instanceof AbsListView
                    || v instanceof ViewPager || v instanceof RecyclerView || v instanceof NestedScrollView;
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                check(((ViewGroup) v).getChildAt(i), inner, faults);
            }
        }
    }

    /** 代码或布局有意压成 0 高的视图（如下拉刷新的头尾，拉动时才给高度） */
    private static boolean collapsed(View v) {
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        // A LinearLayout child with height 0 and a positive weight takes its height from the
        // weight, so it is still checked. Any other zero layout height counts as collapsed: height
        // 0 with weight 1 is checked, height 0 with weight 0 is skipped.
        return lp != null && lp.height == 0 && !(lp instanceof LinearLayout.LayoutParams && ((LinearLayout.LayoutParams) lp).weight > 0);
    }

    private static int[] place(View v) {
        int[] at = new int[2];
        // Window coordinates are what the events dispatched through the activity's decor view use,
        // so these positions can be passed to MotionEvent.obtain directly.
        v.getLocationInWindow(at);
        return at;
    }

    private static String name(View v) {
        String text = v instanceof TextView ? " “" + ((TextView) v).getText() + "”" : "";
        // Uses the resource entry name when the view has an id (getId() > 0), otherwise the class
        // name, followed by any text in quotes, e.g. TextView “…”.
        return (v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : v.getClass().getSimpleName()) + text;
    }
}
