/*
 * Collects click records into a batching reporter and uploads them as open logs. Each added item
 * is copied, marked with openDetail "0" and given a fresh timestamp before queueing, so the
 * caller's item stays unchanged. The batch size comes from the loaded item config, and sending
 * first flushes ShownItemStrategy.
 */
package app.report

import app.target.ItemReporter
import app.sticker.shower.ShownItemStrategy
import com.bratelio.serverAnalysis.Item
import com.bratelio.serverAnalysis.ItemConfig
import log.Logger2
import tenor.LogUploader

object ItemClickReporter : ItemReporter(){

    override fun addItem(item: Item) {
        val clone = item.copy()
        clone.openDetail = "0"
        clone.refreshTimestamp()
        Logger2.d("ItemClickRep", "addReport itemId = ${clone.itemId} type = ${item.type}")
        super.addItem(clone)
    }

    override fun getReporterName(): String {
        return "Click"
    }

    override fun getBatchThreshold(): Int {
        return ItemConfig.load().clickReportLimitCount
    }

    override fun sendToServer(items: List<Item>): Boolean {
        ShownItemStrategy.flush()
        return LogUploader.uploadOpenLogs(items)
    }

}
