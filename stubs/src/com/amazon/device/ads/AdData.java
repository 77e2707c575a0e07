package com.amazon.device.ads;

/**
 * Stand-in for the Amazon Mobile Ads SDK (not served by any registry): the data of a loaded ad and when it expires. The stand-in never loads one.
 */
class AdData {
    private final long expiresAtMillis;

    AdData(long expiresAtMillis) {
        this.expiresAtMillis = expiresAtMillis;
    }

    boolean isExpired() {
        return System.currentTimeMillis() >= expiresAtMillis;
    }
}
