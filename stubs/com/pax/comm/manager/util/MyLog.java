// Stand-in for the PAX comm-manager device SDK (com.pax.comm.manager.util.MyLog), which is not
// served on Maven Central. Logging to android.util.Log.
package com.pax.comm.manager.util;

import android.util.Log;

public class MyLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
