/*
 * Binds PlaybackService through a ServiceConnection, plays a streamed episode, then feeds the
 * service what Android would send. That covers media session keys, headset and noisy broadcasts,
 * the music-service pause command, audio focus changes, airplane mode, unbinding, alarms, boot and
 * debug logging. The RunningServices shadow makes peekService return the running service's binder,
 * so receivers that look the service up reach the same instance the test observes. Pauses that go
 * through a background thread are waited for with await, while other changes are asserted right
 * after one idle, and private fields such as mediaSession, binder and mCallback are read with
 * ReflectionHelpers.
 */
package com.vallanor.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.os.IBinder;
import android.os.Looper;
import android.media.session.MediaSession;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.KeyEvent;

import com.dranerex.kitchensink.diagnostics.DebugLog;
import com.vallanor.android.dc.AppResources;
import com.vallanor.android.dc.MainActivity;
import com.vallanor.android.dc.adapter.DroidCatcherFeedItem;
import com.vallanor.android.dc.base.AbstractAudioService.PlayState;
import com.vallanor.android.dc.host.Host;
import com.vallanor.android.dc.util.Prefs;
import com.vallanor.android.dc.util.StoragePaths;
import com.vallanor.android.http.download.DownloadService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBroadcastReceiver;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * What Android sends a playing service (media buttons, headset, focus, other players, airplane
 * mode, unbinding) and the receivers Android reaches (show alarms, boot, debug log). The service
 * is bound as MainActivity binds it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlaybackEventsTest.RunningServices.class)
