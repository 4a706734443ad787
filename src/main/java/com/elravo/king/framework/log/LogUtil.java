/*
 * Debug-only output helpers: each call does nothing unless AppConfig.debugMode is set and the text
 * is non-null. The untagged methods print to standard output. The tagged ones write to Android's
 * Log at debug, error or info level under the given tag.
 */
package com.elravo.king.framework.log;

import android.util.Log;

import com.elravo.king.framework.config.AppConfig;

public class LogUtil {

	public static void printLine(String line) {
		if (AppConfig.debugMode && line != null) {
			System.out.println(line);
		}
	}

	public static void debug(String TAG, String msg) {
		if (AppConfig.debugMode && msg != null) {
			Log.d(TAG, msg);
		}
	}

	public static void printErrorLine(String line) {
		if (AppConfig.debugMode && line != null) {
			System.out.println(line);
		}
	}

	public static void logError(String TAG, String msg) {
		if (AppConfig.debugMode && msg != null) {
			Log.e(TAG, msg);
		}
	}

	public static void logInfo(String TAG, String msg) {
		if (AppConfig.debugMode && msg != null) {
			Log.i(TAG, msg);
		}
	}
}
