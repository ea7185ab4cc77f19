/*
 * Lets the user type and style a caption for one image of the emotion editor. The host activity's
 * startTextEdit creates it through newInstance with the text, image uri and index. It also passes
 * the source StyleEditText, whose font and colors seed the preview. onViewCreated postpones the
 * enter transition, setupViews wires the color list, title bar and input, and populateViews fills
 * them and then releases the transition. Typed text is mirrored into the styled preview, and Done
 * writes non-blank text and its colors to the activity-scoped EmotionViewModel under the index
 * before going back.
 */
package com.bratelio.sticker.moudle.maker.emotion

import core.AppContext
import adapter.ColorAdapter
import events.EventParamsBuilder
import titlebar.TitleBar
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import app.analytics2.Analytics
import app.binding.EditorLayoutBinding
import app.extensions.isDisplayed
import app.maker.textedit.ColorGradient
import app.maker.textedit.GradientColors
import app.maker.textedit.PlainGradient
import app.maker.textedit.StrokeGradient
import com.bratelio.sticker.R
import com.bratelio.sticker.moudle.maker.TextStyle
import com.bratelio.sticker.moudle.maker.photo.StyleEditText
import com.bratelio.sticker.utils.KeyboardUtils
import emotion.DecelerateTransitionSet

class TextEditFragment : Fragment() {

    /**
     * Cleared in onDestroyView so no views are held after they are gone; reads go through
     * requireBinding.
     */
    private var binding: EditorLayoutBinding? = null
    /**
     * Non-null binding, only valid between onCreateView and onDestroyView.
     */
    private fun requireBinding() = checkNotNull(binding)

    /**
     * Scoped to the host activity, so the same EmotionViewModel instance is shared with the editor
     * side and carries the Done result back.
     */
    private val viewModel: EmotionViewModel by activityViewModels()

    private var index = 0
    private var imageUri: String? = null
    private var text: String? = null
    /**
     * Not kept in the arguments; it is only present when setStyleEditText was called before the
     * fragment was shown.
     */
    private var styleEditText: StyleEditText? = null

    companion object {

        /**
         * factory for this fragment
         */
        fun newInstance(text: String, uriString: String, index: Int) = TextEditFragment().apply {
            // These keys are read back in onCreate into imageUri, text and index.
            arguments = Bundle().also {
                it.putString("uri", uriString)
                it.putString("text", text)
                it.putInt("index", index)
            }
        }
    }


