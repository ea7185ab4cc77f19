/*
 * Receives the HTTP result for one style-list request and ends the flow that request belongs to.
 * On success it advances the repository page, replaces the repository's styles and emits that list
 * once. On failure it closes the channel without emitting anything.
 */
package com.bratelio.sticker.moudle.maker.repository

import com.bratelio.sticker.http.ResultCallback
import com.bratelio.sticker.http.Result
import com.bratelio.sticker.moudle.maker.data.MakerStyleEntity
import kotlinx.coroutines.channels.ProducerScope

internal class StyleListCallback
    (
    private val repository: StyleListRepository,
    private val scope: ProducerScope<List<MakerStyleEntity>>
) : ResultCallback {
    override fun onFailure(result: Result) {
        scope.channel.close()
    }

    override fun onSuccess(result: Result) {
        repository.page++
        val list = try {
            repository.parseStyles(result.content)
        } catch (e: Throwable) {
            mutableListOf<MakerStyleEntity>()
        }
        synchronized(repository.styles) {
            repository.styles.clear()
            repository.styles.addAll(list)
        }
        scope.trySend(list)
        scope.channel.close()
    }
}
