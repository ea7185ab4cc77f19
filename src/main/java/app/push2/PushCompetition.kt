/*
 * Decides which incoming data-message pushes reach the user and how. onPushReceived checks the
 * stored switch and the payload, parseBean turns the map into a bean, and handleBean either sends
 * an id seen for the first time at once or, after an interval filter and a follower-count filter,
 * queues it in competitors. The first queued candidate starts a timer; when it fires, pickWinners
 * reduces the queue and a coroutine stores and sends each winner with a delay. The competitors
 * list and the competition disposable are shared state, and stopCompetition resets both.
 */
package app.push2

import app.analytics2.Analytics
import app.config2.RemoteConfigLoader
import app.event.EventBus
import app.event.MsgEvent
import com.google.gson.Gson
import com.bratelio.sticker.moudle.message.bean.UserMsgPushBean
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import com.bratelio.sticker.utils.DebugToast
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import log.Logger2
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

/**
 * Push competition manager
 */
abstract class PushCompetition {

    /**
     * All state lives in the companion, so every caller in the process shares one candidate list
     * and one timer reference.
     */
    companion object PushHandler {

        /**
         * Copy-on-write list: the loops in pickWinners iterate over a snapshot, so adds from other
         * threads during the timer callback do not throw.
         */
        private val competitors = CopyOnWriteArrayList<UserMsgPushBean>()
        /**
         * Timer of the current competition; null before the first one, and a disposed value means
         * no competition is running.
         */
        private var competition: Disposable? = null

        @JvmStatic
        fun onPushReceived(data: Map<String, String>?) {
            // The switch is checked before the payload, so with push disabled nothing is parsed or
            // stored.
            if (!UserMessageHelper.isPushEnabled()) {
                Logger2.info("UesrNoti", "user closed push switch!")
                return
            }

            if (null == data || data.isEmpty()) {
                Logger2.info("UesrNoti", "pushData null!")
                return
            }

            DebugToast.showToast("debug toast: 收到行为消息提醒 ${Gson().toJson(data)}")

            // Any failure in parsing or handling, such as a non-numeric pushType, is caught here,
            // so a bad payload is only logged.
            try {
                val msgPushBean: UserMsgPushBean = parseBean(data)
                handleBean(msgPushBean)
            } catch (e: Exception) {
                Logger2.error("UesrNoti", e)
            }
        }

        // Parses pushData into a UserMsgPushBean (id/pushType/cover/data).
        private fun parseBean(data: Map<String, String>?): UserMsgPushBean {
            val bean = UserMsgPushBean()
            bean.id = data?.get("id")
            // A missing pushType becomes -1; a present but non-numeric value throws instead.
            bean.pushType = data?.get("pushType")?.toInt() ?: -1
            bean.cover = data?.get("cover")

            val dataJson = data?.get("data")
            // With no data entry, Gson gets a null string and returns null, so bean.data may be
            // null; the follower-count reads in handleBean allow for that.
            bean.data = Gson().fromJson(dataJson, UserMsgPushBean.DataEntity::class.java)
            return bean
        }

        private fun handleBean(bean: UserMsgPushBean) {
            val candicate = bean
            val id: String = candicate.id

            // Filter02: the id was never pushed before -> push right away, immune to filter01
            if (!UserMessageHelper.Store.containsId(id)) {
                routeBean(candicate)
                UserMessageHelper.Store.saveMessage(candicate)
                // Disposes any running timer and drops the queued candidates, so a first-seen id
                // cancels a competition in progress.
                stopCompetition()
                Logger2.info("UesrNoti", "This content not pushed, push direct.")
                return
            }

            // Fetch the last local push for this id
            val filterLeft = UserMessageHelper.Store.getLatest(candicate.id)

            // F1: non-follow pushes need an interval of at least 60min
            val current = System.currentTimeMillis()
            // With no stored entry the span equals the current time, which always passes the
            // 60-minute check below.
            val timeSpan = current - (filterLeft?.pushTime ?: 0L)
            // Example: a last pushTime of 1,000,000 and a current time of 2,800,000 give a span of
            // 1,800,000 ms, below 3,600,000, so a non-follow push is dropped.
            if (!candicate.isFollow && timeSpan < 60 * 60 * 1000L) {
                // Do not insert message here — just intercept before competition
                Logger2.info("UesrNoti", "push time not enough. id = ${candicate.id}")
                return
            }

            // F2 follower count must exceed local value, otherwise intercept
            val newFollowCount = candicate.data?.getfCount() ?: 0
            val filterLeftCount = filterLeft?.data?.getfCount() ?: 0
            // Follow pushes need a strictly larger count: local 12 and new 12 are dropped, but new
            // 13 goes on; a missing count reads as 0.
            if (candicate.isFollow && newFollowCount <= filterLeftCount) {
                // Do not insert message — just intercept before competition
                Logger2.info("UesrNoti", "follow num not enough. target follow = $newFollowCount local follow = $filterLeftCount")
                return
            }

            // Nothing removes duplicates, so the same id can be queued more than once within one
            // competition.
            competitors.add(candicate)
            Logger2.info("UesrNoti", "current competitors size = ${competitors.size}")

            // Monitor whether competition is running; if it is, no need to start a new one
            competition?.let {
                // A candidate that arrives while the timer runs only joins the list and is judged
                // when that timer fires.
                if (!it.isDisposed) {
                    Logger2.info("UesrNoti", "compete is started, no need to start.")
                    return
                }
            }

            Logger2.info("UesrNoti", "start compete!")
            val compeTime = RemoteConfigLoader.getInstance().getPushCompeteTime()
            Logger2.info("UesrNoti", "remote compete time = $compeTime")
            // Observable.timer emits once on RxJava's computation scheduler after compeTime ms and
            // then completes, which leaves this disposable disposed, so the next queued candidate
            // starts a new competition.
            competition = Observable.timer(compeTime, TimeUnit.MILLISECONDS)
                .subscribe {
                    Logger2.info("UesrNoti", "sub time = $it")
                    // Winners are picked before the clear; the all-follow branch returns a copy,
                    // so the clear does not empty the list being sent.
                    val winners = pickWinners()
                    competitors.clear()

                    // Run the send in the background
                    GlobalScope.launch {
                        val listSendTime = RemoteConfigLoader.getInstance().getPushListSendInterval()
                        Logger2.info("UesrNoti", "noti interval = $listSendTime")

                        // The delay comes before each send, so even the first winner waits
                        // listSendTime ms. Each winner is saved before it is routed, which stamps
                        // the pushTime that the next interval check reads.
                        for (i in winners.indices) {
                            val statBean = winners[i]
                            delay(listSendTime)
                            UserMessageHelper.Store.saveMessage(statBean)
                            routeBean(statBean)
                        }

                        // A competition started during the send loop keeps its timer and candidates.
                        if (competition?.isDisposed != false) stopCompetition()
                    }
                }
        }

        private fun routeBean(bean: UserMsgPushBean) {
            // STARTED or later means the process has a started activity: then only an in-app event
            // is posted and no system notification is shown; otherwise a notification is built
            // from the bean.
            if (ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                val map = HashMap<String, String>()
                map["portal"] = "InApp"
                Analytics.logEvent("Noti_Social_Send", map)

                EventBus.getInstance().post(MsgEvent(640000, "Red"))
            } else {
                val map = HashMap<String, String>()
                map["portal"] = "OutApp"
                Analytics.logEvent("Noti_Social_Send", map)
                PushNotifier.NotifierHelper.pushNotification(bean)
            }
        }

        /**
         * Returns every candidate when all are follow pushes; otherwise it returns a
         * single-element list holding the highest pushTotalWeight. The first non-follow candidate
         * is only the starting value, and every candidate, including that one, is then compared
         * with whatever winners[0] holds at that point.
         */
        private fun pickWinners(): MutableList<UserMsgPushBean> {
            val winners = mutableListOf<UserMsgPushBean>()
            // Base choice: pick the first item with follow == false as the baseline
            for (item in competitors) {
                if (!item.isFollow) {
                    winners.add(item)
                    Logger2.info("UesrNoti", "fake winner id: ${item.id}")
                    break
                }
            }

//      When all push types are follow, winners list stays empty.
//      At this point, all competitors are returned.
            if (winners.isNullOrEmpty()) {
                Logger2.info("UesrNoti", "winners is empty")
                // This returns a copy of the shared list, so later changes to it do not affect the
                // send loop.
                return competitors.toMutableList()
            }

            for (item in competitors) {
                // Read again on each pass, so each item is compared with the best so far. Example:
                // weights 3 (non-follow), 5 and 3 leave 3, then 5, and the last 3 loses to 5.
                val fakeWinner = winners.first()
                if (item.pushTotalWeight < fakeWinner.pushTotalWeight) {
                    Logger2.info("UesrNoti", "compete result: fake winner win")
                    continue
                }

                if (item.pushTotalWeight == fakeWinner.pushTotalWeight) {
                    Logger2.info("UesrNoti", "compete result: draw")
                    // A tie is settled by a coin flip; when the baseline meets itself, either
                    // outcome leaves it in place.
                    val randomSelect = (1..2).random()
                    if (randomSelect == 2) {
                        winners[0] = item
                        Logger2.info("UesrNoti", "compete result: random competitor win")
                    }
                    continue
                }

                if (item.pushTotalWeight > fakeWinner.pushTotalWeight) {
                    winners[0] = item
                    Logger2.info("UesrNoti", "compete result: competitor win")
                }
            }
            return winners
        }

        /**
         * Leaves competition set but disposed, which handleBean reads as no competition running.
         */
        private fun stopCompetition() {
            competition?.dispose()
            competitors.clear()
            Logger2.info("UesrNoti", "stop compete!")
        }
    }
}
