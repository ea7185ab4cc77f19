package com.bratelio.sticker.moudle.maker.emojiMaker

import com.bratelio.sticker.utils.StringUtils
import app.config2.RemoteConfigLoader
import kotlinx.coroutines.flow.FlowCollector

// Pairs each URL with whether it matches the remotely configured emoji maker URL
class UrlPairCollector(private val collector: FlowCollector<Pair<Boolean, String?>>) :
    FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        val isPro = StringUtils.equalsText(
            value,
            RemoteConfigLoader.getInstance().emojiMakerUrl
        )
        collector.emit(isPro to value)
    }
}
