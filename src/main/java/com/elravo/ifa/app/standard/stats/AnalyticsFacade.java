/*
 * Static wrapper that forwards app analytics calls to static methods in com.b.a: start-up, events,
 * page tracking, resume and pause, channel and user id. Event and page names that are null or
 * empty, and null maps, are dropped before forwarding. The remaining methods pass their arguments
 * on unchecked.
 */
package com.elravo.ifa.app.standard.stats;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;

public class AnalyticsFacade {

	public static void init(Context c) {
		com.b.a.b_2.b(c);
	}
	public static void onEvent(Context c, String name){
		if (!TextUtils.isEmpty(name))
			com.b.a.b_2.a(c, name);
	}
	/**
	 * Both the event id and the properties string must be non-empty, otherwise nothing is sent.
	 */
	public static void onEventWithValue(Context c, String eventID, String properties) {
		if (!TextUtils.isEmpty(eventID) && !TextUtils.isEmpty(properties))
			com.b.a.b_2.a(c, eventID, properties);
	}

	public static void onEventWithMap(Context c, String s, HashMap<String, String> map){
		if (map != null && !TextUtils.isEmpty(s))
			com.b.a.b_2.a(c, s, map);
	}

	public static void trackPage(String tag){
		com.b.a.a_2.a(tag);
	}

	public static void setDebugMode(boolean debug){
		com.b.a.b_2.a(debug);
	}

	public static void onResume(Context context) {
		com.b.a.b_2.a(context);
	}

	public static void onPause(Context context) {
		com.b.a.b_2.c(context);
	}

	public static void onPageStart(String pageName) {
		if (!TextUtils.isEmpty(pageName))
			com.b.a.b_2.d(pageName);
	}

	public static void onPageEnd(String pageName) {
		if (!TextUtils.isEmpty(pageName))
			com.b.a.b_2.e(pageName);
	}

	public static void setChannel(String channelID){
		com.b.a.b_2.a(channelID);
	}

	public static void setUserId(String userId){
		com.b.a.b_2.b(userId);
	}
}
