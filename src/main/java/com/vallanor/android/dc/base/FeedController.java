package com.vallanor.android.dc.base;

import com.vallanor.android.dc.adapter.DroidCatcherFeedItem;

/**
 * Define how the fragment and activity both participate in managing a feed of content.
 */
public interface FeedController {
    /**
     * Signal an item in the feed has been selected.
     */
    void onItemSelected(DroidCatcherFeedItem item, int position);


    /**
     * Update the sort order of the feed
     */
    void setSortOrder(int sortOrder);

    /**
     * ask if a filter option is currently applied
     *
     * @param filter the filter type to check
     *
     * @return true if the filter is applied, false if not
     */
    boolean isFilterApplied(String filter);


    /**
     * The feed title
     */
    String getFeedTitle();

    /**
     * The feed URL this controller manages.
     */
    String getFeedUrl();

    /**
     * The total number of pages the feed has available
     */
    int getPageCount();

    /**
     * The currently loaded page
     */
    int getCurrentPage();

    /**
     * The search query the feed is based on, if it is a search result
     */
    String getSearchQuery();

    /**
     * The current total number of items in this feed
     */
    int getItemCount();

    /**
     * the current state of the audio playback service
     */
    AbstractAudioService.PlayState getPlayState();

    /**
     * Are we currently loading data
     */
    boolean isLoading();

    /**
     * @return true if more pages are available
     */
    boolean hasMorePages();

    /**
     * check if there isn't anything in this feed yet
     */
    boolean isEmpty();

    /**
     * signals the user has requested a refresh of the feed
     */
    void onRefreshRequested();

    /**
     * signals the user has requested more information
     */
    void onLoadMore();

    /**
     * signals the user would like to retry the last operation
     */
    void onRetry();
}
