/*
 * Shows a list of rows, each with an optional icon and a text label taken from a string resource,
 * and lets each row be enabled or disabled on its own. Items are held as IconifiedListItem objects
 * in a list that the adapter reads for count, ids, enabled state and row views. Rows are inflated
 * from a layout id, which can be replaced with setLayoutId, and are reused through convertView.
 * Row ids come from the item when it carries a non-negative id and fall back to the row position
 * otherwise.
 */
package com.vallanor.android.dc;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallanor.android.tsp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for a list of items with an icon and a label.
 */
public class IconifiedListAdapter extends BaseAdapter {
        /**
         * Backing list; the two-argument constructor stores the caller's list itself, so addItem
         * appends to that same list.
         */
        private List<IconifiedListItem> mItems;
        private final LayoutInflater mInflator;
        private final Context mContext;
        /**
         * Any replacement layout must contain views with the ids img_icon and text1, because
         * getView looks both up and uses them without a null check.
         */
        private int mLayoutId = R.layout.iconified_list_item;

        public IconifiedListAdapter(Context ctx) {
            mInflator = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mItems = new ArrayList<IconifiedListItem>();
            mContext = ctx;
        }

        public IconifiedListAdapter(Context ctx, List<IconifiedListItem> listItems) {
            mInflator = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mItems = listItems;
            mContext = ctx;
        }

        /**
         * Returning false makes the list ask isEnabled for each position, so items built with
         * isEnabled false cannot be selected.
         */
        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return ((IconifiedListItem) getItem(position)).isEnabled();
        }

        public void addItem(IconifiedListItem mi) {
            mItems.add(mi);
        }

        public int getCount() {
            return mItems.size();
        }

        public Object getItem(int position) {
            return mItems.get(position);
        }

        /**
         * An item id of -1, the value the three-argument item constructor passes, falls back to
         * the position: such an item at position 3 gets id 3, while an item built with id 42 keeps
         * 42.
         */
        public long getItemId(int position) {
            return ((IconifiedListItem) getItem(position)).getItemId() >= 0
                    ? ((IconifiedListItem) getItem(position)).getItemId() : position;
        }

        public void setLayoutId(int id) {
            mLayoutId = id;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        /**
         * A recycled row keeps whatever icon and label it showed before, so both are set again for
         * every call.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            final IconifiedListItem item = (IconifiedListItem) getItem(position);

            if (convertView == null) {
                convertView = mInflator.inflate(mLayoutId, parent, false);
            }

            final ImageView img = (ImageView) convertView.findViewById(R.id.img_icon);
            final TextView txt = (TextView) convertView.findViewById(R.id.text1);

            txt.setText(item.getLabel(mContext));
            if (item.getIcon() != null) {
                img.setImageDrawable(item.getIcon());
                txt.setPadding(txt.getPaddingLeft(), txt.getPaddingTop(), txt.getPaddingLeft(), txt
                        .getPaddingBottom());
            } else {
                // Clearing the drawable stops a reused row from still showing the icon of the item
                // it last displayed.
                img.setImageDrawable(null);
            }
            return convertView;
        }

        public static class IconifiedListItem {

            private final Drawable _icon;
            private final int _labelResId;
            private final boolean _isEnabled;
            /**
             * The -1 default is always overwritten by the constructor, and any negative id makes
             * the adapter use the row position instead.
             */
            private long _id = -1;


            public IconifiedListItem(Drawable icon, int labelResId, boolean isEnabled, long itemId) {
                _icon = icon;
                _labelResId = labelResId;
                _isEnabled = isEnabled;
                _id = itemId;
            }

            public IconifiedListItem(Context ctx, int iconResId, int labelResId, long itemId) {
                // Items built from a resource id are always enabled.
                this(ctx.getResources().getDrawable(iconResId), labelResId, true, itemId);
            }

            public IconifiedListItem(Context ctx, int iconResId, int labelResId) {
                this(ctx, iconResId, labelResId, -1);
            }

            public Drawable getIcon() {
                return _icon;
            }

            /**
             * The label is looked up on every call, so it follows the Context's current resources.
             */
            public String getLabel(Context ctx) {
                return ctx.getString(_labelResId);
            }

            public boolean isEnabled() {
                return _isEnabled;
            }

            public int getLabelResId() {
                return _labelResId;
            }

            public long getItemId() {
                return _id;
            }
        }

    }
