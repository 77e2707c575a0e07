/*
 * Serves a MoPub banner from an Amazon ad loader keyed by the "appid" server extra. Each load
 * registers that key with AdRegistration and starts the loader. After a short delay on the
 * handler, it asks the loader for a banner and reports either loaded or NO_FILL to the MoPub
 * listener. mFirstRequest is instance state kept across loads, so failure analytics can tell the
 * first request from later ones.
 */
package com.vallanor.android.ads;

import android.content.Context;
import android.os.Handler;

import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AmazonAdLoader;
import com.vallanor.android.billing.DebugLog;
import com.vallanor.android.dc.AppFlags;
import com.vallanor.android.dc.R;
import com.vallanor.android.dc.util.AnalyticsTracker;
import com.mopub.mobileads.CustomEventBanner;
import com.mopub.mobileads.MoPubErrorCode;

import java.util.Date;
import java.util.Map;

public class AmazonCustomEventBanner extends CustomEventBanner {

    /**
     * Created on the thread that constructs this object, so the delayed callback runs on that
     * thread's looper.
     */
    private Handler mHandler = new Handler();
    /**
     * Stays true until the first delayed callback has run, whether or not it filled. Failure
     * events report it as 1 or 0.
     */
    private boolean mFirstRequest = true;

    @Override
    protected void loadBanner(final Context context, final CustomEventBannerListener customEventBannerListener,
                              final Map<String, Object> localExtras, final Map<String, String> serverExtras) {

        // The same key is used for registration and as the loader's queue key in getQueueSize and
        // getBannerAd.
        String appKey = serverExtras.get("appid");
        if (AppFlags.verboseAdLogging) {
            DebugLog.debug(context.getString(R.string.config_log_tag),
                    "Mopub wants an Amazon ad (" + appKey + ") at " + new Date().toString());
        }
        AdRegistration.setAppKey(appKey);
        if (AppFlags.verboseAdLogging)
            AdRegistration.enableLogging(true);
        else
            AdRegistration.enableLogging(false);

        final String theLogTag = context.getString(R.string.config_log_tag);

        // The loader is started with the app key before any banner is asked for, so the delay
        // below gives it time to fill.
        final AmazonAdLoader adLoader = AmazonAdLoader.getInstance(context, theLogTag);
        adLoader.start(context, appKey);

        // if the loader has no queued ad yet, wait longer before asking for one.
        int delayTime = 200;
        // For example, a queue size of 3 keeps the delay at 200 ms, while a size of 0 raises it to
        // 2000 ms.
        if (adLoader.getQueueSize(appKey) <= 0) delayTime = 2000;

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A null result means the loader had no banner for this key once the delay had
                // passed.
                AdLayout cachedAd = adLoader.getBannerAd(context, appKey);

                if (cachedAd != null) {
                    customEventBannerListener.onBannerLoaded(cachedAd);
                } else {
                    customEventBannerListener.onBannerFailed(MoPubErrorCode.NO_FILL);

                    AnalyticsTracker analyticsTracker = AnalyticsTracker.peekInstance();
                    // The last argument is 1 for the instance's first request and 0 for every
                    // later one.
                    analyticsTracker.sendEvent("AMAZON","Amazon Ad Failure", "First Request", mFirstRequest ? 1 : 0);
                }

                // Cleared after the first callback, so later failures from this instance report 0.
                if (mFirstRequest) mFirstRequest = false;
            }
        }, delayTime);
    }

    @Override
    protected void onInvalidate() {
        // do nothing
    }
}
