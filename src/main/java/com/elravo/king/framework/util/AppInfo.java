/*
 * Reads the app's own version name or version code from the package manager, and returns null
 * instead of throwing when the lookup fails.
 */
package com.elravo.king.framework.util;

import android.content.Context;

public class AppInfo {
	public static String versionName = null;

	/**
	 * 获取版本名
	 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return null;
		}
	}
	/**
	 * 获取版本号
	 */
	public static String getVersionCode(Context context) {
		try {
			// The integer version code is converted to text, so both getters return a String.
			return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
		} catch (Exception e) {
			return null;
		}
	}
}
