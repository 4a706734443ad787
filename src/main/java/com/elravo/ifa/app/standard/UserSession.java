/*
 * Holds the current session id, login times, account identity, profile models and screen-flow
 * flags as public static fields. There are no accessors, so other classes read and write these
 * fields directly. Every field starts at the empty, zero or freshly built default shown here.
 */
package com.elravo.ifa.app.standard;

import com.elravo.ifa.app.standard.model.UserInfoModel;
import com.elravo.ifa.app.standard.model.UserStatusModel;

/**
 * 当前登录会话（进程内的静态状态）。
 * 登录、会话刷新写 sessionId，签名、Cookie、请求都读同一个 sessionId。
 */
public class UserSession {

    /**
     * Tag used for log output from this session state.
     */
    public static final String LOG_TAG = "UserSession";

    /** 会话id（etc.get_session 返回，登录后替换） */
    public static String sessionId = "";
    /** 会话状态（调试输出用） */
    public static int sessionState;
    /** 是否已登录 */
    public static boolean isLoggedIn = false;
    /** 登录时间 / 上次刷新时间 / 启动时间 */
    public static long loginTime = 0L;
    /**
     * Unlike loginTime and startTime, this is an int, so it is limited to 2147483647.
     */
    public static int lastRefreshTime = 0;
    public static long startTime = 0L;
    /** 设置手势密码的时间 */
    public static long gestureSetTime = 0L;

    /** 登录账号 */
    public static String account = "";
    /** 登录手机号 */
    public static String phoneNumber = "";
    public static String loginPassword = "";
    /** 本地存储加密用的种子 */
    public static String cipherSeed = "";

    /** 当前用户信息 (user.get_user_info) */
    public static UserInfoModel userInfo = new UserInfoModel();
    /** 当前用户状态 (user.get_user_status) */
    public static UserStatusModel userStatus = new UserStatusModel();
    /** 注册过程中填写的信息 */
    public static UserInfoModel registerInfo = new UserInfoModel();

    /**
     * Like the other text fields here, these start as "" rather than null, so they can be compared
     * or measured before login without a null check.
     */
    public static String realName = "";
    public static boolean realNameVerified = false;
    public static boolean hasAccount = false;
    public static boolean accountReady = false;
    public static boolean justRegistered = false;
    public static boolean hideCompleteInfo = false;
    public static String bankQuotaTip = "";

    /** 是否需要刷新用户信息 */
    public static boolean needRefresh = false;
    /** 下单来源 */
    public static int orderSource = 0;
    /** 页面跳转类型 / 入口类型 */
    public static int jumpType = 0;
    /**
     * Shares the jump-type comment above; both values start at 0.
     */
    public static int entryType = 0;
    /** 重置交易密码标记 */
    public static int resetPayPasswordFlag = 0;
}
