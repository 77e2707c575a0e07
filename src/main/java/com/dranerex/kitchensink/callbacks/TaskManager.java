/*
 * Keeps one process-wide registry of background tasks keyed by name. BackgroundTask registers
 * itself on construction and reports completion through updateState, and each registration also
 * prunes finished records. A watchdog on the singleton's Handler runs every 30000 ms and logs each
 * task still RUNNING after more than 30000 ms.
 */
package com.dranerex.kitchensink.callbacks;

import android.os.Handler;

import com.dranerex.kitchensink.diagnostics.DebugLog;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Utility to monitor background tasks and identify slow ones.
 */

public class TaskManager {
    public enum TaskState {
        RUNNING,
        FINISHED,
        CANCELLED
    }

    public class TaskRecord {
        TaskState state;
        long startTime;
        long endTime;
        BackgroundTask task;
    }

    private static TaskManager instance = null;
    private Handler handler = new Handler();

    private final Runnable watchdog = new Runnable() {
        @Override
        public void run() {
            Set<String> set = tasks.keySet();
            for (String key : set) {
                TaskRecord rec = tasks.get(key);
                // Only check running tasks.
                if (rec.state == TaskState.RUNNING) {
                    long duration = System.currentTimeMillis() - rec.startTime;
                    // Example: a task started at 1000 and still running at 41000 is 40000 ms old
                    // and gets logged, with the number formatted using locale grouping.
                    if (duration > 30000) {
                        DebugLog.logDebug("BackgroundTaskManager", "WARNING slow task: " + key + " at " + durationFormat.format(duration) + " millis at: " + rec.task);
                    }
                }
            }

            // Re-posting itself keeps the check going for as long as the Looper runs.
            handler.postDelayed(this, 30000);
        }
    };

    private NumberFormat durationFormat;

    // Not synchronized.
    private final Map<String, TaskRecord> tasks = new HashMap<>();

    /**
     * The watchdog is posted before durationFormat is set, but a post runs later on the handler's
     * Looper, after this constructor has returned.
     */
    private TaskManager() {
        handler.post(watchdog);
        durationFormat = NumberFormat.getIntegerInstance();
    }

    public static synchronized TaskManager getInstance() {
        return instance != null ? instance : (instance = new TaskManager());
    }

    public static void addTask(String id, BackgroundTask task) {
        TaskManager.getInstance().registerTask(id, task);
    }

    public void registerTask(String id, BackgroundTask task) {
        TaskRecord rec = new TaskRecord();
        rec.task = task;
        rec.state = TaskState.RUNNING;
        rec.startTime = System.currentTimeMillis();
        rec.endTime = System.currentTimeMillis();
        // A repeated id replaces the earlier record, so its old start time is lost.
        tasks.put(id, rec);

        // Lastly, do a bit of memory management here and tidy up the task list.
        // Finished keys are collected first and removed afterwards, so the map
        // isn't changed while it's being iterated.
        int running = 0;
        List<String> finishedKeys = new ArrayList<>();
        Set<String> keys = tasks.keySet();
        for (String key : keys) {
            TaskRecord existing = tasks.get(key);
            // CANCELLED records are neither removed nor counted; the running count includes the
            // task just added.
            if (existing.state == TaskState.FINISHED) {
                finishedKeys.add(key);
            } else if (existing.state == TaskState.RUNNING) {
                running++;
            }
        }
        for (String key : finishedKeys) {
            tasks.remove(key);
        }

        DebugLog.logDebug("BackgroundTaskManager", "TaskManager added: " + id + " running: " + running);
    }

    public static void updateState(String id, TaskState newState) {
        TaskManager.getInstance().setTaskState(id, newState);
    }

    public void setTaskState(String id, TaskState state) {
        // Unknown ids are ignored, including ones already pruned.
        if (tasks.containsKey(id)) {
            TaskRecord rec = tasks.get(id);
            // endTime and the finish log are set only on the first move to FINISHED; e.g. a start
            // at 1000 and a finish at 4500 log 3500 millis, grouped according to the locale.
            if (rec.state != TaskState.FINISHED && state == TaskState.FINISHED) {
                rec.endTime = System.currentTimeMillis();
                DebugLog.logDebug("BackgroundTaskManager", "TaskManager finished: " + id + " in " + durationFormat.format(rec.endTime - rec.startTime) + " millis");
            }
            rec.state = state;
        }
    }
}
