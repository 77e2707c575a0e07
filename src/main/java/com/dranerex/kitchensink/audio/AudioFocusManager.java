/*
 * Turns Android audio focus changes into calls on a PlaybackController. requestFocus registers the
 * listener for lasting focus on the music stream, and the listener then pauses, ducks or resumes
 * playback as focus moves. The resumeOnGain flag carries state between events, so only playback
 * interrupted by a transient loss restarts on the next gain. Each event is logged through DebugLog
 * first; with no controller, events are logged and otherwise ignored. abandonFocus unregisters the
 * same listener instance.
 */
package com.dranerex.kitchensink.audio;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioManager;

import com.dranerex.kitchensink.diagnostics.DebugLog;

/**
 * API level 8 is the level where the audio focus calls used here first appeared.
 */
@TargetApi(8)
public class AudioFocusManager {

    /**
     * Set only by a transient loss while PLAYING, and cleared by the next gain of any kind or by a
     * permanent loss.
     */
    private boolean resumeOnGain = false;
    private Context context;
    private AudioManager audioManager;
    private PlaybackController playback;

    // The focus listener, handling focus events for us.
    private AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {

        @Override
        public void onAudioFocusChange(int focusChange) {
            DebugLog.broadcastLog(context, 1, "RBAKitchenSink", "AudioFocusManager: focus change: " + focusChange);
            DebugLog.broadcastLog(context, 1, "RBAKitchenSink", "AudioFocusManager: mAudioService address is: " + playback);
            if (playback != null) {
                PlaybackController.PlaybackState playstate = playback.getPlaybackState();
                DebugLog.broadcastLog(context, 1, "RBAKitchenSink", "AudioFocusManager: playstate is: " + playstate);
                switch (focusChange) {
                    // All three gain kinds act the same way: they resume only if a transient loss
                    // paused or ducked playback, and they clear the flag first so a repeated gain
                    // cannot resume twice.
                    case AudioManager.AUDIOFOCUS_GAIN:
                        DebugLog.broadcastLog(context, 1, "RBAKitchenSink", "AudioFocusManager: AUDIOFOCUS_GAIN");
                        if (resumeOnGain) {
                            resumeOnGain = false;
                            playback.resume();
                        }
                        break;
                    case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                        DebugLog.broadcastLog(context, 1, "RBAKitchenSink", "AudioFocusManager: AUDIOFOCUS_GAIN_TRANSIENT");
                        if (resumeOnGain) {
                            resumeOnGain = false;
                            playback.resume();
                        }
                        break;
                    case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                        DebugLog.broadcastLog(context, 1, "RBAKitchenSink", "AudioFocusManager: AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK");
                        if (resumeOnGain) {
                            resumeOnGain = false;
                            playback.resume();
                        }
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS:
                        DebugLog.broadcastLog(context, 1, "RBAKitchenSink", "AudioFocusManager: AUDIOFOCUS_LOSS");
                        // A permanent loss pauses and clears resumeOnGain, so a later gain does
                        // not restart playback.
                        resumeOnGain = false;
                        if (playstate == PlaybackController.PlaybackState.PLAYING) {
                            playback.pause();
                        }
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        DebugLog.broadcastLog(context, 1, "RBAKitchenSink", "AudioFocusManager: AUDIOFOCUS_LOSS_TRANSIENT");
                        if (playstate == PlaybackController.PlaybackState.PLAYING) {
                            resumeOnGain = true;
                            playback.pause();
                        }
                        break;
                    // Ducking still sets resumeOnGain, so the next gain calls resume rather than a
                    // separate un-duck call.
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                        DebugLog.broadcastLog(context, 1, "RBAKitchenSink", "AudioFocusManager: AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                        if (playstate == PlaybackController.PlaybackState.PLAYING) {
                            resumeOnGain = true;
                            DebugLog.broadcastLog(context, 1, "RBAKitchenSink", "AudioFocusManager: calling mAudioService.duck()");
                            playback.duck();
                        } else {
                            DebugLog.broadcastLog(context, 1, "RBAKitchenSink", "AudioFocusManager: we are not playing so not ducking");
                        }

                        break;
                    default:
                        DebugLog.broadcastLog(context, 1, "RBAKitchenSink", "AudioFocusManager: Unknown AudioFocus message received: " + focusChange);
                }
            }
        }
    };

    /**
     * Stores the collaborators as given; the listener reads context and playback on each event, so
     * they must be set before focus is requested.
     */
    public AudioFocusManager(Context ctx, AudioManager audioMgr, PlaybackController controller) {
        context = ctx;
        audioManager = audioMgr;
        playback = controller;
    }

    /**
     * Requests audio focus.
     * @return true if focus was granted
     */
    public boolean requestFocus() {
        boolean retval = true;
        // Request audio focus for playback
        DebugLog.broadcastLog(context, 1, "RBAKitchenSink", "AudioFocusManager: Requesting audio focus");
        // Asks for lasting focus on the music stream; the listener passed here is the one
        // abandonFocus later removes, so both calls must use the same field.
        int result = audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        // Any result other than granted makes the method return false.
        if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            DebugLog.broadcastLog(context, 0, "RBAKitchenSink", "AudioFocusManager: Failed requesting audio focus!!!");
            retval = false;
        }

        return retval;
    }

    public void abandonFocus() {
        DebugLog.broadcastLog(context, 1, "RBAKitchenSink", "AudioFocusManager: Releasing audio focus");
        // Abandon audio focus
        if (audioManager != null) {
            audioManager.abandonAudioFocus(focusListener);
        }
    }
}
