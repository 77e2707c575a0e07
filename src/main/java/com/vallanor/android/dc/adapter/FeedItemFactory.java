/*
 * Supplies, through getItem, a new feed item on every call, with its class chosen by the mode last
 * passed to setItemType. NORMAL, and the default branch, give a plain DroidCatcherFeedItem.
 * MUNGE_TITLE_WITH_DATE gives one whose title ends with its date. ALEX_JONES_HACK gives one that
 * takes its date from the guid.
 */
package com.vallanor.android.dc.adapter;

import com.vallanor.syndication.FeedItem;
import com.vallanor.syndication.FeedItemSource;

public class FeedItemFactory implements FeedItemSource {

    public enum FeedItemType {NORMAL, MUNGE_TITLE_WITH_DATE, ALEX_JONES_HACK};

    private FeedItemType itemType = FeedItemType.NORMAL;

    public void setItemType(FeedItemType itemType) {
        this.itemType = itemType;
    }

    @Override
    public FeedItem getItem()  {
        DroidCatcherFeedItem item;

        switch (itemType) {
            case NORMAL:
                item =  new DroidCatcherFeedItem();
                break;
            case MUNGE_TITLE_WITH_DATE:
                item =  new NameMungingDroidCatcherFeedItem();
                break;
            case ALEX_JONES_HACK:
                item = new AlexJonesFeedItem();
                break;
            default:
                item =  new DroidCatcherFeedItem();
                break;
        }

        return item;
    }
}
