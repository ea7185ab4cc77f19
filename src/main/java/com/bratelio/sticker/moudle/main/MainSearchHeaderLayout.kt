/*
 * Builds the main screen's search header, a title bar that can be swapped for a search card
 * showing a hint or a rotating list of suggested words. The experiment flag is read once per
 * instance and picks one of three layouts, and several methods branch on that choice. Callers feed
 * words and options through setSearchWords, setSearchHint and setSearchConfig, and each of these
 * ends by recomputing the direct-action button and the text container's end margin. Clicks are
 * turned into a callback carrying the visible word and its source. In the new style, a pulsing
 * icon animation is started and cancelled as attachment and visibility change.
 */
package com.bratelio.sticker.moudle.main

import android.animation.Keyframe
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.ViewFlipper
import app.config2.ExperimentFlag
import app.config2.InputOptions
import com.google.android.material.card.MaterialCardView
import com.bratelio.sticker.R
import com.bratelio.sticker.widgets.CustomTitleBar
import kotlin.LazyThreadSafetyMode
import kotlin.math.roundToInt

class MainSearchHeaderLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    /**
     * Lazy, so the flag is read once, on first use during init, and the layout chosen there stays
     * fixed for this view's lifetime.
     */
    private val isLegacyStyle: Boolean by lazy {
        ExperimentFlag.MAIN_SEARCH_STYLE.isValueOne
    }

    /**
     * When both flags report true, the new style wins, because init and the later checks test this
     * flag first.
     */
    private val isNewStyle: Boolean by lazy {
        ExperimentFlag.MAIN_SEARCH_STYLE.isValueTwo
    }

    lateinit var mainTitle: CustomTitleBar
    lateinit var searchHintText: TextView
    lateinit var vfSearchWords: ViewFlipper

    private var searchConfig: InputOptions = InputOptions.DEFAULT
    private var words: List<String> = emptyList()
    private var fromSource: String = "default"
    private var hintText: String = ""
    /**
     * Holds the flipper position saved when a click freezes the cursor; resumeFlipping consumes it
     * and sets it back to null.
     */
    private var savedFlipIndex: Int? = null
    /**
     * Only ever touched on the new-style path, because searchIcon is assigned only there; lazy
     * keeps the animator from being built for the other layouts.
     */
    private val reminderAnimator: ObjectAnimator by lazy(LazyThreadSafetyMode.NONE) {
        // The icon grows to 1.08x scale at the halfway point and returns to 1x, while alpha dips
        // from 1 to 0.82 and back, giving one 2400 ms pulse that repeats until cancelled.
        val scaleKeyframes = arrayOf(
            createKeyframe(0f, 1f),
            createKeyframe(0.5f, 1.08f),
            createKeyframe(1f, 1f)
        )
        val alphaKeyframes = arrayOf(
            createKeyframe(0f, 1f),
            createKeyframe(0.5f, 0.82f),
            createKeyframe(1f, 1f)
        )
        ObjectAnimator.ofPropertyValuesHolder(
            searchIcon,
            PropertyValuesHolder.ofKeyframe(View.SCALE_X.name, *scaleKeyframes),
            PropertyValuesHolder.ofKeyframe(View.SCALE_Y.name, *scaleKeyframes),
            PropertyValuesHolder.ofKeyframe(View.ALPHA.name, *alphaKeyframes)
        ).apply {
            duration = 2400L
            repeatCount = ObjectAnimator.INFINITE
        }
    }

    /**
     * Nullable views are those that only some of the three layouts contain, so findViewById may
     * return null for them.
     */
    private val searchBackground: View?
    private val searchCard: MaterialCardView
    private lateinit var searchIcon: View
    private val searchContainer: View
    private val searchAction: TextView
    private val secondaryLabel: TextView?
    private val hintSeparator: View?
    private val extraIcon: View?
    init {
        LayoutInflater.from(context).inflate(
            when {
                isNewStyle -> R.layout.layout_main_search_header_new
                isLegacyStyle -> R.layout.layout_main_search_header_legacy
                else -> R.layout.layout_main_search_header
            },
            this,
            true,
        )
        mainTitle = findViewById(R.id.main_title)
        searchBackground = findViewById(R.id.bg_search_header)
        searchCard = findViewById(R.id.search_card)
        searchContainer = findViewById(R.id.search_hint_title)
        searchAction = findViewById(R.id.search_action)
        secondaryLabel = findViewById(R.id.tv_ai_label)
        hintSeparator = findViewById(R.id.view_hint_separator)
        extraIcon = findViewById(R.id.iv_ai_icon)
        searchHintText = findViewById(R.id.search_hint)
        vfSearchWords = findViewById(R.id.vf_search_words)
        // Only the new-style layout is looked up for a search icon, and its word flipper starts
        // hidden until words arrive.
        if (isNewStyle) {
            searchIcon = findViewById(R.id.search_icon)
            vfSearchWords.visibility = View.GONE
        }
    }

    /**
     * The hint is only put on screen while no words are shown; otherwise it is stored and shown
     * when resetSearchWords later clears the words.
     */
    fun setSearchHint(hintText: String) {
        this.hintText = hintText
        if (words.isEmpty()) {
            resetSearchWords()
        }
    }

    /**
     * Applying ellipsis to all labels after the view update means a new config also changes labels
     * that were inflated earlier.
     */
    fun setSearchConfig(config: InputOptions) {
        searchConfig = config
        updateSearchViews()
        applyEllipsizeToAll()
        updateSearchTitleLayout()
    }

    fun setSearchBarShown(isSearchBarShow: Boolean) {
        if (isSearchBarShow) {
            mainTitle.visibility = View.INVISIBLE
            searchCard.visibility = View.VISIBLE
            searchBackground?.visibility = View.VISIBLE
        } else {
            mainTitle.visibility = View.VISIBLE
            searchCard.visibility = View.GONE
            searchBackground?.visibility = View.GONE
        }
        // Showing or hiding the card changes whether the icon is shown, so the pulse is started or
        // cancelled to match.
        updateReminderAnimation()
    }

    fun setSearchWords(words: List<String>?, from: String, flipIntervalMs: Int) {
        // Input is trimmed, blanks are dropped and duplicates removed, so [" cat ", "", "cat",
        // "dog"] becomes ["cat", "dog"]; a null or all-blank list falls back to the plain hint.
        val sanitizedWords = (words ?: emptyList())
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .distinct()
        if (sanitizedWords.isEmpty()) {
            resetSearchWords()
            return
        }
        // When the same words, source and interval arrive again, nothing is rebuilt, so the
        // flipper keeps its current word instead of jumping back to the first.
        if (this.words == sanitizedWords && fromSource == from && vfSearchWords.flipInterval == flipIntervalMs) {
            return
        }
        vfSearchWords.stopFlipping()
        vfSearchWords.removeAllViews()
        this.words = sanitizedWords
        fromSource = from
        vfSearchWords.flipInterval = flipIntervalMs
        searchHintText.text = ""
        // The new style hides the hint text while words are showing; the other styles leave it
        // visible with empty text.
        searchHintText.visibility = if (isNewStyle) View.GONE else View.VISIBLE
        vfSearchWords.visibility = View.VISIBLE

        sanitizedWords.forEach { word ->
            val itemView = LayoutInflater.from(context).inflate(R.layout.layout_main_search_header_item, null)
            val label = itemView.findViewById<TextView>(R.id.tv_flipper_item)
            label.text = word
            applyEllipsize(label)
            if (isNewStyle) {
                label.setPaddingRelative(0, label.paddingTop, 0, label.paddingBottom)
            }
            // Tapping a word behaves like tapping the card, not the direct action.
            itemView.setOnClickListener { notifySearchClick(false) }
            vfSearchWords.addView(itemView)
        }
        vfSearchWords.displayedChild = 0
        updateWordBackground()
        // A single word is shown without flipping.
        if (sanitizedWords.size > 1) {
            vfSearchWords.startFlipping()
        }
        updateSearchTitleLayout()
    }

    fun updateWordBackground() {
        // Only the default layout gives word rows a light grey fill; the legacy and new styles
        // keep them transparent.
        val transparent = if (isLegacyStyle || isNewStyle) Color.TRANSPARENT else Color.parseColor("#F3F3F3")
        for (i in 0 until vfSearchWords.childCount) {
            vfSearchWords.getChildAt(i).setBackgroundColor(transparent)
        }
    }

    /**
     * Returns true whenever a frozen position was pending, even if the words have since been
     * cleared, and in that case only the saved index is dropped.
     */
    fun resumeFlipping(): Boolean {
        val restoredChild = savedFlipIndex
        if (restoredChild != null) {
            savedFlipIndex = null
            if (words.isNotEmpty() && vfSearchWords.childCount > 0) {
                // Resumes on the word after the frozen one, wrapping around: a saved index of 2
                // with 3 words shows index 0.
                vfSearchWords.displayedChild = (restoredChild + 1) % vfSearchWords.childCount
                if (words.size > 1) {
                    vfSearchWords.startFlipping()
                }
            }
            return true
        }
        return false
    }

    /**
     * Listener arguments are the current word or null, its source, and whether the direct-action
     * button was the one tapped.
     */
    fun setOnSearchClickListener(listener: (String?, String, Boolean) -> Unit) {
        onSearchClickListener = listener
        searchCard.setOnClickListener { notifySearchClick(false) }
        searchAction.setOnClickListener { notifySearchClick(true) }
    }

    fun updateBgHeaderVisibility(bgHeader: View, isSearchBarShow: Boolean) {
        // The outer header background only shows for the legacy and new styles, and only while the
        // search bar is shown.
        bgHeader.visibility = if ((isLegacyStyle || isNewStyle) && isSearchBarShow) View.VISIBLE else View.GONE
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        updateReminderAnimation()
    }

    override fun onDetachedFromWindow() {
        // Cancels the infinite animator and restores the icon before detaching, so the view is not
        // animated while off screen.
        resetSearchIcon()
        super.onDetachedFromWindow()
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // Guarded because the pulse should only react to visibility changes while the view is
        // attached.
        if (isAttachedToWindow) {
            updateReminderAnimation()
        }
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        if (isAttachedToWindow) {
            updateReminderAnimation()
        }
    }

    private var onSearchClickListener: ((String?, String, Boolean) -> Unit)? = null

    private fun updateSearchTitleLayout() {
        // The direct button needs three things at once: words are loaded, the flipper is visible,
        // and the config enables it.
        val showDirectButton = words.isNotEmpty() && vfSearchWords.visibility == View.VISIBLE && searchConfig.isDirectButton
        searchAction.visibility = if (showDirectButton) View.VISIBLE else View.GONE
        val layoutParams = searchContainer.layoutParams
        if (layoutParams is ViewGroup.MarginLayoutParams) {
            // Reserves room for the button at the end of the text; at density 2.0 the margin is
            // 136 px.
            val endMargin = if (showDirectButton) dpToPx(68) else 0
            // Layout params are reassigned only on a real change, which avoids a needless relayout
            // on repeated calls.
            if (layoutParams.marginEnd != endMargin) {
                layoutParams.marginEnd = endMargin
                searchContainer.layoutParams = layoutParams
            }
        }
    }

    private fun updateReminderAnimation() {
        if (!isNewStyle) {
            return
        }
        // isShown also checks every ancestor, so a hidden card or a hidden parent stops the pulse
        // and resets the icon.
        if (!searchIcon.isShown || windowVisibility != View.VISIBLE) {
            resetSearchIcon()
            return
        }
        // Guarded so that repeated visibility callbacks don't restart the pulse from its
        // beginning.
        if (!reminderAnimator.isStarted) {
            reminderAnimator.start()
        }
    }

    private fun resetSearchIcon() {
        if (!isNewStyle) {
            return
        }
        reminderAnimator.cancel()
        searchIcon.scaleX = 1f
        searchIcon.scaleY = 1f
        searchIcon.alpha = 1f
    }

    private fun updateSearchViews() {
        // Only the legacy and new layouts have the label, separator and icon switched here; the
        // default layout is skipped.
        if (!isLegacyStyle && !isNewStyle) {
            return
        }
        val shortText = searchConfig.isAiShort
        secondaryLabel?.visibility = if (shortText) View.GONE else View.VISIBLE
        hintSeparator?.visibility = if (shortText) View.GONE else View.VISIBLE
        extraIcon?.visibility = if (shortText) View.VISIBLE else View.GONE
        val layoutParams = searchAction.layoutParams
        // Short mode swaps the label and separator for the icon and makes the action button 28 dp
        // tall instead of 30.
        val height = if (shortText) 28 else 30
        layoutParams.height = dpToPx(height)
        searchAction.layoutParams = layoutParams
    }

    /**
     * Clears all word state and shows the stored hint; fromSource goes back to "default" so a
     * later identical word list is not skipped as unchanged.
     */
    private fun resetSearchWords() {
        vfSearchWords.stopFlipping()
        vfSearchWords.removeAllViews()
        vfSearchWords.visibility = View.GONE
        words = emptyList()
        fromSource = "default"
        searchHintText.text = hintText
        searchHintText.visibility = View.VISIBLE
        applyEllipsize(searchHintText)
        updateSearchTitleLayout()
    }

    private fun applyEllipsize(view: TextView) {
        view.ellipsize = if (searchConfig.isEllipsis) TextUtils.TruncateAt.END else null
    }

    private fun applyEllipsizeToAll() {
        applyEllipsize(searchHintText)
        for (i in 0 until vfSearchWords.childCount) {
            val label = vfSearchWords.getChildAt(i).findViewById<TextView>(R.id.tv_flipper_item) ?: continue
            applyEllipsize(label)
        }
    }

    private fun notifySearchClick(isDirect: Boolean) {
        // A hidden flipper means no word is reported, even if stale children remain; otherwise the
        // word comes from the displayed child's index in words.
        val currentWord = if (vfSearchWords.visibility == View.VISIBLE) {
            words.getOrNull(vfSearchWords.displayedChild)
        } else {
            null
        }
        // A direct-action tap with no current word does nothing, while a card tap always notifies,
        // reporting a null word with source "default".
        if (!isDirect || currentWord != null) {
            // Freezing records the displayed index and stops flipping, so resumeFlipping can later
            // continue from the word after the one that was tapped.
            if (searchConfig.shouldFreezeCursor() && currentWord != null) {
                vfSearchWords.stopFlipping()
                savedFlipIndex = vfSearchWords.displayedChild
            }
            onSearchClickListener?.invoke(currentWord, if (currentWord == null) "default" else fromSource, isDirect)
        }
    }

    private fun dpToPx(dp: Int): Int {
        // Rounds rather than truncates, so 30 dp at density 1.5 gives 45 px and 28 dp at density
        // 2.625 gives 74 px.
        return (dp * resources.displayMetrics.density).roundToInt()
    }

    private fun createKeyframe(fraction: Float, value: Float): Keyframe {
        return Keyframe.ofFloat(fraction, value).apply {
            // Each keyframe eases in and out toward its value, which smooths both halves of the
            // pulse.
            interpolator = AccelerateDecelerateInterpolator()
        }
    }
}
