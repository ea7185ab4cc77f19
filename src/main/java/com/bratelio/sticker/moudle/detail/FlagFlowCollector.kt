/*
 * Passes each collected boolean to the activity's add-enabled setter, so the latest emission
 * decides that state.
 */
package com.bratelio.sticker.moudle.detail

import kotlinx.coroutines.flow.FlowCollector

internal class FlagFlowCollector(
    private val activity: PackDetail2Activity
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        applyFlag(value)
    }

    private fun applyFlag(value: Boolean) {
        setAddEnabled(activity, value)
    }
}
