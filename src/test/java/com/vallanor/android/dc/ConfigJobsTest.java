/*
 * Starts MainActivity against Host's local server and checks the background jobs it launches. One
 * is the remote config fetch, which fills the AppConfig preferences and the news feed arguments.
 * The other is the stream check, which sets or leaves flags depending on the network type. Tests
 * turn on debug mode so the app's log reaches ShadowLog, then wait on a log line or preference the
 * background work leaves behind. tearDown resets the static debug switches, and the last test
 * exercises ProxyDatabase directly without starting the activity.
 */
package com.vallanor.android.dc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.vallanor.android.audio.shoutcast.ShoutcastHttpServer.Proxy;
import com.vallanor.android.billing.DebugLog;
import com.vallanor.android.common.RemoteConfig;
import com.vallanor.android.dc.host.Host;
import com.vallanor.android.dc.util.Prefs;
import com.vallanor.android.feed.ProxyDatabase;
import com.vallanor.android.http.download.DownloadService;
import com.vallanor.android.service.PlaybackService;
import com.vallanor.standin.IcyStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/**
 * Remote config and the blocked-stream check as MainActivity starts them, against the stand-in
 * server, and the proxy store they lead to.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;

    @Before
    public void setUp() {
        Host.setUp(PlaybackService.class, DownloadService.class);
        Prefs.putBoolean(app, "tip2", true);
        // debug mode, so the app's log reaches logcat
        Prefs.putBoolean(app, "debug_mode_enabled", true);
    }

    @After
    public void tearDown() {
        // These statics outlive the test instance, so they are switched off again for the tests
        // that follow.
        AppFlags.debugMode = false;
        DebugLog.setEnabled(false);
    }

    private void start() {
        activity = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        Host.idle(500);
    }

    private static boolean logged(String message) {
        // Matches by message prefix against every line logged under the DroidCatcher tag so far.
        return ShadowLog.getLogsForTag("DroidCatcher").stream().anyMatch(l -> l.msg.startsWith(message));
    }

    /** Waits (up to 10 s) for what the app's background threads do. */
    private static void await(java.util.function.BooleanSupplier done) {
        Host.idleUntil(done, 10000);
    }

    @Test
    public void remoteConfigIsFetchedAtStartAndFeedsTheStreamAndNewsFeeds() throws Exception {
        // The expected values come from the same JSON file the server serves.
        JSONObject served = new JSONObject(new String(Files.readAllBytes(
                new File(Host.server().data, "www.app-config.example/ajconfig.json").toPath()), StandardCharsets.UTF_8));
        final SharedPreferences config = app.getSharedPreferences("AppConfig", 0);
        // A sentinel stream URL is stored first so the wait below can tell when the fetched config
        // has overwritten it.
        config.edit().putString("STREAM_URL", "http://127.0.0.9/").commit();
        start();
        await(() -> !"http://127.0.0.9/".equals(config.getString("STREAM_URL", null)));
        assertTrue(Host.server().requests.contains("GET /www.app-config.example/ajconfig.json"));
        assertEquals(served.getString("STREAM_URL"), RemoteConfig.getStreamUrl(app));
        // what the server leaves out keeps the resource default
        assertEquals("", config.getString("NEWSFEED3_OPTS", null));
        assertEquals(app.getString(R.string.news_feed_3_opts), RemoteConfig.getNewsfeed3Opts(app));

        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        // Drawer position 2 is the third entry, News, which opens the fragment tagged
        // fragment_feed_1 with the config's first news feed.
        drawer.performItemClick(null, 2, 2);
        Host.idle(300);
        Fragment news = activity.getSupportFragmentManager().findFragmentByTag("fragment_feed_1");
        assertEquals(served.getString("NEWSFEED1_URL"), news.getArguments().getString("key_feed_url"));
        assertEquals(served.getString("NEWSFEED1_OPTS"), news.getArguments().getString("key_feed_type"));
    }

    @Test
    public void onMobileDataA503FromTheStreamSetsTheBlockedFlagAndTriesTheProxyList() throws Exception {
        Host.server().stream.setMode(IcyStream.Mode.BLOCKED);
        start();
        // The logged error marks the end of the background check, so the flag is read only after
        // it.
        await(() -> logged("Error loading proxies"));
        // The flag is kept in the billing package's Prefs under the key aojfojafa.
        assertTrue(com.vallanor.android.billing.Prefs.getBoolean(app, "aojfojafa"));
        assertTrue(logged("Error loading proxies"));
    }

    @Test
    public void onWifiTheStreamIsNotChecked() throws Exception {
        Host.server().stream.setMode(IcyStream.Mode.BLOCKED);
        // gojaojojg is set beforehand to show that the Wi-Fi path leaves it as it was.
        com.vallanor.android.billing.Prefs.putBoolean(app, "gojaojojg", true);
        // Reports an available, connected Wi-Fi network with subtype 0 as the active one, so the
        // start takes the Wi-Fi branch.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        start();
        await(() -> logged("Wifi enabled"));
        assertTrue(logged("Wifi enabled, can't check for censorship"));
        assertFalse(com.vallanor.android.billing.Prefs.getBoolean(app, "aojfojafa"));
        assertTrue(com.vallanor.android.billing.Prefs.getBoolean(app, "gojaojojg"));
    }

    @Test
    public void storedProxiesAreSavedListedAndDeleted() {
        ProxyDatabase.saveProxies(app, Arrays.asList(proxy("10.0.0.1", 8080), proxy("10.0.0.2", 3128)));
        List<Proxy> stored = ProxyDatabase.getProxies(app);
        assertEquals(2, stored.size());
        ProxyDatabase.deleteProxy(app, "10.0.0.1", 8080);
        stored = ProxyDatabase.getProxies(app);
        assertEquals(1, stored.size());
        assertEquals("10.0.0.2", stored.get(0).proxyHost);
        assertEquals(3128, stored.get(0).proxyPort);
        ProxyDatabase.clearProxies(app);
        assertTrue(ProxyDatabase.getProxies(app).isEmpty());
    }

    private static Proxy proxy(String host, int port) {
        Proxy p = new Proxy();
        p.proxyHost = host;
        p.proxyPort = port;
        return p;
    }
}
