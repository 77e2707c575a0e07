/*
 * Presents another ListAdapter with the items its ItemFilter hides left out, translating every
 * visible position into the wrapped adapter's position. Nothing is cached: each count and lookup
 * rescans the wrapped items from index 0 and calls the filter again, so changes in the data or
 * filter show up at once. Observers register on the wrapped adapter, and its change notifications
 * reach them unchanged.
 */
package com.vallanor.filter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Wraps any other ListAdapter and applies a filter.  Use {@link FilteredListAdapter.ItemFilter}
 * to define the filter.
 */
public class FilteredListAdapter implements ListAdapter {

    private final ListAdapter wrappedAdapter;
    private final ItemFilter filter;

    public FilteredListAdapter(ListAdapter adapter, ItemFilter filter) {
        this.wrappedAdapter = adapter;
        this.filter = filter;
    }

    @Override
    public int getCount() {
        int count = 0;
        // Counts only the items the filter does not hide, because isHidden() returning true means
        // hidden.
        for (int i = 0; i < wrappedAdapter.getCount(); i++) {
            Object item = wrappedAdapter.getItem(i);
            if (!filter.isHidden(item)) {
                count++;
            }
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return wrappedAdapter.getItem(getSourcePosition(position));
    }

    /**
     * Example: for wrapped items [A, B (hidden), C] and position 1, A takes visible slot 0, B is
     * skipped and C matches slot 1, so this returns 2. It returns -1 when the position is negative
     * or not below the visible count.
     */
    public int getSourcePosition(int position) {
        int rawPosition = 0;

        int i = 0;
        while (i < wrappedAdapter.getCount()) {
            Object item = wrappedAdapter.getItem(i);
            if (filter.isHidden(item)) {
                // skip it, since it will be filtered
            } else {
                if (position == rawPosition) {
                    return i;
                }
                rawPosition++;
            }

            i++;
        }

        return -1;
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the wrapped item's hashCode, so equal items get equal ids.
        Object item = wrappedAdapter.getItem(getSourcePosition(position));
        return item.hashCode();
    }

    @Override
    public int getItemViewType(int position) {
        return wrappedAdapter.getItemViewType(getSourcePosition(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return wrappedAdapter.getView(getSourcePosition(position), convertView, parent);
    }

    @Override
    public int getViewTypeCount() {
        return wrappedAdapter.getViewTypeCount();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isEmpty() {
        // Stops at the first visible item rather than counting them all; it is true only when the
        // filter hides every wrapped item or there are none.
        return getSourcePosition(0) == -1;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        wrappedAdapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        wrappedAdapter.unregisterDataSetObserver(observer);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return wrappedAdapter.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return wrappedAdapter.isEnabled(getSourcePosition(position));
    }

    public static interface ItemFilter {

        /**
         * When true, this object will be hidden.
         */
        boolean isHidden(Object item);
    }
}
