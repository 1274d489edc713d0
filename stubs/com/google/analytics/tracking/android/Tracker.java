/*
 * Stand-in for Google Analytics v3's Tracker (see GoogleAnalytics): it keeps the fields set on it,
 * merges them into each hit and hands the hit, tagged with its property id, to the Android log.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {
    static final String TAG = "GoogleAnalytics";

    private final GoogleAnalytics mAnalytics;
    private final Map<String, String> mFields = new TreeMap<String, String>();

    Tracker(GoogleAnalytics analytics, String trackingId) {
        mAnalytics = analytics;
        mFields.put(Fields.TRACKING_ID, trackingId);
    }

    public synchronized void set(String key, String value) {
        mFields.put(key, value);
    }

    public synchronized void send(Map<String, String> hit) {
        if (mAnalytics.getAppOptOut()) {
            return;
        }
        Map<String, String> fields = new TreeMap<String, String>(mFields);
        fields.putAll(hit);
        // Only logs the hit; the real Tracker dispatches it to Google Analytics.
        Log.i(TAG, "Sending hit " + fields);
    }
}
