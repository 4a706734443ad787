/*
 * Shared base for Robolectric tests that run the app against a local stub server. Each test class
 * starts the server once and publishes its address as the ifa.server system property. Helper
 * methods then drive screens (start, type, click, next, login) and call the server directly over
 * JSON-RPC with the app's own session cookie. Because of that cookie, rpc is meaningful only after
 * a login has set UserSession.sessionId.
 */
package com.elravo.ifa.app.standard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.elravo.ifa.app.standard.ui.account.LoginIndexActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

/**
 * 测试公共部分：每个测试类在本机回环地址上启动后台替身（stubs/server），并让应用指向它。
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTestBase {
    /** 种子数据里注册好的客户 */
    protected static final String PHONE = "13800138000";
    /**
     * Login password of the seeded customers; login(String) uses it for every phone number.
     */
    protected static final String PASSWORD = "abc12345";
    /**
     * Payment password that placePaidOrder sends to order.pay_invoice.
     */
    protected static final String TRADE_PASSWORD = "123456";

    /**
     * Static, so every test method in a class talks to the same server and sees whatever state
     * earlier methods left there.
     */
    protected static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start(0);
        // JUnit runs this before any @Before method, so the property exists when pointAppAtServer
        // re-reads the configuration.
        System.setProperty("ifa.server", server.baseUrl());
    }

    /** 同一 JVM 里前一个测试类已把地址读进 AppConfig（只读一次），每个测试前改指本类的替身 */
    @Before
    public void pointAppAtServer() {
        AppConfig.apiBaseUrl = null;
        AppConfig.init(org.robolectric.RuntimeEnvironment.getApplication());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** 让主线程消息、延时任务和后台请求的回调都跑完 */
    protected static void idle() {
        // Each round advances the main looper by 200 ms, then sleeps 40 ms of real time so
        // background threads can post their results. The 15 rounds cover 3 s of looper time and
        // about 0.6 s of wall time.
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the caller can still see it.
                Thread.currentThread().interrupt();
            }
        }
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() drives the activity through its create and resume steps before idle lets queued
        // work finish.
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * The view must be an EditText; any other type fails with ClassCastException.
     */
    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View v = activity.findViewById(id);
        // The click handler may start requests or post messages, so idle runs before the caller
        // checks the result.
        v.performClick();
        idle();
    }

    /** 该页面启动的下一个页面须是 expected，返回其 Intent */
    protected static Intent next(Activity a, Class<?> expected) {
        // Takes the next started activity off the shadow's queue, so a second call returns the one
        // after it. When nothing was started the result is null, and the next line throws
        // NullPointerException.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /** 用登录页登录种子客户，返回登录页（其下一个页面可由 getNextStartedActivity 取得） */
    protected static LoginIndexActivity login() {
        return login(PHONE);
    }

    /** 用登录页以登录密码 PASSWORD 登录种子里的另一位客户 */
    protected static LoginIndexActivity login(String phone) {
        // Both fields are filled before the click so the button handler reads both values.
        LoginIndexActivity login = start(LoginIndexActivity.class, new Intent());
        type(login, R.id.edit_phone, phone);
        type(login, R.id.edit_password, PASSWORD);
        click(login, R.id.login_button);
        return login;
    }

    /** 以应用当前会话直接调用后台替身的一个方法（测试里准备订单、持仓用），返回 result；出错时抛出 */
    protected static JsonElement rpc(String method, String params) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/").openConnection();
            c.setDoOutput(true);
            // The session id is sent as the kgw_sid cookie so the server treats the call as coming
            // from the logged-in customer.
            c.setRequestProperty("Cookie", "kgw_sid=" + UserSession.sessionId);
            try (OutputStream out = c.getOutputStream()) {
                // The body is joined by hand, so params must already be valid JSON text and method
                // must hold no quote characters.
                out.write(("{\"jsonrpc\":\"2.0\",\"id\":\"1\",\"method\":\"" + method + "\",\"params\":" + params + "}").getBytes("UTF-8"));
            }
            JsonObject answer = JsonParser.parseReader(new InputStreamReader(c.getInputStream(), "UTF-8")).getAsJsonObject();
            // An "error" member that is absent or JSON null counts as success; anything else
            // becomes an IllegalStateException carrying the error JSON.
            if (answer.has("error") && !answer.get("error").isJsonNull()) {
                throw new IllegalStateException(answer.get("error").toString());
            }
            // The value is null when the answer has no result member.
            return answer.get("result");
        } catch (java.io.IOException e) {
            // I/O failures are rethrown unchecked so tests need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    /** 下一笔订单（order.place_order）并用交易密码支付（order.pay_invoice），返回订单号 */
    protected static String placePaidOrder(String productId, long amountFen) {
        // The amount travels as a string of fen, e.g. 100000000, and the invoiceId from this reply
        // feeds the payment call.
        JsonObject placed = rpc("order.place_order", "{\"productId\":\"" + productId + "\",\"amount\":\"" + amountFen + "\"}").getAsJsonObject();
        rpc("order.pay_invoice", "{\"invoiceId\":\"" + placed.get("invoiceId").getAsString() + "\",\"payPassword\":\"" + TRADE_PASSWORD + "\"}");
        return placed.get("orderId").getAsString();
    }
}
