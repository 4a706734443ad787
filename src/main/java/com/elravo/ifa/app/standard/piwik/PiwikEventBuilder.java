/*
 * Collects the fields of one Piwik tracking hit and turns them into a TrackMe. Callers set the URL
 * path, action name, event category and action, and screen-scope custom variables. They then call
 * send, which first fills the visit-scope variables with device and app details, then builds the
 * hit and passes it to the Tracker. build copies only fields that are non-null, so an unset field
 * is simply left out of the hit.
 */
package com.elravo.ifa.app.standard.piwik;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elravo.ifa.app.standard.IFAApplication;

import org.piwik.sdk.CustomVariables;
import org.piwik.sdk.QueryParams;
import org.piwik.sdk.TrackMe;
import org.piwik.sdk.Tracker;

public class PiwikEventBuilder {
    private String eventCategory;
    private String eventAction;
    private String eventName;
    private Float eventValue;

    private String actionName;
    private String urlPath;

    /**
     * visitTracker is filled by getTrackerWithDefaults and screenTracker by setCustomVariable.
     * Both are created on first use, so null means the hit has no variables of that scope.
     */
    private CustomVariables visitTracker;
    private CustomVariables screenTracker;

    public PiwikEventBuilder() {
    }

    /**
     * Defines the name of the page on your website.
     *
     * @param path The page's path after the domain.
     * @return This Builder.
     */
    public PiwikEventBuilder setUrlPath(String path) {
        this.urlPath = path;
        return this;
    }

    public PiwikEventBuilder setEvent(@NonNull String category, @NonNull String action) {
        this.eventCategory = category;
        this.eventAction = action;
        return this;
    }

    @Nullable
    public TrackMe build() {
        TrackMe result = new TrackMe();

        if (screenTracker != null)
            result.set(QueryParams.SCREEN_SCOPE_CUSTOM_VARIABLES, screenTracker.toString());
        if (visitTracker != null)
            result.set(QueryParams.VISIT_SCOPE_CUSTOM_VARIABLES, visitTracker.toString());

        if (eventCategory != null)
            result.set(QueryParams.EVENT_CATEGORY, eventCategory);
        if (eventAction != null)
            result.set(QueryParams.EVENT_ACTION, eventAction);

        if (actionName != null)
            result.set(QueryParams.ACTION_NAME, actionName);
        if (urlPath != null)
            result.set(QueryParams.URL_PATH, urlPath);

        if (eventName != null)
            result.set(QueryParams.EVENT_NAME, eventName);
        if (eventValue != null)
            result.set(QueryParams.EVENT_VALUE, eventValue.floatValue());
        return result;
    }

    /**
     * pIndex picks the custom-variable slot within the screen scope.
     */
    public void setCustomVariable(int pIndex, String pKey, String pValue) {
        if (null == screenTracker){
            screenTracker = new CustomVariables();
        }
        screenTracker.put(pIndex, pKey, pValue);
    }

    public void send(@NonNull Tracker tracker) {
        // Called for its side effect: visitTracker must be filled before build reads it. The
        // returned object is not needed here.
        getTrackerWithDefaults();
        TrackMe hit = build();
        if (hit != null)
            tracker.track(hit);
    }

    public PiwikEventBuilder setActionName(String name) {
        this.actionName = name;
        return this;
    }

    /**
     * Fills the visit-scope custom variables with device and app information.
     */
    public CustomVariables getTrackerWithDefaults() {
        PackageManager packageManager = IFAApplication.getInstance().getPackageManager();
        String packageName = IFAApplication.getInstance().getPackageName();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String appVersion = "";
        String buildVersion = "";
        int versionCode = 0;
        if (packageInfo != null) {
            versionCode = packageInfo.versionCode;
            appVersion = packageInfo.versionName;
            // With versionName "2.1" and versionCode 21 this gives "2.1( 21 )". If the package
            // info cannot be read, the app version slot gets an empty string.
            buildVersion = appVersion + "( " + versionCode + " )";
        }

        if (null == visitTracker) {
            visitTracker = new CustomVariables();
        }

        // Slots 1 to 5 are written again on every call, so each send carries the current device
        // and app values.
        visitTracker.put(1, "Platform", Build.MODEL);
        visitTracker.put(2, "OS version", Build.VERSION.SDK);
        visitTracker.put(3, "App version", buildVersion);
        visitTracker.put(4, "PackageName", packageName);
        visitTracker.put(5, "UserType", "user");
        return visitTracker;
    }
}
