/*
 * Suspends collecting the view model's result flow, passing each value to a
 * PushResultFlowCollector.
 */
package com.bratelio.sticker.moudle.detail

class StickerCountFlowObserver(
    private val activity: PackDetailReceivePushActivity
) {
    suspend operator fun invoke() {
        activity.getViewModelOf().resultFlow().collect(
            PushResultFlowCollector(activity)
        )
    }
}
