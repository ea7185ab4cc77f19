/*
 * Screen that takes a source link and lets the user type text into a centred card; submitting
 * passes that text and the link to the view model's fetchPack. A progress dialog covers the
 * request. A non-null pack opens its detail screen and closes the hosting activity. The card's
 * gravity and bottom margin follow the keyboard insets, while the view model's loadingFlow drives
 * errorTv's visibility. Create it through newInstance so the "link" argument exists before
 * onCreate reads it.
 */
package com.bratelio.sticker.moudle.detail

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.calrolin.common.utils.DisplayUtils
import com.bratelio.sticker.pojo.OnlineStickerPack
import app.binding.SearchBinding
import app.dialog2.ProgressDialog2
import app.extensions.dpToPx
import app.extensions.isDisplayed
import app.extensions.setInsetsListener
import kotlinx.coroutines.launch
import app.base.ContentOpener
import app.sticker4.SharePackViewModel

class FileCheck : Fragment() {
    private lateinit var link: String

    companion object {
        /**
         * @param link 来源链接，作为入参进行传递
         */
        fun newInstance(link: String): FileCheck {
            val f = FileCheck()
            val b = Bundle()
            b.putString("link", link)
            f.arguments = b
            return f
        }
    }

    private val viewModel: SharePackViewModel by viewModels()
    private var binding: SearchBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! throws if the fragment was built without the "link" argument that newInstance
        // puts in.
        link = arguments?.getString("link")!!
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        binding = SearchBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared because the fragment can outlive its view; code after this point goes through
        // binding?. or returns early.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        observeState()
    }

    private fun observeState() {
        // Tied to the view lifecycle, so collection stops when the view is destroyed and restarts
        // with a new view.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.loadingFlow.collect { loading ->
                binding?.let {
                    it.errorTv.visibility = if (loading) View.VISIBLE else View.GONE
                }
            }
        }
    }

    private fun setupViews() {
        // The local non-null copy is what every listener below captures, so they act on the views
        // of this inflation.
        val binding = binding ?: return
        val cardHeight = 144f.dpToPx()
        // Space between the card and screen centre, e.g. screen 2000px and card 144dp at 432px
        // gives 1000 - 432 = 568px.
        val originalSpace = (DisplayUtils.getScreenHeight(requireActivity()) / 2f) - cardHeight
        // 设置WindowInsets监听器，处理边距适配
        setInsetsListener { insetsCompat ->
            val imeHeight = insetsCompat.getInsets(WindowInsetsCompat.Type.ime()).bottom
            val imeVisible = imeHeight > 0

            val navigationBarHeight =
                insetsCompat.getInsets(WindowInsetsCompat.Type.systemBars()).bottom

            // 键盘高度减去系统栏高度
            val overlayHeight = imeHeight - navigationBarHeight
            // With that 568px, an IME inset of 900px over a 120px system bar gives 780 > 568, so
            // the card goes to the bottom with a 900px margin. A smaller keyboard keeps it centred
            // with no margin.
            if (overlayHeight > originalSpace) {
                // 键盘的高度超过了中心位置， 所以使用 bottom
                binding.mainCard.updateLayoutParams<FrameLayout.LayoutParams> {
                    gravity = if (imeVisible) {
                        Gravity.BOTTOM
                    } else {
                        Gravity.CENTER
                    }
                    setMargins(leftMargin, topMargin, rightMargin, imeHeight)
                }
            } else {
                // 键盘的高度，没有超过中心位置， 所以使用 center
                binding.mainCard.updateLayoutParams<FrameLayout.LayoutParams> {
                    gravity = Gravity.CENTER
                    setMargins(leftMargin, topMargin, rightMargin, 0)
                }

            }
        }

        binding.searchIcon.setOnClickListener { closeActivity() }
        binding.rightCard.setOnClickListener { onSubmitClick(binding, it) }
        binding.passwordEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val text = s ?: ""
                // Both the clear button and the submit card's colour reflect only whether the
                // field is empty.
                binding.clearBtn.visibility = if (text.isNotEmpty()) View.VISIBLE else View.GONE
                binding.rightCard.setCardBackgroundColor(if (text.isNotEmpty()) Color.parseColor("#1AD685") else Color.parseColor(
                    "#CCCCCC"
                ))
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        binding.clearBtn.setOnClickListener {
            binding.passwordEt.text?.clear()
            viewLifecycleOwner.lifecycleScope.launch {
                // Emitting false makes observeState hide errorTv after the field is cleared.
                viewModel.loadingFlow.emit(false)
            }
        }
    }

    private fun closeActivity() {
        requireActivity().finish()
    }

    private fun onSubmitClick(binding: SearchBinding, view: View) {
        if (view.isDisplayed) return
        // A null text returns before the progress dialog is shown, so nothing is left to dismiss.
        val input = binding.passwordEt.text ?: return
        ProgressDialog2.showWithCancelable(requireActivity(), false)
        viewModel.fetchPack(input.toString(), link) { pack: OnlineStickerPack? ->
            ProgressDialog2.dismissCurrent(activity)
            if (pack != null) {
                // The fragment may be detached by the time the callback runs, so the activity is
                // read again and checked for null.
                val activity = activity
                if (activity != null) {
                    ContentOpener.openPackDetail(activity, pack, "PrivateLink", null)
                    activity.finish()
                }
            }
        }
    }
}
