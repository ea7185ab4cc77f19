/*
 * Progress dialog that drives PackEditViewModel.makePack with the file list, name and upload flag
 * from its arguments. It shows text for each TaskState collected from makeState, and on success
 * opens the made pack's detail page and dismisses itself. The view model comes from viewModels(),
 * so it and a running build outlive recreation of the dialog.
 */
package melvomex

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import app.base.ContentOpener
import com.calrolin.common.utils.DisplayUtils
import com.calrolin.uc.UserCenter
import kotlinx.coroutines.launch

/**
 * The "making your pack" dialog of the pack edit screen: builds the pack from the chosen sticker
 * files with PackEditViewModel, shows its progress, then opens the new pack's detail page.
 */
class MelvoMexDialog : DialogFragment() {

    companion object {
        /**
         * Inputs travel in arguments so a recreated dialog reads the same files, name and upload
         * flag.
         */
        fun newInstance(files: List<String>, upload: Boolean, name: String): MelvoMexDialog {
            val dialog = MelvoMexDialog()
            dialog.arguments = Bundle().apply {
                putStringArrayList("files", ArrayList(files))
                putBoolean("upload", upload)
                putString("name", name)
            }
            return dialog
        }
    }

    private val viewModel: PackEditViewModel by viewModels()
    private var statusText: TextView? = null
    private var progress: ProgressBar? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val pad = DisplayUtils.dp2px(24f)
        val layout = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setPadding(pad, pad, pad, pad)
        }
        progress = ProgressBar(requireContext()).also { layout.addView(it) }
        statusText = TextView(requireContext()).apply { gravity = Gravity.CENTER }.also { layout.addView(it) }
        return layout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Back and outside taps cannot close it while the pack is made; only the FAIL state turns
        // this back on.
        isCancelable = false
        val args = requireArguments()
        val files = args.getStringArrayList("files").orEmpty()
        val name = args.getString("name").orEmpty()
        // Set on every view creation so the callback reaches the current dialog, not one destroyed
        // by recreation.
        viewModel.onPackMade = { openPack() }
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.makeState.collect { onState(it) }
        }
        // Runs only on first creation, so recreation resumes observing the build already running
        // instead of starting another; with no files nothing starts.
        if (savedInstanceState == null && files.isNotEmpty()) {
            viewModel.makePack(requireActivity(), files, name, UserCenter.getInstance().getPublisherName(), args.getBoolean("upload"))
        }
    }

    private fun onState(state: TaskState) {
        when (state) {
            TaskState.CREATE, TaskState.PREPARE -> statusText?.text = "Making pack..."
            TaskState.CONNECT -> statusText?.text = "Connecting..."
            TaskState.FAIL -> {
                progress?.visibility = View.GONE
                statusText?.text = "Failed to make the pack"
                isCancelable = true
            }
            // Reaching the download stage opens the pack, as onPackMade also does.
            TaskState.DOWNLOAD_BEGIN -> openPack()
            else -> {}
        }
    }

    private fun openPack() {
        // Without a pack in packFlow nothing happens and the dialog stays up.
        val pack = viewModel.packFlow.value ?: return
        context?.let { ContentOpener.openPackDetail(it, pack, "PackEdit", null) }
        // Allows state loss so dismissing after onSaveInstanceState does not throw.
        dismissAllowingStateLoss()
    }
}
