/*
 * Drives MainActivity under Robolectric and checks its shell behaviour through shadows: scheduled
 * alarms from ShadowAlarmManager, started activities and services from the activity and
 * application shadows, and fragments looked up by tag. Each test builds the activity with start(),
 * which seeds the tip preference first. Helpers then rebuild and tap the toolbar menu and deliver
 * new intents with a pause around them. Host.idle is called between steps. setUp prepares Host
 * with the two service classes before any activity exists, and tearDown clears the static debug
 * state that one test switches on.
 */
package com.vallanor.android.dc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.vallanor.android.billing.DebugLog;
import com.vallanor.android.dc.adapter.NavDrawerAdapter;
import com.vallanor.android.dc.host.Host;
import com.vallanor.android.dc.receivers.ShowStartReceiver;
import com.vallanor.android.dc.service.feedpoller.PollRequestReceiver;
import com.vallanor.android.dc.settings.SettingsFragment;
import com.vallanor.android.dc.util.Prefs;
import com.vallanor.android.http.download.DownloadJob;
import com.vallanor.android.http.download.DownloadService;
import com.vallanor.android.dc.adapter.DroidCatcherFeedItem;
import com.vallanor.android.service.PlaybackService;
import com.vallanor.android.service.IPlaybackService;
import com.vallanor.standin.StandinServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.util.Date;

