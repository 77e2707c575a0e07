/*
 * Shows the page's Facebook feed as a swipe-to-refresh list backed by the local status table. On
 * resume it loads the stored statuses first. If more than 30 minutes have passed since the last
 * recorded fetch, it then starts a network refresh. A refresh requests the feed, parses each page,
 * and hands the results to SaveStatusesTask. That task fetches higher-resolution pictures, stores
 * the statuses, and reloads from the database, so the list is always redrawn from the stored
 * table.
 */
package com.vallanor.android.dc.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.vallanor.android.billing.DebugLog;
import com.vallanor.android.dc.AppResources;
import com.vallanor.android.dc.base.BackgroundTask;
import com.vallanor.android.dc.base.WebPageEvents;
import com.vallanor.android.dc.util.AesDecoder;
import com.vallanor.android.dc.util.Prefs;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusFeedFragment extends ListFragment implements
        SwipeRefreshLayout.OnRefreshListener {
    /**
     * Only the newest load task matters. loadFromDb cancels the previous one before replacing it.
     */
    private LoadStatusesTask loadTask;
    private String logTag;
    private SharedPreferences prefs;
    private StatusRequest request;
    /**
     * Counts statuses across pages of the current fetch. It is compared with 20 to decide when to
     * stop paging.
     */
    private int fetchedCount;
    private SwipeRefreshLayout refreshLayout;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Prefs are read through getActivity(), which is already set once onAttach runs. They hold
        // the last successful fetch time.
        this.prefs = getActivity().getSharedPreferences(
                Prefs.getPrefsName(getActivity()), Context.MODE_PRIVATE);
        this.logTag = activity.getString(AppResources.StringRes.config_log_tag);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(AppResources.Layout.simplified_refreshable_feed_list_activity, container, false);
        assert root != null;
        this.refreshLayout = (SwipeRefreshLayout) root.findViewById(AppResources.Id.swipe_container);

        // This must run in onCreateView, because fetchStatuses uses refreshLayout and can be
        // called as soon as onResume runs.
        setupRefresh(this.refreshLayout);
        return root;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // The hosting activity must implement WebPageEvents. It receives the clicked status's
        // link.
        final FacebookStatus status = (FacebookStatus) getListAdapter().getItem(position);
        ((WebPageEvents) getActivity()).openUrl(status.getLink());
    }

    @Override
    public void onRefresh() {
        // Uses a fresh bundle and count so paging from an earlier fetch does not carry over.
        fetchedCount = 0;
        fetchStatuses(new Bundle());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The threshold is 30 minutes, 1,800,000 ms. With no stored time the default 0 makes the
        // difference huge, so the first resume always refreshes.
        getActivity().setTitle(AppResources.StringRes.facebook);

        // every 30 mins, pull in new updates
        final long lastUpdate = System.currentTimeMillis() - prefs.getLong("key_last_facebook_udpate_time", 0);
        loadFromDb(lastUpdate > 1000 * 60 * 30);
    }

    @Override
    public void onStop() {
        super.onStop();
        // LoadStatusesTask skips its work once isCancelled() is true, so this flag drops a pending
        // result after stop.
        if (null != loadTask) loadTask.setCancelled(true);
        // Marks the pending feed request. Its callback still checks getActivity() and isVisible()
        // before touching views.
        if (null != request) request.markCancelled();
    }

    private void fetchStatuses(final Bundle bundle) {
        refreshLayout.setRefreshing(true);
        // The access token is the app id and the decrypted app secret joined by "|". It is written
        // into the bundle on every page, so the reused paging bundle always carries it.
        bundle.putString("access_token", getString(AppResources.StringRes.config_facebook_app_id) + "|" + AesDecoder.decrypt(getString(AppResources.StringRes.config_facebook_app_secret)));

        this.request = new StatusRequest(null, getString(AppResources.StringRes.config_facebook_num_id) + "/feed",
                bundle, HttpMethod.GET, new Request.Callback() {
            @Override
            public void onCompleted(Response response) {
                // Responses that arrive after the fragment is hidden or detached are dropped,
                // including their next-page link, so paging stops.
                if (getActivity() == null || !isVisible()) return;
                refreshLayout.setRefreshing(false);
                final FacebookFeedParser parser =
                        new FacebookFeedParser(getString(AppResources.StringRes.config_facebook_num_id), getString(AppResources.StringRes.config_log_tag));
                List<FacebookStatus> results;
                try {
                    if (response.getRawResponse() == null) {
                        DebugLog.error(getString(AppResources.StringRes.config_log_tag), "Error parsing facebook status, response is null: " + response.getError());
                        refreshLayout.setRefreshing(false);
                        return;
                    }
                    // Each page is saved by its own SaveStatusesTask as soon as it is parsed, so
                    // the list updates page by page.
                    results = parser.parseResponse(response.getRawResponse());
                    DebugLog.debug(getString(AppResources.StringRes.config_log_tag), " Facebook fetched " + results.size() + " updates from server");
                    // Accumulates across the pages of one fetch; reset when a new fetch starts.
                    fetchedCount += results.size();
                    new SaveStatusesTask(results).execute();
                } catch (JSONException e) {
                    DebugLog.error(getString(AppResources.StringRes.config_log_tag), "Error parsing facebook status", e);
                    refreshLayout.setRefreshing(false);
                }

                // If the response could not be parsed above, this still tries to read a next-page
                // link from the same raw response.
                String next = parser.parseNextPageUrl(response.getRawResponse());
                // Paging stops and the time is recorded only once at least 20 statuses are in and
                // another page exists. If there is no next page, nothing is recorded, so the next
                // resume after 30 minutes tries again. For example, pages of 12 and 10 give 22 and
                // stop after the second page.
                if (fetchedCount >= 20 && next != null) {
                    // enough statuses fetched, record the update time
                    refreshLayout.setRefreshing(false);
                    prefs.edit().putLong(
                            "key_last_facebook_udpate_time",
                            System.currentTimeMillis()).apply();
                } else if (next != null) {
                    // fetch the next page
                    Uri uri = Uri.parse(next);
                    // The same bundle is reused with the limit and until values from the next-page
                    // URL. Each page therefore asks for statuses older than the previous one.
                    bundle.putString("limit", uri.getQueryParameter ("limit"));
                    bundle.putString("until", uri.getQueryParameter ("until"));
                    fetchStatuses(bundle);
                }
            }
        });
        request.executeAsync();

    }

    private void showStatuses (List<FacebookStatus> statuses) {
        // A new adapter is created only when none exists. Later loads go through refreshAdapter
        // instead.
        setListAdapter(new StatusAdapter(getActivity(), statuses));
    }

    private void setupRefresh(SwipeRefreshLayout ptrView) {
        ptrView.setOnRefreshListener(this);
        ptrView.setColorSchemeResources(
                AppResources.Color.dc_holo_blue_light,
                AppResources.Color.dc_holo_orange_light,
                AppResources.Color.dc_holo_green_light,
                AppResources.Color.dc_holo_red_light);
    }

    /**
     * Reuses the existing adapter so the list keeps its scroll position when a reload finishes.
     */
    private void refreshAdapter (List<FacebookStatus> statuses) {
        if (null == getListAdapter())
            showStatuses (statuses);
        else {
            ((StatusAdapter) getListAdapter()).setStatuses (statuses);
            ((StatusAdapter) getListAdapter()).notifyDataSetChanged();
        }
    }

    private void loadFromDb (boolean force) {
        // Cancelling the earlier task keeps an older load from overwriting the list after a newer
        // one.
        if (null != loadTask) loadTask.setCancelled(true);
        loadTask = new LoadStatusesTask(force);
        loadTask.start();
    }

    /**
     * Loads the current set of statuses and updates the adapter.
     */
    class LoadStatusesTask extends BackgroundTask {
        /**
         * When true, a network refresh starts right after the stored statuses are shown. The user
         * sees cached rows first.
         */
        private final boolean refreshAfterLoad;

        LoadStatusesTask(boolean refreshAfterLoad) {
            this.refreshAfterLoad = refreshAfterLoad;
        }

        @Override
        public void run() {
            final Activity activity = getActivity();
            // Checked before touching the database so a task cancelled before it runs does no
            // work.
            if (isCancelled() || activity == null) return;
            DebugLog.debug(logTag, "updating adapter with facebook statuses from db");

            final List<FacebookStatus> statuses = StatusDatabase.loadStatuses(activity);
            // The adapter must only be changed on the UI thread. Cancellation is checked again
            // here because onStop or a newer loadFromDb may have run while the load was in
            // progress.
            activity.runOnUiThread (new Runnable() {
                @Override
                public void run() {
                    //
                    // if this task has not been stopped and is bound
                    // to a running activity, then refresh the list
                    //
                    if (!isCancelled() && getActivity() != null && null != statuses) {
                        DebugLog.debug(logTag, "loaded " + statuses.size() + " facebook statuses from db");
                        refreshAdapter (statuses);
                        if (refreshAfterLoad) {
                            onRefresh();
                        }
                    }
                }
            });
        }
    }

    /**
     * Runs once per fetched page. The background step replaces pictures, and the UI-thread step
     * stores the page and reloads the list.
     */
    class SaveStatusesTask extends AsyncTask<Void, List<FacebookStatus>, List<FacebookStatus>> {
        private final List<FacebookStatus> statuses;

        SaveStatusesTask(List<FacebookStatus> statuses) {
            this.statuses = statuses;
        }

        @Override
        protected List<FacebookStatus> doInBackground(Void... voids) {
            final Bundle bundle = new Bundle();
            // Builds the same token as fetchStatuses for the per-object picture requests.
            bundle.putString("access_token",
                    getString(AppResources.StringRes.config_facebook_app_id) +
                            "|" + AesDecoder.decrypt(getString(AppResources.StringRes.config_facebook_app_secret)));
            for (final FacebookStatus status : statuses) {
                final String objectId = status.getObjectId();
                // Only non-video statuses with a picture get a second request by object id. Its
                // "source" replaces the picture; an object without one keeps the picture.
                if (status.getPicture() != null && !status.getType().equals("video")) {
                    // executeAndWait blocks this background thread until the callback has run.
                    // Statuses are therefore enriched one at a time, before doInBackground
                    // returns.
                    StatusRequest sr = new StatusRequest(null, objectId, bundle, HttpMethod.GET,
                            new Request.Callback() {
                                @Override
                                public void onCompleted(Response response) {
                                    try {
                                        if (response.getRawResponse() != null) {
                                            JSONObject o = new JSONObject(response.getRawResponse());
                                            String source = o.optString("source", status.getPicture());
                                            status.setPicture(source);
                                        }
                                    } catch (JSONException e) {
                                        DebugLog.debug(logTag, "parse exception", e);
                                    }
                                }
                            }
                    );
                    sr.executeAndWait();
                }
            }
            return statuses;
        }

        @Override
        protected void onPostExecute (List<FacebookStatus> update) {
            // Runs on the UI thread, so the database write in saveAndRefresh happens there too.
            saveAndRefresh(update);
        }

        protected void saveAndRefresh (List<FacebookStatus> statuses) {
            // A detached fragment, a cancelled task, or an empty page skips both the save and the
            // reload.
            if (getActivity() != null && !isCancelled() && statuses != null && statuses.size() != 0) {
                StatusDatabase.saveStatuses(getActivity(), statuses);
                // Reloads without forcing a refresh. Otherwise every saved page would start
                // another fetch.
                loadFromDb (false);
            }
        }

    }
}
