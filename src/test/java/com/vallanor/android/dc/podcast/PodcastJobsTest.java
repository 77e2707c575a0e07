package com.vallanor.android.dc.podcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.view.ActionMode;
import android.view.View;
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
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        Host.setUp(PlaybackService.class, DownloadService.class);
    }

    private MainActivity start(boolean tipSeen) {
        Prefs.putBoolean(app, "tip2", tipSeen);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        Host.idle(1500);
        return controller.get();
    }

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
            if (has(d.getAdapter().getView(i, null, d), title)) {
                d.performItemClick(null, i, d.getItemIdAtPosition(i));
            }
        }
        Host.idle(1500);
    }

    private static boolean has(View v, String text) {
        boolean found = v instanceof TextView && text.contentEquals(((TextView) v).getText());
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            found |= has(((android.view.ViewGroup) v).getChildAt(i), text);
        }
        return found;
    }

    private List<String> titles() {
        List<String> out = new ArrayList<>();
        ListView lv = list().getListView();
        for (int i = lv.getHeaderViewsCount(); i < lv.getCount(); i++) {
            out.add(((DroidCatcherFeedItem) lv.getItemAtPosition(i)).getTitle());
        }
        return out;
    }

    /** The row of the episode with this title, laid out as on screen. */
    private View row(String title) {
        ListView lv = list().getListView();
        int pos = titles().indexOf(title) + lv.getHeaderViewsCount();
        lv.setSelection(pos);
        Host.idle(100);
        return lv.getChildAt(pos - lv.getFirstVisiblePosition());
    }

    private String text(View row, int id) {
        TextView t = row.findViewById(id);
        return t.getVisibility() == View.VISIBLE ? String.valueOf(t.getText()) : null;
    }

    /** Long-presses the episode and picks an action of the bar that opens. */
    private void act(String title, int action) {
        ListView lv = list().getListView();
        View row = row(title);
        int pos = lv.getPositionForView(row);
        lv.getOnItemLongClickListener().onItemLongClick(lv, row, pos, lv.getItemIdAtPosition(pos));
        ActionMode mode = ReflectionHelpers.getField(list(), "actionMode");
        assertTrue(mode.getMenu().findItem(action).isVisible());
        mode.getMenu().performIdentifierAction(action, 0);
        Host.idle(300);
    }

    private File episodeFile(String title) {
        return new File(StoragePaths.getEpisodesDirectory(app), title + ".mp3");
    }

    private DroidCatcherFeedItem stored(String guid) {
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
        assertNull(text(row("Talk 2: Bridges"), AppResources.Id.description));
    }

    @Test
    public void showingAStaleFeedOrSwipingFetchesAndKeepsPlayedState() {
        start(true);
        DroidCatcherFeedItem ep3 = stored("p1-e3");
        ep3.setDownloadedBytes(5000);
        ep3.setArchived(true);
        FeedItemStore.saveItem(app, "feed1", "t", ep3);
        Host.server().addEpisode("feed1", "p1-e5", "Episode 5: Fresh", "1:00", "Just out.", "short.mp3");

        // fetched under an hour ago: showing the feed again reads the database only
        drawer("Extra Show");
        drawer("Main Show");
        assertEquals("Episode 4: Harbour lights", titles().get(0));

        list().onRefresh();
        Host.idle(1500);
        assertEquals("Episode 5: Fresh", titles().get(0));
        assertEquals(6, FeedItemStore.loadItemsByTag(app, "feed1", "t").size());
        assertEquals("0:05 / 0:12", text(row("Episode 3: Short cuts"), AppResources.Id.playback_position));
        assertTrue(stored("p1-e3").isArchived());

        // over an hour old: showing the feed fetches it
        Host.server().addEpisode("feed1", "p1-e6", "Episode 6: Later", "1:00", "Later still.", "short.mp3");
        app.getSharedPreferences(Prefs.getPrefsName(app), 0).edit()
                .putLong("last_podcastfeed1", System.currentTimeMillis() - 3700000L).commit();
        drawer("Extra Show");
        drawer("Main Show");
        assertEquals("Episode 6: Later", titles().get(0));
    }
}
