package com.bratelio.sticker.http

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/** The dispatcher the suspend requests of HttpApiHelper run on. */
object HttpDispatchers {
    @JvmStatic
    fun getDispatcher(): CoroutineDispatcher = Dispatchers.IO
}
