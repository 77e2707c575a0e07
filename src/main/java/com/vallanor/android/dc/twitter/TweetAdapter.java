/*
 * Binds a sorted list of TwitterStatus items to a list view and picks one of two row layouts per
 * item: a plain row, or a reply row that also shows the replied-to user's name, text and image.
 * getItemViewType and getViewTypeCount tell the list which recycled rows fit which positions,
 * which lets getView cast a reused row's tag to the holder for that layout. A row is inflated once
 * and its child views are cached in a holder tag. Every bind then resets the text and loads the
 * avatars asynchronously through Picasso, using the shared rounded-corner transform.
 * updateStatuses swaps in a new list, and the caller must then call notifyDataSetChanged.
 */
package com.vallanor.android.dc.twitter;

import android.content.Context;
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
import com.squareup.picasso.Transformation;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

import java.net.URLDecoder;
import java.util.Collections;
import java.util.List;

public class TweetAdapter extends BaseAdapter {

  /**
   * The ordinals double as the view type ids, so NORMAL is 0 and REPLY is 1, and getViewTypeCount
   * follows the number of constants.
   */
  enum ViewType {
    NORMAL, REPLY
  }

  private final Context context;
  private final LayoutInflater inflater;
  private List<TwitterStatus> statuses;
  /**
   * A single transformation instance is shared by every image load: radius 20, margin 0, applied
   * to all four corners.
   */
  private Transformation imageTransform = new RoundedCornersTransformation(20, 0, RoundedCornersTransformation.CornerType.ALL);

