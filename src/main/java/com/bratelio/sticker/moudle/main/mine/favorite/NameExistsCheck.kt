/*
 * Suspend predicate that reports whether CollectionManager finds a collection with the given name;
 * the coroutine scope argument is ignored.
 */
package com.bratelio.sticker.moudle.main.mine.favorite

import app.collection.data.CollectionManager
import kotlinx.coroutines.CoroutineScope

internal class NameExistsCheck(private val name: String): suspend (CoroutineScope) -> Boolean {
    override suspend fun invoke(scope: CoroutineScope): Boolean {
        return (CollectionManager.findCollection(name) != null)
    }
}
