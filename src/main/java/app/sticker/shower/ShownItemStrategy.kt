/*
 * Configures the shared item reporter for shown items that ItemShowerObserver queues. It names the
 * reporter, reads the batch size from the item config on every call, and uploads items through the
 * view-log uploader, returning that uploader's success flag.
 */
package app.sticker.shower

import app.target.ItemReporter
import com.bratelio.serverAnalysis.Item
import com.bratelio.serverAnalysis.ItemConfig
import tenor.LogUploader

object ShownItemStrategy : ItemReporter() {
    override fun getReporterName(): String {
        return "Shown"
    }

    override fun getBatchThreshold(): Int {
        return ItemConfig.Companion.load().showReportLimitCount
    }

    override fun sendToServer(items: List<Item>): Boolean {
        return LogUploader.uploadViewLogs(items)
    }
}
