/*
 * Gives a ListView one row per title, in the order of the list passed to the constructor. The
 * selected row is shown with a highlight color. A title's unread count is shown only when the map
 * has an entry above zero for that title. The titles list and the counts map are kept by
 * reference, so changes made to them elsewhere show only after the list redraws.
 */
package com.vallanor.android.dc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vallanor.android.dc.AppResources;

import java.util.ArrayList;
import java.util.Map;

/**
 * The ListView adapter for the links in the NavigationDrawer
 */
public class NavDrawerAdapter extends BaseAdapter {

	private final Context context;
	private final LayoutInflater inflater;
	/**
	 * -1 matches no position, so no row is highlighted until setSelectedPosition is called.
	 */
	private int selectedPosition = -1;
    private Map<String, Integer> unreadCounts;
    private ArrayList<String> titles;


	public NavDrawerAdapter(Context context, Map<String, Integer> unreadCountsIn, ArrayList<String> titlesIn) {
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.unreadCounts = unreadCountsIn;
        this.titles = titlesIn;
	}

	public void setSelectedPosition(int toSelect) {
		selectedPosition = toSelect;
		// Redraws the list so the old row loses the highlight and the new one gets it.
		notifyDataSetChanged();
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}


	@Override
	public int getCount() {
		return titles.size();
	}

	@Override
	public Object getItem(int position) {
		return titles.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever the titles list changes order.
		return position;
	}

	/**
	 * Kept in the row's tag so a recycled row finds its two text views without calling
	 * findViewById again.
	 */
	class ViewHolder {
        final TextView titleView, countView;

        ViewHolder(TextView titleUI, TextView countUI) {
			this.titleView = titleUI;
			this.countView = countUI;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(AppResources.Layout.nav_drawer_row, null);
            TextView titleUI = (TextView) convertView.findViewById(AppResources.Id.navigation_text);
            TextView countUI = (TextView) convertView.findViewById(AppResources.Id.unread_count);

			convertView.setTag(new ViewHolder(titleUI, countUI));
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.titleView.setText(titles.get(position));
		
		// Both branches set a color because a recycled row keeps the background of the position it
		// last showed.
		if (selectedPosition == position) {
            convertView.setBackgroundColor(context.getResources().getColor(AppResources.Color.droidcatcher_ac_base));
		} else {
            convertView.setBackgroundColor(context.getResources().getColor(AppResources.Color.droidcatcher_color_darkest));
		}

        if (unreadCounts.containsKey(titles.get(position))) {
            int count = unreadCounts.get(titles.get(position));

            if (count > 0) {
                holder.countView.setText(Integer.toString(count));
                holder.countView.setVisibility(View.VISIBLE);
            } else {
                //invisible rather than gone keeps the view's space in the row
                holder.countView.setVisibility(View.INVISIBLE);
            }
        } else {
            // Hidden here too, because a recycled row may still show another title's count.
            holder.countView.setVisibility(View.INVISIBLE);
        }

		return convertView;
	}

}
