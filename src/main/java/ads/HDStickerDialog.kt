package ads

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import app.base.ContentOpener
import app.config2.RemoteConfigLoader
import app.listener.ItemListenerAdapter
import app.storage.PreferenceStore
import com.bratelio.sticker.pojo.OnlineSticker
import com.bumptech.glide.Glide
import com.calrolin.uc.UserCenter
import log.Logger2
import tenor.OnlineStickerApi

/**
 * The HD sticker recommendation shown over the home screen: a large preview and up to four
 * thumbnails of the HD sticker tab, a get button that opens the first sticker's detail (portal
 * "HDStickerDlg") and a close button. Subclasses supply the layout.
 */
abstract class HDStickerDialog : DialogFragment() {

    abstract fun initContent()

    abstract fun getThumbnailViews(): List<ImageView>

    abstract fun getThumbnailImage(): ImageView?

    abstract fun getGetButton(): View?

    abstract fun getCloseButton(): View?

    abstract fun getLoadingView(): View?

    /** True when the sticker is reached through an ad, i.e. for users who are not pro. */
    protected fun isStickerEnabled(): Boolean = !UserCenter.getInstance().isProUser

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initContent()
        getCloseButton()?.setOnClickListener { dismissAllowingStateLoss() }
        val stickers = recommendations
        getLoadingView()?.visibility = if (stickers.isEmpty()) View.VISIBLE else View.GONE
        val first = stickers.firstOrNull() ?: return
        getThumbnailImage()?.let { Glide.with(it).load(first.thumb).into(it) }
        getThumbnailViews().forEachIndexed { i, v ->
            val s = stickers.getOrNull(i + 1)
            v.visibility = if (s == null) View.INVISIBLE else View.VISIBLE
            if (s != null) Glide.with(v).load(s.thumb).into(v)
        }
        getGetButton()?.setOnClickListener {
            ContentOpener.openStickerDetail(
                requireContext().applicationContext, first.id, null, null, false, PORTAL,
                null, first.isHD, first.anim, null, null
            )
            dismissAllowingStateLoss()
        }
    }

    companion object {
        private const val TAG = "HDStickerDialog"
        private const val PORTAL = "HDStickerDlg"
        private const val KEY_SHOWN = "hd_sticker_dlg_shown"

        @Volatile
        private var recommendations: List<OnlineSticker> = emptyList()

        @JvmStatic
        fun isHdEnabled(): Boolean {
            val config = RemoteConfigLoader.getInstance()
            return config.isHdStickerRecommendEnabled && config.hdStickerRecommendStyle.enable
        }

        /** Loads the HD sticker tab ("/r/s/tabs/hds") that the dialog shows. */
        @JvmStatic
        fun refreshRecommendations() {
            if (!isHdEnabled()) {
                return
            }
            OnlineStickerApi.loadStickerList(
                PORTAL, "OnResume", "/r/s/tabs/hds", false, "", "", 1, false, false, true,
                object : ItemListenerAdapter() {
                    override fun onItemsChanged(fromCache: Boolean, hasMore: Boolean, result: MutableList<Any?>?) {
                        recommendations = result?.filterIsInstance<OnlineSticker>() ?: emptyList()
                        Logger2.info(TAG, "recommendations: ${recommendations.size}")
                    }
                })
        }

        @JvmStatic
        fun isRecommendShowing(fm: FragmentManager): Boolean = fm.findFragmentByTag(TAG) != null

        /** Shows the dialog at most once a day, when enabled and stickers are loaded. */
        @JvmStatic
        fun showIfNeeded(fm: FragmentManager): Boolean {
            if (!isHdEnabled() || recommendations.isEmpty() || fm.isStateSaved || isRecommendShowing(fm) ||
                PreferenceStore.getInstance().getBoolean(KEY_SHOWN, false)
            ) {
                return false
            }
            val style = RemoteConfigLoader.getInstance().hdStickerRecommendStyle
            val dialog: HDStickerDialog =
                if (style.cdbEnable == 1) RecommendAdDialog().apply { setStyle(style) } else RecommendAdFragment()
            dialog.show(fm, TAG)
            PreferenceStore.getInstance().putWithExpiry(KEY_SHOWN, 86400000L, true)
            return true
        }
    }
}
