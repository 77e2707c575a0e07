/*
 * Feed entry that adds read state, sort order, playback position and rank to the base fields, and
 * travels between components as a Parcel. The Parcel constructor and writeToParcel must list the
 * same fields in the same order and types. Natural ordering, through compareTo, puts newer publish
 * dates first.
 */
package com.dranerex.kitchensink.syndication;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Date;

public class DefaultFeedItem extends FeedItemBase implements Parcelable, Serializable, Comparable {

    /**
     * createFromParcel and newArray only forward to readItem and newItemArray, which call the
     * Parcel constructor and allocate the array.
     */
    public static final Parcelable.Creator<DefaultFeedItem> CREATOR =
            new Parcelable.Creator<DefaultFeedItem>() {
                @Override
                public DefaultFeedItem createFromParcel(Parcel in) {
                    return readItem(in);
                }

                @Override
                public DefaultFeedItem[] newArray(int size) {
                    return newItemArray(size);
                }

                public DefaultFeedItem readItem(Parcel in) {
                    return new DefaultFeedItem(in);
                }

                public DefaultFeedItem[] newItemArray(int size) {
                    return new DefaultFeedItem[size];
                }
            };

    private int sortOrder = 0;
    private int flags = 0;
    private boolean starred = false;
    private int position = 0;
    private boolean read = false;
    private int rank;

    @Override
    public int compareTo(Object arg0) {
        // Casts without a check, so comparing with any other type throws ClassCastException.
        return compareDate(((DefaultFeedItem) arg0));
    }

    public DefaultFeedItem() {

    }

    protected DefaultFeedItem(Parcel in) {
        this.setTitle(in.readString());
        this.setLink(in.readString());
        this.setDescription(in.readString());
        this.setPublishDate(new Date(in.readLong()));
        this.setAuthor(in.readString());
        this.setCategory(in.readString());
        this.setGuid(in.readString());
        this.setSize(in.readLong());
        this.setEnclosure(in.readString());
        this.setMediaUrl(in.readString());
        // Duration is restored before position because setPosition checks against it; reversed,
        // the saved position would be checked while duration is still 0 and accepted unchecked.
        this.setDuration(in.readLong());
        this.setRead((in.readInt() != 0));
        this.setSortOrder(in.readInt());
        this.setPosition(in.readInt());
        this.setRank(in.readInt());
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        // A position is kept only when duration is 0 or the position does not exceed it; with
        // duration 300, a position of 400 is ignored and the old position stays.
        if (this.getDuration() == 0 || position <= this.getDuration()) {
            this.position = position;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(getTitle());
        dest.writeString(this.getLink());
        dest.writeString(this.getDescription());
        // Needs a non-null publish date, as does compareDate.
        dest.writeLong(this.getPublishDate().getTime());
        dest.writeString(this.getAuthor());
        dest.writeString(this.getCategory());
        dest.writeString(this.getGuid());
        dest.writeLong(this.getSize());
        dest.writeString(this.getEnclosure());
        dest.writeString(this.getMediaUrl());
        dest.writeLong(this.getDuration());
        // The read flag is written as int 1 or 0 and read back as true for any non-zero value.
        dest.writeInt((!this.isRead()) ? 0 : 1);
        dest.writeInt(this.getSortOrder());
        dest.writeInt(this.getPosition());
        dest.writeInt(this.getRank());
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    /**
     * Descending by time: publish times 2000 and 1000 give -1, so the newer item sorts first;
     * equal times give 0.
     */
    public int compareDate(DefaultFeedItem arg0) {
        if (this.getPublishDate().getTime() > arg0.getPublishDate().getTime()) {
            return -1;
        } else if (this.getPublishDate().getTime() < arg0.getPublishDate().getTime()) {
            return 1;
        } else {
            return 0;
        }
    }
}
