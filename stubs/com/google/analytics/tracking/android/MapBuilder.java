/*
 * Stand-in for Google Analytics v3's MapBuilder (see GoogleAnalytics): builds the fields of a hit.
 */
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {
    private final Map<String, String> mMap = new HashMap<String, String>();

    private MapBuilder put(String key, String value) {
        if (value != null) {
            mMap.put(key, value);
        }
        return this;
    }

    /** An event hit; a null label or value is left out. */
    public static MapBuilder createEvent(String category, String action, String label, Long value) {
        return new MapBuilder().put(Fields.HIT_TYPE, "event")
                .put(Fields.EVENT_CATEGORY, category)
                .put(Fields.EVENT_ACTION, action)
                .put(Fields.EVENT_LABEL, label)
                .put(Fields.EVENT_VALUE, value == null ? null : value.toString());
    }

    /** A screen view hit; the screen name comes from the tracker. */
    public static MapBuilder createAppView() {
        return new MapBuilder().put(Fields.HIT_TYPE, "appview");
    }

    public Map<String, String> build() {
        return new HashMap<String, String>(mMap);
    }
}
