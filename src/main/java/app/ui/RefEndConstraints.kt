/*
 * Constraint lambda placing an element 70dp below the reference's top, with its end anchored to
 * the reference's start edge by a -130dp margin.
 */
package app.ui

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.compose.ui.unit.dp

internal class RefEndConstraints(val layoutRef: ConstrainedLayoutReference) : (ConstrainScope) -> Unit {
    override fun invoke(constrainScope: ConstrainScope) {
        with(constrainScope) {
            this.top.linkTo(layoutRef.top, 70.dp)
            this.end.linkTo(layoutRef.start, (-130).dp)
        }
    }
}
