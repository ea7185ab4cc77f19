/*
 * Shows a modal notice with a countdown that closes it on reaching zero and then runs onReady,
 * while any other close runs onCancelled. newInstance stores the callbacks and a LifecycleOwner in
 * fields, and stores portal and action in the arguments. The fragment then observes that owner, so
 * the countdown only advances while both the fragment and the owner are resumed. pauseTimer and
 * resumeTimer bank elapsed time into remainingMillis, and tickRunnable redraws the seconds label
 * on the main thread until zero. The dismissed flag, set before the countdown closes the dialog,
 * decides which single callback runs.
 */
package ads.reward

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.Annotation
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.Window
import android.view.WindowManager
import android.widget.TextView

import androidx.core.net.toUri
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

import com.bratelio.sticker.R
import com.bratelio.sticker.utils.DebugToast

import app.analytics2.Analytics

import kotlin.math.ceil

class ConsentNoticeDialogFragment : DialogFragment(), DefaultLifecycleObserver {

    /**
     * Set only by newInstance and cleared on dismiss or destroy; when it is null, onCreate
     * dismisses the fragment and resumeTimer never starts.
     */
    private var lifecycleOwner: LifecycleOwner? = null
    private var onReady: (() -> Unit)? = null
    private var onCancelled: (() -> Unit)? = null
    /**
     * Bound to the main looper so ticks run on the thread that owns the dialog's views.
     */
    private val handler = Handler(Looper.getMainLooper())

    // 激活时显示倒计时，暂停时停止计时，此处自行管理计时器
    private var remainingMillis: Long = CmpHelper.getCmpConfig().notice_countdown_seconds.coerceIn(0, 60) * 1000L
    /**
     * Elapsed-realtime stamp that the next tick or pause measures from; each tick resets it so no
     * interval is subtracted twice.
     */
    private var resumedAt: Long = 0L
    private var timerRunning = false

    /**
     * Set before the countdown closes the dialog, so onDismiss can tell completion from
     * cancellation; it also stops further ticks and restarts.
     */
    private var dismissed = false
    /**
     * True from a click on the policy link until the next resume, which keeps resumeTimer from
     * restarting in between.
     */
    private var consentOpened = false
    private var impressionLogged = false

