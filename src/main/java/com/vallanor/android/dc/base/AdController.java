/*
 * Single-method interface with no arguments or result, so implementations own everything about the
 * ad.
 */
package com.vallanor.android.dc.base;

/**
 * One callback to show the interstitial ad; callers decide when it runs.
 */
public interface AdController {
    public void showInterstitial();
}
