package com.amazon.device.ads;

/**
 * Stand-in for the Amazon Mobile Ads SDK (not served by any registry): load and display callbacks.
 */
public interface AdListener {
    void onAdLoaded(Ad ad, AdProperties adProperties);
    void onAdFailedToLoad(Ad ad, AdError error);
    void onAdExpanded(Ad ad);
    void onAdCollapsed(Ad ad);
    void onAdDismissed(Ad ad);
}
