// Stand-in for Facebook Audience Network's NativeAdsManager (the SDK is not served by any
// registry). No ad network is reachable here: every load ends in a "no fill" error and no ad is
// ever handed out.
package com.facebook.ads;

import android.content.Context;

public class NativeAdsManager {
    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError adError);
    }

    private Listener listener;

    public NativeAdsManager(Context context, String placementId, int numAdsRequested) {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * The error is reported synchronously here, before this returns; Audience Network loads
     * asynchronously.
     */
    public void loadAds() {
        if (listener != null) {
            listener.onAdError(new AdError("No fill"));
        }
    }

    public NativeAd nextNativeAd() {
        return null;
    }
}
