package export

import app.analytics2.Analytics

/**
 * The share-event handler MainApplication registers in ManagerRegistry: a share (target package,
 * pack, sticker, tag) is reported to Analytics as "Share_<trackTag>".
 */
object EventDispatcher {

    fun dispatch(
        name: String?, pkg: String?, canShare: Boolean,
        packetId: String?, stickerId: String?,
        stickerImg: String?, url: String?,
        stickerList: List<*>?, trackTag: String?,
    ) {
        Analytics.logEvent(
            "Share_" + (trackTag ?: "unknown"),
            "target", pkg ?: name ?: "", "pack", packetId ?: "", "sticker", stickerId ?: "",
            "result", if (canShare) "ok" else "unavailable",
        )
    }
}
