package com.amazon.device.ads;

/**
 * Stand-in for the Amazon Mobile Ads SDK (not served by any registry): an AdListener that ignores every callback, for subclasses that override only some.
 */
public class DefaultAdListener implements AdListener {
    @Override
    public void onAdLoaded(Ad ad, AdProperties adProperties) {
    }

    @Override
    public void onAdFailedToLoad(Ad ad, AdError error) {
    }

    @Override
    public void onAdExpanded(Ad ad) {
    }

    @Override
    public void onAdCollapsed(Ad ad) {
    }

    @Override
    public void onAdDismissed(Ad ad) {
    }
}
