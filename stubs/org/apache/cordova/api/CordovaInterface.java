// Stand-in for Cordova (org.apache.cordova.api.CordovaInterface), which is not served on Maven
// Central in this package. Gives a plugin its activity.
package org.apache.cordova.api;

import android.app.Activity;

public interface CordovaInterface {
    Activity getActivity();
}
