/*
 * A lazily created shared helper that handles one banner ad at a time. getAdView inflates a
 * banner, keeps it as the current one, starts it hidden and requests an ad; its listener shows the
 * banner on load and hides it on failure. loadAds, refreshAds and destroyAd act only on the most
 * recent banner, and do nothing until getAdView has produced one. initAd sets up the Mobile Ads
 * SDK with the given id.
 */
package com.peltemex.utilities.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.peltemex.utilities.R;

public class AdHelper {

    private static AdHelper adHelper;
    private AdView mAdView;

    public static AdHelper getInstance() {
        if (adHelper == null) {
            adHelper = new AdHelper();
        }
        return adHelper;
    }

    public void initAd(Context context, String ad_id) {
        MobileAds.initialize(context, ad_id);
    }

    /**
     * Each call replaces the held banner. With a null context nothing is inflated and the previous
     * banner, or null, is returned.
     */
    public AdView getAdView(Context context) {
        if (context != null) {
            View rootView = View.inflate(context, R.layout.ad_layout, null);
            mAdView = rootView.findViewById(R.id.adView);
            // The listener acts on its own banner, which a later call no longer holds.
            final AdView adView = mAdView;
            // The banner stays hidden until onAdLoaded fires, so an empty slot takes no space.
            mAdView.setVisibility(View.GONE);
            loadAds();


            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    Log.v("AdRequest", "AdRequest onInterstitialAdClosed");
                    super.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Log.v("AdRequest", "AdRequest onAdFailedToLoad : " + errorCode);
                    adView.setVisibility(View.GONE);
                    super.onAdFailedToLoad(errorCode);
                }

                @Override
                public void onAdLeftApplication() {
                    Log.v("AdRequest", "AdRequest onAdLeftApplication");
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdOpened() {
                    Log.v("AdRequest", "AdRequest onAdOpened");
                    super.onAdOpened();
                }

                @Override
                public void onAdLoaded() {
                    Log.v("AdRequest", "AdRequest onAdLoaded");
                    adView.setVisibility(View.VISIBLE);
                    super.onAdLoaded();
                }
            });
        }
        return mAdView;
    }

    public void loadAds() {
        if (mAdView != null) {
            AdRequest.Builder builder = new AdRequest.Builder();
            // Requests from a listed test device get test ads instead of live ones.
            builder.addTestDevice("E46DB3B0035EAA5746497C514320DA55");
            mAdView.loadAd(builder.build());
        }
    }

    public void refreshAds() {
        // A visible banner already has an ad, so only hidden banners, not yet loaded or failed,
        // are asked again.
        if (mAdView != null && mAdView.getVisibility() != View.VISIBLE) {
            loadAds();
        }
    }

    public void destroyAd() {
        if (mAdView != null) {
            mAdView.destroy();
        }
    }

}
