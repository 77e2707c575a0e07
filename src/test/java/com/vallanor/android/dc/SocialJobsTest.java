/*
 * Opens the Videos, Twitter and Facebook lists from MainActivity's drawer and checks what they
 * request from Host.server(), how their rows render and where taps lead. setUp prepares Host,
 * marks the tip as seen and builds a fresh activity. drawer() clicks a row by its title and
 * returns whichever ListFragment is visible, and request counts are read back from the server's
 * request log by prefix. Two tests hold the monitor of an object the background work also locks,
 * so that work is parked mid-call while the activity is destroyed. inCall reads live thread stacks
 * to tell when it got there. Waits use Host.idleUntil with a 10 s limit.
 */
package com.vallanor.android.dc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.view.ActionMode;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import com.vallanor.android.billing.DebugLog;
import com.vallanor.android.dc.facebook.FacebookStatus;
import com.vallanor.android.dc.facebook.StatusAdapter;
import com.vallanor.android.dc.host.Host;
import com.vallanor.android.dc.twitter.TweetAdapter;
import com.vallanor.android.dc.twitter.TwitterStatus;
import com.vallanor.android.dc.twitter.TwitterStatusDatabase;
import com.vallanor.android.dc.util.Prefs;
import com.vallanor.android.dc.youtube.VideoItem;
import com.vallanor.android.http.download.DownloadService;
import com.vallanor.android.service.PlaybackService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Videos, Twitter and Facebook from MainActivity's drawer, against the stand-in services. */
@RunWith(RobolectricTestRunner.class)
public class SocialJobsTest {
    /**
     * Shared by the preference writes and TwitterStatusDatabase lookups, and the same Application
     * the activity uses.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Replaced whenever setUp runs again, which videosListPagesOpensSharesAndRefreshes does to
     * open a second screen.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        Host.setUp(PlaybackService.class, DownloadService.class);
        // Marks the tip as seen so that no launch opens the drawer by itself.
        Prefs.putBoolean(app, "tip2", true);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        Host.idle(300);
    }

    private ListFragment drawer(String title) {
        // Every row whose adapter item equals the title is clicked; with no match nothing is
        // clicked and the result is whatever ListFragment was already visible, or null.
        ListView d = controller.get().findViewById(R.id.left_drawer);
        for (int i = 0; i < d.getCount(); i++) {
            if (title.equals(d.getAdapter().getItem(i))) {
                d.performItemClick(null, i, i);
            }
        }
        ((DrawerLayout) controller.get().findViewById(R.id.drawer_layout)).closeDrawer(d, false);
        // The drawer is closed without animation so no slide is left pending, then a longer idle
        // gives the fragment switch and the first load time to start.
        Host.idle(1000);
        return shown();
    }

    private ListFragment shown() {
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            // Returns the first visible ListFragment in the manager's order, so callers get the
            // list screen currently on top.
            if (f instanceof ListFragment && f.isVisible()) {
                return (ListFragment) f;
            }
        }
        return null;
    }

    private static View row(ListView lv, int pos) {
        // getChildAt indexes only the laid-out children, so the position is shifted by the first
        // visible one: pos 19 with first visible 12 gives child 7.
        lv.setSelection(pos);
        Host.idle(100);
        return lv.getChildAt(pos - lv.getFirstVisiblePosition());
    }

    private static String text(View row, int id) {
        return String.valueOf(((TextView) row.findViewById(id)).getText());
    }

    private static List<String> requests(String prefix) {
        List<String> out = new ArrayList<>();
        // Iterates over a copy, so requests the server records while this runs cannot disturb the
        // loop.
        for (String r : new ArrayList<>(Host.server().requests)) {
            if (r.startsWith(prefix)) {
                out.add(r);
            }
        }
        return out;
    }

    private static long nextPageRequests() {
        // Only next-page requests carry pageToken, so the first-page request, which may be sent
        // twice, is left out of this count.
        return requests("GET /www.googleapis.com/youtube/v3/playlistItems?").stream().filter(r -> r.contains("&pageToken=")).count();
    }

    /** The URL the in-app web view was handed. */
    private String webUrl() {
        // Idles first so the tap's switch to the web view has run, then reads the last URL its
        // WebView loaded from the shadow.
        Host.idle(300);
        Fragment web = controller.get().getSupportFragmentManager().findFragmentByTag("webview_mode");
        return shadowOf((WebView) web.getView().findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void videosListPagesOpensSharesAndRefreshes() {
        ListFragment videos = drawer("Videos");
        ListView lv = videos.getListView();
        // The first page holds 20 videos; the wait ends as soon as all are listed or after 10 s.
        Host.idleUntil(() -> lv.getCount() == 20, 10000);

        // The playlist is reached through a channel lookup by user name, which must have been
        // requested.
        assertFalse(requests("GET /www.googleapis.com/youtube/v3/channels?part=contentDetails&forUsername=standinchannel&key=").isEmpty());
        assertEquals(20, lv.getCount());
        Host.idleUntil(() -> ((ImageView) row(lv, 0).findViewById(R.id.youtube_image)).getDrawable() != null, 10000);
        View first = row(lv, 0);
        assertEquals("Town walk 25", text(first, R.id.title));
        assertEquals("9:25", text(first, R.id.duration));
        // The date shows as a one-digit count of days, so the exact day is not fixed.
        assertTrue(text(first, R.id.date).matches("\\d days ago"));
        assertNotNull(((ImageView) first.findViewById(R.id.youtube_image)).getDrawable());

        // scrolling near the end loads the next page
        row(lv, 19);
        // Reaching row 19, the last of the first page, asks for the next page; 20 plus the 5 on it
        // gives the 25 checked below.
        Host.idle(1000);
        Host.idleUntil(() -> lv.getCount() == 25, 10000);
        assertEquals(25, lv.getCount());
        // Titles run downwards, so the 25th row holds the lowest-numbered video.
        assertEquals("Town walk 1", ((VideoItem) lv.getItemAtPosition(24)).getTitle());
        List<String> pages = requests("GET /www.googleapis.com/youtube/v3/playlistItems?");
        assertTrue(pages.get(pages.size() - 1).contains("&pageToken="));
        // the last page reached, no more are asked for
        row(lv, 24);
        // An unchanged request count proves nothing is asked for once the last page is listed.
        Host.idle(300);
        assertEquals(pages.size(), requests("GET /www.googleapis.com/youtube/v3/playlistItems?").size());

        // tap plays the video, long-press shares it
        lv.performItemClick(row(lv, 0), 0, lv.getItemIdAtPosition(0));
        // A tap starts an ACTION_VIEW whose data is the video id under the vnd.youtube scheme.
        Intent play = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("vnd.youtube:vid0000025", play.getDataString());
        lv.getOnItemLongClickListener().onItemLongClick(lv, row(lv, 0), 0, lv.getItemIdAtPosition(0));
        // The action mode is read from the fragment's actionMode field through reflection, since
        // the test needs its menu.
        ActionMode mode = ReflectionHelpers.getField(videos, "actionMode");
        // The share item's intent must carry the video title as subject and a watch link as text.
        Intent share = Host.shareIntent(mode.getMenu().findItem(R.id.menu_share_item));
        assertEquals("Town walk 25", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://www.youtube.com/watch?v=vid0000025"));
        // Ends the action mode before the screen is torn down.
        mode.finish();

        // within the hour a new screen fetches nothing; a swipe does
        controller.pause().stop().destroy();
        // Builds a new activity. The zero count checked below relies on the request log starting
        // empty again after setUp.
        setUp();
        videos = drawer("Videos");
        // The 25 rows come back without any playlistItems request, because the earlier fetch is
        // within the hour.
        Host.idleUntil(() -> shown().getListView().getCount() == 25, 10000);
        assertEquals(25, videos.getListView().getCount());
        assertEquals(0, requests("GET /www.googleapis.com/youtube/v3/playlistItems?").size());
        ((SwipeRefreshLayout.OnRefreshListener) videos).onRefresh();
        // The swipe bypasses that hour and must send exactly one new playlistItems request.
        Host.idle(700);
        Host.idleUntil(() -> requests("GET /www.googleapis.com/youtube/v3/playlistItems?").size() == 1, 10000);
        assertEquals(1, requests("GET /www.googleapis.com/youtube/v3/playlistItems?").size());
    }

    @Test
    public void twitterTimelineShowsRepliesAndOpensLinks() {
        ListFragment twitter = drawer("Twitter");
        ListView lv = twitter.getListView();
        // Four tweets are expected; the wait gives up after 10 s.
        Host.idleUntil(() -> twitter.getListView().getCount() == 4, 10000);

        // One token request and one timeline request for the account id serve the whole list.
        assertEquals(1, requests("POST /api.twitter.com/oauth2/token").size());
        assertEquals(1, requests("GET /api.twitter.com/1.1/statuses/user_timeline.json?user_id=1000001").size());
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < lv.getCount(); i++) {
            ids.add(((TwitterStatus) lv.getItemAtPosition(i)).getId());
        }
        // Tweets are listed newest first, by descending id.
        assertEquals(List.of("5006", "5004", "5003", "5001"), ids);
        Host.idleUntil(() -> ((ImageView) row(twitter.getListView(), 0).findViewById(R.id.replied_to_author_image)).getDrawable() != null, 10000);
        View reply = row(lv, 0);
        assertEquals("Ben Listens", text(reply, R.id.replied_to_author_name));
        assertEquals("Is the night show back this week?", text(reply, R.id.replied_to_content));
        assertEquals("@ben_listens Yes, it is back on Friday at eight.", text(reply, R.id.content));
        // The reply's time is shown relative to now.
        assertEquals("1 hour ago", text(reply, R.id.tweet_time));
        assertNotNull(((ImageView) reply.findViewById(R.id.replied_to_author_image)).getDrawable());
        assertEquals("Live from the town hall tonight.", text(row(lv, 3), R.id.content));

        // a swipe within the hour asks for nothing new
        ((SwipeRefreshLayout.OnRefreshListener) twitter).onRefresh();
        // A swipe within the hour sends no new token request, so the count stays 1.
        Host.idle(300);
        assertEquals(1, requests("POST /api.twitter.com/oauth2/token").size());

        // a tap opens the tweet's first link, else its status page
        lv.performItemClick(row(lv, 1), 1, lv.getItemIdAtPosition(1));
        // Row 1's tweet contains a link, so the tap opens that link in the web view.
        assertEquals("https://news.example/episodes/4", webUrl());
        controller.get().onBackPressed();
        Host.idle(500);
        // Back rebuilds the list's view, so the list is looked up again through shown().
        lv = shown().getListView();
        lv.performItemClick(row(lv, 3), 3, lv.getItemIdAtPosition(3));
        // Row 3 has no link, so its status page is built from the user id and the status id.
        assertEquals("https://mobile.twitter.com/1000001/status/5001", webUrl());
    }

    @Test
    public void facebookPagePostsArePagedWithObjectPicturesAndOpenTheirLinks() {
        // The extra idle before reading the list gives the Facebook screen time to attach its
        // ListView.
        ListFragment facebook = drawer("Facebook");
        Host.idle(500);
        ListView lv = facebook.getListView();
        // Seven posts are expected; the wait gives up after 10 s.
        Host.idleUntil(() -> lv.getCount() == 7, 10000);

        List<String> ids = new ArrayList<>();
        for (int i = 0; i < lv.getCount(); i++) {
            ids.add(((FacebookStatus) lv.getItemAtPosition(i)).getId());
        }
        // Posts are listed newest first by the number after the underscore.
        assertEquals(List.of("2000002_9", "2000002_7", "2000002_6", "2000002_5", "2000002_3", "2000002_2", "2000002_1"), ids);
        // Reaching seven posts takes three feed page requests.
        assertEquals(3, requests("GET /graph.facebook.com/v2.2/2000002/feed?").size());
        FacebookStatus photo = (FacebookStatus) lv.getItemAtPosition(1);
        FacebookStatus video = (FacebookStatus) lv.getItemAtPosition(3);
        // A photo keeps its full-size picture and a video keeps its small one.
        assertEquals("http://127.0.0.1:8642/img/photo.png", photo.getPicture());
        assertEquals("http://127.0.0.1:8642/img/photo_small.png", video.getPicture());
        assertEquals("http://127.0.0.1:8642/img/story.png", ((FacebookStatus) lv.getItemAtPosition(2)).getPicture());

        // one row of each kind: basic status, photo, shared story, video
        assertEquals("We are live at eight tonight.", text(row(lv, 0), R.id.name));
        // Each of the first four rows uses a different layout, so each is checked by a view id
        // only that kind has.
        assertEquals("The studio after the move.", text(row(lv, 1), R.id.message));
        View story = row(lv, 2);
        assertEquals("Bridges of the town", text(story, R.id.shared_story_name));
        assertEquals("news.example", text(story, R.id.caption));
        assertEquals("Clip from the live show.", text(row(lv, 3), R.id.message));
        Host.idleUntil(() -> ((ImageView) row(lv, 3).findViewById(R.id.picture)).getDrawable() != null, 10000);
        assertNotNull(((ImageView) row(lv, 3).findViewById(R.id.picture)).getDrawable());

        // Tapping the shared story opens its link in the web view.
        lv.performItemClick(row(lv, 2), 2, lv.getItemIdAtPosition(2));
        assertEquals("https://news.example/2/202", webUrl());

        // back on the list within 30 minutes of a full fetch, nothing is asked for
        app.getSharedPreferences(Prefs.getPrefsName(app), 0).edit().putLong("key_last_facebook_udpate_time", System.currentTimeMillis()).commit();
        // The stored update time was set to now just before, so returning to the list must reuse
        // the stored posts and send no fourth feed request.
        controller.get().onBackPressed();
        Host.idle(500);
        assertEquals(7, shown().getListView().getCount());
        assertEquals(3, requests("GET /graph.facebook.com/v2.2/2000002/feed?").size());
    }

    /** True while some thread is in all these calls (each "Class.method" or a tail of it). */
    private static boolean inCall(String... frames) {
        // A thread matches only if every given frame is found on that same thread's stack. Each
        // frame is counted at most once through the break, and matching is by suffix of
        // "Class.method", so "FetchTimelineTask.run" also matches a nested class ending that way.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            int found = 0;
            for (String frame : frames) {
                for (StackTraceElement e : stack) {
                    if ((e.getClassName() + "." + e.getMethodName()).endsWith(frame)) {
                        found++;
                        break;
                    }
                }
            }
            if (found == frames.length) {
                return true;
            }
        }
        return false;
    }

    /** An image the stand-in server holds. */
    private static String img(String file) {
        // Builds the URL of an image file under /img/ on the server from Host.server().
        return com.vallanor.standin.StandinServer.BASE + "/img/" + file;
    }

    @Test
    public void aNextPageThatFailedIsAskedForAgainOnTheNextScroll() {
        ListView lv = drawer("Videos").getListView();
        Host.idleUntil(() -> lv.getCount() == 20, 10000);
        // The original key is kept and put back in finally, so later tests always see the server
        // accepting requests again.
        String key = Host.server().settings.getProperty("youtube.key");
        try {
            // the service refuses the next page once
            Host.server().settings.setProperty("youtube.key", "refused");
            row(lv, 19);
            // the first page may be fetched twice as the empty list opens, so next pages are counted
            Host.idleUntil(() -> nextPageRequests() == 1, 10000);
            Host.idle(1000);
        } finally {
            Host.server().settings.setProperty("youtube.key", key);
        }
        // The failed page adds no rows, and exactly one next-page request was made.
        assertEquals(20, lv.getCount());
        assertEquals(1, nextPageRequests());

        // Scrolling to the end again must ask for the failed page once more and complete the list
        // to 25.
        row(lv, 19);
        Host.idleUntil(() -> lv.getCount() == 25, 10000);
        assertEquals(25, lv.getCount());
    }

    @Test
    public void aReplyWithoutTheRepliedTextGetsAReplyRowNotARecycledPlainOne() {
        // The reply has a replied-to user and image but no replied-to text, the case that must
        // still get the reply layout.
        long now = System.currentTimeMillis();
        TwitterStatus tweet = new TwitterStatus();
        tweet.setId("7002");
        tweet.setPostedAtTime(now);
        tweet.setTweet("Doors open at seven.");
        tweet.setAuthorImageUrl(img("anna_bigger.png"));
        TwitterStatus reply = new TwitterStatus();
        reply.setId("7001");
        reply.setPostedAtTime(now - 60000);
        reply.setTweet("@ben_listens See you there.");
        reply.setAuthorImageUrl(img("anna_bigger.png"));
        reply.setRepliedToUser("Ben Listens");
        reply.setRepliedToUserUrl(img("ben_bigger.png"));
        // The adapter gets a mutable copy of the two statuses, in list order.
        TweetAdapter adapter = new TweetAdapter(controller.get(), new ArrayList<>(List.of(tweet, reply)));
        FrameLayout parent = new FrameLayout(controller.get());

        // The first row is built fresh, with no view to reuse.
        View plain = adapter.getView(0, null, parent);
        // a list hands a row back for reuse only to an item of the same view type
        View row = adapter.getView(1, adapter.getItemViewType(1) == adapter.getItemViewType(0) ? plain : null, parent);

        // Whichever view was passed in, the row must show the reply's replied-to name and its own
        // content.
        assertEquals("Ben Listens", text(row, R.id.replied_to_author_name));
        assertEquals("@ben_listens See you there.", text(row, R.id.content));
    }

    @Test
    public void aTimelineFetchedWhileTheUserLeavesIsStillStored() {
        // the stand-in answers nothing until the user has left the screen
        synchronized (Host.server().requests) {
            // While this block holds the request list's monitor, the test waits until a thread is
            // inside both FetchTimelineTask.run and getOAuth2Token, then destroys the activity
            // before the monitor is released.
            drawer("Twitter");
            Host.idleUntil(() -> inCall("FetchTimelineTask.run", "getOAuth2Token"), 10000);
            assertTrue(inCall("FetchTimelineTask.run", "getOAuth2Token"));
            controller.pause().stop().destroy();
            Host.idle(100);
        }
        // Once the monitor is released the fetch completes, and its four tweets must still reach
        // TwitterStatusDatabase with no screen left.
        Host.idleUntil(() -> TwitterStatusDatabase.loadTimeline(app).size() == 4, 10000);
        assertEquals(4, TwitterStatusDatabase.loadTimeline(app).size());
    }

    @Test
    public void aSharedStoryKeepsItsPictureAndARowReusedForOneWithoutShowsNone() {
        ListView lv = drawer("Facebook").getListView();
        Host.idleUntil(() -> lv.getCount() == 7, 10000);
        // the story's object is a link with no source: the post's own picture is stored
        FacebookStatus story = (FacebookStatus) lv.getItemAtPosition(2);
        // Row 2 is the shared story post, and one object lookup request was made for it.
        assertEquals("2000002_6", story.getId());
        assertEquals(1, requests("GET /graph.facebook.com/v2.2/700000005?").size());
        assertEquals("http://127.0.0.1:8642/img/story.png", story.getPicture());

        // A second shared story with an empty picture string, to be shown in a row recycled from
        // the story's.
        FacebookStatus blank = new FacebookStatus();
        blank.setId("2000002_10");
        blank.setType("link");
        blank.setStatusType("shared_story");
        blank.setMessage("No picture here.");
        blank.setName("A page without art");
        blank.setPicture("");
        blank.setCreatedTime(story.getCreatedTime() - 60000);
        StatusAdapter adapter = new StatusAdapter(controller.get(), new ArrayList<>(List.of(story, blank)));
        // The list view is the parent, so the row is inflated as the real list would inflate it.
        View row = adapter.getView(0, null, lv);
        ImageView image = row.findViewById(R.id.shared_story_image);
        // Waits until the story's picture is set on the row, up to 10 s.
        Host.idleUntil(() -> image.getDrawable() != null, 10000);
        assertNotNull(image.getDrawable());

        // Reusing the row for the story without a picture must clear the image; the idle lets any
        // load still running for the old story finish, and it must not fill the image again.
        adapter.getView(1, row, lv);
        Host.idle(500);
        assertNull(image.getDrawable());
    }

    @Test
    public void leavingWhileTheStoredPostsAreReadCrashesNothing() {
        // Collects anything thrown on any thread while the Facebook screen is torn down.
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Replaces the default handler so uncaught exceptions from background threads are recorded
        // rather than lost; the previous handler is restored in finally.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            // the reader waits at its first log line until the user has left
            synchronized (ReflectionHelpers.<Object>getStaticField(DebugLog.class, "logBuffer")) {
                // While this block holds DebugLog's static logBuffer monitor, LoadStatusesTask
                // waits inside DebugLog.writeLog, and the activity is destroyed under it.
                drawer("Facebook");
                Host.idleUntil(() -> inCall("LoadStatusesTask.run", "DebugLog.writeLog"), 10000);
                assertTrue(inCall("LoadStatusesTask.run", "DebugLog.writeLog"));
                controller.pause().stop().destroy();
                Host.idle(100);
            }
            // After the monitor is released, waits until no thread is still in
            // LoadStatusesTask.run, so any crash it causes has already happened.
            Host.idleUntil(() -> !inCall("LoadStatusesTask.run"), 10000);
            Host.idle(300);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // An empty list means no uncaught exception reached the handler.
        assertEquals(List.of(), crashes);
    }
}
