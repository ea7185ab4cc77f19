/*
 * Builds the main screen's bottom navigation row and, depending on the configured hover style,
 * either a row of hover shortcut cards or a row of shrinkable cards, plus an optional floating
 * maker button. onViewCreated fills the navigation row first, which may create a center
 * placeholder, and only then the card row, so the card code can reuse that placeholder. The host
 * must call attachHideBehavior before the view is created, because onViewCreated reads the
 * behavior; its scroll callbacks then slide the hover cards or run the shrink animations through
 * setExpanded. The expanded and animating flags gate those animations, and stored base bottom
 * margins let setInset and setMarginEnabled reapply margins without stacking them.
 */
package com.bratelio.sticker.moudle.main.hover

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import app.analytics2.Analytics
import app.base.ContentOpener
import app.binding.DetailPanelBinding
import app.binding.GuidedCardBinding
import app.binding.GuidelineCardBinding
import app.config.ContentRcConfig
import app.config2.RemoteConfigLoader
import app.dialogs2.RangeUtils
import app.diversion.DiversionInfo
import app.diversion.GooglePlayHelper
import app.extensions.dpToPx
import app.extensions.isDisplayed
import app.extensions.observeMsgEvents
import app.extensions.isGone
import app.lanrono.LanroNoJoinDialogHelper
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.behavior.HideBottomViewOnScrollBehavior
import com.calrolin.common.utils.DisplayUtils
import com.bratelio.sticker.R
import com.bratelio.sticker.moudle.main.mine.v3.child.pack.photo.MineAlbumActivity
import com.bratelio.sticker.moudle.maker.ToolsMakerProcess
import com.bratelio.sticker.moudle.maker.kit.KitCenterActivity
import com.bratelio.sticker.utils.ImageLoadUtils
import kotlin.math.max

class MainNavigationV4Fragment : Fragment() {

    companion object {}

    /**
     * Receives the index in navigationsWithMaker of a tapped item other than "typical"; when null,
     * taps only update the item's own state.
     */
    private var onItemClickListener: ((Int) -> Unit)? = null
    /**
     * Assigned in onCreateView; setInset and setMarginEnabled check isInitialized because they can
     * be called before that.
     */
    private lateinit var binding: DetailPanelBinding
    /**
     * Assigned only by attachHideBehavior; onViewCreated and setExpanded dereference it, so that
     * call must come first.
     */
    private lateinit var behavior: HideBottomViewOnScrollBehavior<View>
    /**
     * The "mine" navigation item, kept so its unseen dot can later be hidden by a message event or
     * by setMineRedDotGone.
     */
    private var mineItemView: View? = null
    /**
     * Shrink-style state. It starts true, is flipped by setExpanded before the animation runs, and
     * decides the resting translation in applyShrinkTranslation.
     */
    private var expanded = true
    /**
     * fullWidth, collapsedWidth and childWidth stay 0 until the post in addShrinkCards measures
     * them; createExpandAnimator interpolates card widths between these values.
     */
    private var fullWidth = 0
    private var collapsedWidth = 0
    private var childWidth = 0
    /**
     * True from expandShrink or collapseShrink until the last animator in the chain ends. While it
     * is set, setExpanded ignores requests and applyShrinkTranslation leaves translationY to the
     * animator.
     */
    private var animating = false
    /**
     * Zero-weight placeholder inserted in the middle of the navigation row only when the item
     * count is even, and null otherwise.
     */
    private var centerView: View? = null
    /**
     * Non-negative inset that feeds the bottom-margin rule for the card containers together with
     * marginEnabled.
     */
    private var inset = 0
    private var marginEnabled = false
    /**
     * Base bottom margins of the three containers, captured on the first updateCardMargins so
     * reapplying the inset starts from the original value rather than from an already raised
     * margin.
     */
    private var hoverCardMargin: Int? = null
    private var shrinkCardMargin: Int? = null
    private var floatContainerMargin: Int? = null
    /**
     * Set by bindStaticIcon to whichever maker view was chosen, either a static image or a Lottie
     * view; selectItem swaps their visibility.
     */
    private var makerShadow: View? = null
    private var makerIcon: View? = null
    /**
     * Read once when the fragment is created; every style check and item list in this class uses
     * this snapshot.
     */
    private val mainContent = ContentRcConfig.fetchConfig()

