package com.bratelio.sticker.utils;

import android.os.Build;

import com.bratelio.sticker.http.ExecutorPool;

import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Sizes the app's background worker pool (the shared ExecutorPool that runs the HTTP tasks) for
 * the device's Android version: older systems get fewer parallel workers.
 */
public abstract class BackgroundWorker {

    public static void adjustWorkerPerSDK() {
        Executor executor = ExecutorPool.getDefaultExecutor();
        if (!(executor instanceof ThreadPoolExecutor)) return;
        ThreadPoolExecutor pool = (ThreadPoolExecutor) executor;
        int workers = workerCount(Build.VERSION.SDK_INT);
        // Core never above max: grow max first, shrink core first.
        if (workers > pool.getMaximumPoolSize()) {
            pool.setMaximumPoolSize(workers);
            pool.setCorePoolSize(workers);
        } else {
            pool.setCorePoolSize(workers);
            pool.setMaximumPoolSize(workers);
        }
    }

    private static int workerCount(int sdk) {
        if (sdk < Build.VERSION_CODES.N) return 2;
        if (sdk < Build.VERSION_CODES.P) return 3;
        return 5;
    }
}
