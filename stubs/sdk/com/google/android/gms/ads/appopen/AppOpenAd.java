// Stand-in for Google Mobile Ads' app-open ad (AppOpenAd): each load hands a placeholder ad to the
// callback; showing it lays a full-screen "Sponsored: placeholder ad" over the activity until its
// Close button is pressed.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public class AppOpenAd {
    public static final int APP_OPEN_AD_ORIENTATION_PORTRAIT = 1;

    public static void load(Context context, String adUnitId, AdRequest request, int orientation,
                            final AppOpenAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The SDK can call onAppOpenAdFailedToLoad, for instance without a network; this
                // stub always loads and ignores the request and the orientation.
                callback.onAppOpenAdLoaded(new AppOpenAd());
            }
        });
    }

    public void show(Activity activity, final FullScreenContentCallback callback) {
        // The SDK shows the ad in its own activity; here it is a view added over this activity's
        // content.
        final ViewGroup content = activity.findViewById(android.R.id.content);
        final Placeholder ad = new Placeholder(activity);
        TextView headline = new TextView(activity);
        headline.setText("Sponsored: placeholder ad");
        headline.setTextColor(Color.BLACK);
        Button close = new Button(activity);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                content.removeView(ad);
                callback.onAdDismissedFullScreenContent();
            }
        });
        ad.addView(headline);
        ad.addView(close);
        content.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        callback.onAdShowedFullScreenContent();
    }

    /** The full-screen placeholder: a plain yellow page that takes the touches meant for the app. */
    static class Placeholder extends LinearLayout {
        Placeholder(Context context) {
            super(context);
            setOrientation(VERTICAL);
            setGravity(Gravity.CENTER);
            setBackgroundColor(0xFFFFE082);
            setClickable(true);
        }
    }

    public abstract static class AppOpenAdLoadCallback {
        public void onAppOpenAdLoaded(AppOpenAd ad) {
        }

        public void onAppOpenAdFailedToLoad(LoadAdError error) {
        }
    }
}
