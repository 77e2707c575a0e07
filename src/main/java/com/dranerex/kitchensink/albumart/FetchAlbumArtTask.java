package com.dranerex.kitchensink.albumart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.dranerex.kitchensink.callbacks.BackgroundTask;
import com.dranerex.kitchensink.diagnostics.DebugLog;
import com.squareup.a.ac;
import com.squareup.a.t;

/**
 * Fetches the image at artUrl and reports the bitmap plus a colour taken from it. Success, failure
 * and OutOfMemoryError each end in complete().
 */
public class FetchAlbumArtTask extends BackgroundTask<FetchAlbumArtTask.AlbumArtResult, Void> {
    private final Context context;
    private final String artUrl;
    private int defaultColor;

    public FetchAlbumArtTask(Context context, String artUrl, int defaultColor) {
        super("fetch_album_art:" + artUrl);
        this.context = context;
        this.artUrl = artUrl;
        this.defaultColor = defaultColor;

        // Opens the debug log database so DebugLog calls write there rather than only warning
        // about an uninitialized logger.
        DebugLog.openDatabase(context);
    }

    public void load(final ValueCallback<AlbumArtResult> callback,
                     final ResultCallback<Void> resultCallback) {
        ac target = new ac() {
            @Override
            public void a(Bitmap bitmap, t.d from) {
                // A callback arriving after the task is done is ignored, so a result is delivered
                // at most once.
                if (!isDone()) {
                    AlbumArtResult result = new AlbumArtResult();
                    result.color = android.support.v7.c.b.a(bitmap).a().a(defaultColor);
                    result.bitmap = bitmap;

                    // Either callback may be null; complete() still runs so the task always
                    // finishes.
                    if (callback != null) {
                        callback.accept(result);
                    }
                    complete();
                }
            }

            @Override
            public void a(Drawable errorDrawable) {
                // Failure goes to resultCallback as null; callback is never called on this path.
                if (!isDone()) {
                    if (resultCallback != null) {
                        resultCallback.onResult(null);
                    }
                    complete();
                }
            }

            @Override
            public void b(Drawable placeHolderDrawable) {
            }
        };

        // An OutOfMemoryError while starting the load is handled like a load failure: null to
        // resultCallback, then complete().
        try {
            t.a(context).a(artUrl).a(target);
        } catch (OutOfMemoryError oom) {
            if (resultCallback != null) {
                resultCallback.onResult(null);
            }
            complete();
        }
    }

    /**
     * Inner, not static, so each result keeps a reference to the task that made it.
     */
    public class AlbumArtResult {
        public int color;
        public Bitmap bitmap;
    }
}
