/*
 * Plays feed items in a bound Android service, either local downloads and streamed files through a
 * MediaPlayer or live streams through a MediaCodec decoder thread. playItem on the nested
 * PlaybackBinder is the single entry point: it takes audio focus, picks a data source and either
 * prepares the player asynchronously or starts the decoder thread, whose listeners then move the
 * play state. Two handler loops poll every 500 ms, one turning a stalled position into BUFFERING
 * and one pushing position and bitrate to registered FeedItemListeners. Failed live streams are
 * retried on the handler, and media buttons, audio focus, incoming calls and airplane mode all
 * pause, resume, seek or stop through the same binder methods.
 */
package com.vallanor.android.service;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.support.v4.media.RatingCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.vallanor.android.audio.TrackingMediaPlayer;
import com.vallanor.android.audio.shoutcast.ShoutcastHttpServer;
import com.vallanor.android.billing.DebugLog;
import com.vallanor.android.billing.Prefs;
import com.vallanor.android.dc.MainActivity;
import com.vallanor.android.dc.R;
import com.vallanor.android.dc.adapter.DroidCatcherFeedItem;
import com.vallanor.android.dc.base.AbstractAudioService;
import com.vallanor.android.dc.receivers.CallStateListener;
import com.vallanor.android.dc.util.StoragePaths;
import com.vallanor.android.feed.FeedItemStore;
import com.vallanor.android.feed.ProxyDatabase;
import com.vallanor.syndication.FeedItem;
import com.dranerex.kitchensink.diagnostics.NetworkDiagnostics;

import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.util.List;

public class PlaybackService extends AbstractAudioService {
    /**
     * Cached artwork for currentItem; playItem sets it to null so getAlbumArt decodes the new
     * item's resource on the next call.
     */
    private Bitmap mArtwork;
    private MediaSessionCompat mediaSession;
    /**
     * Replaced by createMediaPlayer after an error, so other code reads the field each time rather
     * than keeping its own reference.
     */
    private TrackingMediaPlayer mMediaPlayer;

    private DroidCatcherFeedItem currentItem;
    /**
     * True when the current item plays from its enclosure URL rather than a downloaded file; read
     * by isStreaming and the airplane-mode receiver.
     */
    private boolean mStreaming = false;
    /**
     * Percent buffered, 0 to 100, reported by getBufferPercent: set to 100 for local files and
     * otherwise updated by the player's buffering callback.
     */
    private int mBufferPercent = 0;
    /**
     * Player position seen on the previous bufferWatcher tick; playItem zeroes it so the first
     * tick of a new item compares against 0.
     */
    private int mLastPosition = 0;
    /**
     * Target of the last seek, returned by getPosition until the player reports a position
     * different from mSeekBase.
     */
    private int mSeekPosition = 0;
    /**
     * Player position captured just before the last seek; 0 together with mSeekPosition when no
     * seek is pending.
     */
    private int mSeekBase = 0;
    /**
     * Offset in ms that onPrepared seeks to before starting; 0 means play from the start.
     */
    private int startOffset = 0;
    /**
     * Created in onCreate; null before that, which is why several callers check it before use.
     */
    private PlaybackBinder binder = null;
    /**
     * Remote listeners told about the active item by broadcastStatus; onDestroy kills the list.
     */
    final RemoteCallbackList<FeedItemListener> callbacks =
            new RemoteCallbackList<FeedItemListener>();


    /**
     * Building the player here means mMediaPlayer is never null, even before onCreate runs.
     */
    public PlaybackService() {
        super();
        //initialize the mediaplayer
        createMediaPlayer();
    }

    @Override
    public Bitmap getAlbumArt() {
        // Decoding happens at most once per item while a resource exists; with -1 the field stays
        // null and null is returned on every call.
        if (mArtwork != null) {
            return mArtwork;
        }
        if (currentItem != null && currentItem.getAlbumArtResId() != -1) {
            mArtwork = BitmapFactory.decodeResource(getResources(), currentItem.getAlbumArtResId());
        }
        return mArtwork;
    }


    //used for starting Playback via .startService()
    //an Intent gets passed to startService with the FeedItem
    //as an Extra and this method passes it to the same binder API
    //used with binding approach
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Started-service path: the item travels as the parcelable extra "feed_item_to_play" and
        // is handed to the binder, so both paths share playItem.
        DroidCatcherFeedItem item = null;
        if (intent != null) {
            item = intent.getParcelableExtra("feed_item_to_play");
        }
        // A null intent, as after a sticky restart, or an intent without the extra falls through
        // to the base class.
        if (item == null) {
            return super.onStartCommand(intent, flags, startId);
        }

