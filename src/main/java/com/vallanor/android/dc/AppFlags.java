package com.vallanor.android.dc;

/**
 * Global feature switches.
 */
public class AppFlags {

    /**
     * Plain mutable statics: changes last only while the process lives.
     */
    public static boolean featureOne = false;
    public static boolean featureTwo = false;

    public static boolean featureThree = true;
}
