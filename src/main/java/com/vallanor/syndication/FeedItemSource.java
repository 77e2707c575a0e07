/*
 * The RSS reader calls getItem once per item start tag and casts the result to its item type.
 */
package com.vallanor.syndication;

/**
 * Makes the item object a parser fills for each entry.
 */
public interface FeedItemSource {
    FeedItem getItem();
}
