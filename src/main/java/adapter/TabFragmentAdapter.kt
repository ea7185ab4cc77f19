package adapter

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

/**
 * The pager adapter of the tabbed screens: each subclass says how many tabs there are and
 * which fragment a tab shows.
 */
abstract class TabFragmentAdapter(fragment: Fragment) : FragmentStateAdapter(fragment)
