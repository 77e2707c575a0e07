/*
 * Holds one tweet for the timeline and moves it between components as a Parcelable. Its natural
 * order puts newer statuses first. TwitterStatusDatabase fills it through the setters and stores
 * it field by field.
 */
package com.vallanor.android.dc.twitter;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Comparable is raw, so compareTo casts its argument; comparing against anything but a
 * TwitterStatus throws ClassCastException.
 */
public class TwitterStatus implements Parcelable, Comparable {

    private String id;
    /**
     * TwitterStatusDatabase compares this against System.currentTimeMillis() when pruning, so it
     * must hold epoch milliseconds for that pruning to work.
     */
    private long postedAtTime;
    private String tweet;
    private int retweetCount;
    private int favoriteCount;
    private String authorImageUrl;
    private String repliedToUser;
    private String repliedToUserUrl;
    private String repliedToTweet;
    private boolean markUserFavorite;
    private boolean isRead;


    /**
     * Used by the database loader, which then fills every field through the setters.
     */
    public TwitterStatus() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding or reordering a field
     * means changing both methods together, or every later field is read wrongly.
     */
    private TwitterStatus(Parcel in) {
        id = in.readString();
        postedAtTime = in.readLong();
        tweet = in.readString();
        retweetCount = in.readInt();
        favoriteCount = in.readInt();
        authorImageUrl = in.readString();
        repliedToUser = in.readString();
        repliedToUserUrl = in.readString();
        repliedToTweet = in.readString();
        // Booleans travel as ints: 1 means true and any other value means false.
        markUserFavorite = in.readInt() == 1;
        isRead = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel p, int i) {
        p.writeString(id);
        p.writeLong(postedAtTime);
        p.writeString(tweet);
        p.writeInt(retweetCount);
        p.writeInt(favoriteCount);
        p.writeString(authorImageUrl);
        p.writeString(repliedToUser);
        p.writeString(repliedToUserUrl);
        p.writeString(repliedToTweet);
        p.writeInt(markUserFavorite ? 1 : 0);
        p.writeInt(isRead ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this to rebuild instances from a Parcel; it must be public, static and named
     * CREATOR.
     */
    public static final Parcelable.Creator<TwitterStatus> CREATOR
            = new Parcelable.Creator<TwitterStatus>() {
        @Override
        public TwitterStatus createFromParcel(Parcel in) {
            return new TwitterStatus(in);
        }

        @Override
        public TwitterStatus[] newArray(int size) {
            return new TwitterStatus[size];
        }
    };

    /**
     * Sorts in descending time order. If this status was posted at 2000 and the other at 1000, the
     * result is -1, so this one sorts first; equal times give 0.
     */
    public int compareByPostedTime(TwitterStatus inStatus) {
        if (this.getPostedAtTime() > inStatus.getPostedAtTime()) {
            return -1;
        } else if (this.getPostedAtTime() < inStatus.getPostedAtTime()) {
            return 1;
        }

        return 0;
    }

    @Override
    public int compareTo(Object o) {
        return compareByPostedTime((TwitterStatus)o);
    }

    public String getAuthorImageUrl() {
        return authorImageUrl;
    }

    public void setAuthorImageUrl(String authorImageUrl) {
        this.authorImageUrl = authorImageUrl;
    }

    public String getRepliedToUser() {
        return repliedToUser;
    }

    public void setRepliedToUser(String repliedToUser) {
        this.repliedToUser = repliedToUser;
    }

    public String getRepliedToUserUrl() {
        return repliedToUserUrl;
    }

    public void setRepliedToUserUrl(String repliedToUserUrl) {
        this.repliedToUserUrl = repliedToUserUrl;
    }

    public String getRepliedToTweet() {
        return repliedToTweet;
    }

    public void setRepliedToTweet(String repliedToTweet) {
        this.repliedToTweet = repliedToTweet;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getPostedAtTime() {
        return postedAtTime;
    }

    public void setPostedAtTime(long postedAtTime) {
        this.postedAtTime = postedAtTime;
    }

    public String getTweet() {
        return tweet;
    }

    public void setTweet(String tweet) {
        this.tweet = tweet;
    }

    public int getRetweetCount() {
        return retweetCount;
    }

    public void setRetweetCount(int retweetCount) {
        this.retweetCount = retweetCount;
    }

    public int getFavoriteCount() {
        return favoriteCount;
    }

    public void setFavoriteCount(int favoriteCount) {
        this.favoriteCount = favoriteCount;
    }

    public boolean isMarkUserFavorite() {
        return markUserFavorite;
    }

    public void setMarkUserFavorite(boolean markUserFavorite) {
        this.markUserFavorite = markUserFavorite;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean isRead) {
        this.isRead = isRead;
    }
}
