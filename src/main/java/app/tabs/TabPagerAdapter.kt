/*
 * Feeds a pager from a list of tab entries, returning each entry's fragment by position and
 * counting one page per entry.
 */
package app.tabs

import adapter.TabFragmentAdapter
import androidx.fragment.app.Fragment
import app.minetab.MineTabData

class TabPagerAdapter(
    fragment: Fragment,
    private val tabs: List<MineTabData>
) : TabFragmentAdapter(fragment) {

    override fun createFragment(position: Int): Fragment {
        return tabs[position].fragment
    }

    override fun getItemCount(): Int {
        return tabs.size
    }
}
