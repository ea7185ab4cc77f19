package app.business

import app.target.ItemReporter
import com.bratelio.serverAnalysis.Item
import com.bratelio.serverAnalysis.ItemConfig
import tenor.LogUploader

/**
 * Reports items when their detail page is closed, with the time spent on it (the item's own
 * timestamp to now), in batches of ItemConfig.closeReportLimitCount, to the open logs.
 */
class BusinessReporter private constructor() : ItemReporter() {

    override fun addItem(item: Item) {
        val clone = item.copy()
        clone.refreshTimestamp()
        clone.time = (clone.timestamp - item.timestamp).toString()
        super.addItem(clone)
    }

    override fun getReporterName(): String = "Close"

    override fun getBatchThreshold(): Int = ItemConfig.load().closeReportLimitCount

    override fun sendToServer(itemList: List<Item>): Boolean = LogUploader.uploadOpenLogs(itemList)

    companion object {
        @JvmStatic
        val instance: BusinessReporter by lazy { BusinessReporter() }
    }
}
