/*
 * Bridges an Amazon InterstitialAd into MoPub's custom interstitial contract. loadInterstitial
 * stores the MoPub listener, builds the ad on the context cast to Activity, and starts loading.
 * The anonymous DefaultAdListener then turns load success, four failure codes and dismissal into
 * MoPub listener calls. The static IS_AMAZON_INTERSTITIAL_LOADED flag is set on a successful load
 * and cleared on show. showInterstitial uses the ad built by the last load, so a load must come
 * first.
 */
package com.vallanor.android.ads;

import android.app.Activity;
import android.content.Context;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DefaultAdListener;
import com.amazon.device.ads.InterstitialAd;
import com.vallanor.android.billing.DebugLog;
import com.vallanor.android.dc.AppFlags;
import com.vallanor.android.dc.R;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;

import java.util.Date;
import java.util.Map;

public class AmazonCustomEventInterstitial extends CustomEventInterstitial {
    /**
     * Holds the listener from the most recent load; every Amazon callback reports to it.
     */
    private CustomEventInterstitial.CustomEventInterstitialListener mCustomEventInterstitialListener;
    private InterstitialAd mAmazonInterstitialAd;
    /**
     * Static, so it is shared by all instances: any instance's matching load sets it and any
     * instance's show clears it.
     */
    public static boolean IS_AMAZON_INTERSTITIAL_LOADED = false;

    @Override
    protected void loadInterstitial(Context context,
                                    CustomEventInterstitialListener customEventInterstitialListener,
                                    Map<String, Object> localExtras,
                                    Map<String, String> serverExtras) {

        if (AppFlags.verboseAdLogging) {
            DebugLog.debug(context.getString(R.string.config_log_tag), "Attempting to load an Amazon Interstial ad at " +
                    new Date().toString());
        }

        AdRegistration.setAppKey(serverExtras.get("appid"));
        // Logging is always on here, regardless of AppFlags.verboseAdLogging.
        AdRegistration.enableLogging(true);

        mCustomEventInterstitialListener = customEventInterstitialListener;

        // The context must be an Activity; any other Context fails the cast with a
        // ClassCastException.
        mAmazonInterstitialAd = new InterstitialAd((Activity) context);
        // The listener is attached before loadAd so the load's callbacks reach it.
        mAmazonInterstitialAd.setListener(mAmazonAdListener);
        mAmazonInterstitialAd.loadAd();
    }

    @Override
    protected void showInterstitial() {
        mAmazonInterstitialAd.showAd();
        // Cleared right after showAd, so the flag no longer reports a ready ad once one has been
        // shown.
        IS_AMAZON_INTERSTITIAL_LOADED = false;
    }

    @Override
    protected void onInvalidate() {
        // do nothing
    }

    /**
     * Initialised with the instance, so it already exists when loadInterstitial attaches it.
     */
    private DefaultAdListener mAmazonAdListener = new DefaultAdListener() {
        @Override
        public void onAdLoaded(final Ad ad, final AdProperties adProperties) {
            // Only a load of the current ad counts; a callback for an ad replaced by a later load
            // changes nothing.
            if (ad == mAmazonInterstitialAd) {
                mCustomEventInterstitialListener.onInterstitialLoaded();
                IS_AMAZON_INTERSTITIAL_LOADED = true;
            }
        }

        @Override
        public void onAdFailedToLoad(final Ad ad, final AdError error) {
            // Each listed Amazon code maps to one MoPub code. NO_FILL becomes NETWORK_NO_FILL and
            // NETWORK_ERROR becomes UNSPECIFIED.
            switch(error.getCode()) {
                case INTERNAL_ERROR:
                    mCustomEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.INTERNAL_ERROR);
                    break;
                case NO_FILL:
                    mCustomEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
                    break;
                case NETWORK_ERROR:
                    mCustomEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.UNSPECIFIED);
                    break;
                case NETWORK_TIMEOUT:
                    mCustomEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.NETWORK_TIMEOUT);
                    break;
            }
        }

        @Override
        public void onAdDismissed(final Ad ad) {
            // Forwarded without checking which ad sent it; the loaded flag keeps whatever value
            // show left.
            mCustomEventInterstitialListener.onInterstitialDismissed();
        }
    };
}
