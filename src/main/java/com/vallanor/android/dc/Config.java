package com.vallanor.android.dc;

public class Config {

    public static final boolean TEST_MODE = false;
    /**
     * Schema version the feeditems database is opened at; FeedItemStore opens it at the same.
     */
    public static final int DB_FEEDITEMS_VERSION = 4;
    public static final int HTTP_TIMEOUT_SECONDS = 15;
}
