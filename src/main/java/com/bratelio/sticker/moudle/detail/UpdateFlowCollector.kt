/*
 * Passes each collected related-packs state to the activity for display, with one call per
 * emission.
 */
package com.bratelio.sticker.moudle.detail

import kotlinx.coroutines.flow.FlowCollector

internal class UpdateFlowCollector(
    private val activity: PackDetail2Activity
) : FlowCollector<PackListState> {
    override suspend fun emit(value: PackListState) {
        showRelatedPacks(activity, value)
    }
}
