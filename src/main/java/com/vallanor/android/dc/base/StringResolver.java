package com.vallanor.android.dc.base;

/**
 * resolve strings
 */
public interface StringResolver {
    /**
     * Maps a string id within packageName to its text.
     */
    String resolve(String stringID, String packageName);
}
