// Stand-in for the Piwik Android SDK (org.piwik.sdk.TrackMe), which is not served on Maven
// Central. One tracking hit: parameter name -> value.
package org.piwik.sdk;

import java.util.HashMap;
import java.util.Map;

public class TrackMe {
    private final Map<String, String> queryParams = new HashMap<String, String>();

    public synchronized TrackMe set(QueryParams key, String value) {
        if (value == null) {
            queryParams.remove(key.toString());
        } else {
            queryParams.put(key.toString(), value);
        }
        return this;
    }

    public synchronized TrackMe set(QueryParams key, float value) {
        return set(key, String.valueOf(value));
    }

    public synchronized String get(QueryParams key) {
        return queryParams.get(key.toString());
    }

    @Override
    public synchronized String toString() {
        return queryParams.toString();
    }
}
