package webclient

import log.Logger2
import navigation.JsBridgeHandler

/** "log" from a web page: writes the page's message to the app log. */
class PageDefaultHandler : JsBridgeHandler("log") {
    override fun handleEvent(data: String?) {
        Logger2.debug("WebPage", data ?: "")
    }
}
