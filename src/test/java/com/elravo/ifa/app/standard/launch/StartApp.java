package com.elravo.ifa.app.standard.launch;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import server.StubServer;

/**
 * 启动入口（README）：mvn -q test-compile exec:exec
 * 先在本机回环地址上启动后台替身 stubs/server，再让 {@link LaunchApp} 在 Robolectric 里打开清单中的 LAUNCHER 页面。
 * 以 System.exit 结束：Robolectric 会留下非守护线程。
 */
public final class StartApp {
    private StartApp() {
    }

    public static void main(String[] args) {
        StubServer server = StubServer.start(0);
        System.setProperty("ifa.server", server.baseUrl());
        System.out.println("Backend stand-in at " + server.baseUrl());
        Result r = new JUnitCore().run(LaunchApp.class);
        for (Failure f : r.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.out.flush();
        server.stop();
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
