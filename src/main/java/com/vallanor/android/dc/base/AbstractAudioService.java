/*
 * Runs audio playback as an Android service and keeps the device, notifications and listeners in
 * step with a single play state. Subclasses supply the player, album art and pause or duck
 * behaviour, and report progress through setPlayState. That method takes or drops the wake and
 * Wi-Fi locks, moves the service in or out of the foreground, shows an error notification, arms or
 * cancels a delayed self-stop check, and tells every registered remote listener the new state's
 * ordinal. Broadcast receivers for headset, Bluetooth, noisy-audio and music-service pause events
 * call pausePlayback. Receivers and audio focus are set up in onCreate and torn down in onDestroy.
 */
package com.vallanor.android.dc.base;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.vallanor.android.audio.AudioFocusManager;
import com.vallanor.android.audio.TrackingMediaPlayer;
import com.vallanor.android.billing.DebugLog;
import com.vallanor.android.dc.AppResources.Drawable;
import com.vallanor.android.dc.AppResources.Id;
import com.vallanor.android.dc.AppResources.Layout;
import com.vallanor.android.dc.R.string;
import com.vallanor.android.dc.MainActivity;
import com.vallanor.android.service.PlayStateChangedListener;
import com.vallanor.android.service.ServiceForegroundCompat;

/**
 * Base audio playback service. Clients register for play state change events with registerListener.
 */
public abstract class AbstractAudioService extends Service {
    /**
     * Playback ongoing notification id
     */
    public static final int PLAYBACK_NOTIFICATION_ID = Id.notification_playback_service;
    /**
     * A separate id from PLAYBACK_NOTIFICATION_ID, so posting an error notification does not
     * replace the ongoing playback notification.
     */
    public static final int ERROR_NOTIFICATION_ID = Id.notification_playback_error;

    /**
     * Possible states this service can be in
     */
    public enum PlayState {IDLE, PLAYING, PAUSED, ERROR, FINISHED, BUFFERING, PAUSE_WAIT, UNKNOWN, RETRY_WAIT}

    /**
     * Listeners receive states as ordinals, so PLAY_STATES maps an ordinal back to its state; for
     * example, PLAY_STATES[1] is PLAYING.
     */
    public static final PlayState[] PLAY_STATES = PlayState.values();
    /**
     * Audio manager, used to inspect volume settings
     */
    private AudioManager audioManager;
    private String wifiLockTag;
    private String wakeLockTag;
    private WifiManager.WifiLock wifiLock;
    private PowerManager.WakeLock wakeLock;
    /**
     * Set by onBind and onRebind, cleared by onUnbind, and read by shutdownCheck to decide whether
     * the service may stop.
     */
    private boolean bound=false;
    /**
     * Created as the service is constructed, so it posts to the looper of that thread;
     * scheduleShutdown and cancelShutdown use it to run shutdownCheck.
     */
    private final Handler handler=new Handler();
    private String errorMessage;
    /**
     * After registering, the listener is sent the current state at once, so it does not wait for
     * the next change to learn it.
     */
    protected void registerListener(PlayStateChangedListener listener) {
        listeners.register(listener);
        //kick off with the current play state of the service
        try {
            listener.playStateChanged(playState.ordinal());
        } catch (RemoteException e) {
            DebugLog.error(getString(string.config_log_tag), "Error notifying playstate listener", e);
        }
    }

    protected BroadcastReceiver getHeadsetReceiver() {
        return headsetReceiver;
    }

    protected Handler getHandler() {
        return handler;
    }

    protected String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Receiver for music service commands from other players.
     */
    protected BroadcastReceiver getRemoteControlReceiver() {
        return remoteControlReceiver;
    }

    protected ServiceForegroundCompat getNotifier() {
        return notifier;
    }

