package com.vallanor.android.dc.adapter;

import com.vallanor.syndication.FeedItem;
import com.vallanor.syndication.FeedItemFactory;

/**
 * Factory for DroidCatcherFeedItem's, creating them as either normal or munged
 * feed items on demand.
 */
public class DroidCatcherFeedItemFactory implements FeedItemFactory {
    /**
     * Defaults to false, so a factory that is never configured produces plain
     * DroidCatcherFeedItems.
     */
    private boolean mMungeTitleWithDate = false;

    /**
     * Configure the factory to create munged feed items
     *
     * @param enabled if true, factory will produce feed items that munge title with dates
     */
    public void setMungeTitleWithDateEnabled(boolean enabled) {
        mMungeTitleWithDate = enabled;
    }

    /**
     * Create and return a new feed item
     *
     * @return FeedItem instance, either a DroidCatcherFeedItem or NameMungingDroidCatcherFeedItem
     */
    @Override
    public FeedItem create() {
        // The flag is read on every call, so changing it affects only items created afterwards.
        return mMungeTitleWithDate ? new NameMungingDroidCatcherFeedItem() : new DroidCatcherFeedItem();
    }
}
