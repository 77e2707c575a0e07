/*
 * Starts MainActivity with no working store and no billing key, and checks the purchase state, the
 * ad view, analytics hits and crash reporting that follow. Tests shape the store's answer, the
 * stored premium flag or the installed upgrade package before start(). They then read the
 * activity's purchase state and whether the ad view is visible. tearDown turns the static debug
 * switches off and puts back the default uncaught exception handler captured when the instance was
 * built, since start() replaces it.
 */
package com.vallanor.android.dc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.vallanor.android.billing.DebugLog;
import com.vallanor.android.dc.base.PurchaseState;
import com.vallanor.android.dc.host.Host;
import com.vallanor.android.dc.util.Prefs;
import com.vallanor.android.http.download.DownloadService;
import com.vallanor.android.service.PlaybackService;

import net.hockeyapp.android.ExceptionHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Map;

/**
 * Billing, the upgrade package, ads, analytics and crash reporting as MainActivity starts them,
 * against the stand-ins: no store answers here, and the app holds no billing key.
 */
@RunWith(RobolectricTestRunner.class)
public class MonetisationJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Captured at construction, before any start() runs, so it is the handler tearDown must
     * restore.
     */
    private final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    private MainActivity activity;

    @Before
    public void setUp() {
        Host.setUp(PlaybackService.class, DownloadService.class);
        Prefs.putBoolean(app, "tip2", true);
    }

    @After
    public void tearDown() {
        AppFlags.debugMode = false;
        DebugLog.setEnabled(false);
        Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
    }

    private void start() {
        activity = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        Host.idle(500);
    }

    /** Debug mode, so the app's log reaches logcat. */
    private void debugMode() {
        Prefs.putBoolean(app, "debug_mode_enabled", true);
    }

    private static boolean logged(String message) {
        return ShadowLog.getLogsForTag("DroidCatcher").stream().anyMatch(l -> l.msg.startsWith(message));
    }

    private boolean adsShown() {
        return activity.findViewById(R.id.adview).getVisibility() == View.VISIBLE;
    }

    private List<Map<String, String>> hits() {
        return GoogleAnalytics.getInstance(app).newTracker(app.getString(R.string.ga_trackingId)).getHits();
    }

    @Test
    public void withNoStoreBillingSetupFailsAndTheAppStaysUnpaidWithAds() {
        debugMode();
        start();
        // With no store answering, setup fails during start()'s idling and the app stays unpaid,
        // with ads.
        assertTrue(logged("Problem setting up In-app Billing"));
        assertEquals(PurchaseState.NOT_PURCHASED_OR_UNKNOWN, activity.getPurchaseState());
        assertTrue(adsShown());
    }

    @Test
    public void aPurchaseTheStoreReportsDoesNotCountWithoutAKeyThatVerifiesIt() {
        // The store reports the upgrade as owned with a signature. With no key to verify it, the
        // purchase is ignored and the premium preference stays false.
        Host.installStore(Host.owned("{\"productId\":\"ad_free_upgrade\",\"purchaseToken\":\"token\"}", "c2lnbmF0dXJl"));
        start();
        Host.idle(300);
        assertEquals(PurchaseState.NOT_PURCHASED_OR_UNKNOWN, activity.getPurchaseState());
        assertFalse(Prefs.getBoolean(app, "com.vallanor.com.is_premium"));
        assertTrue(adsShown());
    }

    @Test
    public void aFailedInventoryQueryFallsBackToTheStoredAnswer() {
        Bundle error = new Bundle();
        // A bundle holding only RESPONSE_CODE 6 makes the inventory query fail.
        error.putInt("RESPONSE_CODE", 6);
        Host.installStore(error);
        // The stored premium answer is what the app must fall back to when the query fails.
        Prefs.putBoolean(app, "com.vallanor.com.is_premium", true);
        start();
        Host.idle(300);
        // The fallback can land after start()'s idling, so the state is awaited for up to 10 s.
        Host.idleUntil(() -> activity.getPurchaseState() == PurchaseState.PURCHASED, 10000);
        assertEquals(PurchaseState.PURCHASED, activity.getPurchaseState());
        assertFalse(adsShown());
    }

    @Test
    public void anUpgradePackageSignedWithAnotherCertificateChangesNothing() {
        PackageInfo upgrade = new PackageInfo();
        upgrade.packageName = app.getString(R.string.upgrade_package);
        // The package carries the upgrade package name but a signature that does not match, so its
        // presence must not unlock anything.
        upgrade.signatures = new Signature[] {new Signature("30820122")};
        shadowOf(app.getPackageManager()).installPackage(upgrade);
        start();
        assertEquals(PurchaseState.NOT_PURCHASED_OR_UNKNOWN, activity.getPurchaseState());
        assertTrue(adsShown());
    }

    @Test
    public void adsNeverFillAndNavigationReachesAnalytics() {
        debugMode();
        start();
        assertTrue(logged("banner ad failed to load"));
        assertTrue(logged("an interstitial Ad failed to load: NO_FILL"));
        // No banner view was ever added to the ad container.
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.adview)).getChildCount());
        int before = hits().size();
        // With no interstitial loaded, showing one must record no analytics hit.
        activity.showInterstitial();
        Host.idle(100);
        assertEquals(before, hits().size());

        ((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(null, 1, 1);
        Host.idle(300);
        // The newest hit comes from the drawer click on position 1, the second podcast feed. In
        // it, &ec holds the event category and &el the label.
        Map<String, String> nav = hits().get(hits().size() - 1);
        assertEquals("Nav Selection", nav.get("&ec"));
        assertEquals(app.getString(R.string.config_podcast_feed_2_name), nav.get("&el"));
    }

    @Test
    public void crashManagerRegistersWithTheConfiguredId() {
        start();
        // start() registers crash reporting, which installs its ExceptionHandler as the default
        // handler.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionHandler);
    }
}
