/*
 * Supplies threads that apply the given Android thread priority to themselves as the first step of
 * run, then run the task.
 */
package com.dranerex.kitchensink.threading;

import android.os.Process;

import java.util.concurrent.ThreadFactory;

public class ThreadPriorityFactory implements ThreadFactory {
    private final int priority;

    public ThreadPriorityFactory(int priority) {
        this.priority = priority;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        return new PriorityThread(runnable, priority);
    }

    private static class PriorityThread extends Thread {
        private final int priority;

        public PriorityThread(Runnable runnable, int priority) {
            super(runnable);
            this.priority = priority;
        }

        @Override
        public void run() {
            // Called here, on the new thread, because setThreadPriority with one argument changes
            // the calling thread.
            Process.setThreadPriority(priority);
            super.run();
        }
    }
}
