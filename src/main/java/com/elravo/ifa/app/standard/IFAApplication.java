/*
 * Application entry point. It publishes itself as a static instance and registers the application
 * context. It then loads the server configuration before starting the hot-fix, push, analytics and
 * image-loading libraries and two background services. getTracker builds a Piwik tracker on first
 * use, against the configured API address.
 */
package com.elravo.ifa.app.standard;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.elravo.ifa.app.standard.hotfix.HotFIxService;
import com.elravo.ifa.app.standard.service.RotateService;
import com.elravo.ifa.app.standard.stats.AnalyticsFacade;
import com.elravo.king.framework.log.LogUtil;
import com.elravo.king.framework.util.AppContextHolder;
import com.elravo.king.framework.util.AppInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.taobao.sophix.SophixManager;

import org.piwik.sdk.Piwik;
import org.piwik.sdk.Tracker;

import cn.jpush.android.api.JPushInterface;

/**
 * 应用入口：读取服务器配置，初始化推送、统计、热修复，启动轮询服务。
 */
public class IFAApplication extends Application {

    /** Piwik 站点id */
    private static final int PIWIK_SITE_ID = 1;

    /**
     * Set in onCreate; before that getInstance returns null and the two context getters throw a
     * NullPointerException.
     */
    private static IFAApplication instance;

    private Tracker tracker;

    public static IFAApplication getInstance() {
        return instance;
    }

    /**
     * getContext and getAppContext return the same application context.
     */
    public static Context getContext() {
        return instance.getApplicationContext();
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any other setup, so the static getters work for the rest of startup.
        instance = this;
        AppContextHolder.setAppContext(getApplicationContext());
        // Must run before getTracker or HotFixTask reads AppConfig.apiBaseUrl, since both build
        // their addresses from it.
        AppConfig.init(this);

        // 热修复
        SophixManager.getInstance().setContext(this).setAppVersion(AppInfo.getVersionName(this)).initialize();
        // 极光推送
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);
        // 统计
        AnalyticsFacade.init(this);
        // 图片加载
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        // 轮询待处理交易数
        startService(new Intent(this, RotateService.class));
        // 查询热修复补丁
        startService(new Intent(this, HotFIxService.class));
    }

    /**
     * Piwik 统计的 Tracker，上报到服务器的 /piwik.php
     */
    public synchronized Tracker getTracker() {
        // Built on first call under the instance lock. If creation throws, the error is logged,
        // null is returned, and the next call tries again.
        if (tracker == null) {
            try {
                // For example, apiBaseUrl "host" gives the report address "host/piwik.php" with
                // site id 1.
                tracker = Piwik.getInstance(this).newTracker(AppConfig.apiBaseUrl + "/piwik.php", PIWIK_SITE_ID);
            } catch (Exception e) {
                LogUtil.debug("IFAApplication", "newTracker: " + e);
            }
        }
        return tracker;
    }
}