    /**
     * Creates the partial wake lock on first use. The lock is not reference counted, so one
     * release frees it however many times it was acquired. The isHeld check skips a second
     * acquire.
     */
    private void acquireWakeLock() {
        if (wakeLock == null) {
            wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, wakeLockTag);
            wakeLock.setReferenceCounted(false);
        }

        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
            DebugLog.debug(getString(string.config_log_tag), "PlaybackService acquiring WakeLock " + wakeLockTag + " on: " + this);
        }
    }

    /**
     * Takes the Wi-Fi lock and then the wake lock, using the same lazy, non-reference-counted
     * pattern as acquireWakeLock. setPlayState calls this only when shouldHoldWifiLock returns
     * true.
     */
    private void acquireLocks() {
        if (wifiLock == null) {
            wifiLock = ((WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE)).
                    createWifiLock(WifiManager.WIFI_MODE_FULL, wifiLockTag);
            wifiLock.setReferenceCounted(false);
        }

        if (!wifiLock.isHeld()) {
            wifiLock.acquire();
            DebugLog.debug(getString(string.config_log_tag), "PlaybackService acquiring WifiLock " + wifiLockTag + " on: " + this);
        }

        if (wakeLock == null) {
            wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, wakeLockTag);
            wakeLock.setReferenceCounted(false);
        }

        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
            DebugLog.debug(getString(string.config_log_tag), "PlaybackService acquiring WakeLock " + wakeLockTag + " on: " + this);
        }

    }


    /**
     * Android platform calls this when a client binds to the service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Returns no binder, so this call only records that a client is bound, which keeps
        // shutdownCheck from stopping the service.
        bound = true;
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The lock tags must be set here, before setPlayState can reach acquireLocks or
        // acquireWakeLock, which pass them to the lock factories.
        wakeLockTag = "WakeLock_" + getString(string.config_log_tag) + "_PlaybackService";
        wifiLockTag = "WifiLock_" + getString(string.config_log_tag) + "_PlaybackService";
        // Listen for the Headset plug event
        IntentFilter headsetPluggedFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        headsetPluggedFilter.addAction("android.bluetooth.headset.action.STATE_CHANGED");
        headsetPluggedFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        // Registered here and unregistered in onDestroy, so each created service has exactly one
        // registration to undo.
        registerReceiver(getHeadsetReceiver(), headsetPluggedFilter);

        // Created eagerly here; requestAudioFocus creates one only if this field is still null.
        audioFocusHelper = new AudioFocusManager(this, getAudioManager(), this);
        registerRemoteControlReceiver();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.debug(getString(string.config_log_tag), "AudioService: onDestroy called on: " + this);

        // Drops all registered listeners, so no further playStateChanged calls reach them.
        listeners.kill();

        releaseLocks();
        // Removes any pending shutdownCheck, so it cannot run forceStop on a destroyed service.
        cancelShutdown();
        unregisterReceiver(getHeadsetReceiver());
        unregisterRemoteControlReceiver();
        releaseResources();
    }

    @Override
    public void onLowMemory() {
        DebugLog.debug(getString(string.config_log_tag), "AAS: Low memory condition detected on " + this);
    }

    /**
     * Android platform calls this when a client rebinds to the service.
     */
    @Override
    public void onRebind(Intent intent) {
        bound = true;
        super.onRebind(intent);
    }

    /**
     * Hook for subclasses, called when the play state changes.
     */
    protected void onPlayStateUpdated() {

    }

    @Override
    public boolean onUnbind(Intent intent) {
        bound = false;
        DebugLog.debug(getString(string.config_log_tag), "All clients are unbound, playstate is : " + getPlayState() + " on: " + this);
        //see if we can stop ourselves
        if (!isPlaying()) {
            DebugLog.debug(getString(string.config_log_tag), "All clients unbound, scheduling for potential shutdown on: " + this);
            // Only PLAYING and BUFFERING count as playing. A paused or idle service therefore gets
            // a shutdown check 600000 ms (10 minutes) from now.
            scheduleShutdown();
        }
        return super.onUnbind(intent);
    }

    /**
     * Builds the now playing notification with the given text.
     */
    protected Notification buildNowPlayingNotification(final String titleStr, final Class<? extends Activity> cls) {
        Notification notification = new Notification(Drawable.ic_stat_play, titleStr,
                System.currentTimeMillis());

        Intent intent = new Intent(this, cls);
        intent.putExtra("com.vallanor.showPlayback", true);
        if (isLiveStream()) {
            intent.putExtra("playback_livestream", true);

        }
        // The data URI holds the current elapsed time, so each intent differs from the last one.
        // Together with FLAG_CANCEL_CURRENT, this makes the notification carry a fresh
        // PendingIntent with the current extras.
        intent.setData(Uri.parse("custom://" + SystemClock.elapsedRealtime()));
        notification.contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        RemoteViews v = new RemoteViews(getPackageName(), Layout.notifcation_now_playing);
        // Album art is optional. When getAlbumArt returns null, the layout's image view keeps its
        // default content.
        if (getAlbumArt() != null) {
            v.setImageViewBitmap(Id.img_album_art, getAlbumArt());
        }
        v.setTextViewText(Id.text2, titleStr);
        notification.contentView = v;
        return notification;
    }

    /**
     * Shows the playback error notification with the given text.
     */
    protected void showErrorNotification(final String titleStr, final Class<? extends Activity> cls) {
        Intent intent = new Intent(this, cls);
        intent.putExtra("com.vallanor.showPlayback", true);
        if (isLiveStream()) {
            intent.putExtra("playback_livestream", true);

        }
        PendingIntent pending = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this).
            setSmallIcon(Drawable.ic_stat_play).
            setContentTitle(getString(string.error_title_playback)).
            setAutoCancel(true).
            setOngoing(false).
            setOnlyAlertOnce(true).
            setContentText(titleStr).
            setContentIntent(pending);
        RemoteViews v = new RemoteViews(getPackageName(), Layout.notifcation_now_playing);
        v.setTextViewText(Id.text1, getString(string.error_title_playback));
        v.setTextViewText(Id.text2, titleStr);
        builder.setContent(v);
        // Posted under ERROR_NOTIFICATION_ID with auto-cancel and not ongoing, so a tap dismisses
        // it and a later error replaces it in place.
        NotificationManagerCompat.from(this).notify(ERROR_NOTIFICATION_ID, builder.build());
    }
    /**
     * Stops the service if it is neither bound nor playing.
     */
    private final Runnable shutdownCheck =
            new Runnable() {
                @Override
                public void run() {
                    DebugLog.debug(getString(string.config_log_tag), "shutdown runnable check on service at: " + AbstractAudioService.this);
                    // Checks run in order: a bound client blocks the stop first, then PLAYING or
                    // BUFFERING. Any other state, including PAUSED, reaches forceStop.
                    if(AbstractAudioService.this.bound) {
                        DebugLog.debug(getString(string.config_log_tag), "can't shutdown audio service, i have bound listeners on: " + AbstractAudioService.this);
                    }
                    else if(isPlaying()) {
                        DebugLog.debug(getString(string.config_log_tag), "can't shutdown audio service, playstate is: "+ getPlayState() + " on: " + AbstractAudioService.this);
                    }
                    else {
                        DebugLog.debug(getString(string.config_log_tag), "shutting down after 10 minutes, current state is: " + getPlayState() + " on: " + AbstractAudioService.this);
                        forceStop();
                    }


                }
            };

    /**
     * Pauses playback when a headset is unplugged or audio becomes noisy
     */
    BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DebugLog.debug(getString(string.config_log_tag), "mHeadsetPluggedReceiver was popped  on: " + AbstractAudioService.this);
            final String action = intent.getAction();
            if(Intent.ACTION_HEADSET_PLUG.equals(action)) {
                //wired headset plug state
                int state = intent.getIntExtra("state", 1);
                if(state == 0) {
                    DebugLog.debug(getString(string.config_log_tag), "BT Headset was unplugged  on: " + AbstractAudioService.this);
                    pausePlayback();
                }
            }
            else if("android.bluetooth.headset.action.STATE_CHANGED".equals(action)) {
                //bluetooth headset connection state
                final int state = intent.getIntExtra("android.bluetooth.headset.extra.STATE", -1);
                final int prevState=intent.getIntExtra("android.bluetooth.headset.extra.PREVIOUS_STATE", -1);
                DebugLog.debug(getString(string.config_log_tag), "New BT state: " + state + ", prev: " + prevState + " on: " + AbstractAudioService.this);
                // Only a change from connected to disconnected pauses. The -1 defaults match
                // neither constant, so intents missing these extras are ignored.
                if((state==BluetoothHeadset.STATE_DISCONNECTED) && (prevState==BluetoothHeadset.STATE_CONNECTED)) {
                    pausePlayback();
                }
            }
            else if(AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
                DebugLog.debug(getString(string.config_log_tag), "Device is becoming noisy on: " + AbstractAudioService.this);
                pausePlayback();
            }
        }
    };

    /**
     * Current play state of this service.
     */
    private volatile PlayState playState=PlayState.IDLE;

    /**
     * The audio manager of this service.
     */
    protected AudioManager getAudioManager() {
        return audioManager;
    }
    protected abstract TrackingMediaPlayer getPlayer();
    protected abstract ComponentName getMediaButtonComponent();
    public abstract void duck();
    public abstract void resumeAfterFocusLoss();
    public abstract void pausePlayback();
    public abstract Bitmap getAlbumArt();
    protected abstract boolean shouldHoldWifiLock();
    protected abstract boolean isLiveStream();
    /**
     * Retrieve the current play state of this instance.
     */
    public PlayState getPlayState() {
        return playState;
    }

    public int getVolume() {
        // Returns 0 before onCreate has set audioManager.
        return audioManager == null ? 0 : audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Can be called when a lock was never created or is already released; the null and isHeld
     * checks skip those cases. This is why onDestroy and setPlayState may both call it.
     */
    private void releaseLocks() {
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
            DebugLog.debug(getString(string.config_log_tag), "PlaybackService releasing WifiLock " + wifiLockTag + " on: " + this);
        }
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            DebugLog.debug(getString(string.config_log_tag), "PlaybackService releasing WakeLock " + wakeLockTag + " on: " + this);
        }
    }

    /**
     * Holds the remote listeners; fireListeners and registerListener call into them across
     * processes.
     */
    final RemoteCallbackList<PlayStateChangedListener> listeners = new RemoteCallbackList<PlayStateChangedListener>();

    protected void unregisterListener(PlayStateChangedListener listener) {
        listeners.unregister(listener);
    }


      private final ServiceForegroundCompat notifier = ServiceForegroundCompat.getInstance();

    /**
     * Audio focus support class, to help with stealing control of the audio.
     */
    private AudioFocusManager audioFocusHelper;

    /**
     * Abandon audio focus and release the media button receiver.
     */
    protected void releaseResources() {
        if(audioFocusHelper != null) {
            audioFocusHelper.abandonFocus();
        }
        // The media button receiver is unregistered here only below Lollipop; on later releases
        // this step is skipped.
        if(getMediaButtonComponent() != null && (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)) {
            getAudioManager().unregisterMediaButtonEventReceiver(getMediaButtonComponent());
        }
    }

    protected void setErrorMessage(String message) {
        errorMessage = message;
    }

    /**
     * Removing before posting keeps at most one check pending. Each call restarts the 600000 ms
     * (10 minute) delay.
     */
    protected void scheduleShutdown() {
        handler.removeCallbacks(shutdownCheck);
        handler.postDelayed(shutdownCheck, 600000);
    }

    protected void cancelShutdown() {
        handler.removeCallbacks(shutdownCheck);
    }


    /**
     * A request for UNKNOWN, or for the current state, is ignored entirely. Otherwise the steps
     * run in order: subclass hook, notification, locks, shutdown timer, then listeners. For
     * example, PLAYING to PAUSED runs onPlayStateUpdated, leaves the foreground, releases the
     * locks, schedules the shutdown check, and sends ordinal 2 to the listeners.
     */
    protected synchronized void setPlayState(PlayState newPlayState) {
        if((newPlayState != PlayState.UNKNOWN) && ((playState != newPlayState))) {
            DebugLog.debug(getString(string.config_log_tag), "play state changing from " + playState + " to " + newPlayState + " on: " + this);
            playState=newPlayState;
            //notify subclasses, except while buffering or waiting to pause
            if((newPlayState!=PlayState.BUFFERING)
                    && (newPlayState!=PlayState.PAUSE_WAIT)) {
                onPlayStateUpdated();
            }
            switch(newPlayState) {
                case PAUSE_WAIT:
                case PAUSED:
                case FINISHED:
                case IDLE:
                    getNotifier().stopForeground(this,PLAYBACK_NOTIFICATION_ID);
                    break;
                case ERROR:
                    getNotifier().stopForeground(this, PLAYBACK_NOTIFICATION_ID);
                    // Uses the stored error message, so setErrorMessage must be called before
                    // switching to ERROR for the notification to show that text.
                    showErrorNotification(getErrorMessage(), MainActivity.class);
                    break;
                case RETRY_WAIT:
                    // RETRY_WAIT keeps the service in the foreground with a connecting
                    // notification while the stream is retried.
                    getNotifier().startForeground(this,PLAYBACK_NOTIFICATION_ID, buildNowPlayingNotification("Live Stream - Connecting", MainActivity.class));
                    break;
            }

            // PAUSE_WAIT and RETRY_WAIT leave the locks as they are; PAUSED releases them until
            // playback resumes.
            switch(newPlayState) {
                case PLAYING:
                case BUFFERING:
                    // shouldHoldWifiLock decides between holding both the Wi-Fi and wake locks or
                    // the wake lock alone.
                    if(shouldHoldWifiLock()) {
                        acquireLocks();
                    }
                    else {
                        acquireWakeLock();
                    }

                    break;
                case IDLE:
                case FINISHED:
                case PAUSED:
                case ERROR:
                    releaseLocks();
                    break;
            }

            switch(newPlayState) {
                case IDLE:
                case FINISHED:
                case PAUSED:
                case ERROR:
                    // The shutdown check is armed only in IDLE, FINISHED, PAUSED and ERROR. Every
                    // other state, including PAUSE_WAIT and RETRY_WAIT, cancels a pending check.
                    DebugLog.debug(getString(string.config_log_tag), "shutting down audio service in 10 minutes, state is: " + newPlayState +  " on: " + AbstractAudioService.this);
                    scheduleShutdown();
                    break;
                default:
                    cancelShutdown();
                    break;
            }
            // Listeners are told last, after locks, notifications and the timer already reflect
            // the new state.
            fireListeners(newPlayState);
        }
    }

    /**
     * notify our listeners of the play state
     */
    private void fireListeners(final PlayState state) {
        // beginBroadcast must be matched by finishBroadcast. A RemoteException from one listener
        // is swallowed, so the loop still reaches the others.
        int count = listeners.beginBroadcast();
        for(int i=0;i<count;i++) {
            try {
                listeners.getBroadcastItem(i).playStateChanged(state.ordinal());
            } catch (RemoteException e) {
                //nothing
            }
        }
        listeners.finishBroadcast();
    }

    protected void registerRemoteControlReceiver() {
        // This registration is undone in onDestroy through unregisterRemoteControlReceiver.
        registerReceiver(getRemoteControlReceiver(), new IntentFilter("com.android.music.musicservicecommand"));
    }

    protected void unregisterRemoteControlReceiver() {
        unregisterReceiver(getRemoteControlReceiver());
    }

    protected boolean requestAudioFocus() {
        DebugLog.debug(getString(string.config_log_tag), "requesting audio control focus on: " + this);
         // Creates the focus manager if it is still null, so focus can be requested even when
         // onCreate's instance is missing.
         if(audioFocusHelper == null) {
             audioFocusHelper = new AudioFocusManager(this, (AudioManager) getSystemService(AUDIO_SERVICE), this);
         }
        return audioFocusHelper.requestFocus();
    }

    /**
     * Pauses playback when another sender asks the music service to pause
     */
    BroadcastReceiver remoteControlReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            final String cmd = intent.getStringExtra("command");
            // Reacts only to the music-service "pause" command. A broadcast whose sender extra
            // equals this app's log tag is ignored.
            if ("com.android.music.musicservicecommand".equals(action) && "pause".equals(cmd) && !getString(string.config_log_tag).equals(intent.getStringExtra("sender"))) {
                DebugLog.debug(getString(string.config_log_tag), "Broadcast action received: " + intent.getStringExtra("command") + " on: " + AbstractAudioService.this);
                pausePlayback();
            }
        }
    };

    /**
     * Force the service to stop now
     */
    protected void forceStop() {
        DebugLog.debug(getString(string.config_log_tag), "AudioService is force stopping on: " + this);
        // Focus and the media button receiver are released even when there is no player. Every
        // other step below runs only when getPlayer returns a player.
        releaseResources();
        TrackingMediaPlayer player = getPlayer();
        if(player != null) {
            // Moving to IDLE releases the locks, arms the shutdown check and notifies listeners.
            // The onDestroy that follows stopSelf cancels that check again.
            setPlayState(PlayState.IDLE);
            // The error listener is cleared before reset, so errors raised during reset are not
            // passed to it.
            player.setOnErrorListener(null);
            player.reset();
            getNotifier().stopForeground(this, PLAYBACK_NOTIFICATION_ID);
            stopSelf();
        }
    }

    /**
     * Convenience method : is the playback service BUSY doing work
     */
    protected boolean isPlaying() {
        // PAUSED, PAUSE_WAIT and RETRY_WAIT count as not playing here, so onUnbind and
        // shutdownCheck may schedule or perform a stop in those states.
        return getPlayState()==PlayState.PLAYING || getPlayState()==PlayState.BUFFERING;
    }


    /**
     * Is playback playing, buffering or paused
     */
    protected boolean isActive() {
        // Unlike isPlaying, this counts PAUSED and PAUSE_WAIT as active. RETRY_WAIT, ERROR, IDLE,
        // FINISHED and UNKNOWN are not active.
        return getPlayState()==PlayState.PLAYING
                || getPlayState()==PlayState.BUFFERING
                || getPlayState()==PlayState.PAUSED
                || getPlayState()==PlayState.PAUSE_WAIT;
    }
}
