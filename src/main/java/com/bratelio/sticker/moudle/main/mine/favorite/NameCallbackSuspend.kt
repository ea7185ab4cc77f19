/*
 * Hands the stored name to an optional callback when invoked as a suspend function; a null
 * callback does nothing.
 */
package com.bratelio.sticker.moudle.main.mine.favorite

import kotlinx.coroutines.CoroutineScope

internal class NameCallbackSuspend(
    private val callback: ((String) -> Unit)?,
    private val name: String,
): suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        callback?.invoke(name)
    }
}
