/*
 * Schedules a one-time PriviZaWorker through WorkManager after a delay, off the calling thread.
 * The coroutine builds input data naming this app's RemoteWorkerService component and cancels any
 * work tagged priviZa. It then waits and enqueues the request as unique work named fat_man,
 * replacing any pending work of that name. The surrounding try covers only logging and the launch,
 * not errors thrown later inside the coroutine.
 */
package app.priviza

import android.content.ComponentName
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.multiprocess.RemoteWorkerService
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import core.AppContext
import com.bratelio.sticker.priviza.PriviZaWorker
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import log.Logger2

object PriviZaHelper {

    @JvmStatic
    fun enqueueWithDelay(delay: Long = 5000L) {
        try {
            Logger2.log("PriviZaHelper", "start delay=$delay")
            GlobalScope.launch {
                val packageName = AppContext.getContext().packageName
                val className = RemoteWorkerService::class.java.name
                val remoteListenableWorker = ComponentName(packageName, className)

                // The keys are the fully qualified argument names for RemoteListenableWorker's
                // package and class, and they carry the component built above.
                val data = Data.Builder()
                    .putString(
                        "androidx.work.impl.workers.RemoteListenableWorker.ARGUMENT_PACKAGE_NAME",
                        remoteListenableWorker.packageName
                    )
                    .putString(
                        "androidx.work.impl.workers.RemoteListenableWorker.ARGUMENT_CLASS_NAME",
                        remoteListenableWorker.className
                    ).build()
                // The tag "priviZa" must match the string used before the delay; the later unique
                // name is "fat_man".
                val request = OneTimeWorkRequest.Builder(PriviZaWorker::class.java)
                    .setInputData(data)
                    .addTag("priviZa")
                    .build()

                // 先取消同标签的旧任务，延迟后再提交
                WorkManager.getInstance(AppContext.getContext()).cancelAllWorkByTag("priviZa")

                // Cancellation comes before the wait, so with the default 5000 ms, older tagged
                // work is gone five seconds before the new request is enqueued.
                delay(delay)

                WorkManager.getInstance(AppContext.getContext()).enqueueUniqueWork(
                    "fat_man",
                    ExistingWorkPolicy.REPLACE,
                    request
                )
            }
        } catch (ex: Throwable) {
            Logger2.logError("PriviZaHelper", ex)
        }
    }
}
