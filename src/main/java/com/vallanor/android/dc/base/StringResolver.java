package com.vallanor.android.dc.base;

/**
 * resolve strings
 */
public interface StringResolver {
    /**
     * Returns the podcast title as it is to be shown; logTag is the app's log tag.
     */
    String resolve(String logTag, String title);
}
