/*
 * Switches to the main dispatcher and routes the stored URI as a deep link; a null URI throws
 * NullPointerException.
 */
package com.bratelio.sticker.moudle.main

import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class OpenUriCoroutine(private val activity: MainActivity , private val uri: Uri?) {
    suspend fun run() {
        withContext(Dispatchers.Main) {
            activity.routeDeepLink(uri!!)
        }
    }
}
