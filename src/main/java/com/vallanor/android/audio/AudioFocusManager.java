package com.vallanor.android.audio;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioManager;

import com.vallanor.android.dc.base.AbstractAudioService;
import com.dranerex.kitchensink.diagnostics.DebugLog;

/**
 * Audio focus listeners and requestAudioFocus first appear at API level 8.
 */
@TargetApi(8)
public class AudioFocusManager {
    private AudioManager audioManager;
    private Context context;
    private AbstractAudioService audioService;
    /**
     * Set only when a transient loss arrives while PLAYING. The next gain event of any kind clears
     * it and resumes once. A permanent AUDIOFOCUS_LOSS pauses and clears it, so a later gain does
     * not restart playback.
     */
    private boolean pausedByFocusLoss = false;

    public AudioFocusManager(Context context, AudioManager audioManager, AbstractAudioService audioService) {
        this.context = context;
        this.audioManager = audioManager;
        this.audioService = audioService;
    }

    private AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            DebugLog.broadcastLog(context, 1, "RBAKitchenSink", "AudioFocusManager: focus change: " + focusChange);
            DebugLog.broadcastLog(context, 1, "RBAKitchenSink", "AudioFocusManager: mAudioService address is: " + audioService);
            // With no service every focus event is ignored, and pausedByFocusLoss keeps its value.
            if (audioService == null) {
                return;
            }

            AbstractAudioService.PlayState playstate = audioService.getPlayState();
            DebugLog.broadcastLog(context, 1, "RBAKitchenSink", "AudioFocusManager: playstate is: " + playstate);
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    DebugLog.broadcastLog(context, 1, "RBAKitchenSink", "AudioFocusManager: AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                     // Acts only while PLAYING: duck() pauses spoken audio rather than lowering it,
                     // and the flag makes the following gain event resume it (resumeAfterFocusLoss).
                     if (playstate == AbstractAudioService.PlayState.PLAYING) {
                         pausedByFocusLoss = true;
                         DebugLog.broadcastLog(context, 1, "RBAKitchenSink", "AudioFocusManager: pausing instead of ducking");
                         audioService.duck();
                     } else {
                         DebugLog.broadcastLog(context, 1, "RBAKitchenSink", "AudioFocusManager: we are not playing so not ducking");
                     }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    DebugLog.broadcastLog(context, 1, "RBAKitchenSink", "AudioFocusManager: AUDIOFOCUS_LOSS_TRANSIENT");
                     // pause playback and note that we lost focus so we can
                     // resume playback when we get the gain message back
                     if (playstate == AbstractAudioService.PlayState.PLAYING) {
                         pausedByFocusLoss = true;
                         audioService.pausePlayback();
                     }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    DebugLog.broadcastLog(context, 1, "RBAKitchenSink", "AudioFocusManager: AUDIOFOCUS_LOSS");
                     // permanent loss of audio focus
                     pausedByFocusLoss = false;
                     if (playstate == AbstractAudioService.PlayState.PLAYING) {
                         audioService.pausePlayback();
                     }
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                    DebugLog.broadcastLog(context, 1, "RBAKitchenSink", "AudioFocusManager: AUDIOFOCUS_GAIN");
                     // gain of audio focus of unknown duration
                     if (pausedByFocusLoss) {
                         pausedByFocusLoss = false;
                         audioService.resumeAfterFocusLoss();
                     }
                    break;
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                    DebugLog.broadcastLog(context, 1, "RBAKitchenSink", "AudioFocusManager: AUDIOFOCUS_GAIN_TRANSIENT");
                     // temporary gain of audio focus, expected duration is
                     // small
                     // our app was playing before the focus change so we resume
                     if (pausedByFocusLoss) {
                         pausedByFocusLoss = false;
                         audioService.resumeAfterFocusLoss();
                     }
                    break;
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                    DebugLog.broadcastLog(context, 1, "RBAKitchenSink", "AudioFocusManager: AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK");
                     // resume if playback was interrupted by a focus loss
                     if (pausedByFocusLoss) {
                         pausedByFocusLoss = false;
                         audioService.resumeAfterFocusLoss();
                     }
                    break;
                // Unrecognised codes are only logged and change no state.
                default:
                    DebugLog.broadcastLog(context, 1, "RBAKitchenSink", "AudioFocusManager: Unknown AudioFocus message received: " + focusChange);
                    break;
            }
        }
    };

    /**
     * Asks for long-term focus on STREAM_MUSIC with the shared listener. Returns true only when
     * the request is granted. A refusal is logged and leaves playback untouched.
     */
    public boolean requestFocus() {
        boolean result = false;
        DebugLog.broadcastLog(context, 1, "RBAKitchenSink", "AudioFocusManager: Requesting audio focus");
        if (audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN) != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            DebugLog.broadcastLog(context, 0, "RBAKitchenSink", "AudioFocusManager: Failed requesting audio focus!!!");
        } else
            result = true;
        return result;
    }

    /**
     * Must pass the same listener instance registered in requestFocus. This does not clear
     * pausedByFocusLoss.
     */
    public void abandonFocus() {
        DebugLog.broadcastLog(context, 1, "RBAKitchenSink", "AudioFocusManager: Releasing audio focus");
        if (audioManager != null)
            audioManager.abandonAudioFocus(focusListener);
    }

}
