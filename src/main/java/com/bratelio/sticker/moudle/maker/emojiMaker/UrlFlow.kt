/*
 * Wraps a flow of nullable URLs so that each one is re-emitted through UrlPairCollector as a flag
 * and URL pair.
 */
package com.bratelio.sticker.moudle.maker.emojiMaker

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class UrlFlow(private val flow: Flow<String?>) : Flow<Pair<Boolean, String?>> {
    override suspend fun collect(collector: FlowCollector<Pair<Boolean, String?>>) {
        flow.collect(
            UrlPairCollector(
                collector
            )
        )
    }
}
