/*
 * Backs up and restores the feed item table through the Android key/value backup API. onBackup
 * compares the database file's last-modified time with the long stored in the previous state. When
 * they differ, or the state cannot be read, it writes every stored item as one entity keyed by its
 * guid, serialized with Freezer, and records the file's time in the new state. onRestore thaws
 * each entity, writes all items back with saveDcFeedItems so rows with the same guid are
 * overwritten, and records the file's modification time as state.
 */
package com.vallanor.android.dc;

import android.app.backup.BackupAgent;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.vallanor.android.db.TspPodcastFeedUtil;
import com.vallanor.android.dc.adapter.DroidCatcherFeedItem;
import com.vallanor.syndication.FeedItem;
import com.vallanor.util.Freezer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DroidCatcherBackupAgent extends BackupAgent {

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data, ParcelFileDescriptor newState) throws IOException {
        final FileInputStream instream = new FileInputStream(oldState.getFileDescriptor());
        final DataInputStream in = new DataInputStream(instream);
        final File dataFile = new File(TspPodcastFeedUtil.getDbPath(this));
        try {
            // If the old state cannot be read as a long, the IOException sends control to the
            // catch, which does a full backup.
            long stateModified = in.readLong();
            final long fileModified = dataFile.lastModified();
            // Example: a stored 1000 and a file time of 2500 mean the database was written since
            // the last pass, so all items are sent again; equal values send nothing.
            if (stateModified != fileModified) {
                final List<FeedItem> items = TspPodcastFeedUtil.loadFeedItems(this);
                final Freezer<FeedItem> freezer = new Freezer<FeedItem>();
                for (FeedItem item : items) {
                    final DroidCatcherFeedItem dcItem = (DroidCatcherFeedItem)item;
                    final byte[] buffer = freezer.freeze(dcItem);
                    final int len = buffer.length;
                    // The guid is the entity key, so restore receives one entity per item; the
                    // length comes from the frozen byte array.
                    data.writeEntityHeader(dcItem.getGuid(), len);
                    data.writeEntityData(buffer, len);
                }

                final FileOutputStream outstream = new FileOutputStream(newState.getFileDescriptor());
                final DataOutputStream out = new DataOutputStream(outstream);
                final long modified = dataFile.lastModified();
                out.writeLong(modified);
            }
        } catch (IOException e) {
            // Unable to read state file... be safe and do backup
            Log.e("DroidCatcher", "error reading state file", e);
            final List<FeedItem> items = TspPodcastFeedUtil.loadFeedItems(this);
            final Freezer<FeedItem> freezer = new Freezer<FeedItem>();
            for (FeedItem item : items) {
                final DroidCatcherFeedItem dcItem = (DroidCatcherFeedItem)item;
                final byte[] buffer = freezer.freeze(dcItem);
                final int len = buffer.length;
                data.writeEntityHeader(dcItem.getGuid(), len);
                data.writeEntityData(buffer, len);
            }

            final FileOutputStream outstream = new FileOutputStream(newState.getFileDescriptor());
            final DataOutputStream out = new DataOutputStream(outstream);
            final long modified = dataFile.lastModified();
            out.writeLong(modified);
        }
    }

    @Override
    public void onRestore(BackupDataInput data, int appVersionCode, ParcelFileDescriptor newState) throws IOException {
        final Freezer<DroidCatcherFeedItem> freezer = new Freezer<DroidCatcherFeedItem>();
        final ArrayList<DroidCatcherFeedItem> items = new ArrayList<DroidCatcherFeedItem>();
        while (data.readNextHeader()) {
            // readEntityData fills the whole buffer for each entity. An entity that cannot be
            // thawed because its class is missing is logged and skipped, and the rest are still
            // restored.
            final int dataSize = data.getDataSize();
            final byte[] dataBuf = new byte[dataSize];
            data.readEntityData(dataBuf, 0, dataSize);
            try {
                final DroidCatcherFeedItem item = freezer.thaw(dataBuf);
                items.add(item);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        // forceSave true writes every thawed item whatever its saved flag says.
        TspPodcastFeedUtil.saveDcFeedItems(this, items, true);
        final FileOutputStream outstream = new FileOutputStream(newState.getFileDescriptor());
        final DataOutputStream out = new DataOutputStream(outstream);
        // The state records the database file's time after the restore writes, so the next
        // onBackup sees no change unless the data is written again.
        final File dataFile = new File(TspPodcastFeedUtil.getDbPath(this));
        final long modified = dataFile.lastModified();
        out.writeLong(modified);
    }
}
