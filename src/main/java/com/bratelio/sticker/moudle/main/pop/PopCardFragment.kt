package com.bratelio.sticker.moudle.main.pop

import analytics.EventLogger
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.FeatureFlags
import com.calrolin.uc.UserCenter
import com.dratetia.personal.R
import databinding.PopCardBinding
import log.Logger
import market.StoreLinks
import router.Navigator
import com.bratelio.sticker.utils.ActivityUtils

class PopCardFragment : Fragment() {

    enum class CardStyle {
        INSTALL, VIEW, JOIN, TEXT_JSON
    }

    private var binding: PopCardBinding? = null
    /**
     * Throws when binding is null, before onCreateView or after onDestroy.
     */
    private val b: PopCardBinding
        get() = binding!!

    private var style: CardStyle = CardStyle.JOIN

    /**
     * Call only while the view exists, because updateVisibility reads b.
     */
    fun setStyle(style: CardStyle) {
        this.style = style
        updateVisibility()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = PopCardBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroy() {
        super.onDestroy()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindClickListeners()
        val featureConfig = FeatureFlags.current
        // Text or JSON mode overrides any style set earlier, including one given through setStyle.
        if (featureConfig.isTextMode() || featureConfig.isJsonMode()) {
            style = CardStyle.TEXT_JSON
        }
        updateVisibility()
    }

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
            // isFastClick drops rapid repeat taps, so each real tap logs and opens the store once.
            if (!ActivityUtils.isFastClick(it)) {
                EventLogger.log("MainPop_Install_Click")
                val request = StoreLinks.builder().setPackage("com.style.personal").setSource("menu")
                    .setAppKey(getString(R.string.app_key))
                    .setCampaign("main_menu").build()
                Logger.d("PopCardFragment", request)
                StoreLinks.open(request)
            }
        }

        b.viewButton.setOnClickListener {
            if (!ActivityUtils.isFastClick(it)) {
                EventLogger.log("MainPop_View_Click")
            }
        }

        b.joinButton.setOnClickListener {
            if (!ActivityUtils.isFastClick(it)) {
                EventLogger.log("MainPop_Join_Click")
                Navigator.openLink(requireActivity(), UserCenter.getInstance().getJoinLink())
            }
        }

        // Logs the same event name as joinButton, so the two buttons are not told apart in
        // analytics.
        b.textJoinButton.setOnClickListener {
            if (!ActivityUtils.isFastClick(it)) {
                EventLogger.log("MainPop_Join_Click")
                Navigator.openLink(requireActivity(), UserCenter.getInstance().getJoinLink())
            }
        }
    }

    companion object
}
