/*
 * Opens the emoji maker screen: it reads the page URL and entry point from the intent, logs an
 * open event, places an EmojiMakerFragment for that URL, and starts feeding ad states into an
 * AdStateCollector bound to this activity. The binding must be set before collection starts,
 * because the collector reads its frames. Ads are requested in onResume, and the listener is
 * removed in onPause.
 */
package com.bratelio.sticker.moudle.maker.emojiMaker

import app.ad.viewmodel.AdViewModel
import app.ads2.AdConfig2
import app.analytics2.Analytics
import app.analytics2.AnalyticsParams
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import app.base.BaseActivity
import app.binding.LoadingOverlayBinding2
import com.bratelio.sticker.R
import kotlinx.coroutines.launch
import log.Logger2
import ads.manager.AdPlacement

class MixEmojiMakerActivity : BaseActivity() {

    /**
     * Both fields use the same emoji maker placement; AdStateCollector reads adController and
     * adSlotId when it renders.
     */
    internal val adController = AdViewModel(AdConfig2.getAdInfo(AdPlacement.emojiMakerSlot()))
    internal val adSlotId  = AdPlacement.emojiMakerSlot()

    private var pageName: String? = null
    private var portal: String? = null
    internal var binding: LoadingOverlayBinding2? = null

    private fun readIntentExtras() {
        pageName = intent.getStringExtra("page")
        portal = intent.getStringExtra("portal")
        Logger2.d("EmojiMakerActivity", "portal = $portal")
        Analytics.logEvent("MixEmoji_Maker_Open", AnalyticsParams.of(portal ?: "Other"))
    }

    private fun showEmojiFragment() {
        // Without a page extra, the fragment gets an empty string rather than null.
        val emojiMakerFragment = EmojiMakerFragment.newInstance(pageName ?: "")
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.emoji_page_frame, emojiMakerFragment)
            .commit()
    }

    private fun startCollectingAds() {
        lifecycleScope.launch {
            adController.state.collect(AdStateCollector(this@MixEmojiMakerActivity))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = LoadingOverlayBinding2.inflate(layoutInflater)
        setContentView(binding?.root)

        readIntentExtras()
        showEmojiFragment()
        startCollectingAds()

    }

    override fun onPause() {
        super.onPause()
        adController.removeListener()
    }

    override fun onResume() {
        super.onResume()
        adController.loadAd()
    }


}
