package com.dranerex.kitchensink.albumart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.dranerex.kitchensink.callbacks.BackgroundTask;
import com.dranerex.kitchensink.diagnostics.DebugLog;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * Fetches the image at artUrl and reports the bitmap plus a colour taken from it. Success, failure
 * and OutOfMemoryError each end in done().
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
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // A callback arriving after the task is done is ignored, so a result is delivered
                // at most once.
                if (!isDone()) {
                    AlbumArtResult result = new AlbumArtResult();
                    result.color = android.support.v7.graphics.Palette.from(bitmap).generate().getVibrantColor(defaultColor);
                    result.bitmap = bitmap;

                    // Either callback may be null; done() still runs so the task always
                    // finishes.
                    if (callback != null) {
                        callback.accept(result);
                    }
                    done();
                }
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                // Failure goes to resultCallback as null; callback is never called on this path.
                if (!isDone()) {
                    if (resultCallback != null) {
                        resultCallback.onResult(null);
                    }
                    done();
                }
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };

        // An OutOfMemoryError while starting the load is handled like a load failure: null to
        // resultCallback, then done().
        try {
            Picasso.with(context).load(artUrl).into(target);
        } catch (OutOfMemoryError oom) {
            if (resultCallback != null) {
                resultCallback.onResult(null);
            }
            done();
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
