package ui.spotlight

import android.view.View
import ui.shape.CircleShape
import ui.shape.Shape

/** One thing a spotlight points at: the anchor view, the hole's shape and the view laid over it. */
class Target private constructor(
    val anchor: View?,
    val shape: Shape,
    val overlay: View?,
) {

    class Builder {
        private var anchor: View? = null
        private var shape: Shape = CircleShape(100f)
        private var overlay: View? = null

        fun setAnchor(view: View): Builder = apply { anchor = view }

        fun setShape(shape: Shape): Builder = apply { this.shape = shape }

        fun setOverlay(view: View): Builder = apply { overlay = view }

        fun build(): Target = Target(anchor, shape, overlay)
    }
}
