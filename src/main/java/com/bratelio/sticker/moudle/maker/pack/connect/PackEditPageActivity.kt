/*
 * Hosts the pack-editing fragment in a single frame and builds the Intent that opens this screen.
 * createIntent loads fonts and writes the portal tag and any Parcelable extras into the Intent.
 * onCreate later reads the portal back to log an open event, then preloads page-change ads when
 * the remote maker-ad config is enabled.
 */
package com.bratelio.sticker.moudle.maker.pack.connect

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import app.analytics2.Analytics
import app.binding.FramePanelBinding
import app.config2.RemoteConfigLoader
import app.lifecycle.ActivityBase
import app.sticker2.PageChangeAds
import com.bratelio.sticker.R
import com.bratelio.sticker.feature.FontManager
import log.Logger2
import melvomex.PackEditFragment

class PackEditPageActivity : ActivityBase() {
    private lateinit var binding: FramePanelBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the flag is already in place when the base class's onCreate
        // runs.
        setSkipLoading(true)
        super.onCreate(savedInstanceState)
        binding = FramePanelBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val fragment = PackEditFragment()
        val ft = supportFragmentManager.beginTransaction()
        // A new fragment is committed on every onCreate, including after recreation, and replaces
        // whatever the frame holds.
        ft.replace(binding.frame.id, fragment)
        ft.commit()

        val portal = intent.getStringExtra("portal")
        // A missing portal extra is logged as "unknown".
        Analytics.logEvent("MakePack_Open", hashMapOf("portal" to (portal ?: "unknown")))
        if (RemoteConfigLoader.getInstance().getToolsMakerAdConfig().isEnabled()) {
            PageChangeAds.controller.preload()
        }
    }

    companion object {
        /**
         * 创建打开Activity的Intent
         *
         * @param context 上下文
         * @param portal 入口统计标识
         * @param stickerMap 作为Extra写入Intent的数据
         * @return Intent 用于启动Activity
         */
        @JvmStatic
        fun createIntent(
            context: Context,
            portal: String,
            stickerMap: Map<String, Parcelable?>?
        ): Intent {
            // Fonts load before the Intent is built, even if building it then fails.
            FontManager.loadFont()
            return try {
                val intent = Intent(context, PackEditPageActivity::class.java)
                intent.putExtra("portal", portal)
                if (stickerMap != null) {
                    for (key in stickerMap.keys) {
                        // Each map key becomes an extra name, and null values are written too.
                        intent.putExtra(key, stickerMap[key])
                    }
                }
                // Starting an activity from a non-Activity context requires
                // FLAG_ACTIVITY_NEW_TASK.
                if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent
            } catch (e: Exception) {
                // On any exception, a bare Intent is returned with no portal, no extras and no
                // new-task flag.
                Logger2.e("PackEditPageActivity", "start: ", e)
                Intent(context, PackEditPageActivity::class.java)
            }
        }
    }
}
