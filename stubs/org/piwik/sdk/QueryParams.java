// Stand-in for the Piwik Android SDK (org.piwik.sdk.QueryParams), which is not served on Maven
// Central. Only the parameters the app sets; toString() is the tracking-API parameter name.
package org.piwik.sdk;

public enum QueryParams {
    ACTION_NAME("action_name"),
    URL_PATH("url"),
    EVENT_CATEGORY("e_c"),
    EVENT_ACTION("e_a"),
    EVENT_NAME("e_n"),
    EVENT_VALUE("e_v"),
    SCREEN_SCOPE_CUSTOM_VARIABLES("cvar"),
    VISIT_SCOPE_CUSTOM_VARIABLES("_cvar");

    private final String value;

    QueryParams(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