    // 刷新剩余时间和倒计时文字，归零时关闭弹窗并回调 onReady
    private val tickRunnable = object : Runnable {
        override fun run() {
            if (!timerRunning || dialog?.isShowing != true || dismissed) return
            val now = SystemClock.elapsedRealtime()
            // With 1000 ms left and 230 ms since the last stamp, 770 ms remain and the label shows
            // ceil(0.77) = 1 second.
            remainingMillis = (remainingMillis - (now - resumedAt))
                .coerceAtLeast(0L)
            resumedAt = now
            dialog?.findViewById<TextView>(R.id.tv_consent_count_down)?.text =
                getString(R.string.consent_notice_waiting, ceil(remainingMillis / 1000.0).toInt())

            // onReady is read before dismiss because onDismiss clears it, and dismissed is set
            // first so onDismiss skips onCancelled.
            if (remainingMillis == 0L) {
                dismissed = true
                val ready = onReady
                dismiss()
                ready?.invoke()
            } else {
                // Reposts at most every 200 ms; with 150 ms left, the next tick lands exactly at
                // zero.
                handler.postDelayed(this, minOf(remainingMillis, 200L))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super<DialogFragment>.onCreate(savedInstanceState)
        // 如果没有 LifecycleOwner 或者已经销毁了，直接取消
        // 否则请继续：
        if (lifecycleOwner == null || lifecycleOwner?.lifecycle?.currentState == Lifecycle.State.DESTROYED) {
            showsDialog = false
            dismissAllowingStateLoss()
        } else {
            isCancelable = true
            lifecycleOwner?.lifecycle?.addObserver(this)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = requireActivity()
        return Dialog(activity).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(R.layout.dialog_consent_notice)
            setCanceledOnTouchOutside(false)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            window?.setDimAmount(0.4f)
            // 将标注了的字符变成别的颜色
            val message = SpannableString(activity.getText(
                R.string.consent_notice_message))
            // Spans come from annotation tags in the string resource; a key of cmp_emphasis, or a
            // key named key with value cmp_emphasis, gets the colour.
            message.getSpans(0, message.length, Annotation::class.java)
                .filter { annotation ->
                    annotation.key == "cmp_emphasis" ||
                    (annotation.key == "key" && annotation.value == "cmp_emphasis")
                }
                .forEach { annotation ->
                    message.setSpan(ForegroundColorSpan(Color.parseColor("#FF5024")),
                        message.getSpanStart(annotation), message.getSpanEnd(annotation),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }

            requireViewById<TextView>(R.id.tv_consent_notice_message).text = message
            requireViewById<TextView>(R.id.tv_consent_notice_google_privacy).apply {
                paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
                // The countdown pauses while the page opens; if no activity handles the link, the
                // flag is undone, a toast is shown and the timer restarts.
                setOnClickListener {
                    pauseTimer() // 取消计时
                    try {
                        consentOpened = true
                        activity.startActivity(
                            Intent(Intent.ACTION_VIEW, "https://www.google.com/about/company/user-consent-policy/"
                                .toUri()))
                    } catch (_: Exception) {
                        consentOpened = false
                        DebugToast.showShortToastById(activity, R.string.bad_network_tip)
                        resumeTimer()
                    }
                }
            }
            requireViewById<TextView>(R.id.tv_consent_count_down).text =
                activity.getString(R.string.consent_notice_waiting, ceil(remainingMillis / 1000.0).toInt())
        }
    }

    override fun onStart() {
        super<DialogFragment>.onStart()
        val density = resources.displayMetrics.density
        // The width is 290 dp unless the screen minus 16 dp per side is smaller: at density 2 and
        // 1080 px, 580 px fits within 1016 px.
        val screenWidth = resources.displayMetrics.widthPixels - ((16 + 16) * density).toInt()
        val preferredWidth =(290 * density).toInt()
        dialog?.window?.setLayout(minOf(
            preferredWidth,
            screenWidth
        ), WindowManager.LayoutParams.WRAP_CONTENT)
        // The event is sent at most once and only for a visible, undismissed notice; a missing
        // argument is sent as an empty string.
        if(!impressionLogged && !dismissed && lifecycleOwner != null && dialog?.isShowing == true) {
            impressionLogged = true
            Analytics.logEvent("CMP_Notice_Show", hashMapOf("portal" to (requireArguments().getString("portal") ?: ""),
                "action" to (requireArguments().getString("action") ?: "")))
        }
    }

    override fun onResume() {
        super<DialogFragment>.onResume()
        consentOpened = false
        resumeTimer()
    }

    override fun onPause() {
        pauseTimer()
        super<DialogFragment>.onPause()
    }

    override fun onDismiss(dialog: DialogInterface) {
        pauseTimer() // 停止计时
        lifecycleOwner?.lifecycle?.removeObserver(this)
        // The callback is chosen before dismissed is set, so it runs only when the countdown did
        // not finish, and it runs after super completes the dismissal.
        val callback = if (dismissed) null else onCancelled
        dismissed = true
        onReady = null
        onCancelled = null
        lifecycleOwner = null
        super<DialogFragment>.onDismiss(dialog)
        callback?.invoke()
    }

    override fun onDestroy() {
        pauseTimer() // 停止计时
        lifecycleOwner?.lifecycle?.removeObserver(this)
        lifecycleOwner = null
        onReady = null
        onCancelled = null
        super<DialogFragment>.onDestroy()
    }

    /**
     * Time is banked only while running, so repeated pauses never subtract the same interval
     * twice.
     */
    private fun pauseTimer() {
        if (timerRunning) {
            remainingMillis = (remainingMillis - (SystemClock.elapsedRealtime() - resumedAt))
                .coerceAtLeast(0L)
        }
        timerRunning = false
        handler.removeCallbacks(tickRunnable)
    }

    private fun resumeTimer() {
        // Both the fragment and the owner must be resumed; since each onResume calls this method,
        // whichever resumes last starts the countdown.
        if (timerRunning || dismissed || consentOpened || !isResumed || dialog?.isShowing != true ||
            lifecycleOwner?.lifecycle?.currentState?.isAtLeast(Lifecycle.State.RESUMED) != true) {
            return
        }

        timerRunning = true
        resumedAt = SystemClock.elapsedRealtime()
        // Posting rather than delaying means a zero remaining time closes the notice on the first
        // tick.
        handler.post(tickRunnable)
    }

    override fun onResume(owner: LifecycleOwner) {
        consentOpened = false
        resumeTimer()
    }

    override fun onPause(owner: LifecycleOwner) {
        pauseTimer()
    }

    override fun onDestroy(owner: LifecycleOwner) {
        pauseTimer()
        // The state-loss-tolerant form avoids an exception when the owner is destroyed after its
        // state was saved.
        dismissAllowingStateLoss()
    }

    companion object {
        fun newInstance(
            lifecycleOwner: LifecycleOwner,
            portal: String,
            action: String,
            onReady: () -> Unit,
            onCancelled: () -> Unit
        ): ConsentNoticeDialogFragment {
            return ConsentNoticeDialogFragment().apply {
                arguments = Bundle().apply {
                    putString("portal", portal)
                    putString("action", action)
                }
                // These are plain fields, not arguments, so they are absent on an instance the
                // framework rebuilds, and onCreate then dismisses that instance.
                this.lifecycleOwner = lifecycleOwner
                this.onReady = onReady
                this.onCancelled = onCancelled
            }
        }
    }
}
