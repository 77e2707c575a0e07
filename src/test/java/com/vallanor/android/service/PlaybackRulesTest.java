/*
 * Exercises PlaybackService without an activity. The service is fetched from Host and bound with
 * an empty intent, and a listener records every play state in order. Each test plays hand-built
 * items from the test server and checks the recorded steps, the retry count against a stream that
 * refuses connections, the skip bounds through media-session key events, the error messages and
 * the album art.
 */
package com.vallanor.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.session.MediaSession;
import android.os.Looper;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.KeyEvent;

import com.vallanor.android.dc.AppResources;
import com.vallanor.android.dc.adapter.DroidCatcherFeedItem;
import com.vallanor.android.dc.base.AbstractAudioService.PlayState;
import com.vallanor.android.dc.host.Host;
import com.vallanor.standin.IcyStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Rules the playback jobs rest on: the play-state steps listeners see, the live stream's retry
 * count, and the bounds of the skip buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackRulesTest {
    private PlaybackService service;
    private IPlaybackService playback;
    /**
     * Filled in callback order; the int the listener gets is turned back into a PlayState through
     * values(), so it has to be the ordinal.
     */
    private final List<PlayState> states = new ArrayList<>();

    @Before
    public void start() throws Exception {
        Host.setUp();
        service = Host.service(PlaybackService.class);
        // Tests call the service only through this interface, as a client would.
        playback = IPlaybackService.IPlaybackServiceStub.asInterface(service.onBind(new Intent()));
        playback.registerPlayStateListener(new PlayStateChangedListener.PlayStateChangedListenerStub() {
            @Override
            public void playStateChanged(int state) {
                states.add(PlayState.values()[state]);
            }
        });
    }

    /**
     * Title and guid share one value and pubDate is now. No duration, position or art is set, so
     * tests add what they need.
     */
    static DroidCatcherFeedItem item(String guid, String url) {
        DroidCatcherFeedItem item = new DroidCatcherFeedItem();
        item.setTitle(guid);
        item.setGuid(guid);
        item.setEnclosure(url);
        item.setPubDate(new Date());
        return item;
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The steps in order, leaving out the BUFFERING/PLAYING the buffer watcher adds between them. */
    private void assertSteps(PlayState... expected) {
        List<PlayState> seen = new ArrayList<>(states);
        // Walks backwards from the second-to-last entry, dropping each BUFFERING, PLAYING pair
        // that follows a PLAYING. Index 3 is the lowest checked, so the opening IDLE, BUFFERING,
        // PLAYING stays. Example: [IDLE, BUFFERING, PLAYING, BUFFERING, PLAYING, PAUSE_WAIT] loses
        // indices 3 and 4, leaving [IDLE, BUFFERING, PLAYING, PAUSE_WAIT].
        for (int i = seen.size() - 2; i > 2; i--) {
            if (seen.get(i) == PlayState.BUFFERING && seen.get(i + 1) == PlayState.PLAYING && seen.get(i - 1) == PlayState.PLAYING) {
                seen.subList(i, i + 2).clear();
            }
        }
        assertEquals(Arrays.asList(expected), seen);
    }

    @Test
    public void episodeStepsThroughPauseResumeEndAndErrorThenPlaysAgain() throws Exception {
        playback.playItem(item("p1-e3", "http://127.0.0.1:8642/media/short.mp3"), 0);
        idleFor(1100);
        playback.pause();
        // The pause completes off the main thread, so this waits up to 2 s of real time before
        // resuming.
        for (int i = 0; i < 80 && service.getPlayState() != PlayState.PAUSED; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        playback.resume();
        // 12 s of main-looper time is enough for short.mp3 to end in FINISHED; requestIdle then
        // adds the final IDLE.
        idleFor(12000);
        playback.requestIdle();
        assertSteps(PlayState.IDLE, PlayState.BUFFERING, PlayState.PLAYING, PlayState.PAUSE_WAIT, PlayState.PAUSED,
                PlayState.PLAYING, PlayState.FINISHED, PlayState.IDLE);

        // an unreadable source ends in ERROR; the next item gets a new player and plays
        states.clear();
        playback.playItem(item("gone", "http://127.0.0.1:8642/media/missing.mp3"), 0);
        idleFor(1000);
        assertEquals(PlayState.ERROR, service.getPlayState());
        assertEquals(RuntimeEnvironment.getApplication().getString(AppResources.StringRes.error_playback), playback.getLastErrorMessage());
        // The same item that played before the error must play again once the error is over.
        playback.playItem(item("p1-e3", "http://127.0.0.1:8642/media/short.mp3"), 0);
        idleFor(1100);
        assertEquals(PlayState.PLAYING, service.getPlayState());
    }

    @Test
    public void liveStreamDownIsRetriedTenTimesThenFails() throws Exception {
        // DOWN closes the server's port, so every connect is refused.
        Host.server().stream.setMode(IcyStream.Mode.DOWN);
        playback.playItem(item("SHOUTCAST_LIVE_STREAM", "http://127.0.0.2/"), 0);
        // each attempt fails on the proxy's thread, which posts the retry; 2 s later it tries again
        for (int i = 0; i < 300 && service.getPlayState() != PlayState.ERROR; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            if (service.getPlayState() == PlayState.RETRY_WAIT) {
                idleFor(2000);
            }
        }
        // Exactly ten retries are waited out before the final state is ERROR.
        assertEquals(10, states.stream().filter(s -> s == PlayState.RETRY_WAIT).count());
        assertEquals(PlayState.ERROR, states.get(states.size() - 1));
        assertEquals(RuntimeEnvironment.getApplication().getString(AppResources.StringRes.error_streaming_connnect),
                playback.getLastErrorMessage());
    }

    @Test
    public void skipButtonsStayWithinTheEpisode() throws Exception {
        playback.playItem(item("p1-e4", "http://127.0.0.1:8642/media/long.mp3"), 0);
        idleFor(1100);
        // The framework callback the compat session installed, taken through its two mCallback
        // fields, so key events go through the service's own media-button handling.
        MediaSessionCompat compat = ReflectionHelpers.getField(service, "mediaSession");
        MediaSession.Callback session = ReflectionHelpers.getField(
                ReflectionHelpers.getField(compat.getMediaSession(), "mCallback"), "mCallback");
        playback.seekTo(5000);
        // From 5000, PREVIOUS clamps at 0. NEXT skips 30 s: from 15000 it would pass the 40 s end
        // and is dropped, and from 9000 it lands on 39000.
        press(session, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertEquals(0, playback.getPosition(), 100);
        playback.seekTo(15000);
        press(session, KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals(15000, playback.getPosition(), 100);
        playback.seekTo(9000);
        press(session, KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals(39000, playback.getPosition(), 100);
        assertTrue(playback.getDuration() >= 39000);
    }

    /** A key released a moment after the seek before it has taken effect. */
    private static void press(MediaSession.Callback session, int key) {
        // Drains queued work before and after the key, so the earlier seekTo and the key's effect
        // have both run before the position is read.
        shadowOf(Looper.getMainLooper()).idle();
        session.onMediaButtonEvent(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, key)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sourceThePlayerCannotOpenEndsInError() throws Exception {
        // The shadow player throws this IOException when given this URL, standing for a source the
        // player cannot open.
        ShadowMediaPlayer.addException(DataSource.toDataSource("http://127.0.0.1:8642/media/bad.mp3"), new IOException("bad source"));
        playback.playItem(item("bad", "http://127.0.0.1:8642/media/bad.mp3"), 0);
        idleFor(1000);
        assertEquals(PlayState.ERROR, service.getPlayState());
        assertEquals(RuntimeEnvironment.getApplication().getString(AppResources.StringRes.error_playback), playback.getLastErrorMessage());
    }

    @Test
    public void eachItemShowsItsOwnArt() throws Exception {
        DroidCatcherFeedItem first = item("p1-e3", "http://127.0.0.1:8642/media/short.mp3");
        first.setAlbumArtResId(AppResources.Drawable.album_cover);
        playback.playItem(first, 0);
        idleFor(1100);
        // The bitmap shadow records the resource it was decoded from, so each item must replace
        // the art of the one before.
        assertEquals(AppResources.Drawable.album_cover, shadowOf(service.getAlbumArt()).getCreatedFromResId());
        DroidCatcherFeedItem second = item("p1-e4", "http://127.0.0.1:8642/media/long.mp3");
        second.setAlbumArtResId(AppResources.Drawable.album_cover_2);
        playback.playItem(second, 0);
        idleFor(1100);
        assertEquals(AppResources.Drawable.album_cover_2, shadowOf(service.getAlbumArt()).getCreatedFromResId());
    }
}
