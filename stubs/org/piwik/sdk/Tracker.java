// Stand-in for the Piwik Android SDK (org.piwik.sdk.Tracker), which is not served on Maven
// Central. Keeps the hits it is given in memory (tagged with site id and user id); nothing is
// dispatched over the network.
package org.piwik.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Tracker {
    private final String apiUrl;
    private final int siteId;
    private String userId;
    private long dispatchInterval;
    private final List<TrackMe> hits = Collections.synchronizedList(new ArrayList<TrackMe>());

    Tracker(String apiUrl, int siteId) {
        this.apiUrl = apiUrl;
        this.siteId = siteId;
    }

    public Tracker setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public Tracker setDispatchInterval(long dispatchInterval) {
        this.dispatchInterval = dispatchInterval;
        return this;
    }

    public void track(TrackMe trackMe) {
        if (trackMe != null) {
            hits.add(trackMe);
        }
    }
}
