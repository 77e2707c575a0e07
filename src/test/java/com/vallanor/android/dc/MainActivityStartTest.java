/*
 * Starts MainActivity against Host's local server and checks the first screen. It looks at the
 * manifest theme, the action bar, the drawer entries in order, and a PodcastListFragment in the
 * container showing an episode of the first feed. It also checks that both service fields are set
 * once binding has run during idling.
 */
package com.vallanor.android.dc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.vallanor.android.dc.host.Host;
import com.vallanor.android.dc.podcast.PodcastListFragment;
import com.vallanor.android.http.download.DownloadService;
import com.vallanor.android.service.PlaybackService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The program's start: theme, drawer, first podcast list and the two bound services. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

    @Test
    public void startShowsDrawerAndFirstPodcastListWithServicesBound() {
        Host.setUp(PlaybackService.class, DownloadService.class);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.idle(1000);
        Fragment list = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The list fills from a background feed load, so the test waits up to 10 s for an episode
        // title to appear in its view tree before checking anything.
        Host.idleUntil(() -> Host.texts(list.getView()).contains("Episode 4: Harbour lights"), 10000);

        // The theme is read from the application info, so this checks the application-level theme
        // rather than one set on the activity.
        assertEquals(R.style.DroidCatcherTheme, activity.getApplicationInfo().theme);
        assertNotNull(activity.getSupportActionBar());

        ListAdapter drawer = ((ListView) activity.findViewById(R.id.left_drawer)).getAdapter();
        List<Object> titles = new ArrayList<>();
        for (int i = 0; i < drawer.getCount(); i++) {
            titles.add(drawer.getItem(i));
        }
        // Items are compared as objects in order, so the adapter must hold exactly these strings
        // in this sequence.
        assertEquals(Arrays.asList("Main Show", "Extra Show", "News", "Blog", "Videos", "Twitter", "Facebook"), titles);

        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(shown instanceof PodcastListFragment);
        assertTrue(Host.texts(shown.getView()).contains("Episode 4: Harbour lights"));

        // The fields are private, hence reflection. Non-null means the service connections were
        // delivered during idling.
        assertNotNull(ReflectionHelpers.getField(activity, "playbackService"));
        assertNotNull(ReflectionHelpers.getField(activity, "downloadService"));
    }
}
