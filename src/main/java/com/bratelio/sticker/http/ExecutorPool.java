/*
 * Hands out shared thread pools keyed by name, creating each pool once and keeping it in a static
 * cache for later calls. The default pool has five threads and a priority queue, so waiting tasks
 * are taken in their natural order rather than first-in first-out.
 */
package com.bratelio.sticker.http;

import log.ViewUtils;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class ExecutorPool {

    private static final int DEFAULT_NORMAL_POOL_SIZE = 5;

    private static final ExecutorCache cache = new ExecutorCache();

    public static Executor getDefaultExecutor() {
        return getOrCreateExecutor("http_engine_pool_key", DEFAULT_NORMAL_POOL_SIZE, true);
    }

    private static Executor getOrCreateExecutor(String key, int poolSize, boolean priorityQueue) {
        ViewUtils.checkNotEmpty(key);
        ViewUtils.checkArgument(poolSize > 0, "the pool size must more than 0");
        // Double-checked lookup: the unlocked read serves the usual case, and the second read
        // inside the lock stops two threads that both missed from building two pools for one key.
        Executor executor = (Executor) cache.get(key);
        if (executor == null) {
            synchronized (cache) {
                executor = (Executor) cache.get(key);
                if (executor == null) {
                    if (priorityQueue) {
                        // Core and maximum sizes are equal and the queue is unbounded, so the pool
                        // never grows past poolSize threads; with poolSize 5, a sixth concurrent
                        // task waits in the queue.
                        executor = new ThreadPoolExecutor(poolSize, poolSize, 0L, TimeUnit.MILLISECONDS, new PriorityBlockingQueue<Runnable>());
                    } else {
                        executor = Executors.newFixedThreadPool(poolSize);
                    }
                    cache.put(key, executor);
                }
            }
        }
        return executor;
    }

}
