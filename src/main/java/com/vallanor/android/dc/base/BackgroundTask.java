package com.vallanor.android.dc.base;

/**
 * background task execution. basically we need a mechanism for
 * managing a thread.
 */
public abstract class BackgroundTask implements Runnable {
    private boolean cancelled = false;
    public void setCancelled(boolean value) {
        cancelled = value;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Each call runs this task on a new thread, so calling twice runs it twice.
     */
    public void start() {
        new Thread(this).start();
    }
}
