/*
 * Turns a list of Facebook statuses into list rows. Each status is sorted into one of the ViewType
 * kinds, and each kind gets its own layout and holder. getView builds a row only when the ListView
 * has no recycled view to pass in, keeping the row's child views in a holder stored as the view's
 * tag. On every call it fills the text, the relative post time and any Picasso image into those
 * views. The list is sorted on construction and on each setStatuses call, so positions always
 * refer to the sorted order.
 */
package com.vallanor.android.dc.facebook;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallanor.android.dc.AppResources;
import com.vallanor.util.AndroidVersion;
import com.squareup.picasso.Picasso;

import java.net.URLDecoder;
import java.util.Collections;
import java.util.List;

/**
 * Row views are recycled only between rows of the same type, because getViewTypeCount reports
 * every ViewType. That is why the holder casts in getView can rely on a convertView having the
 * matching tag.
 */
public class StatusAdapter extends BaseAdapter {
    private final Context context;
    /**
     * This is the list that was passed in, sorted in place, not a copy. Positions from getItem,
     * getItemId and getView all index into it.
     */
    private List<FacebookStatus> statuses;
    private final LayoutInflater inflater;

    @Override
    public int getItemViewType(int position) {
        // The ordinal is the view-type int handed to the ListView. It falls between 0 and
        // values().length - 1, as getViewTypeCount requires.
        return viewTypeOf(statuses.get(position)).ordinal();
    }

