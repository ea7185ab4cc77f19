/*
 * Answers which process the code runs in and fans out memory-trim callbacks. The process flags are
 * filled lazily on first query by matching the current pid against the ActivityManager's running
 * processes; the main process is the one whose name equals the package name. When that lookup
 * fails, the process name becomes "unknown" and both flags become true. handleTrimLevel maps
 * Android trim levels to MemoryTrimType values and notifies listeners registered on the shared
 * EventDispatcher.
 */
package com.bratelio.sticker.initializer;

import android.app.ActivityManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.text.TextUtils;

import com.facebook.common.memory.MemoryTrimType;
import com.bratelio.sticker.utils.EventDispatcher;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 进程状态
 */

public abstract class ProcessState {

    private static final EventDispatcher memoryMonitor;

    static {
        memoryMonitor = new EventDispatcher();
    }

    private static String processName;
    private static AtomicBoolean isMainProcess;
    private static AtomicBoolean isFcmProcess;

    /**
     * Returns null when the process list is missing or empty, has no entry for this pid, or when
     * any exception is thrown while querying.
     */
    private static ActivityManager.RunningAppProcessInfo findCurrentProcessInfo(Context context) {
        try {
            final int myPid = android.os.Process.myPid();
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            final List<ActivityManager.RunningAppProcessInfo> pro = am.getRunningAppProcesses();
            if (pro != null && !pro.isEmpty()) {
                for (ActivityManager.RunningAppProcessInfo info : pro) {
                    if (info.pid == myPid) {
                        return info;
                    }
                }
            }
        } catch (Exception ignore) {
        }
        return null;
    }

    /**
     * Memory level monitor
     *
     * @return monitor
     */
    public static EventDispatcher getMemoryMonitor() {
        return memoryMonitor;
    }

    private static void initProcessFlags(Context context) {
        // Fast path once both flags exist; the flags themselves are only computed inside the lock.
        if (isMainProcess != null && isFcmProcess != null) return;
        synchronized (ProcessState.class) {
            ActivityManager.RunningAppProcessInfo info = findCurrentProcessInfo(context);
            processName = info == null ? "unknown" : info.processName;
            // A null info counts as main, so a failed lookup makes isMainProcess true; otherwise
            // an exact match with the package name is needed, so "pkg:fcm" is not main.
            isMainProcess = new AtomicBoolean(info == null || TextUtils.equals(info.processName, context.getPackageName()));
            // Also true on a failed lookup; otherwise true only when the process name ends in
            // ":fcm".
            isFcmProcess = new AtomicBoolean(info == null || info.processName.endsWith(":fcm"));
        }
    }

    public static boolean isMainProcess(Context context) {
        initProcessFlags(context);
        return isMainProcess.get();
    }

    public static void handleTrimLevel(int level) {
        if (memoryMonitor == null) {
            return;
        }
        // Running levels (app still in the foreground under memory pressure) map to
        // close-to-heap-limit, UI_HIDDEN maps to backgrounded, and background, moderate and
        // complete map to low-memory-while-in-foreground; any other level notifies no one.
        if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE
                || level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW
                || level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL) {
            memoryMonitor.notifyListeners(MemoryTrimType.OnCloseToDalvikHeapLimit);
        } else if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            memoryMonitor.notifyListeners(MemoryTrimType.OnAppBackgrounded);
        } else if (level == ComponentCallbacks2.TRIM_MEMORY_BACKGROUND
                || level == ComponentCallbacks2.TRIM_MEMORY_MODERATE
                || level == ComponentCallbacks2.TRIM_MEMORY_COMPLETE) {
            memoryMonitor.notifyListeners(MemoryTrimType.OnSystemLowMemoryWhileAppInForeground);
        }
    }

    /**
     * Empty result type returned by initializers that produce no object of their own.
     */
    static class Placeholder {

    }

}
