package app.event

import app.target.ItemReporter
import com.bratelio.serverAnalysis.Item
import com.bratelio.serverAnalysis.ItemConfig
import tenor.LogUploader

/**
 * Reports items whose detail page was opened: queued with openDetail "1" and sent to the open
 * logs in batches of ItemConfig.openReportLimitCount (the click reporter sends the same logs
 * with "0").
 */
class Reporter private constructor() : ItemReporter() {

    override fun addItem(item: Item) {
        val clone = item.copy()
        clone.openDetail = "1"
        clone.refreshTimestamp()
        super.addItem(clone)
    }

    override fun getReporterName(): String = "Open"

    override fun getBatchThreshold(): Int = ItemConfig.load().openReportLimitCount

    override fun sendToServer(itemList: List<Item>): Boolean = LogUploader.uploadOpenLogs(itemList)

    companion object {
        @JvmStatic
        val instance: Reporter by lazy { Reporter() }
    }
}
