package com.dranerex.kitchensink.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.a.b.a.h;
import com.a.b.a.l;
import com.a.b.m;

/**
 * Process-wide singleton: the first Context passed to getInstance is kept, and later ones are
 * ignored.
 */
public class ImageCache {
    private static ImageCache instance;

    private m requestQueue;
    private h imageLoader;
    /**
     * Static and assigned before getRequestQueue runs in the constructor; swapping lines 54 and 55
     * would dereference null.
     */
    private static Context appContext;

    private ImageCache(Context context) {
        appContext = context;
        requestQueue = getRequestQueue();
        imageLoader = new h(requestQueue, new h.a_2() {
            private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);

        });
    }

    public static synchronized ImageCache getInstance(Context context) {
        if (instance == null) {
            instance = new ImageCache(context);
        }
        return instance;
    }

    public m getRequestQueue() {
        if (requestQueue == null) {
            // Passes the application context rather than whatever context getInstance received.
            requestQueue = l.a(appContext.getApplicationContext());
        }
        return requestQueue;
    }
}
