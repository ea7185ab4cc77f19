package com.bratelio.sticker.moudle.message.list

import android.os.Bundle
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import app.base.BaseActivity
import app.binding.RecyclerTitleBarBinding
import com.bratelio.sticker.R
import app.event.EventBus
import app.event.MsgEvent
import app.mine.ad.SettingsSheet
import app.notification.NotificationAdapter
import app.push2.UserMessageHelper
import app.storage.PreferenceStore
import viewmodel.NotificationViewModel
import titlebar.TitleBar

class NotificationListActivity : BaseActivity() {

    private lateinit var binding: RecyclerTitleBarBinding
    private val viewModel by viewModels<NotificationViewModel>()
    private lateinit var adapter: NotificationAdapter
    // 标题栏
    private fun initToolbar() {
        val rightAction = TitleBar.TitleBarAction(
            this,
            R.drawable.ic_notification_settings
        )
        // The right-hand title bar icon opens the notification settings sheet.
        rightAction.setOnClickListener {
            showNotificationSettings()
        }

        val config = TitleBar.TitleBarConfig.TitleBarConfigBuilder()
            .setPrimaryColor(ContextCompat.getColor(this, R.color.color_131313))
            .setSecondaryColor(ContextCompat.getColor(this, R.color.color_e1e1e1))
            .setOnBackClickListener { finish() }
            .setBackIcon(R.drawable.ic_back_black)
            .setBackVisible(true)
            .setRightAction(rightAction)
            .build()

        binding.titleBar.setConfig(config)
        binding.titleBar.setTitle(getString(R.string.tip_my_notifications))
    }

    private fun showNotificationSettings() {
        val dialog = SettingsSheet()
        dialog.show(supportFragmentManager, "NotificationSettingDialog")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Posted on every onCreate, including recreation after a configuration change.
        EventBus.getInstance().post(MsgEvent(640000, "Normal"))
        PreferenceStore.getInstance().put(KEY_SEEN_TIME, System.currentTimeMillis())

        // Binding must be set before initToolbar, which reads binding.titleBar.
        binding = RecyclerTitleBarBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initToolbar()

        // The view model is scoped to this activity and outlives configuration changes, so the
        // list source is kept across recreation.
        adapter = NotificationAdapter(viewModel.getMessageList())
        binding.recyclerView.adapter = adapter
    }

    companion object {
        private const val KEY_SEEN_TIME = "notification_list_seen_time"

        /**
         * Shows the messages red dot (event 640000 "Red") when a kept message arrived after the
         * list was last opened.
         */
        fun refreshUnread() {
            val seen = PreferenceStore.getInstance().getLong(KEY_SEEN_TIME, 0L)
            if (UserMessageHelper.loadAll().any { it.pushTime > seen }) {
                EventBus.getInstance().post(MsgEvent(640000, "Red"))
            }
        }
    }
}
