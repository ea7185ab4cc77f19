/*
 * Shows a promotional card in one of four layouts and wires its buttons to analytics events, a
 * Play Store link or joining a WhatsApp group. The stored CardStyle decides which layout is
 * visible. onViewCreated binds the listeners, forces TEXT_JSON when the default sticker category
 * is a text one, then applies the visibility. Every view access goes through the binding, which
 * exists only between onCreateView and onDestroyView, so setStyle must be called while the view is
 * alive.
 */
package com.bratelio.sticker.moudle.main.pop

import app.analytics2.Analytics
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.diversion.GooglePlayHelper
import app.lifecycle.StickerConstants
import app.sticker2.WhatsAppHelper
import com.calrolin.uc.UserCenter
import com.dratetia.personal.R
import databinding.PopCardBinding
import log.Logger
import com.bratelio.sticker.utils.ActivityUtils

class PopCardFragment : Fragment() {

    enum class CardStyle {
        INSTALL, VIEW, JOIN, TEXT_JSON
    }

    private var binding: PopCardBinding? = null
    /**
     * Throws when binding is null, before onCreateView or after onDestroyView.
     */
    private val b: PopCardBinding
        get() = binding!!

    /**
     * Defaults to JOIN, which updateVisibility handles in its else branch.
     */
    private var style: CardStyle = CardStyle.JOIN

    /**
     * Applies the new layout at once, so a call before onCreateView or after onDestroyView throws
     * through b.
     */
    fun setStyle(style: CardStyle) {
        this.style = style
        updateVisibility()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = PopCardBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onDestroy() {
        super.onDestroy()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindClickListeners()
        val featureConfig = StickerConstants.defaultCategory
        // Overrides the stored style for text categories; a later setStyle call can still replace
        // it.
        if (featureConfig.isText() || featureConfig.isTextExtended()) {
            style = CardStyle.TEXT_JSON
        }
        updateVisibility()
    }

    /**
     * Only the TEXT_JSON branch touches textLayout, so the other branches leave it in whatever
     * state the layout file or an earlier TEXT_JSON pass set.
     */
    private fun updateVisibility() {
        when (style) {
            CardStyle.INSTALL -> {
                b.viewLayout.visibility = View.GONE
                b.joinLayout.visibility = View.GONE
                b.installLayout.visibility = View.VISIBLE
            }

            CardStyle.VIEW -> {
                b.viewLayout.visibility = View.VISIBLE
                b.joinLayout.visibility = View.GONE
                b.installLayout.visibility = View.GONE
            }

            CardStyle.TEXT_JSON -> {
                b.textLayout.visibility = View.VISIBLE
                b.viewLayout.visibility = View.GONE
                b.joinLayout.visibility = View.GONE
                b.installLayout.visibility = View.GONE
            }

            else -> {
                b.viewLayout.visibility = View.GONE
                b.joinLayout.visibility = View.VISIBLE
                b.installLayout.visibility = View.GONE
            }
        }
    }

    private fun bindClickListeners() {
        b.installButton.setOnClickListener {
            // Taps that ActivityUtils.isFastClick flags are ignored entirely, so no event is
            // logged and no action runs for them.
            if (!ActivityUtils.isFastClick(it)) {
                Analytics.logEvent("MainPop_Install_Click")
                // Builds a Play link for a fixed package, tagged with a source, content taken from
                // the app_key string resource and a campaign, then logs it and opens it.
                val request = GooglePlayHelper.linkBuilder().withPackageName("com.style.personal").withSource("menu")
                    .withContent(getString(R.string.app_key))
                    .withCampaign("main_menu").build()
                Logger.d("PopCardFragment", request)
                GooglePlayHelper.openLink(request)
            }
        }

        // This button only records the analytics event and starts no navigation.
        b.viewButton.setOnClickListener {
            if (!ActivityUtils.isFastClick(it)) {
                Analytics.logEvent("MainPop_View_Click")
            }
        }

        b.joinButton.setOnClickListener {
            if (!ActivityUtils.isFastClick(it)) {
                Analytics.logEvent("MainPop_Join_Click")
                WhatsAppHelper.joinWhatsAppGroup(requireActivity(), UserCenter.getInstance().getSupportLink())
            }
        }

        // The text layout's join button logs the same event name as joinButton, so analytics
        // cannot tell the two apart.
        b.textJoinButton.setOnClickListener {
            if (!ActivityUtils.isFastClick(it)) {
                Analytics.logEvent("MainPop_Join_Click")
                WhatsAppHelper.joinWhatsAppGroup(requireActivity(), UserCenter.getInstance().getSupportLink())
            }
        }
    }

    companion object
}
