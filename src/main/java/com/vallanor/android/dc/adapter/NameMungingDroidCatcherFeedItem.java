/*
 * Shows each title followed by its publish date in month/day/year form.
 */
package com.vallanor.android.dc.adapter;

import java.text.SimpleDateFormat;

public class NameMungingDroidCatcherFeedItem extends DroidCatcherFeedItem {

    SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");

    @Override
    public String getTitle() {
        return super.getTitle() + " " + dateFormat.format(super.getPubDate());
    }
}
