package com.elravo.king.framework.config;

/**
 * 框架开关配置
 */
public class AppConfig {

	/** 调试模式：打开日志、浮标窗口，关闭反调试与签名校验 */
	public static boolean debugMode = Boolean.getBoolean("app.debugMode");

	/** 测试环境（推送标签带 test_ 前缀） */
	public static boolean isTestEnv = Boolean.getBoolean("app.testEnv");

	/** 检测到调试器时关闭页面 */
	public static boolean antiDebugEnabled = true;

	/** 校验安装包签名 */
	public static boolean checkSignatureEnabled = true;

	/** 启动时检查版本更新 */
	public static boolean checkUpdateEnabled = true;

	/** 安装全局异常处理 */
	public static boolean crashHandlerEnabled = true;

	/** 上传崩溃信息 */
	public static boolean crashReportEnabled = true;

	/** 手势密码 */
	public static boolean gestureLockEnabled = true;
}
