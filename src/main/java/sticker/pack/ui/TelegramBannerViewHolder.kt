/*
 * Displays a Telegram promotion card in the pack list; tapping it logs an analytics event and
 * opens Telegram. updateContent is called on each bind. It rebuilds the title from one of two
 * prefix strings and shows or hides the ad badge and hint based on TelegramHelper checks.
 */
package sticker.pack.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.analytics2.Analytics
import app.analytics2.AnalyticsParams
import app.binding.CardTextBinding
import app.sticker2.TelegramHelper

class TelegramBannerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val binding = CardTextBinding.bind(itemView)

    init {
        binding.cardView.setOnClickListener { onBannerClick(itemView, it) }
    }

    private fun onBannerClick(itemView: View, view: View) {
        Analytics.logEvent(
            "PackList_Telegram_Banner_Click",
            AnalyticsParams.create("Telegram")
        )
        TelegramHelper.openTelegram(itemView.context)
    }

    fun updateContent() {
        val context = itemView.context

        val shouldShowTelegramButton = TelegramHelper.shouldShowTelegramButton()
        // The single shouldShowTelegramButton result picks the title prefix and is also passed to
        // shouldOpenAd, so both depend on the same check.
        binding.titleView.text = context.getString(
            if (shouldShowTelegramButton) R.string.join else R.string.follow
        ) + " " + context.getString(R.string.sticker_pack_create_banner_title)

        binding.telegramAdBadge.visibility =
            if (TelegramHelper.shouldOpenAd(shouldShowTelegramButton)) View.VISIBLE else View.GONE

        binding.telegramHint.visibility =
            if (TelegramHelper.isListHintEnabled()) View.VISIBLE else View.GONE
    }
}
