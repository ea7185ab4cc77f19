/*
 * Shows GuideFragment full screen and, when it reports that it has finished, opens either
 * StyleActivity or MainActivity and then closes itself. The target is fixed in onCreate from
 * AppConfig's style mode. The launch intent is copied so that its data and extras reach that
 * screen.
 */
package com.bratelio.sticker.moudle.guide

import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.WindowCompat
import com.bratelio.sticker.moudle.main.MainActivity
import com.bratelio.sticker.moudle.main.StyleActivity
import en.GuideFragment
import mq.Event
import app.event.EventBus
import nk.AppConfig
import app.base.BaseActivity
import app.analytics2.Analytics
import ql.StartupHelper

class GuidePageActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        setTransparentStatusBar(true)
        WindowCompat.setDecorFitsSystemWindows(window, false)
        super.onCreate(savedInstanceState)
        val container = FrameLayout(this)
        container.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        // The container is built in code, so it needs a generated id for the fragment transaction
        // to target.
        container.id = View.generateViewId()
        setContentView(container)
        val targetIntent = Intent(intent)
        targetIntent.setComponent(
            ComponentName(
                this,
                if (AppConfig.instance.isStyleMode()) {
                    StyleActivity::class.java
                } else {
                    MainActivity::class.java
                }
            )
        )
        supportFragmentManager.beginTransaction().let {
            it.replace(container.id, GuideFragment().also { guideFragment ->
                guideFragment.setOnFinished {
                    startActivity(targetIntent)
                    finish()
                }
            })
            // The commit is scheduled rather than run at once, so the fragment is added on the
            // main thread after onCreate returns.
            it.commitAllowingStateLoss()
        }
        StartupHelper.onGuideOpened()
        Analytics.track("Guide", "Page", "Open")
    }

    /**
     * With no super call, the back key does nothing, so the only way out is the fragment's finish
     * callback.
     */
    override fun onBackPressed() {
        // Back is disabled on the guide page.
    }

    override fun onResume() {
        super.onResume()
        // This event is posted on every resume, including returns from the background.
        EventBus.getInstance().post(Event(900, "guide_reading"))
    }

    companion object
}
