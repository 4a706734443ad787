/*
 * Holds process-wide static settings. init picks the server address once, and setServer turns it
 * into the API, web, static and download addresses, then passes the web and API addresses on to
 * AppConfig2. The remaining fields are lookup tables and flags whose defaults any class can read
 * or overwrite, because they are public and not final.
 */
package com.elravo.ifa.app.standard;

import android.content.Context;
import android.text.TextUtils;

/**
 * 应用配置：服务器地址及由其派生的各页面地址。
 * 服务器地址取自系统属性 "ifa.server"，未设置时取资源 R.string.ifa_server，只读取一次（见 init）。
 */
public class AppConfig {

    /** 系统属性名：服务器地址，如 http://127.0.0.1:8080 */
    public static final String SERVER_PROPERTY = "ifa.server";

    /** 接口地址（JSON-RPC 请求直接 POST 到此地址；调试环境切换改的也是它） */
    public static String apiBaseUrl;
    /** H5 页面地址 */
    public static String webUrl;
    /** 静态资源地址 */
    public static String staticUrl;
    /** 安装包下载地址 */
    public static String APP_DOWNLOAD_URL;
    /** 风险评测页面 */
    public static String riskEvaluationUrl;
    /** 专业投资者问卷页面（调用方自带 ?fromapp=...） */
    public static String questionnaireUrl;

    /** 发布类型：1、2 时检查更新带 source 参数 */
    public static int releaseType = 1;
    /** 渠道：1 时详情页不显示操作按钮 */
    public static int channel = 0;
    /** 1：详情页下单前检查订单 */
    public static int orderCheckEnabled = 1;
    /** 1：下单前先做购买检查 */
    public static int placeOrderMode = 1;
    /** 常用回款信息是否已返回 */
    public static boolean COMMONRETURNPROS = false;
    /** 保存的登录手机号中本应用的用户类型 */
    public static String userType = "1";
    /** 网页加载完成后通知H5执行的脚本（由H5页面约定，默认为空） */
    public static String pageFinishedJs = "";

    /** 风险等级名称，下标为等级-1 */
    public static String[] riskLevelNames = {"保守型", "稳健型", "平衡型", "成长型", "进取型"};
    /** 合格投资者类型 "1"、"2"、"3" 对应的提示 */
    public static String[] accreditedInvestorTexts = {"合格投资者", "专业投资者", "机构投资者"};
    /** 会员等级名称与图标，下标 1~9 */
    public static String[] memberLevelNames = {"", "V1", "V2", "V3", "V4", "V5", "V6", "V7", "V8", "V9"};
    /**
     * The index matches memberLevelNames, so slot 0 holds 0 for the empty level name and slots 1
     * to 9 hold the icons.
     */
    public static int[] memberLevelIcons = {0, R.drawable.member_level_1, R.drawable.member_level_2,
            R.drawable.member_level_3, R.drawable.member_level_4, R.drawable.member_level_5,
            R.drawable.member_level_6, R.drawable.member_level_7, R.drawable.member_level_8,
            R.drawable.member_level_9};

    /**
     * 读取服务器地址并设置各地址，应用启动时调用一次。
     */
    public static void init(Context context) {
        // A non-null apiBaseUrl means init has already run, so later calls keep the first address
        // even if the property changes.
        if (apiBaseUrl != null) {
            return;
        }
        String server = System.getProperty(SERVER_PROPERTY);
        // An unset or empty property falls back to the string resource; only this branch reads
        // context.
        if (TextUtils.isEmpty(server)) {
            server = context.getString(R.string.ifa_server);
        }
        setServer(server);
    }

    private static void setServer(String server) {
        // Every trailing slash is removed so each appended path has exactly one, e.g. "host//"
        // becomes "host", giving "host/download/app.apk".
        while (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        // The API, web and static addresses all get the same trimmed value; only the appended
        // paths differ.
        apiBaseUrl = server;
        webUrl = server;
        staticUrl = server;
        APP_DOWNLOAD_URL = server + "/download/app.apk";
        riskEvaluationUrl = staticUrl + "/appview/riskevaluation/index.html";
        questionnaireUrl = staticUrl + "/static/authcenter/quest.html";
        // This runs last, after webUrl and apiBaseUrl hold the trimmed server, so AppConfig2's
        // pages use the same host.
        AppConfig2.init(webUrl, apiBaseUrl);
    }
}
