/*
 * Shows one news feed from a local store and refreshes it from the network. Fragment arguments
 * supply the feed URL, key, parser type, encoding and retention. onResume loads stored items
 * through LoadTask, and when the last fetch is more than an hour old it chains a FetchTask, which
 * downloads and parses the feed, saves it, records the fetch time and loads again. loadTask and
 * fetchTask hold the newest task of each kind: starting a new one cancels the previous, and onStop
 * cancels both and writes the items back. Each display builds a new FeedAdapter and, unless the
 * user has purchased, requests native ads that onAdsLoaded inserts into it.
 */
package com.vallanor.android.dc.newsfeed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.ShareCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.ShareActionProvider;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.vallanor.android.billing.DebugLog;
import com.vallanor.android.dc.AppFlags;
import com.vallanor.android.dc.AppResources;
import com.vallanor.android.dc.MainActivity;
import com.vallanor.android.dc.base.BackgroundTask;
import com.vallanor.android.dc.base.WebPageEvents;
import com.vallanor.android.dc.base.PurchaseState;
import com.vallanor.android.dc.base.RefreshableFeedFragment;
import com.vallanor.android.dc.util.AnalyticsTracker;
import com.vallanor.android.dc.util.Prefs;
import com.vallanor.parser.FeedParser;
import com.vallanor.syndication.atom.AtomParser;
import com.vallanor.syndication.rss.RssParser;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class FeedFragment extends RefreshableFeedFragment implements SwipeRefreshLayout.OnRefreshListener,
        NativeAdsManager.Listener{
    private FetchTask fetchTask;
    private LoadTask loadTask;
    private ActionMode actionMode;

    /**
     * Action mode for the row at pressedPosition; it offers share and mark read or unread, and on
     * close it drops actionMode and clears the adapter's selection.
     */
    final class ActionModeCallback implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = getActivity().getMenuInflater();
            // The menu is cleared first so only the context menu's items appear.
            menu.clear();
            inflater.inflate(AppResources.Menu.forum_fragment_context_menu, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // pressedPosition is set by the long-click listener before the action mode starts, so
            // this is the pressed entry.
            NewsItem item = (NewsItem) adapter.getItem(pressedPosition);
            ShareActionProvider shareProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(
                    menu.findItem(AppResources.Id.menu_share_item));
            setupShare(shareProvider, item);

            // mark_completed is shown for unread items and unmark_completed for read ones.
            MenuItem markItem = menu.findItem(AppResources.Id.menu_mark_completed);
            MenuItem unmarkItem = menu.findItem(AppResources.Id.menu_unmark_completed);
            unmarkItem.setVisible(item.isRead());
            markItem.setVisible(!item.isRead());

            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            NewsItem feedItem = (NewsItem) adapter.getItem(pressedPosition);
            if (item.getItemId() == AppResources.Id.menu_mark_completed) {
                // mark as read
                feedItem.setRead(true);
                // Redrawing switches the row between the read and unread title styles.
                adapter.notifyDataSetChanged();
            } else if (item.getItemId() == AppResources.Id.menu_unmark_completed) {
                // mark as unread
                feedItem.setRead(false);
                adapter.notifyDataSetChanged();
            }
            // Each action ends the mode, and that runs onDestroyActionMode.
            actionMode.finish();
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Nulling it keeps the share listener from finishing a mode that has already ended.
            actionMode = null;
            adapter.clearSelectedPosition();
            adapter.notifyDataSetChanged();
        }
    }

    private String feedType;
    private String feedUrl;
    private String feedKey;
    private String headerTitle;
    private String logTag;
    private int retentionDays;
    private String encoding;
    /**
     * Prefix of the SharedPreferences key that holds a feed's last successful fetch time in epoch
     * ms; feedKey is appended so each feed keeps its own time.
     */
    private final String lastFetchedPrefix = "newsfeed_last_fetched_";
    private SharedPreferences prefs;
    /**
     * Written by the long-click listener and read by ActionModeCallback.
     */
    int pressedPosition = 0;
    private FeedAdapter adapter;
    private FeedParser parser;
    private NativeAdsManager adsManager;
    /**
     * First visible row to restore, where -1 means none is kept; set from saved state in
     * onActivityCreated and again in onPause.
     */
    private int scrollPosition = -1;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        logTag = activity.getString(AppResources.StringRes.config_log_tag);
        // onResume reads the last fetch time from these prefs, and FetchTask writes it.
        prefs = getActivity().getSharedPreferences(Prefs.getPrefsName(getActivity()), Context.MODE_PRIVATE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the row saved by onSaveInstanceState; onResume uses it for the first load
            // or to reselect the row.
            scrollPosition = savedInstanceState.getInt("newsfeed_restore_scroll_position",
                    -1);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        feedType = getArguments().getString("key_feed_type");
        feedUrl = getArguments().getString("key_feed_url");
        feedKey = getArguments().getString("key_feed_key");
        headerTitle = getArguments().getString("key_header_title");
        encoding = getArguments().getString("key_feed_encoding");
        // Bundle.getInt yields 0 when the key is absent.
        retentionDays = getArguments().getInt("key_retention_days");
        if (feedType.equals("atom")) {
            parser = new AtomParser();
        } else if (feedType.equals("rss")) {
            parser = new RssParser<>();
        } else {
            throw new RuntimeException("missing or invalid feedtype: " + feedType);
        }
        parser.setTag(logTag);
        // "AUTO" leaves the parser's own encoding choice in place, just as a missing encoding
        // does.
        if (encoding != null && !encoding.equals("AUTO")) {
            parser.setEncoding(encoding);
        }

        setHasOptionsMenu(true);

        // Asks the ad SDK for up to 5 native ads; the results arrive in onAdsLoaded or onAdError
        // on this fragment.
        adsManager = new NativeAdsManager(getContext(),
                "YOUR_FAN_PLACEMENT_ID", 5);
        adsManager.setListener(this);
    }

    @Override
    public void onCreateOptionsMenu(
            Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(AppResources.Menu.fragment_forum_menu, menu);
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);
        NewsItem item = (NewsItem) getListAdapter().getItem(position);
        // The read flag changes the in-memory entry, which onStop later writes to the store.
        item.setRead(true);
        String link = item.getLink();
        // String.replace removes every occurrence of this text, not only the trailing one.
        if (link.endsWith("/feed/atom/")) {
            link = link.replace("/feed/atom/", "");
        }
        // The host activity must implement WebPageEvents, or this cast throws.
        WebPageEvents events = (WebPageEvents) getActivity();
        events.openUrl(link);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean handled = false;
        if (menuItem.getItemId() == AppResources.Id.menu_mark_all_read) {
            handled = true;
            // The null check covers menu use before the first load has built an adapter; AdItem
            // entries are marked too, since they are NewsItem instances.
            if (adapter != null && adapter.getItems() != null) {
                for (NewsItem item : adapter.getItems()) {
                    item.setRead(true);
                }
                adapter.notifyDataSetChanged();
            }
        } else if (menuItem.getItemId() == AppResources.Id.menu_mark_all_unread) {
            handled = true;
            if (adapter != null && adapter.getItems() != null) {
                for (NewsItem item : adapter.getItems()) {
                    item.setRead(false);
                }
                adapter.notifyDataSetChanged();
            }
        } else {
            handled = super.onOptionsItemSelected(menuItem);
        }
        return handled;
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh goes straight to the network; the fetch reloads from the store when it
        // finishes.
        setRefreshing(true);
        startFetch();
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(headerTitle);
        // No adapter means nothing has been shown yet, so items are loaded from the store;
        // otherwise the list only moves to the kept row.
        if (getListAdapter() == null) {
            // don't start both a fetch and a load
            // when calling fetch() later on, it will do the load as well
            setRefreshing(true);
            boolean doFetch = false;
            // The default of 0 makes the first run always fetch. Example: a last fetch 90 minutes
            // ago gives 5,400,000 ms, above 3,600,000, so the load is followed by a fetch; 30
            // minutes ago gives no fetch.
            long lastFetchedTime = prefs.getLong(lastFetchedPrefix +
                    feedKey, 0);
            long difference = System.currentTimeMillis() - lastFetchedTime;
            if (difference > (60 * 60 * 1000)) {
                // 1 hour
                doFetch = true;
            }
            loadFromDb(scrollPosition, doFetch);
        } else {
            getListView().setSelection(scrollPosition);
        }
        // The listener is installed on every resume so it sits on the current list view.
        setupLongClick();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Kept in a field for a resume without recreation, where no saved state is delivered.
        scrollPosition = getListView().getFirstVisiblePosition();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Skipped when detached or hidden, so getListView is only called while the list is
        // showing.
        if (getActivity() != null && isVisible()) {
            outState.putInt("newsfeed_restore_scroll_position",
                    getListView().getFirstVisiblePosition());
        }
    }

    /**
     * Displays the given items in the list
     */
    private void displayItems(List<NewsItem> items) {
        // A fresh adapter per display also resets ad positions, so ads from an earlier display are
        // dropped and requested again below.
        adapter = new FeedAdapter(getActivity(), items);
        setListAdapter(adapter);
        setRefreshing(false);
        // Casts the host to MainActivity to read its purchase state; any state other than
        // PURCHASED loads ads.
        if (((MainActivity) getActivity()).getPurchaseState() != PurchaseState.PURCHASED) {
            // only try to load ads if the user hasn't purchased
            adsManager.loadAds();
        }
    }

    /**
     * Sets up the share intent and ends action mode once a share target is picked
     */
    private void setupShare(ShareActionProvider shareProvider, NewsItem feedItem) {
        String link = feedItem.getLink();
        // The you_might_like string serves as a format with the link as its argument.
        String shareMessage = String.format(getActivity().getString(
                AppResources.StringRes.you_might_like), link);
        Intent shareIntent = ShareCompat.IntentBuilder.from(getActivity())
                .setSubject(feedItem.getTitle())
                .setText(shareMessage)
                .setType("text/plain")
                .getIntent();
        shareProvider.setShareIntent(shareIntent);
        shareProvider.setOnShareTargetSelectedListener(
                new ShareActionProvider.OnShareTargetSelectedListener() {
                    @Override
                    public boolean onShareTargetSelected(
                            ShareActionProvider source, Intent intent) {
                        // Choosing a share target ends the action mode.
                        if (actionMode != null) {
                            actionMode.finish();
                        }
                        return false;
                    }
                });
    }

    private void setupLongClick() {
        getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long
                    id) {
                // The position is stored before the mode starts because the callback's
                // onPrepareActionMode reads it.
                pressedPosition = position;
                view.setSelected(true);
                actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(
                        new ActionModeCallback());
                adapter.setSelectedPosition(pressedPosition);
                adapter.notifyDataSetChanged();
                return true;
            }
        });
    }

    /**
     * Shows the given items without re-querying the db
     */
    private void reloadItems(List<NewsItem> items) {
        displayItems(items);
    }

    /**
     * Starts a {@link LoadTask}
     *
     * @param moveToPosition position that the view should be moved to after load
     * @param fetchAfter     whether to fetch from the net after loading
     */
    private void loadFromDb(int moveToPosition, boolean fetchAfter) {
        // Shows the refresh spinner while the store is read.
        setRefreshing(true);
        // Cancelling the old task makes its isCancelled checks return, so only the newest
        // load delivers items.
        if (loadTask != null) {
            // Cancelling the old task makes its isCancelled checks return, so only the newest load
            // delivers items.
            loadTask.setCancelled(true);
        }
        loadTask = new LoadTask(moveToPosition, fetchAfter);
        loadTask.start();
    }

    private void startFetch() {
        // Cancelling the old fetch stops it at its next check, so only the newest fetch
        // records its time and reloads.
        if (fetchTask != null) {
            // Cancelling the old fetch stops it at its next check, so only the newest fetch
            // records its time and reloads.
            fetchTask.setCancelled(true);
        }
        fetchTask = new FetchTask();
        fetchTask.start();
    }

    class LoadTask extends BackgroundTask {
        private final int position;
        private final boolean fetchAfter;

        LoadTask(int position, boolean fetchAfter) {
            this.position = position;
            this.fetchAfter = fetchAfter;
        }

        @Override
        public void run() {
            // Checked before the store query so a cancelled task, or one whose fragment has
            // detached, does no work.
            if (isCancelled() || getActivity() == null) {
                return;
            }
            Activity activity = getActivity();
            // Reads the stored entries for this feed; a null result leaves the list as it is.
            final List<NewsItem> items = NewsItemStore.loadByNewsKey(activity, feedKey);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked again on the UI thread because a newer load or onStop may have
                    // cancelled this task while the query ran.
                    if (isCancelled() || getActivity() == null) {
                        return;
                    }
                    if (items == null) {
                        return;
                    }
                    DebugLog.debug(logTag, "loaded " + items.size() + " from the db for " +
                            feedKey);
                    reloadItems(items);
                    // Only positive positions move the list, so -1 from a fetch reload and 0 leave
                    // the new adapter at the top.
                    if (position > 0) {
                        setSelection(LoadTask.this.position);
                    }
                    // Fetching only after the stored items are shown lets cached entries appear
                    // first; the fetch then reloads them together with the new ones.
                    if (fetchAfter) {
                        startFetch();
                    }
                }
            });
        }
    }

    /**
     * Attempts to fetch the items from the web
     */
    class FetchTask extends BackgroundTask {
        @Override
        public void run() {
            if (getActivity() == null || isCancelled()) {
                return;
            }
            setRefreshing(true);
            DebugLog.debug(logTag, "fetching news items from web: " + feedUrl);
            HttpURLConnection connection = null;

            try {
                connection = (HttpURLConnection) new URL(feedUrl).openConnection();
                // Connect timeout of 15000 ms, i.e. 15 seconds.
                connection.setConnectTimeout(15000);
                parser.parse(connection.getInputStream());
                //-- get feed entries
                List entries = parser.getFeed().getItems();
                DebugLog.debug(logTag, "fetched " + entries.size() + " news items from web " +
                        "for " + feedKey);
                // Saves the parsed entries under feedKey and passes retentionDays along with them
                // to the store.
                int numInserted = NewsItemStore.saveEntries(getActivity(), logTag, feedKey,
                        retentionDays, entries);
                DebugLog.debug(logTag, "Saved " + numInserted + " news items for " +
                        feedKey);
                // Skips recording and reloading if the fragment detached or a newer fetch replaced
                // this one during the download.
                if (getActivity() == null || isCancelled()) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again on the UI thread; the fetch time is recorded only past
                        // this point after a successful save, so a failed fetch keeps the old time
                        // and the next first load retries, and the reload with -1 and false stays
                        // at the top and starts no further fetch.
                        if (getActivity() == null || isCancelled()) {
                            return;
                        }
                        //-- record the last time we fetched
                        prefs.edit().putLong(lastFetchedPrefix + feedKey,
                                System.currentTimeMillis()).apply();
                        // load entries to display
                        loadFromDb(-1, false);
                    }
                });
            } catch (Exception e) {
                // A failure in connecting, parsing or saving ends up here; the list keeps what it
                // showed and the spinner stops.
                DebugLog.error(logTag, "caught exception", e);
                setRefreshing(false);
            } finally {
                // The connection is released on success and on failure.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }

    public int countUnread() {
        // Returns 0 when detached or before any load; otherwise every entry counts, ads included,
        // since they are NewsItem instances.
        if (getActivity() == null || adapter == null || adapter.getItems() == null) {
            return 0;
        }
        List<NewsItem> items = adapter.getItems();
        int unread = 0;
        for (NewsItem item : items) {
            if (!item.isRead()) {
                unread++;
            }
        }
        return unread;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancelled tasks return at their next check, including steps already posted to the UI
        // thread.
        if (fetchTask != null) {
            fetchTask.setCancelled(true);
        }
        if (loadTask != null) {
            loadTask.setCancelled(true);
        }
        // The application context is taken now because getActivity() may be null by the time the
        // thread runs.
        final Context context = getActivity().getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    // Writes the in-memory entries, with their read flags, back to the store off
                    // the UI thread.
                    NewsItemStore.updateNewsItems(context, logTag, adapter.getItems());
                }
            }
        }).start();
    }

    @Override
    public void onAdsLoaded() {
        // The event is sent each time ads load, whether or not any of them fit into the list.
        AnalyticsTracker.peekInstance().sendEvent("Native Ad Impression",
                "Ad Provider", "FAN", 0L);
        int adCount = 0;
        NativeAd nextAd = adsManager.nextNativeAd();
        // Example: 40 entries give maxAds 2 and the loop offers up to 3 ads, which addAd places at
        // 7, 22 and 37; adCount counts offers, including any that addAd rejects.
        int maxAds = adapter.getCount() / 15;
        while (nextAd != null && adCount <= maxAds) {
            adapter.addAd(nextAd);
            adCount++;
            nextAd = adsManager.nextNativeAd();
        }
        if (AppFlags.verboseAdLogging) {
            DebugLog.debug(getString(AppResources.StringRes.config_log_tag),
                    "Loaded " + adCount + " ads into the adapter");
        }
    }

    @Override
    public void onAdError(AdError adError) {
        // Fragment.getString needs an attached fragment, so errors arriving after detach are not
        // logged.
        if (getActivity() != null) {
            String errorMsg = adError.getErrorMessage();
            DebugLog.error(getString(AppResources.StringRes.config_log_tag),
                    "Error loading FAN native ad: " + errorMsg);
        }
    }
}
