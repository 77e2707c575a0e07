/*
 * Mutable holder for the fields shared by feed entries; every setter stores its argument as given,
 * with no checks or copies, and every getter returns the stored value. It is Serializable, so
 * subclasses such as DefaultFeedItem serialise these fields too.
 */
package com.dranerex.kitchensink.syndication;

import java.io.Serializable;
import java.util.Date;

public class FeedItemBase implements Serializable {
    private String title;
    private String link;
    private String description;
    /**
     * Null until set; DefaultFeedItem's compareDate and writeToParcel call getTime on it.
     */
    private Date publishDate;
    private String author;
    private String category;
    private String guid;
    private long size;
    private String enclosure;
    private String mediaUrl;
    /**
     * Zero means no upper bound for DefaultFeedItem.setPosition.
     */
    private long duration;

    public long getDuration() {
        return duration;
    }

    /**
     * Changing duration does not recheck a position a DefaultFeedItem already holds, so that
     * position can end up above the new duration.
     */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Date getPublishDate() {
        return publishDate;
    }

    public void setPublishDate(Date publishDate) {
        // Stores the Date reference itself, so a later change to that Date object changes this
        // item's publish time and ordering.
        this.publishDate = publishDate;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getEnclosure() {
        return enclosure;
    }

    public void setEnclosure(String enclosure) {
        this.enclosure = enclosure;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }
}
