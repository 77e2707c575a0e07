/*
 * Feeds a ListView with video rows sorted newest first, recycling row views through a ViewHolder.
 * Each row shows the title, a relative posting date, a formatted duration and a thumbnail loaded
 * by Picasso. A single selected position, set from outside and cleared with clearSelection, is
 * drawn with a translucent highlight.
 */
package com.vallanor.android.dc.youtube;

import android.content.Context;
import android.graphics.Color;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallanor.android.dc.R;
import com.vallanor.util.StringUtils;
import com.squareup.picasso.Picasso;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;

public class VideoListAdapter extends BaseAdapter
{
    private final LayoutInflater inflater;
    private Context context;
    private List<VideoItem> items;
    /**
     * -1 means no row is highlighted.
     */
    private int selectedPosition = -1;
    private final SimpleDateFormat dateFormat;
    /**
     * One buffer reused by every getView call and handed to StringUtils.formatDuration.
     */
    private StringBuilder durationBuilder;

    public VideoListAdapter(final Context context, final List<VideoItem> items)
    {
        dateFormat = new SimpleDateFormat("MMMM d, yyyy");
        durationBuilder = new StringBuilder(48);
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setItems(items);

    }

    /**
     * Sorts the caller's list in place, newest first, and keeps that same list object rather than
     * a copy.
     */
    public void setItems(final List<VideoItem> items) {
        Collections.sort(items);
        this.items = items;
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int i)
    {
        return items.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        return items.get(i).getId();
    }

    public void clearSelection() {
        selectedPosition = -1;
    }

    @Override
    public View getView(int i, View rowView, ViewGroup viewGroup)
    {
        // A null rowView means there is no recycled row, so one is inflated and its child views
        // cached in a ViewHolder tag to avoid findViewById on later reuse.
        if (null == rowView) {
            rowView = inflater.inflate(R.layout.youtube_item_row, viewGroup, false);
            rowView.setTag(new ViewHolder((TextView) rowView.findViewById(R.id.title),
                    (TextView) rowView.findViewById(R.id.date),
                    (TextView) rowView.findViewById(R.id.duration),
                    (ImageView) rowView.findViewById(R.id.youtube_image)));

        }

        VideoItem videoItem = (VideoItem) getItem(i);
        ViewHolder viewHolder = (ViewHolder) rowView.getTag();

        viewHolder.titleView.setText(videoItem.getTitle());
        // Relative text such as "5 minutes ago", rounded to whole minutes against the current
        // clock.
        final CharSequence dateText = DateUtils.getRelativeTimeSpanString(videoItem.getPostedAt(),
                System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS);
        viewHolder.dateView.setText(dateText.toString());
        viewHolder.durationView.setText(StringUtils.formatDuration(durationBuilder, videoItem.getDurationSeconds()));

        final Picasso picasso = Picasso.with(context);

        // The stored thumbnail URL is URL-decoded, then scaled to the thumbnail dimensions
        // converted to pixels (fractions truncated by the int cast) and center-cropped to fill the
        // ImageView.
        picasso
                .load(URLDecoder.decode(videoItem.getThumbLarge()))
                .resize((int) context.getResources().getDimension(R.dimen.youtube_thumbnail_width),
                        (int) context.getResources().getDimension(R.dimen.youtube_thumbnail_height))
                .centerCrop()
                .into(viewHolder.thumbnailView);

        // The background is set on every call, including to transparent, because a recycled row
        // may still carry the highlight from an earlier position.
        rowView.setBackgroundColor(selectedPosition == i ? 0x9934b5e4: Color.TRANSPARENT);

        return rowView;
    }

    public void setSelectedPosition(int selectedPosition)
    {
        this.selectedPosition = selectedPosition;
    }

    /**
     * Cached child views of one row, stored as the row's tag.
     */
    static class ViewHolder {

        public final TextView titleView, dateView, durationView;
        private final ImageView thumbnailView;

        public ViewHolder(final TextView titleView, final TextView dateView, final TextView durationView,
                          final ImageView thumbnailView) {
            this.titleView = titleView;
            this.dateView = dateView;
            this.durationView = durationView;
            this.thumbnailView = thumbnailView;
        }
    }
}
