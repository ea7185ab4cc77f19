package web

import android.os.Looper
import android.webkit.WebSettings
import core.AppContext
import log.Logger2

/** Warms up the WebView provider once the main thread is idle, so the first web page opens faster. */
object WebModule {

    fun preload() {
        Looper.myQueue().addIdleHandler {
            try {
                WebSettings.getDefaultUserAgent(AppContext.getContext())
            } catch (e: Throwable) {
                Logger2.e("WebModule", "preload", e)
            }
            false
        }
    }
}
