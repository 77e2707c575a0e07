package com.vallanor.android.dc.base;

/**
 * Callbacks for playback events.
 */
public interface PlaybackEvents {
    /**
     * Takes an int because the audio service reports play states as PlayState ordinals.
     */
    void onPlayStateChanged(int playState);
    void onAvailabilityChanged(boolean available);
    void onTitleChanged(String title);
}
