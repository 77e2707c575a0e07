package com.vallanor.util;

/**
 * Interface to log events
 *
 */
public interface Logger {

    public void log(String tag, String line);

    /**
     * Variant that also carries the throwable behind the event.
     */
    public void log(String tag, String line, Throwable throwable);

}
