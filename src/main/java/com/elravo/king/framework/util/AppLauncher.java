/*
 * Starts a fixed external app through an explicit launcher component in a new task. If that
 * component is not installed, it opens AppConfig.APP_DOWNLOAD_URL with a VIEW intent instead.
 */
package com.elravo.king.framework.util;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.elravo.ifa.app.standard.AppConfig;

public class AppLauncher {
	/**
	 * 启动外部APP
	 */
	public static void launchMainApp(Context context) {
		Intent intent = new Intent();
		// NEW_TASK is needed because the given context may not be an Activity, and Android
		// requires the flag when starting from one that isn't.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setComponent(new ComponentName("com.noahwm.hkapp", "com.primeton.emp.client.core.StartUpActivity"));

		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// 没安装该APP，启动至下载页
			openDownloadPage(context);
		}
	}

	/**
	 * 启动至下载页
	 */
	private static void openDownloadPage(Context context) {
		Uri uri = Uri.parse(AppConfig.APP_DOWNLOAD_URL);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
