/*
 * Caches drawables by string key. put ignores keys that are already present, and containsKey
 * provides a synchronized membership check.
 */
package com.vallanor.misc;

import android.graphics.drawable.Drawable;

public class SimpleDrawableCache extends LruCache<String, Drawable> {

    @Override
    public void put(String key, Drawable value) {
    	if (!cache.containsKey(key)) {
    		super.put(key, value);
    	}
    }
    
    public synchronized boolean containsKey(String key) {
    	return super.contains(key);    	
    }
}
