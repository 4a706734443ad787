package com.elravo.ifa.app.standard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.elravo.ifa.app.standard.ui.account.LoginIndexActivity;

import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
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
    protected static final String PASSWORD = "abc12345";
    protected static final String TRADE_PASSWORD = "123456";

    protected static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start(0);
        System.setProperty("ifa.server", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** 让主线程消息、延时任务和后台请求的回调都跑完 */
    protected static void idle() {
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View v = activity.findViewById(id);
        v.performClick();
        idle();
    }

    /** 用登录页登录种子客户，返回登录页（其下一个页面可由 getNextStartedActivity 取得） */
    protected static LoginIndexActivity login() {
        LoginIndexActivity login = start(LoginIndexActivity.class, new Intent());
        type(login, R.id.edit_phone, PHONE);
        type(login, R.id.edit_password, PASSWORD);
        click(login, R.id.login_button);
        return login;
    }
}
