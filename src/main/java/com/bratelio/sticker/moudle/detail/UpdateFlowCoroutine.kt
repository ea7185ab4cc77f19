/*
 * Collects the view model's related-packs state into the activity's display, suspending while
 * collection runs.
 */
package com.bratelio.sticker.moudle.detail

internal suspend fun collectUpdateFlow(activity: PackDetail2Activity) {
    collectUpdates(activity)
}

private suspend fun collectUpdates(activity: PackDetail2Activity) {
    val vm = getViewModel(activity)
    vm.getRelatedPacksState().collect(UpdateFlowCollector(activity))
}
