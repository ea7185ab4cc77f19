/*
 * Collects report items for each subclass and sends them in batches on one shared background
 * thread. Callers add items under a lock. When the pending count reaches the subclass threshold,
 * or when flush is called, the pending items and any earlier failed items are moved into a fresh
 * list and posted to the handler. The handler fills in a missing user pseudo id on each item and
 * calls sendToServer off the caller's thread. If the send fails, it puts the whole list back into
 * retryItems, so those items go out with the next batch rather than on their own.
 */
package app.target

import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import app.business.BusinessReporter
import app.event.Reporter
import app.report.ItemClickReporter
import app.report2.ItemDownloadReport
import app.sticker.shower.ShownItemStrategy
import log.Logger2

/**
 * 单条上报管理类
 */
abstract class ItemReporter {
    /**
     * Guards both lists; the report thread also takes this lock when it returns failed items.
     */
    private val lock = Any()
    private val pendingItems: MutableList<com.bratelio.serverAnalysis.Item> = ArrayList<com.bratelio.serverAnalysis.Item>()
    /**
     * Holds items from failed sends; this list is emptied only when its items are folded into the
     * next outgoing batch.
     */
    private val retryItems: MutableList<com.bratelio.serverAnalysis.Item> = mutableListOf()

    abstract fun getBatchThreshold(): Int

    // 发送到服务器，返回是否发送成功
    abstract fun sendToServer(itemList: List<com.bratelio.serverAnalysis.Item>): Boolean

    abstract fun getReporterName(): String

    open fun addItem(item: com.bratelio.serverAnalysis.Item) {
        synchronized(lock) {
            Logger2.debug("ItemReporter : " + getReporterName(), "添加一条 : " + item)
            pendingItems.add(item)
            val threshold: Int = getBatchThreshold()
            // Example: with a threshold of 3 and 2 items waiting for retry, the third add sends 5
            // items. A threshold of 0 or less sends on every add.
            if (pendingItems.size >= threshold) {
                if (!pendingItems.isEmpty()) {
                    val itemsToSend: MutableList<com.bratelio.serverAnalysis.Item> = ArrayList<com.bratelio.serverAnalysis.Item>()
                    itemsToSend.addAll(pendingItems)
                    pendingItems.clear()
                    itemsToSend.addAll(retryItems)
                    retryItems.clear()
                    sendBatch(itemsToSend)
                }
            }
        }
    }

    /**
     * Sends whatever is pending or waiting for retry, whatever the threshold; does nothing when
     * both lists are empty.
     */
    fun flush() {
        synchronized(lock) {
            if (!pendingItems.isEmpty() || !retryItems.isEmpty()) {
                val itemsToSend: MutableList<com.bratelio.serverAnalysis.Item> = ArrayList<com.bratelio.serverAnalysis.Item>()
                itemsToSend.addAll(pendingItems)
                pendingItems.clear()
                itemsToSend.addAll(retryItems)
                retryItems.clear()
                sendBatch(itemsToSend)
            }
        }
    }

    /**
     * Only posts the list, so code holding the lock never waits for sendToServer; the send happens
     * later on the report thread.
     */
    private fun sendBatch(itemsToSend: List<com.bratelio.serverAnalysis.Item>) {
        val msg: Message = mReportHandler.obtainMessage(MSG_BATCH_ITEMS, Pair<ItemReporter, List<com.bratelio.serverAnalysis.Item>>(this, itemsToSend))
        mReportHandler.sendMessage(msg)
    }

    private fun addRetryItems(itemsToRetry: List<com.bratelio.serverAnalysis.Item>) {
        synchronized(lock) {
            retryItems.addAll(itemsToRetry)
        }
    }

    companion object {
        /**
         * Started once, when the companion is first used; every reporter shares this thread and
         * handler, so sends from all subclasses run one at a time.
         */
        private val reportThread: HandlerThread = HandlerThread("ViewReportThread")

        private val mReportHandler: Handler

        private const val MSG_BATCH_ITEMS: Int = 1

        init {
            reportThread.start()
            mReportHandler = object : Handler(reportThread.getLooper()) {
                override fun handleMessage(msg: Message) {
                    if (msg.what == MSG_BATCH_ITEMS) {
                        val data = msg.obj as? Pair<*, *>
                        if (data != null) {
                                val reporter: ItemReporter = data.first as ItemReporter
                                val itemsToSend: List<com.bratelio.serverAnalysis.Item> = data.second as List<com.bratelio.serverAnalysis.Item>
                                Logger2.debug("ItemReporter : " + reporter.getReporterName(), "正在发送 " + itemsToSend.size + " 条数据到服务器...")
                                for (item in itemsToSend) {
                                    item.fillUserPseudoIdIfEmpty()
                                }
                                // Runs on the report thread; a false result puts this same list
                                // back for the next batch.
                                val success = reporter.sendToServer(itemsToSend)
                                if (success) {
                                    Logger2.debug("ItemReporter : " + reporter.getReporterName(), "发送成功")
                                } else {
                                    Logger2.debug("ItemReporter : " + reporter.getReporterName(), "发送失败")
                                    // 失败的数据留待下次一起发送
                                    reporter.addRetryItems(itemsToSend)
                                }
                        }
                    }
                }
            }
        }

        private fun flushAll() {
            ShownItemStrategy.flush()
            BusinessReporter.instance.flush()
            ItemDownloadReport.flush()
            Reporter.instance.flush()
            ItemClickReporter.flush()
        }

        /**
         * Schedules flushAll on the report thread after delayMs; the batches those flushes post
         * join the same queue and run after flushAll returns.
         */
        @JvmStatic
        fun postFlush(delayMs: Long) {
            mReportHandler.postDelayed({
                flushAll()
            }, delayMs)
        }
    }
}
