package reporting

import android.app.Activity
import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

/**
 * Shown after a copyright report: the link of the reported content, which the user can copy for
 * the claim.
 */
object ReportResultDialog {

    @JvmStatic
    fun show(activity: Activity, link: String?) {
        if (activity.isFinishing || activity.isDestroyed) return
        AlertDialog.Builder(activity)
            .setMessage(link.orEmpty())
            .setPositiveButton(android.R.string.copy) { dialog, _ ->
                val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                clipboard.setPrimaryClip(ClipData.newPlainText("link", link.orEmpty()))
                dialog.dismiss()
            }
            .setNegativeButton(android.R.string.ok, null)
            .show()
    }
}
