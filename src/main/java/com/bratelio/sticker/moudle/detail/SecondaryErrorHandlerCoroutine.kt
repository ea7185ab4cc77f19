package com.bratelio.sticker.moudle.detail

import kotlinx.coroutines.flow.FlowCollector

// Swallows errors of the collected flow.
class SecondaryErrorHandlerCoroutine {

    /**
     * Nothing is rethrown or logged, and the collector argument is ignored.
     */
    suspend operator fun invoke(collector: FlowCollector<*>, exception: Throwable) {
    }

}
