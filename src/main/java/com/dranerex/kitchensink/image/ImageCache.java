/*
 * Lazily created singleton that owns one Volley request queue and an image loader whose memory
 * cache holds recent bitmaps keyed by URL.
 */
package com.dranerex.kitchensink.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class ImageCache {
    private static ImageCache instance;

    private RequestQueue requestQueue;
    private ImageLoader imageLoader;
    /**
     * Static and assigned before getRequestQueue runs in the constructor; swapping the
     * constructor's first two lines would dereference null.
     */
    private static Context appContext;

    private ImageCache(Context context) {
        appContext = context;
        requestQueue = getRequestQueue();
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            // The LruCache limit counts entries here, since sizeOf is not overridden: the 21st
            // distinct URL evicts the least recently used bitmap.
            private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    /**
     * Synchronized so concurrent first calls build one instance; the context passed on later calls
     * is ignored.
     */
    public static synchronized ImageCache getInstance(Context context) {
        if (instance == null) {
            instance = new ImageCache(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Built from the application context of whichever context was given first.
            requestQueue = Volley.newRequestQueue(appContext.getApplicationContext());
        }
        return requestQueue;
    }
}
