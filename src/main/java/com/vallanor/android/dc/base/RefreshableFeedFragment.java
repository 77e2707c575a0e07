/*
 * Shows a list fragment inside a swipe-to-refresh layout and registers itself as the layout's
 * refresh listener, leaving onRefresh to subclasses. onCreateView inflates the layout, keeps the
 * SwipeRefreshLayout, and passes it to an overridable setup method. setRefreshing changes the
 * spinner through the layout's message queue.
 */
package com.vallanor.android.dc.base;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vallanor.android.dc.AppResources.Color;
import com.vallanor.android.dc.AppResources.Id;
import com.vallanor.android.dc.AppResources.Layout;

/**
 * Holds a feed list that can be refreshed with a swipe.
 */
public abstract class RefreshableFeedFragment extends ListFragment implements SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout refreshLayout;
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.
                inflate(Layout.simplified_refreshable_feed_list_activity, container, false);
        assert v != null;
        refreshLayout =
                (SwipeRefreshLayout) v.findViewById(Id.swipe_container);
        // Overridable hook, called once per onCreateView with the freshly found layout.
        setupRefreshLayout(refreshLayout);
        return v;
    }

    protected void setupRefreshLayout(final SwipeRefreshLayout refreshLayout) {
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(Color.dc_holo_blue_light, Color.dc_holo_orange_light,
                Color.dc_holo_green_light, Color.dc_holo_red_light);
    }

    protected SwipeRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    protected void setRefreshing(final boolean refreshing) {
        // Posting defers the change until the layout's queue runs it. refreshLayout must already
        // be set by onCreateView, or this call fails on null.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(refreshing);
            }
        });
    }
}
