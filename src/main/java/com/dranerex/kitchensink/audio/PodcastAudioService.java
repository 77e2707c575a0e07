/*
 * Plays one streamed audio track in a background service and exposes it to other apps through a
 * media session and a media browser root. A start intent supplies the track, the start offset and
 * the notification styling. startPlaying stops any current track, takes audio focus and prepares
 * the player asynchronously, and onPrepared then seeks and starts. Every state change goes through
 * setState, which updates the session, the notification and foreground status, the noisy-audio
 * receiver, the wake and wifi locks, the idle shutdown timer and a broadcast to a configured
 * receiver. Session callbacks, media buttons and notification actions all lead into play, pause,
 * seekTo, the skips and stop.
 */
package com.dranerex.kitchensink.audio;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.RatingCompat;
import android.support.v4.media.session.MediaButtonReceiver;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.app.NotificationCompat;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.dranerex.kitchensink.ResourceIds;
import com.dranerex.kitchensink.albumart.FetchAlbumArtTask;
import com.dranerex.kitchensink.callbacks.BackgroundTask;
import com.dranerex.kitchensink.diagnostics.CrashReporter;
import com.dranerex.kitchensink.diagnostics.DebugLog;

import java.util.List;

/**
 * The service is the listener for every player callback and for the player's prepare timeout, and
 * it passes itself as the PlaybackController when it creates the audio focus manager, so all these
 * events act on the shared state held in this one instance.
 */
