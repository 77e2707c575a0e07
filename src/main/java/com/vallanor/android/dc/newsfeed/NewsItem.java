/*
 * Holds one news entry as kept in a row of the newsfeeds table: the entry's text fields, its
 * publication time as a long, the key of the feed it belongs to, and two user flags for favorite
 * and read. NewsItemStore builds these objects from rows and writes them back, and the natural
 * ordering sorts items by publication time, newest first.
 */
package com.vallanor.android.dc.newsfeed;

public class NewsItem implements Comparable{
    private String guid;
    /**
     * Publication time as read from pub_date_unix. compareByDate orders on it, and the age cutoff
     * in NewsItemStore is compared against the same column.
     */
    private long pubDate;
    /**
     * Only loadAll fills this from the row; loadByNewsKey does not set it.
     */
    private String newsKey;
    private String author;
    private String title;
    private String link;
    private String comment;
    private String description;
    private String category;
    private String imageUrl;
    private boolean favorite;
    private boolean read;

    @Override
    public int compareTo(Object o) {
        return compareByDate((NewsItem)o);
    }

    /**
     * Returns -1 when this item is newer, so sorting puts later dates first: pubDate 200 against
     * 100 gives -1, 100 against 200 gives 1, and equal dates give 0.
     */
    public int compareByDate(NewsItem o) {
        return (getPubDate() > o.getPubDate() ? -1 : (getPubDate() == o.getPubDate() ? 0 : 1));
    }

    public String getNewsKey() {
        return newsKey;
    }

    public void setNewsKey(String newsKey) {
        this.newsKey = newsKey;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public long getPubDate() {
        return pubDate;
    }

    public void setPubDate(long pubDate) {
        this.pubDate = pubDate;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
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

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
