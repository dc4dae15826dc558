package com.google.analytics.tracking.android;

import android.util.Log;

/**
 * Plain stand-in for the analytics SDK's tracker: logs the views and events it is given and
 * sends nothing anywhere.
 */
public class Tracker {

    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setStartSession(boolean startSession) {
    }

    public void trackView(String view) {
        Log.d("Tracker", trackingId + " view " + view);
    }

    public void trackEvent(String category, String action, String label, long value) {
        Log.d("Tracker", trackingId + " event " + category + "/" + action + "/" + label + "/" + value);
    }
}
