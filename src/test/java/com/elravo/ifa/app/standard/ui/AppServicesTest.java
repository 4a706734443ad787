/*
 * Checks what the main screen starts after a login and what those parts send to the stub server.
 * Private fields and methods of the app and of SDK classes are read or called by reflection
 * through field() and getDeclaredMethod. Before asserting, loops of idle() wait a bounded number
 * of rounds for asynchronous results such as a badge text, a self-stop or a recorded crash.
 */
package com.elravo.ifa.app.standard.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elravo.ifa.app.standard.BackendTestBase;
import com.elravo.ifa.app.standard.IFAApplication;
import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.hotfix.HotFIxService;
import com.elravo.ifa.app.standard.service.RotateService;
import com.elravo.ifa.app.standard.ui.policy.FileService;
import com.elravo.king.framework.crash.CrashHandler;
import com.elravo.king.framework.widget.FestivalDialog;
import com.taobao.sophix.SophixManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** 主界面带起的后台服务：待处理订单角标、热修复、崩溃上报、推送别名、统计、节日弹窗 */
public class AppServicesTest extends BackendTestBase {

    /**
     * Drains the application's queue of started services, so a second call returns only the
     * services started since the first.
     */
    private static List<String> startedServices(Context context) {
        List<String> names = new ArrayList<String>();
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            names.add(i.getComponent().getClassName());
        }
        return names;
    }

    /**
     * A null target reads a static field; the field is looked up on cls itself, not on its
     * superclasses.
     */
    private static Object field(Class<?> cls, Object target, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    private MainActivity loginToMain() {
        login();
        // The extra marks an ordinary login, and idle inside start lets the main screen's startup
        // work reach the server.
        return start(MainActivity.class, new Intent().putExtra("loginWayFlag", "normallogin"));
    }

    @Test
    public void mainScreenStartsServicesAndBadgeShowsPendingOrders() throws Exception {
        // The default handler is process-wide; it is restored in finally so the CrashHandler set
        // by this test does not remain for later tests.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        MainActivity main = loginToMain();
        try {
            assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        List<String> services = startedServices(main);
        assertTrue(services.contains(RotateService.class.getName()));
        assertTrue(services.contains(HotFIxService.class.getName()));
        assertTrue(services.contains(FileService.class.getName()));
        // 首页设置的推送别名到了推送 SDK
        assertTrue(((String) field(cn.jpush.android.api.JPushInterface.class, null, "alias")).endsWith("user_10001"));

        // Creates a pending order on the server for the logged-in customer so the count behind the
        // badge is positive.
        placeUnpaidOrder();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(main, MainActivity.class);
        // The fake task list puts MainActivity on top for any code that asks ActivityManager which
        // screen is showing.
        shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        // Index 2 picks the third tab's tip view.
        TextView badge = ((TextView[]) field(MainActivity.class, main, "tabTipViews"))[2];
        // startCommand(0, 1) passes no flags and start id 1.
        Service rotate = Robolectric.buildService(RotateService.class).create().startCommand(0, 1).get();
        // Up to ten idle rounds, ending once the badge has text.
        for (int i = 0; i < 10 && badge.getText().length() == 0; i++) {
            idle();
        }
        rotate.onDestroy();
        assertEquals(View.VISIBLE, badge.getVisibility());
        // The expected text is the server's own pending-transaction count, read after the new
        // order was placed.
        assertEquals(rpc("order.count_pending_transaction", "{}").getAsJsonObject().get("count").getAsString(),
                badge.getText().toString());
    }

    private static void placeUnpaidOrder() {
        // 100000000 fen is 1,000,000.00 yuan, and with no pay_invoice call the order is left
        // unpaid.
        rpc("order.place_order", "{\"productId\":\"P1001\",\"amount\":\"100000000\"}");
    }

    @Test
    public void hotFixServiceLoadsThePatchPublishedForThisVersion() throws Exception {
        // The counter is read before and after, so the check holds whatever earlier tests queried.
        int before = (Integer) field(SophixManager.class, SophixManager.getInstance(), "queryCount");
        Service hotFix = Robolectric.buildService(HotFIxService.class).create().startCommand(0, 1).get();
        // Waits up to ten idle rounds for the service to stop itself.
        for (int i = 0; i < 10 && !shadowOf(hotFix).isStoppedBySelf(); i++) {
            idle();
        }
        assertTrue(shadowOf(hotFix).isStoppedBySelf());
        // Exactly one more query must have happened.
        assertEquals(before + 1, field(SophixManager.class, SophixManager.getInstance(), "queryCount"));
    }

    @Test
    public void crashReportIsKeptByTheServer() throws Exception {
        // reportCrash is private, so it is called by reflection instead of throwing a real
        // uncaught exception.
        Method report = CrashHandler.class.getDeclaredMethod("reportCrash", Throwable.class);
        report.setAccessible(true);
        report.invoke(new CrashHandler(RuntimeEnvironment.getApplication()), new IllegalStateException("崩溃示例"));
        for (int i = 0; i < 10 && server.abnormalReports().isEmpty(); i++) {
            idle();
        }
        // The first stored report's abnormal text must start with the exception message followed
        // by ";".
        assertTrue(server.abnormalReports().get(0).get("abnormal").getAsString().startsWith("崩溃示例;"));
    }

    @Test
    public void screensAndRequestsAreRecordedForAnalytics() throws Exception {
        CommonWebActivity web = start(CommonWebActivity.class,
                new Intent().putExtra("url", server.baseUrl() + "/h5/risk.html").putExtra("title", "风险测评"));
        // Reads the static fields of com.b.a.b_2 by reflection: currentPage must hold the title
        // passed to the screen, and events must include the request to etc.update_interface.
        assertEquals("风险测评", field(com.b.a.b_2.class, null, "currentPage"));
        assertTrue(((List<?>) field(com.b.a.b_2.class, null, "events")).contains("TECH_networkRequest:etc.update_interface"));
        // The Piwik tracker's private hits list must mention the activity.
        List<?> hits = (List<?>) field(org.piwik.sdk.Tracker.class, IFAApplication.getInstance().getTracker(), "hits");
        assertTrue(hits.toString().contains("CommonWebActivity"));
        web.finish();
    }

    @Test
    public void festivalPopupShowsDownloadedImageWhichOpensCampaignPage() {
        // Configures the stub to offer a festival image and campaign page before login, so the
        // main screen's startup finds them.
        server.festival("/images/festival.png", "/h5/festival.html");
        MainActivity main = loginToMain();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup instanceof FestivalDialog);
        assertTrue(popup.isShowing());
        // The dialog's content root is taken as a FrameLayout whose first child is the clickable
        // image.
        View root = ((FrameLayout) popup.findViewById(android.R.id.content)).getChildAt(0);
        ((FrameLayout) root).getChildAt(0).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CommonWebActivity.class.getName(), next.getComponent().getClassName());
        // The campaign link arrives as an absolute URL on the stub server.
        assertEquals(server.baseUrl() + "/h5/festival.html", next.getStringExtra("url"));
    }
}
