package com.bratelio.sticker.priviza

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.bratelio.sticker.utils.SafHelper

/**
 * The background work queued (as unique work "fat_man") once the user has granted the WhatsApp folder: it reloads the
 * cached document URIs of that folder, as the main process does itself in SAF mode (tasks.DelayedTasks).
 */
class PriviZaWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {
        SafHelper.loadDocCacheUris()
        return Result.success()
    }
}
