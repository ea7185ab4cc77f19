/*
 * Suspend check of whether FileUtils finds a file named the given name with .webp appended.
 */
package com.bratelio.sticker.moudle.main.mine.favorite

import kotlinx.coroutines.CoroutineScope
import utils.FileUtils

internal class WebpFileExistsCheck(private val name: String): suspend (CoroutineScope) -> Boolean {
    override suspend fun invoke(scope: CoroutineScope): Boolean {
        return FileUtils.exists("$name.webp")
    }
}
