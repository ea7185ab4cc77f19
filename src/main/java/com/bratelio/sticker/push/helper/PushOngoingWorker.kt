/*
 * Background work that ends the pinned state of a push notification. It reads a pushTaskId from
 * its input data and finds the active notification whose extras carry the same id. It clears that
 * notification's ongoing flag, resets the extra to -1 and re-posts it under the same tag and id,
 * so it replaces the original. It returns failure when no match is found or the notification
 * service is unavailable.
 */
package com.bratelio.sticker.push.helper

import android.app.NotificationManager
import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import core.AppContext
import app.push.NotificationHelper
import log.Logger2

internal class PushOngoingWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
    private val shortDelayMs = 10 * 60 * 1000L
    private val longDelayMs = 30 * 60 * 1000L

    override fun doWork(): Result {
        Logger2.log("PushOngoing", "finish delay")
        val pushTaskId = inputData.getInt("pushTaskId", -1)
        val service = AppContext.context().getSystemService(Context.NOTIFICATION_SERVICE)
        if (service is NotificationManager) {
            val sbn = service.activeNotifications.firstOrNull {
                pushTaskId == it.notification.extras.getInt("pushTaskId", -1)
            }
            if (sbn == null) {
                Logger2.log("PushOngoing", "find nothing!")
                return Result.failure()
            }
            val notify = sbn.notification
            // The match above compared this same extra, so this is true exactly when the input id
            // was not -1.
            val isOngoing = notify.extras.getInt("pushTaskId", -1) != -1
            Logger2.log("PushOngoing", "isOngoing = $isOngoing")
            if (isOngoing) {
                NotificationHelper.setOngoing(notify, false)
                // After the reset, a later run with the same id no longer matches this
                // notification.
                notify.extras.putInt("pushTaskId", -1)
                service.notify(
                    sbn.tag, sbn.id, notify
                )
                Logger2.log("PushOngoing", "notification update ongoing!")
                return Result.success()
            }
        }
        return Result.failure()
    }

}
