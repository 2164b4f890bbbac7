package com.proxy.utils;

import android.app.Application;

/**
 * Shows an app-open ad when the app comes to the front.
 */
public class OpenAppAdsManager {

    public OpenAppAdsManager(Application application) {
    }
}
