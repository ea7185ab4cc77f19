/*
 * On each call, checks on the IO dispatcher whether the file name plus ".webp" exists, then passes
 * the Boolean to pending through setPending.
 */
package com.bratelio.sticker.moudle.main.mine.favorite

import androidx.compose.runtime.MutableState
import files.FileUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class ExistenceCheckLauncher(
    private val scope: CoroutineScope,
    private val name: String,
    private val pending: MutableState<Boolean>,
) : (String) -> kotlin.Unit {
    override fun invoke(it: String) {
        launchFileCheck(it)
    }

    private fun launchFileCheck(it: String) {
        scope.launch {
            // withContext suspends until the lookup returns, so setPending runs afterwards on the
            // scope's own dispatcher.
            val exist =
              withContext(Dispatchers.IO){
                  FileUtils.exists(name + ".webp")
              }
            pending.setPending(exist)
        }
    }

}
