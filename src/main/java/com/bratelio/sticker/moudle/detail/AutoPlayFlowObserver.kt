/*
 * Suspends collecting the view model's progress flow through an AutoPlayFlowCollector for this
 * activity.
 */
package com.bratelio.sticker.moudle.detail

class AutoPlayFlowObserver(
    private val activity: PackDetailReceivePushActivity
) {
    suspend operator fun invoke() {
        activity.getViewModelOf().progressFlow().collect(
            AutoPlayFlowCollector(activity)
        )
    }
}
