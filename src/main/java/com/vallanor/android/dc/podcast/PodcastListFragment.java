/*
 * Shows the episodes of one podcast feed as a list, loads them from the local item store, and
 * refreshes them from the network. DbLoadTask reads the store on a background thread and hands the
 * items to the UI thread. It can then start FeedFetchTask, which parses the feed, saves the items
 * to the store and triggers another store load without a fetch. The host activity must implement
 * PlaybackController, DownloadController and AdController. A tap plays an episode, and a long
 * press opens a contextual action mode for downloads, deletion and completion marks. The activity
 * pushes download progress and playback state back in through the public update methods.
 */
package com.vallanor.android.dc.podcast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ShareCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ShareActionProvider;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.vallanor.android.ads.AmazonCustomEventInterstitial;
import com.vallanor.android.billing.DebugLog;
import com.vallanor.android.common.PlaybackLauncher;
import com.vallanor.android.dc.DeleteListener;
import com.vallanor.android.dc.DeletePodcastsDialogFragment;
import com.vallanor.android.dc.MainActivity;
import com.vallanor.android.dc.R;
import com.vallanor.android.dc.ShowNotesActivity;
import com.vallanor.android.dc.adapter.DroidCatcherFeedItem;
import com.vallanor.android.dc.adapter.FeedItemFactory;
import com.vallanor.android.dc.base.AbstractAudioService;
import com.vallanor.android.dc.base.BackgroundTask;
import com.vallanor.android.dc.base.DownloadController;
import com.vallanor.android.dc.base.PlaybackController;
import com.vallanor.android.dc.base.AdController;
import com.vallanor.android.dc.base.RefreshableFeedFragment;
import com.vallanor.android.dc.base.StringResolver;
import com.vallanor.android.dc.util.AndroidLogger;
import com.vallanor.android.dc.util.AnalyticsTracker;
import com.vallanor.android.dc.util.Prefs;
import com.vallanor.android.dc.util.StoragePaths;
import com.vallanor.android.feed.FeedItemStore;
import com.vallanor.android.http.download.DownloadJob;
import com.vallanor.android.http.download.DownloadService;
import com.vallanor.filter.FilteredListAdapter;
import com.vallanor.syndication.FeedItem;
import com.vallanor.syndication.parser.FeedParser;
import com.vallanor.util.AndroidVersion;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

/**
 * Lifecycle order matters here: onAttach caches the host interfaces and prefs, onActivityCreated
 * reads the feed arguments, and onResume performs the first load, so none of the loaders can run
 * before the arguments are read.
 */
public class PodcastListFragment extends RefreshableFeedFragment implements SwipeRefreshLayout.OnRefreshListener, DeleteListener {

  /**
   * Bound to the looper of the thread that creates the fragment, normally the UI thread; worker
   * threads post adapter updates and dialog dismissals through it.
   */
  private final Handler handler = new Handler();
  /**
   * Replaced on each fetch; the previous task is flagged cancelled first, so only the newest one
   * reloads the list.
   */
  private FeedFetchTask feedTask;
  private DbLoadTask loadTask;
  /**
   * Preferences key holding the time of the last successful network fetch for this feed's tag.
   */
  private String lastFetchKey;
  private String feedUrl;
  private FeedItemAdapter adapter;
  private FilteredListAdapter listAdapter;
  /**
   * Index within the filtered list, with any header row already subtracted, of the row that was
   * long-pressed; ActionModeCallback reads its item from getListAdapter().
   */
  int selectedPosition = 0;
  private DownloadController downloadController;
  private AdController adController;
  /**
   * Non-null while the contextual action mode is open; onListItemClick ignores taps during that
   * time.
   */
  private android.support.v7.view.ActionMode actionMode;
  private String logTag;
  /**
   * Set by markStale and cleared by onResume, which then reloads instead of only reattaching the
   * long-click listener.
   */
  private boolean refreshRequested = false;
  private SharedPreferences prefs;
  private PlaybackController playbackController;
  private Dialog tipDialog;
  private View streamHeaderView;
  private boolean showStream;
  /**
   * -1 means no saved scroll; DbLoadTask scrolls only for values above 0.
   */
  private int restoreScrollPosition = -1;
  private int albumArtResId;
  private String feedTitle;
  private String feedTag;

  /**
   * Hides null entries and entries without an enclosure, so every visible row is playable; because
   * of this, indices in listAdapter can differ from indices in adapter.
   */
  private final FilteredListAdapter.ItemFilter itemFilter = new FilteredListAdapter.ItemFilter() {
    @Override
    public boolean isHidden(Object item) {
      return (item == null || ((FeedItem)item).getEnclosure() == null);
    }
  };

