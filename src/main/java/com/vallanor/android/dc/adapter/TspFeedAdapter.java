package com.vallanor.android.dc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallanor.android.tsp.R;
import com.vallanor.syndication.Feed;
import com.vallanor.syndication.FeedAdapter;
import com.vallanor.syndication.FeedItem;
import com.vallanor.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.HashMap;

/** Feed adapter used by ListActivities to display podcast feeds */
public class TspFeedAdapter extends FeedAdapter {

    private String mActiveGuid = null;

    private final SimpleDateFormat mDateFormatter = new SimpleDateFormat("MMMM d, yyyy");
    /**
     * A recycled holder is keyed only under the item it shows now.
     */
    private final HashMap<DroidCatcherFeedItem, ViewHolder> mItemViewHolderMap = new HashMap<DroidCatcherFeedItem, ViewHolder>();
    private final Context mContext;

    /**
     * Construct a feed adapter using the supplied context & feed
     *
     * @param context the context to use
     * @param feed the feed to display
     */
    public TspFeedAdapter(Context context, Feed feed) {
        super(context, feed);
        mContext = context;
    }

    /**
     * Gets the view representing the item at position <code>position</code>
     *
     * @param position position in list to get view for
     * @param convertView view to re-use
     * @param parent parent that view will eventually be attached to
     * @return the view for <code>position</code>
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            // A null root means the layout's own root layout params are not applied until the list
            // attaches the row.
            convertView = getLayoutInflater().inflate(R.layout.podcast_item_row, null);

            final ViewHolder vh = new ViewHolder();
            vh.title = (TextView) convertView.findViewById(R.id.title);
            vh.date = (TextView)convertView.findViewById(R.id.date);
            vh.availableIcon = (ImageView)convertView.findViewById(android.R.id.icon1);
            vh.downloadView = (View)convertView.findViewById(android.R.id.progress);
            vh.percentageDisplay = (TextView)convertView.findViewById(android.R.id.text1);
            vh.playbackPosition = (TextView)convertView.findViewById(R.id.playback_position);

            convertView.setTag(vh);
        }

        final ViewHolder vh = (ViewHolder) convertView.getTag();
        // Every feed item must be a DroidCatcherFeedItem, or this cast fails.
        final DroidCatcherFeedItem item = (DroidCatcherFeedItem) this.getFeed().getItems().get(position);

        // Recorded on every bind so callers can update a visible row in place through
        // getViewHolderForItem.
        mItemViewHolderMap.values().remove(vh);
        mItemViewHolderMap.put(item, vh);
        vh.title.setText(item.getTitle());
        // The active item's style takes precedence over the exhausted style. A null mActiveGuid
        // never matches, but every item guid must be non-null.
        if(item.getGuid().equals(mActiveGuid)) {
            vh.title.setTextAppearance(mContext, R.style.podcastTitleTextActive);
        }
        else if(item.isExhausted()) {
            vh.title.setTextAppearance(mContext,R.style.podcastTitleTextExhausted);
        }
        else {
            vh.title.setTextAppearance(mContext, R.style.podcastTitleText);
        }

        try {
            vh.date.setText(mDateFormatter.format(item.getPubDate()));
        }
        catch (Exception e) {
            // A failed format aborts the bind, with the date and title in the message, rather than
            // leaving a blank or stale date.
            throw new RuntimeException("Error parsing published date: " + item.getPubDate() + " from " + item.getTitle(), e);
        }

        vh.playbackPosition.setText(getPlaybackPosition(item));

        // this is our first time accessing this item, check to see if
        // its file is cached.
        if(item.getMediaFileState() == 0) {
            // Refreshed only once per item; later binds reuse the stored state.
            item.refreshItemFileState(mContext);
        }

        switch(item.getMediaFileState()) {
            // available, not downloaded
            case 1:
                vh.availableIcon.setVisibility(View.GONE);
                vh.downloadView.setVisibility(View.GONE);
                break;

            // downloaded
            case 2:
                vh.availableIcon.setVisibility(View.VISIBLE);
                vh.downloadView.setVisibility(View.GONE);
                break;

            // downloading
            case 3:
                vh.availableIcon.setVisibility(View.GONE);
                vh.downloadView.setVisibility(View.VISIBLE);
                vh.percentageDisplay.setVisibility(View.VISIBLE);
                vh.percentageDisplay.setText(Integer.toString(item.getDownloadPercentage()) + "%");
                break;

            // Any other state leaves the icon and progress views as the recycled row last set
            // them.
            default:
                break;
        }

        return convertView;
    }

    /**
     * Wrapper class, installed as a view's Tag
     */
    public static class ViewHolder {
        /** The title of the item */
        public TextView title;
        /** date published */
        public TextView date;
        /** playback position */
        public TextView playbackPosition;
        /** Icon denoting media file availability */
        public ImageView availableIcon;
        /** Download progress indicator */
        public View downloadView;
        /** Download percentage value */
        public TextView percentageDisplay;
    }

    /**
     * Return viewHolder associated with the supplied item
     *
     * @param feedItem the item
     * @return viewHolder if a view has been installed using <code>feedItem</code>, otherwise null
     */
    public ViewHolder getViewHolderForItem(DroidCatcherFeedItem feedItem) {
        return mItemViewHolderMap.get(feedItem);
    }

    private String getPlaybackPosition(DroidCatcherFeedItem item) {
        String pos;

        // Zero means nothing played yet; the null result leaves the row's position text empty.
        if (item.getPlaybackPosition() == 0)
            pos = null;
        else {
            StringBuilder sb = new StringBuilder();
            // Position and duration are both divided by 1000 before formatting, e.g. 125000
            // becomes 125.
            sb.append(StringUtils.formatHMS(item.getPlaybackPosition()/1000)).append(" / ").append(StringUtils.formatHMS(item.getItunesDuration()/1000));
            pos = sb.toString();
        }
        return pos;
    }

    /**
     * Set the active item
     *
     * @param guid the guid of the active item
     */
    public void setActiveItem(String guid) {
        mActiveGuid = guid;
    }

    /**
     * Return the item specified by <code>guid</code>
     *
     * @param guid guid of the desired item
     * @return DroidCatcherFeedItem of guid, otherwise null
     */
    public DroidCatcherFeedItem getItem(String guid) {
        // Linear scan that returns the first match, or null if none matches; every item must have
        // a non-null guid.
        for(FeedItem item : getFeed().getItems()) {
            if(item.getGuid().equals(guid)) {
                return (DroidCatcherFeedItem)item;
            }
        }
        return null;
    }
}
