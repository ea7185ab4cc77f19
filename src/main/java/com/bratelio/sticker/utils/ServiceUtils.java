/*
 * Decides whether TaskRemovedService needs starting by scanning the services ActivityManager
 * reports as running and matching each one's class name against the service class's fully
 * qualified name.
 */
package com.bratelio.sticker.utils;

import android.app.ActivityManager;
import android.content.Context;

import com.bratelio.sticker.moudle.icon.TaskRemovedService;

import core.AppContext;

public abstract class ServiceUtils {

    /**
     * TaskRemovedService is started once: while it runs it already watches the task, so a second
     * start is skipped.
     */
    public static boolean shouldStartTaskRemovedService() {
        return !isServiceRunning(TaskRemovedService.class);
    }

    /**
     * Any failure, such as a null ActivityManager or a thrown exception, is swallowed and counts
     * as not running, so the caller then starts the service.
     */
    private static boolean isServiceRunning(Class<?> service) {
        try {
            ActivityManager am = (ActivityManager) AppContext.getContext().getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
                if (service.getName().equals(info.service.getClassName())) {
                    return true;
                }
            }
        } catch (Throwable ignored) {
        }
        return false;
    }
}
