package com.vallanor.android.dc;

public class Config {

    public static final boolean TEST_MODE = false;
    /**
     * Schema version given to every DatabaseOpener of the feeditems database.
     */
    public static final int DB_FEEDITEMS_VERSION = 1;
    public static final int HTTP_TIMEOUT_SECONDS = 15;
}
