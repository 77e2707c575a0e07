/*
 * Holds process-wide static switches that any code may read or reassign.
 */
package com.vallanor.android.dc;

/**
 * Global feature switches.
 */
public class AppFlags {

    public static boolean debugMode = false;
    public static boolean verboseAdLogging = false;

    public static boolean featureThree = true;
}
