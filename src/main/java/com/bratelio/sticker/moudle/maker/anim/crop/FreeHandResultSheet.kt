/*
 * Hosts a FreeResultFragment for a given Uri inside a bottom sheet shown as a dialog. newInstance
 * stores the Uri in the arguments, and onViewCreated reads it back before building the sheet and
 * registering result listeners. Child fragments drive the sheet through the child fragment
 * manager. A result under "FREE_HAND_RESULT_DISMISS" expands or collapses the sheet, and a result
 * under "send_share_dismiss_key" expands it. The companion's showSheet and hideSheet post that
 * dismiss result to the given fragment's parent fragment manager, so they reach this sheet when
 * called from one of its children.
 */
package com.bratelio.sticker.moudle.maker.anim.crop

import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResult
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.dratetia.textsticker.R
import com.dratetia.textsticker.databinding.DialogFreeHandResultContainerBinding
import app.base.BaseDialogFragment
import app.extensions.getFragmentStore
import app.extensions.viewBinding
import app.fragment.FragmentLauncher

/**
 * Callers should build every instance through newInstance, which is the only
 * place the "bundle_uri" argument is set.
 */
class FreeHandResultSheet : BaseDialogFragment() {
    companion object Launcher {

        fun hideSheet(fragment: Fragment) {
            fragment.apply {
                val bundle = Bundle().apply {
                    // False makes handleDismissResult collapse the sheet, and with a zero peek
                    // height the content is then out of view.
                    putBoolean("bundle_show", false)
                }
                setFragmentResult("FREE_HAND_RESULT_DISMISS", bundle)
            }
        }

        fun showSheet(fragment: Fragment) {
            fragment.apply {
                val bundle = Bundle().apply {
                    putBoolean("bundle_show", true)
                }
                setFragmentResult("FREE_HAND_RESULT_DISMISS", bundle)
            }
        }

        fun newInstance(uri: Uri): FreeHandResultSheet {
            val sheet = FreeHandResultSheet()
            val args = Bundle()
            args.putParcelable("bundle_uri", uri)
            sheet.arguments = args
            return sheet
        }
    }

    private val binding by viewBinding(
        DialogFreeHandResultContainerBinding::bind
    )
    private lateinit var resultUri: Uri
    private lateinit var _bottomSheetBehavior: BottomSheetBehavior<*>

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return DialogFreeHandResultContainerBinding.inflate(
            inflater,
            container,
            false
        ).root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing argument and a value that is not a Uri both lead to dismissal and an early
        // return, so setupSheet and the listeners never run and the lateinit fields are never
        // read.
        resultUri = runCatching {
            requireNotNull(requireArguments().getParcelable<Parcelable>("bundle_uri")) as Uri
        }.onFailure {
            dismissAllowingStateLoss()
        }.getOrNull() ?: kotlin.run {
            dismissAllowingStateLoss()
            return
        }
        setupSheet()
        registerResultListeners()
    }

    override fun getTheme(): Int = R.style.TransparentCoordinatorDialog

    private fun setupSheet() {
        val behavior = BottomSheetBehavior.from(binding.contentFrame).also {
            _bottomSheetBehavior = it
        }
        getFragmentStore(childFragmentManager).show(
            FragmentLauncher.forFragment(
                R.id.contentFrame,
                FreeResultFragment.newInstance(resultUri)
            )
        )
        // With peek height 0, the collapsed state used by handleDismissResult shows none of the
        // sheet.
        _bottomSheetBehavior.setPeekHeight(0)
        behavior.setState(
            BottomSheetBehavior.STATE_EXPANDED
        )
        // The callback is bound to the view lifecycle, so it is removed with the view, and a back
        // press dismisses the dialog instead of collapsing the sheet.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    dismissAllowingStateLoss()
                }
            }
        )
    }

    private fun registerResultListeners() {
        // Listeners on the child manager receive only results set by fragments hosted in this
        // sheet, and they stop with the view lifecycle.
        childFragmentManager.setFragmentResultListener(
            "FREE_HAND_RESULT_DISMISS", viewLifecycleOwner
        ) { _, bundle ->
            handleDismissResult(bundle)
        }
        childFragmentManager.setFragmentResultListener(
            "send_share_dismiss_key", viewLifecycleOwner
        ) { _, bundle ->
            handleShareDismiss(bundle)
        }
    }

    private fun handleDismissResult(bundle: Bundle) {
        if (bundle.getBoolean("bundle_show", false)) {
            _bottomSheetBehavior.setState(
                BottomSheetBehavior.STATE_EXPANDED
            )
        } else {
            _bottomSheetBehavior.setState(
                BottomSheetBehavior.STATE_COLLAPSED
            )
        }
    }

    /**
     * The share result payload is ignored, and any result under that key re-expands the sheet.
     */
    private fun handleShareDismiss(
        @Suppress("UNUSED_PARAMETER") bundle: Bundle
    ) {
        _bottomSheetBehavior.setState(
            BottomSheetBehavior.STATE_EXPANDED
        )
    }
}
