/*
 * Base activity that on each creation installs a default uncaught exception handler bound to
 * itself and the app tracker, and on resume marks itself as the application's current activity.
 */
package com.peltemex.utilities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.peltemex.utilities.analytics.Tracking;
import com.peltemex.utilities.forceclose.ExceptionHandler;

public class UtilitiesBaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this, track()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((UtilitiesBaseApp) getApplicationContext()).setCurrentActivity(this);
    }

    public Tracking track() {
        // The cast needs the application to be a UtilitiesBaseApp.
        return ((UtilitiesBaseApp) getApplicationContext()).track();
    }


}
