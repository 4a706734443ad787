/*
 * Checks the debug float window. With AppConfig.debugMode set and overlay drawing allowed,
 * starting the login page must start FloatWindowService, and EnvSwitchView's buttons rewrite the
 * API base URL that requests read. Without debug mode, that service is not among those started.
 */
package com.elravo.king.framework.floatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import com.elravo.ifa.app.standard.BackendTestBase;
import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.ui.account.LoginIndexActivity;
import com.elravo.king.framework.config.AppConfig;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowSettings;

/** 调试模式：浮窗服务随页面启动，环境切换按钮改变请求读取的接口地址 */
public class EnvSwitchViewTest extends BackendTestBase {

    @After
    public void debugOff() {
        // debugMode is a static flag shared by every test in the process, so it is reset after
        // each test to keep it from leaking.
        AppConfig.debugMode = false;
    }

    @Test
    public void debugModeStartsFloatWindowWhoseButtonsSwitchTheApiAddress() {
        AppConfig.debugMode = true;
        // Overlay drawing is allowed in both tests, so only the debug flag differs between them.
        ShadowSettings.setCanDrawOverlays(true);
        LoginIndexActivity page = start(LoginIndexActivity.class, new Intent());
        List<String> services = new ArrayList<String>();
        Intent i;
        // Drains every started-service intent until getNextStartedService returns null.
        while ((i = shadowOf(page).getNextStartedService()) != null) {
            services.add(i.getComponent().getClassName());
        }
        assertTrue(services.contains(FloatWindowService.class.getName()));

        EnvSwitchView env = new EnvSwitchView(page);
        // The label shows the current API address, which here is the test server's base URL.
        assertEquals("当前环境:" + server.baseUrl(), ((Button) env.findViewById(R.id.txt)).getText().toString());
        env.findViewById(R.id.btn_sit).performClick();
        // Two AppConfig classes are in play: the framework one holds debugMode, and the app one
        // holds apiBaseUrl, which the button changed.
        assertEquals("http://gw-master.sit.example", com.elravo.ifa.app.standard.AppConfig.apiBaseUrl);
    }

    @Test
    public void withoutDebugModeNoFloatWindow() {
        ShadowSettings.setCanDrawOverlays(true);
        LoginIndexActivity page = start(LoginIndexActivity.class, new Intent());
        Intent i;
        while ((i = shadowOf(page).getNextStartedService()) != null) {
            assertTrue(!FloatWindowService.class.getName().equals(i.getComponent().getClassName()));
        }
    }
}
