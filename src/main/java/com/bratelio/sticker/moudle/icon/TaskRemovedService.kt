/*
 * Logs each lifecycle callback. When the app's task is removed, it asks AppIconChanger to change
 * the icon with "Task" before calling the superclass. onBind returns null, so the service cannot
 * be bound.
 */
package com.bratelio.sticker.moudle.icon

import android.app.Service
import android.content.Intent
import android.os.IBinder
import app.icon.AppIconChanger
import log.Logger2

class TaskRemovedService : Service() {
    private val tag = "TaskRemovedService"
    override fun onBind(intent: Intent?): IBinder? {
        Logger2.debug(tag, "onBind")
        return null
    }

    override fun onCreate() {
        Logger2.debug(tag, "onCreate")
        super.onCreate()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Logger2.debug(tag, "onStartCommand")
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        Logger2.debug(tag, "onTaskRemoved")
        // This runs before super.onTaskRemoved, and the outcome is logged afterwards.
        AppIconChanger.changeIcon("Task")
        Logger2.debug(tag, "after change icon")
        super.onTaskRemoved(rootIntent)
    }
}