public class PodcastAudioService extends MediaBrowserServiceCompat implements
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, PlaybackController,
        CommandTrackingMediaPlayer.TimeoutListener {

    private final static String MEDIA_SESSION_TAG = "RBAKitchenSink";

    private final static String TAG = "RBAKitchenSink";

    /**
     * The playback and error notifications use different ids, so posting or refreshing the
     * playback notification never replaces an error notice that is showing.
     */
    private final static int NOTIFICATION_ID_PLAYBACK = 1023132;
    private final static int NOTIFICATION_ID_ERROR = 231310512;

    /**
     * A Handler made with no arguments binds to the looper of the thread that builds the service,
     * which is the main thread. The poller, the buffer-seek check and the shutdown timer all run
     * on it.
     */
    private Handler handler = new Handler();
    private WifiManager.WifiLock wifiLock;
    private PowerManager.WakeLock wakeLock;
    /**
     * The player records the last command it was given, which play() checks for "reset", and it
     * arms and cancels the prepare timeout that calls onTimeout.
     */
    private CommandTrackingMediaPlayer player;

    private NotificationManagerCompat notificationManager;
    private MediaSessionCompat mediaSession;
    private PlaybackStateCompat.Builder playbackStateBuilder;
    private ComponentName sessionActivity;

    /**
     * Position seen at the previous poll. A position unchanged since then means playback has
     * stalled.
     */
    private long lastPosition;
    private TrackMetadata currentTrack;
    /**
     * Start position in ms for the current track, already passed through clampOffset. A value of 0
     * makes onPrepared start at once without seeking.
     */
    private int seekOffset = 0;
    /**
     * Read only in onPrepared's branch for a nonzero offset without forced buffering, and cleared
     * there after use.
     */
    private boolean startPaused;
    /**
     * A value of 0 makes updateForeground fetch album art before going to the foreground. The art
     * callback replaces the value.
     */
    private int notificationColor;
    private int notificationIconRes;
    private int errorIconRes;
    private int defaultArtRes;
    /**
     * Class name of a receiver in this package that gets state broadcasts. A null or empty value
     * turns the broadcasts off.
     */
    private String trackStateReceiver;
    /**
     * Counts playing polls since the last periodic broadcast in tickPlaybackState.
     */
    private int progressTicks;
    /**
     * Latest buffered percentage (0–100) reported by the player's buffering listener. It is
     * compared against bufferSeekPercent.
     */
    private int bufferedPercent = 0;
    private int bufferSeekPercent;
    // Set when restarting with forced buffering; onPrepared then waits until the buffer
    // passes the seek offset before seeking and starting playback.
    private boolean forcedBuffering;
    private AudioFocusManager audioFocus;

    // True once startForeground has been called with the playback notification.
    private boolean isForeground;

    // The time at which onPrepared was called by the media player - an onCompletion within a
    // second of it is treated as a suspected ProtocolException and retried with forced buffering.
    private long preparedTime;

    /**
     * Written only inside the synchronized setState but read without a lock through
     * getPlaybackState. Being volatile, every thread sees the latest value.
     */
    private volatile PlaybackState state = PlaybackState.IDLE;

    /**
     * Holds the deferred seek of a forced-buffering restart. It seeks and starts only after the
     * player has buffered beyond the target percentage.
     */
    private final Runnable bufferSeekRunnable = new Runnable() {
        @Override
        public void run() {
            DebugLog.broadcastLog(PodcastAudioService.this, 1, TAG,
                    "LAS: buffering to seek: " + bufferedPercent + "/" + bufferSeekPercent + "%");
            // The test is strictly greater. With a target of 26, a buffer at 26% keeps waiting and
            // a buffer at 27% seeks.
            if (bufferedPercent > bufferSeekPercent) {
                DebugLog.broadcastLog(PodcastAudioService.this, 1, TAG,
                        "LAS: seeking to: " + seekOffset);
                player.seekTo(seekOffset);
                player.start();
                setState(PlaybackState.PLAYING);
            } else {
                // Rechecks every 100 ms until the buffer passes the target. The recheck is this
                // runnable itself, so cancelBufferSeek stops the chain.
                handler.postDelayed(this, 100);
            }
        }
    };

    /**
     * Posted ten minutes after entering PAUSED, IDLE or ERROR, and removed on entering any active
     * state. It stops the service only if playback is still not active when it fires.
     */
    private final Runnable shutdownRunnable = new Runnable() {
        @Override
        public void run() {
            DebugLog.broadcastLog(PodcastAudioService.this, 1, TAG,
                    "LAS: shutdown runnable check on service at: " + PodcastAudioService.this);
            if (isActive()) {
                DebugLog.broadcastLog(PodcastAudioService.this, 1, TAG,
                        "LAS: can't shutdown audio service, playstate is: " + getPlaybackState());
            } else {
                DebugLog.broadcastLog(PodcastAudioService.this, 1, TAG,
                        "LAS: shutting down after 10 minutes, current state is: " + getPlaybackState());
                forceStop();
            }
        }
    };

    /**
     * Runs every 500 ms once onPrepared posts it. It infers buffering from a frozen position and
     * infers the end of buffering from a moving one, so the session state follows the stream
     * without a player callback for stalls.
     */
    private final Runnable positionPoller = new Runnable() {
        @Override
        public void run() {
            if (isActive()) {
                long position = getPosition();
                if (lastPosition == position && getPlaybackState() == PlaybackState.PLAYING) {
                    setState(PlaybackState.BUFFERING);
                } else if (lastPosition != position && getPlaybackState() == PlaybackState.BUFFERING) {
                    setState(PlaybackState.PLAYING);
                }
                lastPosition = position;
                tickPlaybackState();
            }
            // The repost happens even when playback is not active. The chain ends only when
            // removeCallbacks is called, which happens in resetPlayer, releasePlayer,
            // restartWithBuffering, onTimeout and setState's idle branch.
            handler.postDelayed(this, 500);
        }
    };

    /**
     * Registered only while playback is active. pause() acts only from PLAYING, so a noisy event
     * while buffering leaves the state unchanged.
     */
    private BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            pause();
        }
    };

    /**
     * Registered in onCreate and unregistered in onDestroy, so it listens for the whole life of
     * the service. Of the commands in the broadcast, only "pause" is acted on.
     */
    BroadcastReceiver musicCommandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if ("com.android.music.musicservicecommand".equals(intent.getAction()) &&
                    "pause".equals(intent.getStringExtra("command"))) {
                DebugLog.broadcastLog(PodcastAudioService.this, 1, TAG,
                        "LAS: Broadcast action received: " + intent.getStringExtra("command") +
                        " on: " + PodcastAudioService.this);
                pause();
            }
        }
    };

    // Re-broadcasts the playback state on every 20th poll while playing.
    private void tickPlaybackState() {
        if (getPlaybackState() == PlaybackState.PLAYING) {
            // The counter climbs from 0 to 20 and the broadcast happens on the poll after that.
            // That is the 21st playing poll since a reset, or about 10.5 seconds at 500 ms per
            // poll.
            if (progressTicks == 20) {
                broadcastPlaybackState(buildPlaybackStateCompat().build());
                progressTicks = 0;
            } else {
                progressTicks++;
            }
        }
    }

    public boolean isBuffering() {
        return getPlaybackState() == PlaybackState.BUFFERING;
    }

    /**
     * These are the states in which setState keeps the service in the foreground, holds the locks
     * and cancels the shutdown timer.
     */
    public boolean isActive() {
        return getPlaybackState() == PlaybackState.PLAYING ||
                getPlaybackState() == PlaybackState.RETRY_WAIT ||
                getPlaybackState() == PlaybackState.BUFFERING;
    }

    public boolean isPlayingOrPaused() {
        return (getPlaybackState() == PlaybackState.PLAYING ||
                getPlaybackState() == PlaybackState.PAUSED);
    }

    @Override
    public void pause() {
        // The state is set before the player pauses, so the broadcast and the session state built
        // in setState already report PAUSED.
        if (getPlaybackState() == PlaybackState.PLAYING) {
            setState(PlaybackState.PAUSED);
            player.pause();
        }
    }

    /**
     * Only stores the target and posts the check. The runnable then reposts itself until the
     * target is reached or cancelBufferSeek removes it.
     */
    private void waitForBuffer(int percent) {
        bufferSeekPercent = percent;
        handler.post(bufferSeekRunnable);
    }

    protected void forceStop() {
        DebugLog.broadcastLog(this, 1, TAG,
                "LAS: AudioService is force stopping: " + this);
        // Nothing happens when no player exists. Otherwise the error listener is removed before
        // the reset, so no later player error reaches onError. stopSelf then leads to onDestroy,
        // which releases the player and the session.
        if (player != null) {
            setState(PlaybackState.IDLE);
            player.setOnErrorListener(null);
            player.reset();
            stopSelf();
        }
    }

    /**
     * Keeps the offset when the duration is unknown (0) or the offset is at least 5 s before the
     * end, and otherwise restarts from 0. With a duration of 60000, an offset of 54000 gives 59000
     * < 60000 and is kept, while 56000 gives 61000 and becomes 0.
     */
    private int clampOffset(int offset, TrackMetadata track) {
        if (track.getDuration() == 0 || (offset + 5000 < track.getDuration())) {
            return offset;
        }
        return 0;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        long position = getPosition();
        // A completion within the last 5 s is taken as a real end. With a duration of 1800000, a
        // position of 1797000 is above 1795000, so the state goes to IDLE. The duration comes from
        // currentTrack, which setState refreshes from the player on entering PLAYING.
        if (position > getTrackDuration() - 5000) {
            DebugLog.broadcastLog(this, 1, TAG,
                    "LAS: onCompletion triggered, state: " + getPlaybackState() + " last command " +
                            player.getLastCommand());
            setState(PlaybackState.IDLE);
        } else {
            DebugLog.broadcastLog(this, 0, TAG,
                    "LAS: onCompletion triggered while not finished!");
            // An early completion less than a second after onPrepared leads to a restart of the
            // same track at the same seekOffset, with forced buffering. Any later early completion
            // is reported as an error.
            if (System.currentTimeMillis() - preparedTime < 1000) {
                DebugLog.broadcastLog(this, 1, TAG,
                        "LAS: java.net.ProtocolException suspected, retrying with forced buffering");
                restartWithBuffering();
            } else {
                // Reported through onError, so the user sees the default error text with this code
                // appended.
                onError(mp, 9001, 0);
            }
        }
    }

    /**
     * The session must exist before the player, because setupMediaSession also registers the
     * session token with the browser service. The crash reporter is registered only when its
     * configured id string is non-empty.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = NotificationManagerCompat.from(this);
        setupMediaSession();
        setupPlayer();
        if (!TextUtils.isEmpty(getString(ResourceIds.StringResources.config_hockeyapp_id))) {
            CrashReporter.register(this, getString(ResourceIds.StringResources.config_hockeyapp_id));
        }
        registerReceiver(musicCommandReceiver, new IntentFilter("com.android.music.musicservicecommand"));
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // This code is passed over entirely: no state change and no notification. The method still
        // returns true for it.
        if (what != -38) {
            DebugLog.broadcastLog(this, 1, TAG,
                    "LAS: onError triggerd, state: " + getPlaybackState() + " last command " +
                    player.getLastCommand());
            DebugLog.broadcastLog(this, 1, TAG, "playback error: " + what + ":" + extra);
            setState(PlaybackState.ERROR);
            // The default text is the resource string followed by what:extra. Only
            // MEDIA_ERROR_TIMED_OUT, which onTimeout passes, replaces it with a fixed message.
            String msg = getString(ResourceIds.StringResources.error_playback_default) + what + ":" + extra;
            switch (what) {
                case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                    msg = "Connection Timed Out";
                    break;
                default:
                    break;
            }
            showError(msg);
        }
        // Returning true tells MediaPlayer the error was handled, so it does not go on to call
        // onCompletion for the same failure.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // releasePlayer also removes the position poller. The music-command receiver from onCreate
        // is unregistered here to match.
        releasePlayer();
        if (mediaSession != null) {
            mediaSession.release();
        }
        unregisterReceiver(musicCommandReceiver);
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        DebugLog.broadcastLog(this, 1, TAG,
                "onInfo triggered: " + what + ":" + extra);
        // Info events are only logged. Returning false leaves them marked as unhandled.
        return false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start intent goes to the session first, so media-button intents reach the session
        // callback's onMediaButtonEvent. Only the start action below reconfigures and starts
        // playback.
        MediaButtonReceiver.handleIntent(mediaSession, intent);

        if (intent != null && "action_start_playing".equals(intent.getAction())) {
            int startOffset = intent.getIntExtra("extra_start_offset", 0);
            TrackMetadata track = intent.getParcelableExtra("extra_audio_track");
            // Each start intent replaces all styling fields. A missing color extra gives 0, which
            // makes updateForeground load album art before the service goes to the foreground.
            notificationColor = intent.getIntExtra("extra_notification_bg_color", 0);
            notificationIconRes = intent.getIntExtra("extra_notification_icon_res",
                    android.R.drawable.ic_media_play);
            errorIconRes = intent.getIntExtra("extra_notification_error_icon_res",
                    android.R.drawable.ic_dialog_alert);
            defaultArtRes = intent.getIntExtra("extra_default_album_art_res_id",
                    android.R.drawable.ic_media_play);
            trackStateReceiver = intent.getStringExtra("extra_track_state_receiver");
            // sessionActivity must be set before createSessionIntent runs, because the session's
            // launch intent is built from it.
            sessionActivity = new ComponentName(
                    intent.getStringExtra("extra_session_activity_package"),
                    intent.getStringExtra("extra_session_activity"));
            startPaused = intent.getBooleanExtra("extra_start_paused", false);

            createSessionIntent();
            startPlaying(track, startOffset);
        }
        // START_NOT_STICKY, so the system does not recreate the service with an empty intent after
        // killing it.
        return START_NOT_STICKY;
    }

    @Override
    public MediaBrowserServiceCompat.BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        // Every client gets a root named after the app, whatever its package or uid. No hints or
        // extras are checked.
        return new MediaBrowserServiceCompat.BrowserRoot(getString(ResourceIds.StringResources.app_name), null);
    }

    @Override
    public void onLoadChildren(String parentId, MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result) {
        // The result is sent at once with null instead of a list, so browsing shows no children.
        result.sendResult(null);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Records the time the onCompletion check compares against, to tell a failed stream from a
        // finished one.
        preparedTime = System.currentTimeMillis();
        DebugLog.broadcastLog(this, 1, TAG,
                "LAS: onPrepared completed, calling MediaPlayer.start");
        // The prepare timeout is cancelled first, so a slow seek or buffer wait that follows
        // cannot trigger onTimeout.
        player.cancelTimeout();
        handler.post(positionPoller);
        if (seekOffset != 0) {
            if (forcedBuffering) {
                // The target is the offset's share of the duration plus one point. An offset of
                // 600000 in a 2400000 track gives 25 + 1 = 26, so the seek waits until more than
                // 26% is buffered. The flag is cleared so that a later prepare seeks at once.
                waitForBuffer((int) ((float) seekOffset / currentTrack.getDuration() * 100) + 1);
                forcedBuffering = false;
            } else {
                player.seekTo(seekOffset);
                if (startPaused) {
                    setState(PlaybackState.PAUSED);
                    startPaused = false;
                } else {
                    player.start();
                    setState(PlaybackState.PLAYING);
                }
            }
        } else {
            // With no offset, playback starts immediately, and startPaused is not read on this
            // path.
            player.start();
            setState(PlaybackState.PLAYING);
        }
    }

    @Override
    public void resume() {
        // Only a paused player resumes. Resume calls in any other state do nothing.
        if (getPlaybackState() == PlaybackState.PAUSED) {
            play();
        }
    }

    /**
     * Starts the player from PAUSED, or from IDLE after a track ended, but not once a stop has
     * reset the player or an error left it without a prepared source. Media session onPlay uses
     * this path.
     */
    public void play() {
        if (getPlaybackState() == PlaybackState.PAUSED || (getPlaybackState() == PlaybackState.IDLE
                && !"reset".equals(player.getLastCommand()))) {
            player.start();
            setState(PlaybackState.PLAYING);
        }
    }

    /**
     * Posted under its own id with auto-cancel, so the notice stays after the service leaves the
     * foreground and disappears once tapped.
     */
    private void showError(String errorMsg) {
        Notification n = buildErrorNotification(errorMsg);
        notificationManager.notify(NOTIFICATION_ID_ERROR, n);
    }

    private void scheduleShutdown() {
        // The pending check is removed first, so each idle-type state change restarts the full
        // 600000 ms, which is ten minutes.
        handler.removeCallbacks(shutdownRunnable);
        handler.postDelayed(shutdownRunnable, 600000);
    }

    private void cancelShutdown() {
        handler.removeCallbacks(shutdownRunnable);
    }

    public long getTrackDuration() {
        // Read from the track, not from the player. currentTrack must be non-null, which holds
        // only once startPlaying has set a track.
        return currentTrack.getDuration();
    }

    @Override
    public PlaybackState getPlaybackState() {
        return state;
    }

    public long getPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public void duck() {
        // Ducking is handled by a full pause, so a duck request while PLAYING behaves like pause()
        // and has no effect in any other state.
        pause();
    }

    private void setupPlayer() {
        // Any previous player is released and its poller removed before the new one replaces it.
        releasePlayer();
        player = new CommandTrackingMediaPlayer(this);
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setLooping(false);
        // On API 21 and later the attributes mark the audio as media usage with speech content.
        // Older versions rely on the music stream type set above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build();
            player.setAudioAttributes(attributes);
        }
        player.setOnPreparedListener(this);
        player.setOnInfoListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        // Only records the percentage. bufferSeekRunnable polls this value instead of being driven
        // by the callback.
        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                bufferedPercent = percent;
            }
        });
    }

    @Override
    public void onTimeout() {
        DebugLog.broadcastLog(this, 1, TAG, "LAS: MediaPlayer onPrepared forced timeout");
        // The player is reset and the poller stopped before reporting, so onError's
        // MEDIA_ERROR_TIMED_OUT branch shows "Connection Timed Out".
        player.cancelTimeout();
        cancelBufferSeek();
        handler.removeCallbacks(positionPoller);
        player.reset();
        // The player is passed as the source player, as MediaPlayer would pass it.
        onError(player, MediaPlayer.MEDIA_ERROR_TIMED_OUT, 0);
    }

    /**
     * The session and its callback are created only once, but the state builder is replaced on
     * every call. The session token is published so media browser clients can connect to this
     * session.
     */
    public void setupMediaSession() {
        if (mediaSession == null) {
            mediaSession = new MediaSessionCompat(this, MEDIA_SESSION_TAG);
            mediaSession.setCallback(new MediaSessionCompat.Callback() {

                @Override
                public void onCommand(String action, Bundle extras, ResultReceiver cb) {
                    DebugLog.broadcastLog(PodcastAudioService.this, 1, TAG,
                            "LAS: MediaSessionCallback: onCommand: " + action);
                    if ("command_skip_to_end".equals(action)) {
                        // The seek then also requires PLAYING or PAUSED, so this takes effect only
                        // while PLAYING. It moves to getDurationMs(), the end of the track as the
                        // player reports it.
                        if (isActive()) {
                            seekTo(getDurationMs());
                        }
                    } else if ("command_refresh_playstate".equals(action)) {
                        updatePlaybackState();
                    } else if ("command_stop".equals(action)) {
                        stop();
                    }
                }

                @Override
                public void onPlay() {
                    DebugLog.broadcastLog(PodcastAudioService.this, 1, TAG,
                            "LAS: MediaSessionCallback: onPlay");
                    play();
                }

                // Playing by media id, search or URI is not supported. These callbacks only log.
                @Override
                public void onPlayFromMediaId(String mediaId, Bundle extras) {
                    DebugLog.broadcastLog(PodcastAudioService.this, 1, TAG,
                            "LAS: MediaSessionCallback: onPlayFromMediaId");
                }

                @Override
                public void onPlayFromSearch(String query, Bundle extras) {
                    DebugLog.broadcastLog(PodcastAudioService.this, 1, TAG,
                            "LAS: MediaSessionCallback: onPlayFromSearch");
                }

                @Override
                public void onPlayFromUri(Uri uri, Bundle extras) {
                    DebugLog.broadcastLog(PodcastAudioService.this, 1, TAG,
                            "LAS: MediaSessionCallback: onPlayFromUri");
                }

                @Override
                public void onSkipToQueueItem(long id) {
                    DebugLog.broadcastLog(PodcastAudioService.this, 1, TAG,
                            "LAS: MediaSessionCallback: onSkipToQueueItem");
                }

                @Override
                public void onPause() {
                    DebugLog.broadcastLog(PodcastAudioService.this, 1, TAG,
                            "LAS: MediaSessionCallback: onPause");
                    pause();
                }

                @Override
                public void onSkipToNext() {
                    // Next and previous, like fast-forward and rewind, move within the current
                    // track by 30 s forward and 10 s back instead of changing tracks.
                    skipForward();
                    DebugLog.broadcastLog(PodcastAudioService.this, 1, TAG,
                            "LAS: MediaSessionCallback: onSkipToNext");
                }

                @Override
                public void onSkipToPrevious() {
                    skipBack();
                    DebugLog.broadcastLog(PodcastAudioService.this, 1, TAG,
                            "LAS: MediaSessionCallback: onSkipToPrevious");
                }

                @Override
                public void onFastForward() {
                    skipForward();
                    DebugLog.broadcastLog(PodcastAudioService.this, 1, TAG,
                            "LAS: MediaSessionCallback: onFastForward");
                }

                @Override
                public void onRewind() {
                    skipBack();
                    DebugLog.broadcastLog(PodcastAudioService.this, 1, TAG,
                            "LAS: MediaSessionCallback: onRewind");
                }

                @Override
                public void onStop() {
                    stop();
                    DebugLog.broadcastLog(PodcastAudioService.this, 1, TAG,
                            "LAS: MediaSessionCallback: onStop");
                }

                @Override
                public void onSeekTo(long pos) {
                    DebugLog.broadcastLog(PodcastAudioService.this, 1, TAG,
                            "LAS: MediaSessionCallback: onSeekTo");
                    seekTo((int) pos);
                }

                @Override
                public void onSetRating(RatingCompat rating) {
                    DebugLog.broadcastLog(PodcastAudioService.this, 1, TAG,
                            "LAS: MediaSessionCallback: onSetRating");
                }

                @Override
                public void onCustomAction(String action, Bundle extras) {
                    DebugLog.broadcastLog(PodcastAudioService.this, 1, TAG,
                            "LAS: MediaSessionCallback: onCustomAction");
                }

                @Override
                public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
                    // Anything other than key-up counts, so each press acts once on its down
                    // event.
                    KeyEvent ke = (KeyEvent) mediaButtonEvent.getExtras().get(Intent.EXTRA_KEY_EVENT);
                    if (ke != null && ke.getAction() != KeyEvent.ACTION_UP) {
                        int code = ke.getKeyCode();
                        DebugLog.broadcastLog(PodcastAudioService.this, 1, TAG,
                                "LAS: received headset button press: " + code);
                        switch (code) {
                            case KeyEvent.KEYCODE_MEDIA_PLAY:
                            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                            case KeyEvent.KEYCODE_HEADSETHOOK:
                                // The dedicated play key only resumes and the pause key only pauses.
                                if (getPlaybackState() == PlaybackState.PAUSED && code != KeyEvent.KEYCODE_MEDIA_PAUSE) {
                                    play();
                                } else if (getPlaybackState() == PlaybackState.PLAYING && code != KeyEvent.KEYCODE_MEDIA_PLAY) {
                                    pause();
                                }
                                break;
                            case KeyEvent.KEYCODE_MEDIA_NEXT:
                                skipForward();
                                break;
                            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                                skipBack();
                                break;
                            case KeyEvent.KEYCODE_MEDIA_STOP:
                                stop();
                                break;
                            default:
                                break;
                        }
                    }
                    // Always returns true, so the default media-button handling never runs after
                    // this handler, even for keys not listed.
                    return true;
                }
            });
            // These flags let the session receive media buttons and transport controls from the
            // system and other apps.
            mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS
                    | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
            setSessionToken(mediaSession.getSessionToken());
        }
        playbackStateBuilder = new PlaybackStateCompat.Builder();
    }

    private void updateForeground() {
        if (isActive()) {
            // Without a color or artwork, album art is fetched first. Its success callback sets
            // both and calls this method again, which then goes to the foreground if playback is
            // still active.
            if (notificationColor == 0 || currentTrack.getArtwork() == null) {
                loadAlbumArt(currentTrack);
            } else {
                // Set before startForeground so that refreshNotification starts reposting the
                // playback notification on later state changes.
                isForeground = true;
                startForeground(NOTIFICATION_ID_PLAYBACK, buildPlaybackNotification());
            }
        }
    }

    private void loadAlbumArt(final TrackMetadata track) {
        // The fetch falls back to a dark background color. Success stores the color and bitmap on
        // the track and republishes the metadata, so the session shows the art.
        FetchAlbumArtTask task = new FetchAlbumArtTask(this, track.getArtworkUrl(),
                android.R.color.background_dark);
        task.load(
                new BackgroundTask.ValueCallback<FetchAlbumArtTask.AlbumArtResult>() {
                    @Override
                    public void accept(FetchAlbumArtTask.AlbumArtResult result) {
                        notificationColor = result.color;
                        currentTrack.setArtwork(result.bitmap);
                        updateMetadata(currentTrack);
                        updateForeground();
                    }
                }, new BackgroundTask.ResultCallback<Void>() {
                    @Override
                    public void onResult(Void aVoid) {
                        // On failure the track gets the default art resource and the dark color,
                        // and the failure is logged.
                        notificationColor = android.R.color.background_dark;
                        currentTrack.setArtwork(BitmapFactory.decodeResource(PodcastAudioService.this.getResources(), defaultArtRes));
                        DebugLog.broadcastLog(PodcastAudioService.this, 0, TAG,
                                "LAS: error initializing album art");
                    }
                });
    }

    private void prepareTrack(TrackMetadata track) {
        try {
            DebugLog.broadcastLog(this, 1, TAG,
                    "LAS: setting datasource: " + track.getMediaUrl(this));
            // The data source URL comes from the track. Preparing is asynchronous and ends in
            // onPrepared or onError.
            player.setDataSource(track.getMediaUrl(this));
            // The service is given as the timeout listener with 60000 ms. setState(BUFFERING)
            // below calls scheduleTimeout, and onPrepared or any non-buffering state cancels it.
            player.setTimeout(this, 60 * 1000);
            player.prepareAsync();
            // The state changes only after prepareAsync returns. If any step throws, the exception
            // is only logged and the state stays as it was, normally IDLE after the stop in
            // startPlaying.
            setState(PlaybackState.BUFFERING);
        } catch (Exception e) {
            DebugLog.broadcastLog(this, 0, TAG,
                    "Error preparing audio track", e);
        }
    }

    /**
     * Called on each entry into an active state. unregisterNoisyReceiver undoes it on entering any
     * idle-type state or PAUSED.
     */
    private void registerNoisyReceiver() {
        DebugLog.broadcastLog(this, 1, TAG,
                "LAS: register noisy receiver");
        IntentFilter filter = new IntentFilter(
                AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        registerReceiver(noisyReceiver, filter);
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
        }
        handler.removeCallbacks(positionPoller);
    }

    private boolean requestAudioFocus() {
        // Created lazily on the first start. The service passes itself as the PlaybackController,
        // so focus changes reach its methods.
        if (audioFocus == null) {
            audioFocus = new AudioFocusManager(this,
                    (AudioManager) getSystemService(Context.AUDIO_SERVICE),
                    this);
        }
        return audioFocus.requestFocus();
    }

    private void releaseLocks() {
        DebugLog.broadcastLog(this, 1, TAG,
                "LAS: releasing wifi/wake locks");
        // The isHeld checks make repeated releases on IDLE or ERROR harmless.
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    private void acquireLocks() {
        DebugLog.broadcastLog(this, 1, TAG,
                "LAS: acquiring wifi and wake locks");
        if (wifiLock == null) {
            WifiManager mgr = (WifiManager)
                    getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // Both locks are non-reference-counted, so the acquires from repeated active-state
            // changes leave one hold, and a single release frees it.
            wifiLock = mgr.createWifiLock(WifiManager.WIFI_MODE_FULL, "podcastguru_wifi_lock");
            wifiLock.setReferenceCounted(false);
        }
        if (!wifiLock.isHeld()) {
            wifiLock.acquire();
        }
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "podcastguru_wake_lock");
            wakeLock.setReferenceCounted(false);
        }
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    /**
     * Updates only the session. Unlike setState, it sends no broadcast and changes neither the
     * notification nor the locks.
     */
    private void updatePlaybackState() {
        mediaSession.setPlaybackState(buildPlaybackStateCompat().build());
    }

    /**
     * Pending seeks and polls are cancelled before the reset, so no runnable touches the player
     * after it is reset. The recorded "reset" command then blocks play() from restarting in IDLE.
     */
    private void resetPlayer() {
        cancelBufferSeek();
        setState(PlaybackState.IDLE);
        handler.removeCallbacks(positionPoller);
        player.reset();
    }

    /**
     * Keeps currentTrack and seekOffset and prepares the track again, so onPrepared takes the
     * forced-buffering branch. isForeground is cleared, so notification refreshes stop until
     * updateForeground starts the foreground again.
     */
    private void restartWithBuffering() {
        forcedBuffering = true;
        DebugLog.broadcastLog(this, 1, TAG,
                "LAS: restartPlayingForcedBuffering: " + currentTrack.getSource() + "/"
                    + currentTrack.getTitle() + " at offset: " + seekOffset);
        cancelBufferSeek();
        handler.removeCallbacks(positionPoller);
        player.reset();
        isForeground = false;
        prepareTrack(currentTrack);
    }

    public void seekTo(int position) {
        // Valid only while PLAYING or PAUSED and within 0..duration. getDurationMs returns 0 when
        // the player's duration is outside its range, and then only a seek to 0 passes.
        if (position >= 0 && position <= getDurationMs() && isPlayingOrPaused()) {
            DebugLog.broadcastLog(this, 1, TAG,
                    "LAS: seeking to position: " + position);
            player.seekTo(position);
            updatePlaybackState();
        }
    }

    public synchronized void setState(PlaybackState newState) {
        // UNKNOWN and repeats of the current state are ignored, so every step below runs once per
        // actual transition.
        if (newState == PlaybackState.UNKNOWN || state == newState) {
            return;
        }
        DebugLog.broadcastLog(this, 1, TAG,
                "LAS: play state changing from " + state + " to " + newState);
        state = newState;

        // Built after the field is updated, so the session and broadcast receive the new state
        // with the current position.
        PlaybackStateCompat playbackStateCompat = buildPlaybackStateCompat().build();

        // On each entry into PLAYING, the player's valid duration replaces the track's stored
        // duration and the session metadata is republished.
        if (state == PlaybackState.PLAYING && getDurationMs() != 0) {
            currentTrack.setDuration(getDurationMs());
            updateMetadata(currentTrack);
        }

        // The timeout is armed on every entry into BUFFERING, including a stall found by the
        // position poller. A stall longer than the timeout therefore ends in onTimeout.
        if (state == PlaybackState.BUFFERING) {
            player.scheduleTimeout();
        } else {
            player.cancelTimeout();
        }

        switch (state) {
            case IDLE:
            case ERROR:
            case UNKNOWN:
                unregisterNoisyReceiver();
                // stopForeground(true) also removes the playback notification. PAUSED below uses
                // false, which leaves the refreshed notification showing but lets the system
                // dismiss or stop the service.
                stopForeground(true);
                break;
            case PAUSED:
                refreshNotification();
                stopForeground(false);
                unregisterNoisyReceiver();
                break;
            case PLAYING:
            case BUFFERING:
            case RETRY_WAIT:
                refreshNotification();
                registerNoisyReceiver();
                mediaSession.setActive(true);
                updateForeground();
                break;
            default:
                break;
        }

        switch (state) {
            case PAUSED:
            case IDLE:
            case ERROR:
            case UNKNOWN:
                scheduleShutdown();
                break;
            default:
                cancelShutdown();
                break;
        }

        // PAUSED is in neither group, so any locks held while playing stay held through a pause
        // until IDLE or ERROR.
        switch (state) {
            case PLAYING:
            case BUFFERING:
            case RETRY_WAIT:
                acquireLocks();
                break;
            case IDLE:
            case ERROR:
            case UNKNOWN:
                releaseLocks();
                break;
            default:
                break;
        }

        switch (state) {
            case IDLE:
            case ERROR:
            case UNKNOWN:
                // In the idle-type states the poller stops, focus is given up and the session goes
                // inactive. RETRY_WAIT and PAUSED keep all three.
                handler.removeCallbacks(positionPoller);
                audioFocus.abandonFocus();
                mediaSession.setActive(false);
                break;
            default:
                break;
        }

        // Every state that passes the first check falls into this case, so each transition is
        // broadcast.
        switch (state) {
            case PLAYING:
            case PAUSED:
            case BUFFERING:
            case RETRY_WAIT:
            case IDLE:
            case ERROR:
            case UNKNOWN:
                broadcastPlaybackState(playbackStateCompat);
                break;
            default:
                break;
        }

        mediaSession.setPlaybackState(playbackStateCompat);
    }

    private void createSessionIntent() {
        Intent sessionIntent = new Intent();
        sessionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sessionIntent.putExtra("extra_flag_launch_nowplaying", true);
        // The pending intent opens the configured activity with the now-playing flag.
        // FLAG_UPDATE_CURRENT with request code 0 replaces the extras of any earlier intent
        // instead of creating a second one.
        sessionIntent.setComponent(sessionActivity);
        mediaSession.setSessionActivity(PendingIntent.getActivity(this, 0, sessionIntent, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    private void broadcastPlaybackState(PlaybackStateCompat state) {
        if (!TextUtils.isEmpty(trackStateReceiver)) {
            // A ComponentName built from this context targets a class in this app's own package,
            // so the broadcast is explicit. Send failures are logged and not rethrown.
            ComponentName receiver = new ComponentName(this, trackStateReceiver);
            Intent bcast = new Intent();
            bcast.putExtra("extra_playback_state_compat", state);
            // currentTrack must be non-null here, because its guid and duration are read
            // unconditionally.
            bcast.putExtra("extra_track_guid", currentTrack.getGuid());
            bcast.putExtra("extra_track_duration", getTrackDuration());
            bcast.setComponent(receiver);
            try {
                sendBroadcast(bcast);
            } catch (Exception e) {
                DebugLog.logDebug(TAG, "Problem sending broadcast", e);
            }
        }
    }

    private void skipBack() {
        // Moves 10 s back, clamped to the start. A position of 4000 gives -6000, which becomes 0.
        int newOffset = (int) getPosition() - 10000;
        if (newOffset < 0) {
            newOffset = 0;
        }
        seekTo(newOffset);
    }

    private void skipForward() {
        long newOffset = getPosition() + 30000;
        // Moves 30 s forward only if the target is within the duration. Otherwise nothing happens,
        // which includes whenever getDurationMs() returns 0 (unknown duration).
        if (newOffset <= getDurationMs()) {
            seekTo((int) newOffset);
        }
    }

    public void startPlaying(TrackMetadata track, int offset) {
        // The offset is clamped against the new track before stop() resets the old one.
        seekOffset = clampOffset(offset, track);
        DebugLog.broadcastLog(this, 1, TAG,
                "LAS: startPlaying: " + track.getSource() + "/"
                    + track.getTitle() + " at offset: " + seekOffset);
        stop();
        // When focus is refused, the previous track has already been stopped, and currentTrack and
        // the state stay as stop() left them.
        if (!requestAudioFocus()) {
            DebugLog.broadcastLog(this, 1, TAG,
                    "LAS: failed to acquire audio focus");
        } else {
            isForeground = false;
            currentTrack = track;
            updateMetadata(currentTrack);
            prepareTrack(track);
        }
    }

    public void stop() {
        DebugLog.broadcastLog(this, 1, TAG,
                "LocalAudioService::stop() was called.");

        // Does nothing before a track has been set. setState(IDLE) runs before resetPlayer, so its
        // broadcast still carries the position from before the reset. The IDLE set again inside
        // resetPlayer is then ignored.
        if (currentTrack != null) {
            setState(PlaybackState.IDLE);
            resetPlayer();
        }
    }

    private void cancelBufferSeek() {
        handler.removeCallbacks(bufferSeekRunnable);
    }

    private void unregisterNoisyReceiver() {
        try {
            unregisterReceiver(noisyReceiver);
        } catch (Exception e) {
        }
    }

    private int getDurationMs() {
        int duration = 0;
        // Returns 0 in IDLE and BUFFERING, where the player may have no prepared source. Otherwise
        // it accepts only values from 1 to 35,999,999 ms (under ten hours), and anything else
        // becomes 0.
        if (getPlaybackState() != PlaybackState.IDLE && getPlaybackState() != PlaybackState.BUFFERING) {
            duration = player.getDuration();
            if (duration > 0 && duration < 36000000) {
                // no-op
            } else {
                duration = 0;
            }
        }
        return duration;
    }

    private android.support.v4.app.NotificationCompat.Action createAction(int iconResId,
                                                   String title, int intentAction) {
        // Each button carries a media key code. The session callback's onMediaButtonEvent switches
        // on these same codes.
        return new android.support.v4.app.NotificationCompat.Action.Builder(iconResId, title,
                NotificationActions.mediaButtonPendingIntent(this, intentAction)).build();
    }

    private void refreshNotification() {
        // Does nothing until updateForeground has started the foreground, so no playback
        // notification is posted before that.
        if (isForeground) {
            notificationManager.notify(NOTIFICATION_ID_PLAYBACK, buildPlaybackNotification());
        }
    }

    private Notification buildErrorNotification(String errorMsg) {
        NotificationCompat.Builder b = new NotificationCompat.Builder(this);

        // Uses the current color and artwork, so currentTrack must be non-null when an error is
        // shown.
        b
                .setSmallIcon(errorIconRes)
                .setAutoCancel(true)
                .setContentText(errorMsg)
                .setContentTitle(getString(ResourceIds.StringResources.error_playback))
                .setColor(notificationColor)
                .setLargeIcon(currentTrack.getArtwork())
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        return b.build();
    }

    private Notification buildPlaybackNotification() {
        NotificationCompat.Builder b = NotificationActions.createNotificationBuilder(this, mediaSession);

        b
                .setSmallIcon(notificationIconRes)
                .setColor(notificationColor)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setDeleteIntent(NotificationActions.mediaButtonPendingIntent(
                        this, KeyEvent.KEYCODE_MEDIA_STOP));

        b.addAction(createAction(
                ResourceIds.DrawableResources.ic_rr,
                getString(ResourceIds.StringResources.skip_back),
                KeyEvent.KEYCODE_MEDIA_PREVIOUS));

        // The middle button shows stop while buffering, pause while otherwise active, and play in
        // every other state.
        if (isBuffering()) {
            b.addAction(createAction(
                    ResourceIds.DrawableResources.ic_stop,
                    getString(ResourceIds.StringResources.stop),
                    KeyEvent.KEYCODE_MEDIA_STOP));
        } else if (isActive()) {
            b.addAction(createAction(
                    ResourceIds.DrawableResources.ic_pause,
                    getString(ResourceIds.StringResources.pause),
                    KeyEvent.KEYCODE_MEDIA_PAUSE));
        } else {
            b.addAction(createAction(
                    ResourceIds.DrawableResources.ic_play,
                    getString(ResourceIds.StringResources.play),
                    KeyEvent.KEYCODE_MEDIA_PLAY));
        }

        b.addAction(createAction(
                ResourceIds.DrawableResources.ic_ff,
                getString(ResourceIds.StringResources.skip_forward),
                KeyEvent.KEYCODE_MEDIA_NEXT));

        // Take advantage of MediaStyle features
        b.setStyle(new NotificationCompat.MediaStyle()
                .setShowActionsInCompactView(new int[]{1})
                .setMediaSession(mediaSession.getSessionToken())
                .setCancelButtonIntent(NotificationActions.mediaButtonPendingIntent(this,
                        KeyEvent.KEYCODE_MEDIA_STOP))
                .setShowCancelButton(true));

        return b.build();
    }

    /**
     * The shared builder is updated in place. UNKNOWN matches no case and returns the builder with
     * its previous values. RETRY_WAIT and ERROR report position 0, and every case reports speed 1.
     */
    private PlaybackStateCompat.Builder buildPlaybackStateCompat() {
        switch (getPlaybackState()) {
            case PLAYING:
                playbackStateBuilder
                        .setState(PlaybackStateCompat.STATE_PLAYING,
                                getPosition(), 1, SystemClock.elapsedRealtime())
                        .setActions(PlaybackStateCompat.ACTION_PAUSE |
                                PlaybackStateCompat.ACTION_REWIND |
                                PlaybackStateCompat.ACTION_PLAY_PAUSE |
                                PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
                                PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS |
                                PlaybackStateCompat.ACTION_FAST_FORWARD);
                break;
            case BUFFERING:
                playbackStateBuilder
                        .setState(PlaybackStateCompat.STATE_BUFFERING,
                                getPosition(), 1, SystemClock.elapsedRealtime())
                        .setActions(PlaybackStateCompat.ACTION_STOP);
                break;
            case RETRY_WAIT:
                playbackStateBuilder
                        .setState(PlaybackStateCompat.STATE_CONNECTING,
                                0, 1, SystemClock.elapsedRealtime())
                        .setActions(PlaybackStateCompat.ACTION_STOP);
                break;
            case PAUSED:
                playbackStateBuilder
                        .setState(PlaybackStateCompat.STATE_PAUSED,
                                getPosition(), 1,
                                SystemClock.elapsedRealtime())
                        .setActions(PlaybackStateCompat.ACTION_PLAY |
                                PlaybackStateCompat.ACTION_REWIND |
                                PlaybackStateCompat.ACTION_PLAY_PAUSE |
                                PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
                                PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS |
                                PlaybackStateCompat.ACTION_FAST_FORWARD);
                break;
            case IDLE:
                // With no track yet, the state is NONE with no actions. Once a track exists, IDLE
                // is reported as STOPPED at the current position, and play is allowed.
                if (currentTrack == null) {
                    playbackStateBuilder
                            .setState(PlaybackStateCompat.STATE_NONE, 0, 1, SystemClock.elapsedRealtime());
                    playbackStateBuilder.setActions(0);
                } else {
                    playbackStateBuilder
                            .setState(PlaybackStateCompat.STATE_STOPPED,
                                    getPosition(), 1,
                                    SystemClock.elapsedRealtime())
                            .setActions(PlaybackStateCompat.ACTION_PLAY |
                                    PlaybackStateCompat.ACTION_REWIND |
                                    PlaybackStateCompat.ACTION_PLAY_PAUSE |
                                    PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
                                    PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS |
                                    PlaybackStateCompat.ACTION_FAST_FORWARD);
                }
                break;
            case ERROR:
                playbackStateBuilder
                        .setState(PlaybackStateCompat.STATE_ERROR,
                                0, 1, SystemClock.elapsedRealtime())
                        .setActions(0);
                break;
            default:
                break;
        }

        return playbackStateBuilder;

    }

    private void updateMetadata(TrackMetadata metadataTrack) {
        MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder();
        // The media id is the track's guid, and the artist is its source.
        metadataBuilder
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION,
                        metadataTrack.getDuration())
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID,
                        metadataTrack.getGuid())
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE,
                        metadataTrack.getTitle())
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST,
                        metadataTrack.getSource())
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI,
                        metadataTrack.getArtworkUrl())
                .putBitmap(MediaMetadataCompat.METADATA_KEY_ART,
                        metadataTrack.getArtwork());
        // Each call builds and sets a complete new metadata object, so fields are never merged
        // with earlier ones.
        mediaSession.setMetadata(metadataBuilder.build());
    }

}
