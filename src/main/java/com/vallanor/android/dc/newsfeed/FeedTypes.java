package com.vallanor.android.dc.newsfeed;

import java.util.HashSet;

/**
 * FeedTypes
 * <p>
 * Parses a feed types string such as "rss|atom" or simply "rss" and
 * picks the feed type to use.
 */

public class FeedTypes {
    /**
     * Holds each word of the types string once; matching is exact and case-sensitive.
     */
    private HashSet<String> types;

    public FeedTypes(String typesText) {
        types = new HashSet<String>();

        // The pipe is escaped because split takes a regex, so "rss|atom" yields two words.
        String words[] = typesText.split("\\|");
        for (String word : words) {
            types.add(word);
        }
    }

    /**
     * Prefers rss when both are listed; returns null when neither is.
     */
    public String getType() {
        if (types.contains("rss")) {
            return "rss";
        }
        if (types.contains("atom")) {
            return "atom";
        }
        return null;
    }
}
