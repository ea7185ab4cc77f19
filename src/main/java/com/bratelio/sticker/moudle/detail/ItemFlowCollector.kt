/*
 * Hands the sticker list carried by each collected stickers event to the activity's showStickers,
 * with one call per emission.
 */
package com.bratelio.sticker.moudle.detail

import kotlinx.coroutines.flow.FlowCollector

internal class ItemFlowCollector(
    private val activity: PackDetail2Activity
) : FlowCollector<PackEvent.StickersEvent> {
    override suspend fun emit(value: PackEvent.StickersEvent) {
        handleItem(value)
    }

    private fun handleItem(event: PackEvent.StickersEvent) {
        showStickers(activity, event.stickers)
    }
}
