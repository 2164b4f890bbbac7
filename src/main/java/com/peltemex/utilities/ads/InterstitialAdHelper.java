/*
 * A lazily created shared holder for one interstitial ad and one callback listener. initAd sets up
 * the Mobile Ads SDK and picks the listener. createInterstitialAd builds the ad, stores the
 * context and starts the first load. showInterstitial shows the ad when it is loaded, and
 * otherwise reports an error to the listener. After every close the ad reloads itself so the next
 * show has content, which means createInterstitialAd must run before showInterstitial can succeed.
 */
package com.peltemex.utilities.ads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.peltemex.utilities.R;

public class InterstitialAdHelper {

    private static InterstitialAdHelper interstitialAdHelper;
    private InterstitialAd mInterstitialAd;
    InterstitialAdListener interstitialAdListener;
    Context mContext;


    public static InterstitialAdHelper getInstance() {
        if (interstitialAdHelper == null) {
            interstitialAdHelper = new InterstitialAdHelper();
        }
        return interstitialAdHelper;
    }

    public void initAd(Context context, String interstetial_ad_id) {
        MobileAds.initialize(context, interstetial_ad_id);
        // The context must implement InterstitialAdListener, or this cast throws
        // ClassCastException.
        interstitialAdListener = (InterstitialAdListener) context;
    }

    public void initAd(Context context, String interstetial_ad_id, InterstitialAdListener interstitialAdListener) {
        MobileAds.initialize(context, interstetial_ad_id);
        this.interstitialAdListener = interstitialAdListener;
    }

    public void createInterstitialAd(Context context) {
        mContext = context;
        mInterstitialAd = new InterstitialAd(context);
        // Here the ad unit id comes from the app's resources; the other overload takes it as an
        // argument and is otherwise the same.
        mInterstitialAd.setAdUnitId(context.getResources().getString(R.string.advertisement_id));

        loadInterstitialAd();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Reloads first so that a fresh ad is already on its way before the listener
                // reacts to the close.
                loadInterstitialAd();
                if (interstitialAdListener != null) {
                    interstitialAdListener.onInterstitialAdClosed();
                }

            }
        });
    }

    public void createInterstitialAd(Context context, String interstetial_ad_id) {
        mContext = context;
        mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId(interstetial_ad_id);

        loadInterstitialAd();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadInterstitialAd();
                if (interstitialAdListener != null) {
                    interstitialAdListener.onInterstitialAdClosed();
                }

            }
        });
    }

    private void loadInterstitialAd() {
        // Skips the request while one is pending or an ad is ready, so repeated calls send no
        // duplicate loads.
        if (!mInterstitialAd.isLoading() && !mInterstitialAd.isLoaded()) {
            AdRequest.Builder builder = new AdRequest.Builder();

            // Reads mContext, which the createInterstitialAd overloads store before they call this
            // method.
            String[] ads_ids = mContext.getResources().getStringArray(R.array.ads_test_ids);

            for (String ads_str : ads_ids) {
                builder.addTestDevice(ads_str);
            }

            builder.addTestDevice("E46DB3B0035EAA5746497C514320DA55");
            mInterstitialAd.loadAd(builder.build());
        }
    }

    public void showInterstitial() {
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            // This branch is also taken when createInterstitialAd was never called, because
            // mInterstitialAd is then null.
            Log.d("", "Ad did not load");
            if (interstitialAdListener != null) {
                interstitialAdListener.onInterstitialAdLoadingError();
            }
        }
    }

    public interface InterstitialAdListener {
        void onInterstitialAdClosed();

        void onInterstitialAdLoadingError();

    }
}
