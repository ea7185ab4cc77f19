/*
 * Shows a FileCheck fragment built from the "link" extra inside a full-screen container made in
 * code, with the window drawing edge to edge.
 */
package com.bratelio.sticker.moudle.detail

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.WindowCompat
import app.base.BaseActivity

class PackDetailPrivateEnterActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        setSkipLoading(true)
        WindowCompat.setDecorFitsSystemWindows(window, false)
        super.onCreate(savedInstanceState)
        // A missing intent or "link" extra throws NullPointerException here.
        val link = intent?.getStringExtra("link")!!
        val container = FrameLayout(this).apply {
            layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            // The replace call finds the container by its id, so the container gets a newly
            // generated one.
            id = View.generateViewId()
        }
        setContentView(container)
        supportFragmentManager.beginTransaction().run {
            replace(container.id, FileCheck.newInstance(link))
            commit()
        }
    }
}