  public TweetAdapter(Context context, List<TwitterStatus> statuses) {
    this.context = context;
    // Collections.sort reorders the caller's list in place by TwitterStatus's natural order, and
    // the adapter then keeps that same list object.
    Collections.sort(statuses);
    this.statuses = statuses;
    this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override
  public int getItemViewType (int position) {
    // An item is a reply exactly when getRepliedToUser is non-null. getView uses the same test, so
    // the type reported here and the layout inflated there agree.
    return statuses.get(position).getRepliedToUser() != null ? ViewType.REPLY.ordinal() : ViewType.NORMAL.ordinal();
  }

  @Override
  public int getViewTypeCount() {
    return ViewType.values().length;
  }

  @Override
  public int getCount() {
    return statuses.size();
  }

  @Override
  public Object getItem(int i) {
    return statuses.get(i);
  }

  @Override
  public long getItemId(int i) {
    // Ids are held as decimal strings; one that does not parse as a long throws
    // NumberFormatException here.
    return Long.parseLong(statuses.get(i).getId());
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // The list hands back only rows of this position's view type, so a non-null convertView
    // already carries the holder this item needs.
    LinearLayout view = (LinearLayout) convertView;
    TwitterStatus status = (TwitterStatus) getItem(position);

    if(view == null) {
      if(status.getRepliedToUser() == null) {
        // Inflating with a null parent gives the row no parent layout params. The holder built
        // next caches the child lookups, so findViewById runs once per row, not once per bind.
        view = (LinearLayout) inflater.inflate(AppResources.Layout.tweet, null);

        view.setTag(new NormalTweetHolder(
                (TextView) view.findViewById(AppResources.Id.content),
                (TextView) view.findViewById(AppResources.Id.tweet_time),
                (ImageView) view.findViewById(AppResources.Id.author_image))
        );

      } else {
        view = (LinearLayout) inflater.inflate(AppResources.Layout.tweet_reply, null);

        view.setTag(new ReplyTweetHolder(
                (ImageView) view.findViewById(AppResources.Id.replied_to_author_image),
                (TextView) view.findViewById(AppResources.Id.replied_to_content),
                (TextView) view.findViewById(AppResources.Id.replied_to_author_name),
                (TextView) view.findViewById(AppResources.Id.content),
                (TextView) view.findViewById(AppResources.Id.tweet_time),
                (ImageView) view.findViewById(AppResources.Id.author_image))
        );
      }
    }

    if(status.getRepliedToUser() == null) {
      // The cast holds because this branch and getItemViewType use the same null test.
      final NormalTweetHolder tweetHolder = (NormalTweetHolder)view.getTag();
      // Every bind resets the text, time and image, because a recycled row still shows the
      // previous item. The avatar URL is URL-decoded, fitted inside an 80 by 80 box sized through
      // AndroidVersion.toPixels, rounded, and loaded asynchronously.
      tweetHolder.contentView.setText(status.getTweet());
      // The minimum resolution is one minute, so the relative text is given in whole minutes or
      // coarser.
      tweetHolder.timeView.setText(DateUtils.getRelativeTimeSpanString(status.getPostedAtTime(), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString());
      // load author image
      Picasso.with(context).load(URLDecoder.decode(status.getAuthorImageUrl())).resize(AndroidVersion.toPixels(context, 80), AndroidVersion.toPixels(context, 80)).centerInside().transform(imageTransform).into(tweetHolder.authorImage);

    } else {
      final ReplyTweetHolder tweetHolder = (ReplyTweetHolder)view.getTag();
      tweetHolder.repliedToContent.setText(status.getRepliedToTweet());
      // In this branch getRepliedToUser is non-null. The replied-to avatar below gets the same
      // decode, 80 by 80 fit and rounding as the author image, but uses its own URL field.
      tweetHolder.repliedToAuthorName.setText(status.getRepliedToUser());

      // load replied to image
      Picasso.with(context)
        .load(URLDecoder.decode(status.getRepliedToUserUrl()))
        .resize(AndroidVersion.toPixels(context, 80), AndroidVersion.toPixels(context, 80)).centerInside()
        .transform(imageTransform)
        .into(tweetHolder.repliedToAuthorImage);

      tweetHolder.contentView.setText(status.getTweet());
      tweetHolder.timeView.setText(DateUtils.getRelativeTimeSpanString(
              status.getPostedAtTime(), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString());
      // load author image
      Picasso.with(context).load(URLDecoder.decode(status.getAuthorImageUrl())).resize(AndroidVersion.toPixels(context, 80), AndroidVersion.toPixels(context, 80)).centerInside().transform(imageTransform).into(tweetHolder.authorImage);

    }

    return view;
  }

  /**
   * Sorts the new list in place and replaces the old one without notifying the list view; the
   * caller must call notifyDataSetChanged afterwards, as TwitterListFragment does.
   */
  public void updateStatuses(List<TwitterStatus> statuses) {
    Collections.sort(statuses);

    this.statuses = statuses;
  }

  /**
   * Holds the three child views of a plain tweet row. It is stored as the row's tag so rebinding
   * skips the view lookups.
   */
  private class NormalTweetHolder {
    public final TextView contentView;
    public final TextView timeView;
    public final ImageView authorImage;

    public NormalTweetHolder(TextView contentView, TextView timeView, ImageView authorImage){
      this.contentView = contentView;
      this.timeView = timeView;
      this.authorImage = authorImage;
    }
  }

  /**
   * Holds the six child views of a reply row: three for the replied-to status, then the same three
   * a plain row has.
   */
  private class ReplyTweetHolder {
    public final ImageView repliedToAuthorImage;
    public final TextView repliedToContent;
    public final TextView repliedToAuthorName;
    public final TextView contentView;
    public final TextView timeView;
    public final ImageView authorImage;

    public ReplyTweetHolder(ImageView repliedToAuthorImage,
                            TextView repliedToContent,
                            TextView repliedToAuthorName,
                            TextView contentView,
                            TextView timeView,
                            ImageView authorImage){
        this.repliedToAuthorImage = repliedToAuthorImage;
        this.repliedToContent = repliedToContent;
        this.repliedToAuthorName = repliedToAuthorName;
        this.contentView = contentView;
        this.timeView = timeView;
        this.authorImage = authorImage;

    }
  }
}
