/*
 * Creates PlaybackService with Robolectric and plays one item whose URL ShadowMediaPlayer knows as
 * 60 seconds long. It then changes the shadowed telephony call state and checks that the play
 * state follows: ringing pauses and idle resumes. The pause goes through a background thread that
 * posts back to the main looper, so that step is polled by sleeping and idling instead of being
 * asserted at once.
 */
package com.vallanor.android.service;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.vallanor.android.dc.adapter.DroidCatcherFeedItem;
import com.vallanor.android.dc.base.AbstractAudioService.PlayState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Date;

/**
 * While PlaybackService runs, a ringing phone pauses playback and the end of the call resumes it.
 */
@RunWith(RobolectricTestRunner.class)
public class CallPauseTest {

    @Test
    public void ringingPausesAndCallEndResumes() throws Exception {
        String url = "http://127.0.0.1/episode.mp3";
        // Registers a 60000 ms duration and no preparation delay for this URL, so the shadow
        // player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        PlaybackService service = Robolectric.buildService(PlaybackService.class).create().get();
        // Goes through the stub's client interface, the same one a bound client would use.
        IPlaybackService playback = IPlaybackService.IPlaybackServiceStub.asInterface(service.onBind(new Intent()));
        DroidCatcherFeedItem item = new DroidCatcherFeedItem();
        item.setTitle("Episode");
        item.setGuid("episode-1");
        item.setEnclosure(url);
        item.setPubDate(new Date());
        playback.playItem(item, 0);
        // A second of looper time lets preparing and starting finish before PLAYING is checked.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(PlayState.PLAYING, service.getPlayState());

        ShadowTelephonyManager phone = shadowOf((TelephonyManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE));
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
        // the player is paused on a background thread, which then posts PAUSED
        for (int i = 0; i < 40 && service.getPlayState() != PlayState.PAUSED; i++) {
            // At most 40 rounds of 50 ms, two seconds in all, before the assertion below fails.
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals(PlayState.PAUSED, service.getPlayState());

        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        // Resuming must complete on the main looper within one idle, with no polling.
        shadowOf(getMainLooper()).idle();
        assertEquals(PlayState.PLAYING, service.getPlayState());
    }
}
