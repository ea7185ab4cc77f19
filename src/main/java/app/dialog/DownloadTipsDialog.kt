/*
 * Shows a non-cancelable, screen-wide dialog of download tips and sends each button tap to
 * analytics. The init block sizes the window. initView then centers the window, inflates the
 * content and routes every tap through onButtonClick. That method either closes the dialog or
 * calls the listener set by setOnStillClickListener.
 */
package app.dialog

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.analytics2.Analytics
import app.binding.InfoRowBinding2
import app.dialog2.BaseDialog
import app.extensions.dpToPx

class DownloadTipsDialog(context: Context, themeResId: Int) : BaseDialog(context, themeResId) {

    private lateinit var binding: InfoRowBinding2
    private var onStillClick: (() -> Unit)? = null

    /**
     * A horizontal padding of 25 dp on the decor view, together with a MATCH_PARENT width, leaves
     * a 25 dp margin on each side, while the height follows the content.
     */
    init {
        window?.apply {
            decorView.setPadding(25f.dpToPx(), 0, 25f.dpToPx(), 0)
        }
        window?.attributes = window?.attributes?.apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
    }

    private fun setupWindow() {
        window?.setGravity(Gravity.CENTER)
        // With cancel turned off, back presses and outside taps do nothing, so only the close ids
        // handled in onButtonClick dismiss the dialog.
        setCancelable(false)
    }

    private fun onButtonClick(view: View) {
        when (view.id) {
            R.id.cancel_btn, R.id.thanks, R.id.retry_btn -> {
                Analytics.trackEvent("DownloadTips_Close")
                dismiss()
            }
            // This branch keeps the dialog open, and if no listener is set the tap only logs the
            // event.
            R.id.still_btn -> {
                Analytics.trackEvent("DownloadTips_Still_Click")
                onStillClick?.invoke()
            }
        }
    }

    override fun initView() {
        setupWindow()

        binding = InfoRowBinding2.bind(LayoutInflater.from(context).inflate(R.layout.common_download_tips_too_much_dialog_content, null))
        this.contentView = binding.root

        binding.divider.setOnClickListener { onButtonClick(it) }
        binding.icon.setOnClickListener { onButtonClick(it) }
        binding.value.setOnClickListener { onButtonClick(it) }
        binding.label.setOnClickListener { onButtonClick(it) }
    }

    fun setOnStillClickListener(listener: (() -> Unit)?) {
        this.onStillClick = listener
    }

    companion object {

        @JvmStatic
        fun show(context: Context): DownloadTipsDialog {
            val dialog = DownloadTipsDialog(context, R.style.Transparent_Dialog_Fullscreen)
            dialog.show()
            return dialog
        }
    }

}
