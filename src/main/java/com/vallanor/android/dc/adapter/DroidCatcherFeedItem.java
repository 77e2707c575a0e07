/*
 * Holds one feed item on top of the parsed feed fields, adding playback, download, archive,
 * bitrate and album art state, and moves it between Android components as a Parcel. writeToParcel
 * and the private Parcel constructor must keep the same field order, and CREATOR uses that
 * constructor to rebuild items. compareTo orders items newest first by publish date.
 * updateDownloadStatus sets the status from whether the item's file exists on storage.
 */
package com.vallanor.android.dc.adapter;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.vallanor.android.dc.util.StoragePaths;
import com.vallanor.syndication.FeedItem;
import com.vallanor.util.AndroidVersion;

import java.io.File;
import java.io.Serializable;
import java.util.Date;

public class DroidCatcherFeedItem extends FeedItem implements Parcelable, Serializable, Comparable {
    private boolean archived;

    /**
     * Stays 0 until a status is set; updateDownloadStatus writes only 1 or 2.
     */
    private int downloadStatus = 0;

    private int downloadPercent = 0;

    private boolean saved = false;

    /**
     * Changed only through setPlaybackPosition, including from the Parcel constructor, so a value
     * above a nonzero duration is never stored.
     */
    private int playbackPosition = 0;

    public boolean isShoutcastLiveStream() {
        // Compares the guid with a fixed marker; a null guid throws NullPointerException.
        return getGuid().equals("SHOUTCAST_LIVE_STREAM");
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }

    public boolean isSaved() {
        return saved;
    }

    public int getDownloadPercent() {
        return downloadPercent;
    }

    public void setDownloadPercent(int downloadPercent) {
        this.downloadPercent = downloadPercent;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public int getPlaybackPosition() {
        return playbackPosition;
    }

    public void setPlaybackPosition(int playbackPosition) {

        // A duration of 0 disables this cap.
        if (getDuration() != 0 && playbackPosition > getDuration()) {
            // larger than getDuration(): the current value is kept
        } else {
            this.playbackPosition = playbackPosition;
        }

    }

    public DroidCatcherFeedItem() {
    }

    /**
     * Reads must follow writeToParcel's order exactly. setDuration has to come before
     * setPlaybackPosition, or the cap sees duration 0 and accepts any value. saved and
     * downloadPercent are not parceled and come back as false and 0.
     */
    private DroidCatcherFeedItem(Parcel in) {
        setTitle(in.readString());
        setLink(in.readString());
        setComments(in.readString());
        setPubDate(new Date(in.readLong()));
        setGuid(in.readString());
        setDescription(in.readString());
        setEnclosure(in.readString());
        setMediaSize(in.readInt());
        setMediaType(in.readString());
        setItunesSummary(in.readString());
        setDuration(in.readLong());
        setArchived((in.readInt() != 0));
        setDownloadStatus(in.readInt());
        setPlaybackPosition(in.readInt());
        setBitrate(in.readInt());
        setAlbumArtResId(in.readInt());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // getTitle and getPubDate can be overridden, so a subclass writes its computed title and
        // date here. CREATOR always builds a plain DroidCatcherFeedItem, so after a round trip
        // those computed values become the stored ones.
        out.writeString(getTitle());
        out.writeString(getLink());
        out.writeString(getComments());
        // getTime() needs a non-null publish date.
        out.writeLong(getPubDate().getTime());
        out.writeString(getGuid());
        out.writeString(getDescription());
        out.writeString(getEnclosure());
        out.writeInt(getMediaSize());
        out.writeString(getMediaType());
        out.writeString(getItunesSummary());
        out.writeLong(getDuration());
        // archived is written as 1 or 0 and read back as true for any nonzero value.
        out.writeInt(isArchived() ? 1 : 0);
        out.writeInt(getDownloadStatus());
        out.writeInt(getPlaybackPosition());
        out.writeInt(getBitrate());
        out.writeInt(getAlbumArtResId());
    }

    public static final Parcelable.Creator<DroidCatcherFeedItem> CREATOR = new Parcelable.Creator<DroidCatcherFeedItem>() {

        @Override
        public DroidCatcherFeedItem createFromParcel(Parcel in) {
            return new DroidCatcherFeedItem(in);
        }

        @Override
        public DroidCatcherFeedItem[] newArray(int size) {
            return new DroidCatcherFeedItem[size];
        }

    };



    public boolean isArchived() {
        return archived;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    /**
     * The file check only runs when AndroidVersion.hasExternalStorage(false) is true; otherwise the
     * status is 1 regardless of the file.
     */
    public void updateDownloadStatus(Context context) {
        // 2 when the item's file exists, else 1
        int newStatus = AndroidVersion.hasExternalStorage(false)
                && new File(StoragePaths.episodeFilePath(context, this)).exists() ? 2 : 1;

        setDownloadStatus(newStatus);
    }

    private int bitrate;

    public int getBitrate() {
        return bitrate;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    @Override
    public int compareTo(Object object) {

        // Any other argument type throws ClassCastException.
        DroidCatcherFeedItem rhs = (DroidCatcherFeedItem) object;

        return this.compareDate(rhs);
    }

    /**
     * Reverse chronological order: pub times of 2000 ms against 1000 ms return -1, so the later
     * item sorts first. Explicit comparisons are used instead of subtracting the longs, which
     * could overflow when narrowed to int.
     */
    public int compareDate(DroidCatcherFeedItem rhs) {

        if (getPubDate().getTime() > rhs.getPubDate().getTime()) {
            return -1;
        } else if (getPubDate().getTime() < rhs.getPubDate().getTime()) {
            return 1;
        }

        return 0;
    }

    private int albumArtResId;

    public int getAlbumArtResId() {
        return albumArtResId;
    }

    public void setAlbumArtResId(int albumArtResId) {
        this.albumArtResId = albumArtResId;
    }

}
