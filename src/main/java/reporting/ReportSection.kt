package reporting

import androidx.annotation.StringRes

/**
 * One reason on the report page: its label, an optional subtitle (0 for none), the key sent with
 * the report, and whether the row is drawn with its subtitle.
 */
data class ReportSection(
    @StringRes val labelRes: Int,
    @StringRes val subtitleRes: Int,
    val key: String,
    val hasSubtitle: Boolean = false
)
