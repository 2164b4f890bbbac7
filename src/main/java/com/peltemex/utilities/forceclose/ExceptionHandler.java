package com.peltemex.utilities.forceclose;

import android.app.Activity;
import android.util.Log;

import com.peltemex.utilities.analytics.Tracking;

/**
 * Records an uncaught exception through Tracking, then hands it on to the default handler that
 * was in place before, so the usual crash handling still runs.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "ExceptionHandler";
    private final Activity mActivity;
    private final Tracking mTracking;
    private final Thread.UncaughtExceptionHandler mPreviousHandler;

    public ExceptionHandler(Activity activity, Tracking tracking) {
        mActivity = activity;
        mTracking = tracking;
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // A handler installed by an earlier activity is replaced, not chained, so a crash is
        // recorded once.
        if (previous instanceof ExceptionHandler) {
            previous = ((ExceptionHandler) previous).mPreviousHandler;
        }
        mPreviousHandler = previous;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Log.e(TAG, "Uncaught exception in " + mActivity.getClass().getSimpleName(), throwable);
        mTracking.LogEventClick("ForceClose");
        if (mPreviousHandler != null) {
            mPreviousHandler.uncaughtException(thread, throwable);
        }
    }
}
