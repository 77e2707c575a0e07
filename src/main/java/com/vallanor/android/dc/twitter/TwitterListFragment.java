/*
 * Shows the configured account's timeline in a pull-to-refresh list. Cached statuses are read from
 * a local database first, and the network is used at most about once an hour. The preference
 * key_last_twitter_udpate_time is the shared clock: onResume and onRefresh compare it with the
 * current time, and in this class only a fetch that succeeds and is not cancelled writes it.
 * FetchTimelineTask downloads the timeline, stores it with TwitterStatusDatabase and then starts a
 * database load. LoadTimelineFromDbTask reads the stored statuses and hands them to the adapter on
 * the UI thread, starting a fetch afterwards if asked. Starting either task cancels the previous
 * one of its kind, and onStop cancels both.
 */
package com.vallanor.android.dc.twitter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.vallanor.android.billing.DebugLog;
import com.vallanor.android.dc.AppResources;
import com.vallanor.android.dc.base.BackgroundTask;
import com.vallanor.android.dc.base.WebPageEvents;
import com.vallanor.android.dc.base.RefreshableFeedFragment;
import com.vallanor.android.dc.util.AesDecoder;
import com.vallanor.android.dc.util.Prefs;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import twitter4j.ResponseList;
import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterListFragment extends RefreshableFeedFragment implements SwipeRefreshLayout.OnRefreshListener {

  /**
   * A value of -1 means there is no position to restore. It is set from the saved state and passed
   * to the first database load.
   */
  private int scrollPosition = -1;
  /**
   * Each field holds the most recently started task of its kind, so a newer start or onStop can
   * cancel it.
   */
  private FetchTimelineTask fetchTask;
  private LoadTimelineFromDbTask loadTask;
  private SharedPreferences prefs;
  private String logTag;

  @Override
  public void onActivityCreated(Bundle state) {
    super.onCreate(state);
    if(state != null) {

      // Holds the first visible row saved by onSaveInstanceState. It is used only by the load that
      // onResume starts when no adapter is set.
      scrollPosition = state.getInt("twitter_restore_scroll_position", -1);
    }
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);

    logTag = activity.getString(AppResources.StringRes.config_log_tag);
    // prefs must be ready before onResume or onRefresh read the last update time, and onAttach
    // runs before both.
    prefs = getActivity().getSharedPreferences(Prefs.getPrefsName(getActivity()), Context.MODE_PRIVATE);
  }

  @Override
  public void onListItemClick(ListView l, View v, int position, long id) {
    super.onListItemClick(l, v, position, id);

    // by default we post the url of the status on twitter
    final TwitterStatus status = (TwitterStatus)getListAdapter().getItem(position);
    // The default target is the status page on the mobile site, built from the configured account
    // id and the status id. The host activity must implement WebPageEvents, or the cast at the end
    // throws ClassCastException.
    String url = "https://mobile.twitter.com/" + getString(AppResources.StringRes.config_twitter_id) + "/status/" + status.getId();

    // A cheap substring check comes before compiling the regex. If the tweet contains a web
    // address matching the pattern, the first match replaces the default URL.
    if(status.getTweet().contains("http")) {
      // Regex that detects a hyperlinked web address
      Pattern p = Pattern.compile("http(s{0,1})://[a-zA-Z0-9_/\\-\\.]+\\.([A-Za-z/]{2,5})[a-zA-Z0-9_/\\&\\?\\=\\-\\.\\~\\%]*");
      Matcher m = p.matcher(status.getTweet());
      if(m.find()) {
        url = m.group();
      }
    }

    ((WebPageEvents)getActivity()).openUrl(url);
  }

  @Override
  public void onRefresh() {
    // after 1 hour of the last 'fetch', fetch again, otherwise simply
    // keep spinning the 'spinner', because we still have nothing new to fetch
    final long lastUpdate = prefs.getLong("key_last_twitter_udpate_time", 0L);
    // 1000 * 60 * 60 is 3,600,000 ms. When nothing is stored the default is 0, so the difference
    // is the whole current epoch time and the first refresh always fetches.
    final long hour = 1000 * 60 * 60;
    if(System.currentTimeMillis() - lastUpdate > hour) {
      fetchTimeline();
    } else {
      setRefreshing(true);
      // fake a swipe update refresh, by spinning the 'spinner'
      // for a short while
      getRefreshLayout().postDelayed(new Runnable() {
        @Override
        public void run() {
          setRefreshing(false);
        }
      }, 3000);
    }
  }

  @Override
  public void onResume() {
    super.onResume();

    getActivity().setTitle(AppResources.StringRes.twitter);

    // Only a resume with no adapter set starts a load. Later resumes keep the list already shown,
    // and new data then arrives through onRefresh.
    if(getListAdapter() == null) {
      setRefreshing(true);

      // load status updates from the DB, if more than an hour has passed
      // we also fetch from network again
      final long lastUpdate = prefs.getLong("key_last_twitter_udpate_time", 0L);
      final long hour = 1000 * 60 * 60;
      // This is true when the last fetch is more than 3,600,000 ms old, or when none is stored and
      // the default 0 is read.
      final boolean fetchNetwork = System.currentTimeMillis() - lastUpdate > hour;

      loadFromDatabase(scrollPosition, fetchNetwork);
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    // record the current scroll position
    if(getActivity() != null && isVisible()) {
      // The position is saved only while the fragment is attached and visible, so getListView has
      // a view to read. Otherwise the key is absent and onActivityCreated falls back to -1.
      outState.putInt("twitter_restore_scroll_position", getListView().getFirstVisiblePosition());
    }
  }

  @Override
  public void onStop() {
    super.onStop();

    // run() and its UI-thread callback both return once isCancelled() is true. Marking the tasks
    // here stops them from touching a stopped fragment.
    if(fetchTask != null) {
      fetchTask.setCancelled(true);
    }
    if(loadTask != null) {
      loadTask.setCancelled(true);
    }
  }

  private void fetchTimeline() {
    // Cancellation is a flag the task checks at the start of run and again in its UI-thread
    // callback. A fetch already inside its network calls keeps going and still saves to the
    // database, but its callback neither records the time nor reloads.
    if(fetchTask != null) {
      fetchTask.setCancelled(true);
    }
    fetchTask = new FetchTimelineTask();
    fetchTask.start();
  }

  private void showStatuses(List<TwitterStatus> statuses) {
    // The new adapter sorts this list in place.
    final TweetAdapter adapter = new TweetAdapter(getActivity(), statuses);

    setListAdapter(adapter);
    setRefreshing(false);
  }

  private void updateStatuses(List<TwitterStatus> statuses) {

    // The first load creates the adapter. Later loads reuse it, swapping the data and then calling
    // notifyDataSetChanged, as the adapter's updateStatuses requires.
    if(getListAdapter() == null) {
      showStatuses(statuses);
    } else {
      // simply update with new statuses
      ((TweetAdapter)getListAdapter()).updateStatuses(statuses);
      ((TweetAdapter)getListAdapter()).notifyDataSetChanged();
      setRefreshing(false);
    }
  }

  private void loadFromDatabase(int scrollPosition, boolean fetchAfter) {
    setRefreshing(true);
    if(loadTask != null) {
      loadTask.setCancelled(true);
    }
    // Only the load started from onResume can pass fetchAfter as true. The reload after a fetch
    // passes -1 and false, so it cannot start another fetch.
    loadTask = new LoadTimelineFromDbTask(scrollPosition, fetchAfter);
    loadTask.start();
  }

  /**
   * Fetches twitter statuses using twitter4j API
   */
  class FetchTimelineTask extends BackgroundTask {

    private final Twitter twitter;
    private long userId;
    private final String logTag;

    /**
     * It is built on the UI thread by fetchTimeline, and getString needs the fragment attached at
     * that point. Application-only authentication is enabled, and the configured account id must
     * parse as a long.
     */
    FetchTimelineTask() {

      final ConfigurationBuilder cb = new ConfigurationBuilder();
      cb.setApplicationOnlyAuthEnabled(true);

      this.twitter = new TwitterFactory(cb.build()).getInstance();
      twitter.setOAuthConsumer(getString(AppResources.StringRes.config_twitter_api_key), AesDecoder.decrypt(getString(AppResources.StringRes.config_twitter_api_secret)));
      this.userId = Long.parseLong(getString(AppResources.StringRes.config_twitter_id));
      this.logTag = getString(AppResources.StringRes.config_log_tag);
    }

    @Override
    public void run() {
      // Cancellation and detachment are checked once before any work. After this point the network
      // calls run to the end.
      if(this.isCancelled()) {
        return;
      }
      if(getActivity() == null) {
        return;
      }
      final Activity activity = getActivity();
      setRefreshing(true);

      try {
        // Application-only requests need a bearer token first. Each fetch builds a new Twitter
        // instance, so the token is requested on every run.
        twitter.getOAuth2Token();
        final ResponseList<Status> timeline = twitter.getUserTimeline(userId);

        ArrayList<TwitterStatus> updates = new ArrayList<>();
        for(Status tweet : timeline) {
          TwitterStatus status = new TwitterStatus();
          status.setId(Long.toString(tweet.getId()));
          status.setPostedAtTime(tweet.getCreatedAt().getTime());
          status.setTweet(tweet.getText());
          status.setRetweetCount(tweet.getRetweetCount());
          status.setFavoriteCount(tweet.getFavoriteCount());
          status.setAuthorImageUrl(tweet.getUser().getBiggerProfileImageURL());
          // twitter4j reports -1 when a status is not a reply. Each reply costs one extra
          // showStatus request to get the replied-to author, avatar URL and text.
          if(tweet.getInReplyToStatusId() != -1) {
            // If that request fails, the error is logged and the status is still added without the
            // replied-to fields set by this code.
            try {
              Status repliedTo = twitter.showStatus(tweet.getInReplyToStatusId());
              status.setRepliedToUser(repliedTo.getUser().getName());
              status.setRepliedToUserUrl(repliedTo.getUser().getBiggerProfileImageURL());
              status.setRepliedToTweet(repliedTo.getText());
            } catch (Exception tEx) {
              // unable to obtain repliedTo status information
              DebugLog.error(logTag, "Couldn't fetch status for: " + tweet.getInReplyToStatusId());
            }
          }

          updates.add(status);
        }

        // The statuses are stored before the UI callback runs, and the list is then rebuilt from
        // the database rather than from updates directly.
        TwitterStatusDatabase.saveTimeline(activity, updates);
        DebugLog.debug(logTag, " Twitter fetched " + timeline.size() + " updates from server");
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if(isCancelled()) {
              return;
            }
            if(getActivity() == null) {
              return;
            }
            if(timeline == null) {
              return;
            }
            // save the last update time
            prefs.edit().putLong("key_last_twitter_udpate_time", System.currentTimeMillis()).apply();
            loadFromDatabase(-1, false);
          }
        });

      } catch (TwitterException e) {
        // unable to fetch timeline
        DebugLog.error(logTag, "Timeline Fetching Failed", e);
        // On a TwitterException the spinner is stopped and no database load follows.
        setRefreshing(false);
        setRefreshing(false);
      }
    }
  }

  /**
   * Loads timeline from the database.
   */
  class LoadTimelineFromDbTask extends BackgroundTask {

    /**
     * This is the first visible row to restore after binding. Values of 0 or less leave the
     * selection alone.
     */
    private final int scrollPosition;
    private final boolean fetchAfter;

    LoadTimelineFromDbTask(int scrollPosition, boolean fetchAfter) {
      this.scrollPosition = scrollPosition;
      this.fetchAfter = fetchAfter;
    }

    @Override
    public void run() {
      if(this.isCancelled()) {
        return;
      }
      if(getActivity() == null) {
        return;
      }
      // load from database
      final Activity activity = getActivity();
      // The database is read off the UI thread. Cancellation and detachment are checked again in
      // the callback, because the fragment may have stopped in the meantime.
      final List<TwitterStatus> statuses = TwitterStatusDatabase.loadTimeline(activity);
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          if(isCancelled()) {
            return;
          }
          if(getActivity() == null) {
            return;
          }
          // A null result skips both the update and any follow-up fetch.
          if(statuses == null) {
            return;
          }
          DebugLog.debug(logTag, "twitter loaded " + statuses.size() +" status updates from the db");
          updateStatuses(statuses);
          // Position 0 is skipped along with -1, since the list already starts at the top.
          if(scrollPosition > 0) {
            setSelection(scrollPosition);
          }
          // The fetch starts only after the cached statuses are shown, so stored tweets are
          // visible while the network call runs.
          if(fetchAfter) {
            fetchTimeline();
          }
        }
      });
    }
  }
}
