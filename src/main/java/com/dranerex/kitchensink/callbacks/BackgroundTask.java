/*
 * Base for named background work: constructing one registers it with TaskManager as RUNNING under
 * its name, and done() marks it FINISHED there as well as locally.
 */
package com.dranerex.kitchensink.callbacks;

public abstract class BackgroundTask<T,V> {

    public interface ValueCallback<T> {
        void accept(T value);
    }

    public interface ResultCallback<V> {
        void onResult(V result);
    }

    private boolean done = false;

    private String taskName;

    public BackgroundTask(String name) {
        taskName = name;
        TaskManager.addTask(name, this);
    }

    public void done() {
        done = true;
        TaskManager.updateState(taskName, TaskManager.TaskState.FINISHED);
    }

    public boolean isDone() {
        return done;
    }
}
