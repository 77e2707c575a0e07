package com.mopub.mobileads;

import android.content.Context;
import android.view.View;

import java.util.Map;

/**
 * Stand-in for the MoPub SDK's banner custom-event base (the SDK is not served by any registry).
 * The stand-in SDK never fills, so it instantiates no custom event.
 */
public abstract class CustomEventBanner {

    public interface CustomEventBannerListener {
        void onBannerLoaded(View bannerView);
        void onBannerFailed(MoPubErrorCode errorCode);
    }

    protected abstract void loadBanner(Context context, CustomEventBannerListener customEventBannerListener,
                                       Map<String, Object> localExtras, Map<String, String> serverExtras);

    protected abstract void onInvalidate();
}
