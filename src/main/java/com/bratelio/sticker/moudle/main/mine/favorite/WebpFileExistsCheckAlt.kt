/*
 * Suspend check, ignoring its scope, of whether FileUtils reports that the name plus .webp exists;
 * for example, "cat" checks "cat.webp".
 */
package com.bratelio.sticker.moudle.main.mine.favorite

import kotlinx.coroutines.CoroutineScope
import utils.FileUtils

internal class WebpFileExistsCheckAlt(private val name: String): suspend (CoroutineScope) -> Boolean {
    override suspend fun invoke(scope: CoroutineScope): Boolean {
        return FileUtils.exists("$name.webp")
    }
}
