/*
 * Constraint lambda that links an element's top to its parent's top and its start and end to the
 * parent's start and end, all with zero margins.
 */
package app.ui

import androidx.constraintlayout.compose.ConstrainScope
import androidx.compose.ui.unit.dp

internal object BottomConstraints : (ConstrainScope) -> Unit {
    override fun invoke(constrainScope: ConstrainScope) {
        with(constrainScope) {
            this.top.linkTo(parent.top, 0.dp)
            this.start.linkTo(parent.start, 0.dp)
            this.end.linkTo(parent.end, 0.dp)
        }
    }
}
