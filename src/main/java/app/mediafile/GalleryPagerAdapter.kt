/*
 * Serves a fixed list of already-created fragments to the pager, one page per entry in list order.
 */
package app.mediafile

import adapter.TabFragmentAdapter
import androidx.fragment.app.Fragment

class GalleryPagerAdapter(
    parent: Fragment, 
    private val fragments: List<Fragment>
) : TabFragmentAdapter(parent) {

    override fun createFragment(position: Int): Fragment = fragments[position]

    override fun getItemCount(): Int = fragments.size
}