    /**
     * Sets up the color list, title bar and editor, then fills them with the arguments.
     */
    private fun setupViews() {
        val adapter = ColorAdapter(ColorAdapter.Mode.ANIM)
        adapter.setColors(TextStyle.colors)
        adapter.setOnColorSelectListener { textColorGradient: GradientColors, i: Int ->
            val params = EventParamsBuilder.newBuilder().put(
                "index", i.toString()).build()
            Analytics.trackEvent("EmotionText_Color_Select", params)

            // Starts from the preview's current colors, so a choice only replaces the part it
            // targets. The stroke width is carried over in every branch.
            var textColor = requireBinding().editText.textColor
            var textStrokeColor = requireBinding().editText.textStrokeColor
            var textBgColor = requireBinding().editText.textBgColor
            // Positions 0 and 1 are fixed presets: white text with a black stroke, and black text
            // with a white stroke. Both reset the background to the default gradient.
            if (i == 0) {
                textColor = PlainGradient(GradientColors.WHITE)
                textStrokeColor = StrokeGradient(GradientColors.BLACK, textStrokeColor.width)
                textBgColor = ColorGradient.defaultGradient
            } else if (i == 1) {
                textColor = PlainGradient(GradientColors.BLACK)
                textStrokeColor = StrokeGradient(GradientColors.WHITE, textStrokeColor.width)
                textBgColor = ColorGradient.defaultGradient
            } else {
                // background kinds 1 and 2 take the color as background, others as text color
                when (textBgColor.kind) {
                    // With background kind 1, picking position 5 changes only the background and
                    // leaves the text color. The colors are copied so the style never shares the
                    // adapter's array.
                    1, 2 -> textBgColor = ColorGradient(
                        *textColorGradient.colors.copyOf())
                    else -> textColor = PlainGradient(*textColorGradient.colors.copyOf())
                }
            }
            requireBinding().editText.setStyle(textColor, textStrokeColor, textBgColor, null)
        }

        val list = requireBinding().list
        list.adapter = adapter
        list.layoutManager = LinearLayoutManager(AppContext.get(), LinearLayoutManager.HORIZONTAL, false)

        val action = TitleBar.TextAction(requireContext(), getString(R.string.photo_done))
        action.setOnClick { v: View? ->
            if (!v!!.isDisplayed()) {
                Analytics.track("EmotionText_Done_Click")
                val activity: FragmentActivity? = activity
                if (activity is EmotionEditorActivity) {
                    val text = requireBinding().editText.text
                    // Blank or empty text adds nothing to the view model, but the back press below
                    // still runs, so the editor returns either way.
                    if (!text.isNullOrBlank()) {
                        viewModel.addText(
                            index,
                            text,
                            requireBinding().editText.textColor,
                            requireBinding().editText.textStrokeColor,
                            requireBinding().editText.textBgColor
                        )
                    }
                    // Pops the back stack entry added by startTextEdit, which shows the editor
                    // fragment again and runs the shared-element return transition.
                    activity.onBackPressed()
                }
            }
        }
        val textView = action.view as TextView
        textView.typeface = Typeface.DEFAULT_BOLD
        textView.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_black))

        val config = TitleBar.TitleBarConfig.TitleBarConfigBuilder().backgroundColor(
            ContextCompat.getColor(requireContext(), android.R.color.transparent))
            .onBackClick { requireActivity().onBackPressed() }.title("Editor").titleColor(ContextCompat.getColor(requireContext(),
                R.color.white)).rightAction(action).backIcon(R.mipmap.close).showBack(true).build()
        val titleBar = requireBinding().titleBar
        titleBar.setConfig(config)
        titleBar.clearPadding()

        val editText = requireBinding().editText
        editText.setFontSize(38f)
        editText.setStrokeWidth(10)
        // When opened from an existing caption, its font and full style, shadow included, are
        // copied; otherwise the extra-bold font is the default.
        if (styleEditText != null) {
            editText.fontResId=styleEditText!!.fontResId
            editText.setStyle(styleEditText!!.textColor,styleEditText!!.textStrokeColor,styleEditText!!.textBgColor,styleEditText!!.textShadow)
        }else{
            editText.fontResId= R.font.jb_extra_bold
        }

        val stickerTextEditInput = requireBinding().stickerTextEditInput
        stickerTextEditInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // Each edit is copied into the preview; a null Editable becomes empty text.
                requireBinding().editText.setText(s?.toString() ?: "")
            }
        })

        // A text event already held by the view model overrides the style set above, without a
        // shadow.
        val textEvent = viewModel.textState.value as EmotionViewModel.EmotionEvent.TextEvent?
        if (textEvent != null) editText.setStyle(
            textEvent.color,
            textEvent.strokeColor,
            textEvent.bgColor,
            null
        )

        // Runs last, so text and image go into views that are already styled.
        populateViews()
    }

    private fun populateViews() {
        // Setting the input below also fires the watcher, which writes the same text into the
        // preview again.
        requireBinding().editText.setText(text)

        requireBinding().stickerTextEditInput.apply{
            setText(this@TextEditFragment.text?:"")
            // Puts the cursor at the end, e.g. text "hi" gives selection 2; null text gives 0.
            setSelection(this@TextEditFragment.text?.length?:0)
        }
        requireBinding().image.setImageURI(imageUri)
        // Uses the same uri-plus-index formula as startTextEdit, so this image matches the tapped
        // view as the shared element.
        ViewCompat.setTransitionName(requireBinding().image, imageUri + index)
        // Pairs with postponeEnterTransition in onViewCreated; without it the enter transition
        // would stay postponed.
        startPostponedEnterTransition()
        KeyboardUtils.showSoftKeyboard(requireContext(), requireBinding().stickerTextEditInput)
        requireBinding().list.visibility = View.VISIBLE
    }

    fun setStyleEditText(styleEditText: StyleEditText) {
        this.styleEditText = styleEditText
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.run {
            imageUri = getString("uri")
            text = getString("text")
            index = getInt("index")
        }
        // Animates the image back to the editor's view when this fragment is popped.
        sharedElementReturnTransition = DecelerateTransitionSet()

        Analytics.track("EmotionText_Open")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Not attached to the container here, because the fragment manager adds the returned view
        // itself.
        binding = EditorLayoutBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Held until populateViews has set the image and its transition name, so the shared
        // element has its target ready.
        postponeEnterTransition()

        setupViews()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Read before the binding is cleared, since the input view is only reachable through it.
        val views: List<View?> = listOf(binding?.stickerTextEditInput)
        KeyboardUtils.hideKeyboardForViews(requireContext(), views)
        binding = null
    }

}
