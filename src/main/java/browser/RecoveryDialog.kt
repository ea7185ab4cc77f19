/*
 * Shows a popup described by a DiversionConfig. create stores the config and callback, and
 * onCreateView inflates the layout on a transparent window. onViewCreated styles every view from
 * RecoveryManager resource ids before filling in the texts and link. A tap anywhere on the root
 * lets the callback claim the link, and otherwise opens it through BrowserLauncher. Dismissal
 * notifies the callback and clears RecoveryManager's current-dialog reference.
 */
package browser

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.DialogFragment
import com.calrolin.libs.recovery.databinding.RecoveryDialogBinding

class RecoveryDialog : DialogFragment() {
    private lateinit var binding: RecoveryDialogBinding

    /**
     * Set only by create and not saved in arguments, so a fragment rebuilt by the system has null
     * here.
     */
    private var info: DiversionConfig? = null

    /**
     * Stays null until onViewCreated copies the link from info, so taps before that, or with no
     * config, open nothing.
     */
    private var target: String? = null

    private var callback: PopupCallback? = null

    /**
     * Bound to the whole root view. A callback returning true from shouldOpenUrl means the
     * callback handled the link and nothing else runs. With no callback, or a false return, a
     * non-null target is opened.
     */
    private fun onContainerClick(view: View) {
        val popupCallback = callback
        // 没有拦截，那么就处理业务
        if (popupCallback == null || !popupCallback.shouldOpenUrl(target)) {
            target?.let {
                BrowserLauncher.openUrl(requireContext(), it, true)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // 让背景全透明
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        binding = RecoveryDialogBinding.inflate(inflater)
        return binding.root
    }

    /**
     * Runs on every dismissal, including dismissAllowingStateLoss from RecoveryManager, so the
     * manager's reference is cleared however the dialog closes.
     */
    override fun onDismiss(dialog: DialogInterface) {
        callback?.onDismissed()
        RecoveryManager.setCurrentDialog(null)
        super.onDismiss(dialog)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.icon.setImageResource(RecoveryManager.imageResource)

        binding.root.setBackgroundDrawable(
            ContextCompat.getDrawable(
                requireContext(),
                RecoveryManager.rootBackground
            )
        )
        binding.root.setOnClickListener(::onContainerClick)
        binding.title.run {
            setTextColor(ContextCompat.getColor(requireContext(), RecoveryManager.titleColor))
            // The dimension is already converted to whole pixels, so it is passed as PX to avoid
            // scaling it a second time.
            setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                resources.getDimensionPixelOffset(RecoveryManager.titleTextSize)
                    .toFloat()
            )
            typeface = ResourcesCompat.getFont(requireContext(), RecoveryManager.titleFont)
        }
        binding.subtitle.run {
            setTextColor(ContextCompat.getColor(requireContext(), RecoveryManager.subtitleColor))
            setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                resources.getDimensionPixelOffset(RecoveryManager.subtitleTextSize)
                    .toFloat()
            )
            typeface = ResourcesCompat.getFont(requireContext(), RecoveryManager.subtitleFont)
        }
        binding.button.run {
            setTextColor(ContextCompat.getColor(requireContext(), RecoveryManager.buttonTextColor))
            setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                resources.getDimensionPixelOffset(RecoveryManager.buttonTextSize)
                    .toFloat()
            )
            typeface = ResourcesCompat.getFont(requireContext(), RecoveryManager.buttonFont)
            background = ContextCompat.getDrawable(requireContext(), RecoveryManager.buttonBackground)
        }



       // The styling above is applied even without config. Without config the method stops here,
       // leaving the texts unset, the target null and cancelability at its default.
       val data = info ?: return

        binding.title.text = data.title
        binding.subtitle.text = data.subtitle
        binding.button.text = data.buttonText
        target = data.link
        // When false, back presses and outside touches do not close the dialog. Only a dismiss
        // call from code does.
        isCancelable = data.isCancelable
    }

    companion object {
        /**
         * onShown fires when the instance is built, before the manager calls show.
         */
        fun create(recovery: DiversionConfig, callback: PopupCallback?): RecoveryDialog {
            return RecoveryDialog()
                .also {
                    it.callback = callback
                    it.info = recovery
                    callback?.onShown()
                }
        }
    }
}
