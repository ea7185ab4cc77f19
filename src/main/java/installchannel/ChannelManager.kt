/*
 * Keeps the first detected install channel in PreferenceStore so later lookups return it instead
 * of detecting again.
 */
package installchannel

import app.storage.PreferenceStore

object ChannelManager {
    private const val KEY_INSTALL_CHANNEL = "install_channel"

    @JvmStatic
    fun resolveChannel(source: String?, campaign: String?): InstallChannel {
        // A valid stored channel always wins, so detection runs only until a known channel has
        // been saved, and UNKNOWN is never stored.
        readStored()?.also { return it }
        return ChannelDetector.fromReferrer(source, campaign).also {
            if (it != InstallChannel.UNKNOWN) {
                PreferenceStore.getInstance().putString(KEY_INSTALL_CHANNEL, it.name)
            }
        }
    }

    @JvmStatic
    fun current(): InstallChannel = readStored() ?: InstallChannel.UNKNOWN

    private fun readStored(): InstallChannel? {
        val stored = PreferenceStore.getInstance().getString(KEY_INSTALL_CHANNEL) ?: return null
        // A stored name that is not an enum constant makes valueOf throw, which counts as nothing
        // stored.
        return runCatching { InstallChannel.valueOf(stored) }.getOrNull()
    }

    @JvmStatic
    fun keyFor(baseKey: String): String = current().withSuffix(baseKey)

    @JvmStatic
    fun currentValue(): String = current().value
}
