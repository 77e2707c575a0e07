/*
 * Binds a list of feed items to list rows. Each row shows the title, publication date, an optional
 * description, playback progress and download state, with styling for the selected and archived
 * items. The constructor sorts the list through setItems and reads a resource flag and the
 * "hide_summary" preference once to decide whether descriptions appear. getView reuses row views
 * through a ViewHolder stored as the view tag, and keeps a map from each item to its current
 * holder so callers can reach a visible row through getViewHolder. Selection is tracked twice: by
 * guid for the title style and by position for the background highlight.
 */
package com.vallanor.android.dc.podcast;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallanor.android.dc.AppResources;
import com.vallanor.android.dc.adapter.DroidCatcherFeedItem;
import com.vallanor.android.dc.base.StringResolver;
import com.vallanor.android.dc.util.HtmlText;
import com.vallanor.android.dc.util.Prefs;
import com.vallanor.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedItemAdapter extends BaseAdapter {

	private final Context context;

	private List<DroidCatcherFeedItem> items;
	/**
	 * Compared against each item's guid in getView; while null, no item gets the active title
	 * style.
	 */
	private String selectedId = null;
	/**
	 * Formats dates as full month name, day and year, for example "March 5, 2014" in an English
	 * default locale.
	 */
	private final SimpleDateFormat dateFormat = new SimpleDateFormat(
			"MMMM d, yyyy");
	private final LayoutInflater inflater;
	/**
	 * -1 means no row is highlighted; clearSelection restores this value.
	 */
	private int selectedPosition = -1;
	/**
	 * Each holder appears under at most one key, because getView removes the holder's previous
	 * owner before adding the new one.
	 */
	private final HashMap<DroidCatcherFeedItem, ViewHolder> viewHolders = new HashMap<DroidCatcherFeedItem, ViewHolder>();

	private boolean showSummary = false;
	/**
	 * Scratch buffer reused by formatDuration for both halves of its result.
	 */
	private StringBuilder timeBuilder = new StringBuilder(48);
	private StringResolver textFilter;

	/**
	 * Caches one row's child views so that findViewById runs only when the row is first inflated.
	 */
	public static class ViewHolder {
		public TextView titleView, dateView, descriptionView, positionView,
				downloadView;
		public ImageView iconView;
		public View progressView;
	}

	public FeedItemAdapter(Context context, List<DroidCatcherFeedItem> items) {
		this.context = context;

		SharedPreferences settings = this.context.getSharedPreferences(
				Prefs.getPrefsName(this.context), Context.MODE_PRIVATE);

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// setItems sorts the given list in place, so the caller's list is reordered as well.
		setItems(items);
		// Summaries are shown only when the resource flag allows them and the user has not set
		// hide_summary. The value is read once, so a later preference change needs a new adapter.
		showSummary = this.context.getResources().getBoolean(
				AppResources.Bool.config_show_summary_enabled)
				&& !settings.getBoolean("hide_summary", false);
	}

	enum RowType {
		BASIC, NORMAL
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	/**
	 * Returns BASIC (0) for a null or empty description and NORMAL (1) otherwise. showSummary does
	 * not affect this value.
	 */
	public int getItemViewType(int position) {
		DroidCatcherFeedItem item = items.get(position);
		RowType type;
		if (TextUtils.isEmpty(item.getDescription())) {
			type = RowType.BASIC;
		} else {
			type = RowType.NORMAL;
		}
		return type.ordinal();

	}

	public List<DroidCatcherFeedItem> getItems() {
		return items;
	}

	public int getCount() {
		return items.size();
	}

	/**
	 * Uses the guid's hashCode, so two different guids can produce the same id.
	 */
	public long getItemId(int position) {
		return items.get(position).getGuid().hashCode();
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		DroidCatcherFeedItem item = items.get(position);
		RowType rowType = RowType.NORMAL;
		// A row shows its description only when the item has one and summaries are enabled.
		if (TextUtils.isEmpty(item.getDescription()) || !showSummary) {
			rowType = RowType.BASIC;
		}

		if (convertView == null) {
			convertView = inflater.inflate(
					AppResources.Layout.podcast_descr_item_row, parent, false);
			ViewHolder holder = new ViewHolder();
			holder.titleView = (TextView) convertView
					.findViewById(AppResources.Id.title);
			holder.dateView = (TextView) convertView
					.findViewById(AppResources.Id.date);
			holder.iconView = (ImageView) convertView
					.findViewById(android.R.id.icon1);
			holder.progressView = convertView
					.findViewById(android.R.id.progress);
			holder.downloadView = (TextView) convertView
					.findViewById(AppResources.Id.download_percentage);
			holder.positionView = (TextView) convertView
					.findViewById(AppResources.Id.playback_position);
			holder.descriptionView = (TextView) convertView
					.findViewById(AppResources.Id.description);

			convertView.setTag(holder);
		}
		ViewHolder vh = (ViewHolder) convertView.getTag();

		// a recycled holder no longer belongs to the item it was shown for
		DroidCatcherFeedItem removeMe = null;
		// Finds the item currently mapped to this holder by scanning every entry; the map holds
		// one entry per live holder, so the scan is bounded by the number of inflated rows.
		// Removing that item makes getViewHolder return null for it.
		for (Map.Entry<DroidCatcherFeedItem, ViewHolder> entry : viewHolders
				.entrySet()) {
			removeMe = entry.getValue().equals(vh) ? entry.getKey() : removeMe;
		}
		if (removeMe != null) {
			viewHolders.remove(removeMe);
		}

		// After this, the map points the item at the row that is now showing it.
		viewHolders.put(item, vh);

		String title = item.getTitle();
		// The filter is optional; when set, it rewrites the title using the app's log tag string.
		if (textFilter != null) {
			String tag = this.context
					.getString(AppResources.StringRes.config_log_tag);
			title = textFilter.resolve(tag, title);
		}
		vh.titleView.setText(HtmlText.stripHtml(title));
		if (rowType == RowType.NORMAL) {
			// A placeholder description is replaced on the item itself by its iTunes summary, so
			// the replacement persists for later binds.
			if (item.getDescription().startsWith("No description")) {
				item.setDescription(item.getItunesSummary());
			}
			vh.descriptionView.setVisibility(View.VISIBLE);
			vh.descriptionView.setText(HtmlText.stripHtml(item.getDescription()));
		} else if (rowType == RowType.BASIC) {
			vh.descriptionView.setVisibility(View.GONE);

		}

		// Priority is selected guid, then archived, then normal. A style is applied on every bind
		// because a recycled row keeps its previous style.
		if (item.getGuid().equals(selectedId)) {
			vh.titleView.setTextAppearance(context,
					AppResources.Style.podcastTitleTextActive);
		} else if (item.isArchived()) {
			vh.titleView.setTextAppearance(context,
					AppResources.Style.podcastTitleTextExhausted);
		} else {
			vh.titleView.setTextAppearance(context,
					AppResources.Style.podcastTitleText);
		}

		// Any exception from formatting is rethrown with the raw date and the title, to identify
		// the item.
		try {
			vh.dateView.setText(dateFormat.format(item.getPubDate()));
		} catch (Exception e) {
			throw new RuntimeException("Error parsing published date: "
					+ item.getPubDate() + " from " + item.getTitle(), e);
		}

		// formatDuration returns null when there is no playback position, which leaves the field
		// empty.
		vh.positionView.setText(formatDuration(item));

		// Status 0 is treated as not yet known and is filled in before the switch reads it.
		if (item.getDownloadStatus() == 0) {
			item.updateDownloadStatus(context);
		}

		// Values other than 1, 2 and 3 leave all four views as the recycled row had them.
		switch (item.getDownloadStatus()) {
		case 1:
			// INVISIBLE keeps the icon's space, so the layout matches the status-2 rows.
			vh.iconView.setVisibility(View.INVISIBLE);
			vh.progressView.setVisibility(View.GONE);
			vh.positionView.setVisibility(View.VISIBLE);
			vh.downloadView.setVisibility(View.GONE);

			break;

		case 2:
			vh.iconView.setVisibility(View.VISIBLE);
			vh.progressView.setVisibility(View.GONE);
			vh.positionView.setVisibility(View.VISIBLE);
			vh.downloadView.setVisibility(View.GONE);
			break;

		case 3:
			// While downloading, the progress bar and percentage take the place of the icon and
			// the playback position.
			vh.iconView.setVisibility(View.GONE);
			vh.positionView.setVisibility(View.GONE);
			vh.progressView.setVisibility(View.VISIBLE);
			vh.downloadView.setVisibility(View.VISIBLE);
			break;
		}

		// The else branch resets the background, because a recycled row may still carry the
		// highlight.
		if (selectedPosition == position) {
			convertView.setBackgroundColor(0x9934B5E4);
		} else {
			convertView.setBackgroundColor(Color.TRANSPARENT);
		}

		return convertView;
	}

	/**
	 * Returns null for an item that is not currently bound to a row.
	 */
	public ViewHolder getViewHolder(DroidCatcherFeedItem item) {
		return viewHolders.get(item);
	}

	/**
	 * Returns null when the position is 0. Otherwise it formats the position and duration as
	 * seconds, for example 90000 ms and 3600000 ms become 90 and 3600. The first result is
	 * appended before the second call reuses timeBuilder.
	 */
	public String formatDuration(DroidCatcherFeedItem item) {
		return item.getPlaybackPosition() == 0 ? null : new StringBuilder()
				.append(StringUtils.formatDuration(timeBuilder,
						item.getPlaybackPosition() / 1000)).append(" / ")
				.append(StringUtils.formatDuration(timeBuilder,
						item.getDuration() / 1000L)).toString();
	}

	/**
	 * Replaces only the first entry with the same guid, and skips entries whose guid is null.
	 * Nothing changes if there is no match. It does not notify observers, so the caller must
	 * refresh the list.
	 */
	public void updateItem(DroidCatcherFeedItem item) {
		for (int i = 0; i < items.size(); i++) {
			DroidCatcherFeedItem current = items.get(i);
			if (current.getGuid() != null && current.getGuid().equals(item.getGuid())) {
				items.set(i, item);
				break;
			}
		}
	}

	/**
	 * Sorts by the items' natural order and keeps the list by reference. It does not notify
	 * observers.
	 */
	public void setItems(List<DroidCatcherFeedItem> items) {
		Collections.sort(items);
		this.items = items;
	}

	public void setSelectedId(String selectedId) {
		this.selectedId = selectedId;
	}

	/**
	 * Linear search that returns the first item whose guid matches, or null if none does.
	 */
	public DroidCatcherFeedItem findItemById(String guid) {
		for (DroidCatcherFeedItem i : items) {
			if (i.getGuid().equals(guid)) {
				return i;
			}
		}
		return null;
	}

	/**
	 * This highlight follows a position, not an item, so it stays on that row index when the list
	 * changes.
	 */
	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	public void clearSelection() {
		selectedPosition = -1;
	}

	public void setTextFilter(StringResolver textFilter) {
		this.textFilter = textFilter;
	}
}
