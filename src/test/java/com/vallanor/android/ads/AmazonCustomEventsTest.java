/*
 * Starts the main activity under Robolectric, then loads the two custom events the way the ad
 * mediation library does: by class name, with server extras that carry an "appid". Every listener
 * callback is recorded in one list. The first test expects the banner failure, then the
 * interstitial failure, plus an analytics hit for the failure. The second test expects a banner to
 * fail the same way for a second app id on a new activity.
 */
package com.vallanor.android.ads;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.mopub.mobileads.CustomEventBanner;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;
import com.vallanor.android.dc.MainActivity;
import com.vallanor.android.dc.R;
import com.vallanor.android.dc.host.Host;
import com.vallanor.android.dc.util.Prefs;
import com.vallanor.android.http.download.DownloadService;
import com.vallanor.android.service.PlaybackService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The Amazon custom events, run in the started app the way MoPub runs them (by class name, with the
 * server's "appid"): the Amazon stand-in never fills, so both report no fill, and the banner's
 * failure reaches analytics.
 */
@RunWith(RobolectricTestRunner.class)
public class AmazonCustomEventsTest {

    @Test
    public void bannerAndInterstitialReportNoFill() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Host and the "tip2" preference are set before the activity is built, so its startup runs
        // with both in place.
        Host.setUp(PlaybackService.class, DownloadService.class);
        Prefs.putBoolean(app, "tip2", true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        Map<String, String> server = Collections.singletonMap("appid", "standin-amazon-app");
        final List<Object> reports = new ArrayList<>();

        // Created reflectively by class name, which needs a public no-argument constructor, as
        // mediation loading does.
        AmazonCustomEventBanner banner = (AmazonCustomEventBanner) Class.forName(AmazonCustomEventBanner.class.getName()).newInstance();
        banner.loadBanner(activity, reportingTo(reports), Collections.<String, Object>emptyMap(), server);
        AmazonCustomEventInterstitial interstitial = (AmazonCustomEventInterstitial) Class.forName(AmazonCustomEventInterstitial.class.getName()).newInstance();
        interstitial.loadInterstitial(activity, new CustomEventInterstitial.CustomEventInterstitialListener() {
            @Override
            public void onInterstitialLoaded() {
                reports.add("loaded");
            }

            @Override
            public void onInterstitialFailed(MoPubErrorCode errorCode) {
                reports.add(errorCode);
            }

            @Override
            public void onInterstitialDismissed() {
                reports.add("dismissed");
            }
        }, Collections.<String, Object>emptyMap(), server);
        // The assertions run after this wait, so they see only the callbacks delivered within it.
        Host.idle(2500);

        assertEquals(2, reports.size());
        // The banner reports NETWORK_NO_FILL and the interstitial NO_FILL, in the order their
        // callbacks arrived.
        assertEquals(MoPubErrorCode.NETWORK_NO_FILL, reports.get(0));
        assertEquals(MoPubErrorCode.NO_FILL, reports.get(1));
        List<Map<String, String>> hits = GoogleAnalytics.getInstance(app).newTracker(app.getString(R.string.ga_trackingId)).getHits();
        // Only the newest hit is checked, so events logged earlier during startup do not affect
        // the result.
        assertEquals("Amazon Ad Failure", hits.get(hits.size() - 1).get("&ea"));
    }

    @Test
    public void aBannerForASecondAppIdAfterTheActivityChangesReportsNoFill() throws Exception {
        Host.setUp(PlaybackService.class, DownloadService.class);
        Prefs.putBoolean(RuntimeEnvironment.getApplication(), "tip2", true);
        final List<Object> reports = new ArrayList<>();
        CustomEventBanner.CustomEventBannerListener listener = reportingTo(reports);
        // Each pass builds a fresh activity, so the second app id is loaded after the activity has
        // changed; the shared listener collects both results.
        for (String appId : new String[] {"standin-amazon-app", "standin-amazon-app-2"}) {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
            new AmazonCustomEventBanner().loadBanner(activity, listener, Collections.<String, Object>emptyMap(),
                    Collections.singletonMap("appid", appId));
            Host.idle(2500);
        }
        // Exactly two NO_FILL codes in order, so no loaded banner view may appear.
        assertEquals(Arrays.asList(MoPubErrorCode.NO_FILL, MoPubErrorCode.NO_FILL), reports);
    }

    /**
     * Success and failure both append to the same list, so a test can compare the whole callback
     * sequence in one assertion.
     */
    private static CustomEventBanner.CustomEventBannerListener reportingTo(final List<Object> reports) {
        return new CustomEventBanner.CustomEventBannerListener() {
            @Override
            public void onBannerLoaded(View bannerView) {
                reports.add(bannerView);
            }

            @Override
            public void onBannerFailed(MoPubErrorCode errorCode) {
                reports.add(errorCode);
            }
        };
    }
}
