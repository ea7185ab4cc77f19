/*
 * Shows a recommend dialog whose card comes from a remote style and, when an ad source is
 * available, adds a recommend-ad slot below the card. onCreateView builds a RecommendAdController
 * over the binding's cdbAdContainer. Only when that controller is available does the dialog apply
 * fixed card sizes, wrap the root in a ScrollView and, in onStart, make the window full-screen and
 * transparent. Lifecycle calls are forwarded to the controller, and onDestroyView and onDismiss
 * both destroy it and then null it. initContent loads the background and button art and lays out
 * the close button, revealing it after the style's delay.
 */
package ads

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ScrollView
import androidx.constraintlayout.widget.ConstraintSet
import app.binding.RecommendAdDialogBinding
import app.config2.RemoteConfigLoader
import com.bumptech.glide.Glide
import com.bratelio.sticker.moudle.recommend.HDStickerRecommendStyle
import kotlin.math.roundToInt

class RecommendAdDialog : HDStickerDialog() {

    private var binding: RecommendAdDialogBinding? = null
    private var adController: RecommendAdController? = null
    /**
     * Stays at the default until setStyle is called, which must happen before onCreateView because
     * the controller and layout read it there.
     */
    private var style: HDStickerRecommendStyle = HDStickerRecommendStyle()
    private var hideRunnable: Runnable? = null
    private val handler = Handler(Looper.getMainLooper())

