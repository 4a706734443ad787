// Stand-in for Cordova (org.apache.cordova.api.CallbackContext), which is not served on Maven
// Central in this package. Keeps the first answer a plugin gives (success or error) and its
// message; later answers are ignored, as a finished Cordova callback ignores them.
package org.apache.cordova.api;

import org.json.JSONObject;

public class CallbackContext {
    private boolean finished;
    private boolean success;
    private Object message;

    public synchronized void success(JSONObject message) {
        finish(true, message);
    }

    public synchronized void error(String message) {
        finish(false, message);
    }

    public synchronized void error(JSONObject message) {
        finish(false, message);
    }

    private void finish(boolean ok, Object msg) {
        if (finished) {
            return;
        }
        finished = true;
        success = ok;
        message = msg;
    }
}
