package com.vallanor.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * Exists to centralize the location of our threadpools
 */
@Deprecated
public class ExecutorServiceFactory
{
    /**
     * One pool with two core threads, shared by every caller of getService.
     */
    private static final ExecutorService executor = new ScheduledThreadPoolExecutor(2);

    public static ExecutorService getService() {
        return executor;
    }
}
