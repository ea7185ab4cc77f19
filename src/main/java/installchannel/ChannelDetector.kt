/*
 * Maps an install referrer's source and campaign to an InstallChannel. The source picks the
 * network: Meta-like sources go to metaChannel, Google-like ones to adsChannel, and anything else,
 * including null or blank, is UNKNOWN. The campaign then picks the variant from dash-delimited
 * tokens, matched without regard to case.
 */
package installchannel

public object ChannelDetector {
    private val metaVoRegex = Regex("(^|-)VO(-|$)", RegexOption.IGNORE_CASE)
    /**
     * Must be checked before ads30Regex, since any campaign it matches, such as "x-3.0-y-2.5",
     * also matches that one.
     */
    private val ads25Regex = Regex("(^|-)3\\.0-.*2\\.5($|-)", RegexOption.IGNORE_CASE)
    private val ads30Regex = Regex("(^|-)3\\.0($|-)", RegexOption.IGNORE_CASE)

    @JvmStatic
    public fun fromReferrer(source: String?, campaign: String?): InstallChannel {
        val normalizedSource = source?.trim()?.lowercase().orEmpty()
        val normalizedCampaign = campaign?.trim().orEmpty()

        return when {
            // Facebook is tested first, so a source containing both "meta" and "google" counts as
            // Meta.
            normalizedSource.isFacebookSource() -> metaChannel(normalizedCampaign)
            normalizedSource.isGoogleSource() -> adsChannel(normalizedCampaign)
            else -> InstallChannel.UNKNOWN
        }
    }

    private fun String.isFacebookSource(): Boolean {
        return this == "facebook ads" ||
            this == "fb" ||
            this.contains("facebook") ||
            this.contains("meta") ||
            this.startsWith("fb_") ||
            this.startsWith("fb-")
    }

    private fun String.isGoogleSource(): Boolean {
        return this == "googleadwords_int" ||
            this == "gg" ||
            this.contains("google") ||
            this.contains("adwords") ||
            this.startsWith("gg_") ||
            this.startsWith("gg-")
    }

    /**
     * A blank or unmatched campaign, such as "summer", yields ADS_10.
     */
    private fun adsChannel(campaign: String): InstallChannel = when {
        ads25Regex.containsMatchIn(campaign) -> InstallChannel.ADS_25
        ads30Regex.containsMatchIn(campaign) -> InstallChannel.ADS_30
        else -> InstallChannel.ADS_10
    }

    private fun metaChannel(campaign: String): InstallChannel = when {
        metaVoRegex.containsMatchIn(campaign) -> InstallChannel.META_V0
        else -> InstallChannel.META_V1
    }
}
