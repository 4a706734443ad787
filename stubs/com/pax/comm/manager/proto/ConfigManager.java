// Stand-in for the PAX comm-manager device SDK (com.pax.comm.manager.proto.ConfigManager), which
// is not served on Maven Central. Holds the Bluetooth address of the terminal in use.
package com.pax.comm.manager.proto;

import android.content.Context;

public class ConfigManager {
    private static ConfigManager instance;

    public String bluetoothAddress;

    private ConfigManager() {
    }

    public static synchronized ConfigManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }
}
