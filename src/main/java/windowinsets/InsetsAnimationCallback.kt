package windowinsets

import androidx.core.view.WindowInsetsAnimationCompat
import androidx.core.view.WindowInsetsCompat

/**
 * Feeds the insets of each frame of a running inset animation (e.g. the IME sliding in) into
 * windowInsets, for the types that are animating.
 */
internal class InsetsAnimationCallback(private val windowInsets: WindowInsetsSet) :
    WindowInsetsAnimationCompat.Callback(DISPATCH_MODE_CONTINUE_ON_SUBTREE) {

    override fun onProgress(
        insets: WindowInsetsCompat,
        runningAnimations: List<WindowInsetsAnimationCompat>
    ): WindowInsetsCompat {
        val animating = runningAnimations.fold(0) { mask, animation -> mask or animation.typeMask }
        for ((mask, type) in windowInsets.typesByMask()) {
            if (animating and mask != 0) {
                InsetsUtil.assign(type.state(), insets.getInsets(mask))
            }
        }
        return insets
    }
}
