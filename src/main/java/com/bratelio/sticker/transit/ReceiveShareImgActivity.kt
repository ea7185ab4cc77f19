/*
 * Entry activity for shares from other apps that passes a shared image on to FlashActivity. On
 * creation it posts an event. Then, in a lifecycle-bound coroutine, it checks for an image MIME
 * type and saves the EXTRA_STREAM Uri through ShareImageViewModel on the IO dispatcher. If a file
 * results, its file Uri is attached as shareFromOther. FlashActivity is started and this activity
 * finishes whether or not an image was saved.
 */
package com.bratelio.sticker.transit

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import app.base.BaseActivity
import app.event.EventBus
import app.event.MsgEvent
import app.share3.ShareImageViewModel
import com.bratelio.sticker.moudle.flash.FlashActivity
import com.bratelio.sticker.utils.StringUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import log.Logger2

class ReceiveShareImgActivity : BaseActivity() {
    private val viewModel: ShareImageViewModel by viewModels()

    private fun launchShareFlow() {
        val mainIntent = Intent(this, FlashActivity::class.java)

            lifecycleScope.launch() {
                if (intent != null && StringUtils.startsWithText(intent.type, "image/")) {
                    val imgUri = intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)

                    if (imgUri != null) {
                        Logger2.log("ShareImgAct", imgUri.toString())
                        // Saving runs off the main thread; the coroutine waits here, so the extra
                        // is set before startActivity below.
                        withContext(Dispatchers.IO){
                            val file = viewModel.saveShareImage(this@ReceiveShareImgActivity, imgUri)

                            if (file != null) {
                                mainIntent.putExtra("shareFromOther", Uri.fromFile(file))
                            }
                        }
                    }


                }
                startActivity(mainIntent)
                finish()
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Posted before super.onCreate runs.
        EventBus.getInstance().post(MsgEvent(900, ""))
        super.onCreate(savedInstanceState)
        launchShareFlow()
    }
}
