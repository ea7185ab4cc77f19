/*
 * Shows a settings screen with a switch that turns push notifications on or off. onCreate inflates
 * the binding and sets it as the content view. It then calls setupViews, which fills in the title
 * and sets the switch from the stored push state. The listener is attached only after that, so the
 * initial assignment does not trigger the change handler.
 */
package com.bratelio.sticker.moudle.main.mine.activity

import app.analytics2.Analytics
import android.annotation.SuppressLint
import android.os.Bundle
import android.widget.CompoundButton
import app.base.BaseActivity
import com.dratetia.personal.R
import databinding.SettingsBinding
import log.Logger
import app.push2.UserMessageHelper

class SettingsActivity : BaseActivity() {

    /**
     * Stays null until onCreate inflates it, so every access goes through a safe call.
     */
    private var binding: SettingsBinding? = null

    private fun setupViews() {
        binding?.titleView?.setTitleText(resources.getString(R.string.tips_settings))
        binding?.notificationSwitch?.isChecked = UserMessageHelper.isPushEnabled()
        binding?.notificationSwitch?.setOnCheckedChangeListener { buttonView, isChecked ->
            onNotificationSwitchChanged(buttonView, isChecked)
        }
    }

    /**
     * Each toggle mirrors the switch onto the image view's enabled state, stores the new push
     * setting and records it twice: as an analytics event, with state "1" when on and "0" when
     * off, and as a log line.
     */
    private fun onNotificationSwitchChanged(buttonView: CompoundButton, isChecked: Boolean) {
        binding?.imageView?.setEnabled(isChecked)
        UserMessageHelper.setPushEnabled(isChecked)
        Analytics.logEvent(
            "Settings", mapOf(
                "action" to "Noti",
                "state" to (if (isChecked) 1 else 0).toString(),
            ), "Item", "Click"
        )
        Logger.log("notification switch", isChecked.toString())
    }

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SettingsBinding.inflate(layoutInflater)
        setContentView(binding?.root)
        setupViews()

        Analytics.logScreen(this@SettingsActivity, "Settings")
    }
}