    /**
     * Two-stage animation for the shrink style with an even item count; fixedItem is the card in
     * seventhLayout that keeps its width. Expanding first slides shrinkCardContainer up from
     * shrinkDistance to 0, then widens the other cards and frameOne while the center placeholder
     * narrows. Collapsing runs in the reverse order: narrow first, then grow the placeholder and
     * slide down. The returned animator only starts the chain. The second stage is created and
     * started in its end listener, and that stage clears animating.
     */
    private fun createExpandAnimator(fixedItem: Int, isExpand: Boolean): ValueAnimator {
        return if (isExpand) {
            // Counts down from 1 to 0, so progress * shrinkDistance moves the container from its
            // hidden offset back to 0.
            ValueAnimator.ofFloat(1f, 0f).apply {
                interpolator = AccelerateDecelerateInterpolator()
                addUpdateListener { animator ->
                    val progress = animator.animatedValue as Float
                    binding.shrinkCardContainer.translationY = progress * shrinkDistance
                }
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                        // The card is shown and the placeholder hidden before anything moves.
                        binding.cardView.visibility = View.VISIBLE
                        centerView?.visibility = View.INVISIBLE
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        val binding = binding
                        // The placeholder's full width is one fifth of the screen, for example 216
                        // px on a 1080 px screen.
                        val centerWidth = DisplayUtils.getScreenWidth(binding.root.context) / 5f
                        ValueAnimator.ofFloat(1f, 0f).apply {
                            interpolator = AccelerateDecelerateInterpolator()
                            addUpdateListener { animator ->
                                val progress = animator.animatedValue as Float
                                val childCount = binding.seventhLayout.childCount
                                for (i in 0 until childCount) {
                                    val childAt = binding.seventhLayout.getChildAt(i)
                                    if (i != fixedItem) {
                                        val params = childAt.layoutParams
                                        // With progress going from 1 to 0, each card except
                                        // fixedItem grows from 0 to childWidth; at progress 0.5
                                        // with childWidth 200 it is 100 px wide.
                                        params.width = (childWidth * (1f - progress)).toInt()
                                        childAt.layoutParams = params
                                    }
                                }

                                binding.frameOne.let {
                                    var params = it.layoutParams
                                    // frameOne goes from collapsedWidth back to fullWidth. With
                                    // fullWidth 900 and collapsedWidth 246, progress 0.5 gives 900
                                    // - 654 * 0.5 = 573.
                                    params.width = (fullWidth - (fullWidth - collapsedWidth) * progress).toInt()
                                    it.layoutParams = params
                                }

                                centerView?.let {
                                    val params = it.layoutParams
                                    // The placeholder shrinks from centerWidth to 0 as the cards
                                    // regain their space.
                                    params.width = (centerWidth * progress).toInt()
                                    it.layoutParams = params
                                }

                                // Once the first fifth of the stage has passed, the collapsed look
                                // is undone: the card color becomes transparent and the frame gets
                                // its card background drawable back.
                                if (progress < 0.8f) {
                                    binding.cardView.setCardBackgroundColor(ContextCompat.getColor(binding.root.context, R.color.transparent))
                                    binding.cardView.visibility = View.VISIBLE
                                    binding.frameOne.background =
                                        ContextCompat.getDrawable(binding.root.context, R.drawable.bg_shape_main_navigation_card)
                                }
                            }

                            addListener(object : Animator.AnimatorListener {
                                override fun onAnimationStart(animation: Animator) {
                                    // The selected hover's badge is found by the "<name>_shadow"
                                    // tag set in addShrinkCards; if no view carries that tag the
                                    // lookup returns null and nothing is shown.
                                    binding.seventhLayout.findViewWithTag<View>("${mainContent.selectedHover.name}_shadow")
                                        ?.let {
                                            it.isVisible = true
                                        }
                                }

                                override fun onAnimationEnd(animation: Animator) {
                                    // End of the expand chain, after which setExpanded accepts new
                                    // requests again.
                                    animating = false
                                }

                                override fun onAnimationCancel(animation: Animator) {}
                                override fun onAnimationRepeat(animation: Animator) {}
                            })
                        }.start()
                    }

                    override fun onAnimationCancel(animation: Animator) {}
                    override fun onAnimationRepeat(animation: Animator) {}
                })
            }
        } else {
            // Computed up front because the second collapse stage needs it after this animator
            // ends.
            val centerWidth = DisplayUtils.getScreenWidth(requireContext()) / 5f
            ValueAnimator.ofFloat(0f, 1f).apply {
                interpolator = AccelerateDecelerateInterpolator()
                addUpdateListener { animator ->
                    val progress = animator.animatedValue as Float
                    val binding = binding
                    var childCount = binding.seventhLayout.childCount
                    for (i in 0 until childCount) {
                        val childAt = binding.seventhLayout.getChildAt(i)
                        if (i != fixedItem) {
                            val params = childAt.layoutParams
                            // Counts up from 0 to 1, so every card except fixedItem shrinks from
                            // childWidth to 0 width.
                            params.width = (childWidth * (1f - progress)).toInt()
                            childAt.layoutParams = params
                        }
                    }

                    binding.frameOne.let {
                        var params = it.layoutParams
                        // frameOne narrows from fullWidth to collapsedWidth, using the same
                        // formula as the expand stage.
                        params.width = (fullWidth - (fullWidth - collapsedWidth) * progress).toInt()
                        it.layoutParams = params
                    }

                    // The frame drops its background early, once 20% of the stage has passed.
                    if (progress > 0.2f) {
                        binding.frameOne.background = null
                    }
                }

                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                        // The placeholder stays hidden while it has no width and is made visible
                        // only after the slide-down ends.
                        centerView?.visibility = View.INVISIBLE
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        val binding = binding
                        // Second collapse stage: the placeholder grows to centerWidth while the
                        // container slides down by shrinkDistance.
                        ValueAnimator.ofFloat(0f, 1f).apply {
                            interpolator = AccelerateDecelerateInterpolator()
                            addUpdateListener { animator ->
                                val progress = animator.animatedValue as Float
                                centerView?.let {
                                    val params = it.layoutParams
                                    params.width = (centerWidth * progress).toInt()
                                    it.layoutParams = params
                                }

                                binding.shrinkCardContainer.translationY = progress * shrinkDistance
                            }

                            // A second update listener on the same animator hides the selected
                            // hover's badge once progress passes 0.2.
                            addUpdateListener { animator ->
                                val progress = animator.animatedValue as Float
                                val view = binding.seventhLayout.findViewWithTag<View>("${mainContent.selectedHover.name}_shadow")
                                if (view != null) {
                                    view.isGone = progress > 0.2f
                                }
                            }

                            addListener(object : Animator.AnimatorListener {
                                override fun onAnimationStart(animation: Animator) {
                                    // For the collapsed look, the card switches to a translucent
                                    // primary color and loses its elevation.
                                    binding.cardView.setCardBackgroundColor(
                                        ContextCompat.getColor(
                                            binding.root.context,
                                            R.color.kdg_primary_opacity_30
                                        )
                                    )
                                    binding.cardView.cardElevation = 0f
                                }

                                override fun onAnimationEnd(animation: Animator) {
                                    centerView?.visibility = View.VISIBLE
                                    // End of the collapse chain. The placeholder is shown and
                                    // setExpanded accepts new requests again.
                                    animating = false
                                }

                                override fun onAnimationCancel(animation: Animator) {}
                                override fun onAnimationRepeat(animation: Animator) {}
                            })
                        }.start()
                    }

                    override fun onAnimationCancel(animation: Animator) {}
                    override fun onAnimationRepeat(animation: Animator) {}
                })
            }
        }
    }

    /**
     * Single-stage shrink animation for an odd item count, where no center placeholder exists.
     * frameOne slides left while the other cards fade, and the fixedItem card slides right inside
     * it so it ends at the last card's position. lassWidth is how much of frameOne stays on
     * screen. Example: on a 1080 px screen with frameOne 900 px wide and lassWidth 210, start = 90
     * and maxScroll = 900 - 210 + 90 = 780.
     */
    private fun createScrollAnimator(fixedItem: Int, lassWidth: Int, isExpand: Boolean): ValueAnimator {
        val binding = binding
        // Setting the fixed card's elevation to the child count draws it above its siblings while
        // it slides over them.
        binding.seventhLayout.getChildAt(fixedItem).elevation = binding.seventhLayout.childCount.toFloat()
        var screenWidth = DisplayUtils.getScreenWidth(requireContext())
        var startPadding = binding.frameOne.width
        // Half of the horizontal space not taken by frameOne, treating frameOne as centered.
        var start = (screenWidth - startPadding) / 2f
        // How far frameOne shifts left when fully collapsed; clamped so it is never negative.
        val maxScroll = max(0f, startPadding - lassWidth + start)
        // Scroll distance after which the fixed card starts moving: its left offset plus start,
        // minus the row's start padding. For example, a left of 300 with no padding gives 390.
        val marginStart = binding.seventhLayout.getChildAt(fixedItem).left + start - binding.seventhLayout.paddingStart
        // The shift that puts the fixed card on the last card's position; with a last-card left of
        // 600 it is 600 - 300 = 300.
        val maxTranslateX = binding.seventhLayout.getChildAt(binding.seventhLayout.childCount - 1).left -
                binding.seventhLayout.getChildAt(fixedItem).left
        return if (isExpand) {
            ValueAnimator.ofFloat(1f, 0f).apply {
                interpolator = AccelerateDecelerateInterpolator()
                addUpdateListener { animator ->
                    val progress = animator.animatedValue as Float
                    // Expanding counts from 1 to 0, so frameOne returns from -maxScroll to 0 and
                    // the other cards fade back in.
                    binding.frameOne.translationX = -maxScroll * progress
                    val childCount = binding.seventhLayout.childCount
                    for (i in 0 until childCount) {
                        if (i != fixedItem) {
                            binding.seventhLayout.getChildAt(i).alpha = 1f - progress
                        } else {
                            // With the numbers above, progress 0.75 scrolls 585, which is past
                            // 390, so the fixed card moves 300 * 195 / 390 = 150; at progress 1 it
                            // moves the full 300.
                            var scrolledWidth = maxScroll * progress
                            if (scrolledWidth > marginStart) {
                                binding.seventhLayout.getChildAt(fixedItem).translationX =
                                    maxTranslateX * ((scrolledWidth - marginStart) * 1f / (maxScroll - marginStart))
                            } else {
                                binding.seventhLayout.getChildAt(fixedItem).translationX = 0f
                            }
                        }
                    }
                }

                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {}
                    override fun onAnimationEnd(animation: Animator) {
                        // Clears the flag set by expandShrink so setExpanded works again.
                        animating = false
                    }

                    override fun onAnimationCancel(animation: Animator) {}
                    override fun onAnimationRepeat(animation: Animator) {}
                })
            }
        } else {
            // Collapsing counts from 0 to 1 and uses the same per-frame mapping as the expand
            // branch.
            ValueAnimator.ofFloat(0f, 1f).apply {
                interpolator = AccelerateDecelerateInterpolator()
                addUpdateListener { animator ->
                    val progress = animator.animatedValue as Float
                    binding.frameOne.translationX = -maxScroll * progress
                    val childCount = binding.seventhLayout.childCount
                    for (i in 0 until childCount) {
                        if (i != fixedItem) {
                            binding.seventhLayout.getChildAt(i).alpha = 1f - progress
                        } else {
                            var scrolledWidth = maxScroll * progress
                            if (scrolledWidth > marginStart) {
                                binding.seventhLayout.getChildAt(fixedItem).translationX =
                                    maxTranslateX * ((scrolledWidth - marginStart) * 1f / (maxScroll - marginStart))
                            } else {
                                binding.seventhLayout.getChildAt(fixedItem).translationX = 0f
                            }
                        }
                    }
                }

                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {}
                    override fun onAnimationEnd(animation: Animator) {
                        animating = false
                    }

                    override fun onAnimationCancel(animation: Animator) {}
                    override fun onAnimationRepeat(animation: Animator) {}
                })
            }
        }
    }

    /**
     * Inflates one card per visible hover into honerActions, fills its badge and icon, and routes
     * taps through handleHoverPortal. It then wires the group join banners and applies the current
     * visibility rules.
     */
    private fun addHoverCards() {
        for (hover in mainContent.visibleHovers) {
            // The card is attached right away, so it is in the row even when the icon lookup below
            // fails.
            val inflatedCard = GuidelineCardBinding.inflate(layoutInflater, binding.honerActions, true)
            var cameraImage: Int
            var cardImage: Int
            val pair: Pair<Int, Int>?
            val key = hover.name
            // "AD" hovers carry a DiversionInfo in extra whose icon is used, always with the
            // camera badge; other keys look up their icon pair in bottomNavIconPairs.
            if (TextUtils.equals("AD", key)) {
                inflatedCard.ad.visibility = View.VISIBLE
                cardImage = (hover.extra as DiversionInfo).iconRes
                cameraImage = R.drawable.ic_shadow_camera
                pair = Pair(cardImage, cameraImage)
            } else {
                pair = ContentRcConfig.bottomNavIconPairs[key]
            }

            // Without an icon pair the rest of the setup is skipped, so that card gets no images
            // and no click handler.
            if (pair == null) {
                continue
            }
            cardImage = pair.first
            cameraImage = pair.second
            // A remote shadow URL is loaded with the bundled badge as its placeholder; otherwise
            // the bundled badge is shown directly.
            if (!TextUtils.isEmpty(hover.imageShadowUrl)) {
                ImageLoadUtils.loadCenterCropUrlWithPlaceholder(inflatedCard.badge, hover.imageShadowUrl, cameraImage)
            } else {
                inflatedCard.badge.setImageResource(cameraImage)
            }
            if (!TextUtils.isEmpty(hover.imageUrl)) {
                ImageLoadUtils.loadCenterCropUrlWithPlaceholder(inflatedCard.icon, hover.imageUrl, cardImage)
            } else {
                // Obtenia without a URL loads its animated image from bundled assets.
                if (TextUtils.equals("Obtenia", hover.name)) {
                    ImageLoadUtils.loadCenterCropUrlWithPlaceholder(
                        inflatedCard.icon, "file:///android_asset/anim_text/obtenia_v2.webp",
                        cardImage
                    )
                } else {
                    inflatedCard.icon.setImageResource(cardImage)
                }
            }

            inflatedCard.container.setOnClickListener {
                if (isDisplayed(it)) {
                    return@setOnClickListener
                }

                Analytics.trackEvent("MainHover_Item_Click", hashMapOf("portal" to key))
                handleHoverPortal(key, hover.extra as? DiversionInfo)
            }
        }

        // One listener is shared by both join banners and the title and subtitle texts. It opens
        // the join dialog and logs the click from the dialog's callback.
        val onClick = View.OnClickListener {
            LanroNoJoinDialogHelper.showJoinDialog(activity) {
                Analytics.logEvent("Group_Hover_Click")
            }
        }

        binding.hoverLanronoStyle1.setOnClickListener(onClick)
        binding.hoverLanronoStyle2.setOnClickListener(onClick)
        binding.titleText.setOnClickListener(onClick)
        binding.subtitleText.setOnClickListener(onClick)
        updateHoverVisibility()
    }

    /**
     * Fills navigationContainer with one equal-weight item per entry of navigationsWithMaker,
     * choosing icons by item name and wiring clicks. It then inserts the center placeholder when
     * the count is even.
     */
    private fun addNavigationItems() {
        // A single params instance is shared by all items; width 0 with weight 1 splits the row
        // evenly.
        val params = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT).apply {
            weight = 1f
        }
        for ((index, navigation) in mainContent.navigationsWithMaker.withIndex()) {
            val inflateView = View.inflate(context, R.layout.item_main_navigation, null).also {
                // The tag is the item name, which selectItem uses to find the maker item.
                it.tag = navigation.name
            }
            // Items whose name has no entry in the icon map keep the layout's default icon views
            // untouched.
            ContentRcConfig.getIconMap()[navigation.name]?.let { drawableRes ->
                val icon: ImageView = inflateView.findViewById(R.id.iv_icon)
                val executeIcon: ViewGroup = inflateView.findViewById(R.id.v_execute_icon)
                val makerIconA: ImageView = inflateView.findViewById(R.id.iv_maker_icon)
                val makerShadowA: ImageView = inflateView.findViewById(R.id.iv_maker_shadow)
                val makerIconLottie: LottieAnimationView = inflateView.findViewById(R.id.lav_maker_icon)
                val makerShadowLottie: LottieAnimationView = inflateView.findViewById(R.id.lav_maker_shadow)
                // Applies visibilities to the plain icon and the maker group. When the maker group
                // is visible, it picks the maker icon and its shadow in this order: a drawable id
                // other than -1, then a non-empty Lottie asset name, then a default drawable (main
                // color for the icon, black for the shadow). The chosen views are stored in
                // makerIcon and makerShadow.
                val bindStaticIcon = { iconVisibility: Int, iconRes: Int, executeIconVisibility: Int,
                                       makerIconRes: Int, makerShadowRes: Int, makerIconAnim: String?,
                                       makerShadowAnim: String? ->
                    icon.visibility = iconVisibility
                    icon.setImageResource(iconRes)
                    executeIcon.visibility = executeIconVisibility
                    if (executeIconVisibility == View.VISIBLE) {
                        if (makerIconRes != -1) {
                            makerIconA.setImageResource(makerIconRes)
                            makerIcon = makerIconA
                        } else if (!TextUtils.isEmpty(makerIconAnim)) {
                            makerIconLottie.setAnimation(makerIconAnim)
                            makerIcon = makerIconLottie
                        } else {
                            makerIconA.setImageResource(R.drawable.ic_main_maker_main)
                            makerIcon = makerIconA
                        }

                        if (makerShadowRes != -1) {
                            makerShadowA.setImageResource(makerShadowRes)
                            makerShadow = makerShadowA
                            makerShadowA.visibility = View.VISIBLE
                        } else if (!TextUtils.isEmpty(makerShadowAnim)) {
                            makerShadowLottie.setAnimation(makerShadowAnim)
                            makerShadow = makerShadowLottie
                            makerShadowLottie.visibility = View.VISIBLE
                        } else {
                            makerShadowA.setImageResource(R.drawable.ic_main_maker_black)
                            makerShadow = makerShadowA
                            makerShadowA.visibility = View.VISIBLE
                        }
                    }
                }

                // "typical" shows only the maker group, using its icon-map drawable for both the
                // icon and the shadow.
                if (TextUtils.equals(navigation.name, "typical")) {
                    bindStaticIcon(View.GONE, drawableRes, View.VISIBLE, drawableRes, drawableRes, null, null)
                } else if (TextUtils.equals(navigation.name, "maker")) {
                    var makerIconAnim: String? = null
                    var makerShadowAnim: String? = null
                    var makerIconRes = -1
                    var makerShadowRes = -1
                    // The selected style sets the maker icon and the unselected style sets its
                    // shadow. A style string not listed here leaves -1 or null, so bindStaticIcon
                    // falls back to its defaults.
                    when (mainContent.selectStyleOrDefault) {
                        "StaticBlack" -> {
                            makerIconRes = R.drawable.ic_main_maker_black
                        }

                        "AnimBlack" -> {
                            makerIconAnim = "ic_main_maker_black_color.json"
                        }

                        "AnimMain" -> {
                            makerIconAnim = "ic_main_maker_main_color.json"
                        }

                        "StaticMain" -> {
                            makerIconRes = R.drawable.ic_main_maker_main
                        }
                    }
                    when (mainContent.unselectStyleOrDefault) {
                        "StaticBlack" -> {
                            makerShadowRes = R.drawable.ic_main_maker_black
                        }

                        "AnimBlack" -> {
                            makerShadowAnim = "ic_main_maker_black_color.json"
                        }

                        "AnimMain" -> {
                            makerShadowAnim = "ic_main_maker_main_color.json"
                        }

                        "StaticMain" -> {
                            makerShadowRes = R.drawable.ic_main_maker_main
                        }
                    }
                    // The plain icon is made invisible rather than gone, so it keeps its space
                    // while the maker group is shown.
                    var executeIconA = View.INVISIBLE
                    var executeIconVisibility = View.VISIBLE
                    bindStaticIcon(executeIconA, drawableRes, executeIconVisibility, makerIconRes, makerShadowRes, makerIconAnim, makerShadowAnim)
                } else {
                    var executeIconA = View.INVISIBLE
                    var executeIconVisibility = View.VISIBLE
                    // Other items show the plain icon and hide the maker group, so makerIcon and
                    // makerShadow are not touched.
                    bindStaticIcon(executeIconVisibility, drawableRes, executeIconA, -1, -1, null, null)
                }
            }
            inflateView.layoutParams = params
            val onClick = View.OnClickListener {
                if (isDisplayed(it)) {
                    return@OnClickListener
                }

                // "typical" opens the make-pack flow directly and neither notifies
                // onItemClickListener nor changes the selection.
                if (navigation.name == "typical") {
                    Analytics.logEvent("Main_Maker")
                    context?.let {
                        ContentOpener.openMakePack(it, "Main", null)
                    }
                } else {
                    // index is the position in navigationsWithMaker, not the container child
                    // index, which is one higher from the middle onward when the placeholder is
                    // inserted.
                    onItemClickListener?.invoke(index)
                    navigation.markSelected()
                    val marker = inflateView.findViewById<ImageView>(R.id.iv_unseen)
                    if (marker.isVisible) {
                        marker.visibility = View.GONE
                    }
                }
            }
            inflateView.setOnClickListener(onClick)
            if (navigation.name == "mine") {
                mineItemView = inflateView
            }
            if (navigation.isUnseen()) {
                inflateView.findViewById<ImageView>(R.id.iv_unseen).visibility = View.VISIBLE
            }
            binding.navigationContainer.addView(inflateView)
            // With a floating maker, taps on the float container behave exactly like taps on the
            // maker item.
            if (TextUtils.equals(navigation.name, "maker") && mainContent.isMakerFloat) {
                binding.floatContainer.setOnClickListener(onClick)
            }

            // Hidden items are still added, so they still count toward indices and the placeholder
            // slot.
            if (navigation.hidden == true) {
                inflateView.visibility = View.GONE
            }
        }
        // With an even item count a zero-weight placeholder is put in the middle slot
        if (mainContent.navigationsWithMaker.size % 2 == 0) {
            val centerParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT).apply {
                weight = 0f
            }
            val inflateView = View.inflate(context, R.layout.item_main_navigation, null)
            centerView = inflateView
            inflateView.layoutParams = centerParams
            // For example, 4 items put the placeholder at child index 2, giving items 0, 1,
            // placeholder, 2, 3; createExpandAnimator later changes its width.
            binding.navigationContainer.addView(inflateView, mainContent.navigationsWithMaker.size / 2)
        }
    }

    /**
     * Inflates one card per visible hover into seventhLayout for the shrink style and wires taps
     * through handleHoverPortal. Each badge is tagged so the animations can find the selected
     * hover's badge.
     */
    private fun addShrinkCards() {
        // The post is queued before the cards exist but runs after layout, so it reads the
        // measured frame width and the width of the selected hover's card; until then the width
        // fields are 0.
        binding.frameOne.post {
            fullWidth = binding.frameOne.width
            collapsedWidth = dpToPx(82f)
            childWidth = binding.seventhLayout.getChildAt(mainContent.selectedHoverIndex).width
        }
        for (hover in mainContent.visibleHovers) {
            var cameraImage: Int
            var cardImage: Int
            val pair: Pair<Int, Int>?
            val inflatedCard = GuidedCardBinding.inflate(layoutInflater, binding.seventhLayout, true)
            val key = hover.name
            if (TextUtils.equals("AD", key)) {
                // For "AD", the label shows only when the second value of installFlags is true.
                inflatedCard.ad.visibility =
                    if ((hover.extra as DiversionInfo).installFlags.second) View.VISIBLE else View.GONE
                cardImage = (hover.extra as DiversionInfo).iconRes
                cameraImage = R.drawable.ic_shadow_camera
                pair = Pair(cardImage, cameraImage)
            } else {
                pair = ContentRcConfig.bottomNavIconPairs[key]
            }

            if (pair == null) {
                continue
            }
            cardImage = pair.first
            cameraImage = pair.second
            // This runs inside the loop, so each pass gives the placeholder the selected hover's
            // badge icon and a click handler that only logs. Nothing happens when there is no
            // placeholder.
            centerView?.let {
                ContentRcConfig.bottomNavIconPairs[mainContent.selectedHover.name]?.let { iconPairs ->
                    it.findViewById<ImageView>(R.id.iv_icon).setImageResource(iconPairs.second)
                }

                it.setOnClickListener {
                    if (isDisplayed(it)) {
                        return@setOnClickListener
                    }

                    Analytics.logEvent("MainShrink_Center_Click")
                }
            }

            if (!TextUtils.isEmpty(hover.imageShadowUrl)) {
                ImageLoadUtils.loadCenterCropUrlWithPlaceholder(inflatedCard.badgeImage, hover.imageShadowUrl, cameraImage)
            } else {
                inflatedCard.badgeImage.setImageResource(cameraImage)
            }

            if (!TextUtils.isEmpty(hover.imageUrl)) {
                ImageLoadUtils.loadCenterCropUrlWithPlaceholder(inflatedCard.avatarImage, hover.imageUrl, cardImage)
            } else {
                if (TextUtils.equals("Obtenia", hover.name)) {
                    ImageLoadUtils.loadCenterCropUrlWithPlaceholder(
                        inflatedCard.avatarImage, "file:///android_asset/anim_text/obtenia_v2.webp",
                        cardImage
                    )
                } else {
                    inflatedCard.avatarImage.setImageResource(cardImage)
                }
            }

            // createExpandAnimator looks up this tag, built from the selected hover's name, to
            // show or hide its badge.
            inflatedCard.badgeImage.tag = "${key}_shadow"
            inflatedCard.contentLayout.setOnClickListener {
                if (isDisplayed(it)) {
                    return@setOnClickListener
                }

                Analytics.trackEvent("MainShrink_Item_Click", hashMapOf("portal" to key))
                handleHoverPortal(key, hover.extra as? DiversionInfo)
            }
        }

        // An empty listener makes the row clickable, so taps on the gaps between cards are
        // consumed by the row instead of falling through.
        binding.seventhLayout.setOnClickListener {}
    }

    /**
     * Unknown keys do nothing. AD opens a Play Store link for packageName, or for this app when
     * that is null.
     */
    private fun handleHoverPortal(key: String?, derivativeApp: DiversionInfo?) {
        when (key) {
            "AD" -> {
                context?.let {
                    GooglePlayHelper.openUrl(it, GooglePlayHelper.linkBuilder()
                        .withPackageName(derivativeApp?.packageName ?: it.packageName)
                        .withMedium("Hover").build(), true)
                }
            }
            "WA" -> {
                Analytics.logEvent("MainHover_Wa_Click")
                LanroNoJoinDialogHelper.showJoinDialog(activity) {}
            }
            "Emotion" -> {
                // Emotion needs only a context; the other maker flows use requireActivity, which
                // throws if the fragment is not attached.
                ToolsMakerProcess.CREATOR.getInstance().openEmotion(requireContext(), "Hover")
            }
            "Meme" -> {
                ToolsMakerProcess.CREATOR.getInstance().openMeme(requireActivity(), "Hover")
            }
            "NGallery" -> {
                ToolsMakerProcess.CREATOR.getInstance().showGallery(childFragmentManager, "Hover")
            }
            "Obtenia" -> {
                ToolsMakerProcess.CREATOR.getInstance().openObtenia(requireActivity(), "Hover")
            }
            "Cut" -> {
                ToolsMakerProcess.CREATOR.getInstance().openMask(requireActivity(), "Hover")
            }
            "Text" -> {
                ToolsMakerProcess.CREATOR.getInstance().openTextMaker(requireActivity(), null, "Hover")
            }
            "Maker" -> {
                activity?.let { KitCenterActivity.start(it, "Main") }
            }
            "FromGallery" -> {
                startActivity(Intent(context, MineAlbumActivity::class.java))
            }
        }
    }

    /**
     * Decides between the hover card row and the two group join banners. For "wa" and "wa_hover",
     * the banner matching groupStyle replaces the cards while shouldShowJoinDialog is true and
     * groupStyle is positive. Otherwise "wa_hover" falls back to the cards and "wa" hides
     * everything. Any other style leaves the views as they are.
     */
    private fun updateHoverVisibility() {
        val groupStyle = RemoteConfigLoader.getInstance().groupHoverStyle
        if (mainContent.isHoverStyle("wa") || mainContent.isHoverStyle("wa_hover")) {
            if (LanroNoJoinDialogHelper.shouldShowJoinDialog() && groupStyle > 0) {
                Analytics.logEvent("Group_Hover_Show")
                binding.honerActions.visibility = View.GONE
                // A groupStyle above 2 hides the card row but changes neither banner.
                if (groupStyle == 1) {
                    binding.hoverLanronoStyle1.visibility = View.VISIBLE
                    binding.hoverLanronoStyle2.visibility = View.GONE
                } else if (groupStyle == 2) {
                    binding.hoverLanronoStyle1.visibility = View.GONE
                    binding.hoverLanronoStyle2.visibility = View.VISIBLE
                }
            } else if (mainContent.isHoverStyle("wa_hover")) {
                binding.honerActions.visibility = View.VISIBLE
                binding.hoverLanronoStyle1.visibility = View.GONE
                binding.hoverLanronoStyle2.visibility = View.GONE
            } else {
                binding.honerActions.visibility = View.GONE
                binding.hoverLanronoStyle1.visibility = View.GONE
                binding.hoverLanronoStyle2.visibility = View.GONE
            }
        } else if (mainContent.isHoverStyle("hover")) {
            binding.honerActions.visibility = View.VISIBLE
            binding.hoverLanronoStyle1.visibility = View.GONE
            binding.hoverLanronoStyle2.visibility = View.GONE
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DetailPanelBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // Rechecked on each resume so the banners follow the current result of
        // shouldShowJoinDialog.
        updateHoverVisibility()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must run before addShrinkCards, which reads the centerView created here.
        addNavigationItems()
        if (mainContent.isHoverStyle("hover") ||
            mainContent.isHoverStyle("wa") ||
            mainContent.isHoverStyle("wa_hover")) {
            binding.hoverCardContainer.visibility = View.VISIBLE
            addHoverCards()
        } else if (mainContent.isHoverStyle("shrink")) {
            binding.shrinkCardContainer.visibility = View.VISIBLE
            addShrinkCards()
        }

        if (mainContent.isMakerFloat) {
            // Nothing is shown when the float config is null, even if the flag is set.
            mainContent.floatConfig?.let {
                binding.floatContainer.isVisible = true
                binding.floatContainer.let { container ->
                    val params = binding.floatContainer.layoutParams
                    params.width = DisplayUtils.dp2px(it.width)
                    params.height = DisplayUtils.dp2px(it.height)
                    // The size is always applied; the configured end and bottom margins are added
                    // to the existing ones only when the container sits in a FrameLayout.
                    if (params is FrameLayout.LayoutParams) {
                        params.setMargins(
                            params.leftMargin, params.topMargin,
                            DisplayUtils.dp2px(it.marginEnd) + params.rightMargin,
                            DisplayUtils.dp2px(it.marginBottom) + params.bottomMargin
                        )
                    }
                    container.layoutParams = params
                }

                // Cleared so that updateCardMargins below captures the new bottom margin as the
                // float container's base.
                floatContainerMargin = null
                for (image in it.images) {
                    val imageView = ImageView(context)
                    // Each image fills the container, so later images are drawn over earlier ones.
                    binding.floatContainer.addView(imageView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                    ImageLoadUtils.loadCenterCropUrl(imageView, image)
                }
            }
        }

        updateCardMargins()
        // When the behavior slides hoverCardContainer down, it hides the container an extra 50 dp
        // beyond the normal hidden offset.
        behavior.setAdditionalHiddenOffsetY(binding.hoverCardContainer, DisplayUtils.dp2px(50f))
        // Hides the mine item's unseen dot when a message event with this code and message
        // arrives.
        observeMsgEvents { event ->
            if (event?.code == 640000 && event.message == "MineRed") {
                mineItemView?.findViewById<ImageView>(R.id.iv_unseen)?.let { it.isVisible = false }
            }
        }
    }

    /**
     * The view must use CoordinatorLayout params, or the cast throws. The behavior ignores the
     * child it is given: hover styles slide hoverCardContainer, and the shrink style maps
     * slide-down to collapse and slide-up to expand.
     */
    fun attachHideBehavior(view: View) {
        val params = view.layoutParams as CoordinatorLayout.LayoutParams
        behavior = object : HideBottomViewOnScrollBehavior<View>() {
            override fun slideDown(child: View) {
                if (mainContent.isHoverStyle("hover") ||
                    mainContent.isHoverStyle("wa") ||
                    mainContent.isHoverStyle("wa_hover")
                ) {
                    super.slideDown(binding.hoverCardContainer)
                } else if (mainContent.isHoverStyle("shrink")) {
                    setExpanded(false)
                }
            }

            override fun slideUp(child: View) {
                if (mainContent.isHoverStyle("hover") ||
                    mainContent.isHoverStyle("wa") ||
                    mainContent.isHoverStyle("wa_hover")
                ) {
                    super.slideUp(binding.hoverCardContainer)
                } else if (mainContent.isHoverStyle("shrink")) {
                    setExpanded(true)
                }
            }
        }
        params.setBehavior(behavior)
        view.layoutParams = params
    }

    /**
     * For hover styles, every call slides the card row through the behavior. For the shrink style,
     * a request is applied only when it changes the state and no animation is running; calls made
     * during an animation are dropped, not queued.
     */
    fun setExpanded(expanded: Boolean) {
        if (mainContent.isHoverStyle("hover") ||
            mainContent.isHoverStyle("wa") ||
            mainContent.isHoverStyle("wa_hover")
        ) {
            if (expanded) {
                behavior.slideUp(binding.hoverCardContainer)
            } else {
                behavior.slideDown(binding.hoverCardContainer)
            }
        } else if (mainContent.isHoverStyle("shrink")) {
            if (expanded != this.expanded && !animating) {
                // The new state is stored before the animation starts, so a repeated call with the
                // same value is already a no-op at the first check.
                this.expanded = expanded
                if (expanded) {
                    expandShrink()
                } else {
                    collapseShrink()
                }
            }
        }
    }

    private fun expandShrink() {
        animating = true
        // An odd count means there is no center placeholder, so the card row scrolls sideways and
        // keeps 70 dp of frameOne on screen. An even count uses the width-and-slide animation
        // around the placeholder.
        if (mainContent.navigationsWithMaker.size % 2 != 0) {
            createScrollAnimator(mainContent.selectedHoverIndex, dpToPx(70f), true).start()
        } else {
            createExpandAnimator(mainContent.selectedHoverIndex, true).start()
        }
    }

    private fun collapseShrink() {
        animating = true
        if (mainContent.navigationsWithMaker.size % 2 != 0) {
            createScrollAnimator(mainContent.selectedHoverIndex, dpToPx(70f), false).start()
        } else {
            createExpandAnimator(mainContent.selectedHoverIndex, false).start()
        }
    }

    fun setInset(newInset: Int) {
        // Negative insets count as 0, and an unchanged value skips the margin update.
        val safeInset = max(newInset, 0)
        if (inset != safeInset) {
            inset = safeInset
            // Before onCreateView the value is only stored; onViewCreated applies it through
            // updateCardMargins.
            if (::binding.isInitialized) {
                updateCardMargins()
            }
        }
    }

    fun setMarginEnabled(enabled: Boolean) {
        if (marginEnabled != enabled) {
            marginEnabled = enabled
            if (::binding.isInitialized) {
                updateCardMargins()
            }
        }
    }

    /**
     * Reapplies the margin rule to all three containers while keeping each base margin in its
     * field. It then resets the shrink container's resting translation, because shrinkDistance
     * depends on that margin.
     */
    private fun updateCardMargins() {
        val binding = binding
        hoverCardMargin = applyMarginLimit(binding.hoverCardContainer, hoverCardMargin)
        shrinkCardMargin = applyMarginLimit(binding.shrinkCardContainer, shrinkCardMargin)
        floatContainerMargin = applyMarginLimit(binding.floatContainer, floatContainerMargin)
        applyShrinkTranslation()
    }

    /**
     * Sets the view's bottom margin to RangeUtils.instance.maxIfEnabled(marginEnabled, baseMargin,
     * inset) and returns the base margin, so the caller keeps the original value. Views without
     * margin params are left unchanged and return the stored base or 0.
     */
    private fun applyMarginLimit(targetView: View, userBottomMargin: Int?): Int {
        val params = targetView.layoutParams as? ViewGroup.MarginLayoutParams ?: return userBottomMargin ?: 0
        val baseMargin = userBottomMargin ?: params.bottomMargin
        val targetMargin = RangeUtils.instance.maxIfEnabled(marginEnabled, baseMargin, inset)
        // Layout params are reassigned only when the value changes, since reassigning them
        // requests a new layout.
        if (params.bottomMargin != targetMargin) {
            params.bottomMargin = targetMargin
            targetView.layoutParams = params
        }
        return baseMargin
    }

    /**
     * Only the even-count shrink layout has a translated resting position; the odd-count scroll
     * layout and the hover styles are left alone.
     */
    private fun applyShrinkTranslation() {
        if (!mainContent.isHoverStyle("shrink") || mainContent.navigationsWithMaker.size % 2 != 0) {
            return
        }
        // While an animation runs it owns translationY, and its final frames set the resting
        // value.
        if (animating) {
            return
        }
        binding.shrinkCardContainer.translationY = if (expanded) 0f else shrinkDistance
    }

    /**
     * How far the shrink container moves down when collapsed: the margin added on top of the base
     * plus 50 dp. At 3x density, a base of 24 px raised to 60 px gives 36 + 150 = 186 px. Without
     * margin params, the extra part is 0.
     */
    private val shrinkDistance: Float
        get() {
            val params = binding.shrinkCardContainer.layoutParams as? ViewGroup.MarginLayoutParams
            val baseMargin = shrinkCardMargin ?: params?.bottomMargin ?: 0
            val actualMargin = params?.bottomMargin ?: baseMargin
            val limitedMargin = (actualMargin - baseMargin).coerceAtLeast(0)
            return limitedMargin + dpToPx(50f).toFloat()
        }

    fun selectItem(itemPosition: Int) {
        val binding = binding
        var itemPosition = itemPosition
        // The placeholder occupies child index size / 2, so positions from there on shift by one;
        // with 4 tabs, position 2 maps to child 3.
        if (centerView != null && itemPosition >= ContentRcConfig.getVisibleTabIds().size / 2) {
            itemPosition++
        }

        val itemCount = binding.navigationContainer.childCount
        for (index in 0 until itemCount) {
            val childView = binding.navigationContainer.getChildAt(index)
            // Only one child is activated, and its unseen dot is cleared on selection.
            childView.isActivated = index == itemPosition
            if (index == itemPosition) {
                childView.findViewById<ImageView>(R.id.iv_unseen).visibility = View.GONE
            }

            // When the maker item is selected, its icon shows and its shadow is hidden, and the
            // reverse otherwise. The float button shows only while the maker item is not selected.
            if (TextUtils.equals("maker", childView.tag as? String)) {
                makerIcon?.isInvisible = index != itemPosition
                makerShadow?.isInvisible = index == itemPosition
                binding.floatContainer.isVisible = mainContent.isMakerFloat && index != itemPosition
            }
        }
    }

    fun setOnItemClickListener(listener: ((Int) -> Unit)?) {
        onItemClickListener = listener
    }

    fun setMineRedDotGone(isGone: Boolean) {
        // A request to hide is ignored while the mine item is still unseen in the config returned
        // by ContentRcConfig.fetchConfig(), so the dot stays until that item is marked seen. A
        // request to show is always applied.
        if (isGone &&
            ContentRcConfig.fetchConfig().navigationsWithMaker.find { it.name == "mine" }?.isUnseen() == true
        ) {
            return
        }
        mineItemView?.findViewById<ImageView>(R.id.iv_unseen)?.let { it.isGone = isGone }
    }
}