        try {
            // binder is set in onCreate, which the system runs before any onStartCommand, so it is
            // non-null here; playback always starts at offset 0 on this path.
            binder.playItem(item, 0);
        } catch (RemoteException re) {
            DebugLog.error(getString(R.string.config_log_tag), "Error launching playback for " + item.getTitle());
        }
        // Asks the system to recreate the service if it is killed; the recreated call arrives with
        // a null intent and takes the early return above.
        return START_STICKY;
    }


    /**
     * prepare the media player.
     *
     * @return the newly created player
     */
    private MediaPlayer createMediaPlayer() {
        // When an old player is being replaced, its prepared listener is swapped for one that
        // releases whatever player finishes preparing, so a prepare still in flight on the old
        // instance frees it instead of starting it.
        if (mMediaPlayer != null) {
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    //note that we're releasing this player, not the media player held in the instance variable
                    mediaPlayer.release();
                }
            });
        }
        // The new player gets every listener below before any data source is set, so no callback
        // can arrive without a handler.
        mMediaPlayer = new TrackingMediaPlayer(this);
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Audio attributes exist only from Lollipop; older releases rely on the stream type set
        // just above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build();
            mMediaPlayer.setAudioAttributes(attributes);
        }
        // Looping stays off so the end of an item reaches onCompletion, where position and archive
        // state are saved.
        mMediaPlayer.setLooping(false);

        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                DebugLog.debug(getString(R.string.config_log_tag), "onPrepared triggered, settings status to playing on: " + this);
                // Order matters: state first, then the buffer watcher loop, then the seek to
                // startOffset, then start, so the first watcher tick already sees PLAYING.
                setPlayState(PlayState.PLAYING);
                getHandler().post(bufferWatcher);
                DebugLog.debug(getString(R.string.config_log_tag), "media prepared, seeking to: " + startOffset + " on: " + this);

                //seek to the offset if there is one...
                if (startOffset != 0) {
                    // Seeking before start means playback resumes at the saved offset in ms rather
                    // than briefly playing from 0.
                    mMediaPlayer.seekTo(startOffset);
                }
                mMediaPlayer.start();

                //set the notification back to Playing
                getNotifier().showNotification(PlaybackService.this, PLAYBACK_NOTIFICATION_ID,
                        buildNowPlayingNotification(currentItem.getTitle(), MainActivity.class));
                // A live stream has no fixed length, so only ordinary items have the player's
                // duration written to the store.
                if (!currentItem.isShoutcastLiveStream()) {
                    //make sure we sync duration in the db
                    currentItem.setDuration(mMediaPlayer.getDuration());
                    FeedItemStore.updateItem(PlaybackService.this, getString(R.string.config_log_tag), currentItem);
                }
            }
        });

        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                DebugLog.debug(getString(R.string.config_log_tag), "PlaybackService::onCompletionListener --> " + currentItem.getPlaybackPosition() + "/" + currentItem.getDuration() + " on: " + this);
                // playbackPosition holds the position in ms and duration the length in ms (set
                // in onPrepared). A gap under 5000 ms snaps the position to the end. For example,
                // duration 600000 and position 596000 give a gap of 4000, so the saved position
                // becomes 600000.
                int doneSoFar = currentItem.getPlaybackPosition();

                //within 5 seconds of the end counts as the end
                if (currentItem.getDuration() - doneSoFar < 5000) {
                    doneSoFar = (int) currentItem.getDuration();
                }
                //set the MediaPlayer to idle
                mMediaPlayer.reset();
                // Once the player is reset its position no longer advances, so the watcher would
                // misreport buffering if left running.
                getHandler().removeCallbacks(bufferWatcher);

                // A live stream ending is treated as a dropped connection and restarted through
                // the retry path; ordinary items are finished and archived instead.
                if (currentItem.isShoutcastLiveStream()) {
                    //restart shoutcast
                    retryStream();
                } else {
                    currentItem.setPlaybackPosition(doneSoFar);
                    setPlayState(PlayState.FINISHED);
                    // Completing an item archives it, and the store update below saves position,
                    // state and archive flag together.
                    currentItem.setArchived(true);
                    FeedItemStore.updateItem(PlaybackService.this, getString(R.string.config_log_tag), currentItem);
                }
            }
        });

        mMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                // Percent buffered as reported by the player, 0 to 100, read later through
                // getBufferPercent.
                mBufferPercent = percent;
            }
        });

        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // The message is stored before the state change so listeners notified of ERROR can
                // fetch it through getLastErrorMessage.
                setErrorMessage(getString(R.string.error_playback));
                setPlayState(PlayState.ERROR);
                DebugLog.debug(getString(R.string.config_log_tag), "onError triggerd, state: " + getPlayState() + " last command " + mMediaPlayer.getLastCommand() + " on: " + this);

                DebugLog.debug(getString(R.string.config_log_tag), "playback error: " + what + ":" + extra);
                logPlaybackError(what, extra);
                getHandler().removeCallbacks(bufferWatcher);
                if (currentItem.isShoutcastLiveStream()) {
                    retryStream();
                }
                // Returning true marks the error handled, which per MediaPlayer keeps the player
                // from also calling onCompletion, so an error never archives the item.
                return true;
            }
        });


        mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                DebugLog.debug(getString(R.string.config_log_tag), "onInfo triggered: " + what + ":" + extra + " on: " + this);
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    DebugLog.debug(getString(R.string.config_log_tag), "Media is Buffering on: " + this);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    DebugLog.debug(getString(R.string.config_log_tag), "Media stopped buffering on: " + this);
                }
                // Buffering info is only logged here; the BUFFERING state itself comes from
                // bufferWatcher.
                return false;
            }
        });
        return mMediaPlayer;
    }

    /**
     * boolean helper to check if we're playing a shoutcast stream
     *
     * @return true if a shoutcast live stream is active
     */
    @Override
    public boolean isLiveStream() {
        return (currentItem != null) && isActive() && currentItem.isShoutcastLiveStream();
    }


    /**
     * Consecutive live-stream retries so far, incremented and reset by retryStream.
     */
    public int retryCount;


    /**
     * Replays currentItem from offset 0 through the normal binder path, so each retry gets a fresh
     * source, server or decoder.
     */
    private final Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                DebugLog.debug(getString(R.string.config_log_tag), "retrying the shoutcast stream on: " + PlaybackService.this);
                binder.playItem(currentItem, 0);
            } catch (RemoteException re) {
                DebugLog.error(getString(R.string.config_log_tag), "Remote error retrying stream", re);
            }
        }
    };

    /**
     * retries the shoutcast stream after a delay, giving up with an error
     * after 10 attempts
     */
    public void retryStream() {
        // Fixed 2000 ms pause between attempts, so ten retries span about 20 s before giving up.
        long retryDelay = 2000;
        // Calls 1 to 10 each schedule a retry after 2000 ms. The 11th call gives up with ERROR
        // and resets the counter, so a fresh failure starts again at 0.
        if (retryCount >= 10) {
            retryCount = 0;
            setErrorMessage(getString(R.string.error_streaming_connnect));
            setPlayState(PlayState.ERROR);
        } else {
            retryCount++;
            DebugLog.debug(getString(R.string.config_log_tag), "shoutcast stream failed, retrying: " + retryCount + " on: " + this);
            setPlayState(PlayState.RETRY_WAIT);
            getHandler().postDelayed(retryRunnable, retryDelay);
        }
    }

    /**
     * removes any pending stream retry.
     */
    private void cancelRetries() {
        DebugLog.debug(getString(R.string.config_log_tag), "removing SPT retryrunnables on: " + this);
        // Only the pending replay is removed; retryCount keeps its value.
        getHandler().removeCallbacks(retryRunnable);
    }


    /**
     * registers for media button events, through the AudioManager before
     * Lollipop and through a MediaSessionCompat otherwise.
     */
    public void registerMediaButtons() {
        // Before Lollipop buttons go to the receiver component through AudioManager; otherwise a
        // single MediaSessionCompat is created, guarded by the null check so repeated calls do not
        // build a second session.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && getMediaButtonComponent() != null) {
            getAudioManager().registerMediaButtonEventReceiver(getMediaButtonComponent());
        } else if (mediaSession == null) {
            // The pending intent fires ACTION_MEDIA_BUTTON broadcasts; FLAG_UPDATE_CURRENT reuses
            // an existing matching intent rather than adding another.
            PendingIntent pi = PendingIntent.getBroadcast(this, 0, new Intent(Intent.ACTION_MEDIA_BUTTON), PendingIntent.FLAG_UPDATE_CURRENT);
            mediaSession = new MediaSessionCompat(this, getString(R.string.config_log_tag) + "_MEDIA_SESSION", getMediaButtonComponent(), pi);

            // Most callbacks only call the base implementation and log; real control happens in
            // onMediaButtonEvent.
            mediaSession.setCallback(new MediaSessionCompat.Callback() {
                @Override
                public void onCommand(String command, Bundle extras, ResultReceiver cb) {
                    super.onCommand(command, extras, cb);
                    DebugLog.debug(getString(R.string.config_log_tag), "MediaSessionCallback: onCommand on: " + PlaybackService.this);
                }

                @Override
                public void onPlay() {
                    super.onPlay();
                    DebugLog.debug(getString(R.string.config_log_tag), "MediaSessionCallback: onPlay on: " + PlaybackService.this);
                }


                @Override
                public void onPlayFromMediaId(String mediaId, Bundle extras) {
                    super.onPlayFromMediaId(mediaId, extras);
                    DebugLog.debug(getString(R.string.config_log_tag), "MediaSessionCallback: onPlayFromMediaId on: " + PlaybackService.this);
                }

                @Override
                public void onPlayFromSearch(String query, Bundle extras) {
                    super.onPlayFromSearch(query, extras);
                    DebugLog.debug(getString(R.string.config_log_tag), "MediaSessionCallback: onPlayFromSearch on: " + PlaybackService.this);
                }

                @Override
                public void onPlayFromUri(Uri uri, Bundle extras) {
                    super.onPlayFromUri(uri, extras);
                    DebugLog.debug(getString(R.string.config_log_tag), "MediaSessionCallback: onPlayFromUri on: " + PlaybackService.this);
                }

                @Override
                public void onSkipToQueueItem(long id) {
                    super.onSkipToQueueItem(id);
                    DebugLog.debug(getString(R.string.config_log_tag), "MediaSessionCallback: onSkipToQueueItem on: " + PlaybackService.this);

                }

                @Override
                public void onPause() {
                    super.onPause();
                    DebugLog.debug(getString(R.string.config_log_tag), "MediaSessionCallback: onPause on: " + PlaybackService.this);
                }

                @Override
                public void onSkipToNext() {
                    super.onSkipToNext();
                    DebugLog.debug(getString(R.string.config_log_tag), "MediaSessionCallback: onSkipToNext on: " + PlaybackService.this);

                }

                @Override
                public void onSkipToPrevious() {
                    super.onSkipToPrevious();
                    DebugLog.debug(getString(R.string.config_log_tag), "MediaSessionCallback: onSkipToPrevious on: " + PlaybackService.this);

                }

                @Override
                public void onFastForward() {
                    super.onFastForward();
                    DebugLog.debug(getString(R.string.config_log_tag), "MediaSessionCallback: onFastForward on: " + PlaybackService.this);

                }

                @Override
                public void onRewind() {
                    super.onRewind();
                    DebugLog.debug(getString(R.string.config_log_tag), "MediaSessionCallback: onRewind on: " + PlaybackService.this);
                }

                @Override
                public void onStop() {
                    super.onStop();
                    DebugLog.debug(getString(R.string.config_log_tag), "MediaSessionCallback: onStop on: " + PlaybackService.this);
                }

                @Override
                public void onSeekTo(long pos) {
                    super.onSeekTo(pos);
                    DebugLog.debug(getString(R.string.config_log_tag), "MediaSessionCallback: onSeekTo on: " + PlaybackService.this);
                }

                @Override
                public void onSetRating(RatingCompat rating) {
                    super.onSetRating(rating);
                    DebugLog.debug(getString(R.string.config_log_tag), "MediaSessionCallback: onSetRating on: " + PlaybackService.this);
                }


                @Override
                public void onCustomAction(String action, Bundle extras) {
                    super.onCustomAction(action, extras);
                    DebugLog.debug(getString(R.string.config_log_tag), "MediaSessionCallback: onCustomAction on: " + PlaybackService.this);
                }


                // Returning true in every path marks each button event handled, so the base
                // class's default mapping of keys to onPlay, onPause and the skip callbacks is not
                // used for button presses.
                @Override
                public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
                    // With no item or session there is nothing to control, and the event is still
                    // consumed.
                    if ((currentItem == null || mediaSession == null)) {
                        return true;
                    }
                    // The key event is carried in the intent's EXTRA_KEY_EVENT; only ACTION_UP
                    // acts below, so a press and release count once.
                    KeyEvent event = (KeyEvent) mediaButtonEvent.getExtras().get(Intent.EXTRA_KEY_EVENT);
                    if (event == null) {
                        return true;
                    }
                    int action = event.getAction();
                    int keyCode = event.getKeyCode();
                    DebugLog.debug(getString(R.string.config_log_tag), "received headset button press: " + keyCode + " on: " + PlaybackService.this);

                    switch (keyCode) {
                        case KeyEvent.KEYCODE_MEDIA_NEXT:
                            if (!currentItem.isShoutcastLiveStream()) {
                                //forward 30 seconds
                                if (action == KeyEvent.ACTION_UP) {
                                    // Skip forward 30 s, dropped when it would pass the end: at
                                    // 100000 of 120000 the target 130000 is over, so nothing
                                    // happens; at 60000 it seeks to 90000.
                                    int newPos = getCurrentPosition() + 30000;
                                    if (newPos <= getDuration()) {
                                        seekTo(newPos);
                                    }
                                }
                            }
                            break;

                        case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                            if (!currentItem.isShoutcastLiveStream()) {
                                //rewind 10 seconds
                                if (action == KeyEvent.ACTION_UP) {

                                    // Rewind 10 s clamped at 0: from 25000 it seeks to 15000, from
                                    // 4000 it seeks to 0.
                                    int newPos = getPosition() - (1000 * 10);
                                    if (newPos < 0) {
                                        newPos = 0;
                                    }
                                    seekTo(newPos);
                                }
                            }
                            break;

                        case KeyEvent.KEYCODE_HEADSETHOOK:
                        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                        case KeyEvent.KEYCODE_MEDIA_PLAY:
                        case KeyEvent.KEYCODE_MEDIA_PAUSE:
                            // Paused resumes and playing pauses; any other state ignores the key.
                            // The dedicated play key only resumes and the pause key only pauses.
                            if (action == KeyEvent.ACTION_UP) {
                                if (getPlayState() == PlayState.PAUSED && keyCode != KeyEvent.KEYCODE_MEDIA_PAUSE) {
                                    PlaybackService.this.resumePlayback();
                                } else if (getPlayState() == PlayState.PLAYING && keyCode != KeyEvent.KEYCODE_MEDIA_PLAY) {
                                    pausePlayback();
                                }
                            }
                            break;
                    }
                    return true;
                }
            });


            // The session claims both media buttons and transport controls so button events reach
            // the callback above.
            mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
            // Actions and state are set once at registration, with the binder's position and
            // normal speed 1.0; they are not refreshed by the code here.
            PlaybackStateCompat state = new PlaybackStateCompat.Builder()
                    .setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE)
                    .setState(PlaybackStateCompat.STATE_PLAYING, getPosition(), 1.0f, SystemClock.elapsedRealtime())
                    .build();
            mediaSession.setPlaybackState(state);
            mediaSession.setActive(true);
        }
    }


    /**
     * Null until startDecoder first runs; startDecoder replaces it with a new, not yet started
     * thread each time.
     */
    private StreamDecoderThread mDecoderThread;

    /**
     * Decodes a live stream on its own thread: MediaExtractor reads compressed samples, MediaCodec
     * turns them into 16-bit PCM, and an AudioTrack in stream mode plays them; the loop runs until
     * shutdown sets stopRequested or input times out.
     */
    @TargetApi(16)
    class StreamDecoderThread extends Thread {
        private String mUrl;
        private AudioTrack audioTrack;
        private MediaExtractor extractor;
        private MediaCodec codec;
        /**
         * Set by shutdown from other threads and polled once per loop pass; doShutdown also reads
         * it to decide whether to retry.
         */
        private boolean stopRequested;
        /**
         * Bytes read from the extractor since statusUpdater last cleared it, which turns it into a
         * bitrate every 500 ms.
         */
        private int bytesDecoded = 0;

        /**
         * Must be called before start: it stores the URL and clears any stop flag left from an
         * earlier use.
         */
        public void setDataSource(String url) {
            mUrl = url;
            stopRequested = false;
        }

        public int getBytesDecoded() {
            return bytesDecoded;
        }

        public void setBytesDecoded(int bytes) {
            bytesDecoded = bytes;
        }

        /**
         * Only sets the flag; the loop notices on its next pass, and the retry cancel stops a
         * queued replay from restarting the stream.
         */
        public void shutdown() {
            DebugLog.debug(getString(R.string.config_log_tag), "SPT shutdown A on : " + PlaybackService.this);
            stopRequested = true;
            cancelRetries();
        }


        @Override
        public void run() {
            // Created before the try so doShutdown can always release it, even if setDataSource
            // fails.
            extractor = new MediaExtractor();
            try {
                extractor.setDataSource(mUrl);
                // Track 0 is assumed to be the audio track; its channel count and sample rate size
                // the first AudioTrack.
                MediaFormat format = extractor.getTrackFormat(0);
                DebugLog.debug(getString(R.string.config_log_tag), "MediaFormat: KEY_CHANNEL_COUNT : " + format.getInteger(MediaFormat.KEY_CHANNEL_COUNT) + " on: " + PlaybackService.this);
                DebugLog.debug(getString(R.string.config_log_tag), "MediaFormat: KEY_SAMPLE_RATE : " + format.getInteger(MediaFormat.KEY_SAMPLE_RATE) + " on: " + PlaybackService.this);
                int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                // Two channels map to stereo output and any other count to mono.
                int channelConfig = (format.getInteger(MediaFormat.KEY_CHANNEL_COUNT) == 2) ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
                // The AudioTrack buffer is 16384 bytes and MODE_STREAM means PCM is pushed in with
                // write as it is decoded.
                audioTrack = new AudioTrack(
                        AudioManager.STREAM_MUSIC,
                        sampleRate,
                        channelConfig,
                        AudioFormat.ENCODING_PCM_16BIT,
                        16384,
                        AudioTrack.MODE_STREAM);

                String mime = format.getString(MediaFormat.KEY_MIME);
                DebugLog.debug("DroidCatcher", String.format("MIME TYPE: %s", mime));
                // The decoder is chosen from the track's MIME type and configured without a
                // surface, as audio output is written by hand.
                codec = MediaCodec.createDecoderByType(mime);
                codec.configure(format, null, null, 0);
                codec.start();
                boolean sawInputEOS = false;

                // Buffer arrays fetched once; the output array is refreshed when the codec reports
                // INFO_OUTPUT_BUFFERS_CHANGED.
                ByteBuffer[] buffers = codec.getInputBuffers();
                ByteBuffer[] outBuffers = codec.getOutputBuffers();


                // use the first track
                extractor.selectTrack(0);

                while (!stopRequested) {
                    // Waits up to 10000 µs (10 ms) for a free input buffer; a negative index means
                    // none, and the stream is shut down, which triggers a retry unless stop was
                    // requested.
                    int index = codec.dequeueInputBuffer(10000);
                    if (index < 0) {
                        DebugLog.error(getString(R.string.config_log_tag), "SPT: Timeout waiting for data, shutting down on: " + PlaybackService.this);
                        doShutdown(audioTrack);
                        return;
                    }
                    ByteBuffer buffer = buffers[index];
                    // A negative size means the extractor has no more samples; it is still added
                    // to the counter before the EOS check.
                    int sampleSize = extractor.readSampleData(buffer, 0);
                    bytesDecoded += sampleSize;
                    long sampleTime = 0;
                    // At end of input an empty buffer is queued with BUFFER_FLAG_END_OF_STREAM so
                    // the codec can drain.
                    if (sampleSize < 0) {
                        sawInputEOS = true;
                        sampleSize = 0;
                    } else {
                        sampleTime = extractor.getSampleTime();
                    }

                    // Presentation time comes from the extractor for real samples and is 0 for the
                    // end-of-stream buffer.
                    codec.queueInputBuffer(index, 0, sampleSize, sampleTime, sawInputEOS ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);

                    if (sawInputEOS == false) {
                        // The extractor only advances after a real sample; past the end there is
                        // nothing to move to.
                        extractor.advance();
                    }

                    MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

                    // Waits up to 30000 µs (30 ms) for decoded output; negative values are either
                    // info codes handled below or a timeout, which just loops again.
                    index = codec.dequeueOutputBuffer(info, 30000);
                    if (index >= 0) {
                        ByteBuffer outBuffer = outBuffers[index];
                        // Decoded PCM is copied out of the codec's buffer so the buffer can be
                        // returned before the next pass.
                        byte[] chunk = new byte[info.size];
                        outBuffer.get(chunk);
                        outBuffer.clear();
                        // play is called on every chunk, so the track starts with the first
                        // decoded output.
                        audioTrack.play();
                        // State changes go through the handler so listeners run on its thread
                        // rather than the decoder thread; PLAYING is posted once per decoded
                        // chunk.
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                setPlayState(PlayState.PLAYING);
                            }
                        });
                        if (chunk.length > 0) {
                            audioTrack.write(chunk, 0, chunk.length);
                        }

                        // Returning the output buffer lets the codec reuse it; false means nothing
                        // is rendered to a surface.
                        codec.releaseOutputBuffer(index, false);
                    } else if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        // The codec has swapped its output buffers, so stale references must not
                        // be used.
                        outBuffers = codec.getOutputBuffers();
                    } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        // Subsequent data will conform to new format.
                        MediaFormat newFormat = codec.getOutputFormat();
                        DebugLog.debug("DroidCatcher", "SPT: Output format has changed to " + newFormat + " on: " + PlaybackService.this);
                        sampleRate = newFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                        channelConfig = (newFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT) == 2) ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
                        // The track is rebuilt from the codec's actual output format, which can
                        // differ from the container format read at the start. The old one is
                        // released first.
                        audioTrack.release();
                        audioTrack = new AudioTrack(
                                AudioManager.STREAM_MUSIC,
                                sampleRate,
                                channelConfig,
                                AudioFormat.ENCODING_PCM_16BIT,
                                16384,
                                AudioTrack.MODE_STREAM);

                    }
                }
                DebugLog.debug("DroidCatcher", "SPT shutdown B on: " + PlaybackService.this);
                doShutdown(audioTrack);
            } catch (Exception e) {
                DebugLog.error("DroidCatcher", "SPT: Caught exception on: " + PlaybackService.this, e);
                doShutdown(audioTrack);
            }
        }

        /**
         * The track is paused and flushed only when initialised, but it is released in either
         * case, as are the codec and the extractor. The retry is posted to the handler and skipped
         * when shutdown() was called, so only an unrequested end of the stream retries.
         */
        private void doShutdown(AudioTrack audioTrack) {
            DebugLog.debug(getString(R.string.config_log_tag), "SPT: doShutdown on: " + PlaybackService.this);
            // The track parameter may be null when setup failed before it was built.
            if (audioTrack != null) {
                if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                    audioTrack.pause();
                    audioTrack.flush();
                }
                audioTrack.release();
            }
            if (codec != null) {
                codec.release();
            }
            // The extractor was created before any step that could fail, so it is always present
            // here.
            extractor.release();
            // The retry check runs on the handler, where retryStream and play state are handled; a
            // stop requested through shutdown leaves the stream stopped.
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    getHandler().removeCallbacks(bufferWatcher);
                    if (!stopRequested) {
                        retryStream();
                    }
                }
            });
        }
    }

    /**
     * just like it sounds we're preparing the decoder thread for action
     */
    private void startDecoder() {
        // The old thread only gets its stop flag set; it winds down on its own while the new one
        // is created unstarted.
        if (mDecoderThread != null) {
            mDecoderThread.shutdown();
        }
        mDecoderThread = new PlaybackService.StreamDecoderThread();
    }

    /**
     * wrapper around the binder's seekTo that logs remote errors.
     *
     * @param pos the offset to seek to.
     */
    private void seekTo(int pos) {
        // The binder lives in this process, so these wrappers call it directly; RemoteException
        // comes only from its declared signature.
        try {
            binder.seekTo(pos);
        } catch (RemoteException re) {
            DebugLog.error(getString(R.string.config_log_tag), "Error performing seek", re);
        }
    }


    /**
     * get the duration of the current MediaPlayer
     *
     * @return the duration in ms, or 0 when unknown
     */
    private int getDuration() {
        try {
            // 0 stands for unknown after a remote error, matching the binder's own 0 for idle or
            // buffering.
            return binder.getDuration();
        } catch (RemoteException e) {
            DebugLog.error(getString(R.string.config_log_tag), "Remote error", e);
            return 0;
        }
    }

    /**
     * Returns the seek-aware position from the binder, or 0 if the call throws.
     */
    private int getPosition() {
        try {
            return binder.getPosition();
        } catch (RemoteException e) {
            DebugLog.error(getString(R.string.config_log_tag), "Remote error", e);
            return 0;
        }
    }


    /**
     * Get the current playback position in ms; for a live stream
     * this is the current system time.
     *
     * @return the position in ms
     */
    private int getCurrentPosition() {
        // currentItem must be non-null here; it is dereferenced without a check.
        int currentPos = 0;
        // Live streams have no position, so wall-clock time is used; statusUpdater stores this on
        // the item while live.
        if (currentItem.isShoutcastLiveStream()) {
            currentPos = (int) System.currentTimeMillis();
        } else {
            // The player is queried only in states where it holds prepared media; IDLE, ERROR,
            // FINISHED and other states give 0.
            switch (getPlayState()) {
                case PAUSED:
                case PAUSE_WAIT:
                case PLAYING:
                case BUFFERING:
                    currentPos = mMediaPlayer.getCurrentPosition();
            }
        }
        return currentPos;
    }

    @Override
    protected boolean shouldHoldWifiLock() {
        // Before onCreate there is no binder and no lock is wanted; otherwise the lock follows
        // isStreaming.
        if (binder != null) {
            try {
                return binder.isStreaming();
            } catch (RemoteException e) {
                DebugLog.error(getString(R.string.config_log_tag), "Remote error occured", e);
            }
        }
        return false;
    }


    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        super.onBind(intent);
        // Every client binds to the same PlaybackBinder built in onCreate.
        return binder;
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The binder must exist before registerMediaButtons, which reads the position through it
        // for the session's first state.
        binder = new PlaybackBinder(this);

        //register for media button events
        registerMediaButtons();

        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        // The receiver stops network playback when airplane mode turns on; onDestroy unregisters
        // it.
        registerReceiver(airplaneReceiver, intentFilter);
        // Calls pause and resume playback while the service runs.
        callStateListener = new CallStateListener(callListener);
        ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        //start up the status updater...
        getHandler().post(statusUpdater);
    }

    /**
     * persists the position of the current item unless it is a live stream
     */
    @Override
    protected void onPlayStateUpdated() {
        // Runs on every play-state change, so the current item's position and state reach the
        // store at each transition.
        super.onPlayStateUpdated();
        // Any store failure is logged and swallowed so a state change never throws.
        try {
            if (currentItem != null && !currentItem.isShoutcastLiveStream()) {
                DebugLog.debug(getString(R.string.config_log_tag), "persisting playstate, current position: " + currentItem.getPlaybackPosition() + "/" + currentItem.getDuration() + " on: " + this);
                FeedItemStore.updateItem(PlaybackService.this, getString(R.string.config_log_tag), currentItem);
            }
        } catch (Exception e) {
            DebugLog.error(getString(R.string.config_log_tag), "exception: ", e);
        }
    }


    /**
     * stop the status updater, buffer watcher and retries, the decoder thread and the shoutcast
     * server, release the player and the media session and unregister the listeners
     */
    @Override
    public void onDestroy() {
        DebugLog.debug(getString(R.string.config_log_tag), "PlaybackService OnDestroy().  I live at address: " + this);
        super.onDestroy();
        // Each handler loop is removed so none of them runs against a destroyed service.
        getHandler().removeCallbacks(statusUpdater);
        getHandler().removeCallbacks(retryRunnable);
        getHandler().removeCallbacks(bufferWatcher);
        // Unregisters every remote listener and disables the list, so later register calls fail.
        callbacks.kill();
        if (mDecoderThread != null) {
            // Only the stop flag is set; the decoder thread releases its own resources.
            mDecoderThread.shutdown();
        }
        if (binder.shoutcastServer != null) {
            // The binder's private server field is reachable here because PlaybackBinder is nested
            // in this class.
            binder.shoutcastServer.stop();
        }
        if (mediaSession != null) {
            mediaSession.release();
        }
        // Released after the session and decoder are stopped; the field is not nulled.
        mMediaPlayer.release();
        unregisterReceiver(airplaneReceiver);
        ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(callStateListener, PhoneStateListener.LISTEN_NONE);
    }

    /**
     * synchronized because RemoteCallbackList allows one broadcast at a time and each
     * beginBroadcast must be matched by finishBroadcast.
     */
    private synchronized void broadcastStatus() {
        // Broadcast to all clients the new value.
        final int N = callbacks.beginBroadcast();
        // Every listener receives the same current item, which may be null.
        for (int i = 0; i < N; i++) {
            try {
                callbacks.getBroadcastItem(i).activeItemUpdated(currentItem);
            } catch (RemoteException e) {
                // The RemoteCallbackList will take care of removing
                // the dead object for us.
            }
        }
        // Must run even when listeners threw, or the next beginBroadcast would fail.
        callbacks.finishBroadcast();
    }


    /**
     * Binder handed to clients; each call works directly on the owning service's fields, so it
     * only works while that service is alive.
     */
    static class PlaybackBinder extends IPlaybackService.IPlaybackServiceStub {

        /**
         * The owning service; all state read and written by the binder lives there.
         */
        private PlaybackService service;

        public PlaybackBinder(PlaybackService svc) {
            service = svc;
        }

        @Override
        public void registerFeedItemListener(FeedItemListener listener) {
            service.callbacks.register(listener);
            // A new listener gets the active item right away instead of waiting for the next
            // statusUpdater tick.
            if (service.currentItem != null && service.isActive()) {
                service.broadcastStatus();
            }

        }

        @Override
        public void registerPlayStateListener(PlayStateChangedListener listener) {
            service.registerListener(listener);
        }

        @Override
        public String getLastErrorMessage() {
            return service.getErrorMessage();
        }


        @Override
        public int getPlaybackState() {
            // State crosses the binder as its enum ordinal, so reordering PlayState changes what
            // clients decode.
            return service.getPlayState().ordinal();
        }

        @Override
        public int getVolume() {
            return service.getAudioManager().getStreamVolume(AudioManager.STREAM_MUSIC);
        }

        @Override
        public boolean isPlaying() {
            return service.isPlaying();
        }

        /**
         * This is true for every streamed or live item, and it drives shouldHoldWifiLock.
         */
        @Override
        public boolean isStreaming() throws RemoteException {
            return service.currentItem != null && (service.mStreaming || service.currentItem.isShoutcastLiveStream());
        }


        @Override
        public void pause() throws RemoteException {
            // Only PLAYING can be paused; calls in any other state do nothing.
            if (service.getPlayState() == PlayState.PLAYING) {
                // Ordinary items and live streams played through MediaPlayer are paused; a live
                // stream on the decoder thread is stopped instead.
                if (!service.currentItem.isShoutcastLiveStream() || service.mDecoderThread == null) {
                    service.setPlayState(PlayState.PAUSE_WAIT);
                    // The player pause runs on a fresh thread, with PAUSE_WAIT marking the gap
                    // until PAUSED is posted back to the handler.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            service.mMediaPlayer.pause();
                            service.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    service.setPlayState(PlayState.PAUSED);
                                }
                            });
                        }
                    }).start();
                } else {
                    //we're streaming through the decoder thread, stop it
                    service.mDecoderThread.shutdown();
                    // A stopped decoder stream cannot resume, so the state becomes IDLE;
                    // stopRequested keeps doShutdown from retrying it.
                    service.setPlayState(PlayState.IDLE);
                }
            }
        }

        @Override
        public void unregisterPlayStateListener(PlayStateChangedListener listener) {
            service.unregisterListener(listener);
        }

        @Override
        public void resume() throws RemoteException {
            // This resumes when not playing. While a pause is still in flight (PAUSE_WAIT) it
            // retries through resumePlayback after 200 ms, which lands back here.
            if (!service.binder.isPlaying()) {
                if (service.getPlayState() == PlayState.PAUSE_WAIT) {
                    service.getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            service.resumePlayback();
                        }
                    }, 200);
                } else {
                    // Starts the existing player and shows the now-playing notification again; it
                    // does not check that the player was paused.
                    service.mMediaPlayer.start();
                    service.setPlayState(PlayState.PLAYING);
                    service.getNotifier().showNotification(service, PLAYBACK_NOTIFICATION_ID, service.buildNowPlayingNotification(service.currentItem.getTitle(), MainActivity.class));
                }
            }
        }

        @Override
        public void setVolume(int volume) {
            service.getAudioManager().setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        }


        @Override
        public void playItem(DroidCatcherFeedItem item, int offset) throws RemoteException {
            DebugLog.debug(service.getString(R.string.config_log_tag), "startPlaying called with: " + item.getEnclosure() + " at offset: " + offset + " on: " + service);
            // Resetting the watcher's last position keeps the new item's first tick from comparing
            // against the old item.
            service.mLastPosition = 0;
            service.getHandler().removeCallbacks(service.bufferWatcher);
            // Without audio focus nothing is started and the state becomes ERROR with a fixed
            // message.
            if (!service.requestAudioFocus()) {
                DebugLog.error(service.getString(R.string.config_log_tag), "Can't start playing audio focus was denied by the system");
                service.setErrorMessage("Failed to acquire audio focus");
                service.setPlayState(PlayState.ERROR);
                return;
            } else {
                // Any previous live-stream server and decoder are stopped before the new item
                // takes over.
                if (shoutcastServer != null) {
                    shoutcastServer.stop();
                }
                if (service.mDecoderThread != null) {
                    service.mDecoderThread.shutdown();
                }

                // This persists the previous item's position, so it must run before currentItem is
                // replaced below.
                if (service.getPlayState() != PlayState.IDLE) {
                    service.onPlayStateUpdated();
                }
                // startOffset is read by onPrepared, so it is set before any prepare is started.
                service.currentItem = item;
                service.mArtwork = null;
                service.startOffset = offset;
                //refresh the item's download status before choosing the data source
                item.updateDownloadStatus(service.getApplicationContext());
                String url = item.getEnclosure();
                // A scheme-relative enclosure, one starting with two slashes, gets an http scheme.
                if (url.startsWith("//")) {
                    url = url.replace("//", "http://");
                }
                // A download status of 2 switches to the local file, and the buffer is reported as
                // full. Any other status streams the enclosure from an empty buffer.
                if (item.getDownloadStatus() == 2) {
                    url = StoragePaths.episodeFilePath(service.getApplicationContext(), item);
                    service.mBufferPercent = 100;
                    service.mStreaming = false;
                } else {
                    service.mStreaming = true;
                    service.mBufferPercent = 0;
                }
                DebugLog.debug(service.getString(R.string.config_log_tag), "startPlaying called, the playstate is: " + service.getPlayState() + " on: " + service);

                try {
                    // A player that hit an error is released and rebuilt; any other non-idle
                    // player is reset so setDataSource is allowed; an idle one is reused as is.
                    if (service.getPlayState() == PlayState.ERROR) {
                        DebugLog.debug(service.getString(R.string.config_log_tag), "creating new MediaPlayer instance on: " + service);
                        service.mMediaPlayer.release();
                        service.createMediaPlayer();
                    } else if (service.getPlayState() != PlayState.IDLE) {
                        DebugLog.debug(service.getString(R.string.config_log_tag), "we are not idle, so calling reset on the MediaPlayer on: " + service);
                        service.mMediaPlayer.reset();
                    }

                    // BUFFERING holds until onPrepared sets PLAYING, or, on the decoder path,
                    // until the first decoded chunk.
                    service.setPlayState(PlayState.BUFFERING);


                    if (item.isShoutcastLiveStream()) {
                        DebugLog.debug(service.getString(R.string.config_log_tag), "Using shoutcast engine: " + ProxySelector.detectMode(service) + " on: " + service);
                        // The detected mode picks the engine: hybrid decodes from the local proxy
                        // URL, MEDIA_EXTRACTOR decodes the enclosure directly, INTERNAL plays the
                        // enclosure in MediaPlayer, and any other mode plays the local proxy URL
                        // in MediaPlayer.
                        if (ProxySelector.detectMode(service) == ProxySelector.ExtractorMode.MEDIA_EXTRACTOR_PROXY_HYBRID) {
                            // Decoder paths return early, so prepareAsync is not called and
                            // onPrepared never fires for them.
                            playStream(buildShoutcastUrl(item), item.getTitle());
                            return;
                        } else if (ProxySelector.detectMode(service) == ProxySelector.ExtractorMode.MEDIA_EXTRACTOR) {
                            playStream(item.getEnclosure(), item.getTitle());
                            return;
                        } else if (ProxySelector.detectMode(service) == ProxySelector.ExtractorMode.INTERNAL) {
                            url = item.getEnclosure();
                        } else {
                            url = buildShoutcastUrl(item);
                        }
                        // buildShoutcastUrl returns null when it failed, having set ERROR itself.
                        if (url == null) {
                            return;
                        }
                    }
                    DebugLog.debug(service.getString(R.string.config_log_tag), "calling setDataSource on: " + url + " on: " + service);
                    service.mMediaPlayer.setDataSource(url);
                    DebugLog.debug(service.getString(R.string.config_log_tag), "calling mMediaPlayer prepareAsync on: " + service);
                    // Prepares in the background; onPrepared seeks, starts and updates state, and
                    // onError handles failure.
                    service.mMediaPlayer.prepareAsync();
                } catch (Exception e) {
                    DebugLog.error(service.getString(R.string.config_log_tag), "Error occurred while starting playback", e);
                    service.setErrorMessage(service.getString(R.string.error_playback));
                    // ERROR here also makes the next playItem build a fresh player.
                    service.setPlayState(PlayState.ERROR);
                }

            }
        }


        /**
         * Only called internally, starts a fresh decoder thread on the given stream.
         *
         * @param url   of the stream to play
         * @param title to show
         */
        private void playStream(String url, String title) {
            // startDecoder stops any old thread first; setDataSource must run before start to
            // clear the stop flag.
            service.startDecoder();
            service.mDecoderThread.setDataSource(url);
            service.setPlayState(PlayState.BUFFERING);
            service.getNotifier().showNotification(service, PLAYBACK_NOTIFICATION_ID, service.buildNowPlayingNotification(title, MainActivity.class));
            service.mDecoderThread.start();
        }

        private String buildShoutcastUrl(FeedItem item) {
            String url = null;
            List proxies = null;
            // Proxies are loaded only off Wi-Fi and when the stored flag is set; otherwise null is
            // passed and no proxies are used.
            if (!NetworkDiagnostics.isWifiConnected(service) && Prefs.getBoolean(service, "aojfojafa")) {
                proxies = ProxyDatabase.getProxies(service);
                DebugLog.debug(service.getString(R.string.config_log_tag), "loaded : " + proxies.size() + " proxies from the db on: " + service);
            }

            // Each call creates a new local server and replaces the field, so the earlier server
            // must have been stopped already, as playItem does.
            shoutcastServer = new ShoutcastHttpServer(service, service.getString(R.string.config_log_tag), proxies);
            // When the server reports a blocked stream the flag is stored, so later calls off
            // Wi-Fi load proxies.
            shoutcastServer.setStreamIsBlockedListener(new ShoutcastHttpServer.OnStreamIsBlockedListener() {
                @Override
                public void streamIsBlocked() {
                    Prefs.putBoolean(service, "aojfojafa", true);
                }
            });
            // A proxy the server reports as bad is deleted from the database along with its error
            // code.
            shoutcastServer.setOnBadProxyListener(new ShoutcastHttpServer.OnBadProxyListener() {
                @Override
                public void proxyIsBad(String proxy, int errorCode) {
                    ProxyDatabase.deleteProxy(service, proxy, errorCode);
                }
            });

            shoutcastServer.setOnShoutcastErrorListener(new ShoutcastHttpServer.OnShoutcastErrorListener() {
                @Override
                public void onShoutcastError(String shoutcastMessage) {
                    // Server errors are posted to the handler so retryStream runs there like the
                    // other retry triggers.
                    service.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            service.retryStream();
                        }
                    });
                }
            });
            try {
                // The player connects to the local server, which gets the enclosure URL-encoded in
                // the path, so colons and slashes travel as one value.
                url = "http://127.0.0.1:" + shoutcastServer.getPort() + "/url=" + URLEncoder.encode(item.getEnclosure(), "UTF-8");
                DebugLog.debug(service.getString(R.string.config_log_tag), "trying to connect to: " + url + " on: " + service);
                service.setPlayState(PlayState.BUFFERING);
            } catch (Exception e) {
                DebugLog.error(service.getString(R.string.config_log_tag), "Error starting shoutcast playback", e);
                // On failure the state becomes ERROR and url stays null, which playItem checks.
                service.setPlayState(PlayState.ERROR);
            }
            return url;
        }


        @Override
        public void seekTo(int pos) throws RemoteException {
            // The base is captured before the player seeks, which is what lets getPosition tell a
            // pending seek from real progress. The target is saved to the store right away as the
            // item's playbackPosition, in ms.
            service.mSeekPosition = pos;
            service.mSeekBase = service.getCurrentPosition();
            DebugLog.debug(service.getString(R.string.config_log_tag), "seeking to position: " + pos + " on: " + service);
            service.mMediaPlayer.seekTo(pos);
            service.currentItem.setPlaybackPosition(pos);
            FeedItemStore.updateItem(service, service.getString(R.string.config_log_tag), service.currentItem);
        }


        /**
         * get the position that we're at in the audio file.
         * While the player still reports the position from before the
         * last seek, the seek target is returned instead.
         *
         * @return the position in ms, 0 when idle or on a live stream
         */
        @Override
        public int getPosition() throws RemoteException {
            int position = 0;
            // Idle and live items report 0; currentItem must be non-null when the state is not
            // IDLE.
            if (service.getPlayState() == PlayState.IDLE || service.currentItem.isShoutcastLiveStream()) {
                return position;
            }
            int actualPosition = service.getCurrentPosition();
            // Example: at 12000 a seek to 60000 stores base 12000; while the player still reads
            // 12000 this returns 60000, and once it reads 60010 both fields clear and 60010 is
            // returned.
            if (actualPosition == service.mSeekBase) {
                position = service.mSeekPosition;
            } else {
                service.mSeekPosition = 0;
                service.mSeekBase = 0;
                position = actualPosition;
            }
            return position;
        }

        @Override
        public int getDuration() throws RemoteException {
            // Idle and buffering players have no reliable duration, so 0 is returned.
            if (service.getPlayState() == PlayState.IDLE || service.getPlayState() == PlayState.BUFFERING) {
                return 0;
            }
            int dur = service.mMediaPlayer.getDuration();
            // Only durations from 1 ms to under 36000000 ms (10 hours) are trusted: 2700000 is
            // returned, while 0, -1 or 40000000 give 0.
            if (dur > 0 && dur < 1000 * 60 * 60 * 10) {
                return dur;
            }
            return 0;
        }

        @Override
        public DroidCatcherFeedItem getCurrentItem() {
            return service.currentItem;
        }

        @Override
        public void unregisterFeedItemListener(FeedItemListener listener) {
            service.callbacks.unregister(listener);
        }

        @Override
        public void requestIdle() {
            // Only the end states FINISHED and ERROR go back to IDLE; other states are left alone.
            if (service.getPlayState() == PlayState.FINISHED || service.getPlayState() == PlayState.ERROR) {
                service.setPlayState(PlayState.IDLE);
            }
        }

        @Override
        public void stop() throws RemoteException {
            DebugLog.debug(service.getString(R.string.config_log_tag), "PlaybackService::stop() was called on: " + service);
            // Without a current item stop does nothing at all.
            if (service.currentItem != null) {
                //kill the shoutcast engine if there is one
                if (shoutcastServer != null) {
                    // Retries are cancelled only when a server exists, before it is stopped.
                    service.cancelRetries();
                    shoutcastServer.stop();
                }
                // A live stream on the decoder thread is stopped through its flag so doShutdown
                // does not retry it.
                if (service.currentItem.isShoutcastLiveStream() && service.mDecoderThread != null) {
                    service.mDecoderThread.shutdown();
                }
                //kill the buffer watcher, but keep the item
                //and assume they can hit play to retry
                service.getHandler().removeCallbacks(service.bufferWatcher);
                // currentItem is kept, so playing it again uses the same item.
                service.forceStop();
            }
        }


        @Override
        public int getBufferPercent() {
            // 100 for downloaded files, otherwise the last percent from the player's buffering
            // callback.
            return service.mBufferPercent;
        }


        /**
         * Each call to buildShoutcastUrl replaces this server; playItem and stop end
         * the current one.
         */
        private ShoutcastHttpServer shoutcastServer;


    }


    /**
     * Detects stalls for MediaPlayer playback by comparing positions 500 ms apart; the decoder
     * thread sets its own state, so it is skipped while one exists.
     */
    private final Runnable bufferWatcher = new Runnable() {
        @Override
        public void run() {
            if (isPlaying() && mDecoderThread == null) {
                int currentPosition = getCurrentPosition();
                // Example: positions 40000 then 40000 while PLAYING switch to BUFFERING; a later
                // 40500 while BUFFERING switches back to PLAYING.
                if (mLastPosition == currentPosition && getPlayState() == PlayState.PLAYING) {
                    //we're not advancing, but we're playing, that means we're buffering
                    setPlayState(PlayState.BUFFERING);
                } else if (mLastPosition != currentPosition && getPlayState() == PlayState.BUFFERING) {
                    //we're recovering from a buffering state
                    setPlayState(PlayState.PLAYING);
                }
                mLastPosition = currentPosition;
            }
            // Reposts itself on every run, so it loops until someone calls removeCallbacks.
            getHandler().postDelayed(this, 500); //check every half second for the buffering etc...
        }
    };


    /**
     * Started in onCreate and repeats every 500 ms for the whole service life, waiting while there
     * is no binder or item.
     */
    private final Runnable statusUpdater = new Runnable() {
        public void run() {
            if (binder != null && currentItem != null) {
                boolean stateChanged = false;
                // While playing, the item's stored position follows the player, so listeners and
                // onPlayStateUpdated see the current value.
                if (isPlaying()) {
                    int newPos = getCurrentPosition();
                    currentItem.setPlaybackPosition(newPos);
                    stateChanged = true;
                }
                if (isActive() && currentItem.isShoutcastLiveStream()) {
                    //with the decoder thread the bitrate comes from the decoded byte count,
                    //otherwise from the shoutcast server
                    if (currentItem != null && mDecoderThread != null) {
                        if (mDecoderThread.getBytesDecoded() != 0) {
                            // Bytes counted over the 500 ms tick become kbps: 8000 bytes give
                            // 64000 bits, and 64000 / 500 = 128 kbps; the same value is also
                            // stored in ShoutcastHttpServer.sBitRateKbps.
                            currentItem.setBitrate(ShoutcastHttpServer.sBitRateKbps =
                                    (mDecoderThread.getBytesDecoded() * 8) / 500);
                        } else {
                            currentItem.setBitrate(0);
                        }
                        // Clearing the count starts a fresh 500 ms window for the next tick.
                        mDecoderThread.setBytesDecoded(0);
                    } else if (binder.shoutcastServer != null) {
                        // Without the decoder, the bitrate comes from the local server.
                        currentItem.setBitrate(binder.shoutcastServer.getBitRateKbps());
                    }
                    stateChanged = true;
                }
                if (stateChanged) {
                    broadcastStatus();
                }
                // Listeners are notified only when position or bitrate was set on this tick.
                getHandler().postDelayed(statusUpdater, 500); //check every 0.5 seconds for updating stats...
            } else {
                getHandler().postDelayed(statusUpdater, 500);
            }
        }
    };


    /**
     * Raises the music volume from 0 to targetVolume over about 2 s; it sleeps between steps, so
     * it runs on its own thread.
     */
    private final Runnable volumeFader = new Runnable() {
        @Override
        public void run() {
            DebugLog.debug(getString(R.string.config_log_tag), "fading volume up to: " + targetVolume + " on: " + PlaybackService.this);
            int steps = 100;
            int total = 2000;
            int stepDuration = total / steps;
            // stepDuration is 2000 / 100 = 20 ms and i runs 0, 20 … 2000, which is 101 steps; with
            // targetVolume 10, i = 1000 gives 0.5 × 10 = 5.
            for (int i = 0; i <= total; i += stepDuration) {
                float percent = i / (float) total;
                int value = Math.round(percent * targetVolume);
                getAudioManager().setStreamVolume(AudioManager.STREAM_MUSIC, value, 0);
                try {
                    Thread.sleep(stepDuration);
                } catch (InterruptedException e) {
                    //do nothing
                }
            }
        }
    };


    /**
     * Airplane mode cuts the network, so playback that needs it is stopped rather than left to
     * fail.
     */
    private final BroadcastReceiver airplaneReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals(Intent.ACTION_AIRPLANE_MODE_CHANGED)) {
                // The broadcast's boolean "state" extra is true when airplane mode turns on;
                // turning it off does nothing here.
                if (intent.getExtras().getBoolean("state", false)) {
                    //airplane mode was just switched on
                    if ((getPlayState() == PlayState.PLAYING && mStreaming)
                            ||
                            ((getPlayState() == PlayState.PLAYING && currentItem.isShoutcastLiveStream()))) {
                        try {
                            DebugLog.debug(getString(R.string.config_log_tag), "calling stop because airplane mode was enabled on: " + PlaybackService.this);
                            binder.stop();
                        } catch (RemoteException e) {
                            DebugLog.error(getString(R.string.app_name), "error during forced stop", e);
                        }
                    }

                }
            }
        }
    };


    /**
     * Volume to restore after a call; applyTargetVolume sets it and volumeFader fades back up to
     * it.
     */
    public int targetVolume;

    /**
     * Registered with TelephonyManager in onCreate and removed in onDestroy.
     */
    private CallStateListener callStateListener;


    /**
     * Pauses when the phone rings and resumes afterwards, restoring volume gradually.
     */
    private CallStateListener.Callback callListener = new CallStateListener.Callback() {

        // Marks a pause made by this listener, so a pause the user made is never resumed when a
        // call ends.
        private boolean pausedForCall;

        /**
         * Fires when the call has ended; resumes playback paused for the call
         * and fades the volume back up
         */
        @Override
        public void onCallIdle() {
            DebugLog.debug(getString(R.string.config_log_tag), "call ending playstate is: " + getPlayState() + " on: " + PlaybackService.this);
            try {
                if (pausedForCall && getPlayState() == PlayState.PAUSED) {
                    pausedForCall = false;
                    // Volume starts at 0 so the fader below can bring it back up gradually.
                    getAudioManager().setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                    // This resumes playback through binder.resume().
                    binder.resume();
                    // The fade runs on its own thread because volumeFader sleeps between steps.
                    new Thread(volumeFader).start();
                }
            } catch (RemoteException e) {
                DebugLog.error(getString(R.string.app_name), "error restarting after call", e);
            }
        }

        /**
         * Fires when the call state changes; pauses playback when the phone rings.
         *
         * @param state the telephony call state
         */
        @Override
        public void onCallActive(int state) {
            try {
                // Only the ringing state pauses, and only from PLAYING; other states passed here
                // are ignored.
                if (state == TelephonyManager.CALL_STATE_RINGING && getPlayState() == PlayState.PLAYING) {
                    DebugLog.debug(getString(R.string.config_log_tag), "call starting, pausing audio on: " + PlaybackService.this);
                    // The current volume is saved before pausing so the fade after the call knows
                    // its target.
                    applyTargetVolume();
                    pausedForCall = true;
                    binder.pause();
                }
            } catch (RemoteException e) {
                DebugLog.error(getString(R.string.app_name), "error pausing during call", e);
            }
        }
    };


    /**
     * A volume of 0 is not stored, so a muted stream keeps the earlier target.
     */
    private void applyTargetVolume() {
        if (getVolume() != 0) {
            targetVolume = getVolume();
            DebugLog.debug(getString(R.string.config_log_tag), "setting target volume to: " + targetVolume + " on: " + PlaybackService.this);
        }
    }

    /**
     * This pauses through binder.pause().
     */
    @Override
    public void pausePlayback() {
        try {
            if (binder != null) {
                binder.pause();
            }
        } catch (RemoteException e) {
            DebugLog.error(getString(R.string.config_log_tag), "error pausing playback", e);
        }
    }

    /**
     * This resumes playback through binder.resume().
     */
    public void resumePlayback() {
        try {
            if (binder != null) {
                binder.resume();
            }
        } catch (RemoteException e) {
            DebugLog.error(getString(R.string.config_log_tag), "error resuming playback", e);
        }
    }


    @Override
    protected ComponentName getMediaButtonComponent() {
        // Receiver class named by package and class name; used for pre-Lollipop button
        // registration and the media session.
        return new ComponentName(getPackageName(), "com.vallanor.android.dc.receivers.HeadsetButtonReceiver");
    }


    @Override
    protected TrackingMediaPlayer getPlayer() {
        // Returns whichever player is current; createMediaPlayer may have replaced it.
        return mMediaPlayer;
    }

    /**
     * On focus loss only MediaPlayer playback is paused; a live stream on the decoder thread keeps
     * playing.
     */
    @Override
    public void duck() {
        if (getPlayState() == PlayState.PLAYING) {
            if (currentItem.isShoutcastLiveStream()) {
                // pause would stop a decoder stream outright, so it is skipped when one exists.
                if (mDecoderThread == null) {
                    try {
                        binder.pause();
                    } catch (RemoteException e) {
                        DebugLog.error(getString(R.string.config_log_tag), "remote exception", e);
                    }
                }
            } else {
                try {
                    binder.pause();
                } catch (RemoteException e) {
                    DebugLog.error(getString(R.string.config_log_tag), "remote exception", e);
                }
            }
        }
    }

    /**
     * Mirrors duck: PAUSED playback is resumed except for a live stream on the decoder thread.
     */
    @Override
    public void resumeAfterFocusLoss() {
        if (getPlayState() == PlayState.PAUSED) {
            if (currentItem.isShoutcastLiveStream()) {
                if (mDecoderThread == null) {
                    try {
                        binder.resume();
                    } catch (RemoteException e) {
                        DebugLog.error("DroidCatcher", "remote exception", e);
                    }
                }
            } else {
                try {
                    binder.resume();
                } catch (RemoteException e) {
                    DebugLog.error("DroidCatcher", "remote exception", e);
                }

            }
        }
    }


    /**
     * Logs the names of known what and extra codes; values matching no case log nothing.
     */
    private void logPlaybackError(int what, int extra) {
        String log = getString(R.string.config_log_tag);
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                DebugLog.debug(log, "MEDIA_ERROR_UNKNOWN");
                break;
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                DebugLog.debug(log, "MEDIA_ERROR_SERVER_DIED");
                break;
            case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                DebugLog.debug(log, "MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK");
                break;

            case MediaPlayer.MEDIA_ERROR_IO:
                DebugLog.debug(log, "MEDIA_ERROR_IO");
                break;
            case MediaPlayer.MEDIA_ERROR_MALFORMED:
                DebugLog.debug(log, "MEDIA_ERROR_MALFORMED");
                break;
            case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                DebugLog.debug(log, "MEDIA_ERROR_UNSUPPORTED");
                break;
            case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                DebugLog.debug(log, "MEDIA_ERROR_TIMED_OUT");
                break;
        }

        switch (extra) {
            case MediaPlayer.MEDIA_INFO_UNKNOWN:
                DebugLog.debug(log, "MEDIA_INFO_UNKNOWN");
                break;
            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                DebugLog.debug(log, "MEDIA_INFO_VIDEO_RENDERING_START");
                break;
            case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                DebugLog.debug(log, "MEDIA_INFO_VIDEO_TRACK_LAGGING");
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                DebugLog.debug(log, "MEDIA_INFO_METADATA_UPDATE");
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                DebugLog.debug(log, "MEDIA_INFO_BUFFERING_END");
                break;
            case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                DebugLog.debug(log, "MEDIA_INFO_BAD_INTERLEAVING");
                break;
            case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                DebugLog.debug(log, "MEDIA_INFO_NOT_SEEKABLE");
                break;
            case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                DebugLog.debug(log, "MEDIA_INFO_METADATA_UPDATE");
                break;
        }
    }

}
