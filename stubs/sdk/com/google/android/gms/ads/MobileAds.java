// Stand-in for Google Mobile Ads' MobileAds: initialization needs no service here, so it is done at once.
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {

    public static void initialize(Context context, String appId) {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        listener.onInitializationComplete(new InitializationStatus());
    }

    /** The stand-in's placeholder ads are the same on every device, test device or not. */
    public static void setRequestConfiguration(RequestConfiguration configuration) {
    }

    /** Whether the phone has a network, which the stand-in ads need to load. */
    static boolean online(Context context) {
        return context.getSystemService(ConnectivityManager.class).getActiveNetworkInfo() != null;
    }
}
