package com.vallanor.android.dc.base;

import com.vallanor.android.dc.adapter.DroidCatcherFeedItem;

/**
 * How the playback screens and podcast lists control playback through the activity.
 */
public interface PlaybackController {
    /**
     * Play this item from the given position.
     */
    void playItem(DroidCatcherFeedItem item, int seekPosition);


    /**
     * Seek the playing item to this position
     */
    void seekTo(int position);

    /**
     * ask if the item with this guid is the active one
     *
     * @param guid the guid of the item to check
     *
     * @return true if it is the active item, false if not
     */
    boolean isPlayingItem(String guid);


    /**
     * The guid of the active item
     */
    String getActivePlaybackItemGuid();

    /**
     * The title of the active item.
     */
    String getActivePlaybackTitle();

    /**
     * How much of the streamed item is buffered, in percent
     */
    int getBufferPercent();

    /**
     * The duration of the active item
     */
    int getDuration();

    /**
     * The message of the last playback error
     */
    String getLastErrorMessage();

    /**
     * The playback position in the active item
     */
    int getPosition();

    /**
     * the current state of the audio playback service
     */
    AbstractAudioService.PlayState getPlayState();

    /**
     * Is the active item streamed
     */
    boolean isStreaming();

    /**
     * @return true if playback is active
     */
    boolean isPlaybackActive();

    /**
     * check if the live stream is the active item
     */
    boolean isLiveStreamActive();

    /**
     * signals the user has asked to stop playback
     */
    void stopPlayback();

    /**
     * signals the user has asked to pause playback
     */
    void pausePlayback();

    /**
     * signals the user would like to resume playback
     */
    void resumePlayback();
}
