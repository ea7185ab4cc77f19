/*
 * Runs an emotion sticker editor with four fixed slots (sad, happy, angry and love), each showing
 * one shared template picture under its own styled caption. A template comes from the template
 * dialog or, when none is picked, from a random store item or a bundled emotion asset. It is kept
 * in selectedSource, loaded into every slot preview, and each caption is then filled with a random
 * word for that slot's emotion. Caption edits come back as text and toggle events from the
 * activity-scoped view model, matched to slots by index. Saving a slot writes it to a webp file
 * and flies a copy to the cover icon, which is reloaded on every resume.
 */
package com.bratelio.sticker.moudle.maker.emotion

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.calrolin.common.utils.RandomUtils
import com.bratelio.sticker.R
import com.bratelio.sticker.moudle.maker.ToolsMakerProcess
import com.bratelio.sticker.moudle.maker.photo.StyleEditText
import com.bratelio.sticker.moudle.maker.repository.StyleListRepository
import com.bratelio.sticker.pack.StickerPackLoader
import com.bratelio.sticker.pojo.OnlineSticker
import com.bratelio.sticker.utils.DisplayUtils
import com.bratelio.sticker.utils.ToastUtils
import com.bratelio.sticker.utils.UriUtils
import com.bratelio.sticker.utils.ActivityUtils
import app.analytics2.Analytics
import app.ads2.AdConfig2
import app.config2.RemoteConfigLoader
import core.AppContext
import app.extensions.dpToPx
import com.facebook.common.util.UriUtil
import app.binding.MakerPanelBinding
import app.maker.textedit.ColorGradient
import app.maker.textedit.PlainGradient
import app.maker.textedit.StrokeGradient
import app.storage.PreferenceStore
import app.tools.ToolsAdMaker
import app.ad.viewmodel.AdViewModel
import emotion.CurrentEmotionData
import emotion.EmotionChooseDialog
import emotion.EmotionTemplateDialogFragment
import emotion.StickerTemplateRepository
import tenor.EmotionTextApi
import java.io.File
import app.sticker2.LocalStickerHelper
import com.bratelio.sticker.utils.BitmapUtils
import com.bratelio.sticker.utils.FileUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.lastOrNull
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Every view access goes through binding, which exists only between onCreateView and
 * onDestroyView, so delayed callbacks and coroutines re-read it and stop when it is null.
 */
class EmotionEditorFragment : Fragment() {
    
    companion object {}

    /**
     * Set in onCreateView and nulled in onDestroyView; requireBinding throws outside that window.
     */
    private var binding: MakerPanelBinding? = null
    /**
     * Null until a template is chosen or drawn at random; the text, save and meme handlers all
     * return early while it is null.
     */
    private var selectedSource: CurrentEmotionData? = null
    /**
     * Set when the sticker picker is dismissed and consumed once by onResume, which then refreshes
     * all slots without the spin animation.
     */
    private var refreshPending = false
    /**
     * Updated by loadCoverImage; while true, opening the sticker picker shows a toast instead of
     * the dialog.
     */
    private var hasNoStickers = false
    private var process: ToolsMakerProcess? = null
    /**
     * Limits the hint bubble to one showing per fragment instance; the persisted count limits it
     * across launches.
     */
    private var bubbleShown = false

    /**
     * Filled by initItems; a slot's list index is the position carried by view model events, so
     * the order sad, happy, angry, love is part of the contract.
     */
    private val items = mutableListOf<Item>()
    private var portal: String = "Unknown"
    /**
     * Shared with the host activity, which is how the text editor started there reports edits back
     * here.
     */
    private val viewModel by activityViewModels<EmotionViewModel>()
    private val backgroundColor = Color.parseColor("#F2F3F4")
    /**
     * Added in onResume and removed in onPause, and also removed by layoutBottomMargin after its
     * first run, so the margin is computed once per resume.
     */
    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener { 
        layoutBottomMargin() 
    }
    /**
     * Its ad is loaded in onResume, its listener removed in onPause, and its state collected by
     * collectSelected.
     */
    private val adLoader = AdViewModel(AdConfig2.getAdInfo("eeb1"))
    /**
     * Words from EmotionTextApi, shared by all emotions; written from an IO coroutine and read
     * elsewhere, so each access is synchronized.
     */
    private val stickerCache = mutableListOf<String>()
    /**
     * Preset tags per emotion from remote config, filled lazily by randomizeEmptyTexts and
     * fetchEmotionWords.
     */
    private val wordCache = mutableMapOf<String, List<String>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing argument bundle or missing key both leave portal as "Unknown".
        portal = arguments?.getString("portal") ?: "Unknown"
        process = arguments?.getParcelable("process")
        // Shared styles are requested before any caption is styled by applyDefaultStyle.
        StyleListRepository.loadSharedStyles()
        ToolsAdMaker.TOOLS_PRELOADER.preload()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = MakerPanelBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onPause() {
        super.onPause()
        unregisterLayoutListener()
        adLoader.removeListener()
    }

