/*
 * Drives the app through Robolectric the way a user does: each test starts MainActivity from a
 * launcher intent, waits for the first podcast list to fill from the test server, closes the
 * drawer, then taps rows, buttons and menu items. The helpers share one activity. They reach the
 * PlaybackService through Host and the activity's own IPlaybackService binder through its private
 * field, so assertions see the same state the UI sees. Pause, alarms and the live stream finish on
 * other threads, so the tests mix real-time waits (Host.idle, Thread.sleep) with main-looper time
 * (idleFor). Tapping needs both kinds of time, in the order tap() uses.
 */
package com.vallanor.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.vallanor.android.dc.AppResources;
import com.vallanor.android.dc.MainActivity;
import com.vallanor.android.dc.PlaybackFragment;
import com.vallanor.android.dc.adapter.DroidCatcherFeedItem;
import com.vallanor.android.dc.base.AbstractAudioService.PlayState;
import com.vallanor.android.dc.host.Host;
import com.vallanor.android.dc.podcast.PodcastListFragment;
import com.vallanor.android.dc.util.Prefs;
import com.vallanor.android.dc.util.StoragePaths;
import com.vallanor.android.feed.FeedItemStore;
import com.vallanor.android.http.download.DownloadService;
import com.vallanor.standin.IcyStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/**
 * Playback jobs as a user reaches them: MainActivity started as a device starts it, episodes
 * tapped in the first podcast list, against the stand-in server's media and live stream.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackJobsTest {
    /**
     * Kept so a test can deliver a later intent to the same activity, as the notification test
     * does with newIntent.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() {
        // The services named here are the ones the tests later fetch with Host.service; this call
        // comes before the activity is built.
        Host.setUp(PlaybackService.class, DownloadService.class);

        // ACTION_MAIN plus an explicit class makes a launcher-style start; setup() runs the
        // activity through create, start and resume and makes it visible.
        controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).setClassName("com.vallanor.android.dc", MainActivity.class.getName())).setup();
        activity = controller.get();
        // the first podcast list loads from the stand-in server
        for (int i = 0; i < 40 && (list() == null || list().getChildCount() < 4); i++) {
            Host.idle(50);
        }
        // Then up to 10 s more until the adapter holds at least one row beyond its header rows, so
        // an episode sits below the live stream header.
        Host.idleUntil(() -> list() != null && list().getCount() > list().getHeaderViewsCount(), 10000);
        // the first start opens the drawer; the user closes it
        ((DrawerLayout) ReflectionHelpers.getField(activity, "drawerLayout")).closeDrawer(Gravity.START, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private PlaybackService service() {
        return Host.service(PlaybackService.class);
    }

    /**
     * The binder the activity itself holds, so positions and buffer percentages read here are
     * those the screen would show.
     */
    private IPlaybackService binder() {
        return ReflectionHelpers.getField(activity, "playbackService");
    }

    /** Taps row n of the first podcast list (row 0 is the live stream header); the player prepares. */
    private void tap(int row) {
        // Real time for the service's threads comes first, then 1.3 s of main-looper time. The
        // tests assert PLAYING right after this, so the sum has to cover a prepare.
        click(row);
        Host.idle(200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
    }

    private void click(int row) {
        ListView list = list();
        // getChildAt indexes visible children only, so the row number matches the adapter position
        // only while the list is scrolled to the top.
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
    }

    private ListView list() {
        // Gives null until a PodcastListFragment has a view, which is why start() checks for null
        // before counting rows.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof PodcastListFragment && f.getView() != null) {
                return ((PodcastListFragment) f).getListView();
            }
        }
        return null;
    }

    /** Waits for the pause the service makes on a background thread. */
    private void paused() throws InterruptedException {
        // At most 80 rounds of 25 ms of real time, about 2 s. Each round drains the main looper so
        // the state change posted from the service's thread runs; the assertion fails the test if
        // PAUSED never comes.
        for (int i = 0; i < 80 && service().getPlayState() != PlayState.PAUSED; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(PlayState.PAUSED, service().getPlayState());
    }

    private Fragment shown(String tag) {
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
        // A fragment that exists but is not visible counts as absent, so assertNull after
        // onBackPressed checks that the screen has left, not that it was destroyed.
        return f != null && f.isVisible() ? f : null;
    }

    private String text(int id) {
        return String.valueOf(((TextView) activity.findViewById(id)).getText());
    }

    @Test
    public void tappedEpisodePlaysFromSavedPositionOrItsFileAndHeaderOpensPlayer() throws Exception {
        // Row 1 is treated as p1-e4 (the title asserted below is Episode 4). Its stored position
        // of 20000 ms must carry into playback, giving a position of at least 20000 and an offset
        // text of 0:20 to 0:29.
        DroidCatcherFeedItem saved = FeedItemStore.findItemByGuid(activity, "p1-e4");
        saved.setPlaybackPosition(20000);
        FeedItemStore.updateItem(activity, "test", saved);
        tap(1);
        assertEquals(PlayState.PLAYING, service().getPlayState());
        assertTrue(binder().getPosition() >= 20000);
        assertNotNull(shown("playback_mode"));
        assertEquals("Episode 4: Harbour lights", String.valueOf(((Toolbar) activity.findViewById(AppResources.Id.toolbar)).getTitle()));
        // The track is 40 s long; the seek numbers in the other tests rest on this length.
        assertEquals("0:40", text(AppResources.Id.track_duration));
        assertTrue(text(AppResources.Id.time_offset).startsWith("0:2"));
        assertNotNull(((ImageView) activity.findViewById(AppResources.Id.img_album_art)).getDrawable());

        // back to the list, then the drawer's now-playing header opens the player again
        activity.onBackPressed();
        Host.idle(100);
        assertNull(shown("playback_mode"));
        ListView drawer = ReflectionHelpers.getField(activity, "drawerList");
        // The single header is the now-playing row, and clicking position 0 reopens the player
        // without a new prepare.
        assertEquals(1, drawer.getHeaderViewsCount());
        drawer.performItemClick(drawer.getChildAt(0), 0, 0);
        Host.idle(100);
        assertNotNull(shown("playback_mode"));

        // a downloaded episode plays its file
        activity.onBackPressed();
        Host.idle(100);
        DroidCatcherFeedItem item = FeedItemStore.findItemByGuid(activity, "p1-e3");
        File file = new File(StoragePaths.episodeFilePath(activity, item));
        file.getParentFile().mkdirs();
        // The copy sits at the path StoragePaths gives for p1-e3, so tapping row 2 must play this
        // file rather than the enclosure URL.
        Files.copy(new File("stubs/data/media/short.mp3").toPath(), file.toPath());
        tap(2);
        assertEquals(PlayState.PLAYING, service().getPlayState());
        // The shadow player's DataSource keeps the path in a private field, read by reflection. A
        // local file also reports a full 100% buffer.
        assertEquals(file.getPath(), ReflectionHelpers.getField(shadowOf(service().getPlayer()).getDataSource(), "dataSource"));
        assertEquals(100, binder().getBufferPercent());
    }

    @Test
    public void playbackScreenControls() throws Exception {
        tap(1);
        PlaybackFragment screen = (PlaybackFragment) shown("playback_mode");
        View playPause = activity.findViewById(AppResources.Id.button_playpause);
        // The first click pauses on a background thread, hence paused(); the second resumes within
        // 100 ms of real time.
        playPause.performClick();
        paused();
        playPause.performClick();
        Host.idle(100);
        assertEquals(PlayState.PLAYING, service().getPlayState());

        int at = binder().getPosition();
        activity.findViewById(AppResources.Id.seek_forward).performClick();
        // Forward adds 30 s and reverse takes 10 s: from a position at, forward gives at + 30000,
        // then reverse gives at + 20000.
        assertEquals(at + 30000, binder().getPosition());
        activity.findViewById(AppResources.Id.seek_reverse).performClick();
        assertEquals(at + 20000, binder().getPosition());

        SeekBar bar = activity.findViewById(AppResources.Id.seek);
        SeekBar.OnSeekBarChangeListener seek = shadowOf(bar).getOnSeekBarChangeListener();
        seek.onStartTrackingTouch(bar);
        seek.onProgressChanged(bar, 25, true);
        seek.onStopTrackingTouch(bar);
        // The bar runs 0 to 100 over the 40 s track, so progress 25 seeks to 25% of 40000 = 10000
        // ms, give or take 500.
        assertEquals(10000, binder().getPosition(), 500);

        // held, the forward button steps 10 s every 200 ms until released
        View forward = activity.findViewById(AppResources.Id.seek_forward);
        // From 10000, reaching 30000 within 250 ms takes two 10 s steps: one at once and one after
        // 200 ms.
        forward.performLongClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        int held = binder().getPosition();
        assertTrue(held >= 30000);
        // The lift goes straight to the fragment's touch handler. 400 ms later the position must
        // not have gained another step, so it stays below held + 1000.
        screen.onTouch(forward, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(binder().getPosition() < held + 1000);

        // a tap back stops at 0, a tap forward past the end is dropped
        seek.onProgressChanged(bar, 10, true);
        seek.onStopTrackingTouch(bar);
        activity.findViewById(AppResources.Id.seek_reverse).performClick();
        assertEquals(0, binder().getPosition(), 100);
        seek.onProgressChanged(bar, 90, true);
        seek.onStopTrackingTouch(bar);
        forward.performClick();
        assertEquals(36000, binder().getPosition(), 500);

        // play/pause while buffering stops
        activity.onBackPressed();
        Host.idle(100);
        // Click instead of tap, and only the main looper is drained, so the service is caught in
        // BUFFERING before its prepare ends.
        click(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PlayState.BUFFERING, service().getPlayState());
        activity.findViewById(AppResources.Id.button_playpause).performClick();
        Host.idle(100);
        assertEquals(PlayState.IDLE, service().getPlayState());
        assertNull(shown("playback_mode"));
    }

    @Test
    public void positionIsStoredAndEndedEpisodeRestartsAtZero() throws Exception {
        tap(2);
        // The new position is written to the store at once, not only on pause.
        binder().seekTo(9000);
        assertEquals(9000, FeedItemStore.findItemByGuid(activity, "p1-e3").getPlaybackPosition());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        binder().pause();
        paused();
        // the position kept by the status updater (every 500 ms) is stored on the pause
        assertEquals(binder().getPosition(), FeedItemStore.findItemByGuid(activity, "p1-e3").getPlaybackPosition(), 800);
        binder().resume();
        // 3.5 s of main-looper time plays p1-e3 to its end. The finished item is archived, with
        // its position set to its duration.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertEquals(PlayState.FINISHED, service().getPlayState());
        DroidCatcherFeedItem done = FeedItemStore.findItemByGuid(activity, "p1-e3");
        assertTrue(done.isArchived());
        assertEquals(done.getDuration(), done.getPlaybackPosition());

        // Because the stored position equals the duration, a new tap starts from zero; the 2000 ms
        // bound leaves room for the tap's own idling.
        tap(2);
        assertEquals(PlayState.PLAYING, service().getPlayState());
        assertTrue(binder().getPosition() < 2000);
    }

    @Test
    public void externalPlayerGetsTheStreamOrFile() throws Exception {
        // With this preference the tap hands the enclosure URL to another app as ACTION_VIEW, and
        // the service never leaves IDLE.
        Prefs.putBoolean(activity, "use_external_player", true);
        tap(1);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("audio/mpeg", view.getType());
        assertTrue(view.getDataString().startsWith("http://127.0.0.1:8642/"));
        assertEquals(PlayState.IDLE, service().getPlayState());

        DroidCatcherFeedItem item = FeedItemStore.findItemByGuid(activity, "p1-e3");
        File file = new File(StoragePaths.episodeFilePath(activity, item));
        file.getParentFile().mkdirs();
        // An empty file is enough: once it exists, the view intent carries its file Uri instead of
        // the stream URL.
        file.createNewFile();
        tap(2);
        view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.fromFile(file), view.getData());
        assertEquals("audio/mpeg", view.getType());
    }

    @Test
    public void liveStreamPlaysThroughProxyShowsBitrateAndStops() throws Exception {
        // the live position is the wall clock: real time has to pass for it to advance
        click(0);
        Host.idle(800);
        assertNotNull(shown("shoutcastmode"));
        assertEquals(PlayState.PLAYING, service().getPlayState());
        // the stand-in sends a metadata interval a second, so some half-second ticks see none
        boolean shown = false;
        // Up to 12 polls of 250 ms, 3 s in all. The pattern needs a non-zero number before "
        // kbps", so an empty or zero bitrate text keeps polling.
        for (int i = 0; i < 12 && !shown; i++) {
            Host.idle(250);
            shown = text(AppResources.Id.bitrate).matches("\\D*[1-9]\\d* kbps");
        }
        assertTrue(text(AppResources.Id.bitrate), shown);

        activity.findViewById(AppResources.Id.stop).performClick();
        Host.idle(300);
        assertEquals(PlayState.IDLE, service().getPlayState());
        assertNull(shown("shoutcastmode"));

        // a 503 from the stream marks it blocked
        Host.server().stream.setMode(IcyStream.Mode.BLOCKED);
        assertFalse(com.vallanor.android.billing.Prefs.getBoolean(activity, "aojfojafa"));
        click(0);
        Host.idle(300);
        Host.idleUntil(() -> com.vallanor.android.billing.Prefs.getBoolean(activity, "aojfojafa"), 10000);
        assertTrue(com.vallanor.android.billing.Prefs.getBoolean(activity, "aojfojafa"));
    }

    @Test
    public void sleepTimerShowsWithPlayerAndItsAlarmPauses() throws Exception {
        // The menu is rebuilt on each query by sleepItem(), so visibility reflects the state at
        // that moment: hidden with nothing playing, shown once the player is up.
        assertFalse(sleepItem().isVisible());
        tap(1);
        MenuItem sleep = sleepItem();
        assertTrue(sleep.isVisible());
        activity.onOptionsItemSelected(sleep);
        Host.idle(100);
        // button1 confirms the timer dialog. fireNextAlarm returns true only if an alarm was
        // scheduled, and its pause lands on the service's thread, hence paused().
        Host.topDialog().findViewById(AppResources.Id.button1).performClick();
        Host.idle(100);
        assertTrue(Host.fireNextAlarm());
        paused();
    }

    private MenuItem sleepItem() {
        activity.invalidateOptionsMenu();
        Host.idle(100);
        Toolbar toolbar = activity.findViewById(AppResources.Id.toolbar);
        return toolbar.getMenu().findItem(AppResources.Id.menu_sleep_timer);
    }

    @Test
    public void nowPlayingNotificationOpensPlayerAndErrorsAreNotified() throws Exception {
        tap(1);
        activity.onBackPressed();
        Host.idle(100);
        // The service's last foreground notification; its content intent is replayed as a new
        // intent to the running activity, which must reopen the player.
        Notification playing = shadowOf(service()).getLastForegroundNotification();
        assertNotNull(playing);
        controller.newIntent(shadowOf(playing.contentIntent).getSavedIntent());
        Host.idle(100);
        assertNotNull(shown("playback_mode"));

        DroidCatcherFeedItem missing = FeedItemStore.findItemByGuid(activity, "p1-e2");
        // The enclosure is pointed at a file the server does not have and played straight through
        // playItem, so the failure shows as the ERROR state and an error notification under
        // ERROR_NOTIFICATION_ID.
        missing.setEnclosure("http://127.0.0.1:8642/media/missing.mp3");
        activity.playItem(missing, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(PlayState.ERROR, service().getPlayState());
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(PlaybackService.ERROR_NOTIFICATION_ID));
    }

    @Test
    public void heldSeekStopsWhenTheGestureIsCancelled() throws Exception {
        tap(1);
        // a parent takes the gesture over: the held button gets a cancel, not a lift
        View reverse = activity.findViewById(AppResources.Id.seek_reverse);
        reverse.performLongClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // The cancel goes through dispatchTouchEvent so the view's own touch listener sees it. If
        // stepping went on, reverse steps would pull the position below the 30000 set just after.
        reverse.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
        binder().seekTo(30000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(binder().getPosition() >= 30000);
    }
}
