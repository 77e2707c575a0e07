/*
 * Drives MainActivity's news feed screens end to end under Robolectric, against the local test
 * server reached through Host. start() builds the activity and waits for the remote config that
 * holds each feed's URL and type. drawer() then picks a drawer row and waits for the visible
 * FeedFragment to list items, and rowTexts and drawerRows read the screen back as plain strings.
 * fetches counts the requests the server has logged, which shows when a feed was fetched and when
 * it was only read from the store. The controller field is shared by all helpers, so start() must
 * run before any of them and again after each destroy.
 */
package com.vallanor.android.dc.newsfeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.view.ActionMode;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.webkit.WebView;

import com.vallanor.android.billing.BillingResult;
import com.vallanor.android.billing.Purchase;
import com.vallanor.android.dc.MainActivity;
import com.vallanor.android.dc.R;
import com.vallanor.android.dc.host.Host;
import com.vallanor.android.dc.util.Prefs;
import com.vallanor.android.dc.util.WebViewFragment;
import com.vallanor.android.http.download.DownloadService;
import com.vallanor.android.service.PlaybackService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The news feed jobs from MainActivity's drawer, fed by the stand-in server's news feeds. */
@RunWith(RobolectricTestRunner.class)
public class NewsJobsTest {
    /**
     * Application context, used for the preferences and stored items that outlive each activity
     * instance.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Controller of the activity currently running; start() replaces it, so helpers always act on
     * the newest instance.
     */
    private ActivityController<MainActivity> controller;
    /**
     * Number of start() calls so far in this test, so the config wait expects exactly one fetch
     * per start; without it a restart would pass at once on the earlier fetch.
     */
    private int starts;

    @Before
    public void setUp() {
        Host.setUp(PlaybackService.class, DownloadService.class);
        // Marks the tip as already seen, so no tip dialog opens over the drawer.
        Prefs.putBoolean(app, "tip2", true);
    }

