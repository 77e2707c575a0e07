/*
 * Exercises the podcast screens of MainActivity as a user would reach them, under Robolectric with
 * the local test server and services set up by Host. start() opens the activity and waits until
 * the visible PodcastListFragment lists episodes. row() scrolls an episode's row into view, and
 * act() long-presses it and runs one action from the bar that opens. Results are checked three
 * ways: in the row views, in FeedItemStore by guid, and as files in the episodes directory. Files
 * are named after the episode title with each ':' replaced by '_', which is why tests pass such
 * names to episodeFile. The shared controller field means start() must run before any helper.
 */
package com.vallanor.android.dc.podcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.vallanor.android.dc.AppResources;
import com.vallanor.android.dc.MainActivity;
import com.vallanor.android.dc.R;
import com.vallanor.android.dc.ShowNotesActivity;
import com.vallanor.android.dc.adapter.DroidCatcherFeedItem;
import com.vallanor.android.dc.host.Host;
import com.vallanor.android.dc.util.Prefs;
import com.vallanor.android.dc.util.StoragePaths;
import com.vallanor.android.feed.FeedItemStore;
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

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The podcast jobs as a user reaches them: MainActivity opens on podcast feed 1 (with the live
 * stream header), fed by the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class PodcastJobsTest {
    /**
     * Application context, used for preferences, the item store and file paths that outlive the
     * activity.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Controller of the running activity; replaced on each start.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        Host.setUp(PlaybackService.class, DownloadService.class);
    }

    private MainActivity start(boolean tipSeen) {
        // Passing false leaves the tip unseen, so the activity opens with the tip dialog and the
        // drawer open.
        Prefs.putBoolean(app, "tip2", tipSeen);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        Host.idle(1000);
        // Waits until the list shows episodes, whether read from the store or fetched.
        Host.idleUntil(this::listed, 10000);
        return controller.get();
    }

    /**
     * Returns the first visible PodcastListFragment, or null while none is shown; listed() relies
     * on that null.
     */
    private PodcastListFragment list() {
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof PodcastListFragment && f.isVisible()) {
                return (PodcastListFragment) f;
            }
        }
        return null;
    }

    private void drawer(String title) {
        ListView d = controller.get().findViewById(R.id.left_drawer);
        for (int i = 0; i < d.getCount(); i++) {
            // Drawer rows are matched by any TextView inside them holding the title, since the
            // adapter items are not compared as strings here.
            if (has(d.getAdapter().getView(i, null, d), title)) {
                // Every matching row is clicked, with the row's own item id.
                d.performItemClick(null, i, d.getItemIdAtPosition(i));
            }
        }
        // Lets the fragment switch run before waiting for the new list to fill.
        Host.idle(800);
        Host.idleUntil(this::listed, 10000);
    }

    /** The list shown holds episodes (read from the store, else fetched). */
    private boolean listed() {
        return list() != null && !titles().isEmpty();
    }

    private int visibility(String title, int id) {
        return row(title).findViewById(id).getVisibility();
    }

    private static boolean has(View v, String text) {
        // contentEquals compares the title against the shown CharSequence, which need not be a
        // String.
        boolean found = v instanceof TextView && text.contentEquals(((TextView) v).getText());
        // Recurses through every child of a ViewGroup, so a match anywhere in the row counts.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            found |= has(((ViewGroup) v).getChildAt(i), text);
        }
        return found;
    }

    private List<String> titles() {
        List<String> out = new ArrayList<>();
        ListView lv = list().getListView();
        // Starts after the header views, so only episodes are listed.
        for (int i = lv.getHeaderViewsCount(); i < lv.getCount(); i++) {
            out.add(((DroidCatcherFeedItem) lv.getItemAtPosition(i)).getTitle());
        }
        return out;
    }

    /** The row of the episode with this title, laid out as on screen. */
    private View row(String title) {
        ListView lv = list().getListView();
        // Maps the title to its adapter position; a missing title gives index -1, one before the
        // first episode.
        int pos = titles().indexOf(title) + lv.getHeaderViewsCount();
        // Scrolling to the row makes the list lay it out, so its view exists as a child.
        lv.setSelection(pos);
        Host.idle(100);
        // Children are indexed from the first visible position, not from 0 of the adapter.
        return lv.getChildAt(pos - lv.getFirstVisiblePosition());
    }

    private String text(View row, int id) {
        TextView t = row.findViewById(id);
        return t.getVisibility() == View.VISIBLE ? String.valueOf(t.getText()) : null;
    }

    /** Long-presses the episode and picks an action of the bar that opens. */
    private Menu act(String title, int action) {
        ListView lv = list().getListView();
        View row = row(title);
        int pos = lv.getPositionForView(row);
        // Long-press with the row's real position and id, as a touch would give.
        lv.getOnItemLongClickListener().onItemLongClick(lv, row, pos, lv.getItemIdAtPosition(pos));
        // actionMode is a private field of the list fragment, read through reflection.
        ActionMode mode = ReflectionHelpers.getField(list(), "actionMode");
        // Fails early if the action is not offered for this episode's current state.
        assertTrue(mode.getMenu().findItem(action).isVisible());
        mode.getMenu().performIdentifierAction(action, 0);
        Host.idle(300);
        // Returns the bar's menu, so callers can reach submenus such as the share choices.
        return mode.getMenu();
    }

    private File episodeFile(String title) {
        // The name is used as given, so callers pass it with characters already replaced.
        return new File(StoragePaths.getEpisodesDirectory(app), title + ".mp3");
    }

    private DroidCatcherFeedItem stored(String guid) {
        // Reads the episode's stored state straight from FeedItemStore, bypassing the list.
        return FeedItemStore.findItemByGuid(app, guid);
    }

    @Test
    public void feedShowsEpisodesNewestFirstWithoutItemsLackingMedia() {
        start(true);
        assertEquals(List.of("Episode 4: Harbour lights", "Episode 3: Short cuts", "Episode 2: Bread and salt",
                "Episode 1: Welcome"), titles());
        View row = row("Episode 3: Short cuts");
        assertNotNull(text(row, AppResources.Id.date));
        assertEquals("A quick one about paths across the park.", text(row, AppResources.Id.description));
        assertEquals(5, FeedItemStore.loadItemsByTag(app, "feed1", "t").size());

        // with hide_summary the next list opened shows no description
        Prefs.putBoolean(app, "hide_summary", true);
        drawer("Extra Show");
        assertEquals(List.of("Talk 3: Rivers", "Talk 2: Bridges", "Talk 1: Maps"), titles());
        // With hide_summary on, the description view is hidden rather than left empty.
        assertNull(text(row("Talk 2: Bridges"), AppResources.Id.description));
    }

    @Test
    public void showingAStaleFeedOrSwipingFetchesAndKeepsPlayedState() {
        start(true);
        DroidCatcherFeedItem ep3 = stored("p1-e3");
        // Playback position is in milliseconds, so 5000 shows as 0:05 further down.
        ep3.setPlaybackPosition(5000);
        ep3.setArchived(true);
        FeedItemStore.saveItem(app, "feed1", "t", ep3);
        // The new episode exists only on the server until the feed is fetched again.
        Host.server().addEpisode("feed1", "p1-e5", "Episode 5: Fresh", "1:00", "Just out.", "short.mp3");

        // fetched under an hour ago: showing the feed again reads the database only
        drawer("Extra Show");
        drawer("Main Show");
        // Episode 4 is still first, so the new episode was not fetched.
        assertEquals("Episode 4: Harbour lights", titles().get(0));

        // A swipe fetches regardless of the last fetch time.
        list().onRefresh();
        Host.idle(1000);
        Host.idleUntil(() -> "Episode 5: Fresh".equals(titles().get(0)), 10000);
        assertEquals("Episode 5: Fresh", titles().get(0));
        // Five stored items plus the new one make six.
        assertEquals(6, FeedItemStore.loadItemsByTag(app, "feed1", "t").size());
        // The fetch kept the saved position: 5000 ms shows as 0:05 against the episode's 0:12.
        assertEquals("0:05 / 0:12", text(row("Episode 3: Short cuts"), AppResources.Id.playback_position));
        assertTrue(stored("p1-e3").isArchived());

        // over an hour old: showing the feed fetches it
        Host.server().addEpisode("feed1", "p1-e6", "Episode 6: Later", "1:00", "Later still.", "short.mp3");
        app.getSharedPreferences(Prefs.getPrefsName(app), 0).edit()
                .putLong("last_podcastfeed1", System.currentTimeMillis() - 3700000L).commit();
        drawer("Extra Show");
        drawer("Main Show");
        Host.idleUntil(() -> "Episode 6: Later".equals(titles().get(0)), 10000);
        assertEquals("Episode 6: Later", titles().get(0));
    }

    @Test
    public void longPressDownloadsPlaysCancelsAndDeletes() throws Exception {
        MainActivity activity = start(true);
        act("Episode 3: Short cuts", R.id.menu_download_item);
        Host.idle(1000);
        File ep3 = episodeFile("Episode 3_ Short cuts");
        // Waits for the file to reach its full size and for the row's downloaded icon to show.
        Host.idleUntil(() -> ep3.length() == 12024 && visibility("Episode 3: Short cuts", android.R.id.icon1) == View.VISIBLE, 10000);
        assertEquals(12024, ep3.length());
        assertEquals(View.VISIBLE, row("Episode 3: Short cuts").findViewById(android.R.id.icon1).getVisibility());

        act("Episode 3: Short cuts", R.id.menu_delete_item);
        assertFalse(ep3.exists());
        // After delete the icon is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, row("Episode 3: Short cuts").findViewById(android.R.id.icon1).getVisibility());

        // download and play: the finished download is handed to the player
        act("Episode 4: Harbour lights", R.id.menu_launch_item);
        Host.idle(1500);
        Host.idleUntil(() -> episodeFile("Episode 4_ Harbour lights").exists()
                && ReflectionHelpers.getField(Host.service(PlaybackService.class), "currentItem") != null, 10000);
        assertTrue(episodeFile("Episode 4_ Harbour lights").exists());
        PlaybackService player = Host.service(PlaybackService.class);
        assertEquals("p1-e4", ((DroidCatcherFeedItem) ReflectionHelpers.getField(player, "currentItem")).getGuid());

        // cancel while the media still arrives
        Host.server().bytesPerSecond = 5000;
        act("Episode 2: Bread and salt", R.id.menu_download_item);
        Host.idle(500);
        // The row's progress view shows once the download is under way.
        Host.idleUntil(() -> visibility("Episode 2: Bread and salt", android.R.id.progress) == View.VISIBLE, 5000);
        act("Episode 2: Bread and salt", R.id.menu_cancel_download);
        // Reset to 0 once the cancel has been sent.
        Host.server().bytesPerSecond = 0;
        Host.idle(1000);
        Host.idleUntil(() -> visibility("Episode 2: Bread and salt", android.R.id.progress) == View.GONE, 10000);
        // A cancelled download leaves no episode file, and its progress view goes GONE.
        assertFalse(episodeFile("Episode 2_ Bread and salt").exists());
        assertEquals(View.GONE, row("Episode 2: Bread and salt").findViewById(android.R.id.progress).getVisibility());
    }

    @Test
    public void longPressSharesShowsNotesAndMarks() throws Exception {
        MainActivity activity = start(true);
        // share: the chooser lists the apps that take a text
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        // One activity that takes plain-text sends is registered, so the share submenu has an
        // entry to pick.
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "org.example.mail";
        mail.activityInfo.name = "org.example.mail.Compose";
        mail.activityInfo.applicationInfo = new ApplicationInfo();
        mail.activityInfo.applicationInfo.packageName = "org.example.mail";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(send, mail);
        SubMenu choices = act("Episode 2: Bread and salt", R.id.menu_share_item)
                .findItem(R.id.menu_share_item).getSubMenu();
        // Picking the first choice starts the send intent for that app.
        choices.performIdentifierAction(choices.getItem(0).getItemId(), 0);
        Intent shared = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        // The shared text is a fixed lead-in followed by the episode's link on the server.
        assertEquals("You might like this: " + Host.server().BASE + "/podcast/feed1/p1-e2",
                shared.getStringExtra(Intent.EXTRA_TEXT));

        act("Episode 2: Bread and salt", R.id.menu_show_notes);
        Intent notes = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowNotesActivity.class.getName(), notes.getComponent().getClassName());
        // ShowNotesActivity is built from the very intent the action started, so the check covers
        // what the intent carries.
        ShowNotesActivity shown = Robolectric.buildActivity(ShowNotesActivity.class, notes).setup().get();
        assertTrue(Host.texts(shown.getWindow().getDecorView()).containsAll(List.of("Episode 2: Bread and salt",
                "How the old bakery on the square kept going.")));

        act("Episode 2: Bread and salt", R.id.menu_mark_completed);
        // Mark and unmark set and clear the archived flag in the store.
        assertTrue(stored("p1-e2").isArchived());
        act("Episode 2: Bread and salt", R.id.menu_unmark_completed);
        assertFalse(stored("p1-e2").isArchived());

        // reset, offered for a downloaded episode with a saved position
        File ep2 = episodeFile("Episode 2_ Bread and salt");
        // The episodes directory may not exist yet, so it is created before the file is written.
        ep2.getParentFile().mkdirs();
        // Ten bytes are enough for the episode to count as downloaded.
        Files.write(ep2.toPath(), new byte[10]);
        DroidCatcherFeedItem saved = stored("p1-e2");
        saved.setPlaybackPosition(5000);
        FeedItemStore.saveItem(app, "feed1", "t", saved);
        // Reloads the list, so the row picks up the position saved to the store.
        list().reload(-1, false);
        Host.idle(500);
        // 5000 ms shows as 0:05 against the episode's 0:40.
        Host.idleUntil(() -> "0:05 / 0:40".equals(text(row("Episode 2: Bread and salt"), AppResources.Id.playback_position)), 10000);
        assertEquals("0:05 / 0:40", text(row("Episode 2: Bread and salt"), AppResources.Id.playback_position));
        act("Episode 2: Bread and salt", R.id.menu_reset);
        assertEquals(0, stored("p1-e2").getPlaybackPosition());
        // After reset the position text is visible but empty, and the stored position is 0.
        assertEquals("", text(row("Episode 2: Bread and salt"), AppResources.Id.playback_position));
    }

    private void menuAndConfirm(int item) {
        Toolbar bar = controller.get().findViewById(R.id.toolbar);
        // The toolbar menu must handle the item; its confirmation dialog is then accepted.
        assertTrue(bar.getMenu().performIdentifierAction(item, 0));
        Host.idle(300);
        ((AlertDialog) Host.topDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle(500);
    }

    @Test
    public void optionsMenuDeletesPlayedThenAllDownloadsKeepingPartialOnes() throws Exception {
        start(true);
        DroidCatcherFeedItem ep4 = stored("p1-e4");
        // The archived flag makes episode 4 count as played for the delete below.
        ep4.setArchived(true);
        FeedItemStore.saveItem(app, "feed1", "t", ep4);
        File played = episodeFile("Episode 4_ Harbour lights");
        File unplayed = episodeFile("Episode 3_ Short cuts");
        // A file that matches no episode in the feed.
        File stray = episodeFile("Gone from the feed");
        // The tmp_ prefix marks a download still in progress.
        File partial = episodeFile("tmp_Episode 2_ Bread and salt");
        played.getParentFile().mkdirs();
        for (File f : new File[] {played, unplayed, stray, partial}) {
            Files.write(f.toPath(), new byte[10]);
        }

        // Delete-old removes the played episode's file and the stray file, and keeps the unplayed
        // and the partial ones.
        menuAndConfirm(R.id.menu_delete_old);
        assertFalse(played.exists());
        assertFalse(stray.exists());
        assertTrue(unplayed.exists());
        assertTrue(partial.exists());

        // Delete-all removes the unplayed file too, yet the partial download survives both
        // deletes.
        menuAndConfirm(R.id.menu_delete_all);
        assertFalse(unplayed.exists());
        assertTrue(partial.exists());
        assertEquals(View.INVISIBLE, row("Episode 3: Short cuts").findViewById(android.R.id.icon1).getVisibility());
    }

    @Test
    public void progressShowsWhileDownloadingAndAgainWhenTheListComesBack() {
        start(true);
        Host.server().bytesPerSecond = 5000;
        act("Episode 2: Bread and salt", R.id.menu_download_item);
        Host.idle(2000);
        Host.idleUntil(() -> String.valueOf(text(row("Episode 2: Bread and salt"), AppResources.Id.download_percentage))
                .matches("[1-9][0-9]%"), 3000);
        String percent = text(row("Episode 2: Bread and salt"), AppResources.Id.download_percentage);
        assertTrue(percent, percent.matches("[1-9][0-9]%"));

        // Leaving and returning rebuilds the list, which must show the running download's progress
        // again.
        drawer("Extra Show");
        drawer("Main Show");
        assertEquals(View.VISIBLE, row("Episode 2: Bread and salt").findViewById(android.R.id.progress).getVisibility());
        Host.server().bytesPerSecond = 0;
        Host.idle(1000);
        // With the throttle lifted the download completes and the downloaded icon shows.
        Host.idleUntil(() -> visibility("Episode 2: Bread and salt", android.R.id.icon1) == View.VISIBLE, 10000);
        assertEquals(View.VISIBLE, row("Episode 2: Bread and salt").findViewById(android.R.id.icon1).getVisibility());
    }

    @Test
    public void episodeNowPlayingIsMarked() {
        start(true);
        ListView lv = list().getListView();
        View row = row("Episode 3: Short cuts");
        int pos = lv.getPositionForView(row);
        // A tap on the row starts playback of that episode.
        lv.performItemClick(row, pos, lv.getItemIdAtPosition(pos));
        Host.idle(1000);
        // Back returns from the screen the tap opened to the list.
        controller.get().onBackPressed();
        Host.idle(500);
        // The title of the episode now playing takes this colour; the assertions check it, and
        // only it.
        int active = app.getResources().getColor(R.color.dc_holo_orange_light);
        assertEquals(active, ((TextView) row("Episode 3: Short cuts").findViewById(AppResources.Id.title)).getCurrentTextColor());
        assertFalse(active == ((TextView) row("Episode 4: Harbour lights").findViewById(AppResources.Id.title)).getCurrentTextColor());
    }

    @Test
    public void tipShowsOnceWithTheDrawerOpen() {
        MainActivity activity = start(false);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Unseen tip: the drawer is open with the tip dialog over it.
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        AlertDialog tip = (AlertDialog) Host.topDialog();
        assertTrue(Host.texts(tip.getWindow().getDecorView()).contains(app.getString(R.string.tip2)));
        tip.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle(1500);
        drawer.computeScroll(); // one drawn frame ends the slide (the host draws none)
        Host.idle(100);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        drawer("Extra Show");
        // After the tip was accepted once, opening another list brings up no dialog.
        assertNull(Host.topDialog());
    }

    @Test
    public void hourlyPollNotifiesReloadsAndDownloadsNewEpisodes() {
        // Both preferences must be on for the poll to notify and download.
        Prefs.putBoolean(app, "notify_new_episode", true);
        Prefs.putBoolean(app, "auto_download", true);
        start(true);
        Host.server().addEpisode("feed1", "p1-e5", "Episode 5: Fresh", "1:00", "Just out.", "short.mp3");
        // Fires the scheduled poll alarm; true means an alarm was pending.
        assertTrue(Host.fireNextAlarm());
        Host.idle(1500);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits for all three effects of one poll: the notification, the reloaded list and the
        // full-size download.
        Host.idleUntil(() -> shadowOf(nm).getNotification(AppResources.Id.notification_new_episode) != null
                && "Episode 5: Fresh".equals(titles().get(0)) && episodeFile("Episode 5_ Fresh").length() == 12024, 10000);
        Notification note = shadowOf(nm).getNotification(AppResources.Id.notification_new_episode);
        assertEquals("Episode 5: Fresh", String.valueOf(note.tickerText));
        // The notification opens MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(note.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals("Episode 5: Fresh", titles().get(0));
        assertEquals(12024, episodeFile("Episode 5_ Fresh").length());

        // Wi-Fi only, on a mobile network: notified, not downloaded
        Prefs.putBoolean(app, "download_wifi_only", true);
        Host.server().addEpisode("feed2", "p2-e4", "Talk 4: Roads", "1:00", "Old roads.", "short.mp3");
        assertTrue(Host.fireNextAlarm());
        Host.idle(1500);
        Host.idleUntil(() -> "Talk 4: Roads".equals(String.valueOf(
                shadowOf(nm).getNotification(AppResources.Id.notification_new_episode).tickerText)), 10000);
        assertEquals("Talk 4: Roads", String.valueOf(shadowOf(nm).getNotification(AppResources.Id.notification_new_episode).tickerText));
        // The episode was notified but not downloaded, because the download is held back on a
        // mobile network.
        assertFalse(episodeFile("Talk 4_ Roads").exists());
    }

    @Test
    public void rowRecycledFromAnEpisodeWithoutNotesShowsTheNextOnesDescription() {
        // Episode with an empty description, added before start so the first list shows it.
        Host.server().addEpisode("feed1", "p1-e5", "Episode 5: No notes", "1:00", "", "short.mp3");
        start(true);
        ListView lv = list().getListView();
        View bare = row("Episode 5: No notes");
        // With no notes, the description view is hidden.
        assertNull(text(bare, AppResources.Id.description));
        // the list hands the same row view to the next episode
        View reused = lv.getAdapter().getView(titles().indexOf("Episode 4: Harbour lights") + lv.getHeaderViewsCount(), bare, lv);
        // Reusing the row for an episode with notes must make the description visible again, not
        // leave it hidden.
        assertEquals("Boats, beacons and the night shift at the harbour.", text(reused, AppResources.Id.description));
    }
}
