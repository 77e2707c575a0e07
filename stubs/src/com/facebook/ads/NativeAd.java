// Stand-in for Facebook Audience Network's NativeAd (the SDK is not served by any registry).
// The stand-in NativeAdsManager never fills, so no instance is ever made.
package com.facebook.ads;

import android.view.View;

import java.util.List;

public final class NativeAd {
    private final String adTitle;
    private final String adBody;
    private final String adCallToAction;

    private NativeAd(String adTitle, String adBody, String adCallToAction) {
        this.adTitle = adTitle;
        this.adBody = adBody;
        this.adCallToAction = adCallToAction;
    }

    public String getAdTitle() {
        return adTitle;
    }

    public String getAdBody() {
        return adBody;
    }

    public String getAdCallToAction() {
        return adCallToAction;
    }

    /**
     * The body is empty here; Audience Network registers the view for impression and click
     * tracking.
     */
    public void registerViewForInteraction(View view, List<View> clickableViews) {
    }
}
