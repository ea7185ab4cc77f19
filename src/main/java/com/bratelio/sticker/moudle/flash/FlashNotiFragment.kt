/*
 * Shows the Compose FlashNotiContent screen and reports the user's choice to the parent as a
 * fragment result. The result key is "FlashNotiFragment", and the bundle entry "FlashNotiResult"
 * holds ALLOW for the left button or LATER for the right one. The fragment never dismisses itself,
 * so whoever listens for the result must act on it.
 */
package com.bratelio.sticker.moudle.flash

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResult
import app.ui.FlashNotiContent
import log.Logger2

class FlashNotiFragment : Fragment() {

    /**
     * The choice is stored serialized in the result bundle. FlashNotiV3Fragment reuses this enum
     * so both screens can share one listener.
     */
    enum class FlashNotiResult {
        ALLOW,
        LATER
    }

    companion object {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val composeView = ComposeView(requireContext()).apply {
            setContent {
                // The left button means allow and the right button means later.
                FlashNotiContent(
                    onLeftButtonClick = {
                        Logger2.debug("FlashNotiFragment", "onAllow: ")
                        val result = Bundle().apply { putSerializable("FlashNotiResult", FlashNotiResult.ALLOW) }
                        setFragmentResult("FlashNotiFragment", result)
                    },
                    onRightButtonClick = {
                        Logger2.debug("FlashNotiFragment", "onLater: ")
                        val result = Bundle().apply { putSerializable("FlashNotiResult", FlashNotiResult.LATER) }
                        setFragmentResult("FlashNotiFragment", result)
                    }
                )
            }
        }
        return composeView
    }
}
