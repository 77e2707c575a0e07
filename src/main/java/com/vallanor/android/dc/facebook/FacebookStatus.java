/*
 * Mutable bean for one feed post, filled field by field through setters and ordered through
 * Comparable. compareTo delegates to compareCreatedTime, so sorting a list of them puts the
 * largest created time first. Updated time and the favourite and read flags play no part in the
 * order.
 */
package com.vallanor.android.dc.facebook;

/**
 * Plain holder for one feed entry. Natural order is by created time, newest first.
 */
public class FacebookStatus implements Comparable<Object> {

    /**
     * objectId is used for the picture lookup and is not part of the database row.
     */
    private String id, icon, link, caption, type, picture, message,
            statusType, description, name, objectId;
    /**
     * Plain longs that stay 0 until set; compareCreatedTime only needs a larger value to mean a
     * later post.
     */
    private long updatedTime, createdTime;
    /**
     * Flags that stay false until set; both appear in toString and neither affects the order.
     */
    private boolean favorite, read;

    /**
     * Declared on Object, so passing any other type throws ClassCastException, and null throws
     * NullPointerException inside compareCreatedTime.
     */
    @Override
    public int compareTo(Object o) {
        return compareCreatedTime ((FacebookStatus) o);
    }

    @Override
    public String toString() {
        // Lists every field one per line, including objectId, which is not persisted.
        StringBuilder b = new StringBuilder();
        // Null fields print as the text "null" through StringBuilder.append, so the dump does not
        // throw on missing values.
        b.append("objectid: ").append(objectId).append("\n");
        b.append("id: ").append(id).append("\n");
        b.append("icon: ").append(icon).append("\n");
        b.append("link: ").append(link).append("\n");
        b.append("caption: ").append(caption).append("\n");
        b.append("type: ").append(type).append("\n");
        // Labels differ from field names, for example update_time and status-type, so search dumps
        // by these labels.
        b.append("update_time: ").append(updatedTime).append("\n");
        b.append("picture: ").append(picture).append("\n");
        b.append("message: ").append(message).append("\n");
        b.append("status-type: ").append(statusType).append("\n");
        b.append("description: ").append(description).append("\n");
        b.append("name: ").append(name).append("\n");
        b.append("created-time: ").append(createdTime).append("\n");
        // The flags go through their getters and the times come straight from the fields; here
        // both give the same values.
        b.append("isfav: ").append(isFavorite()).append("\n");
        b.append("isread: ").append(isRead()).append("\n");
        return b.toString();
    }

    /**
     * Equal created times return 0 whatever the other fields hold, so two different posts with the
     * same time count as equal and keep their relative order under a stable sort.
     */
    public int compareCreatedTime(FacebookStatus rhs) {
        // Compares instead of subtracting, so the difference of two longs never has to fit an int.
        // For example, 2000 against 1000 gives -1, which puts 2000 first.
        return getCreatedTime() > rhs.getCreatedTime() ? -1 :
                getCreatedTime() < rhs.getCreatedTime() ? 1 : 0;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Stored and printed, but compareCreatedTime does not read it, so a later update time does not
     * move an entry in the order.
     */
    public long getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStatusType() {
        return statusType;
    }

    public void setStatusType(String statusType) {
        this.statusType = statusType;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The only value the ordering reads; compareCreatedTime calls this getter on both sides, so a
     * subclass override would change the order.
     */
    public long getCreatedTime() {
        return createdTime;
    }

    /**
     * Changing this on an element already in a sorted list leaves the list out of order until it
     * is sorted again.
     */
    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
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
