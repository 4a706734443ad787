/*
 * Tests the home tab of the main activity against the stub backend. It covers content rendered
 * from server data, pull-to-refresh, where banner pages and quick-entry grid items lead, and how
 * an opened push notification reaches the products tab through the splash screen. The static,
 * non-private helpers shows, home and tab hold the shared steps. home logs in, starts the main
 * activity and drains queued work until the home content appears and the screens started after
 * login have been consumed.
 */
package com.elravo.ifa.app.standard.ui.Index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.elravo.ifa.app.standard.BackendTestBase;
import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.receiver.MyJpushReceiver;
import com.elravo.ifa.app.standard.ui.CommonWebActivity;
import com.elravo.ifa.app.standard.ui.MainActivity;
import com.elravo.ifa.app.standard.ui.SplashActivity;
import com.elravo.ifa.app.standard.ui.invest.CashPurseDetailsActivity;
import com.elravo.ifa.app.standard.ui.product.ProductDetailNewActivity;
import com.elravo.ifa.app.standard.ui.product.ProductDetailWebActivity;
import com.elravo.king.framework.util.AppPrefs;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class FirstFragmentTest extends BackendTestBase {

    /** 某个视图树里是否显示了这段文字 */
    public static boolean shows(View v, String text) {
        // Only shown TextViews count, and contains is a substring match, so "稳盈一号" also matches
        // "稳盈一号固定收益计划". The walk is depth-first and returns at the first match; a view that is
        // neither a ViewGroup nor a matching TextView ends its branch with false.
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(text)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static MainActivity home() {
        login();
        MainActivity main = start(MainActivity.class, new Intent().putExtra("loginWayFlag", "normallogin"));
        // Waits at most five idle passes for the product title to appear under index_first, then
        // carries on even if it has not, leaving the callers' assertions to catch that.
        for (int i = 0; i < 5 && !shows(main.findViewById(R.id.index_first), "稳盈一号"); i++) {
            idle();
        }
        // Each queued start is consumed, idling between reads, until none remain. Later
        // getNextStartedActivity calls in a test then see only what the test itself triggers.
        while (shadowOf(main).getNextStartedActivity() != null) {
            idle(); // 登录后打开的手势设置页
        }
        return main;
    }

    static int tab(MainActivity main) {
        // Index as the tab host reports it; these tests expect 1 for the products tab and 2 for
        // the investment tab.
        return ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).getCurrentTab();
    }

    @Test
    public void homeTabShowsBannerNoticesEntriesAndHotProducts() {
        MainActivity main = home();
        assertTrue(shows(main.findViewById(R.id.index_first), "稳盈一号固定收益计划"));
        assertTrue(shows(main.findViewById(R.id.index_first), "人气产品"));
        assertTrue(shows(main.findViewById(R.id.index_notice), "关于系统升级维护的公告"));
        assertTrue(shows(main.findViewById(R.id.index_menu), "现金宝"));
        // The stub data must give exactly one banner page.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.bv_vp_pager)).getAdapter().getCount());
        assertEquals("首页", ((TextView) main.findViewById(R.id.app_title)).getText().toString());

        // 下拉刷新：重新请求后转圈停止，内容仍在
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) main.findViewById(R.id.swipRefresh);
        ((FirstFragment) main.getSupportFragmentManager().findFragmentByTag("首页")).onRefresh();
        // onRefresh is called directly on the fragment found by tag "首页", standing in for the pull
        // gesture. The spinner must have stopped once the reload finishes.
        idle();
        assertFalse(refresh.isRefreshing());
        assertTrue(shows(main.findViewById(R.id.index_notice), "稳盈一号第一期付息公告"));
    }

    @Test
    public void bannerAndEntriesOpenTheirTargets() {
        MainActivity main = home();
        // 轮播图 ifastd://prddetail?pid=P1001
        ((ViewPager) main.findViewById(R.id.bv_vp_pager)).getChildAt(0).performClick();
        // Clicking the first banner page follows its ifastd link; the pid value must arrive as the
        // "id" extra of the started product screen.
        assertEquals("P1001", next(main, ProductDetailNewActivity.class).getStringExtra("id"));
        // 快捷入口“现金宝” ifastd://cashtreasure?pid=P1006
        GridView menu = (GridView) ((ViewGroup) main.findViewById(R.id.index_menu)).getChildAt(0);
        // Grid positions 0, 1 and 2 are the products, investments and cash entries. The first two
        // switch tabs in place rather than starting an activity.
        menu.performItemClick(menu.getChildAt(2), 2, 2);
        assertEquals("P1006", next(main, CashPurseDetailsActivity.class).getStringExtra("productId"));
        // 快捷入口“私募产品” ifastd://home?page=product、“我的投资” ifastd://home?page=invest
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        assertEquals(1, tab(main));
        menu.performItemClick(menu.getChildAt(1), 1, 1);
        assertEquals(2, tab(main));

        // openBannerTarget is called directly with a URL-encoded url parameter; the asserts
        // require it to be decoded before it is passed on as an extra.
        IndexBinnerFragment.openBannerTarget(main, "ifastd://secdetail?url=http%3A%2F%2F127.0.0.1%2Fh5%2Fp.html");
        assertEquals("http://127.0.0.1/h5/p.html", next(main, ProductDetailWebActivity.class).getStringExtra("productweburl"));
        IndexBinnerFragment.openBannerTarget(main, "ifastd://web?url=http%3A%2F%2F127.0.0.1%2Fh5%2Fa.html");
        assertEquals("http://127.0.0.1/h5/a.html", next(main, CommonWebActivity.class).getStringExtra("url"));
        // 不是 ifastd 的链接不跳转
        IndexBinnerFragment.openBannerTarget(main, "http://127.0.0.1/h5/a.html");
        // A plain http link is not an ifastd link, so nothing must be queued.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void openedPushReachesTheProductsTabThroughSplash() {
        home();
        AppPrefs.setBoolean(RuntimeEnvironment.getApplication(), "guide_activity", false); // 引导页已看过
        Application app = RuntimeEnvironment.getApplication();
        Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).putExtra(JPushInterface.EXTRA_EXTRA, "{\"user_tab\":\"2\"}");
        // The receiver is called directly with an opened-notification intent whose extra JSON
        // carries user_tab "2".
        new MyJpushReceiver().onReceive(app, push);
        Intent link = shadowOf(app).getNextStartedActivity();
        // The started intent is resolved through the package manager rather than compared by class
        // name, so it can be an implicit link; it must resolve to the splash activity.
        assertEquals(SplashActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);

        SplashActivity splash = start(SplashActivity.class, link);
        Intent toMain = next(splash, MainActivity.class);
        // The splash screen must turn user_tab 2 into pageFlag "product", and the main activity
        // must open tab 1 for that flag.
        assertEquals("product", toMain.getStringExtra("pageFlag"));
        MainActivity main = start(MainActivity.class, toMain);
        assertEquals(1, tab(main));
    }
}
