package com.dranerex.kitchensink.audio;

/**
 * Operations AudioFocusManager drives from focus events: it reads the state and calls pause,
 * resume and duck.
 */
public interface PlaybackController {

    /**
     * The set of possible playback states of the player.
     */
    public static enum PlaybackState {
        IDLE,
        PLAYING,
        PAUSED,
        ERROR,
        BUFFERING,
        UNKNOWN,

        /**
         * Waiting before playback is retried.
         */
        RETRY_WAIT,
    }

    /**
     * Gets the current playback state of the player.
     */
    PlaybackState getPlaybackState();

    /**
     * Pauses the player.
     */
    void pause();

    /**
     * Resumes playback.
     */
    void resume();

    /**
     * Lowers the playback volume (ducking).
     */
    void duck();
}
