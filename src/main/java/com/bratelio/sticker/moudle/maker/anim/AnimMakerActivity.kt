/*
 * Loads the picture named by the "uri" extra off the main thread, shows it, and enables the done
 * button once it has loaded; a missing uri or a failed load finishes the screen. On done,
 * makeSticker fits the bitmap into a 512 x 512 square and encodes it as webp at quality 100. It
 * writes the result under a random name, registers that name with LocalStickerHelper, and passes
 * it to launchEditor with the intent's process, then finishes.
 */
package com.bratelio.sticker.moudle.maker.anim

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.lifecycle.lifecycleScope
import app.base.BaseActivity
import app.sticker2.LocalStickerHelper
import com.bratelio.sticker.moudle.maker.ToolsMakerProcess
import com.bratelio.sticker.utils.BitmapUtils
import com.bratelio.sticker.utils.FileUtils
import com.bumptech.glide.Glide
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import log.Logger2
import java.io.ByteArrayOutputStream
import java.util.UUID

/**
 * The DIY maker on one picture: shows it and, on done, makes it a 512 x 512 webp sticker in the
 * files dir ("sticker_diy_<uuid>.webp"), registers it as a local sticker and hands it to the save
 * screen through the process.
 */
class AnimMakerActivity : BaseActivity() {

    companion object {
        @JvmStatic
        @JvmOverloads
        fun start(
            context: Context, uri: String, process: ToolsMakerProcess? = null,
            classification: String = "diy", portal: String = "DIY"
        ) {
            // Fills the four extras that onCreate and makeSticker read. By default the
            // classification is "diy" and the portal "DIY".
            val intent = Intent(context, AnimMakerActivity::class.java)
                .putExtra("uri", uri)
                .putExtra("process", process)
                .putExtra("classification", classification)
                .putExtra("portal", portal)
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    /**
     * The loaded picture; it is null until the load finishes, and makeSticker does nothing while
     * it is null.
     */
    private var source: Bitmap? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = FrameLayout(this)
        val image = ImageView(this).apply { scaleType = ImageView.ScaleType.FIT_CENTER }
        val done = Button(this).apply {
            setText(android.R.string.ok)
            isEnabled = false
        }
        root.addView(image, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        root.addView(done, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL))
        setContentView(root)

        val uri = intent.getStringExtra("uri")
        // With nothing to load, the screen closes at once instead of staying open empty.
        if (uri.isNullOrEmpty()) {
            finish()
            return
        }
        lifecycleScope.launch {
            source = withContext(Dispatchers.IO) {
                try {
                    // Glide's submit().get() blocks until the bitmap is ready, hence the IO
                    // dispatcher. Any exception is logged and turned into null.
                    Glide.with(applicationContext).asBitmap().load(Uri.parse(uri)).submit().get()
                } catch (e: Exception) {
                    Logger2.error("AnimMaker", "load $uri", e)
                    null
                }
            }
            if (source == null) {
                finish()
                return@launch
            }
            image.setImageBitmap(source)
            done.isEnabled = true
        }
        done.setOnClickListener {
            // Disabled first so repeated taps cannot start a second make. It is enabled again
            // afterwards unless the screen is finishing, which is the case once the save screen
            // has been launched.
            done.isEnabled = false
            lifecycleScope.launch {
                makeSticker()
                if (!isFinishing) done.isEnabled = true
            }
        }
    }

    private suspend fun makeSticker() {
        val bitmap = source ?: return
        val classification = intent.getStringExtra("classification") ?: "diy"
        val name = withContext(Dispatchers.IO) {
            val output = ByteArrayOutputStream()
            BitmapUtils.compressWebp(BitmapUtils.fitTo512Square(bitmap), output, 100f)
            // A random UUID in the name keeps each made sticker from overwriting an earlier one.
            val name = "sticker_diy_" + UUID.randomUUID() + ".webp"
            // A failed write makes the block return null, so the elvis below ends makeSticker with
            // nothing registered or launched and the button enabled again.
            if (!FileUtils.writeBytesToFile(name, output.toByteArray())) return@withContext null
            // The three registration calls run only after the file has been written, each with the
            // same file name.
            LocalStickerHelper.saveEmptyInfo(name)
            LocalStickerHelper.insertNewSticker(name)
            LocalStickerHelper.recordSticker(name, classification, null, null, null)
            name
        } ?: return
        // A run started without a process still reaches the save screen, with a fresh process.
        val process = intent.getParcelableExtra<ToolsMakerProcess>("process") ?: ToolsMakerProcess.create()
        process.launchEditor(
            this, arrayListOf(name), arrayListOf(), arrayListOf(), classification,
            intent.getStringExtra("portal") ?: "DIY", null, null, null
        )
        finish()
    }
}
