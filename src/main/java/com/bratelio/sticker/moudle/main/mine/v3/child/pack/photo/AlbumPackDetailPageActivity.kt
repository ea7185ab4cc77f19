/*
 * Hosts the Compose album pack detail page edge to edge. start packs a pack id and an optional
 * portal into the intent. onCreate reads them back, logs an open event tagged with the portal, and
 * renders AlbumPackDetailPage inside AppTheme.
 */
package com.bratelio.sticker.moudle.main.mine.v3.child.pack.photo

import album.pack.detail.AlbumPackDetailPage
import app.analytics2.Analytics
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.enableEdgeToEdge
import androidx.core.view.WindowCompat
import androidx.activity.compose.setContent
import app.lifecycle.ActivityBase
import theme.AppTheme

class AlbumPackDetailPageActivity: ActivityBase() {
    companion object {
        fun start(context: Context, id: String, portal: String?) {
            val intent = Intent(context, AlbumPackDetailPageActivity::class.java)
            intent.putExtra("portal", portal)
            intent.putExtra("id", id)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The window is switched to edge to edge before super.onCreate and setContent run.
        setImmersive(true)
        WindowCompat.setDecorFitsSystemWindows(window, false)
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        val id = intent.getStringExtra("id") ?: ""
        // A missing portal falls back to MineFromGallery, and a missing id becomes an empty
        // string.
        val portal = intent.getStringExtra("portal") ?: "MineFromGallery"
        Analytics.logEvent("PackDetail_Open", hashMapOf("portal" to portal))
        setContent {
            AppTheme {
                AlbumPackDetailPage(id = id, portal = portal)
            }
        }
    }
}
