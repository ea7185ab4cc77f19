/*
 * Suspends collecting the view model's download event flow, routing each event through a
 * PackListFlowCollector.
 */
package com.bratelio.sticker.moudle.detail

class PackListFlowObserver(
    private val activity: PackDetailReceivePushActivity
) {
    suspend operator fun invoke() {
        activity.getViewModelOf().downloadEventFlow().collect(
            PackListFlowCollector(activity)
        )
    }
}
