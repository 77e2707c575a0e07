/*
 * Shows the podcast episode list, keeps it in step with a background feed fetch, a download
 * service and a playback service, and offers per-episode actions through a context menu. onCreate
 * loads the stored episodes on a worker thread and starts a FeedFetcherThread that merges the
 * remote RSS feed into that same Feed object. A 50 ms loop on the UI handler polls the fetcher and
 * builds the adapter once it finishes. In onResume the activity binds both services, whose
 * callbacks update items and rows on the UI thread. onPause unregisters the callbacks, unbinds and
 * saves the items.
 */
package com.vallanor.android.dc;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.adapters.ListAdapterFilter;
import com.vallanor.android.db.TspPodcastFeedUtil;
import com.vallanor.android.dc.adapter.DroidCatcherFeedItem;
import com.vallanor.android.dc.adapter.DroidCatcherFeedItemFactory;
import com.vallanor.android.dc.adapter.TspFeedAdapter;
import com.vallanor.android.dc.base.DroidCatcherListActivity;
import com.vallanor.android.dc.util.FlurryUtil;
import com.vallanor.android.dc.util.MediaUtils;
import com.vallanor.android.dc.util.PreferencesUtil;
import com.vallanor.android.service.IPlayStateListener;
import com.vallanor.android.service.IPlaybackService;
import com.vallanor.android.service.PlaybackService;
import com.vallanor.android.tsp.R;
import com.vallanor.android.verbs.LaunchPlayer;
import com.vallanor.asynctask.AbsTinyUrlAsyncTask;
import com.vallanor.http.HttpUtils;
import com.vallanor.http.download.DownloadJob;
import com.vallanor.http.download.DownloadService;
import com.vallanor.http.download.DownloadStateListener;
import com.vallanor.http.download.IDownloadService;
import com.vallanor.syndication.Feed;
import com.vallanor.syndication.FeedItem;
import com.vallanor.syndication.rss.Rss2Parser;
import com.vallanor.util.AndroidUtils;

