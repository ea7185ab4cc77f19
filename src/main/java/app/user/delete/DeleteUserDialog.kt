/*
 * Runs a four-step account-deletion confirmation dialog and reports the choice through a Boolean
 * callback. The current step is a delegated property whose setter redraws the UI only when the
 * step actually changes; advanceStep moves it to the next SwipePhase constant. Three text views
 * serve as buttons, and each reacts differently by step: the title cancels or advances, the detail
 * cancels or advances, and the subtitle confirms. Entering DELETE starts a 10-second coroutine
 * countdown that disables the confirm text and moves the dialog to END when it finishes. Stopping
 * the dialog cancels the countdown so the step cannot advance after the dialog is closed.
 */
package app.user.delete

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import app.analytics2.Analytics
import app.binding.InfoItemBinding
import app.dialog2.BaseDialog
import app.swipe.state.SwipePhase as UserEraseViewEnum
import com.bratelio.sticker.utils.click
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 注销账号相关弹窗
 *
 * 交互流程：START → CONTINUE → DELETE（10秒倒计时）→ END
 */
class DeleteUserDialog(contextActivity: Context) : BaseDialog(
    contextActivity,
    R.style.DialogTransparent
) {

    /** ViewBinding 实例 */
    private var binding: InfoItemBinding? = null

    /** 结果回调 */
    private var resultListener: ((Boolean) -> Unit)? = null

    /**
     * Holds the current countdown so a new countdown or onStop can cancel it before it calls
     * advanceStep.
     */
    private var countdownJob: Job? = null

    /** 当前步骤状态 */
    private var userEraseViewEnum by StepProperty(UserEraseViewEnum.START, this)

    /** 步骤状态委托类，处理状态变化 */
    private class StepProperty(
        value: UserEraseViewEnum,
        private val owner: DeleteUserDialog
    ) : ObservableProperty<UserEraseViewEnum>(value) {
        // ObservableProperty calls this after each assignment, so setting the same step again does
        // nothing. The first START is not set through this delegate, which is why onCreate draws
        // it directly.
        override fun afterChange(property: KProperty<*>, oldValue: UserEraseViewEnum, newValue: UserEraseViewEnum) {
            if (oldValue != newValue) {
                owner.onStepChanged(newValue)
            }
        }
    }

    /**
     * 启动倒计时
     * @param textView 显示倒计时的文本视图
     * @param totalSeconds 总倒计时秒数
     */
    private fun startCountdown(textView: TextView, totalSeconds: Long) {
        // Each call uses a new MainScope, so the previous job must be cancelled here or two loops
        // would write to the same view.
        countdownJob?.cancel()
        countdownJob = MainScope().launch {
            // With totalSeconds = 10, the label shows 10s through 1s, one second each, then
            // advances after about 10 seconds, going from DELETE to END.
            for (seconds in (totalSeconds downTo 1)) {
                val text =
                    "${textView.context.getString(R.string.delete_user_dialog_third_btn)}（${seconds}s）"
                textView.text = text
                delay(1000)
            }
            onCountdownFinished()
        }
    }

    /**
     * 倒计时结束后的回调
     */
    private fun onCountdownFinished() {
        advanceStep()
    }

    /**
     * 回调结果并关闭弹窗
     * @param result 是否确认注销
     */
    private fun finish(result: Boolean) {
        // The listener runs before dismiss, so it still sees the dialog showing; a null listener
        // is skipped.
        resultListener?.invoke(result)
        dismiss()
    }

    /**
     * 绑定点击事件
     */
    private fun bindClickListeners() {
        // 标题点击：前进到下一步或取消
        binding?.titleText?.click {
            onBackClick(it)
        }
        // 详情点击：取消或前进到下一步
        binding?.detailText?.click {
            onCancelClick(it)
        }
        // 副标题点击：确认注销
        binding?.subtitleText?.click {
            onConfirmClick(it)
        }
    }

    /**
     * 步骤变化时的回调
     * @param newState 新的步骤状态
     */
    private fun onStepChanged(newState: UserEraseViewEnum) {
        updateStepUi(newState)
    }

    /**
     * 更新步骤UI显示
     * @param state 当前步骤状态
     */
    private fun updateStepUi(state: UserEraseViewEnum) {
        // Text assignments use binding?. and are skipped while binding is null.
        when (state) {
            UserEraseViewEnum.START -> {
                binding?.valueText?.text = context.getString(R.string.delete_user_tag)
                binding?.titleText?.text = context.getString(R.string.delete_user)
                binding?.detailText?.text = context.getString(R.string.cancel)
            }

            UserEraseViewEnum.CONTINUE -> {
                binding?.valueText?.text = context.getString(R.string.delete_user_dialog_tag)
                binding?.titleText?.text = context.getString(R.string.cancel)
                binding?.detailText?.text = context.getString(R.string.delete_user_dialog_btn)
                Analytics.logEvent(
                    "DeleteUser_Dlg_Next_Click",
                    hashMapOf("portal" to "Step1")
                )
            }

            UserEraseViewEnum.DELETE -> {
                binding?.valueText?.text = context.getString(R.string.delete_user_tag_2)
                // The confirm text stays disabled during the countdown; END enables it and
                // replaces the countdown label with the plain button text.
                binding?.subtitleText?.isEnabled = false
                binding?.subtitleText?.visibility = View.VISIBLE
                binding?.subtitleText?.let {
                    startCountdown(it, 10)
                }
            }

            UserEraseViewEnum.END -> {
                binding?.valueText?.text = context.getString(R.string.delete_user_tag_2)
                binding?.subtitleText?.text = context.getString(R.string.delete_user_dialog_third_btn)
                binding?.subtitleText?.isEnabled = true
                Analytics.logEvent(
                    "DeleteUser_Dlg_Next_Click",
                    hashMapOf("portal" to "Step2")
                )
            }
        }
    }

    /**
     * 前进到下一步
     */
    private fun advanceStep() {
        // Steps by declaration order of SwipePhase; once the last constant is reached, the step
        // stays there.
        val next = userEraseViewEnum.ordinal + 1
        if (next < UserEraseViewEnum.values().size) {
            userEraseViewEnum = UserEraseViewEnum.values()[next]
        }
    }

    /**
     * 标题点击处理
     */
    private fun onBackClick(view: View) {
        // In every step except START this closes the dialog with false, including during the
        // countdown, and that logs Step2.
        if (userEraseViewEnum == UserEraseViewEnum.START) {
            advanceStep()
        } else {
            finish(false)
            Analytics.logEvent(
                "DeleteUser_Dlg_Cancel_Click",
                hashMapOf("portal" to "Step2")
            )
        }
    }

    /**
     * 取消按钮点击处理
     */
    private fun onCancelClick(view: View) {
        // In DELETE and END this click does nothing.
        if (userEraseViewEnum == UserEraseViewEnum.START) {
            finish(false)
            Analytics.logEvent(
                "DeleteUser_Dlg_Cancel_Click",
                hashMapOf("portal" to "Step1")
            )
        } else if (userEraseViewEnum == UserEraseViewEnum.CONTINUE) {
            advanceStep()
        }
    }

    /**
     * 确认按钮点击处理
     */
    private fun onConfirmClick(view: View) {
        // Reachable only while subtitleText is enabled, which updateStepUi allows in END.
        finish(true)
        Analytics.logEvent(
            "DeleteUser_Dlg_Next_Click",
            hashMapOf("portal" to "Step3")
        )
    }

    /**
     * 初始化视图
     */
    override fun initView() {
        // The inflated root becomes the dialog's content view; bindClickListeners and updateStepUi
        // need this binding to be set first.
        binding = InfoItemBinding.inflate(LayoutInflater.from(context)).also {
            contentView = it.root
        }
    }

    /**
     * 创建时的回调
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bindClickListeners()
        updateStepUi(UserEraseViewEnum.START)
    }

    /**
     * 显示时的回调
     */
    override fun onStart() {
        super.onStart()
        Analytics.logEvent("DeleteUser_Dlg_Show")
    }

    /**
     * 隐藏时的回调
     */
    override fun onStop() {
        super.onStop()
        // Stops a running countdown so onCountdownFinished cannot move the step after the dialog
        // is hidden.
        countdownJob?.cancel()
        Analytics.logEvent("DeleteUser_Dlg_Close")
    }

    /**
     * 设置结果回调
     */
    fun setOnResultListener(listener: ((Boolean) -> Unit)?) {
        resultListener = listener
    }
}
