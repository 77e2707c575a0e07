package com.vallanor.syndication;

import java.io.Serializable;
import java.util.Date;

/**
 * One entry of a syndicated feed. The accessor names do not follow the feed elements they hold:
 * title = &lt;title&gt;, content = &lt;link&gt;, link = &lt;comments&gt;, guid = &lt;guid&gt;,
 * author = &lt;description&gt;, enclosure = enclosure url, mediaSize = enclosure length,
 * mediaType = enclosure type, itunesSummary = &lt;itunes:summary&gt;, duration = &lt;itunes:duration&gt;
 * in milliseconds.
 */
public class FeedItem implements Serializable {
    private String title;
    private String content;
    private String link;
    private Date pubDate;
    private String guid;
    private String author;
    private String enclosure;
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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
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

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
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
