/*
 * Constraint lambda placing an element 150dp below the reference's top, with its end anchored to
 * the reference's end by a -30dp margin.
 */
package app.ui

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.compose.ui.unit.dp

internal class RefStartConstraints(private val ref: ConstrainedLayoutReference) : (ConstrainScope) -> Unit {
    override fun invoke(constrainScope: ConstrainScope) {
        with(constrainScope) {
            top.linkTo(ref.top, 150.dp)
            end.linkTo(ref.end, (-30).dp)
        }
    }
}
