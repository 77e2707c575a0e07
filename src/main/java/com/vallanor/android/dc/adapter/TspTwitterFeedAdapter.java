package com.vallanor.android.dc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallanor.android.tsp.R;
import com.vallanor.parsers.twitter.Tweet;
import com.vallanor.parsers.twitter.TwitterFeed;
import com.vallanor.parsers.twitter.TwitterFeedAdapter;

import java.util.Date;

/**
 * Twitter feed adapter that binds each tweet's content and time into a reused tweet row.
 */
public class TspTwitterFeedAdapter extends TwitterFeedAdapter{

    public TspTwitterFeedAdapter(Context context, TwitterFeed feed) {
        super(context, feed);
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
        // convertView must be a row this adapter inflated, since both the LinearLayout cast and
        // the tag cast depend on it.
        LinearLayout tweetRow = (LinearLayout)convertView;
        if(tweetRow == null) {
            tweetRow = (LinearLayout)getLayoutInflater().inflate(R.layout.tweet, null);
            tweetRow.setTag(new ViewHolder((TextView)tweetRow.findViewById(R.id.content), (TextView) tweetRow.findViewById(R.id.tweet_time)));
        }

        final ViewHolder h = (ViewHolder) tweetRow.getTag();
        final Tweet t = (Tweet) getItem(position);

        h.content.setText(t.getContent());
        // getTime() is taken as epoch milliseconds and shown in the device's default locale and
        // time zone.
        h.time.setText(new Date(t.getTime()).toLocaleString());

        return tweetRow;
	}

    private class ViewHolder {
        public final TextView content;
        public final TextView time;

        public ViewHolder(TextView content, TextView time) {
            this.content = content;
            this.time = time;
        }
    }
}