    private MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Lets queued startup work run before waiting on the config fetch.
        Host.idle(500);
        // the remote config each start fetches is stored
        starts++;
        // Waits for both the request and a key saved from its answer, so the feed URLs are
        // readable before any feed is shown.
        Host.idleUntil(() -> fetches("/www.app-config.example/ajconfig.json") == starts
                && app.getSharedPreferences("AppConfig", 0).contains("NEWSFEED5_OPTS"), 10000);
        return controller.get();
    }

    /** Opens the drawer (which refreshes the counts) and returns its rows as "title count". */
    private List<String> drawerRows() {
        ListView d = controller.get().findViewById(R.id.left_drawer);
        ((DrawerLayout) controller.get().findViewById(R.id.drawer_layout)).openDrawer(d, false);
        // Gives the count refresh started by opening the drawer time to finish before the rows are
        // read.
        Host.idle(100);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < d.getCount(); i++) {
            // A fresh view (null convertView) is built for each row, so it shows the counts as
            // they are now.
            View row = d.getAdapter().getView(i, null, d);
            TextView count = row.findViewById(R.id.unread_count);
            rows.add(((TextView) row.findViewById(R.id.navigation_text)).getText()
                    + (count.getVisibility() == View.VISIBLE ? " " + count.getText() : ""));
        }
        return rows;
    }

    private FeedFragment drawer(String title) {
        ListView d = controller.get().findViewById(R.id.left_drawer);
        for (int i = 0; i < d.getCount(); i++) {
            // Drawer adapter items are the row titles, so they compare directly with the title
            // asked for.
            if (title.equals(d.getAdapter().getItem(i))) {
                d.performItemClick(null, i, i);
            }
        }
        // the drawer slides shut (no frames are drawn here to move it)
        ((DrawerLayout) controller.get().findViewById(R.id.drawer_layout)).closeDrawer(d, false);
        // Lets the fragment transaction from the click run.
        Host.idle(700);
        // its items shown (fetched the first time)
        Host.idleUntil(() -> shown() != null && shown().getListView().getChildCount() > 0, 10000);
        return shown();
    }

    /**
     * Returns the first visible FeedFragment, or null while none is attached and shown, which the
     * wait in drawer() relies on.
     */
    private FeedFragment shown() {
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof FeedFragment && f.isVisible()) {
                return (FeedFragment) f;
            }
        }
        return null;
    }

    /**
     * Reads only child views that are laid out, that is the rows on screen, each as "title | date
     * | category".
     */
    private static List<String> rowTexts(FeedFragment f) {
        List<String> out = new ArrayList<>();
        ListView lv = f.getListView();
        for (int i = 0; i < lv.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) lv.getChildAt(i);
            out.add(((TextView) row.findViewById(R.id.title)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.date)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.category)).getText());
        }
        return out;
    }

    private int fetches(String path) {
        int n = 0;
        // Iterates over a copy, so requests recorded by the server while the loop runs do not
        // disturb it.
        for (String r : new ArrayList<>(Host.server().requests)) {
            // Counts only exact "GET path" entries; other methods or paths do not match.
            n += r.equals("GET " + path) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void newsFeedIsFetchedShownNewestFirstAndCountedInTheDrawer() {
        start();
        assertTrue(drawerRows().contains("News"));
        // the remote config fetched at start keeps the feeds' URLs and types
        assertEquals("atom", app.getSharedPreferences("AppConfig", 0).getString("NEWSFEED2_OPTS", null));

        FeedFragment news = drawer("News");

        // The first showing of a feed fetches it exactly once.
        assertEquals(1, fetches("/news/feed1.xml"));
        List<String> rows = rowTexts(news);
        assertEquals("Market moves to the square | 3 hours ago | Town", rows.get(0));
        // The relative date of this item can fall on either side of a day boundary depending on
        // when the test runs, so both wordings are accepted.
        assertTrue(rows.get(1).matches("Storm warning lifted \\| (Yesterday|2 days ago) \\| Weather"));
        assertEquals("Rowing club wins the cup | 2 days ago | Sport", rows.get(2));
        assertEquals("News", ((Toolbar) controller.get().findViewById(R.id.toolbar)).getTitle());
        // All three items start unread, so the drawer badge reads 3.
        assertTrue(drawerRows().contains("News 3"));

        // Atom feed 2 the same way
        FeedFragment blog = drawer("Blog");
        assertEquals(1, fetches("/news/feed2.atom"));
        assertEquals("Library opens late | 5 hours ago | Culture", rowTexts(blog).get(0));
        // List items are NewsItem objects, so the link opened on a tap can be read straight from
        // the adapter.
        assertEquals("https://news.example/2/203", ((NewsItem) blog.getListView().getItemAtPosition(0)).getLink());

        // a swipe fetches again; a new start counts the stored items and, within the hour, fetches nothing
        blog.onRefresh();
        Host.idle(1000);
        // Waits for the second request, the one the swipe started.
        Host.idleUntil(() -> fetches("/news/feed2.atom") == 2, 10000);
        assertEquals(2, fetches("/news/feed2.atom"));
        controller.pause().stop().destroy();
        start();
        // After the restart both counts come from the items stored earlier.
        assertTrue(drawerRows().containsAll(List.of("News 3", "Blog 3")));
        drawer("News");
        // Still one request for feed 1, so showing it again after the restart read the store only.
        assertEquals(1, fetches("/news/feed1.xml"));
    }

    @Test
    public void openingMarkingAndSharingItemsAreKept() {
        start();
        FeedFragment news = drawer("News");
        ListView lv = news.getListView();

        // long-press: share the item, mark it read, then mark it unread again
        lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(1), 1, 1);
        // actionMode is a private field of FeedFragment, read through reflection to reach the
        // bar's menu.
        ActionMode mode = ReflectionHelpers.getField(news, "actionMode");
        Intent sent = Host.shareIntent(mode.getMenu().findItem(R.id.menu_share_item));
        assertEquals("Storm warning lifted", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("https://news.example/1/102"));
        assertTrue(mode.getMenu().findItem(R.id.menu_mark_completed).isVisible());
        ((MenuBuilder) mode.getMenu()).performIdentifierAction(R.id.menu_mark_completed, 0);
        assertTrue(((NewsItem) lv.getItemAtPosition(1)).isRead());
        lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(1), 1, 1);
        mode = ReflectionHelpers.getField(news, "actionMode");
        assertTrue(mode.getMenu().findItem(R.id.menu_unmark_completed).isVisible());
        ((MenuBuilder) mode.getMenu()).performIdentifierAction(R.id.menu_unmark_completed, 0);
        assertFalse(((NewsItem) lv.getItemAtPosition(1)).isRead());

        // options menu: all read, all unread
        shadowOf(controller.get()).clickMenuItem(R.id.menu_mark_all_read);
        // Mark-all-read brings the unread count to 0, and mark-all-unread brings it back to all 3
        // items.
        assertEquals(0, news.countUnread());
        shadowOf(controller.get()).clickMenuItem(R.id.menu_mark_all_unread);
        assertEquals(3, news.countUnread());

        // a tap marks the item read and opens its link in the in-app web view
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        Host.idle(300);
        // The web view fragment is found by its "webview_mode" tag.
        Fragment web = controller.get().getSupportFragmentManager().findFragmentByTag("webview_mode");
        assertTrue(web.isVisible());
        assertEquals("https://news.example/1/103", shadowOf((WebView) web.getView().findViewById(R.id.webview)).getLastLoadedUrl());
        // The tap left one of the three items read, so the badge drops to 2.
        assertTrue(drawerRows().contains("News 2"));

        // the read mark outlives the activity
        controller.pause().stop().destroy();
        Host.idle(300);
        // the stop stores the items on a thread of its own
        Host.idleUntil(() -> NewsItemStore.countUnread(app, "DroidCatcher", "news1") == 2, 10000);
        start();
        // The restarted activity reads the read mark back from the store, so the badge is still 2.
        assertTrue(drawerRows().contains("News 2"));

        // with use_external_browser the link goes to the browser
        Prefs.putBoolean(app, "use_external_browser", true);
        news = drawer("News");
        news.getListView().performItemClick(news.getListView().getChildAt(1), 1, 1);
        // With the preference on, the tap starts an ACTION_VIEW activity with the item's link
        // instead of showing the web view fragment.
        Intent browser = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://news.example/1/102", browser.getDataString());
    }

    @Test
    public void webViewShowsLoadProgressSharesTheUrlAndStepsBackThroughItsHistory() {
        MainActivity activity = start();
        drawer("News").getListView().performItemClick(null, 0, 0);
        Host.idle(300);
        WebViewFragment web = (WebViewFragment) activity.getSupportFragmentManager().findFragmentByTag("webview_mode");
        WebView view = web.getView().findViewById(R.id.webview);
        ShadowWebView page = shadowOf(view);
        // progressBar is a private field of MainActivity, read through reflection.
        ProgressBar bar = ReflectionHelpers.getField(activity, "progressBar");

        // the device's web engine loading the page
        page.getWebViewClient().onPageStarted(view, page.getLastLoadedUrl(), null);
        page.getWebChromeClient().onProgressChanged(view, 40);
        // While a page loads the bar is attached directly to the window's decor view, showing the
        // reported progress.
        assertTrue(bar.getParent() == activity.getWindow().getDecorView());
        assertEquals(40, bar.getProgress());
        page.getWebViewClient().onPageFinished(view, page.getLastLoadedUrl());
        // When the page finishes, the bar is detached from the window.
        assertNull(bar.getParent());

        // share menu
        Intent sent = Host.shareIntent(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_share_web));
        // Sharing from the web view sends the URL currently loaded.
        assertEquals("https://news.example/1/103", sent.getStringExtra(Intent.EXTRA_TEXT));

        // back: first the page history, then the list
        view.loadUrl("https://news.example/1/102");
        // Two history entries let the view report that it can go back.
        page.pushEntryToHistory("https://news.example/1/103");
        page.pushEntryToHistory("https://news.example/1/102");
        // The first back press steps back in the page history, so the web view stays shown.
        activity.onBackPressed();
        Host.idle(100);
        assertTrue(web.isVisible());
        assertEquals(1, page.getGoBackInvocations());
        // With no history left, the next back press leaves the web view and returns to the list.
        page.setCanGoBack(false);
        activity.onBackPressed();
        Host.idle(300);
        assertFalse(web.isVisible());
    }

    @Test
    public void nativeAdsAreAskedForOnlyWhileNotPurchasedAndNeverFill() throws Exception {
        Prefs.putBoolean(app, "debug_mode_enabled", true);
        MainActivity activity = start();
        FeedFragment news = drawer("News");
        // Three rows for three items: no ad rows were added to the adapter.
        assertEquals(3, news.getListAdapter().getCount());
        // Two failed ad requests were logged while ads were still allowed.
        assertEquals(2, adErrors());

        // purchaseListener is a private field of MainActivity; calling it with a successful
        // purchase of the upgrade product unlocks the ad-free state.
        ReflectionHelpers.<com.vallanor.android.billing.BillingHelper.PurchaseFinishedListener>getField(activity, "purchaseListener")
                .onPurchaseFinished(new BillingResult(0, "OK"), new Purchase("inapp", "{\"productId\":\"ad_free_upgrade\"}", ""));
        news.onRefresh();
        Host.idle(1000);
        // After the purchase a refresh adds no ad rows, and the error count stays at 2, so no
        // further ad requests were made.
        assertEquals(3, news.getListAdapter().getCount());
        assertEquals(2, adErrors());
    }

    /**
     * Counts error-level log lines that carry the ad failure message.
     */
    private static int adErrors() {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            n += item.type == Log.ERROR && item.msg.contains("FAN native ad") ? 1 : 0;
        }
        return n;
    }

    @Test
    public void aFeedThatCannotBeFetchedLeavesTheStoredItemsAndStopsTheSpinner() {
        start();
        drawer("News");
        controller.pause().stop().destroy();
        // The restart shows feed 1 from the three items already stored.
        start();
        // Points feed 1 at a path the server has no answer for.
        app.getSharedPreferences("AppConfig", 0).edit().putString("NEWSFEED1_URL", "http://127.0.0.1:8642/news/gone.xml").commit();
        // Removes the last-fetched time, so showing the feed fetches again instead of waiting out
        // the hour.
        app.getSharedPreferences(Prefs.getPrefsName(app), 0).edit().remove("newsfeed_last_fetched_news1").commit();

        FeedFragment news = drawer("News");
        // Waits for both the failed request and the spinner stopping, so the assertions below see
        // the final state.
        Host.idleUntil(() -> fetches("/news/gone.xml") == 1
                && !((SwipeRefreshLayout) news.getView().findViewById(R.id.swipe_container)).isRefreshing(), 10000);

        assertEquals(1, fetches("/news/gone.xml"));
        // The failed fetch leaves the three stored items in place.
        assertEquals(3, news.getListView().getCount());
        assertFalse(((SwipeRefreshLayout) news.getView().findViewById(R.id.swipe_container)).isRefreshing());
    }

    @Test
    public void htmlInATitleLosesItsTagsAndKeepsItsText() {
        start();
        // Switches feed 1 to a document whose item title contains HTML.
        app.getSharedPreferences("AppConfig", 0).edit().putString("NEWSFEED1_URL", "http://127.0.0.1:8642/news/feed3.xml").commit();

        FeedFragment news = drawer("News");

        assertEquals(1, fetches("/news/feed3.xml"));
        // trim removes whitespace around the row text left after the tags are stripped.
        assertEquals("Bridge reopens today, see the map | 1 hour ago | Town", rowTexts(news).get(0).trim());
    }

    @Test
    public void feedTypeStringPicksRssFirstThenAtom() {
        // rss wins whenever it appears, whatever its position in the string.
        assertEquals("rss", new FeedTypes("rss|atom").getType());
        assertEquals("rss", new FeedTypes("atom|rss").getType());
        assertEquals("atom", new FeedTypes("atom").getType());
        // A string naming no known type gives null.
        assertNull(new FeedTypes("json").getType());
    }
}
