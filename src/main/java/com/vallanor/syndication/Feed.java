/*
 * Holds the entries of one feed in a list that parsers append to through getItems; the list is
 * returned live, not copied.
 */
package com.vallanor.syndication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The items of one parsed feed, in document order until sortItems() is called.
 */
public class Feed<T extends FeedItem> {
    private final List<T> items = new ArrayList<T>();

    public List<T> getItems() {
        return items;
    }

    public T getItem(int position) {
        return items.get(position);
    }

    /**
     * Sorts by the items' own order; DroidCatcherFeedItem compares newest first.
     */
    @SuppressWarnings("unchecked")
    public void sortItems() {
        // The raw cast means the items must implement Comparable at run time; otherwise
        // Collections.sort throws ClassCastException.
        Collections.sort((List) items);
    }
}
