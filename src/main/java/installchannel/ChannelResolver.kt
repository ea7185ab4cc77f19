/*
 * Looks up a config value by base key, preferring the key suffixed with the current install
 * channel.
 */
package installchannel

public object ChannelResolver {
    public interface ValueReader {
        public fun read(key: String): String?
    }

    @JvmStatic
    public fun resolve(baseKey: String, defaultValue: String, valueReader: ValueReader): String {
        // A non-empty channel-specific value wins over the base key's value.
        val channelSpecificKey = ChannelManager.keyFor(baseKey)
        // For UNKNOWN both keys are equal, so the read is skipped; for example "home" under ADS_25
        // tries "home_ads25" first.
        if (channelSpecificKey != baseKey) {
            valueReader.read(channelSpecificKey)?.takeIf { it.isNotEmpty() }?.let { return it }
        }
        return valueReader.read(baseKey)?.takeIf { it.isNotEmpty() } ?: defaultValue
    }
}
