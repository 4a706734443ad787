// Stand-in for the Piwik Android SDK (org.piwik.sdk.CustomVariables), which is not served on
// Maven Central. Indexed name/value pairs; toString() is the JSON the tracking API takes:
// {"1":["name","value"],...}.
package org.piwik.sdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.TreeMap;

public class CustomVariables {
    private final Map<Integer, String[]> vars = new TreeMap<Integer, String[]>();

    public CustomVariables put(int index, String name, String value) {
        if (index > 0 && name != null && value != null) {
            vars.put(index, new String[]{name, value});
        }
        return this;
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<Integer, String[]> e : vars.entrySet()) {
                JSONArray pair = new JSONArray();
                pair.put(e.getValue()[0]);
                pair.put(e.getValue()[1]);
                json.put(String.valueOf(e.getKey()), pair);
            }
        } catch (JSONException ignored) {
        }
        return json.toString();
    }
}
