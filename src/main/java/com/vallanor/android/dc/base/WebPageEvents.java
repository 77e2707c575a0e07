/*
 * Three callbacks with no return values, through which screens that show web content hand progress
 * and link requests to an implementation.
 */
package com.vallanor.android.dc.base;

/**
 * Callbacks from the screens that show web pages and links: load progress, and links to open.
 */
public interface WebPageEvents {
    /**
     * Takes the page load progress, 0 to 100; onPageLoading shows or hides the bar that shows it.
     */
    void onPageLoadProgress(int progress);
    void onPageLoading(boolean loading);
    /**
     * The url is passed on as given; this interface puts no rule on its form.
     */
    void openUrl(String url);
}
