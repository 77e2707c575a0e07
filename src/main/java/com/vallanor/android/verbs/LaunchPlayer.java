/*
 * Opens one feed item either in an outside app through ACTION_VIEW or in PlaybackActivity. The
 * choice follows the "use_external_player" preference, read on each launch() call. The outside
 * path uses the downloaded file when it exists and otherwise streams the item's media URL, showing
 * a warning. When the caller is a service, FLAG_ACTIVITY_NEW_TASK is set, because an activity
 * started from a context other than an activity needs its own task.
 */
package com.vallanor.android.verbs;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Parcelable;
import android.widget.Toast;

import com.vallanor.android.dc.PlaybackActivity;
import com.vallanor.android.dc.adapter.DroidCatcherFeedItem;
import com.vallanor.android.dc.util.MediaUtils;
import com.vallanor.android.dc.util.PreferencesUtil;
import com.vallanor.android.tsp.R;

import java.io.File;

/**
 * Verb package for centralizing playback logic
 */
public class LaunchPlayer {

    private final Context mContext;
    private final DroidCatcherFeedItem mItem;
    private final boolean mLaunchFromService;

    private final SharedPreferences mPreferences;

    public LaunchPlayer(final Context context, final DroidCatcherFeedItem item, final boolean launchFromService) {
        mContext = context;
        mItem = item;
        mLaunchFromService = launchFromService;
        // The preferences object is fetched once here, but the flag is read from it each time
        // launch() runs, so a changed setting takes effect on the next launch.
        mPreferences = mContext.getSharedPreferences(PreferencesUtil.getSharedPreferencesName(context),
                Context.MODE_PRIVATE);
    }

    private void launchExternalPlayer() {
        final File f = new File(MediaUtils.getMediaPath(mContext, mItem));
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        // A local copy takes priority. For example, an item already downloaded to its media path
        // opens as a file Uri and shows no toast.
        if (f.exists()) {
            intent.setDataAndType(Uri.fromFile(f), mItem.getMediaType());
        } else {
            intent.setDataAndType(Uri.parse(mItem.getMediaUrl()), mItem.getMediaType());
            // show the streaming warning.  No *need* to show it if we have the file
            Toast.makeText(mContext, R.string.streaming_warning, Toast.LENGTH_LONG).show();
        }

        if (mLaunchFromService) {
            // setFlags replaces all intent flags with this one.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        mContext.startActivity(intent);
    }

    public void launch() {
        // An unset preference defaults to false, which means the in-app PlaybackActivity.
        if (mPreferences.getBoolean("use_external_player", false)) {
            launchExternalPlayer();
        } else {
            final Intent intent = new Intent(mContext, PlaybackActivity.class);
            // The cast selects the Parcelable overload of putExtra. The receiving activity must
            // read the item under this exact key.
            intent.putExtra("com.vallanor.tspfeeditem", (Parcelable) mItem);
            if (mLaunchFromService) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            mContext.startActivity(intent);
        }
    }
}
