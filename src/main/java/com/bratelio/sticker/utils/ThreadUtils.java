package com.bratelio.sticker.utils;

import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Blocking helpers for turning a callback into a result: a thread waits on a Latch while the
 * callback fills a ValueHolder and counts the latch down.
 */
public abstract class ThreadUtils {

    public static Latch newLatch(int count) {
        return new Latch(count);
    }

    public static void sleep(long millis) {
        if (millis <= 0) return;
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // Sleeps only off the main thread; on the main thread it returns at once.
    public static void sleepOffMainThread(long millis) {
        if (Looper.myLooper() == Looper.getMainLooper()) return;
        sleep(millis);
    }

    public static class Latch {
        private final CountDownLatch latch;

        public Latch(int count) {
            latch = new CountDownLatch(count);
        }

        public void countDown() {
            latch.countDown();
        }

        public void countDownAll() {
            while (latch.getCount() > 0) {
                latch.countDown();
            }
        }

        /** Waits up to timeoutMillis; true when the count reached zero in time. */
        public boolean awaitTimeout(long timeoutMillis) {
            try {
                return latch.await(timeoutMillis, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** A value handed from one thread to another; volatile so the waiting thread sees it. */
    public static class ValueHolder<T> {
        private volatile T value;

        public T getValue() {
            return value;
        }

        public void setValue(T value) {
            this.value = value;
        }
    }
}
