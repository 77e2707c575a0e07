/*
 * Plain serializable holder for one feed entry. The parsers fill it field by field and then
 * complete it with fallback dates and ids. Every field starts null or zero, and setters store
 * exactly what they receive without checks.
 */
package com.vallanor.syndication;

import java.io.Serializable;
import java.util.Date;

/**
 * One entry of a syndicated feed: title, link, comments, pubDate, guid, description, category,
 * the enclosure's url (enclosure), length (mediaSize) and type (mediaType), and the iTunes summary
 * and duration, the duration in milliseconds.
 */
public class FeedItem implements Serializable {
    private String title;
    private String link;
    private String comments;
    /**
     * The shown parsers always set this before handing the item out: the RSS reader falls back to
     * the epoch, the XmlFeedParser family to the time of the parse.
     */
    private Date pubDate;
    /**
     * Taken from the entry's own id when there is one, else from the parsers' fallbacks;
     * XmlFeedParser can leave it null when link and title are both missing.
     */
    private String guid;
    private String description;
    private String enclosure;
    /**
     * Byte count from the enclosure's length attribute. The RSS reader stores 0 when that
     * attribute is missing, not a number, or beyond int range.
     */
    private int mediaSize;
    private String mediaType;
    private String itunesSummary;
    private long duration;
    private String category;

    public FeedItem() {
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

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public Date getPubDate() {
        return pubDate;
    }

    public void setPubDate(Date pubDate) {
        this.pubDate = pubDate;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getEnclosure() {
        return enclosure;
    }

    public void setEnclosure(String enclosure) {
        this.enclosure = enclosure;
    }

    public int getMediaSize() {
        return mediaSize;
    }

    public void setMediaSize(int mediaSize) {
        this.mediaSize = mediaSize;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getItunesSummary() {
        return itunesSummary;
    }

    public void setItunesSummary(String itunesSummary) {
        this.itunesSummary = itunesSummary;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
