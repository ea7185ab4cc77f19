/*
 * Suspends collecting the view model's operation state flow through a PushUpdateFlowCollector.
 */
package com.bratelio.sticker.moudle.detail

class UpdateFlowObserver(
    private val activity: PackDetailReceivePushActivity
) {
    suspend operator fun invoke() {
        activity.getViewModelOf().operationStateFlow().collect(
            PushUpdateFlowCollector(activity)
        )
    }
}