import java.io.File;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class PodcastListActivity extends DroidCatcherListActivity {
    public static final int DIALOG_NETWORK_ERROR = 1;
    /**
     * Preference flag set by showTip so the tip toast appears only until it has been shown once.
     */
    private static final String KEY_TIP1 = "tip1";

    private TspFeedAdapter mAdapter;
    private IPlaybackService mPlaybackService;
    private IDownloadService mDownloadServiceBinder;
    /**
     * Created on a worker thread in onCreate, replaced by refreshList, and carried across
     * configuration changes through onRetainNonConfigurationInstance; its Feed is the list's data.
     */
    private FeedFetcherThread mFetchThread;
    /**
     * Holds whichever dialog was shown last, either the tweet wait dialog or the install prompt,
     * so onPause and onPostExecute can dismiss it.
     */
    private Dialog mDialog;
    private TinyUrlAsyncTask mTinyUrlAsyncTask;
    /**
     * Passed through PreferencesUtil.getPreferenceTag before use, so the stored key is that tag,
     * not this literal.
     */
    private static final String KEY_PREFS_LAST_PODCAST_FETCH = "last_podcast";
    SharedPreferences mPreferences;

    /**
     * Created on the UI thread, so the event loop posted to it runs on the UI thread and may touch
     * views.
     */
    private final Handler mUiHandler = new Handler();

    /**
     * Given to ListAdapterFilter together with mAdapter in initAdapter, so the shown list is
     * decided by this test on each item.
     */
    private final ListAdapterFilter.ItemFilter mItemFilter = new ListAdapterFilter.ItemFilter() {
        @Override
        public boolean filter(Object item) {
            // Returns true for items that have no media URL and false for items that have one.
            return ((FeedItem)item).getMediaUrl() == null;
        }
    };

    /**
     * Polls the fetcher every 50 ms while the activity is resumed; onPause removes it and onResume
     * posts it again.
     */
    private final Runnable mEventHandlerLoop = new Runnable() {
        @Override
        public void run() {
            // onCreate assigns mFetchThread from a worker thread, so the loop keeps re-posting
            // itself until that assignment is visible.
            if(mFetchThread == null) {
                mUiHandler.postDelayed(this, 50);
                return;
            }
            // A null list adapter means no list is built yet, or refreshList cleared it; the list
            // is built once per finished fetch.
            if(mFetchThread.isFinished() && getListAdapter() == null) {
                initAdapter(mFetchThread.getFeed());
            } else {
                // getLastException clears the stored error, so each failure is reported once; on
                // the tick that builds the adapter this branch is skipped and the error stays
                // stored for the next tick.
                if(mFetchThread.getLastException() != null) {
                    // With cached items the list is still usable, so only a toast appears; with an
                    // empty feed the error dialog appears, and cancelling it closes the activity.
                    if(mFetchThread.getFeed().getItems().size() > 0) {
                        Toast.makeText(PodcastListActivity.this, R.string.error_connection_problem, Toast.LENGTH_LONG).show();
                    } else {
                        showDialog(DIALOG_NETWORK_ERROR);
                    }
                }
            }
            mUiHandler.postDelayed(this, 50);
        }
    };

    private final ServiceConnection mPlaybackServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Bound in onResume; registering here means play state callbacks start only once the
            // binder exists.
            mPlaybackService = IPlaybackService.Stub.asInterface(service);
            try {
                mPlaybackService.addPlayStateListener(mPlayStateListener);
            } catch(RemoteException e) {
                Log.e(getString(R.string.app_name), "Error registering listener", e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {

        }
    };

    private final ServiceConnection mDownloadServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The listener is registered only after the bind completes, so download updates sent
            // before that are not received.
            mDownloadServiceBinder = IDownloadService.Stub.asInterface(service);
            try {
                mDownloadServiceBinder.registerUpdateListener(mServiceListener);
            } catch(RemoteException e) {
                Log.e(getString(R.string.app_name), "Error registering listener", e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * Runs on a binder thread; the items and adapter are only changed inside the posted runnable.
     */
    private final IPlayStateListener mPlayStateListener = new IPlayStateListener.Stub() {
        @Override
        public void onStateChanged(final DroidCatcherFeedItem feedItem) throws RemoteException {
            // The active item is set only for playback states 1 and 2 and is cleared for any other
            // state. The item sent by the service replaces the feed's copy, so its playback fields
            // show up in the list. Binder callbacks arrive off the UI thread, so the list changes
            // are posted to it; after onPause the service is gone and the change is dropped.
            final IPlaybackService service = mPlaybackService;
            if(service == null) {
                return;
            }
            // Read on the binder thread before posting, so the runnable uses the state current
            // when the callback arrived.
            final int playbackState = service.getPlaybackState();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(mAdapter != null && mAdapter.getFeed() != null) {
                        if(playbackState == 2 || playbackState == 1) {
                            mAdapter.setActiveItem(feedItem.getGuid());
                        } else {
                            mAdapter.setActiveItem(null);
                        }
                        mAdapter.getFeed().replaceItem(feedItem);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    };

    /**
     * Both callbacks look the row's item up by job id; downloadItem passes the item's guid as the
     * job's last constructor argument, and cancelItemDownload cancels jobs by guid.
     */
    private final DownloadStateListener mServiceListener = new DownloadStateListener.Stub() {
        @Override
        public void stateChanged(final DownloadJob job) throws RemoteException {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(mAdapter != null) {
                        DroidCatcherFeedItem item = (DroidCatcherFeedItem) mAdapter.getItem(job.getJobId());
                        if (item != null) {
                            // Maps job states onto the item's media file states: job -1 and 5
                            // become 1, job 1 becomes 2, and job 2 and 3 become 3 along with the
                            // percentage; any other job state leaves the item unchanged but still
                            // refreshes the list.
                            switch (job.getState()) {
                                case -1:
                                case 5:
                                    item.setMediaFileState(1);
                                    break;
                                case 1:
                                    item.setMediaFileState(2);
                                    break;
                                case 2:
                                case 3:
                                    item.setMediaFileState(3);
                                    item.setDownloadPercentage(job.getPercentageCompleted());
                                    break;
                            }

                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
            });
        }

        @Override
        public void updateDownloadProgress(final DownloadJob job) throws RemoteException {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(mAdapter != null) {
                        DroidCatcherFeedItem item = (DroidCatcherFeedItem) mAdapter.getItem(job.getJobId());
                        if(item != null) {
                            item.setDownloadPercentage(job.getPercentageCompleted());

                            TspFeedAdapter.ViewHolder holder = mAdapter.getViewHolderForItem(item);
                            // A null holder means the row is not on screen; the stored percentage
                            // still changes and appears when the row is next bound.
                            if(holder != null) {
                                // Builds the label from the stored percentage, e.g. 42 gives
                                // "42%".
                                holder.percentageDisplay.setText(new StringBuilder(Integer.toString(item.getDownloadPercentage())).append("%").toString());
                            }
                        }
                    }
                }
            });
        }
    };

    @Override
    protected int getContentView() {
        return R.layout.feed_list_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPreferences = getSharedPreferences(PreferencesUtil.getSharedPreferencesName(this), MODE_PRIVATE);

        TextView textView = (TextView) findViewById(R.id.header_title);
        textView.setText(R.string.podcast_episodes);

        // Non-null after a configuration change, in which case the retained fetcher and its feed
        // are reused and no new load or fetch starts.
        mFetchThread = (FeedFetcherThread) getLastNonConfigurationInstance();

        if(mFetchThread == null) {
            // Reading the stored items is kept off the UI thread; the fetcher is created only
            // after they are loaded and sorted, so it merges the remote feed into them.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Feed feed = new Feed();
                    feed.setItems(TspPodcastFeedUtil.loadFeedItems(PodcastListActivity.this));
                    feed.sort();
                    mFetchThread = new FeedFetcherThread(feed);
                    mFetchThread.start();
                }
            }).start();
        }

        // The menu is built per long-pressed row in onCreateContextMenu.
        registerForContextMenu(getListView());
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_list_context_menu, menu);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Reads through the list adapter, so the position is taken in the list as shown after
        // filtering.
        DroidCatcherFeedItem droidCatcherFeedItem = (DroidCatcherFeedItem) getListAdapter().getItem(info.position);
        MenuItem showNotes  = menu.findItem(R.id.menu_show_notes);
        MenuItem download   = menu.findItem(R.id.menu_download_item);
        MenuItem delete     = menu.findItem(R.id.menu_delete_item);
        MenuItem launch     = menu.findItem(R.id.menu_launch_item);
        MenuItem cancel     = menu.findItem(R.id.menu_cancel_download);
        MenuItem reset      = menu.findItem(R.id.menu_reset);
        MenuItem markCompleted = menu.findItem(R.id.menu_mark_completed);
        MenuItem markUncompleted = menu.findItem(R.id.menu_unmark_completed);
        // Hides actions by media file state: state 1 leaves download and launch, state 3 leaves
        // only cancel, state 2 leaves delete and, if there is progress, reset; any other state,
        // such as the 0 set in onResume, hides nothing here.
        switch(droidCatcherFeedItem.getMediaFileState()) {
            case 1:
                reset.setVisible(false);
                delete.setVisible(false);
                cancel.setVisible(false);
                break;
            case 3:
                reset.setVisible(false);
                delete.setVisible(false);
                download.setVisible(false);
                launch.setVisible(false);
                break;
            case 2:
                // Reset stays visible in state 2 when the episode has a saved position or is
                // marked completed; e.g. position 0 and not completed hides it.
                if(droidCatcherFeedItem.getPlaybackPosition() == 0) {
                    if(!droidCatcherFeedItem.isExhausted()) {
                        reset.setVisible(false);
                    }
                }
                download.setVisible(false);
                launch.setVisible(false);
                cancel.setVisible(false);
                break;
        }

        if(TextUtils.isEmpty(droidCatcherFeedItem.getItunesSummary())) {
            showNotes.setVisible(false);
        }

        // Applied after the switch, so without storage the download entry is hidden in every
        // state.
        if(!AndroidUtils.hasStorage(true)) {
            download.setVisible(false);
        }

        // Exactly one of the two marking entries is shown, matching the item's completed flag.
        if(droidCatcherFeedItem.isExhausted()) {
            markCompleted.setVisible(false);
        } else {
            markUncompleted.setVisible(false);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
       AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
       DroidCatcherFeedItem droidCatcherFeedItem = (DroidCatcherFeedItem) getListAdapter().getItem(info.position);
        boolean result = false;

        switch(item.getItemId()) {
            case R.id.menu_download_item:
                // Each analytics call passes the episode title as the value of the "Podcast Title"
                // parameter.
                FlurryUtil.simpleEvent("Podcast Download", "Podcast Title", droidCatcherFeedItem.getTitle());
                downloadItem(droidCatcherFeedItem, false);
                result = true;
                break;
            case R.id.menu_share_item:
                FlurryUtil.simpleEvent("Email Episode", "Podcast Title", droidCatcherFeedItem.getTitle());
                AndroidUtils.sendEmail(this,
                        droidCatcherFeedItem.getTitle(),
                        String.format(getString(R.string.you_might_like), droidCatcherFeedItem.getLink()),
                        getString(R.string.no_email_or_text_message_applications_found));
                result = true;
                break;
            case R.id.menu_tweet_item:
                FlurryUtil.simpleEvent("Tweet Episode", "Podcast Title", droidCatcherFeedItem.getTitle());
                // The wait dialog stays up until TinyUrlAsyncTask.onPostExecute dismisses it, or
                // until onPause does.
                mDialog = new AlertDialog.Builder(PodcastListActivity.this)
                        .setTitle(R.string.please_wait)
                        .setMessage(R.string.preparing_tweet)
                        .create();
                mDialog.show();
                mTinyUrlAsyncTask = new TinyUrlAsyncTask(this, droidCatcherFeedItem);
                // The task gets the episode link; its result is the text that onPostExecute
                // appends after the title.
                mTinyUrlAsyncTask.execute(droidCatcherFeedItem.getLink());
                result = true;
                break;
            case R.id.menu_delete_item:
                // Removes the downloaded media file and returns the item to state 1, which makes
                // the menu offer download again.
                File file = new File(MediaUtils.getMediaPath(this, droidCatcherFeedItem));
                file.delete();
                droidCatcherFeedItem.setMediaFileState(1);
                mAdapter.notifyDataSetChanged();
                result = true;
                break;

            case R.id.menu_cancel_download:
                // Needs the download service binder, which is set only once the bind done in
                // onResume has connected.
                cancelItemDownload(droidCatcherFeedItem);
                break;

            case R.id.menu_launch_item:
                // Same download as the plain entry, but flagged so the download service launches
                // the episode once the download completes.
                downloadItem(droidCatcherFeedItem, true);
                result = true;
                break;
            case R.id.menu_show_notes:
                FlurryUtil.simpleEvent("View Show notes", "Podcast Title", droidCatcherFeedItem.getTitle());
                Intent intent = new Intent(this, ShowNotesActivity.class);
                intent.putExtra("tsp_feed_item", (Parcelable) droidCatcherFeedItem);
                startActivity(intent);
                result = true;
                break;

            case R.id.menu_reset:
                // Clears both the saved position and the completed flag, then saves the item so
                // the change outlives the activity.
                droidCatcherFeedItem.setPlaybackPosition(0);
                droidCatcherFeedItem.setIsExhausted(false);
                TspPodcastFeedUtil.saveFeedItem(this, droidCatcherFeedItem);
                mAdapter.notifyDataSetChanged();
                result = true;
                break;

            case R.id.menu_mark_completed:
                droidCatcherFeedItem.setIsExhausted(true);
                TspPodcastFeedUtil.saveFeedItem(this, droidCatcherFeedItem);
                mAdapter.notifyDataSetChanged();
                result = true;
                break;

            case R.id.menu_unmark_completed:
                droidCatcherFeedItem.setIsExhausted(false);
                TspPodcastFeedUtil.saveFeedItem(this, droidCatcherFeedItem);
                mAdapter.notifyDataSetChanged();
                result = true;
                break;
            default:
                result =  false;
        }


        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_list_activity_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch(item.getItemId()) {
        case R.id.menu_refresh:
            // Does nothing while a fetch is still running, so repeated taps do not start parallel
            // fetches.
            refreshList();
            break;
        default:
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopped first so no poll tick runs while the services are being unbound.
        stopEventHandlerLoop();
        try {
            // Listeners are removed before unbinding; setting the fields to null afterwards makes
            // a late play state callback return early.
            if(mDownloadServiceBinder != null) {
                mDownloadServiceBinder.unregisterUpdateListener(mServiceListener);
            }
            if(mPlaybackService != null) {
                mPlaybackService.removePlayStateListener(mPlayStateListener);
            }
        } catch (RemoteException e) {
            Log.e(getString(R.string.app_name), "Error unregistering listener", e);
        }
        unbindService(mDownloadServiceConnection);
        mDownloadServiceBinder = null;
        unbindService(mPlaybackServiceConnection);
        mPlaybackService = null;
        if(mDialog != null) {
            mDialog.dismiss();
        }
        // Cancels an unfinished shortening task so its onPostExecute does not show a tweet or
        // dialog after the activity has paused.
        if(mTinyUrlAsyncTask != null && mTinyUrlAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
            mTinyUrlAsyncTask.cancel(true);
        }
        if(mFetchThread != null) {
          // Saves the in-memory items, including any playback or completion changes, to storage.
          TspPodcastFeedUtil.saveFeedItems(this, mFetchThread.getFeed().getItems());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        Intent serviceIntent = new Intent(this, DownloadService.class);

        bindService(serviceIntent, mDownloadServiceConnection, Context.BIND_AUTO_CREATE);
        bindService(new Intent(this, PlaybackService.class), mPlaybackServiceConnection, Context.BIND_AUTO_CREATE);
        // On a return to an already built list, completion and position are reloaded from storage
        // and every item's media file state is reset to 0, so download states are set again only
        // by later service callbacks.
        if(mFetchThread != null && mAdapter != null) {
            HashMap<String, DroidCatcherFeedItem> itemMap = TspPodcastFeedUtil.loadFeedItemMap(this);
            // The active row is cleared here and set again only when the playback service reports
            // a state change.
            mAdapter.setActiveItem(null);
            DroidCatcherFeedItem item;

            for(FeedItem i: mFetchThread.getFeed().getItems()) {
                item = (DroidCatcherFeedItem) i;
                item.setIsExhausted(itemMap.get(item.getGuid()).isExhausted());
                item.setMediaFileState(0);
                item.setPlaybackPosition(itemMap.get(item.getGuid()).getPlaybackPosition());
            }
            mAdapter.notifyDataSetChanged();
        }

        if(!mPreferences.getBoolean(KEY_TIP1, false)) {
            showTip();
        }

        startEventHandlerLoop();
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Keeps the fetcher, with its feed and any fetch still running, across a configuration
        // change instead of fetching again.
        return mFetchThread;
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        DroidCatcherFeedItem item = (DroidCatcherFeedItem) getListAdapter().getItem(position);
        FlurryUtil.simpleEvent("Podcast Playback", "Podcast Title", item.getTitle());
        // Reloads the item from storage to pick up its latest saved state, falling back to the
        // list's copy when storage has no entry for the guid.
        DroidCatcherFeedItem updatedItem = TspPodcastFeedUtil.loadFeedItem(this, item.getGuid());

        if(updatedItem == null) {
            updatedItem = item;
        }

        // Only episodes with a media URL start the player; taps on other rows do nothing further.
        if(updatedItem.getMediaUrl() != null) {
            new LaunchPlayer(this, updatedItem, false).launch();
        }

    }

    /**
     * Fetches the remote feed and merges it into the feed passed in, exposing completion and the
     * last error through flags that the UI loop polls.
     */
    private class FeedFetcherThread extends Thread {
        private Exception _lastException;
        private boolean _finished = false;

        private final Feed _mergeFeed;
        private final Rss2Parser _parser;

        public FeedFetcherThread(final Feed mergeFeed) {
            _mergeFeed = mergeFeed;
            DroidCatcherFeedItemFactory feedItemFactory = new DroidCatcherFeedItemFactory();

            // A configuration flag decides whether the parser's item factory adds the date to each
            // item's title.
            if(getResources().getBoolean(R.bool.config_add_date_to_name)) {
                feedItemFactory.setMungeTitleWithDateEnabled(true);
            }
            _parser = new Rss2Parser(feedItemFactory);
        }

        @Override
        public void run() {
            long lastFetch = mPreferences.getLong(PreferencesUtil.getPreferenceTag(getApplicationContext(), KEY_PREFS_LAST_PODCAST_FETCH), 0);

            // Reuse the cached items when they were fetched less than half an hour ago
            if(System.currentTimeMillis() <= lastFetch + AlarmManager.INTERVAL_HOUR / 2
                && _mergeFeed.getItems().size() != 0) {
                _finished = true;
            } else {
                startFetching();
            }

        }

        public void startFetching() {
            // Cleared first so the UI loop does not build the list from a feed that is still being
            // merged.
            _finished = false;
            HttpGet request = new HttpGet(getString(R.string.config_podcast_feed_url));
            DefaultHttpClient client = new DefaultHttpClient();
            // Timeout of 15 applied through HttpUtils before the request runs.
            HttpUtils.setConnectionTimeout(client, 15);

            try {
                HttpResponse resp = client.execute(request);
                _parser.parse(resp.getEntity().getContent());
                // Merges the parsed items into the same Feed the adapter may already show, so the
                // list picks them up when it is next built.
                _mergeFeed.mergeIntoMe(_parser.getFeed());
                SharedPreferences.Editor editor = mPreferences.edit();

                // The fetch time is saved only after parse and merge succeed, so a failed fetch
                // leaves the old time and the next run tries again.
                editor.putLong(PreferencesUtil.getPreferenceTag(getApplicationContext(), KEY_PREFS_LAST_PODCAST_FETCH), System.currentTimeMillis());
                editor.commit();
            } catch (Exception e) {
                Log.e("FeedFetcherThread", "caught exception", e);
                _lastException = e;
            } finally {
                // Set in finally so the UI loop builds the list from whatever the feed holds even
                // when the fetch failed.
                _finished = true;
            }
        }

        public Feed getFeed() {
            return _mergeFeed;
        }

        public boolean isFinished() {
            return _finished;
        }

        /**
         * Read-and-clear: a second call returns null until a new failure is stored.
         */
        public Exception getLastException() {
            Exception retval = _lastException;
            _lastException = null;
            return retval;
        }
    }

    /**
     * Starts the download through an intent to DownloadService rather than the binder, so it works
     * before the bind has connected.
     */
    private void downloadItem(final DroidCatcherFeedItem droidCatcherFeedItem, final boolean launchOnCompletion) {
        DownloadJob downloadJob = new DownloadJob(
                droidCatcherFeedItem.getMediaUrl(),
                droidCatcherFeedItem.getTitle(),
                MediaUtils.getMediaDir(this),
                MediaUtils.getMediaFileName(droidCatcherFeedItem),
                300,
                droidCatcherFeedItem.getGuid());
        Intent intent = new Intent(this, DownloadService.class);
        intent.setAction("com.vallanor.http.downloadservice.start_download");
        intent.putExtra("com.vallanor.http.downloadservice.DOWNLOAD_JOB", (Parcelable) downloadJob);
        intent.putExtra("com.vallanor.http.downloadservice.LAUNCH_FLAG", launchOnCompletion);
        if(launchOnCompletion) {
            // The feed item is attached only when the player should launch after the download.
            intent.putExtra("com.vallanor.tspfeeditem", (Parcelable) droidCatcherFeedItem);
        }
        startService(intent);
    }

    private void refreshList() {
        if(mFetchThread != null && mFetchThread.isFinished()) {
            // The new fetcher reuses the current Feed, so existing items stay and new ones are
            // merged in; clearing the list adapter makes the UI loop rebuild the list when this
            // fetch finishes.
            FeedFetcherThread fetcher = new FeedFetcherThread(mFetchThread.getFeed());
            mFetchThread = fetcher;
            setListAdapter(null);
            mFetchThread.start();
        }
    }

    /**
     * Shown when the task's text could not be handed to a posting app; the positive button opens
     * that app's store page.
     */
    private void installTwitterDialog() {
       mDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.install_twitter)
                .setMessage(R.string.need_twitter)
                .setPositiveButton(R.string.install, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FlurryUtil.simpleEvent("Twitter Nag", "Action Taken", "install");
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=com.twitter.android"));
                        startActivity(intent);
                    }

                })
                .setNegativeButton(R.string.later, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FlurryUtil.simpleEvent("Twitter Nag", "Action Taken", "later");
                    }
                })
                .create();

        mDialog.show();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch(id) {
            // Cancelling this dialog closes the whole activity, since it is shown only when the
            // feed has no items to list.
            case DIALOG_NETWORK_ERROR:
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.error_network)
                        .setMessage(R.string.error_connection_problem)
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                PodcastListActivity.this.finish();
                            }
                        })
                        .create();
                break;

            default:
                dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    private void cancelItemDownload(final FeedItem item) {
        try {
            // Asks the bound download service to cancel the job keyed by this item's guid; a
            // remote failure is only logged.
            mDownloadServiceBinder.cancelJob(item.getGuid());
        } catch (RemoteException e) {
            Log.e(getString(R.string.app_name), "error cancelling job", e);
        }
    }

    private void showTip() {
        Toast.makeText(this, R.string.tip1, Toast.LENGTH_LONG).show();
        SharedPreferences.Editor editor = mPreferences.edit();
        // Stores the flag right away so later onResume calls skip the tip.
        editor.putBoolean(KEY_TIP1, true);
        editor.commit();
    }

    private void stopEventHandlerLoop() {
        mUiHandler.removeCallbacks(mEventHandlerLoop);
    }

    private void startEventHandlerLoop() {
        mUiHandler.post(mEventHandlerLoop);
    }

    /**
     * Builds the adapter over the feed, wraps it in the filtering adapter, then restores the saved
     * scroll position and marks the playing episode.
     */
    private void initAdapter(final Feed feed) {
        mAdapter = new TspFeedAdapter(PodcastListActivity.this, feed);
        ListAdapterFilter adapter = new ListAdapterFilter(mAdapter, mItemFilter);
        setListAdapter(adapter);
        // A restore position of -1 means there is none to restore.
        if(getRestorePosition() != -1) {
            getListView().setSelectionFromTop(getRestorePosition(), 0);
        }
        if(mPlaybackService != null) {
            try {
                // The row is marked active here only for playback state 1, while play state
                // callbacks also mark it for state 2.
                if(1 == mPlaybackService.getPlaybackState()) {
                    mAdapter.setActiveItem(mPlaybackService.getCurrentItem().getGuid());
                }
            } catch (RemoteException e) {
                Log.e(getString(R.string.app_name), "service error", e);
            }
        }
    }

    /**
     * Shortens the episode link, then hands a title-plus-link message to the posting app.
     */
    private class TinyUrlAsyncTask extends AbsTinyUrlAsyncTask {

        private final FeedItem _feedItem;
        private final Context _context;

        public TinyUrlAsyncTask(final Context context, final FeedItem feedItem) {
            _feedItem = feedItem;
            _context  = context;
        }

        @Override
        protected void onPostExecute(String result) {
            // Clears the shared dialog field so onPause does not dismiss an already dismissed
            // dialog.
            if(mDialog != null) {
                mDialog.dismiss();
                mDialog = null;
            }

            // A null result means shortening failed, and only a network error toast is shown.
            if(result == null) {
                Toast.makeText(PodcastListActivity.this, R.string.error_network, Toast.LENGTH_LONG).show();
            } else {
               // Joins title and short link, e.g. title "Episode 5" and result "abc" give "Episode
               // 5: abc".
               String message = new StringBuilder(String.valueOf(_feedItem.getTitle())).append(": ").append(result).toString();
                // A false return means no posting app took the message, so the install prompt is
                // shown instead.
                if(!AndroidUtils.tweetNativeApp(_context, message)) {
                    installTwitterDialog();
                }
            }
        }

    }

}
