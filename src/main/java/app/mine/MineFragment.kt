/*
 * Drives the Mine screen inside a collapsing app bar. The binding exists only between onCreateView
 * and onDestroyView. onViewCreated wires the bar's collapse tracking and the two-tab pager once
 * per view, then collects MineViewModel.state while the view is at least STARTED to fill the
 * header texts. Each onResume logs Mine_Open and calls fetchUserInfo, whose result reaches the
 * header through that same state.
 */
package app.mine

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.analytics2.Analytics
import app.binding.MineFragmentBinding
import app.minetab.MineTabData
import app.obvavex.MineStickerFragment
import app.tabs.TabPagerAdapter
import app.ui.minepacks.MinePackFragment2
import base.BaseFragment
import com.bratelio.sticker.R
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayoutMediator
import kotlinx.coroutines.launch
import kotlin.math.abs

/**
 * The Mine tab: the user's header (avatar, name, counts from MineViewModel) and a pager with the
 * user's packs and stickers. Also hosted alone by MineActivity.
 */
class MineFragment : BaseFragment() {

    private var binding: MineFragmentBinding? = null
    private val viewModel: MineViewModel by viewModels()
    private var appBarCollapsed = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // container must be non-null here; attachToParent is false because the fragment manager
        // adds the returned root itself.
        return MineFragmentBinding.inflate(inflater, container!!, false).also { binding = it }.root
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    /** Whether the header has been scrolled fully out of view. */
    fun isAppBarCollapsed(): Boolean = appBarCollapsed

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val b = binding!!
        b.appBar.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBar, offset ->
            appBarCollapsed = appBar.totalScrollRange > 0 && abs(offset) >= appBar.totalScrollRange
        })

        val tabs = listOf(
            MineTabData("Packs", MinePackFragment2()),
            MineTabData("Stickers", MineStickerFragment())
        )
        b.pager.adapter = TabPagerAdapter(this, tabs)
        TabLayoutMediator(b.tabs, b.pager) { tab, index ->
            tab.text = getString(if (tabs[index].tag == "Packs") R.string.main_pack else R.string.main_stickers)
            tab.tag = tabs[index].tag
        }.attach()

        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.state.collect { info ->
                    val bb = binding ?: return@collect
                    bb.textOne.text = info.user.name.orEmpty()
                    // A null or blank photo URL leaves the avatar showing whatever it had before.
                    info.user.photoUrl?.takeIf { it.isNotBlank() }?.let { bb.avatarView.setImageURI(it) }
                    bb.textTwo.text = info.stickerCount.toString()
                    bb.textThree.text = info.packCount.toString()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        Analytics.logEvent("Mine_Open")
        viewModel.fetchUserInfo()
    }
}
