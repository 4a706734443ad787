/*
 * Holds one process-wide Context in a static field; getAppContext returns null until setAppContext
 * has run.
 */
package com.elravo.king.framework.util;

import android.content.Context;

public class AppContextHolder {

    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    public static void setAppContext(Context context) {
        appContext = context;
    }
}
