// Stand-in for Cordova (org.apache.cordova.api.CordovaPlugin), which is not served on Maven
// Central in this package. The host sets `cordova`; the plugin answers actions in execute.
package org.apache.cordova.api;

import org.json.JSONArray;
import org.json.JSONException;

public class CordovaPlugin {
    public CordovaInterface cordova;

    /**
     * @return whether the action was handled
     */
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        return false;
    }
}
