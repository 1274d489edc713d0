/*
 * Stand-in for Google Analytics v3's EasyTracker (see GoogleAnalytics): it works through the
 * tracker of the property id in the app's string resource ga_trackingId, and sends a screen view
 * with that tracker's fields when an activity starts.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public class EasyTracker {
    private final Tracker mTracker;

    private EasyTracker(Tracker tracker) {
        mTracker = tracker;
    }

    public static EasyTracker getInstance(Context context) {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
        Context app = analytics.getContext();
        int id = app.getResources().getIdentifier("ga_trackingId", "string", app.getPackageName());
        return new EasyTracker(analytics.getTracker(app.getString(id)));
    }

    public void activityStart(Activity activity) {
        // Ignores the activity and sets no screen name; the real EasyTracker names the screen
        // after it.
        mTracker.send(MapBuilder.createAppView().build());
    }

    /** The stand-in keeps no sessions, so a stop sends nothing. */
    public void activityStop(Activity activity) {
    }
}
