package com.vallanor.android.dc.base;

/**
 * One callback to reload content; callers decide when it runs.
 */
public interface Refreshable {
    public void refresh();
}
