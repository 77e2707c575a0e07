package com.amazon.device.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Amazon Mobile Ads SDK (not served by any registry): a full-screen ad. It never fills: every load is reported to the listener as NO_FILL on the
 * main thread, so showAd() has nothing to show.
 */
public class InterstitialAd implements Ad {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Activity activity) {
        this.activity = activity;
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public boolean loadAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailedToLoad(InterstitialAd.this, new AdError(AdError.ErrorCode.NO_FILL, "No ad to show"));
                }
            }
        });
        return true;
    }

    /**
     * This always returns false here, because no load ever succeeds; the Amazon SDK shows a loaded
     * ad and returns true.
     */
    public boolean showAd() {
        return loaded;
    }
}
