/*
 * Collects the view model's sticker list state and shows each emitted list, suspending while
 * collection runs.
 */
package com.bratelio.sticker.moudle.detail

internal suspend fun collectItemFlow(activity: PackDetail2Activity) {
    collectItem(activity)
}

private suspend fun collectItem(activity: PackDetail2Activity) {
    val vm = getViewModel(activity)
    vm.getStickerListState().collect(ItemFlowCollector(activity))
}
