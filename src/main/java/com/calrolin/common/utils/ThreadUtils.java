package com.calrolin.common.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs work on the main thread (through one main-looper Handler) or on a shared pool of
 * background threads. The run* / runOnUi* forms run at once when already on the main thread;
 * the post* forms always go through the main queue.
 */
public abstract class ThreadUtils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static final ExecutorService POOL = Executors.newCachedThreadPool(new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "ThreadUtils-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    });

    private static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    // ---- main thread ----

    public static void runOnUiThread(Runnable runnable) {
        if (isMainThread()) {
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    }

    public static void runOnUi(Runnable runnable) {
        runOnUiThread(runnable);
    }

    public static void runOnMainThread(Runnable runnable) {
        runOnUiThread(runnable);
    }

    public static void runOnMain(Runnable runnable) {
        runOnUiThread(runnable);
    }

    public static void run(Runnable runnable) {
        runOnUiThread(runnable);
    }

    public static void post(Runnable runnable) {
        MAIN.post(runnable);
    }

    public static void postUi(Runnable runnable) {
        post(runnable);
    }

    public static void postOnUiThread(Runnable runnable) {
        post(runnable);
    }

    public static void postToMainThread(Runnable runnable) {
        post(runnable);
    }

    public static void postDeferred(Runnable runnable) {
        post(runnable);
    }

    public static void runOnUiAsync(Runnable runnable) {
        post(runnable);
    }

    public static void runDelayed(Runnable runnable) {
        post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        MAIN.postDelayed(runnable, delayMillis);
    }

    public static void runDelayed(Runnable runnable, long delayMillis) {
        postDelayed(runnable, delayMillis);
    }

    public static void runOnUiThreadDelayed(Runnable runnable, long delayMillis) {
        postDelayed(runnable, delayMillis);
    }

    public static void runOnUiDelayed(Runnable runnable, long delayMillis) {
        postDelayed(runnable, delayMillis);
    }

    public static void postUiDelayed(Runnable runnable, long delayMillis) {
        postDelayed(runnable, delayMillis);
    }

    /** Runs the task's execute() on the main thread after delayMillis; the last value is unused. */
    public static void runOnUi(UiTask task, long delayMillis, long unused) {
        postDelayed(task, delayMillis);
    }

    public static void runOnUiThread(UiTask task, long delayMillis, long unused) {
        runOnUi(task, delayMillis, unused);
    }

    public static void runOnMain(UiTask task, long delayMillis, long unused) {
        runOnUi(task, delayMillis, unused);
    }

    // ---- background ----

    public static void runInBackground(Runnable runnable) {
        POOL.execute(runnable);
    }

    public static void runAsync(Runnable runnable) {
        runInBackground(runnable);
    }

    public static void execute(Runnable runnable) {
        runInBackground(runnable);
    }

    public static void executeNamed(NamedTask task) {
        runInBackground(task);
    }

    public static void runOnIo(Runnable runnable) {
        runInBackground(runnable);
    }

    public static void runOnBackground(Runnable runnable) {
        runInBackground(runnable);
    }

    public static void runBackground(Runnable runnable) {
        runInBackground(runnable);
    }

    public static void runOnBackgroundTask(Runnable runnable) {
        runInBackground(runnable);
    }

    public static void runOnWorker(Runnable runnable) {
        runInBackground(runnable);
    }

    // Work started on the main thread moves to the pool; elsewhere it runs on the caller's thread.
    public static void runOffMainThread(Runnable runnable) {
        if (isMainThread()) {
            runInBackground(runnable);
        } else {
            runnable.run();
        }
    }

    public static void runAsyncDelayed(Runnable runnable, long delayMillis) {
        MAIN.postDelayed(() -> runInBackground(runnable), delayMillis);
    }

    public static void executeDelayed(Runnable runnable, long delayMillis) {
        runAsyncDelayed(runnable, delayMillis);
    }

    // ---- tasks: execute() in the background, then callback(exception or null) on the main thread ----

    // A plain Runnable handed to runTask is posted to the main thread.
    public static void runTask(Runnable runnable) {
        post(runnable);
    }

    public static void runTask(TaskBase task) {
        runTask(task, 0L, 0L);
    }

    /**
     * execute() starts after executeDelay ms; callback() is posted callbackDelay ms after
     * execute() has returned.
     */
    public static void runTask(TaskBase task, long executeDelay, long callbackDelay) {
        task.callbackDelay = callbackDelay;
        if (executeDelay > 0) {
            runAsyncDelayed(task, executeDelay);
        } else {
            runInBackground(task);
        }
    }

    public static void schedule(TaskBase task, long executeDelay, long callbackDelay) {
        runTask(task, executeDelay, callbackDelay);
    }

    public static void runDelayed(TaskBase task, long executeDelay, long callbackDelay) {
        runTask(task, executeDelay, callbackDelay);
    }

    public abstract static class TaskBase implements Runnable {
        long callbackDelay;

        // Runs on a background thread.
        public void execute() {
        }

        // Runs on the main thread after execute(), with what execute() threw, or null.
        public void callback(Exception e) {
        }

        @Override
        public void run() {
            Exception error = null;
            try {
                execute();
            } catch (Exception e) {
                error = e;
            }
            final Exception result = error;
            MAIN.postDelayed(() -> callback(result), callbackDelay);
        }
    }

    /** Work for the main thread: execute() runs there. */
    public abstract static class UiTask implements Runnable {
        public abstract void execute();

        @Override
        public void run() {
            execute();
        }
    }

    public abstract static class Task extends TaskBase {
    }

    public abstract static class CallbackTask extends TaskBase {
    }

    public abstract static class Callback extends TaskBase {
    }

    public abstract static class ExceptionCallback extends TaskBase {
    }

    /** A task whose name is the worker thread's name while it runs. */
    public abstract static class NamedTask extends TaskBase {
        private final String name;

        public NamedTask(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        @Override
        public void run() {
            Thread thread = Thread.currentThread();
            String oldName = thread.getName();
            if (!isMainThread() && name != null) thread.setName(name);
            try {
                super.run();
            } finally {
                if (!isMainThread()) thread.setName(oldName);
            }
        }
    }
}
