/*
 * Shows a channel's uploaded videos, always rendering the rows stored in the database and
 * refreshing them from the YouTube Data API. The first resume starts a DbLoadTask; if the last
 * successful update is over an hour old, that task starts a FeedRefreshTask once the stored rows
 * are shown. FeedRefreshTask fetches a page of playlist items and their durations, saves new rows
 * through VideoStore, then reloads everything from the database, so network data reaches the list
 * only through storage. Scrolling near the bottom requests the next page, gated by loadingMore and
 * reachedEnd, and a long press opens an action mode for sharing the pressed video.
 */
package com.vallanor.android.dc.youtube;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.ShareActionProvider;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.vallanor.android.dc.R;
import com.vallanor.android.dc.base.BackgroundTask;
import com.vallanor.android.dc.base.RefreshableFeedFragment;
import com.vallanor.android.dc.util.AesDecoder;
import com.vallanor.android.dc.util.Prefs;
import com.vallanor.android.billing.DebugLog;
import com.vallanor.util.AndroidVersion;
import com.vallanor.util.StringUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class YoutubeFragment extends RefreshableFeedFragment implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener
{
	/**
	 * Created once in setupList; later loads only swap its items.
	 */
	private VideoListAdapter adapter;
	/**
	 * The newest task of each kind; loadFeed and loadDbVideos mark the one they replace as
	 * cancelled.
	 */
	private FeedRefreshTask feedTask;
	private DbLoadTask dbTask;
	/**
	 * The uploads playlist id is looked up on the first fetch and reused for the rest of this
	 * fragment's life.
	 */
	private String apiKey, uploadsPlaylistId;
	private SharedPreferences prefs;
	private String logTag;
	/**
	 * The last parsed page, replaced on every fetch; its next-page token drives the following
	 * request.
	 */
	private VideoFeed feed;
	private ActionMode actionMode;
	/**
	 * Set once a page arrives without a next-page token, which stops scroll-triggered loading.
	 */
	private boolean reachedEnd;
	private boolean loadingMore;
	/**
	 * Row pressed last, read when the action mode builds its share intent.
	 */
	int selectedPosition = 0;
	/**
	 * First visible row to restore after recreation; -1 means none.
	 */
	private int restoreScrollPosition = -1;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		registerForContextMenu(getListView());

		if (savedInstanceState != null) {
			// Read back from the value written in onSaveInstanceState; DbLoadTask applies it once
			// the rows load.
			restoreScrollPosition = savedInstanceState.getInt("youtube_restore_scroll_position", -1);
		}
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);

		this.prefs = activity.getSharedPreferences(Prefs.getPrefsName(getActivity()), Context.MODE_PRIVATE);
		this.logTag = activity.getString(R.string.config_log_tag);
		// The API key resource is kept encrypted and decrypted with AesDecoder on each attach.
		this.apiKey = AesDecoder.decrypt(getString(R.string.config_youtube_api_key));

	}

	@Override
	public void onListItemClick(final ListView listView, final View view, final int position, final long id) {
		// Taps are ignored while the action mode is open.
		if (actionMode == null) {
			Context context = getActivity().getApplicationContext();
			final VideoItem videoItem = (VideoItem) getListAdapter().getItem(position);

			try {
				// Older Android versions get the web watch URL; others get the vnd.youtube scheme,
				// and a missing handler shows a toast instead of crashing.
				if (AndroidVersion.isOldAndroid(getActivity())) {
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("https://www.youtube.com/watch?v=" + videoItem.getYoutubeId())));
				} else {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoItem.getYoutubeId())));
				}
			} catch (ActivityNotFoundException ex) {
				Toast.makeText(context, getString(R.string.no_youtube_found), Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onRefresh()
	{
		loadFeed(false);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		
		getActivity().setTitle(R.string.videos);

		// Only a resume with no adapter loads data, so returning to the fragment keeps the current
		// list.
		if (getListAdapter() == null) {
			setRefreshing(true);

			// With a last update 90 minutes ago, 90 exceeds 60 minutes and a network refresh
			// follows the database load; a key never written reads as 0 and always triggers one.
			boolean shouldUpdate = System.currentTimeMillis() - prefs.getLong("key_last_youtube_udpate_time", 0)
                    > DateUtils.HOUR_IN_MILLIS;

			loadDbVideos(restoreScrollPosition, shouldUpdate);
		}

	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);

		// Saved only while the list is visible, since getListView needs the fragment's view to
		// exist.
		if (getActivity() != null && isVisible()) {
			outState.putInt("youtube_restore_scroll_position", getListView().getFirstVisiblePosition());
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{

	}

	@Override
	public void onScroll(AbsListView view, final int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		// With firstVisibleItem 10, 6 visible and 20 total, 10 + 6 + 5 = 21 ≥ 20, so the next page
		// is requested.
		final boolean shouldLoadNext = firstVisibleItem + visibleItemCount + 5 >= totalItemCount;

		// loadingMore is cleared in onVideosLoaded or when the fetch fails, so only one page is
		// requested at a time.
		if (!reachedEnd && shouldLoadNext && !loadingMore) {

			loadingMore = true;
			loadFeed(true);
		}
	}

	/**
	 * Marks any earlier task as cancelled so its run and UI callback return early, then starts a
	 * fresh one. Passing true asks for the next page.
	 */
	private void loadFeed(final boolean nextPage) {

		if (feedTask != null) {
			feedTask.setCancelled(true);
		}

		feedTask = new FeedRefreshTask(nextPage);
		feedTask.start();
	}

	/**
	 * Called only for the first load; it also clears the refresh indicator.
	 */
	private void setupList(List<VideoItem> videoItems) {
		adapter = new VideoListAdapter(getActivity(), videoItems);

		getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, final View view, final int i, final long l)
            {
                // The pressed position is stored before the action mode starts because
                // onPrepareActionMode reads it to build the share intent.
                selectedPosition = i;
                view.setSelected(true);
                actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(actionModeCallback);
                // The adapter redraws so that the pressed row shows its highlight.
                adapter.setSelectedPosition(selectedPosition);
                adapter.notifyDataSetChanged();
                return true;
            }
        });

		setListAdapter(adapter);
		getListView().setOnScrollListener(this);
		setRefreshing(false);
	}

	private final ActionMode.Callback actionModeCallback = new ActionMode.Callback()
        {

            // Called when the action mode is created; startSupportActionMode() was called
            @Override
            public boolean onCreateActionMode(ActionMode mode, final Menu menu)
            {
	            // Inflate a menu resource providing context menu items
	            menu.clear();
	            MenuInflater inflater = getActivity().getMenuInflater();
	            inflater.inflate(R.menu.youtube_list_context_menu, menu);
	            return true;
            }

            // Called each time the action mode is shown. Always called after onCreateActionMode, but
            // may be called multiple times if the mode is invalidated.
            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu)
            {
                // Looks up the video at the position stored by the long-press listener.
                VideoItem videoItem = (VideoItem) getListAdapter().getItem(selectedPosition);
                ShareActionProvider actionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(menu.findItem(R.id.menu_share_item));
                configureShare(actionProvider, videoItem);

                return true; // Return false if nothing is done
            }

            // Called when the user selects a contextual menu item
            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item)
            {
                // Share returns true and keeps the mode open for the provider's menu; any other
                // item closes the mode.
                switch (item.getItemId()) {
	                case R.id.menu_share_item:
		                return true;
	                default:
		                actionMode.finish();
		                return false;
                }
            }

            // Called when the user exits the action mode
            @Override
            public void onDestroyActionMode(ActionMode mode)
            {
                // Clearing the field lets list taps open videos again, and the adapter redraws
                // without the highlight.
                actionMode = null;
                adapter.clearSelection();
				adapter.notifyDataSetChanged();
            }
        };

	private void configureShare(final ShareActionProvider actionProvider, final VideoItem videoItem)
	{
		final String title = videoItem.getTitle();
		final String urlStr = videoItem.getUrl();

		// The share text is the you_might_like string formatted with the video URL; the title is
		// also passed to the share intent.
		Intent sendIntent = AndroidVersion.createShareIntent(title, String.format(getActivity().getString(R.string.you_might_like), urlStr));
		actionProvider.setShareIntent(sendIntent);
		actionProvider.setOnShareTargetSelectedListener(new ShareActionProvider.OnShareTargetSelectedListener()
        {
            @Override
            public boolean onShareTargetSelected(ShareActionProvider shareActionProvider, Intent intent)
            {
                // Choosing a share target closes the action mode.
                if (actionMode != null) {
                    actionMode.finish();
                }
                return false;
            }
        });
	}


	/**
	 * Fetches one page from the API on a background thread and, on success, hands off to a
	 * database reload instead of touching the adapter directly.
	 */
	class FeedRefreshTask extends BackgroundTask
	{
		private boolean nextPage;
		FeedRefreshTask(final boolean nextPage) {
			this.nextPage = nextPage;
		}

		@Override
		public void run()
		{
			// A task cancelled before it starts does nothing.
			if (isCancelled() || getActivity() == null) {
				return;
			}

			setRefreshing(true);

			Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);

			HttpURLConnection connection = null, durationsConnection = null;
			try {
				// The first run resolves the channel's uploads playlist through the channels
				// endpoint, taking the first returned item.
				if (uploadsPlaylistId == null) {
					URL url = new URL("https://www.googleapis.com/youtube/v3/channels?part=contentDetails&forUsername="
							+ getString(R.string.config_youtube_channel_name) + "&key=" + apiKey);

					connection = (HttpURLConnection) url.openConnection();
					connection.setConnectTimeout(15000);

					JSONObject jsonObject = new JSONObject(StringUtils.readStream(url.openStream()));
					JSONArray items = jsonObject.getJSONArray("items");
					JSONObject contentDetails = items.getJSONObject(0).getJSONObject("contentDetails");
					JSONObject relatedPlaylists = contentDetails.getJSONObject("relatedPlaylists");
					uploadsPlaylistId = relatedPlaylists.getString("uploads");
				}

                URL url;

                // Requests up to 20 items per page.
                url = new URL("https://www.googleapis.com/youtube/v3/playlistItems?part=snippet&playlistId="
                        + uploadsPlaylistId + "&maxResults=20&key=" + apiKey);

                // The page token is added only for a next-page request after a page that had one;
                // otherwise the first page is fetched, and it replaces feed and its token.
                if (nextPage && feed != null && feed.getNextPageToken() != null) {
                    url = new URL(url.toString() + "&pageToken=" + feed.getNextPageToken());
                }

                connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(15000);
				PlaylistParser parser = new PlaylistParser();
				feed = parser.parsePlaylist(StringUtils.readStream(connection.getInputStream()));

                // Ids are joined with commas and the trailing comma trimmed below; an empty page
                // makes substring(0, -1) throw, which is handled like any other failure.
                StringBuilder commaDelim = new StringBuilder();
                for(VideoItem v : feed.getVideos()) {
                    commaDelim.append(v.getYoutubeId()).append(",");
                }

                    String durationsUrlStr = "https://www.googleapis.com/youtube/v3/videos?part=contentDetails&id=" +
                            commaDelim.toString().substring(0, commaDelim.length() - 1)
							+ "&fields=items(id%2CcontentDetails(duration))&key=" + apiKey;

                    URL durationTimesUrl = new URL(durationsUrlStr);
                    durationsConnection = (HttpURLConnection) durationTimesUrl.openConnection();
                    durationsConnection.setConnectTimeout(15000);

                DurationParser durationParser = new DurationParser();
                    durationParser.applyDurations(StringUtils.readStream(durationsConnection.getInputStream()), feed);

                    // save items to db after applying the durations
                    VideoStore.saveVideos(getActivity(), logTag, feed.getVideos());

                // A missing token marks the end so that onScroll stops asking for pages.
                if (feed.getNextPageToken() == null) {
                    reachedEnd = true;
                }

                final List<VideoItem> videoItems = feed.getVideos();

            // The timestamp is recorded only here, so failed fetches leave the hourly refresh
            // check due.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    if (isCancelled() || getActivity() == null || videoItems == null) {
                        return;
                    }

                    prefs.edit().putLong("key_last_youtube_udpate_time", System.currentTimeMillis()).apply();

                    // Reloads all stored rows, including the page just saved, without chaining
                    // another refresh.
                    loadDbVideos(-1, false);
                }
            });

            // the refresh indicator is cleared once the stored videos are reloaded
            return;

			} catch (Exception ex) {
				// Any failure, including JSON, network or the empty-page case above, falls through
				// to clearing the flags below.
				DebugLog.debug(logTag, "Exception fetching youtube items", ex);
			} finally {
				// Both connections are closed whether the fetch succeeded or failed.
				if (connection != null) {
					connection.disconnect();
				}
                if (durationsConnection != null) {
                    durationsConnection.disconnect();
                }
			}

			// Reached only after a failure, so the refresh indicator does not stay on and a later
			// scroll may ask for the page again.
			setRefreshing(false);
			loadingMore = false;
		}
	}

	/**
	 * The first load builds the list; later loads re-sort and show the new rows, then release the
	 * refresh indicator and the loadingMore gate.
	 */
	private void onVideosLoaded(final List<VideoItem> videoItems)
	{
		if (getListAdapter() == null) {
			setupList(videoItems);
		} else {
			adapter.setItems(videoItems);
			adapter.notifyDataSetChanged();
			setRefreshing(false);
            loadingMore = false;
		}
	}

	/**
	 * position is the row to scroll to after loading; refreshAfter starts a network fetch once the
	 * stored rows are shown.
	 */
	private void loadDbVideos(final int position, final boolean refreshAfter)
	{
		if (dbTask != null) {
			dbTask.setCancelled(true);
		}

		dbTask = new DbLoadTask(position, refreshAfter);
		dbTask.start();
	}


	class DbLoadTask extends BackgroundTask {
		private final int position;
		private final boolean refreshAfter;

		DbLoadTask(final int position, final boolean refreshAfter)
		{
			this.position = position;
			this.refreshAfter = refreshAfter;
		}

		@Override
		public void run() {
			if (isCancelled() || getActivity() == null) {
				return;
			}

			final Activity activity = getActivity();
			// The database read runs on this background thread; only the list update moves to the
			// UI thread.
			final List<VideoItem> videoItems = VideoStore.loadVideos(activity, logTag);
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run()
				{
					if (isCancelled() || getActivity() == null || videoItems == null) {
						return;
					}

					DebugLog.debug(logTag, "loaded " + videoItems.size() + " youtube items from db");
					onVideosLoaded(videoItems);
					// Only positions above 0 are applied, so -1 (none) and 0 (already the top) are
					// skipped.
					if (position > 0) {
						setSelection(position);
					}
					// Chaining the fetch here shows stored rows first, then refreshes them from
					// the network.
					if (refreshAfter) {
						loadFeed(false);
					}
				}
			});
		}
	}
}
