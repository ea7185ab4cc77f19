package com.bratelio.sticker.moudle.detail

import kotlinx.coroutines.flow.FlowCollector

internal class LockFlowCollector(private val activity: PackDetail2Activity) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        applyLock(value)
    }

    /**
     * lockState is read on each emission, so a value dropped while it is set is not replayed
     * later.
     */
    private suspend fun applyLock(locked: Boolean) {
        // Only forwarded to the dialog while the lock state is not set
        if (!PackDetail2Activity.getViewModelStatic(activity).lockState().value) {
            PackDetail2Activity.getAdDialog(activity)?.updateProgress(locked)
        }
    }
}
