/*
 * Records a WebView as an animated WebP. start() draws the view into a bitmap about every 50 ms on
 * the view's message queue. finish() runs when called or once maxDuration passes. It writes each
 * frame as a square webp file in a per-instance cache folder, then encodes the files into one
 * animation on Dispatchers.IO. The integer state orders the calls: start() runs only from 0,
 * capturing continues only at 1, finish() moves it to 2, a successful encode leaves 3, and
 * failures and reset() return it to 0. Progress and results reach the listener on the main
 * dispatcher.
 */
package com.bratelio.sticker.moudle.maker.obtenia

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.webkit.WebView
import androidx.core.view.drawToBitmap
import androidx.lifecycle.LifecycleCoroutineScope
import com.google.webp.libwebp
import com.bratelio.sticker.utils.BitmapUtils
import com.bratelio.sticker.utils.UuidUtils
import com.bratelio.sticker.utils.ActivityUtils
import com.bratelio.sticker.utils.WebpUtils
import core.AppContext
import java.io.File
import java.io.FileOutputStream
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import log.Logger2
import superman.SuperManConfig

class ObteniaRecorder(
  private val lifecycleScope: LifecycleCoroutineScope?,
  private val webView: WebView,
) {
  companion object

  interface RecordListener {
    fun onStart()
    fun onProgress(progress: Float)
    /**
     * Codes as finish() sends them: 0 with the encoded bytes, 1 when the recording is shorter than
     * minDuration, 2 when no frame could be saved, 3 when encoding throws.
     */
    fun onResult(code: Int, data: ByteArray?)
  }

  /**
   * Read from the UI thread and written from the IO coroutine in finish(), hence the synchronized
   * getter on a volatile field.
   */
  @get:Synchronized
  @Volatile
  var state = 0
    private set

  private var startTime = 0L
  private var lastFrameTime = 0L
  private var listener: RecordListener? = null
  /**
   * Side length in pixels of every saved frame and of the animation, taken from config with 512 as
   * the fallback.
   */
  private val exportSize by lazy {
    SuperManConfig.providerLong("debug_obtenia_export_size")?.toInt() ?: 512
  }
  private val cacheDir = File(
    AppContext.getContext().cacheDir.absolutePath +
      "/anim_text/cache_" + UuidUtils.randomUuid()
  )

  /**
   * Frames stay in memory until finish(), and are recycled only after a successful encode.
   */
  private val frames = arrayListOf<Bitmap?>()
  private val frameIntervalMs = 50L
  var minDuration = 1000L
    private set
  var maxDuration = 1500L
    private set

  init {
    BitmapUtils.loadWebpLibrary()
  }

  /**
   * Returns null for a null bitmap or any exception; the caller skips such frames.
   */
  private fun saveFrame(bitmap: Bitmap?, reserve: Boolean): String? {
    if (bitmap == null) return null
    try {
      val newBitmap = adjustAlpha(bitmap, reserve = reserve)
      val canvasBitmap =
        Bitmap.createBitmap(exportSize, exportSize, Bitmap.Config.ARGB_8888)
      val canvas = Canvas(canvasBitmap)
      // The destination covers the whole square canvas, so frames of any aspect ratio are
      // stretched to exportSize by exportSize.
      val paint = Rect(0, 0, exportSize, exportSize)
      canvas.drawBitmap(
        newBitmap,
        Rect(0, 0, newBitmap.width, newBitmap.height),
        paint,
        null
      )
      val file = File(cacheDir, UuidUtils.randomUuidWithoutDashes() + ".webp")
      FileOutputStream(file).use { out ->
        canvasBitmap.compress(
          Bitmap.CompressFormat.WEBP,
          100,
          out
        )
      }
      BitmapUtils.recycleAll(newBitmap)
      return file.absolutePath
    } catch (ignore: Exception) {
      return null
    }
  }

  /**
   * With reserve set, returns a copy whose first non-transparent pixel's alpha moves one step
   * toward the middle: 200 becomes 199, 40 becomes 41, and 255 becomes 254. A fully transparent
   * bitmap comes back as an unchanged copy.
   */
  private fun adjustAlpha(bitmap: Bitmap, reserve: Boolean): Bitmap {
    if (!reserve) return bitmap

    val width = bitmap.width
    val height = bitmap.height
    val pixels = IntArray(width * height).also {
      bitmap.getPixels(it, 0, width, 0, 0, width, height)
    }

    // 遍历像素，直到找到第一个alpha不为0的像素，然后调整其alpha
    // 注意：假设ARGB_8888格式，即0xAARRGGBB
    for (i in pixels.indices) {
      val alphaComponent = (pixels[i] shr 24 and 0xFF)
      if (alphaComponent != 0) {
        val newAlpha = alphaComponent + if (alphaComponent > 127) -1 else 1
        val correctedAlpha = newAlpha % 255
        pixels[i] = (correctedAlpha shl 24) or (pixels[i] and 0x00FFFFFF)
        break  // 跳出循环，只修改第一个非0像素
      }
    }

    return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply {
      setPixels(pixels, 0, width, 0, 0, width, height)
    }
  }

  @Synchronized
  private fun captureFrame() {
    if (state != 1) {

      return
    }

    // Progress is elapsed over maxDuration: 750 ms of 1500 gives 0.5. The last tick before finish
    // can report more than 1.
    val t = System.currentTimeMillis() - startTime
    (lifecycleScope ?: MainScope()).launch(Dispatchers.Main) {
      listener?.onProgress(t * 1f / maxDuration)
    }
    if (t > maxDuration) {
      // 如果超过最长时间了，则直接结束
      finish()
      return
    }

    // Returning here does not repost, so capturing stops while state stays 1.
    if (ActivityUtils.isActivityGone(webView.context)) {
      return
    }
    val start = System.currentTimeMillis()
    lastFrameTime = System.currentTimeMillis()
    val frame = webView.drawToBitmap()
    frames.add(frame)
    // Subtracts the draw time from the 50 ms interval, with a 10 ms floor: a 35 ms draw gives 15
    // ms, an 80 ms draw gives 10.
    val nextTime = max(
      frameIntervalMs - (System.currentTimeMillis() - start),
      10L
    )
    Logger2.d("ObteniaRecord", "next time : $nextTime")
    webView.postDelayed({
      captureFrame()
    }, nextTime)
  }

  fun setListener(listener: RecordListener) {
    this.listener = listener
  }

  @Synchronized
  fun start() {
    if (state != 0) {
      return
    }
    state = 1
    startTime = System.currentTimeMillis()
    lastFrameTime = System.currentTimeMillis() + 1
    frames.clear()
    (lifecycleScope ?: MainScope()).launch {
      listener?.onStart()
    }
    // The first frame is taken synchronously inside start().
    captureFrame()
  }

  @Synchronized
  fun finish() {
    if (state != 1) {
      return
    }
    state = 2
    val size = exportSize
    (lifecycleScope ?: MainScope()).launch(Dispatchers.IO) {
      // Measured to the last captured frame, not to this call.
      val duration = lastFrameTime - startTime
      if (duration < minDuration) {
        launch(Dispatchers.Main) {
          listener?.onResult(1, null)
        }
        state = 0
        return@launch
      }
      try {
        // 创建缓存文件夹
        if (!cacheDir.exists()) {
          cacheDir.mkdirs()
        }
        state = 2
        val pathList = arrayListOf<String>()
        // 是否需要预留像素
        var isReserved = false
        frames.forEach {
          saveFrame(it, reserve = isReserved)?.let { frame ->
            pathList.add(frame)
            isReserved = !isReserved
          }
        }
        val callback = EncodeCallback()
        val paths = pathList.toTypedArray()
        if (paths.isEmpty()) {
          launch(Dispatchers.Main) { listener?.onResult(2, null) }
          state = 0
          return@launch
        }
        // Passes the whole recording duration with the frame paths. The result then goes through
        // WebpUtils at the same square size.
        var data = libwebp.WebPEncodeAnim(
          paths, duration.toInt(), size, size, 100f, callback
        )
        data = WebpUtils.encodeAnimWebpWithSize(
          cacheDir.absolutePath, data, null, size, size, callback
        )
        launch(Dispatchers.Main) { listener?.onResult(0, data) }
        frames.forEach {
          try {
            it?.recycle()
          } catch (ignore: Exception) {
          }
        }
        // start() stays blocked until reset() returns state to 0.
        state = 3
      } catch (ex: Exception) {
        ex.printStackTrace()
        launch(Dispatchers.Main) { listener?.onResult(3, null) }
        state = 0
      }
    }
  }

  @Synchronized
  fun reset() {
    // Unconditional, so calling it while recording ends the capture loop at its next tick.
    state = 0
  }

}
