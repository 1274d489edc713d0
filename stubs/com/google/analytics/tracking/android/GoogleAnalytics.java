/*
 * Stand-in for Google Analytics v3 for Android, which no registry here serves: only the members
 * that the app calls. It keeps the trackers and the app's opt-out; hits go to the Android log.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GoogleAnalytics {
    private static GoogleAnalytics sInstance;

    private final Context mContext;
    private final Map<String, Tracker> mTrackers = new HashMap<String, Tracker>();
    private final Logger mLogger = new Logger();
    private volatile boolean mAppOptOut;

    private GoogleAnalytics(Context context) {
        mContext = context;
    }

    /** One instance for the application that the context belongs to. */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        Context app = context.getApplicationContext();
        // A new application context replaces the instance and its trackers; the real
        // GoogleAnalytics keeps one instance for the process.
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new GoogleAnalytics(app);
        }
        return sInstance;
    }

    /** The tracker of this property id; the same id gives the same tracker. */
    public synchronized Tracker getTracker(String trackingId) {
        Tracker tracker = mTrackers.get(trackingId);
        if (tracker == null) {
            tracker = new Tracker(this, trackingId);
            mTrackers.put(trackingId, tracker);
        }
        return tracker;
    }

    public Logger getLogger() {
        return mLogger;
    }

    /** While set, no tracker of this app sends a hit. */
    public void setAppOptOut(boolean optOut) {
        mAppOptOut = optOut;
    }

    boolean getAppOptOut() {
        return mAppOptOut;
    }

    Context getContext() {
        return mContext;
    }
}
