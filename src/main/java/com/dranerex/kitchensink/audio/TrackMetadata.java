package com.dranerex.kitchensink.audio;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Defaultish metadata interface
 */

public interface TrackMetadata {

    /**
     * Gets the track's guid, which also serves as its media id
     */
    public String getGuid();

    /**
     * Gets the URL the track is played from, possibly using a context for string lookups.
     */
    public String getMediaUrl(Context ctx);

    /**
     * Gets the track title
     */
    public String getTitle();

    /**
     * Gets the duration of this TrackMetadata.
     */
    public long getDuration();
    /**
     * Takes milliseconds. AudioTrackData stores and parcels the value unchanged as a long.
     */
    public void setDuration(long milliseconds);

    public String getSource();

    /**
     * May be null. AudioTrackData writes artwork to a parcel only when it is set.
     */
    public Bitmap getArtwork();
    public void setArtwork(Bitmap b);

    public String getArtworkUrl();
}
