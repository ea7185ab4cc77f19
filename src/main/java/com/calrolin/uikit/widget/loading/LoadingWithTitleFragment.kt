/*
 * Shows a dialog with a loading indicator and an optional title, keeping at most one instance per
 * FragmentManager, found by TAG. newInstance stores style, cancelability and title in the
 * arguments. onCreate reads them back with defaults, and onViewCreated applies the style's colors,
 * dim amount and title visibility. showLoading adds the fragment with commitNow and records it in
 * a shared weak reference, and the static dismissLoading finds it by TAG or through that
 * reference. When the dialog is not resumed, dismissLoading only sets isNeedDismiss, and onResume
 * then closes it.
 */
package com.calrolin.uikit.widget.loading

import databinding.LoadingWithTitleBinding
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.calrolin.uikit.R
import java.lang.ref.WeakReference

class LoadingWithTitleFragment : DialogFragment() {
    companion object {

        /**
         * Shared across every FragmentManager; dismissLoading falls back to it when the manager
         * holds nothing under TAG, and the weak reference lets a destroyed dialog be collected.
         */
        private var loadingDialogReference: WeakReference<LoadingWithTitleFragment>? = null

        private const val TAG = "LoadingTitleFragment"
        const val KEY_STYLE = "key_style"
        const val KEY_TITLE_TEXT = "key_title_text"
        const val KEY_CAN_CANCEL = "key_can_cancel"

        /** 创建一个页面实例*/
        @JvmStatic
        @JvmOverloads
        fun newInstance(style: LoadingWithTitleStyle, canCancel: Boolean = false, titleText: String? = null) =
            LoadingWithTitleFragment().apply {
                // Arguments are restored with the fragment after recreation, so the configuration
                // lives here rather than only in fields.
                arguments = Bundle().apply {
                    putSerializable(KEY_STYLE, style)
                    putBoolean(KEY_CAN_CANCEL, canCancel)
                    // Left out when null, so onCreate falls back to an empty title.
                    if (titleText != null) {
                        putString(KEY_TITLE_TEXT, titleText)
                    }
                }
            }


        /**
         * 关闭 Loading 页面 (不在 resumed 状态时，下次恢复时关闭)
         */
        @JvmStatic
        fun dismissLoading(manager: FragmentManager) {
            // Assumes anything stored under TAG is this class; another fragment type there would
            // make the cast throw.
            var loadingDialog = manager.findFragmentByTag(TAG) as LoadingWithTitleFragment?
            if (loadingDialog == null) {
                Log.d(TAG, "dismissLoading 发现有 Reference 销毁掉")
                loadingDialog = loadingDialogReference?.get()
            }
            if (loadingDialog != null) {
                // Dismissing with state loss allowed avoids a throw after onSaveInstanceState;
                // when the dialog is not resumed, closing is deferred to onResume.
                if (loadingDialog.isResumed) {
                    Log.d(TAG, "dismissLoading 已有loading 存在，关掉它")
                    loadingDialog.dismissAllowingStateLoss()
                } else {
                    Log.d(TAG, "dismissLoading 已有loading 存在，但是 不在 isResumed ,下次恢复时关掉")
                    loadingDialog.isNeedDismiss = true
                }
            } else {
                Log.d(TAG, "dismissLoading 没有loading 存在。什么都不做")
            }
            // Cleared in every branch, so a later dismissLoading relies on the TAG lookup alone.
            loadingDialogReference = null
        }
    }

    /**
     * Set by dismissLoading while the dialog is not resumed; onResume consumes it and closes the
     * dialog.
     */
    private var isNeedDismiss = false

    private var canCancel: Boolean = false
    /**
     * Both are assigned in onCreate only when arguments exist, so instances must come from
     * newInstance for onViewCreated to read them.
     */
    private lateinit var style: LoadingWithTitleStyle
    private lateinit var titleText: String

    private var _binding: LoadingWithTitleBinding? = null

    // This property is only valid between onCreateView and
    // onDestroyView.
    private val binding get() = _binding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments the method returns here and canCancel stays false.
        val arguments = arguments ?: return
        val tempStyle = arguments.getSerializable(KEY_STYLE)
        // A missing or wrongly typed style falls back to STYLE_WHILE.
        style = if (tempStyle is LoadingWithTitleStyle) {
            tempStyle
        } else {
            LoadingWithTitleStyle.STYLE_WHILE
        }