  @Override
  public void onAttach(Activity activity) {
    // Each cast below turns a missing interface into a ClassCastException that names the
    // interface, so a host activity without it fails at attach time rather than at the first tap.
    super.onAttach(activity);
    logTag = activity.getString(R.string.config_log_tag);
    prefs = activity.getSharedPreferences(Prefs.getPrefsName(activity), Context.MODE_PRIVATE);

    try {
      playbackController = (PlaybackController) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString()
              + " must implement PlaybackController");
    }
    try {
      downloadController = (DownloadController) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString()
              + " must implement DownloadController");
    }

    try {
      adController = (AdController) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString()
              + " must implement AdController");
    }
  }

  // if we always want to show the Stream item
  private void addStreamHeader() {
    // The adapter is cleared before the header is added, because older ListView versions reject
    // addHeaderView once an adapter is set; setupAdapter sets a new one afterwards.
    setListAdapter(null);
    final LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService
            (Context.LAYOUT_INFLATER_SERVICE);
    streamHeaderView = inflater.inflate(R.layout.live_stream_header_row, null);
    getListView().addHeaderView(streamHeaderView);
    // If items were already loaded, the adapter is rebuilt so they appear below the new header;
    // otherwise the first store load builds it.
    if (adapter != null && adapter.getItems() != null) {
      setupAdapter(adapter.getItems());
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // feedUrl is only used by FeedFetchTask; feedTag defaults to "default" and selects both the
    // stored items and the last-fetch key.
    feedUrl = getArguments().getString("key_feed_url");
    feedTag = getArguments().getString("key_feed_tag", "default");
    feedTitle = getArguments().getString("key_feed_title");
    albumArtResId = getArguments().getInt("key_album_art", -1);
    showStream = getArguments().getBoolean("key_show_stream", false);
    // For example, tag "news" gives the key "last_podcastnews", so each feed tracks its own fetch
    // time.
    lastFetchKey = "last_podcast" + feedTag;
    if (savedInstanceState != null) {
      restoreScrollPosition = savedInstanceState.getInt("podcasts_restore_scroll_position", -1);
    }
    if (showStream) {
      addStreamHeader();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
  }

  @Override
  public void onDeleteRequested(final boolean deleteAll) {
    // The please-wait dialog stays up until the worker thread posts its dismissal, on success or
    // on exception.
    final Dialog dialog = new AlertDialog.Builder(getActivity()).
            setTitle(R.string.please_wait).create();
    dialog.show();
    new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          final ArrayList<DroidCatcherFeedItem> localItems = FeedItemStore.loadItemsByTag
                  (getActivity(), feedTag);
          // Files in deleted are the existing files of archived items, or of all stored items when
          // deleteAll is true, plus files in the episodes directory that belong to no stored item.
          final ArrayList<File> deleted = new ArrayList<File>();
          // Holds the path of every stored item, archived or not; it only shields files from the
          // orphan sweep below, since archived files were already queued above.
          final HashSet<File> keepers = new HashSet<File>();
          for (DroidCatcherFeedItem item : localItems) {
            File file = new File(StoragePaths.episodeFilePath(getActivity(), item));
            keepers.add(file);

            // delete if downloaded and listened to, or if force deleted all
            if (file.exists() && (deleteAll || item.isArchived())) {
                deleted.add(file);
            }
          }

          File episodesDirectory = new File(StoragePaths.getEpisodesDirectory(getActivity()));
          if (episodesDirectory != null) {
            // listFiles returns null when the path is not a readable directory, in which case only
            // the files queued above are deleted.
            File[] files = episodesDirectory.listFiles();
            if (files != null) {
              for (File file : files) {
                if (file != null && !keepers.contains(file)) {
                  // files starting with "tmp_" are left in place
                  if (!file.getName().startsWith("tmp_")) {
                    // For example, a leftover episode file with no stored item is deleted, while a
                    // file named "tmp_x" is kept.
                    deleted.add(file);
                  }
                }
              }
            }

            for (File doomed : deleted) {
              // A failed delete is only logged; the loop goes on with the remaining files.
              if (!doomed.delete()) {
                DebugLog.error(logTag, "Error deleting file: " + doomed.getAbsolutePath());
              }
            }

            // now set the status of all files back to the non downloaded
            handler.post(new Runnable() {
              @Override
              public void run() {
                for (DroidCatcherFeedItem item : adapter.getItems()) {
                  item.setDownloadStatus(0);
                }
                dialog.dismiss();
                adapter.notifyDataSetChanged();
              }
            });
          }
        } catch (Exception e) {
          DebugLog.error(getString(R.string.config_log_tag), "Exception cleaning up files", e);
          // The dialog is dismissed on failure as well, so a failed cleanup never leaves the
          // screen blocked.
          handler.post(new Runnable() {
            @Override
            public void run() {
              dialog.dismiss();
            }
          });
        }
      }
    }).start();
  }

  @Override
  public void onListItemClick(ListView listView, View view, int position, long id) {
    super.onListItemClick(listView, view, position, id);
    // No adapter yet, or an open action mode, turns a tap into a no-op.
    if (getListAdapter() != null && actionMode == null) {
      if (showStream) {
        // With the stream header, row 0 starts the live stream, and the other rows are shifted
        // down by one to index the filtered adapter; for example, tapped row 3 reads filtered item
        // 2.
        if (position == 0) {
          adapter.setSelectedId(null);
          recordPlayback();
          ((MainActivity) getActivity()).startLiveStreamFromAlarm();
          return;
        }
        --position;
      }
      DroidCatcherFeedItem item = (DroidCatcherFeedItem) getListAdapter().getItem(position);
      // The stored copy, found by getGuid, is preferred because it carries the saved playback
      // offset.
      DroidCatcherFeedItem itemFromDb = FeedItemStore.findItemByGuid(getActivity(),
              item.getGuid());
      if (itemFromDb != null) {
        item = itemFromDb;
      }
      // The album art is set on whichever copy is used, stored or listed, before it is passed to
      // playback.
      item.setAlbumArtResId(albumArtResId);
      if (item.getEnclosure() == null) {
        DebugLog.error(logTag, "selected item has no media, this is really bad!");
      } else {
        DebugLog.debug(logTag, "onListItemClick: " + item.getEnclosure() + " was selected");
        // Native playback is skipped only when "use_external_player" is true; PlaybackLauncher
        // below runs in both cases.
        if (!prefs.getBoolean("use_external_player", false)) {
          AbstractAudioService.PlayState playState = playbackController.getPlayState();
          DebugLog.debug(logTag, "Launching native playback, playbackState: " + playState);
          playbackController.getActivePlaybackItemGuid();
          // Native playback is handed a new item only when the player is idle or isPlayingItem
          // is false for this item's key.
          if (playState == AbstractAudioService.PlayState.IDLE ||
                  !playbackController.isPlayingItem(item.getGuid())) {
            int startPosition = 0;
            // if we've previously saved a position in the db use that.
            DebugLog.debug(logTag,
                    "What should the start position be? playback offset: "
                            + item.getPlaybackPosition() + " or itunes duration: "
                            + item.getDuration());
            // A saved offset at or past getDuration restarts from 0, otherwise playback resumes
            // there. For example, offset 1200 with duration 3600 starts at 1200, and offset 3600
            // with duration 3600 starts at 0.
            if (item.getPlaybackPosition() >= item.getDuration()) {
              startPosition = 0;
            } else {
              startPosition = item.getPlaybackPosition();
            }
            DebugLog.debug(
                    logTag, "startPlaying called on "
                            + item.getEnclosure() + " at position " + startPosition);
            // May show an interstitial ad before playback starts; see recordPlayback for the odds.
            recordPlayback();
            playbackController.playItem(item, startPosition);
          }
        }
        // Runs for every selected item that has an enclosure, whether or not the native branch
        // above started playback.
        new PlaybackLauncher(getActivity(), item, false).play();
      }
    }
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(R.menu.podcast_list_activity_menu, menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Both entries open the same dialog fragment under the same tag; only the third argument
    // differs, and it is true for delete-all.
    if (item.getItemId() == R.id.menu_delete_old) {
      DeletePodcastsDialogFragment.newInstance(new Bundle(), this, false)
              .show(getActivity().getSupportFragmentManager(), "DeleteOldItemsConfirmDialog");
    } else if (item.getItemId() == R.id.menu_delete_all) {
      DeletePodcastsDialogFragment.newInstance(new Bundle(), this, true)
              .show(getActivity().getSupportFragmentManager(), "DeleteOldItemsConfirmDialog");
    } else {
      return super.onOptionsItemSelected(item);
    }
    return true;
  }

  @Override
  public void onPause() {
    super.onPause();
    // Dismissed so the dialog does not outlive the paused screen; onResume shows it again until
    // tip2 has been stored.
    if (tipDialog != null) {
      tipDialog.dismiss();
    }
  }

  @Override
  public void onRefresh() {
    refreshFeed();
  }

  @Override
  public void onResume() {
    super.onResume();
    getActivity().setTitle(feedTitle);

    // tip2 becomes true only when the user presses the dialog's positive button.
    if (!prefs.getBoolean("tip2", false)) {
      showTipDialog();
    }
    // An existing adapter only needs the listener reattached unless markStale was called,
    // which forces a store reload.
    if (getListAdapter() != null && !refreshRequested) {
      attachLongClickListener();
    } else {
      refreshRequested = false;
      setRefreshing(true);
      // if we've refreshed the list recently, don't bother doing it again
      long last = System.currentTimeMillis() - prefs.getLong(lastFetchKey, 0);
      // A missing key reads as 0, which makes the gap huge, so the first
      // load always goes to the network.
      final boolean recentlyRefreshed = last <= DateUtils.HOUR_IN_MILLIS;
      // The network fetch runs only when the last one is more than an hour old. For example, a
      // fetch 30 minutes ago shows only stored items, while one two hours ago also refetches after
      // the store load.
      reload(restoreScrollPosition, !recentlyRefreshed);
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // The position is saved only while the fragment is attached and visible; otherwise the key is
    // absent and onActivityCreated falls back to -1.
    if (getActivity() != null && isVisible()) {
      // getFirstVisiblePosition already counts header rows, as setSelection does, so it returns
      // to the same row.
      int firstVisible = getListView().getFirstVisiblePosition();
      outState.putInt("podcasts_restore_scroll_position", firstVisible);
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    if (feedTask != null) {
      // setCancelled(true) makes a task's later isCancelled() checks true, so a task still running
      // skips its remaining work and UI update once the fragment stops.
      feedTask.setCancelled(true);
    }
    if (loadTask != null) {
      loadTask.setCancelled(true);
    }
  }

  /**
   * Queues one episode with the download service. The file goes into the episodes directory under
   * the item's episode file name, so it lands at the path the delete actions compute. The GUID is
   * the job's last argument, the same value that cancelDownload is given. launch is passed through
   * unchanged to the service's LAUNCH_FLAG extra.
   */
  private void startDownload(DroidCatcherFeedItem item, boolean launch) {
    Context c = getActivity();
    DownloadJob downloadJob = new DownloadJob(item.getEnclosure(),
            item.getTitle(),
            StoragePaths.getEpisodesDirectory(c),
            StoragePaths.episodeFileName(item),
            300,
            item.getGuid()
    );
    item.setSaved(false);
    Intent intent = new Intent(c, DownloadService.class);
    intent.setAction("start_downloads");
    intent.putExtra("extra_session_activity_package",
            getContext().getPackageName());
    intent.putExtra("extra_session_activity",
            MainActivity.class.getCanonicalName());
    intent.putExtra("com.vallanor.http.downloadservice.DOWNLOAD_JOB", (Parcelable) downloadJob);
    intent.putExtra("com.vallanor.http.downloadservice.LAUNCH_FLAG", launch);
    // startService only hands the intent over; progress comes back later through
    // updateDownloadJob.
    c.startService(intent);
  }

  private void attachLongClickListener() {
    getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
      @Override
      public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning false for the header row leaves the long press unconsumed, so no action mode
        // opens for the stream.
        if (showStream && position == 0) {
          return false;
        }
        // For example, with the header shown, long-pressed row 4 is stored as filtered index 3.
        selectedPosition = (showStream) ? position-1 : position;
        view.setSelected(true);
        actionMode = ((AppCompatActivity)getActivity()).startSupportActionMode(
                new ActionModeCallback());
        // The highlight is set on the unfiltered adapter, so the filtered index goes through
        // listAdapter.getSourcePosition first.
        adapter.setSelectedPosition(listAdapter.getSourcePosition(selectedPosition));
        adapter.notifyDataSetChanged();
        return true;
      }
    });
  }

  /**
   * Cancelling only sets a flag: a task that already passed its first check still saves to the
   * store and stamps lastFetchKey, and only its UI reload is skipped.
   */
  private void startFeedFetch() {
    if (feedTask != null) {
      feedTask.setCancelled(true);
    }
    feedTask = new FeedFetchTask();
    feedTask.start();
  }

  /**
   * Has no effect until the next onResume, which then reloads from the store, and from the network
   * too if the last fetch is over an hour old.
   */
  public void markStale() {
    refreshRequested = true;
  }

  private void setupAdapter(List<DroidCatcherFeedItem> items) {
    adapter = new FeedItemAdapter(getActivity().getApplicationContext(), items);
    // The title munger is optional: an empty class name skips it. A class that cannot be loaded,
    // cast or created through a public no-argument constructor is only logged, and the adapter
    // keeps its default text.
    if (!TextUtils.isEmpty(getString(R.string.config_podcast_title_text_munger))) {
      try {
        StringResolver resolver = (StringResolver) Class.forName(
                getString(R.string.config_podcast_title_text_munger)).newInstance();
        adapter.setTextFilter(resolver);
      } catch (Exception e) {
        DebugLog.debug(getString(R.string.config_log_tag),
                "error instantiating munger named: " +
              getString(R.string.config_podcast_title_text_munger));
      }
    }
    // Every adapter build runs these steps together: wrap in the filter, install, restyle the
    // header, mark active downloads, attach long-press handling and stop the refresh spinner.
    listAdapter = new FilteredListAdapter(adapter, itemFilter);
    setListAdapter(listAdapter);
    updateStreamHeader();
    refreshDownloads();
    attachLongClickListener();
    setRefreshing(false);
  }

  private void setupShareIntent(ShareActionProvider shareMenuItem, FeedItem item) {
    // The shared text uses the item's page link, and the enclosure URL when the link is empty.
    String title = item.getLink();
    if (TextUtils.isEmpty(title)) {
      title = item.getEnclosure();
    }
    String content = String.format(getActivity().getString(R.string.you_might_like), title);

    shareMenuItem.setShareIntent(ShareCompat.IntentBuilder.from(getActivity())
            .setSubject(item.getTitle())
            .setText(content)
            .setType("text/plain")
            .getIntent());
    shareMenuItem.setOnShareTargetSelectedListener(new ShareActionProvider.
            OnShareTargetSelectedListener() {
      @Override
      public boolean onShareTargetSelected(ShareActionProvider shareActionProvider, Intent intent) {
        // Choosing a share target closes the contextual bar, which also clears the row highlight
        // in onDestroyActionMode.
        if (actionMode != null) {
          actionMode.finish();
        }
        return false;
      }
    });
  }

  /**
   * The argument is not used; updateStreamHeader reads the current state from playbackController
   * instead.
   */
  public void updatePlayState(int playState) {
    if (adapter != null) {
      updateStreamHeader();
    }
  }

  private void updateAdapter(List<DroidCatcherFeedItem> items) {
    // The first load builds the adapter and filter; later loads swap the item list into the
    // existing adapter.
    if (getListAdapter() == null) {
      setupAdapter(items);
    } else {
      adapter.setItems(items);
      attachLongClickListener();
      adapter.notifyDataSetChanged();
      setRefreshing(false);
    }
  }

  public void reload(int scrollToPosition, boolean forceNetworkLoad) {
    // Only the newest load may update the list; an older one still running sees its cancelled flag
    // and skips its UI work.
    if (loadTask != null) {
      loadTask.setCancelled(true);
    }
    loadTask = new DbLoadTask(scrollToPosition, forceNetworkLoad);
    loadTask.start();
  }

  private void refreshFeed() {
    startFeedFetch();
  }

  // for download restoration
  public void refreshDownloads() {
    // Items whose IDs are in the controller's active job list get status 3, the state in which the
    // contextual menu offers only cancel, share, notes and completion marks; unmatched IDs are
    // skipped.
    if (getActivity() != null && adapter != null) {
      String[] cached = downloadController.getDownloadJobIds();
      if (cached != null) {
        for (String jobId : cached) {
          DroidCatcherFeedItem item = adapter.findItemById(jobId);
          if (item != null) {
            item.setDownloadStatus(3);
          }
        }
        adapter.notifyDataSetChanged();
      }
    }
  }

  /**
   * Created on each long press; all its callbacks read the item at selectedPosition from the
   * filtered adapter.
   */
  final class ActionModeCallback implements android.support.v7.view.ActionMode.Callback {

    @Override
    public boolean onCreateActionMode(android.support.v7.view.ActionMode mode, Menu menu) {
      MenuInflater inflater = getActivity().getMenuInflater();
      menu.clear();
      inflater.inflate(R.menu.podcast_list_context_menu, menu);
      return true;
    }

    @Override
    public boolean onPrepareActionMode(android.support.v7.view.ActionMode mode, Menu menu) {
      DroidCatcherFeedItem selected = (DroidCatcherFeedItem) getListAdapter().getItem(selectedPosition);
      ShareActionProvider shareMenuItem = (ShareActionProvider) android.support.v4.view.MenuItemCompat.getActionProvider(
              menu.findItem(R.id.menu_share_item));
      setupShareIntent(shareMenuItem, selected);

      MenuItem showNotesItem = menu.findItem(R.id.menu_show_notes);
      MenuItem downloadItem = menu.findItem(R.id.menu_download_item);
      MenuItem deleteItem = menu.findItem(R.id.menu_delete_item);
      MenuItem launchItem = menu.findItem(R.id.menu_launch_item);
      MenuItem cancelDownloadItem = menu.findItem(R.id.menu_cancel_download);
      MenuItem resetItem = menu.findItem(R.id.menu_reset);
      MenuItem markAsCompletedItem = menu.findItem(R.id.menu_mark_completed);
      MenuItem markAsIncompleteItem = menu.findItem(R.id.menu_unmark_completed);

      // Status 1 leaves download and launch, status 2 leaves delete, and status 3 leaves cancel.
      // Any other status, such as the 0 set by onDeleteRequested, hides none of them.
      switch (selected.getDownloadStatus()) {
        case 1:
          resetItem.setVisible(false);
          deleteItem.setVisible(false);
          cancelDownloadItem.setVisible(false);
          break;
        case 2:
          // For a downloaded item, reset is hidden only when playback never started and the item
          // is not archived; for example, position 0 and not archived hides it, while position 90
          // shows it.
          if (selected.getPlaybackPosition() == 0 && !selected.isArchived()) {
            resetItem.setVisible(false);
          }
          downloadItem.setVisible(false);
          launchItem.setVisible(false);
          cancelDownloadItem.setVisible(false);
          break;
        case 3:
          resetItem.setVisible(false);
          deleteItem.setVisible(false);
          downloadItem.setVisible(false);
          launchItem.setVisible(false);
          break;
        default:
          break;
      }

      if (TextUtils.isEmpty(selected.getItunesSummary())) {
        showNotesItem.setVisible(false);
      }

      if (!AndroidVersion.hasExternalStorage(true)) {
        downloadItem.setVisible(false);
      }

      // Exactly one of mark-completed and mark-incomplete stays visible, chosen by the archived
      // flag.
      if (selected.isArchived()) {
        markAsCompletedItem.setVisible(false);
      } else {
        markAsIncompleteItem.setVisible(false);
      }

      return true;
    }

    @Override
    public boolean onActionItemClicked(android.support.v7.view.ActionMode mode, MenuItem item)
    {
      DroidCatcherFeedItem selected = (DroidCatcherFeedItem) getListAdapter().getItem(selectedPosition);
      final FragmentActivity activity = getActivity();
      // Each action is reported with the chosen menu item's visible title as its label.
      AnalyticsTracker.peekInstance().sendEvent("CAB Episodes", "CAB Action Chosen",
              item.getTitle().toString(), 0L);
      if (item.getItemId() == R.id.menu_cancel_download) {
        downloadController.cancelDownload(selected.getGuid());
      } else if (item.getItemId() == R.id.menu_download_item) {
        startDownload(selected, false);
        adController.showInterstitial();
      } else if (item.getItemId() == R.id.menu_delete_item) {
        // Delete removes the episode file and sets status 1 in memory only; unlike reset and the
        // completion marks, it does not save the item to the store.
        File file = new File(StoragePaths.episodeFilePath(activity, selected));
        if (!file.delete()) {
          DebugLog.debug(logTag, "Error deleting file: " + file.getAbsolutePath());
        }
        selected.setDownloadStatus(1);
        adapter.notifyDataSetChanged();
      } else if (item.getItemId() == R.id.menu_launch_item) {
        startDownload(selected, true);
        adController.showInterstitial();
      } else if (item.getItemId() == R.id.menu_show_notes) {
        Intent intent = new Intent(activity, ShowNotesActivity.class);
        intent.putExtra("tsp_feed_item", (Parcelable) selected);
        startActivity(intent);
      } else if (item.getItemId() == R.id.menu_reset) {
        // Reset, mark-completed and mark-incomplete each save the changed item to the store under
        // this feed's tag, so a later store load keeps the change.
        selected.setPlaybackPosition(0);
        selected.setArchived(false);
        FeedItemStore.saveItem(activity, feedTag, logTag, selected);
        adapter.notifyDataSetChanged();
      } else if (item.getItemId() == R.id.menu_mark_completed) {
        selected.setArchived(true);
        FeedItemStore.saveItem(activity, feedTag, logTag, selected);
        adapter.notifyDataSetChanged();
      } else if (item.getItemId() == R.id.menu_unmark_completed) {
        selected.setArchived(false);
        FeedItemStore.saveItem(activity, feedTag, logTag, selected);
        adapter.notifyDataSetChanged();
      }
      // The mode is finished after every action, including an unmatched ID, which triggers
      // onDestroyActionMode.
      actionMode.finish();
      return true;
    }

    @Override
    public void onDestroyActionMode(android.support.v7.view.ActionMode mode) {
      // Clearing the field re-enables taps in onListItemClick, and the selection highlight is
      // removed.
      actionMode = null;
      adapter.clearSelection();
      adapter.notifyDataSetChanged();
    }
  }

  /**
   * Reads this feed's stored items on a worker thread and applies them on the UI thread. The
   * cancelled flag and the attachment are checked before the read and again before the UI update.
   * A null result leaves the list as it was. targetPosition only scrolls when it is above 0, and
   * refetchAfterLoad starts a network fetch only after the stored items are shown.
   */
  class DbLoadTask extends BackgroundTask {
    private final int targetPosition;
    private final boolean refetchAfterLoad;

    DbLoadTask(int targetPosition, boolean reload) {
      this.targetPosition = targetPosition;
      this.refetchAfterLoad = reload;
    }

    @Override
    public void run() {
      if (!isCancelled() && getActivity() != null) {
        final Activity activity = getActivity();
        DebugLog.debug(logTag, "Loading episodes from the DB");
        final List<DroidCatcherFeedItem> source = FeedItemStore.loadItemsByTag(
                activity, feedTag, logTag);
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (!isCancelled() && getActivity() != null && source != null) {
              DebugLog.debug(logTag, "Loaded " + source.size() + " podcasts from the db");
              updateAdapter(source);
              if (targetPosition > 0) {
                PodcastListFragment.this.setSelection(targetPosition);
              }
              if (refetchAfterLoad) {
                startFeedFetch();
              }
            }
          }
        });
      }
    }
  }

  /**
   * Fetches the feed URL, saves the parsed items to the store and stamps lastFetchKey with the
   * current time. It then calls reload(-1, false), so the list is rebuilt from the store without
   * scrolling, and the false stops the load from starting another fetch. The parser is built in
   * the constructor, which reads resources and so needs the fragment attached when the task is
   * created.
   */
  class FeedFetchTask extends BackgroundTask {

    private final FeedParser<DroidCatcherFeedItem> parser;

    FeedFetchTask() {
      FeedItemFactory factory = new FeedItemFactory();
      if (getResources().getBoolean(R.bool.config_add_date_to_name)) {
        factory.setItemType(FeedItemFactory.FeedItemType.MUNGE_TITLE_WITH_DATE);
      }
      parser = new FeedParser<DroidCatcherFeedItem>(factory, new AndroidLogger());
      parser.setLogTag(logTag);
    }

    @Override
    public void run() {
      if (getActivity() == null || isCancelled()) {
        return;
      }
      setRefreshing(true);
      HttpURLConnection connection = null;
      try {
        URL url = new URL(feedUrl);
        connection = (HttpURLConnection) url.openConnection();
        // Only a connect timeout of 15000 ms is set here; reading the response is not bounded by
        // it.
        connection.setConnectTimeout(15000);
        parser.parse(connection.getInputStream());
        DebugLog.debug(logTag, "Loaded " + parser.getFeed().getItems().size() +
                " podcast episodes from the server");
        FeedItemStore.saveItems(getActivity(), feedTag, logTag, parser.getFeed().getItems());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(lastFetchKey, System.currentTimeMillis());
        editor.apply();
        getActivity().runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (getActivity() != null && !isCancelled() && parser.getFeed().getItems() != null) {
              reload(-1, false);
            }
          }
        });
      } catch (Exception e) {
        // errors not considered except logged
        setRefreshing(false);
        try {
          DebugLog.error(logTag, "exception fetching episodes from the server", e);
        } catch (IllegalStateException componentError) {
          // ignored
        }
      } finally {
        if (connection != null) {
          // The connection is released in finally, whether parsing succeeded or not.
          connection.disconnect();
        }
      }
    }
  }

  /**
   * Free users only. The interstitial odds grow with the stored playback count: the roll is
   * uniform over 0 to 299 and must exceed 300 minus the count. With count 0 it never shows, with
   * count 30 rolls 271 to 299 show it (29 in 300), and from count 300 any roll above 0 does. A
   * loaded interstitial flag shows one independently, so both calls can run for one playback.
   */
  private void recordPlayback() {
    boolean isPremium = Prefs.getBoolean(getActivity(), "com.vallanor.com.is_premium");
    if (!isPremium) {
      int count = Prefs.getInt(getActivity(), "key_playback_count");
      int roll = new Random().nextInt(300);
      if (roll > 300 - count) {
        adController.showInterstitial();
      }
      if (AmazonCustomEventInterstitial.IS_AMAZON_INTERSTITIAL_LOADED) {
        adController.showInterstitial();
      }
      // The count is raised after the check, so the first playback uses count 0.
      Prefs.putInt(getActivity(), "key_playback_count", ++count);
    }
  }

  private void showTipDialog() {
    // The host must be MainActivity; the drawer is opened behind the dialog, and the dialog can
    // only be closed through its button.
    final MainActivity mainActivity = (MainActivity)getActivity();
    mainActivity.openDrawer();
    tipDialog = new AlertDialog.Builder(getActivity())
            .setTitle(R.string.tip2_title)
            .setMessage(R.string.tip2)
            .setPositiveButton(R.string.gotit, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                final SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("tip2", true);
                editor.apply();
                // The drawer closes 500 ms after the tip is acknowledged, and tip2 is stored so
                // that onResume stops showing it.
                handler.postDelayed(new Runnable() {
                  @Override
                  public void run() {
                    ((MainActivity) getActivity()).closeDrawer();
                  }
                }, 500);
              }
            })
            .setCancelable(false)
            .setIcon(R.drawable.app_icon)
            .create();
    tipDialog.show();
  }

  private void updateStreamHeader() {
    // Covers three cases: with a live stream playing, the header gets the active style and no row
    // is highlighted; with an episode playing, its row is highlighted by GUID and the header gets
    // the normal style; with nothing playing, the header is normal and no row is highlighted.
    // streamHeaderView is null when no header was added.
    if (getActivity() != null && adapter != null) {
      if (playbackController.isPlaybackActive()) {
        if (playbackController.isLiveStreamActive()) {
          if (streamHeaderView != null) {
            TextView textView = (TextView) streamHeaderView.findViewById(android.R.id.text1);
            textView.setTextAppearance(getActivity(), R.style.shoutcastStreamActive);
          }
          // unselect any highlighted cell
          adapter.setSelectedId(null);
          adapter.notifyDataSetChanged();
        } else {
          adapter.setSelectedId(playbackController.getActivePlaybackItemGuid());
          adapter.notifyDataSetChanged();
          if (streamHeaderView != null) {
            TextView textView = (TextView) streamHeaderView.findViewById(android.R.id.text1);
            textView.setTextAppearance(getActivity(), R.style.TextAppearance_DroidCatcher_L1);
          }
        }
      } else {
        // it's not playing, so unhighlight it
        if (streamHeaderView != null) {
          TextView textView = (TextView) streamHeaderView.findViewById(android.R.id.text1);
          textView.setTextAppearance(getActivity(), R.style.TextAppearance_DroidCatcher_L1);
        }
        // unselect any highlighted cell
        adapter.setSelectedId(null);
        adapter.notifyDataSetChanged();
      }
    }
  }

  public void updateDownloadJob(DownloadJob downloadJob) {
    if (getActivity() != null && adapter != null) {
      // Jobs whose key matches no loaded item are ignored.
      final DroidCatcherFeedItem item = adapter.findItemById(downloadJob.getKey());
      if (item != null) {
        // Job status -1 or 5 maps to item status 1, job status 1 maps to 2, and 2 or 3 map to 3.
        // During status 3 the job's progress percent is kept in downloadPercent and shown
        // with a "%" suffix.
        switch (downloadJob.getStatus()) {
          case -1:
          case 5:
            item.setDownloadStatus(1);
            break;
          case 1:
            item.setDownloadStatus(2);
            break;
          case 2:
          case 3:
            item.setDownloadStatus(3);
            item.setDownloadPercent(downloadJob.getProgressPercent());
            break;
          default:
            break;
        }
        // The status is changed on the calling thread, while the view work is posted to the
        // handler. When the row's view holder exists, its download text shows the stored percent
        // whatever the status; a full refresh follows in every case.
        handler.post(new Runnable() {
          @Override
          public void run() {
            FeedItemAdapter.ViewHolder holder = adapter.getViewHolder(item);
            if (holder != null) {
              holder.downloadView.setText(Integer.toString(item.getDownloadPercent()) + "%");
              adapter.updateItem(item);
            }
            adapter.notifyDataSetChanged();
          }
        });
      }
    }
  }

  public void updateActiveItem(DroidCatcherFeedItem item) {
    // Before the first load (adapter null) this does nothing. A visible row gets its position text
    // set directly; otherwise the whole list is refreshed.
    if (adapter != null) {
      adapter.updateItem(item);
      FeedItemAdapter.ViewHolder holder = adapter.getViewHolder(item);
      if (holder != null) {
        holder.positionView.setText(adapter.formatDuration(item));
      } else {
        adapter.notifyDataSetChanged();
      }
    }
  }
}
