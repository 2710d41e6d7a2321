// Stand-in for the Google Analytics SDK v2 tracker: each view it is sent is logged (tag
// "GoogleAnalytics") and goes nowhere else.
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {

    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void sendView(String screenName) {
        Log.i("GoogleAnalytics", trackingId + " view: " + screenName);
    }
}
