package app.ui

import androidx.constraintlayout.compose.ConstrainScope

// Top edge at the parent's bottom, spanning the parent's width
internal object ParentConstraints : (ConstrainScope) -> Unit {
    override fun invoke(constrainScope: ConstrainScope) {
        with(constrainScope) {
            this.top.linkTo(parent.bottom)
            // Linking both horizontal edges centres the box across the parent's width.
            this.start.linkTo(parent.start)
            this.end.linkTo(parent.end)
        }
    }
}