    fun setStyle(style: HDStickerRecommendStyle) {
        this.style = style
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The style passed to setStyle is not saved with the instance state here, so a restored
        // dialog rereads it from remote config.
        if (savedInstanceState != null) {
            style = RemoteConfigLoader.getInstance().hdStickerRecommendStyle
        }
        val dialogBinding = RecommendAdDialogBinding.inflate(inflater, container, false)
        binding = dialogBinding
        // Created even when unavailable; its init then inflates nothing.
        adController = RecommendAdController(requireActivity(), dialogBinding.root, dialogBinding.cdbAdContainer, style)
        if (!adController!!.isAvailable) {
            return dialogBinding.root
        }

        // Without an ad, the root is returned unwrapped and keeps its XML sizes.
        applyCardLayout(dialogBinding)
        // The ScrollView lets the card and ad chain scroll on short screens, and fillViewport
        // stretches the root to at least the viewport height.
        val scrollView = ScrollView(inflater.context).apply {
            isFillViewport = true
            isVerticalScrollBarEnabled = false
            addView(
                dialogBinding.root,
                FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ),
            )
        }
        return scrollView
    }

    override fun onStart() {
        super.onStart()
        if (adController?.isAvailable != true) {
            return
        }

        // Applied only in the ad layout; the transparent full-screen window lets the card and ad
        // float over the screen.
        dialog?.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    override fun onPause() {
        adController?.pause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        adController?.resume()
    }

    override fun onDestroyView() {
        // Both here and in onDismiss the controller is destroyed and nulled, so whichever runs
        // second finds null and skips it.
        adController?.destroy()
        adController = null
        // A pending close-button reveal is cancelled before the binding is dropped.
        hideRunnable?.let { handler.removeCallbacks(it) }
        hideRunnable = null
        binding = null
        super.onDestroyView()
    }

    override fun onDismiss(dialog: DialogInterface) {
        adController?.destroy()
        adController = null
        super.onDismiss(dialog)
    }

    override fun initContent() {
        // Does nothing while no view is bound.
        val b = binding ?: return
        layoutCloseButton(b)
        // Remote art uses the bundled default as its placeholder; with no URL, the default is
        // loaded directly.
        if (!TextUtils.isEmpty(style.bg)) {
            Glide.with(b.bg)
                .load(style.bg)
                .placeholder(R.drawable.recommend_ad_bg_default)
                .into(b.bg)
        } else {
            Glide.with(b.bg)
                .load(R.drawable.recommend_ad_bg_default)
                .into(b.bg)
        }
        // isStickerEnabled() chooses the pro default art and the buttonAd URL over buttonNormal.
        if (isStickerEnabled()) {
            if (!TextUtils.isEmpty(style.buttonAd)) {
                Glide.with(b.actionButton)
                    .load(style.buttonAd)
                    .placeholder(R.drawable.recommend_ad_button_default_pro)
                    .into(b.actionButton)
            } else {
                Glide.with(b.actionButton)
                    .load(R.drawable.recommend_ad_button_default_pro)
                    .into(b.actionButton)
            }
        } else {
            if (!TextUtils.isEmpty(style.buttonNormal)) {
                Glide.with(b.actionButton)
                    .load(style.buttonNormal)
                    .placeholder(R.drawable.recommend_ad_button_default)
                    .into(b.actionButton)
            } else {
                Glide.with(b.actionButton)
                    .load(R.drawable.recommend_ad_button_default)
                    .into(b.actionButton)
            }
        }
    }

    // Positions the close button for the configured style and reveals it after the configured delay.
    private fun layoutCloseButton(b: RecommendAdDialogBinding) {
        val btn = b.close
        val adCard = b.bg
        val parent = b.root
        val spacing = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            CLOSE_SPACING_DP,
            resources.displayMetrics
        ).roundToInt()
        // ConstraintSet side constants: 3 is top, 4 bottom, 6 start and 7 end. All four are
        // cleared so no anchor from the XML or an earlier call remains.
        val constraintSet = ConstraintSet().apply {
            clone(parent)
            clear(btn.id, 6)
            clear(btn.id, 7)
            clear(btn.id, 3)
            clear(btn.id, 4)
            when (style.closeStyle) {
                // The outside style centres the button horizontally on the card; every other style
                // pins it to the card's end edge.
                CLOSE_STYLE_OUTSIDE -> {
                    connect(btn.id, 6, adCard.id, 6)
                    connect(btn.id, 7, adCard.id, 7)
                }
                else -> connect(btn.id, 7, adCard.id, 7)
            }
            // Outside puts the button below the card with spacing, outside-pro puts it above the
            // card with spacing, and any other style aligns its top with the card's top.
            when (style.closeStyle) {
                CLOSE_STYLE_OUTSIDE -> connect(btn.id, 3, adCard.id, 4, spacing)
                CLOSE_STYLE_OUTSIDE_PRO -> connect(btn.id, 4, adCard.id, 3, spacing)
                else -> connect(btn.id, 3, adCard.id, 3)
            }
        }
        constraintSet.applyTo(parent)
        // A reveal left over from an earlier call is cancelled first, so only one can fire.
        hideRunnable?.let(handler::removeCallbacks)
        hideRunnable = null
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift when
        // it appears.
        btn.visibility = View.INVISIBLE
        // Negative delays count as zero; for example, -500 ms becomes 0 and the button shows at
        // once.
        val delay = style.closeDelayMillis.coerceAtLeast(0L)
        if (delay == 0L) {
            btn.visibility = View.VISIBLE
            return
        }
        hideRunnable = Runnable {
            // Skips the change if the fragment was detached or its view destroyed before the delay
            // ran out.
            if (isAdded && binding != null) btn.visibility = View.VISIBLE
        }.also { handler.postDelayed(it, delay) }
    }

    private fun applyCardLayout(b: RecommendAdDialogBinding) {
        // Outside-pro places the close button above the card, so the top padding is 44 dp instead
        // of 16 dp.
        val dimen = if (style.closeStyle == CLOSE_STYLE_OUTSIDE_PRO) 44.0F else 16.0F
        val constraintSet = ConstraintSet().apply {
            clone(b.root)
            // Example: at density 3.0, the 320 dp card width becomes 960 px.
            constrainWidth(b.bg.id, dpToPx(CARD_MAX_WIDTH_DP))
            constrainHeight(b.bg.id, dpToPx(CARD_MAX_HEIGHT_DP))
            constrainWidth(b.preview.id, dpToPx(IMAGE_LAYOUT_HEIGHT_DP))
            constrainHeight(b.preview.id, dpToPx(IMAGE_LAYOUT_HEIGHT_DP))
            constrainWidth(b.actionButton.id, dpToPx(BUTTON_LAYOUT_WIDTH_DP))
            constrainHeight(b.actionButton.id, dpToPx(BUTTON_LAYOUT_HEIGHT_DP))
            setMargin(b.actionButton.id, 3, dpToPx(BUTTON_TOP_MARGIN_DP))
            // The card and ad container form one packed vertical chain between the parent's top
            // and bottom, so they stay together and are centred as a group.
            createVerticalChain(ConstraintSet.PARENT_ID, 3, 0, 4, intArrayOf(b.bg.id, b.cdbAdContainer.id), null, ConstraintSet.CHAIN_PACKED)
        }
        constraintSet.applyTo(b.root)
        b.root.setPadding(0, dpToPx(dimen), 0, dpToPx(CONTAINER_BOTTOM_PADDING_DP))
    }

    /**
     * Returns an empty list while no view is bound.
     */
    override fun getThumbnailViews(): List<ImageView> = binding?.let { v ->
        listOf(v.thumbnail1, v.thumbnail2, v.thumbnail3, v.thumbnail4)
    } ?: emptyList()

    override fun getThumbnailImage(): ImageView? = binding?.thumbnailImage

    override fun getGetButton(): View? = binding?.actionButton

    override fun getCloseButton(): View? = binding?.close

    override fun getLoadingView(): View? = binding?.loading

    /**
     * Rounds to the nearest pixel.
     */
    private fun dpToPx(value: Float) = (value * resources.displayMetrics.density).roundToInt()

    private companion object {
        // Compared with style.closeStyle; the controller accepts only 0 and 2, so style 1 never
        // gets an ad slot.
        const val CLOSE_STYLE_OUTSIDE = 1
        const val CLOSE_STYLE_OUTSIDE_PRO = 2

        const val CARD_MAX_WIDTH_DP = 320F
        const val CARD_MAX_HEIGHT_DP = 525.7143F
        const val IMAGE_LAYOUT_HEIGHT_DP = 180.57144F
        const val BUTTON_LAYOUT_HEIGHT_DP = 57.14286F
        const val BUTTON_TOP_MARGIN_DP = 41.14286F
        const val BUTTON_LAYOUT_WIDTH_DP = 189.7143F

        const val CONTAINER_BOTTOM_PADDING_DP = 16F

        const val CLOSE_SPACING_DP = 20F
    }
}
