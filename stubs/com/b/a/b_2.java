// Stand-in for the third-party analytics SDK that the app calls under its minified name
// com.b.a.b (written b_2 in the sources; the SDK is not served on Maven Central). The method
// names are the minified ones the app's AnalyticsFacade uses:
//   b(Context) init, a(boolean) debug mode, a(String) channel, b(String) user id,
//   a(Context) resume, c(Context) pause, d(String) page start, e(String) page end,
//   a(Context,String[,String|HashMap]) event.
// Events are kept in memory; nothing is sent.
package com.b.a;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class b_2 {
    static volatile boolean initialized;
    static volatile boolean debug;
    static volatile String channel;
    static volatile String userId;
    static volatile boolean resumed;
    static volatile String currentPage;
    static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    public static void b(Context context) {
        initialized = true;
    }

    public static void a(boolean debugMode) {
        debug = debugMode;
    }

    public static void a(String channelId) {
        channel = channelId;
    }

    public static void b(String id) {
        userId = id;
    }

    public static void a(Context context) {
        resumed = true;
    }

    public static void c(Context context) {
        resumed = false;
    }

    public static void d(String pageName) {
        currentPage = pageName;
    }

    public static void e(String pageName) {
        if (pageName != null && pageName.equals(currentPage)) {
            currentPage = null;
        }
    }

    public static void a(Context context, String eventId) {
        events.add(eventId);
    }

    public static void a(Context context, String eventId, String value) {
        events.add(eventId + ":" + value);
    }

    public static void a(Context context, String eventId, HashMap<String, String> properties) {
        events.add(eventId + ":" + properties);
    }
}
