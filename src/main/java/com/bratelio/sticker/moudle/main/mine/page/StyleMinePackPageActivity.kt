/*
 * Hosts the mine pack page's Compose content in an edge-to-edge window, with the background-ad
 * flag set before super.onCreate runs.
 */
package com.bratelio.sticker.moudle.main.mine.page

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.core.view.WindowCompat
import app.base.BaseActivity
import ui.MinePackPageContent

class StyleMinePackPageActivity : BaseActivity() {
    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        needShowAdAtBackGround = true
        WindowCompat.setDecorFitsSystemWindows(window, false)
        super.onCreate(savedInstanceState)
        setContent(content = MinePackPageContent.content)
    }
}