    override fun onResume() {
        super.onResume()
        // The cover is reloaded on every resume, not only after a save in this screen.
        loadCoverImage()
        if (refreshPending) {
            refreshPending = false
            refreshAll(false)
        }
        registerLayoutListener()
        adLoader.loadAd()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initItems must run first, because the listener setup and both observers index into
        // items.
        initItems()
        setupItemListeners()
        scheduleSizing()
        observeViewModel()
        observeFirstTemplate()

        // The template dialog opens as soon as the view exists; the slots stay unfilled until a
        // template is chosen or the dialog is dismissed.
        showTemplateDialog()
        collectSelected()
    }


    /**
     * Shows the hint bubble at most five times across launches: a stored count of 4 still shows
     * and stores 5, after which the count > 4 test returns at once.
     */
    private fun showBubbleOnce() {
        val count = PreferenceStore.getInstance().getInt("emotion_bubble_show_count", 0)
        if (count > 4 || bubbleShown) {
            return
        }
        bubbleShown = true
        // Posted so frameThird and the slot views are measured before startBubble reads their
        // sizes.
        requireBinding().frameThird.post {
            startBubble(count + 1)
        }
    }

    private fun startBubble(count: Int) {
        // Stores the new count first, so a bubble that never finishes animating still counts as
        // shown.
        val b = binding ?: return
        PreferenceStore.getInstance().put("emotion_bubble_show_count", count)
        // Centers the bubble horizontally on a point 20dp right of preview1's middle.
        val x = b.preview1.width / 2f + dpToPx(20f) - b.frameThird.width / 2f
        val y = dpToPx(80f).toFloat() + b.headerText.getHeight() + b.preview1.getHeight() - b.text1.getHeight() - b.frameThird.getHeight() - dpToPx(2f)

        b.frameThird.x = x
        b.frameThird.y = y
        // 19 evenly spaced keyframes over 4600 ms give a fade-in over the first 4600/18 ≈ 256 ms,
        // full opacity, then a fade-out over the last 256 ms.
        val alphaAnimator = ValueAnimator.ofFloat(0f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 0f)
        alphaAnimator.duration = 4600
        alphaAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                // GONE after the fade, so the bubble no longer takes clicks or layout space.
                b.frameThird.visibility = View.GONE
            }
        })
        alphaAnimator.addUpdateListener { animation: ValueAnimator ->
            val v = animation.animatedValue as Float
            binding?.frameThird?.alpha = v
        }
        // 21 values give 20 steps of 230 ms each: a drop to full offset, three dips to 0.7 and
        // back to 1, then a return to 0.
        val animator = ValueAnimator.ofFloat(0f, 1f, 0.9f, 0.8f, 0.7f, 0.8f, 0.9f, 1f, 0.9f, 0.8f, 0.7f, 0.8f, 0.9f, 1f, 0.9f, 0.8f, 0.7f, 0.8f, 0.9f, 1f, 0f)
        animator.duration = 4600
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                // The fade runs only after the bob finishes, so the two animations take about 9.2
                // s in total.
                alphaAnimator.start()
            }
        })
        animator.addUpdateListener { animation: ValueAnimator ->
            val v = animation.animatedValue as Float
            // Positive offsets move the bubble down by up to 20dp below its base y.
            binding?.frameThird?.y = y + v * dpToPx(20f)
        }
        animator.start()
    }

    /**
     * Locks the saved slot by making its preview unclickable and showing its mask, then animates
     * the cardFirst overlay from the slot to iconK; resetItem undoes the lock.
     */
    private fun flyStickerToPreview(view: SimpleDraweeView, text: StyleEditText, maskView: View) {
        view.isClickable = false
        maskView.visibility = View.VISIBLE


        requireBinding().cardFirst.visibility = View.VISIBLE
        val ivFirst = requireBinding().photoA
        ivFirst.setImageURI(selectedSource?.uri, null)
        // The overlay copies the slot's caption text and colors so the flying copy looks like the
        // saved sticker.
        requireBinding().inputA.setText(text.text)
        requireBinding().inputA.setStyle(text.textColor, text.textStrokeColor, text.textBgColor, null)


        val startSize = view.width
        // The overlay ends 5dp smaller than iconK.
        val endSize = requireBinding().iconK.width - dpToPx(5f)

        val startLocation = IntArray(2)
        view.getLocationOnScreen(startLocation)
        val startX = startLocation[0]
        // Screen coordinates include the status bar, so its height is taken off both ends before
        // they are used as the overlay's x and y.
        val startY = startLocation[1] - DisplayUtils.getStatusBarHeight(requireContext())

        val endViewLocation = IntArray(2)
        requireBinding().iconK.getLocationOnScreen(endViewLocation)
        val endX = endViewLocation[0]
        val endY = endViewLocation[1] - DisplayUtils.getStatusBarHeight(requireContext())

        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.addUpdateListener { animation: ValueAnimator ->
            val fraction = animation.animatedValue as Float
            val current = binding ?: return@addUpdateListener
            val params = current.cardFirst.layoutParams
            // Linear interpolation of the size; for example startSize 300, endSize 100 and
            // fraction 0.5 give 300 - 200 * 0.5 = 200.
            val newSize = (startSize - (startSize - endSize) * fraction).toInt()

            params.height = newSize
            params.width = newSize

            current.cardFirst.layoutParams = params
            current.cardFirst.x = startX + (endX - startX) * fraction
            current.cardFirst.y = startY + (endY - startY) * fraction
        }
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                val current = binding ?: return
                // The cover is reloaded at the end so the newly saved sticker can appear in
                // iconK's place once the overlay is hidden.
                loadCoverImage()
                // INVISIBLE rather than GONE keeps the overlay's layout space unchanged for the
                // next flight.
                current.cardFirst.visibility = View.INVISIBLE
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
        animator.start()
    }

    /**
     * Keyframes 0, 1.4, 0.2, 1.2 and 0 make two hops in 250 ms steps; the highest point is 1.4 *
     * 6dp = 8.4dp above rest, because negative translationY moves up.
     */
    private fun startBounceAnimation(imageView: ImageView) {
        imageView.translationY = 0f
        // The spin keeps its running animator in iconJ's tag, so a new tap cancels the old one and
        // the icon does not keep two rotations at once.
        val animator = ValueAnimator.ofFloat(0f, 1.4f, 0.2f, 1.2f, 0f)
        animator.addUpdateListener { animation: ValueAnimator ->
            val value = animation.animatedValue as Float
            imageView.translationY = -value * dpToPx(6f)
        }
        animator.duration = 1000
        animator.start()
    }

    private fun playRotateAnimation() {
        val existingAnimator = requireBinding().iconJ.tag as? ValueAnimator
        existingAnimator?.cancel()
        // 0 to 1 to 0 to 1 maps to 0°, 360°, 0° and 360°: a spin, a reverse spin and a spin, 200
        // ms each over 600 ms.
        val animator = ValueAnimator.ofFloat(0f, 1f, 0f, 1f)
        animator.addUpdateListener { animation: ValueAnimator ->
            val value = animation.animatedValue as Float
            binding?.iconJ?.rotation = 360 * value
        }
        animator.duration = 600
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                requireBinding().iconJ.tag = animator
            }

            override fun onAnimationEnd(animation: Animator) {
                val current = binding ?: return
                current.iconJ?.tag = null
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
        animator.start()
    }

    private fun showStickerPicker() {
        // The flag comes from the last cover load; with no stickers the picker is never opened.
        if (hasNoStickers) {
            ToastUtils.showShortToastById(AppContext.getContext(), R.string.no_stickers_toast)
            return
        }
        val dialog = EmotionChooseDialog()
        dialog.makerProcess = process
        // Dismissing the picker marks a refresh for the next resume and finishes the host activity
        // unless ActivityUtils reports it gone.
        dialog.onDismissCallback = { onPickerDismiss() }
        dialog.show(childFragmentManager, "emotion_sticker")
    }

    private fun onPickerDismiss() {
        refreshPending = true
        finishActivityIfDetached()
    }

    private fun applyImagesToItems() {
        // Each preview is matched back to its slot by identity with indexOfLast; four distinct
        // previews make that index equal to the list position. Nothing loads while selectedSource
        // or its uri is null.
        val views = items.map { it.preview }
        views.forEach { view ->
            val index = items.indexOfLast { it.preview == view }
            selectedSource?.uri?.let { loadMemeImage(view, index, it) }
        }
    }

    private fun applyAllTexts() {
        // Each call starts its own coroutine, so captions arrive asynchronously and in no fixed
        // order.
        items.forEach { item ->
            fillTextWithEmotion(item.text, item.emotion)
        }
    }

    /**
     * Runs synchronously on the main thread; a blank caption gets a random preset tag for its
     * emotion, and "Hi" when the tags are null or empty.
     */
    private fun randomizeEmptyTexts() {
        items.forEach { item ->
            if (item.text.text.isNullOrBlank()) {
                val word = synchronized(wordCache) {
                    // A cached empty list is refetched, so an emotion with no tags is queried
                    // again on each pass.
                    if (wordCache[item.emotion].isNullOrEmpty()) {
                        wordCache[item.emotion] = RemoteConfigLoader.getInstance().getAllPresetTags(item.emotion)
                    }
                    wordCache[item.emotion]?.randomOrNull()
                } ?: "Hi"
                item.text.setText(word)
            }
        }
    }

    private fun requireBinding() = binding!!

    private fun requireViewModel(): EmotionViewModel = viewModel

    private fun scheduleSizing() {
        // Posted so preview1 has been measured when applyPreviewSize copies its size.
        requireBinding().cardFirst.post { applyPreviewSize() }
    }

    private fun applyPreviewSize() {
        val current = binding ?: return
        val text = current.inputA
        text.setFontSize(28f)
        text.setFontResId(R.raw.gontserrat_extrabold)
        text.setStrokeWidth(10)

        // The overlay starts at preview1's size; flyStickerToPreview later overwrites it with the
        // size of the tapped preview.
        val target = current.cardFirst
        val params = requireBinding().cardFirst.layoutParams
        params.width = current.preview1.width
        params.height = current.preview1.height
        target.layoutParams = params
    }

    private fun observeViewModel() {
        requireViewModel().textState.observe(viewLifecycleOwner) { onStyleChanged(it) }
        requireViewModel().toggleState.observe(viewLifecycleOwner) { onVisibilityChanged(it) }
    }

    private fun onStyleChanged(event: EmotionViewModel.EmotionEvent.TextEvent) {
        // Only the slot whose index equals event.position changes; an out-of-range position
        // matches nothing.
        items.indices.forEach { index ->
            if (event.position == index) {
                // A slot is unlocked for saving again only when the edit changed its color or its
                // text; an unchanged edit keeps an earlier save's mask.
                if (!items[index].text.textColor.isSameAs(event.color) ||
                        event.text != items[index].text.text) {
                    resetItem(items[index])
                }
                items[index].text.apply {
                    setText(event.text)
                    setStyle(event.color, event.strokeColor, event.bgColor, null)
                }
            }
        }
    }

    private fun onVisibilityChanged(event: EmotionViewModel.EmotionEvent.ToggleEvent) {
        items.indices.forEach { index ->
            if (event.position == index) {
                // Showing the first slot's caption is what triggers the one-time hint bubble.
                if (event.position == 0 && event.on) {
                    showBubbleOnce()
                }
                items[index].text.visibility = if (event.on) View.VISIBLE else View.INVISIBLE
            }
        }
    }

    private fun setupItemListeners() {
        items.forEach { item ->
            val text = item.text
            text.setFontSize(28f)
            text.setFontResId(R.raw.gontserrat_bold)
            text.setStrokeWidth(10)
            text.setStyle(PlainGradient.blackGradient, StrokeGradient.blackInstance, ColorGradient.defaultGradient, null)
            // Per slot: the edit control opens text editing, the preview saves, and the meme
            // control draws a new random caption.
            item.edit.setOnClickListener { view: View ->
                onItemTextClick(text, item, view)
            }
            item.preview.setOnClickListener { view: View ->
                onItemSaveClick(item, view)
            }
            item.memeContainer.setOnClickListener { view: View ->
                onMemeClick(item, view)
            }
        }
        requireBinding().imageSecond.setOnClickListener { view: View ->
            onBackClick(view)
        }
        requireBinding().randomButton.setOnClickListener { view: View ->
            onRandomClick(view)
        }
        requireBinding().cardThird.setOnClickListener { view: View ->
            onPhotoClick(view)
        }
        requireBinding().cardSecond.setOnClickListener { view: View ->
            onRingClick(view)
        }
        // 低于1.8比例隐藏掉
        val dm = resources.displayMetrics
        // For example, 2340 x 1080 gives 2.17 and keeps the view, while 1920 x 1080 gives 1.78 and
        // hides it.
        if (dm.heightPixels.toFloat() / dm.widthPixels < 1.8) {
            requireBinding().valueText.visibility = View.GONE
        }
        requireBinding().headerText.setOnClickListener { view: View ->
            onNextClick(view)
        }
    }

    private fun onNextClick(view: View) {
        if (ActivityUtils.isFastClick(view)) {
            return
        }
        Analytics.logEvent("EmotionEditor_NextBtn_Click")
        showStickerPicker()
    }

    private fun onItemTextClick(target: StyleEditText, item: Item, view: View) {
        val activity = activity
        // Needs an enabled caption and a chosen template; fast repeat taps are dropped.
        if (!target.isEnabled || selectedSource == null || ActivityUtils.isFastClick(view)) {
            return
        }
        if (activity is EmotionEditorActivity) {
            // The slot's current text and style are recorded under its index before the editor
            // opens, so the edit event can be told apart from the original in onStyleChanged.
            requireViewModel().addText(items.indexOf(item), target.text.toString(), target.textColor, target.textStrokeColor, target.textBgColor)
            activity.startTextEdit(target, target.text.toString(), selectedSource!!.uri.toString(), items.indexOf(item), item.preview)
        }
    }

    private fun onItemSaveClick(item: Item, view: View) {
        // loadMemeImage clears the preview tag before each load, so a null tag blocks saving.
        if (selectedSource == null || ActivityUtils.isFastClick(view) || item.preview.tag == null) {
            return
        }
        if (item.text.text.isNullOrBlank()) {
            return
        }
        Analytics.logEvent("EmotionEditor_Sticker_Save")
        // The snapshot is drawn synchronously before the fly animation and before the slot's
        // caption is replaced.
        saveEmotionSticker(item)
        flyStickerToPreview(item.preview, item.text, item.maskView)
        startBounceAnimation(item.memeBtn)
        // After a save, the slot gets a fresh random caption while its mask stays up until reset.
        loadEmotionText(item.text, item.emotion)
    }

    /**
     * The item's picture with its caption over it becomes "sticker_emotion_<uuid>.webp" in filesDir (512 square webp),
     * recorded as an emotion sticker with its caption, emotion and template.
     */
    private fun saveEmotionSticker(item: Item) {
        val preview = item.preview
        // An unmeasured preview yields no sticker and no error.
        if (preview.width <= 0 || preview.height <= 0) return
        val bitmap = android.graphics.Bitmap.createBitmap(preview.width, preview.height, android.graphics.Bitmap.Config.ARGB_8888)
        val canvas = android.graphics.Canvas(bitmap)
        preview.draw(canvas)
        val at = IntArray(2).also { preview.getLocationInWindow(it) }
        val textAt = IntArray(2).also { item.text.getLocationInWindow(it) }
        // Moves the canvas by the caption's offset from the preview in window coordinates; preview
        // at (40, 300) and caption at (60, 520) translate by (20, 220), so the caption lands where
        // it sits on screen.
        canvas.translate((textAt[0] - at[0]).toFloat(), (textAt[1] - at[1]).toFloat())
        item.text.draw(canvas)
        val caption = item.text.text.toString()
        val templateId = selectedSource?.templateId
        // Encoding and the file write run on IO with the bitmap and caption captured beforehand,
        // so later view changes cannot alter the saved image.
        lifecycleScope.launch(Dispatchers.IO) {
            val out = java.io.ByteArrayOutputStream()
            BitmapUtils.compressWebp(BitmapUtils.fitTo512Square(bitmap), out, 100f)
            val name = "sticker_emotion_" + java.util.UUID.randomUUID() + ".webp"
            // The sticker is recorded in the three helper lists only when the write succeeds; a
            // failed write is silently skipped.
            if (FileUtils.writeBytesToFile(name, out.toByteArray())) {
                LocalStickerHelper.saveEmotionSticker(name, caption, item.emotion, templateId)
                LocalStickerHelper.insertEmotionSticker(name)
                LocalStickerHelper.insertNewSticker(name)
            }
        }
    }

    /**
     * Re-rolls a slot: it is unlocked first, then given a new random word and a random style.
     */
    private fun onMemeClick(item: Item, view: View) {
        if (selectedSource == null) {
            return
        }
        Analytics.logEvent("EmotionEditor_Meme_Click")
        startBounceAnimation(item.memeBtn)
        resetItem(item)
        fillTextWithEmotion(item.text, item.emotion)
    }

    private fun onBackClick(view: View) {
        if (ActivityUtils.isFastClick(view)) {
            return
        }
        requireActivity().finish()
    }

    private fun onRandomClick(view: View) {
        Analytics.logEvent("EmotionEditor_Random_Click")
        refreshAll(true)
    }

    private fun onPhotoClick(view: View) {
        if (ActivityUtils.isFastClick(view)) {
            return
        }
        Analytics.logEvent("EmotionEditor_Photo_Click")
        showTemplateDialog()
    }

    private fun onRingClick(view: View) {
        if (ActivityUtils.isFastClick(view)) {
            return
        }
        Analytics.logEvent("EmotionEditor_Ring_Click")
        showStickerPicker()
    }

    private fun initItems() {
        // The emotion string given to each slot is the key used for word lookups in the caches and
        // for the saved sticker's emotion.
        items += Item(requireBinding().preview1, requireBinding().text1, requireBinding().edit1, requireBinding().mask1, requireBinding().memeContainer1, requireBinding().memeBtn1, requireBinding().memeShadow1, "sad")
        items += Item(requireBinding().preview2, requireBinding().text2, requireBinding().edit2, requireBinding().mask2, requireBinding().memeContainer2, requireBinding().memeBtn2, requireBinding().memeShadow2, "happy")
        items += Item(requireBinding().preview3, requireBinding().text3, requireBinding().edit3, requireBinding().mask3, requireBinding().memeContainer3, requireBinding().memeBtn3, requireBinding().memeShadow3, "angry")
        items += Item(requireBinding().preview4, requireBinding().text4, requireBinding().edit4, requireBinding().mask4, requireBinding().memeContainer4, requireBinding().memeBtn4, requireBinding().memeShadow4, "love")
    }

    private fun registerLayoutListener() {
        requireBinding().root.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }

    private fun collectSelected() {
        lifecycleScope.launch {
            // Collected in the fragment's scope, not the view's, so collection runs until the
            // fragment is destroyed.
            adLoader.state.collect(StickerFlowCollector(this@EmotionEditorFragment))
        }
    }

    private fun loadInitialTemplate() {
        // Steps run in order inside one coroutine: the template is picked before images are loaded
        // and texts filled from it.
        viewLifecycleOwner.lifecycleScope.launch {
            chooseRandomTemplate()
            applyImagesToItems()
            applyAllTexts()
        }
    }

    /**
     * Returns the cached API words when any exist, for every emotion alike. Otherwise it starts an
     * API fetch that is not awaited, which fills stickerCache for later calls, and returns this
     * emotion's preset tags. Any throw here, including the !! on null or empty tags, yields
     * listOf("Hi").
     */
    private suspend fun fetchEmotionWords(emotion: String): List<String> {
        synchronized(stickerCache) {
            if (stickerCache.isNotEmpty()) {
                return stickerCache.toList()
            }
        }

        return try {
            lifecycleScope.launch(Dispatchers.IO) {
                val newWords = EmotionTextApi.getEmotionTexts()
                synchronized(stickerCache) {
                    if (!newWords.isNullOrEmpty()) {
                        stickerCache.clear()
                        stickerCache.addAll(newWords)
                        stickerCache.toList()
                    }
                }
            }

            synchronized(wordCache) {
                if (!wordCache.containsKey(emotion)) {
                    val words = RemoteConfigLoader.getInstance().getAllPresetTags(emotion)!!.takeIf {
                        it.isNotEmpty()
                    }!!
                    wordCache[emotion] = words
                    words.toList()
                } else {
                    wordCache[emotion]!!.takeIf { it.isNotEmpty() }!!
                }
            }
        } catch (_: Throwable) {
            listOf("Hi")
        }
    }

    /**
     * 随机取一条文本，优先使用缓存
     */
    private suspend fun pickRandomWord(emotion: String): String {
        // Runs on IO; the ifEmpty fallback keeps random() from throwing on an empty list.
        val words = withContext(Dispatchers.IO) {
            fetchEmotionWords(emotion)
        }.ifEmpty { listOf("Hi") }
        return words.random()
    }

    /**
     * Only the first path is shown; local storage paths become file URIs and all others go through
     * StickerPackLoader.
     */
    private fun loadCoverImage() = viewLifecycleOwner.lifecycleScope.launch {
        val paths = withContext(Dispatchers.IO) {
            StickerCoverLoader.loadCoverPaths()
        }
        if (paths.isEmpty()) {
            hasNoStickers = true
            // With no paths the cover is cleared to a transparent color and the picker is blocked.
            requireBinding().photoF.setImageURI(UriUtil.getUriForResourceId(android.R.color.transparent))
        } else {
            hasNoStickers = false
            val uriString = paths.first()
            val uri = if (UriUtils.isLocalStoragePath(uriString)) {
                Uri.fromFile(File(uriString))
            } else {
                StickerPackLoader.stickerFileUri(uriString)
            }
            requireBinding().photoF.setImageURI(uri.toString())
        }
    }

    private fun loadMemeImage(preview: SimpleDraweeView, index: Int, source: Uri) {
        // The slot's caption is hidden and its tag cleared before every load, so it can be neither
        // seen nor saved until something sets them again.
        requireViewModel().updateToggle(index, false)
        preview.tag = null
        val controller = Fresco.newDraweeControllerBuilder()
                .setUri(source)
                .setControllerListener(MemeImageListener(preview, source, index, this))
                .build()
        preview.controller = controller
    }

    /**
     * Places constraintSecond between the bottom views and containerLinear. If the gap below
     * bottomContainer is smaller than constraintSecond's height, bottomContainer is hidden and the
     * gap below linearBottomB is used instead. For example, containerRect.top 1800,
     * secondRect.bottom 1500 and height 200 leave a gap of 300, so the margin is (300 - 200) / 2
     * plus containerLinear's height.
     */
    private fun layoutBottomMargin() {
        val bRect = Rect()
        val currentBinding = requireBinding()
        currentBinding.linearBottomB.getGlobalVisibleRect(bRect)

        val secondRect = Rect()
        currentBinding.bottomContainer.getGlobalVisibleRect(secondRect)
        val containerRect = Rect()
        currentBinding.containerLinear.getGlobalVisibleRect(containerRect)
        val params = currentBinding.constraintSecond.layoutParams as FrameLayout.LayoutParams
        val bottomMargin = if ((containerRect.top - secondRect.bottom) < currentBinding.constraintSecond.measuredHeight) {
            currentBinding.bottomContainer.visibility = View.GONE
            (containerRect.top - bRect.bottom - currentBinding.constraintSecond.measuredHeight) / 2 + currentBinding.containerLinear.measuredHeight
        } else {
            currentBinding.bottomContainer.visibility = View.VISIBLE
            (containerRect.top - secondRect.bottom - currentBinding.constraintSecond.measuredHeight) / 2 + currentBinding.containerLinear.measuredHeight
        }
        params.bottomMargin = bottomMargin
        currentBinding.constraintSecond.layoutParams = params
        // Removed after one pass, so the layout change from hiding bottomContainer does not call
        // this again.
        unregisterLayoutListener()
    }

    private fun showTemplateDialog() {
        val dialog = EmotionTemplateDialogFragment()
        // Choosing a template replaces selectedSource, unlocks every slot and reloads all images
        // and captions.
        dialog.onSelected = { uri, emotion ->
            onTemplateChosen(uri, emotion)
        }
        dialog.onDismissCallback = {
            onTemplateDismissed()
        }
        dialog.show(childFragmentManager, "emotion_dialog")
        Analytics.logEvent("EmotionEditor_Template_Dlg_Show")
    }

    private fun onTemplateChosen(uri: String, emotion: String?) {
        selectedSource = CurrentEmotionData(Uri.parse(uri), emotion)
        resetItems()
        applyImagesToItems()
        applyAllTexts()
    }

    private fun onTemplateDismissed() {
        // Dismissing without any template falls back to a random one; captions still blank are
        // then filled from preset tags.
        if (selectedSource == null) {
            refreshAll(false)
        }
        randomizeEmptyTexts()

    }

    private fun observeFirstTemplate() {
        // Collects the template flow to its last value and discards it; any failure is swallowed
        // by runCatching.
        viewLifecycleOwner.lifecycleScope.launch {
            runCatching {
                requireViewModel().store.fetchTemplates().lastOrNull()
            }
        }
    }

    private suspend fun chooseRandomTemplate() {
        // A random store item's medium thumbnail is preferred; an empty store or a blank thumbnail
        // falls back to a bundled emotion asset.
        val stickers = requireViewModel().store.items
        val sticker = stickers.randomOrNull()
        val thumbWithSize = sticker?.getThumbWithSize(OnlineSticker.ThumbSize.MEDIUM)
        if (!thumbWithSize.isNullOrBlank()) {
            val uri = UriUtils.parseUri(thumbWithSize)
            val id = sticker?.id
            selectedSource = CurrentEmotionData(uri, id)
        } else {
            val emotions = requireViewModel().loadEmotionNames()
            val chosen = emotions[RandomUtils.randomInt(0, emotions.size)]
            val uri = UriUtils.parseUri("asset:///emotion/$chosen")
            // The asset name up to its first dot becomes the stored id; for example "smile.webp"
            // gives "smile".
            selectedSource = CurrentEmotionData(uri, chosen.split(".").firstOrNull())
        }
    }

    /**
     * Returns the launched Job; the word is set first and then a random material style with its
     * font replaces the caption's style.
     */
    private fun fillTextWithEmotion(target: StyleEditText, emotion: String) = viewLifecycleOwner.lifecycleScope.launch {
        val word = pickRandomWord(emotion)
        target.setText(word)
        applyDefaultStyle(target)
    }

    private fun applyDefaultStyle(text: StyleEditText) {
        // Every material used here must have a textStyle, or the !! throws.
        val style = StyleListRepository.getRandomMaterial().textStyle!!
        text.setStyle(
            style.getStyleTextColor(),
            style.getStyleTextStrokeColor(),
            style.getStyleTextBgColor(),
            style.getStyleTextShadow()
        )
        text.setFontResId(style.getFontResId(AppContext.getContext()))
    }

    private fun refreshAll(anim: Boolean) {
        // Only the random button asks for the spin; resume and dismissal refreshes run without it.
        if (anim) {
            playRotateAnimation()
        }
        resetItems()
        loadInitialTemplate()
    }

    private fun unregisterLayoutListener() {
        requireBinding().root.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
    }

    private fun resetItems() {
        items.forEach { resetItem(it) }
    }

    /**
     * Undoes the lock set by flyStickerToPreview, so the slot can be saved again.
     */
    private fun resetItem(item: Item) {
        item.preview.isClickable = true
        item.text.isClickable = true
        item.maskView.visibility = View.GONE
    }

    private fun loadEmotionText(targetTextView: StyleEditText, emotion: String) {
        // The outer coroutine only starts fillTextWithEmotion's own coroutine and does not wait
        // for it.
        viewLifecycleOwner.lifecycleScope.launch {
            fillTextWithEmotion(targetTextView, emotion)
        }
    }

    /**
     * Finishes the host activity unless ActivityUtils reports it already gone.
     */
    fun finishActivityIfDetached() {
        val activity = if (ActivityUtils.isActivityGone(activity)) {
            return
        } else {
            activity
        }
        activity?.finish()
    }

    /**
     * One slot's views and emotion key. As a data class it compares by its fields, and since each
     * slot has distinct views, items.indexOf(item) finds that slot's own position.
     */
    private data class Item(
        val preview: SimpleDraweeView,
        val text: StyleEditText,
        val edit: TextView,
        val maskView: View,
        val memeContainer: FrameLayout,
        val memeBtn: ImageView,
        val memeShadow: ImageView,
        val emotion: String
    )
}
