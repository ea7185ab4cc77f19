/*
 * Feeds the view model's ready state into the add-enabled flag, suspending while collection runs.
 */
package com.bratelio.sticker.moudle.detail

internal suspend fun collectFlagFlow(activity: PackDetail2Activity) {
    collectFlag(activity)
}

private suspend fun collectFlag(activity: PackDetail2Activity) {
    val vm = getViewModel(activity)
    vm.readyState.collect(FlagFlowCollector(activity))
}
