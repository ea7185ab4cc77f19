/*
 * Pairs a tab's string tag with the fragment shown for it.
 */
package app.minetab

import androidx.fragment.app.Fragment

data class MineTabData(
    val tag: String,
    val fragment: Fragment
)