/**
 * The main screen's own jobs from MainActivity's start: start-up settings and alarms, the options
 * menu, settings, back and the launch intents.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest {
    /**
     * The same Application the activity runs in, so preferences written here before start() are
     * the ones MainActivity reads at launch.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Assigned only by start(), so every helper that touches controller or activity needs start()
     * first; recreate() swaps the instance, which is why tests reassign activity afterwards.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        // Runs before any activity is built, because launches and later calls such as
        // Host.service(PlaybackService.class) depend on Host being prepared with these service
        // classes.
        Host.setUp(PlaybackService.class, DownloadService.class);
    }

    @After
    public void tearDown() {
        // Both flags are static and outlive a test; without resetting them, debug mode turned on
        // by debugModeLogsAndMailsTheLog would leave the email-log item visible and logging on in
        // later tests.
        AppFlags.debugMode = false;
        DebugLog.setEnabled(false);
    }

    /**
     * Example: new Intent() stores tip2 = true, so the tip counts as seen and the drawer stays
     * shut; an intent with the firstRun extra stores tip2 = false, so only that launch shows the
     * tip.
     */
    private void start(Intent launch) {
        // the first-run tip (it opens the drawer) is only started by firstStart...
        Prefs.putBoolean(app, "tip2", !launch.hasExtra("firstRun"));
        // setup() takes the activity through create, start and resume before returning, and the
        // idle afterwards lets work posted during launch run.
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        activity = controller.get();
        Host.idle(500);
    }

    /** Lets the drawer's slide finish: Robolectric draws no frames, which is where it moves. */
    private void settleDrawer(boolean open) {
        DrawerLayout drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // Capped at 40 passes of computeScroll plus a 20 ms idle, so a drawer that never reaches
        // the wanted state stops the loop after about 800 ms; callers assert the state themselves.
        for (int i = 0; i < 40 && drawerLayout.isDrawerOpen(GravityCompat.START) != open; i++) {
            drawerLayout.computeScroll();
            Host.idle(20);
        }
        Host.idle(50);
    }

    private Toolbar toolbar() {
        // Forces the menu to be rebuilt so item visibility reflects the current state, such as an
        // open drawer or debug mode, before anything is read from it.
        activity.invalidateOptionsMenu();
        Host.idle(50);
        return (Toolbar) activity.findViewById(R.id.toolbar);
    }

    private void select(int itemId) {
        // Runs the item's handler as a tap would; flags 0 asks for no special behaviour.
        toolbar().getMenu().performIdentifierAction(itemId, 0);
        Host.idle(100);
    }

    /** As Android delivers it: the activity is paused around onNewIntent. */
    private void newIntent(Intent intent) {
        // Order matters: pause, then deliver, then resume, matching how a running activity
        // receives a new intent.
        controller.pause().newIntent(intent).resume();
    }

    private Fragment shown(String tag) {
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
        // Returns null both when no fragment has the tag and when one is attached but hidden, so
        // assertNull(shown(...)) covers either case.
        return f != null && f.isVisible() ? f : null;
    }

    /**
     * True when any given PendingIntent equals an alarm's operation; the checks rely on a
     * PendingIntent rebuilt by the same factory method comparing equal to the one the app
     * scheduled.
     */
    private static boolean scheduled(PendingIntent... any) {
        ShadowAlarmManager alarms = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            for (PendingIntent pi : any) {
                if (pi.equals(alarm.operation)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean liveAlarmSet() {
        // True if either the weekday or the Sunday on-air alarm is scheduled, so it turns false
        // only when both are gone.
        return scheduled(ShowStartReceiver.createWeekdayOnAirIntent(app), ShowStartReceiver.createSundayOnAirIntent(app));
    }

    @Test
    public void firstStartSwitchesOnLiveNoticesSchedulesAndKeepsTheDrawerRowOnRotation() {
        // Set before launch so the poll alarm checked below follows from the stored auto_download
        // preference on first start.
        Prefs.putBoolean(app, "auto_download", true);
        start(new Intent().putExtra("firstRun", true));
        assertTrue(Prefs.getBoolean(app, "notify_when_live"));
        assertTrue(scheduled(PollRequestReceiver.getPollPendingIntent(app)));
        assertTrue(liveAlarmSet());

        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        // Selects drawer row 1; after recreate() the rebuilt adapter must report the same selected
        // position, proving the choice is kept across rotation.
        drawer.performItemClick(null, 1, 1);
        Host.idle(300);
        // recreate() destroys this instance and builds a new one, so activity and the drawer view
        // must be looked up again.
        controller.recreate();
        activity = controller.get();
        Host.idle(300);
        drawer = (ListView) activity.findViewById(R.id.left_drawer);
        assertEquals(1, ((NavDrawerAdapter) drawer.getAdapter()).getSelectedPosition());
    }

    @Test
    public void debugModeLogsAndMailsTheLog() {
        Prefs.putBoolean(app, "debug_mode_enabled", true);
        start(new Intent());
        assertTrue(AppFlags.debugMode);
        // The start-up log line must appear under the DroidCatcher tag, showing logging was
        // switched on by the stored preference.
        assertTrue(ShadowLog.getLogsForTag("DroidCatcher").stream().anyMatch(l -> l.msg.equals("Debug mode enabled")));
        assertTrue(toolbar().getMenu().findItem(R.id.menu_email_log).isVisible());

        select(R.id.menu_email_log);
        // The started activity is a chooser; the mail intent itself is its EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The body must carry the version and the log separator, and the next check finds the
        // start-up log line in it, so the captured log is appended.
        assertTrue(text, text.contains("App Version: 1.0") && text.contains("---LOG OUTPUT---"));
        assertTrue(text, text.contains("Debug mode enabled"));
    }

    @Test
    public void optionsMenu() {
        start(new Intent());
        Menu menu = toolbar().getMenu();
        // In a default launch without debug mode, neither the donate nor the email-log item is
        // visible.
        assertFalse(menu.findItem(R.id.menu_donate).isVisible());
        assertFalse(menu.findItem(R.id.menu_email_log).isVisible());
        assertEquals("Rate this app", String.valueOf(menu.findItem(R.id.menu_play_app).getTitle()));

        select(R.id.menu_about);
        Intent about = shadowOf(activity).getNextStartedActivity();
        // The intent the about item started is used to build a real AboutActivity, whose rendered
        // texts must include the app name and the version.
        AboutActivity aboutScreen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertTrue(Host.texts(aboutScreen.getWindow().getDecorView()).containsAll(
                java.util.Arrays.asList(activity.getString(R.string.app_name), "1.0")));

        select(R.id.menu_website);
        // Each select starts one activity and getNextStartedActivity pops it, so every check reads
        // the intent of the item just selected.
        assertEquals(activity.getString(R.string.config_web_site_url), shadowOf(activity).getNextStartedActivity().getDataString());
        select(R.id.menu_play_app);
        assertEquals("https://play.google.com/store/apps/details?id=com.vallanor.android.dc",
                shadowOf(activity).getNextStartedActivity().getDataString());
        select(R.id.menu_contact_dev);
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto", mail.getData().getScheme());

        // With the drawer open, the rebuilt menu must hide all the listed items and keep only exit
        // visible.
        activity.openDrawer();
        settleDrawer(true);
        menu = toolbar().getMenu();
        // every item of the content view hides; exit, no such item, stays
        for (int id : new int[] {R.id.menu_sleep_timer, R.id.menu_settings, R.id.menu_website, R.id.menu_play_app,
                R.id.menu_donate, R.id.menu_contact_dev, R.id.menu_email_log, R.id.menu_about}) {
            assertFalse(String.valueOf(menu.findItem(id).getTitle()), menu.findItem(id).isVisible());
        }
        assertTrue(menu.findItem(R.id.menu_exit).isVisible());
    }

    @Test
    public void settingsSwitchPollingAndShowAlarms() {
        start(new Intent());
        select(R.id.menu_settings);
        // The settings screen is found by its fragment tag and must be visible.
        SettingsFragment settings = (SettingsFragment) shown("fragment_settings");
        assertNotNull(settings);
        assertFalse(toolbar().getMenu().findItem(R.id.menu_settings).isVisible());

        ((CheckBoxPreference) settings.findPreference("auto_download")).setChecked(true);
        // No idle runs between setChecked and this check, so the poll alarm must change within the
        // preference change itself.
        assertTrue(scheduled(PollRequestReceiver.getPollPendingIntent(app)));
        ((CheckBoxPreference) settings.findPreference("auto_download")).setChecked(false);
        assertFalse(scheduled(PollRequestReceiver.getPollPendingIntent(app)));
        // polling stays while either of the two is on
        ((CheckBoxPreference) settings.findPreference("notify_new_episode")).setChecked(true);
        ((CheckBoxPreference) settings.findPreference("auto_download")).setChecked(true);
        ((CheckBoxPreference) settings.findPreference("auto_download")).setChecked(false);
        // The poll alarm stays because notify_new_episode is still checked: polling is off only
        // when auto_download and notify_new_episode are both unchecked.
        assertTrue(scheduled(PollRequestReceiver.getPollPendingIntent(app)));
        ((CheckBoxPreference) settings.findPreference("notify_new_episode")).setChecked(false);
        assertFalse(scheduled(PollRequestReceiver.getPollPendingIntent(app)));

        // Without a firstRun launch, notify_when_live is still expected checked; unchecking it
        // must clear both on-air alarms and checking it again must restore at least one.
        assertTrue(liveAlarmSet());
        CheckBoxPreference live = (CheckBoxPreference) settings.findPreference("notify_when_live");
        assertTrue(live.isChecked());
        live.setChecked(false);
        assertFalse(liveAlarmSet());
        live.setChecked(true);
        assertTrue(liveAlarmSet());
    }

    @Test
    public void backClosesTheDrawerThenStepsBackInTheWebViewThenGoesBack() {
        start(new Intent());
        DrawerLayout drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        activity.openDrawer();
        settleDrawer(true);
        assertTrue(drawerLayout.isDrawerOpen(GravityCompat.START));
        // With the drawer open, back only closes the drawer and leaves the activity running.
        activity.onBackPressed();
        settleDrawer(false);
        assertFalse(drawerLayout.isDrawerOpen(GravityCompat.START));

        activity.openUrl(StandinServer.BASE + "/page1");
        Host.idle(300);
        WebView web = (WebView) shown("webview_mode").getView().findViewById(AppResources.Id.webview);
        // the page loads, then the user follows a link on it
        shadowOf(web).pushEntryToHistory(StandinServer.BASE + "/page1");
        // Two history entries make canGoBack true; the first back steps to page1 and keeps the web
        // view fragment, after which canGoBack is false and the next back removes the fragment.
        shadowOf(web).pushEntryToHistory(StandinServer.BASE + "/page2");
        activity.onBackPressed();
        Host.idle(300);
        assertNotNull(shown("webview_mode"));
        assertFalse(web.canGoBack());
        activity.onBackPressed();
        Host.idle(300);
        assertNull(shown("webview_mode"));
    }

    @Test
    public void alarmLaunchStartsTheLiveStreamAndNotificationIntentsOpenItsScreen() throws Exception {
        // A launch carrying the onAirAlarm extra must show the shoutcast fragment and start the
        // live stream; the longer idle gives the stream time to start.
        start(new Intent().putExtra("com.vallanor.onAirAlarm", true));
        Host.idle(1000);
        assertNotNull(shown("shoutcastmode"));
        assertTrue(activity.isLiveStreamActive());

        activity.onBackPressed();
        Host.idle(300);
        assertNull(shown("shoutcastmode"));
        // A later intent with showPlayback and playback_livestream brings the shoutcast screen
        // back after back had removed it.
        newIntent(new Intent().putExtra("com.vallanor.showPlayback", true).putExtra("playback_livestream", true));
        Host.idle(300);
        assertNotNull(shown("shoutcastmode"));

        // Exit must finish the activity and leave no playback running.
        select(R.id.menu_exit);
        assertTrue(activity.isFinishing());
        assertFalse(activity.isPlaybackActive());
    }

    @Test
    public void notificationLaunchOpensPlaybackAndAlarmIntentStartsTheLiveStream() throws Exception {
        // Playback is started through the service's binder before any activity exists, so the
        // showPlayback launch below finds an episode playing and shows playback_mode.
        PlaybackService service = Host.service(PlaybackService.class);
        DroidCatcherFeedItem episode = new DroidCatcherFeedItem();
        episode.setTitle("Episode");
        episode.setGuid("episode-1");
        episode.setEnclosure(StandinServer.BASE + "/media/long.mp3");
        episode.setPubDate(new Date());
        // asInterface wraps the binder returned by onBind, and playItem is called with position 0.
        IPlaybackService.IPlaybackServiceStub.asInterface(service.onBind(new Intent())).playItem(episode, 0);
        Host.idle(500);

        start(new Intent().putExtra("com.vallanor.showPlayback", true));
        assertNotNull(shown("playback_mode"));

        // An on-air alarm intent arriving while playback is shown must switch to the shoutcast
        // screen and start the live stream.
        newIntent(new Intent().putExtra("com.vallanor.onAirAlarm", true));
        Host.idle(1000);
        assertNotNull(shown("shoutcastmode"));
        assertTrue(activity.isLiveStreamActive());
    }

    @Test
    public void rotationAddsNoSecondPlaybackStartWhenADownloadCompletes() {
        start(new Intent());
        // If the destroyed instance left its download receiver registered alongside the new one's,
        // the count after recreate would rise above this value.
        int before = playsOnDownloadComplete();
        controller.recreate();
        activity = controller.get();
        Host.idle(300);
        assertEquals(before, playsOnDownloadComplete());
    }

    /** Playback starts the app asks for when a download it launched completes. */
    private int playsOnDownloadComplete() {
        // sendBroadcastSync runs the receivers before returning, so any service they start is
        // already recorded when the loop below drains them.
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(new Intent("download_has_completed").putExtra(
                "com.vallanor.http.downloadservice.DOWNLOAD_JOB", (Parcelable) new DownloadJob(StandinServer.BASE + "/media/short.mp3", "Episode", "", "short.mp3", 0, "episode-1")));
        int plays = 0;
        // Draining pops every started service and counts only those carrying feed_item_to_play,
        // and it leaves the queue empty, so a second call counts only its own broadcast.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            plays += i.hasExtra("feed_item_to_play") ? 1 : 0;
        }
        return plays;
    }
}
