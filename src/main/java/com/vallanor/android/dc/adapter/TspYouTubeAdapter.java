package com.vallanor.android.dc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallanor.android.dc.util.ThumbnailCacheManager;
import com.vallanor.android.tsp.R;
import com.vallanor.syndication.atom.gdata.youtube.YouTubeFeed;
import com.vallanor.syndication.atom.gdata.youtube.YouTubeItem;
import com.vallanor.syndication.atom.gdata.youtube.YouTubeVideoAdapter;
import com.vallanor.util.StringUtils;

import java.text.SimpleDateFormat;

/** ListAdapter used to populate our ListViews with YouTube data */
public class TspYouTubeAdapter extends YouTubeVideoAdapter {
    /**
     * Not final, because setCacheManager may replace it after construction; getView requires it to
     * be non-null.
     */
    private ThumbnailCacheManager mCacheManager;

    private final SimpleDateFormat mDateFormatter = new SimpleDateFormat("MMMM d, yyyy");

    /**
     * Construct and return a new instance of this class
     *
     * @param context the context to use
     * @param contentFeed feed to adapt
     * @param cacheManager thumbnail cache manager to use
     */
	public TspYouTubeAdapter(Context context, YouTubeFeed contentFeed, ThumbnailCacheManager cacheManager) {
		super(context, contentFeed);
        mCacheManager = cacheManager;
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
			convertView = getLayoutInflater().inflate(R.layout.youtube_item_row, null);
            convertView.setTag(new ViewHolder(
                    (TextView) convertView.findViewById(R.id.title),
                    (TextView) convertView.findViewById(R.id.date),
                    (TextView) convertView.findViewById(R.id.duration),
                    (ImageView)convertView.findViewById(R.id.youtube_image)));
        }

		final YouTubeItem item = (YouTubeItem) this.getItem(position);
        final ViewHolder vh = (ViewHolder) convertView.getTag();
        // Titles over 35 characters wrap to two lines. Shorter ones are forced back to one line,
        // because a recycled holder may still be set to two.
        if(item.getTitle().length() > 35) {
            vh.title.setSingleLine(false);
            vh.title.setLines(2);
        }
        else {
            vh.title.setSingleLine();
        }
        vh.title.setText(item.getTitle());
        vh.date.setText(mDateFormatter.format(item.getDatePublished()));
        // Duration is passed to formatHMS as is, with no division by 1000.
        vh.duration.setText(StringUtils.formatHMS(item.getDuration()));

        // On a cache miss the row shows the default image and requests the thumbnail; this method
        // does not update the row when the thumbnail arrives.
        if(mCacheManager.isMemCached(item)) {
            vh.thumb.setImageDrawable(mCacheManager.getCachedDrawable(item));
        }
        else {
            vh.thumb.setImageResource(R.drawable.youtube_default);
            mCacheManager.requestThumbnail(item);
        }

		return convertView;
	}

    private static class ViewHolder {
        public final TextView title;
        public final TextView date;
        public final TextView duration;
        private final ImageView thumb;

        public ViewHolder(TextView title, TextView date, TextView duration, ImageView thumb) {
            this.title = title;
            this.date = date;
            this.duration = duration;
            this.thumb = thumb;
        }
    }

    /**
     * Rows bound after this call use the new manager, and rows already showing a thumbnail keep
     * it.
     */
    public void setCacheManager(ThumbnailCacheManager cacheManager) {
        mCacheManager = cacheManager;
    }
}
