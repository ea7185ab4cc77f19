/*
 * Reports download items by giving each incoming item a measured elapsed time before passing it to
 * the base reporter. The batch threshold comes from ItemConfig and uploads go through LogUploader.
 */
package app.report2

import app.target.ItemReporter
import com.bratelio.serverAnalysis.Item
import com.bratelio.serverAnalysis.ItemConfig
import log.Logger2
import tenor.LogUploader

object ItemDownloadReport: ItemReporter() {

    override fun getReporterName(): String {
        return "Down "
    }

    override fun addItem(item: Item) {
        val first = item.copy()
        first.refreshTimestamp()

        // Elapsed time is the refreshed copy's timestamp minus the incoming item's, so 1500 and
        // 1200 give "300"; the incoming item itself is not modified here.
        first.time = (first.timestamp - item.timestamp).toString()
        Logger2.log("ItemDownloadRep", "addReport time = " + first.time + " itemId = " + first.itemId)

        super.addItem(first)
    }

    override fun getBatchThreshold(): Int = ItemConfig.load().downloadReportLimitCount

    override fun sendToServer(items: List<Item>): Boolean {
        return LogUploader.uploadDownloadLogs(items)
    }

}
