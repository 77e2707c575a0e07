/*
 * Moves episode files from a fixed legacy folder under the external storage root into the current
 * media directory reported by MediaUtils. The work runs on a background thread. The migration
 * stops at once when both directories are the same, or when the new directory is missing and can't
 * be created. Otherwise it loads every known feed item and builds the legacy path from the same
 * file name MediaUtils uses. It then renames each item's file whenever one exists there.
 */
package com.vallanor.android.verbs;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.vallanor.android.db.TspPodcastFeedUtil;
import com.vallanor.android.dc.adapter.DroidCatcherFeedItem;
import com.vallanor.android.dc.util.MediaUtils;
import com.vallanor.android.tsp.R;

import java.io.File;
import java.util.Map;

/**
 * Moves media files that were kept in the legacy directory on external storage
 * into the current media directory, so they aren't lost.
 */
public class LegacyMediaMigrater {

    private final Context mContext;

    public LegacyMediaMigrater(Context context) {
        mContext = context;
    }

    /**
     * Kicks-off a thread that will migrate the media from the "old" media locations to the new one
     */
    public void startMigrateLegacyMediaThread() {
        // A new plain thread keeps feed loading and file moves off the caller's thread. The caller
        // gets no signal when the thread finishes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String origMediaDir = getLegacyMediaDir();
                String newMediaDir = MediaUtils.getMediaDir(mContext);

                // This compares path strings only. Equal paths mean the files are already in
                // place.
                if (!origMediaDir.equals(newMediaDir)) {
                    final File newDir = new File(newMediaDir);
                    // mkdirs runs only when the directory is missing, and a false result from it
                    // stops the whole migration after logging.
                    if (!newDir.isDirectory() && !newDir.mkdirs()) {
                        Log.e(mContext.getString(R.string.app_name), "can't create media directory: " + newDir);
                    } else {
                        // Only files that match a known feed item are moved. Any other files in
                        // the legacy folder stay where they are.
                        final Map<String, DroidCatcherFeedItem> feedItemMap = TspPodcastFeedUtil.loadFeedItemMap(mContext);
                        for (Map.Entry<String, DroidCatcherFeedItem> entry : feedItemMap.entrySet()) {
                            DroidCatcherFeedItem feedItem = entry.getValue();
                            File origFile = new File(getLegacyMediaPath(feedItem));
                            // Catching per item lets the loop go on to the remaining items if one
                            // move throws.
                            try {
                                if (origFile.exists()) {
                                    origFile.renameTo(new File(MediaUtils.getMediaPath(mContext, feedItem)));
                                }
                            } catch (RuntimeException e) {
                                Log.e(mContext.getString(R.string.app_name), "Critical error migrating file!", e);
                            }
                        }
                    }
                }
            }
        }).start();
    }


    private String getLegacyMediaPath(final DroidCatcherFeedItem item) {
        // Uses the same file name as the new path, so a file keeps its name and only its directory
        // changes.
        return this.getLegacyMediaDir() + "/" + MediaUtils.getMediaFileName(item);
    }

    private String getLegacyMediaDir() {
        return Environment.getExternalStorageDirectory().toString() + "/podcasts/tsp/episodes";
    }
}
