/*
 * A feed entry that carries a native ad, which the adapter renders instead of a news row.
 */
package com.vallanor.android.dc.newsfeed;

import com.facebook.ads.NativeAd;

public class AdItem extends NewsItem {
    private NativeAd nativeAd;

    public NativeAd getNativeAd() {
        return nativeAd;
    }

    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }
}
