/*
 * Caches bitmaps by string key, keeping the first bitmap stored for each key, and estimates the
 * total pixels held.
 */
package com.vallanor.misc;

import android.graphics.Bitmap;

import java.util.Map;

public class SimpleBitmapCache extends LruSoftCache<String, Bitmap> {

    @Override
    public void put(String key, Bitmap value) {

        // If the key already exists, the stored bitmap is kept and the new value is dropped.
        if (!cache.containsKey(key))
            super.put(key, value);
    }
    
    public int getRoughSize() {
        int size = 0;
        for (Map.Entry<String, LruSoftCache.CacheReference<String, Bitmap>> e : cache.entrySet()) {
        	// References that return null add nothing. The sum counts pixels, not bytes: a 100x50
        	// bitmap adds 5000.
        	Bitmap b = e.getValue().get();
        	if (b != null) {
	    		size += (b.getWidth()*b.getHeight());
        	}
        }
    	return size;
    }
}
