package com.proxy.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.proxy.persistence.PreferenceManager;

/**
 * Shows an app-open ad when the app comes to the front.
 */
public class OpenAppAdsManager implements Application.ActivityLifecycleCallbacks {

    private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000002";
    private final Application application;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AppOpenAd appOpenAd;
    private boolean isShowingAd = false;
    private int startedActivities = 0;
    private boolean inBackground = true;

    public OpenAppAdsManager(Application application) {
        this.application = application;
        application.registerActivityLifecycleCallbacks(this);
        fetchAd();
    }

    private void fetchAd() {
        AppOpenAd.load(application, AD_UNIT_ID, new AdRequest.Builder().build(),
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAppOpenAdLoaded(AppOpenAd ad) {
                        appOpenAd = ad;
                    }
                });
    }

    /**
     * Each ad shows once; the next one is fetched when it is closed. No ad shows once ads are
     * removed.
     */
    private void showAdIfAvailable(Activity activity) {
        if (isShowingAd || appOpenAd == null || new PreferenceManager(application).isAddRemoved()) {
            return;
        }
        appOpenAd.show(activity, new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                isShowingAd = true;
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                appOpenAd = null;
                isShowingAd = false;
                fetchAd();
            }
        });
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (startedActivities++ == 0 && inBackground) {
            inBackground = false;
            showAdIfAvailable(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (--startedActivities == 0) {
            // Moving from one screen to the next may stop the first before the next starts, so
            // the app is in the background only if no screen has started when the main thread is
            // next free.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (startedActivities == 0) {
                        inBackground = true;
                    }
                }
            });
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