        val tempText = arguments.getString(KEY_TITLE_TEXT)
        titleText = if (tempText == null) {
            ""
        } else {
            tempText
        }
        // getBoolean returns false when the key is absent.
        canCancel = arguments.getBoolean(KEY_CAN_CANCEL)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment machinery adds the returned view itself.
        _binding = LoadingWithTitleBinding.inflate(
            layoutInflater, container, false
        )
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropped so the fragment holds no views after they are destroyed; binding then throws
        // until the next onCreateView.
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        if (isNeedDismiss) {
            // Cleared before dismissing so the deferred close acts only once.
            isNeedDismiss = false
            dismissAllowingStateLoss()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Back presses and outside taps close the dialog only when canCancel is true.
        isCancelable = canCancel
        // The transparent window background leaves only the card's own background visible.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(0x0))
        // The black style shows no dimming behind the dialog; every other style dims the screen by
        // 0.4.
        if (style == LoadingWithTitleStyle.STYLE_BLACK) {
            dialog?.window?.setDimAmount(0.0f)
        } else {
            dialog?.window?.setDimAmount(0.4f)
        }


        val bd = binding
        when (style) {
            LoadingWithTitleStyle.STYLE_WHILE -> {
                // Colors are ARGB ints, and an alpha of 0xF0 gives a nearly opaque white card.
                bd.root.setCardBackgroundColor(0xF0FFFFFF.toInt())
                bd.loadingView.setIndicatorColor(ContextCompat.getColor(requireContext(), R.color.loading_indicator_color))
                bd.titleView.setTextColor(0xFF333333.toInt())
            }


            LoadingWithTitleStyle.STYLE_BLACK -> {
                // Translucent black card with a white indicator and white text.
                bd.root.setCardBackgroundColor(0xB8000000.toInt())
                bd.loadingView.setIndicatorColor(0xFFFFFFFF.toInt())
                bd.titleView.setTextColor(0xFFFFFFFF.toInt())
            }


            else -> {}
        }
        // isBlank treats the empty default and whitespace-only titles alike, and the divider is
        // hidden along with the title.
        if (titleText.isBlank()) {
            bd.titleView.visibility = View.GONE
            bd.divider.visibility = View.GONE
        } else {
            bd.titleView.visibility = View.VISIBLE
            bd.divider.visibility = View.VISIBLE
            bd.titleView.text = titleText
        }
    }


    /**
     * 展示一个 loading (没时间限制)
     */
    fun showLoading(manager: FragmentManager?) {
        // A null manager makes this a no-op.
        manager ?: return
        val loadingDialog = manager.findFragmentByTag(TAG)
        if (loadingDialog == null) {
            Log.d(TAG, " 没有loading 存在，显示 loading")
            // commitNow adds the fragment synchronously, so a second showLoading right after finds
            // it under TAG and adds no duplicate.
            manager.beginTransaction().add(this, TAG).commitNow()
            // Recorded after the add, so dismissLoading can still reach this instance if the TAG
            // lookup misses it.
            loadingDialogReference = WeakReference(this)
        } else {
            Log.d(TAG, " 已有loading 存在，什么都不做")
        }
    }


    /**
     * 显示一个loading 在指定时长后关闭
     */
    fun showLoading(manager: FragmentManager?, closeDelay: Long) {
        manager ?: return
        val loadingDialog = manager.findFragmentByTag(TAG)
        // When a loading dialog already exists, nothing is added and closeDelay is ignored.
        if (loadingDialog == null) {
            Log.d(TAG, " 没有loading 存在，显示 loading")
            manager.beginTransaction().add(this, TAG).commitNow()
            loadingDialogReference = WeakReference(this)
            // Dismisses on the main thread after closeDelay ms.
            Handler(Looper.getMainLooper()).postDelayed({ dismissAllowingStateLoss() }, closeDelay)
        } else {
            Log.d(TAG, " 已有loading 存在，什么都不做")
        }
    }

}
