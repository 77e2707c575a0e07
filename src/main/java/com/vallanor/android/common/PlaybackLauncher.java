/*
 * Starts playback of one feed item, either by handing it to an outside app or by opening the app's
 * own playback screen, depending on the use_external_player preference read when the launcher is
 * built. play() returns true only when the in-app path was taken. When newTask is set, each
 * activity start carries FLAG_ACTIVITY_NEW_TASK, so a context that is not an activity can launch
 * it. Without it, the in-app path casts the context to MainActivity.
 */
package com.vallanor.android.common;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Parcelable;
import android.widget.Toast;

import com.vallanor.android.dc.AppResources;
import com.vallanor.android.dc.MainActivity;
import com.vallanor.android.dc.adapter.DroidCatcherFeedItem;
import com.vallanor.android.dc.util.Prefs;
import com.vallanor.android.dc.util.StoragePaths;

import java.io.File;

public class PlaybackLauncher {

    private final SharedPreferences prefs;
    private final Context context;
    private final DroidCatcherFeedItem item;
    /**
     * When true, launches go into a new task and the item travels in an intent instead of being
     * handled by the current MainActivity directly.
     */
    private final boolean newTask;

    public PlaybackLauncher(Context context, DroidCatcherFeedItem item, boolean newTask) {
        this.context = context;
        this.item = item;
        this.newTask = newTask;
        this.prefs = context.getSharedPreferences(Prefs.getPrefsName(context), Context.MODE_PRIVATE);
    }

    public boolean play(){
        boolean internalPlayer = false;
        // The preference defaults to false, so the in-app player is used unless the user turned it
        // on.
        if (prefs.getBoolean("use_external_player", false)) {
            playExternal();
        }else{
            if(newTask){
                final Intent intent = new Intent(context, MainActivity.class);
                intent.putExtra("com.vallanor.tspfeeditem", (Parcelable) item);
                intent.putExtra("com.vallanor.showPlayback", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }else{
                ((MainActivity)context).showPlaybackFragment(false, false, true);
            }
            internalPlayer = true;
        }
        return internalPlayer;
    }

    private void playExternal() {
        final File file = new File(StoragePaths.episodeFilePath(context, item));
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        if (file.exists()) {
            intent.setDataAndType(Uri.fromFile(file), item.getMediaType());
        } else {
            // not downloaded yet, hand the remote enclosure to the external player
            intent.setDataAndType(Uri.parse(item.getEnclosure()), item.getMediaType());
            // Warns the user that the episode will stream, because no local file was found.
            Toast.makeText(context, AppResources.StringRes.streaming_warning, Toast.LENGTH_LONG).show();
        }
        if(newTask){
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
