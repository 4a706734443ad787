/*
 * Builds a user-agent string from fixed text, the app version code, the Android ID, the OS release
 * and the device model, separated by "; " inside parentheses, and caches it in a static field.
 */
package com.elravo.king.framework.util;

import android.os.Build;

public class UserAgent {

	private static String userAgentCache = null;

	public static String getUserAgent() {
		// After the first build the cached string is returned unchanged, so AppContextHolder must
		// hold a context before the first call.
		if (userAgentCache != null)
			return userAgentCache;

		// IFA/1.0(com.elravo.ifa.app.standard; versionCode; android; androidId; androidVer; model; 28)
		StringBuffer buffer = new StringBuffer();
		buffer.append("IFA/1.0");
		buffer.append("(");
		buffer.append("com.elravo.ifa.app.standard");
		buffer.append("; ");
		buffer.append(AppInfo.getVersionCode(AppContextHolder.getAppContext()));
		buffer.append("; ");
		buffer.append("android");
		buffer.append("; ");
		buffer.append(DeviceIdUtil.getAndroidId(AppContextHolder.getAppContext()));
		buffer.append("; ");
		buffer.append(Build.VERSION.RELEASE);
		buffer.append("; ");
		buffer.append(Build.MODEL);
		buffer.append("; ");
		buffer.append("28");
		buffer.append(")");

		userAgentCache = buffer.toString();
		return userAgentCache;
	}
}
