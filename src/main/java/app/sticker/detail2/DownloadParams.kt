/*
 * Holds a download's operation type and watermark choice, compared by those two values only.
 */
package app.sticker.detail2

import ads.reward.RewardedAdGate
import app.sticker2.SimulateDialog

class DownloadParams(
    val oprate: SimulateDialog.OperateType,
    val noWaterMaker: Boolean,
) {
    /**
     * Read once, when the object is constructed.
     */
    val isPro = RewardedAdGate.isConsentGranted()

    /**
     * isPro is excluded, so objects differing only in it are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other is DownloadParams) {
            if (oprate != other.oprate) return false
            if (noWaterMaker != other.noWaterMaker) return false
            return true
        }
        return false
    }

    override fun hashCode(): Int {
        return oprate.hashCode() * 31 + noWaterMaker.hashCode()
    }

    override fun toString(): String {
        return "DownloadParams(oprate=$oprate, noWaterMaker=$noWaterMaker)"
    }
}
