// Stand-in for Google Mobile Ads' UnifiedNativeAd: a placeholder native ad with a headline only.
package com.google.android.gms.ads.formats;

public class UnifiedNativeAd {

    public String getHeadline() {
        return "Sponsored: placeholder ad";
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
