/*
 * Launches a coroutine that tells the callback whether a collection with the name exists.
 */
package com.bratelio.sticker.moudle.main.mine.favorite

import app.collection.data.CollectionManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ValidateNameAction(private val scope: CoroutineScope, private val name: String?, private val callback: ((Boolean) -> Unit)?): () -> Unit {
    override fun invoke() {
        scope.launch {
            // A null or blank name returns without calling back.
            if (name.isNullOrBlank()) return@launch
            callback?.invoke((CollectionManager.findCollection(name) != null))
        }
    }
}
