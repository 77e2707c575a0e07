package com.amazon.device.ads;

/**
 * Stand-in for the Amazon Mobile Ads SDK (not served by any registry): an ad object that reports to an AdListener.
 */
public interface Ad {
}
