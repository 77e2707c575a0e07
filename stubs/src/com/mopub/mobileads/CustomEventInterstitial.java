package com.mopub.mobileads;

import android.content.Context;

import java.util.Map;

/**
 * Stand-in for the MoPub SDK's interstitial custom-event base (the SDK is not served by any
 * registry). The stand-in SDK never fills, so it instantiates no custom event.
 */
public abstract class CustomEventInterstitial {

    public interface CustomEventInterstitialListener {
        void onInterstitialLoaded();
        void onInterstitialFailed(MoPubErrorCode errorCode);
        void onInterstitialDismissed();
    }

    protected abstract void loadInterstitial(Context context, CustomEventInterstitialListener customEventInterstitialListener,
                                             Map<String, Object> localExtras, Map<String, String> serverExtras);

    protected abstract void showInterstitial();

    protected abstract void onInvalidate();
}
