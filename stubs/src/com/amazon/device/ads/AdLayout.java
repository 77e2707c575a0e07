package com.amazon.device.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * Stand-in for the Amazon Mobile Ads SDK (not served by any registry): a banner view. It never fills: every load is reported to the listener as NO_FILL on the
 * main thread.
 */
public class AdLayout extends FrameLayout implements Ad {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final AdSize adSize;
    // Read by name through reflection (AmazonAdLoader.isAdExpired).
    private final AdController controller = new AdController();
    private AdListener listener;

    public AdLayout(Activity activity, AdSize adSize) {
        super(activity);
        this.adSize = adSize;
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * The options are ignored here, unlike the Amazon SDK, which sends their targeting values with
     * the banner request.
     */
    public boolean loadAd(AdTargetingOptions options) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailedToLoad(AdLayout.this, new AdError(AdError.ErrorCode.NO_FILL, "No ad to show"));
                }
            }
        });
        return true;
    }
}
