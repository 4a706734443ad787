package com.elravo.ifa.app.standard.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.elravo.ifa.app.standard.BackendTestBase;
import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.piwik.TrackVideoDurationService;
import com.elravo.ifa.app.standard.ui.invest_wm.VideoPlayActivity;
import com.elravo.king.framework.util.UserAgent;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** H5 页面与其 js 桥接链接：关闭、播放视频、分享、拨号 */
public class CommonWebActivityTest extends BackendTestBase {

    /**
     * The activity is always started with the same title extra; only the url extra changes between
     * tests.
     */
    private CommonWebActivity open(String url) {
        Intent intent = new Intent().putExtra("url", url).putExtra("title", "风险测评");
        return start(CommonWebActivity.class, intent);
    }

    /**
     * Calls shouldOverrideUrlLoading as the WebView would when the page navigates. It then drains
     * queued work, so any activity, dialog or request the link triggers has happened before the
     * caller checks. The result is true when the client handled the link itself instead of letting
     * the WebView load it.
     */
    private static boolean bridge(CommonWebActivity web, String link) {
        WebView view = (WebView) web.findViewById(R.id.common_webview);
        boolean handled = shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link);
        idle();
        return handled;
    }

    /**
     * Wraps the handler name, a fixed callback id "c1" and the raw data into one JSON object,
     * URL-encodes it and puts it in the message parameter. data is inserted as-is, so it must
     * already be valid JSON, e.g. {"title":"x","url":"…"}. The encoding keeps its quotes and
     * braces from breaking the query string.
     */
    private static String noah(String handler, String data) throws Exception {
        String json = "{\"handlerName\":\"" + handler + "\",\"callbackId\":\"c1\",\"data\":" + data + "}";
        return "noah://__WVJB_QUEUE_MESSAGE__?type=bridge&message=" + URLEncoder.encode(json, "UTF-8");
    }

    @Test
    public void loadsPageWithUserAgentAndWindowCloseReturnsRiskLevel() {
        String url = server.baseUrl() + "/h5/risk.html";
        CommonWebActivity web = open(url);
        WebView view = (WebView) web.findViewById(R.id.common_webview);
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
        assertEquals(UserAgent.getUserAgent(), shadowOf(view).getLastAdditionalHttpHeaders().get("User-Agent"));

        // The level query value of the close link, here "4", must come back as the "riskLevel"
        // string extra of the result intent, and the activity must be finishing.
        assertTrue(bridge(web, "js://windowclose?level=4"));
        assertTrue(web.isFinishing());
        assertEquals("4", shadowOf(web).getResultIntent().getStringExtra("riskLevel"));
    }

    @Test
    public void playVideoLinkOpensPlayerWhichRecordsWatchTime() throws Exception {
        CommonWebActivity web = open(server.baseUrl() + "/h5/video.html");
        String url = server.baseUrl() + "/files/a.mp4";
        bridge(web, noah("playVideo", "{\"title\":\"路演\",\"url\":\"" + url + "\"}"));
        Intent next = shadowOf(web).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("flag_auto_play", false));

        VideoPlayActivity player = start(VideoPlayActivity.class, next);
        Intent service;
        // The player may start other services first, so this loop skips them until the tracking
        // service's intent turns up. If no such service is started, the null intent makes the loop
        // throw.
        do {
            service = shadowOf(player).getNextStartedService();
        } while (!TrackVideoDurationService.class.getName().equals(service.getComponent().getClassName()));

        // 服务按 30 秒一个周期计时：把它的计时器换成由测试逐个周期走
        final List<TimerTask> periods = new ArrayList<TimerTask>();
        // Building the service does not create it, so the timer field can be swapped before
        // create() and startCommand() run; any schedule call then lands on the replacement.
        ServiceController<TrackVideoDurationService> tracker = Robolectric.buildService(TrackVideoDurationService.class, service);
        Field timer = TrackVideoDurationService.class.getDeclaredField("scheduleDurationTimer");
        timer.setAccessible(true);
        // Only the schedule(task, delay, period) overload is overridden, and it just stores the
        // task, so each period passes only when the test calls run(). The timer is a daemon so its
        // unused thread cannot keep the JVM alive.
        timer.set(tracker.get(), new Timer(true) {
            @Override
            public void schedule(TimerTask task, long delay, long period) {
                periods.add(task);
            }
        });
        tracker.create().startCommand(0, 1);
        periods.remove(0).run(); // 第一个周期：正在播放，开始记录
        idle();
        assertEquals("30", server.hitOf(url).get("duration").getAsString());
        periods.remove(0).run(); // 第二个周期：再加 30 秒
        idle();
        // The server keeps the latest hit for the video URL; after the second period it reports
        // the running total 60, not a second 30.
        assertEquals("60", server.hitOf(url).get("duration").getAsString());
    }

    @Test
    public void nativeShareOffersWeChatAndTellsWhenWeChatIsMissing() throws Exception {
        CommonWebActivity web = open(server.baseUrl() + "/h5/share.html");
        bridge(web, noah("nativeShare", "{\"productName\":\"稳健一号\",\"content\":\"好产品\",\"url\":\"" + server.baseUrl() + "/h5/p.html\"}"));
        // The nativeShare handler must show a share dialog; getLatestDialog returns the most
        // recent dialog shown.
        android.app.Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        // The test environment has no other apps installed, so this button takes the not-installed
        // branch and shows the toast checked below.
        share.findViewById(R.id.share_wechat_btn).performClick();
        idle();
        assertEquals("您尚未安装微信客户端，无法分享给好友哦！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void telLinkOpensDialer() {
        CommonWebActivity web = open(server.baseUrl() + "/h5/contact.html");
        // The client takes the tel: link itself (returns true) and hands the same URI to an
        // ACTION_VIEW intent instead of loading it in the page.
        assertTrue(bridge(web, "tel:4008208820"));
        Intent next = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("tel:4008208820", next.getDataString());
    }

    /** Android 5.0 上网页选图后取消：选图回调收到空结果，不崩溃 */
    @Test
    public void cancelledGalleryPickOnLollipopAnswersTheFileChooser() {
        // With storage and camera granted and external storage mounted, the chooser gets as far as
        // its source dialog, which the test reads below as an AlertDialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CommonWebActivity web = open(server.baseUrl() + "/h5/upload.html");
        WebView view = (WebView) web.findViewById(R.id.common_webview);
        final List<Uri[]> answers = new ArrayList<Uri[]>();
        // SDK_INT is changed only after the activity is created, so creation runs at the
        // configured SDK and only the file-chooser handling sees Lollipop.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP);
        shadowOf(view).getWebChromeClient().onShowFileChooser(view, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                answers.add(value);
            }
        }, null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1); // 图库
        // The request code is taken from the gallery intent the activity just started, so the
        // cancel reaches the same request. A cancelled pick with null data must reach the callback
        // as an empty Uri array, not as null.
        web.onActivityResult(shadowOf(web).getNextStartedActivityForResult().requestCode, Activity.RESULT_CANCELED, null);
        assertEquals(0, answers.get(0).length);
    }

    /** 网页选图时拒绝存储/相机权限：选图回调收到空结果，网页可再次选图 */
    @Test
    public void deniedUploadPermissionAnswersTheFileChooser() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
        CommonWebActivity web = open(server.baseUrl() + "/h5/upload.html");
        WebView view = (WebView) web.findViewById(R.id.common_webview);
        final List<Uri[]> answers = new ArrayList<Uri[]>();
        shadowOf(view).getWebChromeClient().onShowFileChooser(view, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                answers.add(value);
            }
        }, null);
        // The request code is read from whatever the activity started for result after the chooser
        // call. Answering it with RESULT_CANCELED and null data must produce exactly one callback,
        // holding an empty array.
        web.onActivityResult(shadowOf(web).getNextStartedActivityForResult().requestCode, Activity.RESULT_CANCELED, null);
        assertEquals(1, answers.size());
        assertEquals(0, answers.get(0).length);
    }
}
