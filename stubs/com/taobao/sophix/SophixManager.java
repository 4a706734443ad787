// Stand-in for the Sophix hot-fix SDK (com.taobao.sophix.SophixManager), which is not served on
// Maven Central. No patch is ever loaded: initialize and queryAndLoadNewPatch only record that
// they ran.
package com.taobao.sophix;

import android.app.Application;

public class SophixManager {
    private static final SophixManager INSTANCE = new SophixManager();

    private Application context;
    private String appVersion;
    private boolean initialized;
    private int queryCount;

    private SophixManager() {
    }

    public static SophixManager getInstance() {
        return INSTANCE;
    }

    public SophixManager setContext(Application context) {
        this.context = context;
        return this;
    }

    public SophixManager setAppVersion(String appVersion) {
        this.appVersion = appVersion;
        return this;
    }

    public void initialize() {
        initialized = true;
    }

    /** Asks for a new patch; no patch server exists, so nothing is loaded. */
    public void queryAndLoadNewPatch() {
        queryCount++;
    }
}
