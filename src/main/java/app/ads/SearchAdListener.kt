package app.ads

import androidx.fragment.app.Fragment
import app.sticker.shower.ViewedStateSource

/**
 * Lets the stickers of a search result count as viewed only while the fragment that lists them
 * is resumed and shown.
 */
class SearchAdListener(private val fragment: Fragment) : ViewedStateSource {
    override fun checkViewed(): Boolean = fragment.isResumed && fragment.isVisible
}
