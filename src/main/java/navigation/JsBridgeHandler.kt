/*
 * Base class for handlers bound to one JS event name: handle logs the call, runs the subclass's
 * handleEvent on the payload, then answers through the listener only when a result string is
 * present and a listener was given.
 */
package navigation

import android.content.Context
import callbacks.RequestHandler
import callbacks.ResponseListener
import log.Logger2

abstract class JsBridgeHandler(val jsEventName: String, val context: Context? = null) :
    RequestHandler {
    protected val TAG = "BridgeHandler"
    override fun handle(data: String?, response: ResponseListener?) {
        Logger2.i(TAG, "eventName = $jsEventName jsData = $data ")
        handleEvent(data)

        val jsResponse = lastResult
        if (jsResponse != null) {
            response?.onResponse(jsResponse)
        }
    }

    abstract fun handleEvent(data: String?)

    private var lastResult: String? = null
}
