/*
 * Lists install channels, each with a key suffix and a reported value; UNKNOWN has no suffix, so
 * withSuffix returns the base key unchanged.
 */
package installchannel

enum class InstallChannel(private val suffix: String?, val value: String) {
    META_V0("metavo", "metavo"),
    META_V1("metav1", "metav1"),
    ADS_10("ads10", "ads10"),
    ADS_25("ads25", "ads25"),
    ADS_30("ads30", "ads30"),
    UNKNOWN(null, "unknown");

    fun withSuffix(baseKey: String): String = suffix?.let { "${baseKey}_$it" } ?: baseKey
}
