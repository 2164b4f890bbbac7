package com.peltemex.utilities.analytics;

import android.util.Log;

/**
 * Records the app's events in the log.
 */
public class Tracking {

    private static final String TAG = "Tracking";

    public void LogEventClick(String eventName) {
        Log.i(TAG, "Click event: " + eventName);
    }
}
