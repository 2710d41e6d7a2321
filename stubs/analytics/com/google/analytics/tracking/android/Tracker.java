// Stand-in for the Google Analytics SDK v2 tracker: records each view it is sent and logs it.
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Tracker {

    private final String trackingId;
    private final List<String> views = Collections.synchronizedList(new ArrayList<String>());

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void sendView(String screenName) {
        views.add(screenName);
        Log.i("GoogleAnalytics", trackingId + " view: " + screenName);
    }

    /** The views sent so far, oldest first. */
    public List<String> getSentViews() {
        return new ArrayList<String>(views);
    }
}
