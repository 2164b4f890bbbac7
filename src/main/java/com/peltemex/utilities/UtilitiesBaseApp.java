package com.peltemex.utilities;

import android.app.Activity;
import android.app.Application;

import com.peltemex.utilities.analytics.Tracking;

/**
 * Application that keeps itself, the activity last resumed and the app's Tracking, so that
 * services and activities can reach them.
 */
public class UtilitiesBaseApp extends Application {

    private static UtilitiesBaseApp mInstance;
    private final Tracking mTracking = new Tracking();
    private Activity mCurrentActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    /**
     * Null until onCreate has run, and null when the app's application is not a UtilitiesBaseApp.
     */
    public static UtilitiesBaseApp getInstance() {
        return mInstance;
    }

    /**
     * The activity last resumed, or null once it is finishing: a closed screen shows no dialog.
     */
    public Activity getCurrentActivity() {
        return mCurrentActivity == null || mCurrentActivity.isFinishing() ? null : mCurrentActivity;
    }

    public void setCurrentActivity(Activity currentActivity) {
        mCurrentActivity = currentActivity;
    }

    public Tracking track() {
        return mTracking;
    }
}
