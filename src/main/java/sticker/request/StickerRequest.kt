/*
 * Holds the parameters for one sticker load, and dispatch forwards every field, in declaration
 * order, to OnlineStickerApi.loadStickersById.
 */
package sticker.request

import app.listener.ItemListener
import tenor.OnlineStickerApi

data class StickerRequest(
    val portal: String,
    val action: String,
    val order: Int,
    private var id: String,
    val anim: Boolean,
    val count: Int,
    val expireTime: Long,
    val isRefresh: Boolean,
    val force: Boolean,
) {
    fun getId() = id

    fun dispatch(listener: ItemListener?) {
        // Each call starts a new load, so one request can be dispatched again, and a null listener
        // is passed through as given.
        OnlineStickerApi.loadStickersById(portal, action, order, id, anim, count, expireTime, isRefresh, force, listener)
    }
    override fun toString(): String {
        return "StickerRelatedRequest(portal=$portal, action=$action, order=$order, id=$id, anim=$anim, count=$count, expireTime=$expireTime, isRefresh=$isRefresh, force=$force)"
    }
}
