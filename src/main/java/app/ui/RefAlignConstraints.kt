/*
 * Constraint lambda built around a given reference. It aligns an element's start, end and bottom
 * to that reference's, so the element sits against the reference's lower edge.
 */
package app.ui

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

internal class RefAlignConstraints(val layoutRef: ConstrainedLayoutReference) : (ConstrainScope) -> Unit {
    override fun invoke(constrainScope: ConstrainScope) {
        with(constrainScope) {
            this.start.linkTo(layoutRef.start)
            this.end.linkTo(layoutRef.end)
            this.bottom.linkTo(layoutRef.bottom)
        }
    }
}
