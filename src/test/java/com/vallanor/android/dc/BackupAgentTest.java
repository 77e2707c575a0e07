/*
 * Runs a backup and restore round trip of stored feed items through DroidCatcherBackupAgent. The
 * first MainActivity start fetches the first podcast feed into FeedItemStore, and one item is then
 * archived. A backup writes one entity per item, the database and settings are wiped, and a
 * restore replays the entities. A second start fetches the feed again, and the test checks every
 * item is filed under the feed with only the listened one archived.
 */
package com.vallanor.android.dc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.backup.BackupDataOutput;
import android.content.Intent;
import android.os.ParcelFileDescriptor;

import com.vallanor.android.dc.adapter.DroidCatcherFeedItem;
import com.vallanor.android.dc.host.Host;
import com.vallanor.android.dc.util.Prefs;
import com.vallanor.android.feed.FeedItemStore;
import com.vallanor.android.http.download.DownloadService;
import com.vallanor.android.service.PlaybackService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.BackupAgentController;
import org.robolectric.shadows.BackupDataEntity;
import org.robolectric.shadows.BackupDataInputBuilder;
import org.robolectric.shadows.BackupDataOutputFactory;

import java.io.File;
import java.util.List;

/**
 * The backup agent as Android runs it: a backup writes the stored feed items, a restore into a
 * fresh install brings them back, and the next start files them under their feeds again.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupAgentTest {

    @Test
    public void backupWritesTheFeedItemsAndRestoreBringsThemBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Host.setUp(PlaybackService.class, DownloadService.class);
        Prefs.putBoolean(app, "tip2", true);
        Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        Host.idle(1000);
        String feed = app.getString(R.string.config_podcast_feed_1_key);
        // The feed fetch runs in the background. fetched() turns true once the feed's last-fetch
        // time is stored, within at most 10 s.
        Host.idleUntil(() -> fetched(app, feed), 10000);
        List<DroidCatcherFeedItem> stored = FeedItemStore.loadItemsByTag(app, feed);
        assertFalse(stored.isEmpty());
        // one episode listened to: state the feed itself does not carry
        DroidCatcherFeedItem heard = stored.get(0);
        heard.setArchived(true);
        FeedItemStore.updateItem(app, "test", heard);

        DroidCatcherBackupAgent agent = BackupAgentController.of(new DroidCatcherBackupAgent()).create().get();
        BackupDataOutput out = BackupDataOutputFactory.newInstance();
        // state() creates the files the agent reads its old state from and writes its new state
        // to.
        agent.onBackup(state(app, "old"), out, state(app, "new"));
        List<BackupDataEntity> entities = shadowOf(out).getEntities();
        // The backup must write exactly one entity per stored item.
        assertEquals(stored.size(), entities.size());

        // a fresh install: no database and no settings, then Android restores
        app.deleteDatabase("feeditems");
        // Clearing the preferences also drops the last_podcast time, so fetched() is false again
        // and the later wait really waits for a fresh fetch. tip2 is put back, as it was set
        // before the first start.
        app.getSharedPreferences(Prefs.getPrefsName(app), 0).edit().clear().putBoolean("tip2", true).commit();
        BackupDataInputBuilder restore = BackupDataInputBuilder.newBuilder();
        for (BackupDataEntity e : entities) {
            restore.addEntity(e);
        }
        // The entities go back in the order they were written, and 1 is passed as the app version
        // code.
        agent.onRestore(restore.build(), 1, state(app, "restored"));
        for (DroidCatcherFeedItem item : stored) {
            // Right after the restore, before any activity runs, each item must be found again by
            // guid with its title.
            assertEquals(item.getTitle(), FeedItemStore.findItemByGuid(app, item.getGuid()).getTitle());
        }

        Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        Host.idle(1000);
        Host.idleUntil(() -> fetched(app, feed), 10000);
        List<DroidCatcherFeedItem> filed = FeedItemStore.loadItemsByTag(app, feed);
        assertEquals(stored.size(), filed.size());
        for (DroidCatcherFeedItem item : filed) {
            // The title is the failure message. An item must be archived exactly when it is the
            // one marked heard, so the restore keeps state that a refetch of the feed would not
            // supply.
            assertEquals(item.getTitle(), item.getGuid().equals(heard.getGuid()), item.isArchived());
        }
    }

    /** The podcast list's fetch of the feed is stored (its time is kept after the items). */
    private static boolean fetched(Application app, String feed) {
        return app.getSharedPreferences(Prefs.getPrefsName(app), 0).getLong("last_podcast" + feed, 0) != 0;
    }

    private static ParcelFileDescriptor state(Application app, String name) throws Exception {
        File f = new File(app.getFilesDir(), name + ".state");
        // createNewFile leaves an existing file in place, so the same name reuses it.
        // MODE_READ_WRITE lets the agent both read and write the state.
        f.createNewFile();
        return ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_WRITE);
    }
}
