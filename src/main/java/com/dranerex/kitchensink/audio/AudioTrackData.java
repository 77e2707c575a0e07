/*
 * Holds one track's metadata and passes it between components as a Parcelable. writeToParcel
 * writes the fields in a fixed order, and the Parcel constructor reads them back in that same
 * order, so the two must change together. Artwork is written as a 0/1 flag, followed by the bitmap
 * only when one is present.
 */
package com.dranerex.kitchensink.audio;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class AudioTrackData implements Parcelable, TrackMetadata {

    private String guid;
    private String mediaUrl;
    private String title;
    private long duration;
    private int trackIndex;
    private String source;
    private Bitmap artwork;
    private String artworkUrl;

    /**
     * Read order must mirror writeToParcel exactly; a field added to one but not the other shifts
     * every later read.
     */
    public AudioTrackData(Parcel in) {
        setGuid(in.readString());
        setMediaUrl(in.readString());
        setTitle(in.readString());
        setDuration(in.readLong());
        setTrackIndex(in.readInt());
        setSource(in.readString());
        // A flag written before the artwork says whether a bitmap follows.
        setArtwork(in.readInt() != 0 ? Bitmap.CREATOR.createFromParcel(in) : null);
        setArtworkUrl(in.readString());
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(guid);
        dest.writeString(mediaUrl);
        dest.writeString(title);
        dest.writeLong(duration);
        dest.writeInt(trackIndex);
        dest.writeString(source);
        // Null artwork writes 0 and nothing else, which the constructor reads back as null.
        dest.writeInt(artwork != null ? 1 : 0);
        if (artwork != null) {
            artwork.writeToParcel(dest, 0);
        }
        dest.writeString(artworkUrl);
    }

    @Override
    public String getGuid() {
        return guid;
    }

    @Override
    public String getMediaUrl(Context ctx) {
        return mediaUrl;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public String getSource() {
        return source;
    }

    @Override
    public Bitmap getArtwork() {
        return artwork;
    }

    @Override
    public void setArtwork(Bitmap artwork) {
        this.artwork = artwork;
    }

    @Override
    public String getArtworkUrl() {
        return artworkUrl;
    }

    public void setArtworkUrl(String artworkUrl) {
        this.artworkUrl = artworkUrl;
    }

    @Override
    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * The long is narrowed to int, keeping its low 32 bits: 4294967301 becomes 5.
     */
    public void setTrackIndex(long trackIndex) {
        this.trackIndex = (int)trackIndex;
    }

    /**
     * Typed as a creator of TrackMetadata, so unparcelling yields the interface type backed by an
     * AudioTrackData.
     */
    public static final Creator<TrackMetadata> CREATOR = new Creator<TrackMetadata>() {
        public TrackMetadata createFromParcel(Parcel in) {
            return new AudioTrackData(in);
        }

        public TrackMetadata[] newArray(int size) {
            // Negative sizes are clamped to 0, so newArray(-1) returns an empty array instead of
            // throwing.
            return new TrackMetadata[Math.max(size, 0)];
        }
    };
}
