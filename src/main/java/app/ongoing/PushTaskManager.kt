package app.ongoing

import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.bratelio.sticker.push.helper.PushOngoingWorker
import core.AppContext
import java.util.concurrent.TimeUnit

/**
 * Releases a pinned push notification later: PushMessagingService posts a push carrying "pushTaskId" as
 * ongoing, and PushOngoingWorker clears that flag once the push's "ongoingCancelTime" (ms) has passed.
 */
object PushTaskManager {
    fun scheduleCancel(pushTaskId: Int, cancelAfterMs: Long) {
        val request = OneTimeWorkRequestBuilder<PushOngoingWorker>()
            .setInputData(workDataOf("pushTaskId" to pushTaskId))
            .setInitialDelay(cancelAfterMs.coerceAtLeast(0L), TimeUnit.MILLISECONDS)
            .build()
        WorkManager.getInstance(AppContext.context()).enqueueUniqueWork("push_ongoing_$pushTaskId", ExistingWorkPolicy.REPLACE, request)
    }
}
