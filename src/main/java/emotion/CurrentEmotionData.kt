/*
 * Pairs a Uri with an optional template id.
 */
package emotion

import android.net.Uri

data class CurrentEmotionData(
    val uri: Uri,
    val templateId: String?
)
