/*
 * Immutable pair of strings naming a collect page and a share event type.
 */
package share

data class ShareCollectData(
    val collectPage: String,
    val shareEventType: String,
)
