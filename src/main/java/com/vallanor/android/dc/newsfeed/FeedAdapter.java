/*
 * Backs the news list with a sorted list of NewsItem entries and draws each row as either a
 * recycled news row or a newly built native ad row. setItems replaces the list with ad entries
 * dropped and resets the ad slot counter. addAd then inserts AdItem entries into that same list,
 * 15 slots apart starting at index 7, so both methods share items and nextAdPosition.
 * getViewTypeCount and getItemViewType keep the two row kinds in separate recycle pools. Callers
 * call notifyDataSetChanged after setItems, while addAd calls it itself.
 */
package com.vallanor.android.dc.newsfeed;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallanor.android.dc.AppResources;
import com.vallanor.android.dc.util.HtmlText;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FeedAdapter extends BaseAdapter {
    /**
     * Caches the three text views of a news row so a recycled row needs no new findViewById
     * lookups.
     */
    private static class ViewHolder {
        public TextView titleView;
        public TextView dateView;
        public TextView categoryView;
    }

    private final LayoutInflater inflater;
    private int selectedPosition = -1;
    private List<NewsItem> items;
    private final Context context;
    /**
     * Index in items where the next ad is inserted; it starts at 7, grows by 15 after each
     * insertion, and setItems puts it back to 7.
     */
    private int nextAdPosition = 7;

    public FeedAdapter(Context context, List<NewsItem> items) {
        inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        setItems(items);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public List<NewsItem> getItems() {
        return items;
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        NewsItem item = items.get(i);
        // The guid's hash keeps an entry's id stable when inserted ads shift positions; entries
        // without a guid fall back to their position, and two guids with equal hashes share an id.
        if (item.getGuid() != null) {
            return item.getGuid().hashCode();
        }
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        NewsItem item = items.get(i);
        // Ad rows are inflated anew on each call and ignore convertView, so an ad row is never
        // reused.
        if (item instanceof AdItem) {
            convertView = createAdView(item, parent);
        } else {
            ViewHolder holder;
            // Because of the two view types, a non-null convertView here is a recycled news row
            // that carries a ViewHolder tag.
            if (convertView == null) {
                convertView = inflater.inflate(AppResources.Layout.recent_post_row,
                        parent, false);
                holder = new ViewHolder();
                holder.titleView = (TextView) convertView.findViewById(AppResources.Id.title);
                holder.dateView = (TextView) convertView.findViewById(AppResources.Id.date);
                holder.categoryView = (TextView) convertView.findViewById(AppResources.Id.category);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.titleView.setText(HtmlText.stripHtml(item.getTitle()));
            // The style is set on every bind because a recycled row keeps the style of the entry
            // it showed before.
            if (item.isRead()) {
                holder.titleView.setTextAppearance(context, AppResources.Style.podcastTitleTextExhausted);
            } else {
                holder.titleView.setTextAppearance(context, AppResources.Style.podcastTitleText);
            }
            // Formats the time relative to now at minute resolution, e.g. a pubDate 5 minutes old
            // shows as "5 minutes ago"; pubDate is taken as epoch milliseconds.
            holder.dateView.setText(DateUtils.getRelativeTimeSpanString(
                    item.getPubDate(), System.currentTimeMillis(),
                    DateUtils.MINUTE_IN_MILLIS).toString());
            //-- category
            boolean isDefaultCategory = false;
            // The "Tile" category hides the category view, as does an empty or null one; any other
            // value is shown with its HTML stripped.
            if ("Tile".equals(item.getCategory())) {
                isDefaultCategory = true;
            }
            if (isDefaultCategory || TextUtils.isEmpty(item.getCategory())) {
                holder.categoryView.setVisibility(View.GONE);
            } else {
                holder.categoryView.setText(HtmlText.stripHtml(item.getCategory()));
                holder.categoryView.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }

    /**
     * Sets the items in the adapter, leaving out ads. This should normally be
     * accompanied by a call to notifyDataSetChanged
     */
    public void setItems(List<NewsItem> items) {
        List<NewsItem> list = new ArrayList<>();
        for (NewsItem item : items) {
            if (!(item instanceof AdItem)) {
                list.add(item);
            }
        }
        // Sorts by NewsItem's natural ordering; the new ArrayList leaves the caller's list
        // unchanged and gives addAd a list it can insert into.
        Collections.sort(list);
        this.items = list;
        nextAdPosition = 7;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void clearSelectedPosition() {
        this.selectedPosition = -1;
    }

    /**
     * Adds ad to be rendered into feed
     */
    public synchronized void addAd(NativeAd nativeAd) {
        if (nativeAd == null) {
            return;
        }
        // Example: with 30 entries the first ad goes to index 7 (size 31) and the second to 22
        // (size 32); a third would need 37, which is past the end, so it is dropped.
        if (nextAdPosition >= items.size()) {
            // no room
            return;
        }
        // An ad is skipped only when both its body and its title are empty; either one is enough
        // to render it.
        if (TextUtils.isEmpty(nativeAd.getAdBody()) &&
                TextUtils.isEmpty(nativeAd.getAdTitle())) {
            return;
        }
        AdItem adItem = new AdItem();
        adItem.setNativeAd(nativeAd);
        items.add(nextAdPosition, adItem);
        // the next ad goes 15 items further down
        nextAdPosition += 15;
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // 1 marks an ad row and 0 a news row; both must stay below the 2 returned by
        // getViewTypeCount.
        NewsItem item = items.get(position);
        if (item instanceof AdItem) {
            return 1;
        }
        return 0;
    }

    /**
     * Inflates a fresh ad row, fills its title and call-to-action, shows the body under the rules
     * below, pins an AdChoicesView to the top right, and registers the row with the ad so the ad
     * SDK handles taps.
     */
    private View createAdView(NewsItem item, ViewGroup parent) {

        NativeAd nativeAd = ((AdItem) item).getNativeAd();

        RelativeLayout adRow = (RelativeLayout) inflater.inflate(
                AppResources.Layout.item_row_listview_nativead, parent, false);

        TextView nativeAdTitle = (TextView) adRow.findViewById(AppResources.Id.title);
        nativeAdTitle.setText(nativeAd.getAdTitle());

        Button nativeAdCallToAction = (Button) adRow.findViewById(AppResources.Id.button_call_to_action);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());

        String bodyText = null;
        if (nativeAd.getAdBody() != null) {
            bodyText = nativeAd.getAdBody().trim();
        }
        // The body is shown when there is no title, or when the title is under 27 characters and
        // the body is not empty; a 30-character title, for example, leaves the body unset.
        if (nativeAd.getAdTitle() == null) {
            ((TextView) adRow.findViewById(AppResources.Id.ad_body)).setText(bodyText);
            adRow.findViewById(AppResources.Id.ad_body).setVisibility(View.VISIBLE);
        } else if (nativeAd.getAdTitle().length() < 27 && !TextUtils.isEmpty(nativeAd.getAdBody())) {
            // only show bodytext if the title is short
            ((TextView) adRow.findViewById(AppResources.Id.ad_body)).setText(bodyText);
            adRow.findViewById(AppResources.Id.ad_body).setVisibility(View.VISIBLE);
        }

        AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                adChoicesView.getLayoutParams();
        // These two rules place the AdChoicesView in the top right corner of the RelativeLayout
        // row.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        adChoicesView.setLayoutParams(layoutParams);
        adRow.addView(adChoicesView);
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        // Only the title and the call-to-action button are passed as clickable, so taps elsewhere
        // on the row go to no ad handler.
        nativeAd.registerViewForInteraction(adRow, clickableViews);
        return adRow;
    }

}
