/*
 * Hosts the meme maker screen. It inflates a loading-page layout and puts a MEMEFragment in the
 * fragment container, passing on the launching intent's extras. It also starts loading shared
 * styles and logs an open event. Ads come from an AdViewModel set up for "meb1": onResume asks it
 * to load, and onPause removes its listener. A lifecycle-scoped coroutine started in onCreate
 * feeds the model's state into AdStateCollector, which reads binding and viewModel back from this
 * activity.
 */
package com.bratelio.sticker.moudle.maker.meme

import app.ad.viewmodel.AdViewModel
import widget.LoadingIndicator
import app.base.BaseActivity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import app.ads2.AdConfig2
import app.analytics2.Analytics
import app.binding.LoadingPageBinding
import app.loadstate.MEMEFragment
import com.bratelio.sticker.R
import com.bratelio.sticker.moudle.maker.ToolsMakerProcess
import com.bratelio.sticker.moudle.maker.repository.StyleListRepository
import com.bratelio.sticker.utils.DisplayUtils
import kotlinx.coroutines.launch

class MEMEActivity : BaseActivity() {
    internal val binding by lazy { LoadingPageBinding.inflate(layoutInflater) }
    internal val viewModel = AdViewModel(AdConfig2.getAdInfo("meb1"))

    companion object {
        // The "portal" extra is read back for analytics in onCreate, and all extras, including
        // "process", reach the fragment through intent.extras.
        fun start(context: Context, portal: String, process: ToolsMakerProcess) {
            val starter = Intent(context, MEMEActivity::class.java)
            val bundle = Bundle()
            starter.putExtra("portal", portal)
            starter.putExtra("process", process)
            starter.putExtras(bundle)
            context.startActivity(starter)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        // Errors from the loading colour or status bar styling are swallowed, so they cannot stop
        // the screen from opening.
        try {
            LoadingIndicator(this).setColor(R.color.brand)
            DisplayUtils.setLightStatusBar(this, true)
        } catch (e: Exception) {
        }

        supportFragmentManager.beginTransaction().apply {
            val f = MEMEFragment()
            f.arguments = intent.extras
            replace(R.id.fragment_container, f)
        }.commit()

        StyleListRepository.loadSharedStyles()

        val portal = intent.getStringExtra("portal")
        // A missing portal is logged as an empty string instead of null.
        Analytics.logEvent("MEME_Maker_Open", hashMapOf("portal" to (portal ?: "")))
        collectAds()
    }

    override fun onPause() {
        super.onPause()
        viewModel.removeListener()
    }

    override fun onResume() {
        super.onResume()
        viewModel.loadAd()
    }

    /**
     * 屏幕除去 emptyView、container 后，剩余高度是否大于状态栏高度 + 80dp
     */
    fun hasSpaceForAd(): Boolean {
        // Either view reports height 0 until layout has run, so the method answers false before
        // the first layout pass.
        if (binding.emptyView.height == 0 || binding.container.height == 0) {
            return false
        }
        val h = com.calrolin.common.utils.DisplayUtils.getScreenHeight(this)
        // Example: a 2000px screen with emptyView at 800 and container at 900 leaves 300. If the
        // status bar plus 80dp comes to 270px, the method returns true.
        val space = h - binding.emptyView.height - binding.container.height
        return space > (DisplayUtils.getStatusBarHeight(this) + com.calrolin.common.utils.DisplayUtils.dpToPx(80f))
    }

    private fun collectAds() {
        // collect suspends for as long as the coroutine lives, and lifecycleScope cancels it when
        // the activity is destroyed.
        lifecycleScope.launch {
            viewModel.state.collect(AdStateCollector(this@MEMEActivity))
        }
    }

}
