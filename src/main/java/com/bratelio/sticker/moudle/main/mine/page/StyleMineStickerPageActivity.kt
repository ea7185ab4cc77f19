/*
 * Hosts the mine sticker page's Compose content in an edge-to-edge window; the background-ad flag
 * and the window insets setting are both applied before super.onCreate runs.
 */
package com.bratelio.sticker.moudle.main.mine.page

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.core.view.WindowCompat
import app.base.BaseActivity
import ui.MineStickerPageContent

class StyleMineStickerPageActivity : BaseActivity() {
    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        needShowAdAtBackGround = true
        WindowCompat.setDecorFitsSystemWindows(window, false)
        super.onCreate(savedInstanceState)
        setContent(content = MineStickerPageContent.content)
    }
}
