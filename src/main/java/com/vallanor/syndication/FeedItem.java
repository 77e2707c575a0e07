package com.vallanor.syndication;

import java.io.Serializable;
import java.util.Date;

/**
 * One entry of a syndicated feed. The accessor names do not follow the feed elements they hold:
 * title = &lt;title&gt;, content = &lt;link&gt;, link = &lt;comments&gt;, summary = &lt;guid&gt;,
 * author = &lt;description&gt;, enclosure = enclosure url, index = enclosure length,
 * imageUrl = enclosure type, mediaUrl = &lt;itunes:summary&gt;, timestamp = &lt;itunes:duration&gt;
 * in milliseconds. getPreview() and getGuid() both return the guid.
 */
public class FeedItem implements Serializable {
    private String title;
    private String content;
    private String link;
    private Date pubDate;
    private String summary;
    private String author;
    private String enclosure;
    private int index;
    private String imageUrl;
    private String mediaUrl;
    private long timestamp;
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

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getPreview() {
        return summary;
    }

    public String getGuid() {
        return summary;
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

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
