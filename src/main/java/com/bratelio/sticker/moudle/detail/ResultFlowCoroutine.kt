/*
 * Collects the view model's pack info state and passes each non-null event on, suspending while
 * collection runs.
 */
package com.bratelio.sticker.moudle.detail

internal suspend fun collectResultFlow(activity: PackDetail2Activity) {
    collectResults(activity)
}

private suspend fun collectResults(activity: PackDetail2Activity) {
    val vm = getViewModel(activity)
    vm.getPackInfoState().collect(ResultFlowCollector(activity))
}
