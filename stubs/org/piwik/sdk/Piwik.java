// Stand-in for the Piwik Android SDK (org.piwik.sdk.Piwik), which is not served on Maven
// Central. A process-wide singleton that makes trackers for a tracking URL and site id.
package org.piwik.sdk;

import android.content.Context;

import java.net.MalformedURLException;
import java.net.URL;

public class Piwik {
    private static Piwik instance;

    private Piwik() {
    }

    public static synchronized Piwik getInstance(Context context) {
        if (instance == null) {
            instance = new Piwik();
        }
        return instance;
    }

    /**
     * @throws MalformedURLException if trackerUrl is not a URL
     */
    public synchronized Tracker newTracker(String trackerUrl, int siteId) throws MalformedURLException {
        new URL(trackerUrl);
        return new Tracker(trackerUrl, siteId);
    }
}