public class PlaybackEventsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private IPlaybackService playback;
    /**
     * Stores the client interface in playback once the connection is reported; every test calls
     * the service through it.
     */
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            playback = IPlaybackService.IPlaybackServiceStub.asInterface(binder);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /** As on a device, peekService hands a receiver the binder of a service that is running. */
    @Implements(BroadcastReceiver.class)
    public static class RunningServices extends ShadowBroadcastReceiver {
        @Implementation
        protected IBinder peekService(Context context, Intent service) {
            // Reads the private binder field of the PlaybackService instance Host tracks.
            return ReflectionHelpers.getField(Host.service(PlaybackService.class), "binder");
        }
    }

    @Before
    public void bind() {
        Host.setUp(PlaybackService.class, DownloadService.class);
        // The 50 ms idle afterwards lets onServiceConnected set playback before any test runs.
        app.bindService(new Intent(app, PlaybackService.class), connection, Context.BIND_AUTO_CREATE);
        Host.idle(50);
    }

    private PlaybackService service() {
        return Host.service(PlaybackService.class);
    }

    /**
     * Streams a long file by URL, gives it 1100 ms of looper time to prepare, and fails early if
     * it is not PLAYING.
     */
    private void playEpisode() throws Exception {
        DroidCatcherFeedItem item = new DroidCatcherFeedItem();
        item.setTitle("Episode 4: Harbour lights");
        item.setGuid("p1-e4");
        item.setEnclosure("http://127.0.0.1:8642/media/long.mp3");
        item.setPubDate(new Date());
        playback.playItem(item, 0);
        idleFor(1100);
        assertEquals(PlayState.PLAYING, service().getPlayState());
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits for a state reached through the service's background pause. */
    private void await(PlayState state) throws InterruptedException {
        // At most 80 rounds of 25 ms, two seconds in all.
        for (int i = 0; i < 80 && service().getPlayState() != state; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(state, service().getPlayState());
    }

    /** A key press as the system hands it to the active media session's callback. */
    private void press(MediaSession.Callback session, int key) {
        // Down then up makes one press; idling afterwards runs whatever the service posted in
        // response.
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            session.onMediaButtonEvent(new Intent(Intent.ACTION_MEDIA_BUTTON)
                    .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, key)));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mediaButtonsToggleAndSkipAndLongHookOpensPlayer() throws Exception {
        playEpisode();
        // Reaches the framework MediaSession.Callback behind the compat session through two
        // private mCallback fields, so keys take the path the system uses.
        MediaSessionCompat compat = ReflectionHelpers.getField(service(), "mediaSession");
        MediaSession.Callback controller = ReflectionHelpers.getField(
                ReflectionHelpers.getField(compat.getMediaSession(), "mCallback"), "mCallback");
        // NEXT moves 30000 ms forward and PREVIOUS 10000 ms back, so from at the positions read
        // at+30000 and then at+20000, each within 100 ms to allow for playback moving on.
        int at = playback.getPosition();
        press(controller, KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals(at + 30000, playback.getPosition(), 100);
        press(controller, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertEquals(at + 20000, playback.getPosition(), 100);
        // The hook key's pause comes through the background thread, so it is awaited, while
        // PLAY_PAUSE's resume is visible right after the press.
        press(controller, KeyEvent.KEYCODE_HEADSETHOOK);
        await(PlayState.PAUSED);
        press(controller, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertEquals(PlayState.PLAYING, service().getPlayState());

        // the hook key held for a second, as the headset receiver gets it, opens the player
        Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON);
        // Down and up 1100 ms apart form a long press, sent as ordered broadcasts rather than
        // through the session callback.
        app.sendOrderedBroadcast(button.putExtra(Intent.EXTRA_KEY_EVENT,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK)), null);
        idleFor(1100);
        app.sendOrderedBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
                new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK)), null);
        idleFor(100);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        // The long press opens MainActivity asking it to show playback, and it does not toggle
        // playback.
        assertTrue(opened.getBooleanExtra("com.vallanor.showPlayback", false));
        assertEquals(PlayState.PLAYING, service().getPlayState());
    }

    @Test
    public void unplugNoisyFocusLossAndOtherPlayersPauseAirplaneModeStopsStream() throws Exception {
        playEpisode();
        // A headset plug broadcast with state 0 reports an unplugged headset.
        Host.broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        await(PlayState.PAUSED);
        playback.resume();
        Host.broadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        await(PlayState.PAUSED);
        playback.resume();
        // The command other music players broadcast to ask playing apps to pause.
        Host.broadcast(new Intent("com.android.music.musicservicecommand").putExtra("command", "pause"));
        await(PlayState.PAUSED);
        playback.resume();

        // The listener from the last focus request the shadow recorded, made when playback
        // started.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE))
                .getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        await(PlayState.PAUSED);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        // Gain after a transient loss resumes at once, without polling.
        assertEquals(PlayState.PLAYING, service().getPlayState());

        Host.broadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED).putExtra("state", true));
        // A stream goes straight to IDLE when airplane mode turns on; compare the local file
        // further down, which keeps playing.
        assertEquals(PlayState.IDLE, service().getPlayState());
    }

    @Test
    public void serviceStopsItselfTenMinutesAfterPlaybackEndsWhileUnbound() throws Exception {
        playEpisode();
        playback.pause();
        await(PlayState.PAUSED);
        // the last client leaves: Android unbinds it and calls onUnbind
        app.unbindService(connection);
        // Called directly so the stop countdown runs as it would after the last client leaves.
        service().onUnbind(new Intent(app, PlaybackService.class));
        // Nine minutes in, the service is still alive; one more minute makes ten, by which time it
        // has stopped itself and is IDLE.
        idleFor(9 * 60 * 1000);
        assertFalse(shadowOf(service()).isStoppedBySelf());
        idleFor(60 * 1000);
        assertTrue(shadowOf(service()).isStoppedBySelf());
        assertEquals(PlayState.IDLE, service().getPlayState());
    }

    @Test
    public void showAlarmsPostLiveNotificationThatStartsStreamAndBootSetsThemAgain() throws Exception {
        Prefs.putBoolean(app, "notify_when_live", true);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        Host.broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // With the live notification on, boot schedules two alarms; the earliest one, read in
        // US/Central, must fall on the hour at 11 or 16.
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
        Calendar onAir = Calendar.getInstance(TimeZone.getTimeZone("US/Central"));
        onAir.setTimeInMillis(shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs());
        assertTrue(onAir.get(Calendar.HOUR_OF_DAY) == 11 || onAir.get(Calendar.HOUR_OF_DAY) == 16);
        assertEquals(0, onAir.get(Calendar.MINUTE));

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Fires the earliest alarm, which must post the on-air notification.
        assertTrue(Host.fireNextAlarm());
        Notification live = shadowOf(nm).getNotification(AppResources.Id.notifcation_on_air);
        assertNotNull(live);
        // The tap intent is kept now, because the next alarm removes the notification.
        Intent tap = shadowOf(live.contentIntent).getSavedIntent();

        // the off-air alarm takes the notification away and sets the next show's alarms
        assertTrue(Host.fireNextAlarm());
        assertNull(shadowOf(nm).getNotification(AppResources.Id.notifcation_on_air));
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());

        // a tap on the notification during the show starts the live stream
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        Host.idle(800);
        assertTrue(playback.getCurrentItem().isShoutcastLiveStream());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("shoutcastmode"));

        // with episode downloads on, boot also sets the hourly poll
        Prefs.putBoolean(app, "auto_download", true);
        Host.broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The two show alarms plus the hourly poll.
        assertEquals(3, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void debugLogBroadcastsReachLogReceiver() throws Exception {
        // Opens the log database first, so that log lines sent while playing are stored; the test
        // then looks for the focus request written when playback started.
        DebugLog.openDatabase(app);
        playEpisode();
        SQLiteDatabase log = ReflectionHelpers.getStaticField(DebugLog.class, "database");
        try (Cursor c = log.rawQuery("SELECT log_data FROM debug_log WHERE log_data = ?",
                new String[] {"AudioFocusManager: Requesting audio focus"})) {
            assertTrue(c.moveToFirst());
        }
    }

    @Test
    public void focusLostForGoodAfterAFocusPauseIsNotResumedOnGain() throws Exception {
        playEpisode();
        AudioManager.OnAudioFocusChangeListener focus = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE))
                .getLastAudioFocusRequest().listener;
        // A duckable loss pauses; the permanent loss that follows must keep the later GAIN from
        // resuming, so the state stays PAUSED.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        await(PlayState.PAUSED);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PlayState.PAUSED, service().getPlayState());
    }

    @Test
    public void airplaneModeLeavesADownloadedEpisodePlayingAfterAStream() throws Exception {
        playEpisode();
        // The item from PlaybackRulesTest gets its file copied to its episode path, so playItem
        // plays it from disk.
        DroidCatcherFeedItem item = PlaybackRulesTest.item("p1-e3", "http://127.0.0.1:8642/media/short.mp3");
        File file = new File(StoragePaths.episodeFilePath(app, item));
        file.getParentFile().mkdirs();
        // The source path is relative to the working directory the tests run from.
        Files.copy(new File("stubs/data/media/short.mp3").toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        playback.playItem(item, 0);
        idleFor(1100);
        assertEquals(PlayState.PLAYING, service().getPlayState());
        // Unlike the stream earlier, a local file keeps playing in airplane mode.
        Host.broadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED).putExtra("state", true));
        assertEquals(PlayState.PLAYING, service().getPlayState());

        // a stream after the file starts from an empty buffer
        file.delete();
        // With the file deleted, the same item streams again, and the buffer must read 0 right
        // after playItem.
        playback.playItem(item, 0);
        assertEquals(0, playback.getBufferPercent());
    }

    @Test
    public void destroyedServiceReleasesItsSessionAndStopsTheStreamProxy() throws Exception {
        // This item starts a live stream, which has to be PLAYING within 800 ms before the proxy
        // is looked up on the binder.
        playback.playItem(PlaybackRulesTest.item("SHOUTCAST_LIVE_STREAM", "http://127.0.0.2/"), 0);
        Host.idle(800);
        assertEquals(PlayState.PLAYING, service().getPlayState());
        MediaSessionCompat compat = ReflectionHelpers.getField(service(), "mediaSession");
        com.vallanor.android.audio.shoutcast.ShoutcastHttpServer proxy =
                ReflectionHelpers.getField(ReflectionHelpers.getField(service(), "binder"), "shoutcastServer");
        // After onDestroy the shoutcast proxy must be stopped and the framework session's callback
        // cleared.
        service().onDestroy();
        assertTrue(proxy.isStopped());
        assertNull(ReflectionHelpers.getField(compat.getMediaSession(), "mCallback"));
    }
}