    /**
     * Used both for the view-type int and inside getView, so the two always agree for a given
     * status.
     */
    protected static ViewType viewTypeOf(FacebookStatus status) {
        // The order of checks matters. A shared story whose type is "video" or "photo" is still
        // SHARED_STORY. getStatusType and getType must be non-null, and for type "status" so must
        // getMessage, because the message is trimmed. A "status" whose message is empty or only
        // whitespace falls through to UNKNOWN.
        if (status.getStatusType().equals("shared_story")) {
            // shared story
            return ViewType.SHARED_STORY;
        } else if (status.getType().equals("video")) {
            // video
            return ViewType.VIDEO;
        } else if (status.getType().equals("photo")) {
            // photo
            return ViewType.PHOTO;
        } else if (status.getType().equals("status") && !TextUtils.isEmpty(status.getMessage().trim())) {
            // basic-status
            return ViewType.BASIC_STATUS;
        } else {
            // UNKNOWN covers any type not matched above, for example "link" with no shared_story
            // status type.
            return ViewType.UNKNOWN;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Five kinds give five recycle pools. Adding an enum constant raises the count
        // automatically.
        return ViewType.values().length;
    }

    public StatusAdapter(Context context,
                         List<FacebookStatus> statuses) {
        this.context = context;
        // Sorts the caller's list in place through FacebookStatus.compareTo and keeps that same list, not
        // a copy.
        Collections.sort(statuses);
        this.statuses = statuses;
        // The inflater is fetched once here and reused for every row built in getView.
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return statuses.size();
    }

    @Override
    public Object getItem(int position) {
        return statuses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id must contain an underscore. Everything after the first one must parse as a long.
        // For example, "123_456789" gives the item id 456789. An id without "_" throws from the
        // index [1].
        String id = statuses.get(position).getId();
        String postId = id.split("_")[1];
        return Long.parseLong(postId);
    }

    /**
     * Holds the child views of a shared-story row, so recycled rows skip the findViewById lookups.
     */
    private class SharedStoryHolder {
        public final TextView message;
        public final TextView postTime;
        public final TextView sharedStoryName;
        public final ImageView image;
        public final LinearLayout container;
        public final TextView caption;
        public final TextView description;

        public SharedStoryHolder(TextView message, TextView postTime, TextView sharedStoryName, ImageView image, TextView caption, TextView description, LinearLayout container) {
            this.message = message;
            this.postTime = postTime;
            this.container = container;
            this.sharedStoryName = sharedStoryName;
            this.image = image;
            this.caption = caption;
            this.description = description;
        }
    }
    /**
     * Photo and video rows share this holder and the facebook_status_photo layout.
     */
    private class PhotoHolder {
        public final TextView name, message;
        public final TextView postTime;
        public final ImageView picture;
        private PhotoHolder(TextView name, TextView message, TextView postTime, ImageView picture) {
            this.name = name;
            this.message = message;
            this.postTime = postTime;
            this.picture = picture;
        }
    }
    /**
     * Holder for basic-status rows. Its message field is filled from the view with id name, as
     * getView looks it up.
     */
    private class BasicHolder {
        public final TextView message;
        public final TextView postTime;
        private BasicHolder(TextView message, TextView postTime) {
            this.message = message;
            this.postTime = postTime;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast requires every row layout to have a LinearLayout at its root.
        LinearLayout view = (LinearLayout) convertView;

        // inflate the view (once)
        FacebookStatus status = (FacebookStatus) getItem(position);

        final ViewType viewType = viewTypeOf(status);

        // A non-null convertView already carries the holder for this same view type, so only a
        // null one needs inflating.
        if (view == null) {
            switch (viewType) {
                case PHOTO:
                case VIDEO:
                    // The layout is inflated without a parent, so it is not attached here. The
                    // ListView attaches the returned view.
                    view = (LinearLayout) inflater.inflate(AppResources.Layout.facebook_status_photo, null);
                    view.setTag(new PhotoHolder(
                            (TextView) view.findViewById(AppResources.Id.name),
                            (TextView) view.findViewById(AppResources.Id.message),
                            (TextView) view.findViewById(AppResources.Id.post_time),
                            (ImageView) view.findViewById(AppResources.Id.picture)
                    ));
                    break;
                case SHARED_STORY:
                    view = (LinearLayout) inflater.inflate(AppResources.Layout.facebook_status_shared_story, null);
                    view.setTag(new SharedStoryHolder(
                            (TextView) view.findViewById(AppResources.Id.message),
                            (TextView) view.findViewById(AppResources.Id.post_time),
                            (TextView) view.findViewById(AppResources.Id.shared_story_name),
                            (ImageView) view.findViewById(AppResources.Id.shared_story_image),
                            (TextView) view.findViewById(AppResources.Id.caption),
                            (TextView) view.findViewById(AppResources.Id.description),
                            (LinearLayout) view.findViewById(AppResources.Id.shared_story)
                    ));
                    break;
                case BASIC_STATUS:
                    view = (LinearLayout) inflater.inflate(AppResources.Layout.facebook_status_basic, null);
                    view.setTag(new BasicHolder(
                            (TextView) view.findViewById(AppResources.Id.name),
                            (TextView) view.findViewById(AppResources.Id.post_time)
                    ));
                    break;
                default:
                    // Unknown rows get no tag. The default branch below looks up its text view on
                    // each call instead.
                    view = (LinearLayout) inflater.inflate(AppResources.Layout.facebook_status_unknown, null);
                    break;
            }
        }

        // This runs for new and recycled rows alike. Every field that can vary is set here, so no
        // value from a previous status stays visible.
        switch (viewType) {

            case PHOTO:
            case VIDEO: {
                final PhotoHolder holder = (PhotoHolder) view.getTag();
                // Visibility is set in both branches because a recycled row may have hidden or
                // shown the name for its previous status.
                if (!TextUtils.isEmpty(status.getName())) {
                    holder.name.setText(status.getName());
                    holder.name.setVisibility(View.VISIBLE);
                } else holder.name.setVisibility(View.GONE);
                holder.message.setText(status.getMessage());
                // MINUTE_IN_MILLIS is the smallest unit shown, so a post from a few seconds ago is
                // reported in minutes rather than seconds.
                holder.postTime.setText(
                        DateUtils.getRelativeTimeSpanString(
                                status.getCreatedTime(),
                                System.currentTimeMillis(),
                                DateUtils.MINUTE_IN_MILLIS).toString());

                // The picture URL is URL-decoded before loading and must be non-null. The image is
                // scaled to a 130dp square converted to pixels, then center-cropped. On a density
                // of 2.0 that is 260 by 260 pixels.
                Picasso.with(context)
                        .load(URLDecoder.decode(status.getPicture()))
                        .resize(AndroidVersion.dpToPx(context, 130), AndroidVersion.dpToPx(context, 130))
                        .centerCrop().into(holder.picture);
                break;
            }
            case SHARED_STORY: {
                final SharedStoryHolder holder = (SharedStoryHolder) view.getTag();
                holder.message.setText(status.getMessage());
                holder.postTime.setText(
                        DateUtils.getRelativeTimeSpanString(
                                status.getCreatedTime(),
                                System.currentTimeMillis(),
                                DateUtils.MINUTE_IN_MILLIS).toString());

                if (!TextUtils.isEmpty(status.getName())) {
                    holder.sharedStoryName.setText(status.getName());
                    holder.sharedStoryName.setVisibility(View.VISIBLE);
                } else holder.sharedStoryName.setVisibility(View.GONE);
                holder.caption.setText(status.getCaption());
                holder.description.setText(status.getDescription());
                // getPicture must be non-null here because it is trimmed. A blank URL takes the
                // else branch.
                if (!TextUtils.isEmpty(status.getPicture().trim())) {
                    // Shared stories use a smaller 80dp square thumbnail, cropped the same way as
                    // photos.
                    Picasso.with(context)
                            .load(URLDecoder.decode(status.getPicture()))
                            .resize(AndroidVersion.dpToPx(context, 80), AndroidVersion.dpToPx(context, 80))
                            .centerCrop().into(holder.image);
                } else {
                    // A recycled row must not keep the previous story's picture.
                    Picasso.with(context).cancelRequest(holder.image);
                    holder.image.setImageDrawable(null);
                }
                break;
            }
            case BASIC_STATUS: {
                final BasicHolder holder = (BasicHolder) view.getTag();
                holder.postTime.setText(
                        DateUtils.getRelativeTimeSpanString(
                                status.getCreatedTime(),
                                System.currentTimeMillis(),
                                DateUtils.MINUTE_IN_MILLIS).toString());
                holder.message.setText(status.getMessage());
                break;
            }
            default: {
                // The text view is found on every bind because unknown rows carry no holder.
                TextView message = (TextView) view.findViewById(AppResources.Id.message);
                message.setText("Unknown type: " + status.getType());
                break;
            }

        }
        return view;
    }

    public void setStatuses (List<FacebookStatus> statuses) {
        // Sorts the new list in place, as the constructor does. Callers must still call
        // notifyDataSetChanged for the list to redraw.
        Collections.sort (statuses);
        this.statuses = statuses;
    }

    /**
     * The declaration order fixes each ordinal and so each view-type int. Reordering the constants
     * is harmless only because the ints are computed fresh from this enum every time.
     */
    enum ViewType {
        PHOTO, SHARED_STORY, VIDEO, BASIC_STATUS, UNKNOWN
    }

}
