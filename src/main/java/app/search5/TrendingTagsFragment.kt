/*
 * Shows a strip of tags from MayLikeTagsApi inside a ViewFlipper, where each page holds limitLevel
 * rows of three tappable tags and the pages slide upward on a timer. onViewCreated sizes the
 * flipper from FeatureConfig, installs the slide animations and collects the tag flow, and each
 * emission goes to bindTags, which rebuilds the pages and reveals the strip. Flipping and the love
 * animation run only while the host has called setVisibleToUser(true) and the view lifecycle is
 * RESUMED. onPause and onDestroyView stop both, and an error or an empty list hides the whole
 * strip.
 */
package app.search5

import tenor.MayLikeTagsApi
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.lifecycleScope
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ViewFlipper
import app.binding.LottieFlipperBinding
import app.binding.TabBarBinding
import app.config2.FeatureConfig
import app.extensions.dpToPx
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch

class TrendingTagsFragment : Fragment() {

    private var _binding: LottieFlipperBinding? = null
    /**
     * Throws outside the onCreateView to onDestroyView window, so code that can run later reads
     * _binding with safe calls instead.
     */
    private val binding: LottieFlipperBinding
        get() = _binding!!
    /**
     * Starts false, so nothing flips or plays until the host calls setVisibleToUser(true).
     */
    private var isVisibleToUser: Boolean = false
    private var tagClickListener: ((String) -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = LottieFlipperBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Stays hidden until bindTags receives at least one non-blank tag.
        binding.root.visibility = View.GONE

        val currentMode = FeatureConfig.mode
        // Mode 1 shows the search icons and mode 2 the love animation; any other mode shows
        // neither.
        val isModeSearch = currentMode == 1
        val isModeLove = currentMode == 2

        binding.searchIcon.isVisible = isModeSearch
        binding.youMayLikeEmojiIcon.isVisible = isModeSearch
        binding.loveMotionIcon.isVisible = isModeLove

        if (isModeLove) {
            binding.loveMotionIcon.setAnimation(R.raw.love)
            // Reapplies the play or pause decision once the composition has loaded.
            binding.loveMotionIcon.addLottieOnCompositionLoadedListener { updateLottieAnimation() }
        }
        binding.flipper.setFlipInterval(FeatureConfig.durationMillis.toInt())
        val flipper: ViewFlipper = binding.flipper
        val layoutParams = binding.flipper.layoutParams
        val limitLevel = FeatureConfig.limitLevel
        // Total height is rows times cell height plus the gaps between rows, for example
        // limitLevel 2 gives 28*2 + 8*1 = 64 dp and limitLevel 1 gives 32 dp.
        val cellHeight = getCellHeightDp() * limitLevel + (if(limitLevel > 1) ITEM_GAP_DP else 0) * (limitLevel-1)
        layoutParams.height = cellHeight.toFloat().dpToPx()
        setFlipAnimations(cellHeight)
        flipper.layoutParams = layoutParams


        // Collection is tied to the view lifecycle, so it is cancelled with the view; flowOn moves
        // the upstream fetch to IO, and catch turns an upstream error into a hidden strip.
        viewLifecycleOwner.lifecycleScope.launch {
            MayLikeTagsApi.getMayLikeTags()
                .flowOn(Dispatchers.IO)
                .catch { hideTags() }
                .collect { tags -> bindTags(tags) }
        }
        // onPause stops flipping and the animation, so resuming has to re-evaluate both.
        viewLifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                updateLottieAnimation()
                startFlippingIfVisible()
            }
        })
    }

    override fun onPause() {
        if (FeatureConfig.mode == 2 ) _binding?.loveMotionIcon?.pauseAnimation()
        _binding?.flipper?.stopFlipping()
        super.onPause()
    }

    override fun onDestroyView() {
        _binding?.let {
            if (FeatureConfig.mode == 2 ) it.loveMotionIcon.cancelAnimation()
            it.flipper.stopFlipping()
            // Dropping the pages also drops their click lambdas, which reach tagClickListener
            // through the fragment.
            it.flipper.removeAllViews()
        }
        _binding = null
        super.onDestroyView()
    }

    /**
     * Hiding stops flipping at once, while showing starts it only when the lifecycle is resumed
     * and there is more than one page.
     */
    fun setVisibleToUser(isVisible: Boolean) {
        isVisibleToUser = isVisible

        updateLottieAnimation()
        if (isVisible) {
            startFlippingIfVisible()
        } else {
            _binding?.flipper?.stopFlipping()
        }
    }

    fun setOnTagClickListener(listener: ((String) -> Unit)?) {
        tagClickListener = listener
    }

    /**
     * Example: in mode 1 with limitLevel 2, at most 25 tags are kept and a page holds 6, so 25
     * tags make 5 pages, and the last page has a single tag.
     */
    private fun bindTags(rawTags: List<String>?) {
        val tags =
            rawTags
                .orEmpty()
                .asSequence()
                .map { it.trim() }
                .filter { it.isNotEmpty() }
                .take(if (FeatureConfig.mode == 2) 60 else 25)
                .toList()
        if (tags.isEmpty()) {
            hideTags()
            return
        }

        val pageHeight = FeatureConfig.limitLevel * 3
        val pages =
            tags.chunked(pageHeight).map { pageTags ->
                buildPage(pageTags)
            }

        val flipper = binding.flipper
        // Stopping before clearing keeps later emissions from animating over pages that are being
        // replaced.
        flipper.stopFlipping()
        flipper.removeAllViews()
        pages.forEach { flipper.addView(it) }
        flipper.displayedChild = 0
        binding.root.visibility = View.VISIBLE
        updateLottieAnimation()
        startFlippingIfVisible()
    }

    // Pages slide in from below and out to the top, one page height plus the row gap
    private fun setFlipAnimations(cellHeight: Int) {
        // Offsets are fractions of the flipper height, which equals cellHeight, so limitLevel 2
        // gives 8/64 + 1 = 1.125.
        val scaleMy = ITEM_GAP_DP/cellHeight.toFloat() + 1f
        val decelerate = AccelerateDecelerateInterpolator()
        val flipper = binding.flipper

        val slideInY =
            TranslateAnimation(
                Animation.RELATIVE_TO_PARENT,
                0f,
                Animation.RELATIVE_TO_PARENT,
                0f,
                Animation.RELATIVE_TO_PARENT,
                scaleMy,
                Animation.RELATIVE_TO_PARENT,
                0f,
            ).apply {
                duration = 500L
                interpolator = decelerate
            }
        val slideOutY =
            TranslateAnimation(
                Animation.RELATIVE_TO_PARENT,
                0f,
                Animation.RELATIVE_TO_PARENT,
                0f,
                Animation.RELATIVE_TO_PARENT,
                0f,
                Animation.RELATIVE_TO_PARENT,
                -scaleMy,
            ).apply {
                duration = 500L
                interpolator = decelerate
            }

        flipper.inAnimation = slideInY
        flipper.outAnimation = slideOutY
    }

    private fun buildPage(pageTags: List<String>): View {
        val limitLevel = FeatureConfig.limitLevel
        // Uses the same formula as onViewCreated, so every page exactly fills the flipper.
        val cellHeight = getCellHeightDp() * limitLevel + (if(limitLevel > 1) ITEM_GAP_DP else 0) * (limitLevel-1)
        val pageContainer = LinearLayout(requireContext())
        pageContainer.layoutParams =
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellHeight.toFloat().dpToPx())
        pageContainer.orientation = LinearLayout.VERTICAL

        pageTags.chunked(3).forEachIndexed { index, rowTags ->
            val row = buildRow(rowTags, pageContainer)
            // Falls back to a full-width row of one cell height when the inflated root has no
            // LinearLayout params.
            val baseLayoutParams =
                row.layoutParams as? LinearLayout.LayoutParams
                    ?: LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        getCellHeightDp().toFloat().dpToPx(),
                    )
            // The first row sits flush with the top, so the rows plus the gaps between them add up
            // to the page height.
            baseLayoutParams.topMargin = if (index == 0) 0 else ITEM_GAP_DP.toFloat().dpToPx()
            pageContainer.addView(row, baseLayoutParams)
        }

        return pageContainer
    }

    private fun buildRow(tags: List<String>, container: ViewGroup): View {
        val rowBinding = TabBarBinding.inflate(layoutInflater, container, false)
        // getOrNull leaves the trailing cells empty when the last row has fewer than three tags.
        bindCell(rowBinding.cell1, rowBinding.word1, tags.getOrNull(0))
        bindCell(rowBinding.cell2, rowBinding.word2, tags.getOrNull(1))
        bindCell(rowBinding.cell3, rowBinding.word3, tags.getOrNull(2))
        rowBinding.root.layoutParams =
            rowBinding.root.layoutParams.apply { height = getCellHeightDp().toFloat().dpToPx() }

        // With limitLevel 1 the word box is 24 dp inside a 32 dp row; otherwise it is 28 dp, the
        // full row height.
        val wordHeight = getWordHeightDp().toFloat().dpToPx()
        listOf(rowBinding.cell1, rowBinding.cell2, rowBinding.cell3)
            .forEach {
                it.layoutParams =
                    it.layoutParams.apply {
                        height = wordHeight
                    }
            }
        return rowBinding.root
    }

    private fun bindCell(scrollView: HorizontalScrollView, textView: TextView, tag: String?) {
        scrollView.clipChildren = true
        scrollView.clipToPadding = true
        scrollView.scrollTo(0, 0)
        // INVISIBLE rather than GONE keeps empty cells taking their space, so the filled cells
        // don't shift.
        scrollView.isInvisible = tag == null
        textView.setOnClickListener(null)
        if (tag == null) {
            textView.text = null
            scrollView.setOnClickListener(null)
            return
        }

        textView.text = tag
        scrollView.setOnClickListener { tagClickListener?.invoke(tag) }
        textView.setOnClickListener { tagClickListener?.invoke(tag) }
        // Resets the scroll again after layout, once the new text has set the scroll width.
        textView.post { scrollView.scrollTo(0, 0) }
    }

    private fun startFlippingIfVisible() {
        val flipper = _binding?.flipper ?: return
        // A single page has nothing to flip to, and an already running flipper is left alone.
        if (flipper.childCount <= 1 || flipper.isFlipping) return
        if (isVisibleToUser && viewLifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            flipper.startFlipping()
        }
    }

    private fun getCellHeightDp(): Int {
        return if (FeatureConfig.limitLevel == 1) 32 else 28
    }
    private fun getWordHeightDp(): Int {
        return if (FeatureConfig.limitLevel == 1) 24 else 28
    }

    private fun updateLottieAnimation() {
        if (FeatureConfig.mode != 2 ) return
        val animationView = _binding?.loveMotionIcon ?: return
        // Uses the same visibility-and-resumed condition as startFlippingIfVisible, so the
        // animation and the flipping run together.
        val shouldPlay = isVisibleToUser && viewLifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
        if (shouldPlay) {
            animationView.resumeAnimation()
        } else {
            animationView.pauseAnimation()
        }
    }

    /**
     * Does nothing if the view is already gone, because the catch block can run after destruction.
     */
    private fun hideTags() {
        _binding?.let {
            it.flipper.stopFlipping()
            it.flipper.removeAllViews()
            it.root.visibility = View.GONE
        }
    }

    companion object {
        // Vertical gap between tag rows, in dp
        const val ITEM_GAP_DP = 8
    }
}
