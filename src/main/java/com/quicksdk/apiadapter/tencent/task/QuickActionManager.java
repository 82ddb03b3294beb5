/*
 * Hands every task to one process-wide executor with a single worker thread. The manager comes
 * from a lazily loaded holder class. Its executor is created with it and is never shut down here,
 * so a task that blocks delays every task added after it.
 */
package com.quicksdk.apiadapter.tencent.task;

import android.util.Log;

import com.quicksdk.apiadapter.tencent.ActivityAdapter;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the pay flow's tasks off the main thread, one after another in the order they are added.
 */
public class QuickActionManager {

    private static final String TAG = ActivityAdapter.TAG;

    private ExecutorService executor = Executors.newSingleThreadExecutor();

    public static QuickActionManager getManager() {
        return ManagerHolder.manager;
    }

    public void addTask(Runnable task) {
        Log.d(TAG, "=>addTask");
        executor.execute(task);
    }

    private static class ManagerHolder {
        private static QuickActionManager manager = new QuickActionManager();
    }
}
