/*
 * Hosts the Compose page for one bookmark collection, opened through start with a collection name
 * and an analytics portal passed as intent extras. onCreate reads those extras, logs an open
 * event, switches to edge-to-edge drawing and composes the page inside the app theme and inset
 * handling. The page's back action finishes the activity. Results from other activities are
 * forwarded to WhatsAppHelper, and onNewIntent calls start again when its extra differs from the
 * stored name.
 */
package com.bratelio.sticker.moudle.main.mine.favorite

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.runtime.SideEffect
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import app.analytics2.Analytics
import events.EventParams
import app.bookmark.MineFavoritesDetailPage
import app.lifecycle.ActivityBase
import app.sticker2.WhatsAppHelper
import theme.AppTheme
import windowinsets.WindowInsetsContent
import statusbar.rememberStatusBarController
import color.ColorHolder
import log.Logger2

class CollectionDetailActivity : ActivityBase() {

    private val logTag = "CollectionDetailActivit"

    private var collectionName : String? = null

    companion object {
        fun start(context: Context, name: String, portal: String) {
            val intent = Intent(context, CollectionDetailActivity::class.java)
            intent.putExtra("name", name)
            intent.putExtra("portal", portal)
            // FLAG_ACTIVITY_NEW_TASK lets callers start it from a context that is not an activity,
            // such as an application context.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            ContextCompat.startActivity(context, intent, Bundle())
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Called after the base handler, so WhatsAppHelper sees every result delivered to this
        // activity.
        WhatsAppHelper.onActivityResult(this,requestCode,resultCode,data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setSkipLoading(true)
        super.onCreate(savedInstanceState)
        WindowCompat.setDecorFitsSystemWindows(window, false)
        // Missing extras fall back to "unset" for the name and an empty portal.
        val name = intent.getStringExtra("name") ?: "unset"
        collectionName = name
        val portal = intent.getStringExtra("portal") ?: ""
        Analytics.logEvent("BookmarkDetail_Open",EventParams().withPortal(portal))
        setContent {
            AppTheme {
                WindowInsetsContent(consumeInsets = true) {
                    val statusBar = rememberStatusBarController()
                    val barColor = ColorHolder.primaryColor()
                    // SideEffect reapplies the bar color after every successful composition, so a
                    // changed primary color reaches the status bar.
                    SideEffect {
                        statusBar.setStatusBarColor(barColor,true)
                    }
                    MineFavoritesDetailPage(name, portal) {
                        finish()
                    }
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        Logger2.debug(logTag,"onNewIntent: $intent")
        // Reads the CongratPushId extra; when it is absent it becomes "", so a stored name like
        // "Cats" differs and start is called with an empty name; collectionName itself is not
        // updated here.
        val newCollectionName = intent?.getStringExtra("CongratPushId") ?: ""
        if (collectionName != newCollectionName) {
            start(this,newCollectionName,intent?.getStringExtra("portal") ?: "")
        }
    }
}
