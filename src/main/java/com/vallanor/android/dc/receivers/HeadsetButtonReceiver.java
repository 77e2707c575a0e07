/*
 * Handles media button broadcasts and drives the running playback service through its remote
 * interface. Each event must pass these checks in order: no active call, a non-null key event, the
 * opt-in preference below 2.2, a running service, and a paused or playing state. Play, pause and
 * the hook button toggle playback, and next and previous seek. Holding the hook button for a
 * second opens the player instead of toggling. The static handler and the two static flags keep
 * press state across broadcasts, which may each reach a new receiver instance.
 */
package com.vallanor.android.dc.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.vallanor.android.billing.DebugLog;
import com.vallanor.android.dc.AppResources;
import com.vallanor.android.dc.MainActivity;
import com.vallanor.android.dc.base.AbstractAudioService;
import com.vallanor.android.dc.util.Prefs;
import com.vallanor.android.service.PlaybackService;
import com.vallanor.android.service.IPlaybackService;
import com.vallanor.util.AndroidVersion;

public class HeadsetButtonReceiver extends BroadcastReceiver {

    /**
     * Message 1 fires one second after a hook press begins. If the player has not yet opened for
     * this press, it starts MainActivity in a new task with the showPlayback extra, using the
     * Context carried in the message.
     */
    private static final Handler delayedHandler = new Handler() {

        @Override
        public void handleMessage(Message message) {

            switch (message.what) {
                case 1:
                    if (!showPlaybackShown) {
                        removeMessages(1);
                        Context context = (Context) message.obj;
                        Intent i = new Intent(context, MainActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.putExtra("com.vallanor.showPlayback", true);
                        context.startActivity(i);
                        showPlaybackShown = true;
                    }
                    break;
            }

        }

    };

    /**
     * Set on the first ACTION_DOWN of a hook press and cleared on ACTION_UP, so repeated down
     * events while the button is held don't restart the one-second timer.
     */
    private static boolean pressHeld = false;
    /**
     * Reset when each hook press starts, and set once the long-press timer has opened the player,
     * so it opens at most once per press.
     */
    private static boolean showPlaybackShown = false;

    @Override
    public void onReceive(Context context, Intent intent) {

        // if there is an active call, do not respond
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
            return;
        }

        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (event == null) {
            // some devices send a null KeyEvent, so the key cannot be determined; log it and ignore
            DebugLog.debug(context.getString(AppResources.StringRes.config_log_tag), "Received a null KeyEvent, how bizarre, action is: " + intent.getAction());
            return;
        }

        int action = event.getAction();
        DebugLog.debug(context.getString(AppResources.StringRes.config_log_tag), "HeadsetButtonReceiver: received key event action: " + action);

        // skip if below 2.2 and headset buttons is not enabled
        if (AndroidVersion.getSdkVersion() < Build.VERSION_CODES.FROYO
                && !context.getSharedPreferences(Prefs.getPrefsName(context), 0).getBoolean("headset_buttons_enabled", false))
            return;

        // silently exit if we aren't running
        IPlaybackService playbackService = (IPlaybackService) peekService(context, new Intent(context, PlaybackService.class));
        if (playbackService == null) return;

        try {
            // exit if we aren't paused or play
            AbstractAudioService.PlayState playState = AbstractAudioService.PLAY_STATES[
                    playbackService.getPlaybackState()];
            // PLAY_STATES is indexed directly by the integer the service reports, so the two must
            // stay in the same order.
            if (playState != AbstractAudioService.PlayState.PAUSED && playState != AbstractAudioService.PlayState.PLAYING) {
                return;
            }

            int kc = event.getKeyCode();
            DebugLog.debug(context.getString(AppResources.StringRes.config_log_tag), "received headset button press: " + kc);

            switch (kc) {
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    // Acting only on ACTION_UP makes each press toggle once, even though both a
                    // down and an up event arrive.
                    if (action == KeyEvent.ACTION_UP) {
                        if (playState == AbstractAudioService.PlayState.PAUSED) {
                            playbackService.resume();
                        } else if (playState == AbstractAudioService.PlayState.PLAYING) {
                            playbackService.pause();
                        }
                    }
                    // Below 2.2 the ordered broadcast is aborted, so other receivers don't also
                    // handle the key.
                    if (AndroidVersion.getSdkVersion() < Build.VERSION_CODES.FROYO) {
                        abortBroadcast();
                    }
                    break;

                case KeyEvent.KEYCODE_MEDIA_STOP:
                    if (AndroidVersion.getSdkVersion() < Build.VERSION_CODES.FROYO) {
                        abortBroadcast();
                    }
                    break;

                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    // fast forward 30 seconds
                    if (!playbackService.getCurrentItem().isShoutcastLiveStream() && action == KeyEvent.ACTION_UP) {
                        // Skips forward 30000 ms. A seek past the end is dropped rather than
                        // clamped: at 50 s into a 70 s item the target is 80 s, so nothing
                        // happens.
                        int position = playbackService.getPosition() + 30000;
                        if (position <= playbackService.getDuration()) {
                            playbackService.seekTo(position);
                        }
                    }
                    if (AndroidVersion.getSdkVersion() < Build.VERSION_CODES.FROYO) {
                        abortBroadcast();
                    }
                    break;

                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    // rewind 10 seconds
                    if (!playbackService.getCurrentItem().isShoutcastLiveStream() && action == KeyEvent.ACTION_UP) {
                        // Rewind is clamped instead: at 4 s in, the target of -6000 becomes 0.
                        int pos = playbackService.getPosition() - 10000;
                        if (pos < 0) pos = 0;
                        playbackService.seekTo(pos);
                    }
                    if (AndroidVersion.getSdkVersion() < Build.VERSION_CODES.FROYO) {
                        abortBroadcast();
                    }
                    break;

            }

            // a short press toggles playback, holding it for a second opens the player
            if (kc == KeyEvent.KEYCODE_HEADSETHOOK) {
                if (action == KeyEvent.ACTION_DOWN) {
                    if (!pressHeld) {
                        delayedHandler.sendMessageDelayed(delayedHandler.obtainMessage(1, context), 1000);
                        pressHeld = true;
                        showPlaybackShown = false;
                    }
                } else if (action == KeyEvent.ACTION_UP) {
                    // A message still queued means the press lasted under a second, so it is
                    // cancelled and treated as a tap. After a long press the message has already
                    // run, so there is no toggle. For example, release at 400 ms toggles, while
                    // release at 1200 ms leaves only the opened player.
                    if (delayedHandler.hasMessages(1)) {
                        delayedHandler.removeMessages(1);
                        if (playState == AbstractAudioService.PlayState.PAUSED) {
                            playbackService.resume();
                        } else if (playState == AbstractAudioService.PlayState.PLAYING) {
                            playbackService.pause();
                        }
                    }
                    pressHeld = false;
                }
                // The hook button is consumed on every Android version, unlike the media keys
                // above.
                abortBroadcast();
            }
        } catch (RemoteException e) {
            // A failed call into the playback service is only logged, and the key press is
            // dropped.
            DebugLog.error(context.getString(AppResources.StringRes.app_name), "remote exception", e);
        }
    }
}
