/*
 * Shows the favorites list in a Compose screen drawn edge to edge. start launches it from any
 * context with an empty options bundle. onCreate enables immersive mode before calling
 * super.onCreate. It then sets Compose content in which the app theme wraps Screen, a SideEffect
 * sets the system bars after each composition, and FavoriteSheet receives the fragment manager.
 * Activity results go through the default handling first and are then passed to
 * ActivityResultHelper.
 */
package com.bratelio.sticker.moudle.main.mine.favorite

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.Color
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import app.base.BaseActivity
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import helper.ActivityResultHelper
import theme.AppTheme
import ui.Screen

class MineFavoritesActivity : BaseActivity() {


    companion object {
        fun start(context: Context) {
            val intent = Intent(context, MineFavoritesActivity::class.java)
            ContextCompat.startActivity(context, intent, Bundle())
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        ActivityResultHelper.handleResult(this, requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setImmersiveMode(true)
        super.onCreate(savedInstanceState)
        // With decor fitting turned off, content is laid out behind the status and navigation
        // bars, which is why the SideEffect below makes those bars transparent.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        setContent {
            AppTheme {
                Screen(false, true) {
                    val systemUiController = rememberSystemUiController()
                    SideEffect {
                        // setting up the system bars color
                        systemUiController.setSystemBarsColor(
                            color = Color.Transparent,

                            // this determines what should be the color of the icons in status bar
                            darkIcons = true
                        )
                    }
                    FavoriteSheet(supportFragmentManager)
                }
            }
        }
    }
}
