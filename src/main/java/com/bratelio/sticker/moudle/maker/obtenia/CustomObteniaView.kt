/*
 * Renders an animated text style in a transparent WebView and hands playback to an
 * ObteniaRecorder. The constructor loads a shared line-height table, inflates the layout,
 * configures the WebView and creates the recorder. loadAnimText reads an HTML template and a JSON
 * config from assets off the main thread, fills the template's placeholders, loads the result into
 * the WebView and briefly shows nativeContainer; onPageFinished then marks the page as loaded.
 * playAnimation starts recording only while the recorder is in state 0. Both asset caches live in
 * the companion object, so all instances share them under synchronized blocks.
 */
package com.bratelio.sticker.moudle.maker.obtenia

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.binding.WebLoadingBinding
import sticker.ui.FontResources
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import log.Logger2
import org.json.JSONArray
import org.json.JSONException
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

@SuppressLint("AppCompatCustomView")
class CustomObteniaView : FrameLayout {

    companion object {
        /**
         * Maps an asset path to its text as read by readAssetFile or readAssetContent, which share
         * it. If a read fails, the partial or empty text is still cached and returned for that
         * path on every later call.
         */
        private val assetCache = hashMapOf<String, String>()
        /**
         * Maps the first CSV column to the second, parsed as a Double. It is filled at most once
         * per process.
         */
        private val lineHeights = hashMapOf<String, Double>()
    }

    private lateinit var binding: WebLoadingBinding
    /**
     * Reset to false by each loadAnimText and set true by onPageFinished, so isPageLoaded reports
     * only on the most recent template.
     */
    private var pageLoaded: Boolean = false

    private lateinit var record: ObteniaRecorder

    /**
     * Posted by loadAnimText to show nativeContainer right away. hideRunnable hides it again 550
     * ms later.
     */
    private val showRunnable = Runnable {
        binding.nativeContainer.visibility = View.VISIBLE
    }
    private val hideRunnable = Runnable {
        binding.nativeContainer.visibility = View.INVISIBLE
    }

    constructor(context: Context, attrs: AttributeSet?) : super(
        context, attrs
    ) {
        loadLineHeights()
        initView(context, attrs)
    }

    private fun initView(context: Context, attrs: AttributeSet?) {
        binding = WebLoadingBinding.inflate(LayoutInflater.from(context), this, true)
        val webSettings: WebSettings = binding.animWebview.settings
        binding.animWebview.setBackgroundColor(Color.TRANSPARENT)
        webSettings.javaScriptEnabled = true
        binding.animWebview.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                pageLoaded = true
            }
        }
        val webView = binding.animWebview
        // The view is not attached yet during construction, so this may be null, and the recorder
        // then gets a null scope.
        val lifecycleOwner = findViewTreeLifecycleOwner()
        val scope = lifecycleOwner?.lifecycleScope
        record = ObteniaRecorder(scope, webView)
        setBackgroundColor(Color.TRANSPARENT)
    }

    private fun readAssetFile(fileName: String): String {
        synchronized(assetCache) {
            if (assetCache.containsKey(fileName)) {
                return assetCache[fileName]!!
            }
        }
        val builder = StringBuilder()
        try {
            val stream = context.assets.open(fileName)
            val reader = BufferedReader(InputStreamReader(stream))
            var line: String?
            while (reader.readLine().also { line = it } != null) {
                builder.append(line)
            }
            reader.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        // The key is checked again because another caller may have filled it between the two
        // locks. The first stored value wins and later reads return it.
        synchronized(assetCache) {
            if (!assetCache.containsKey(fileName)) {
                assetCache.put(fileName, builder.toString())
            }
        }
        return builder.toString()
    }

    private fun readAssetContent(fileName: String): String {
        synchronized(assetCache) {
            if (assetCache.containsKey(fileName)) {
                return assetCache[fileName]!!
            }
        }
        val builder = StringBuilder()
        try {
            val stream = context.assets.open(fileName)
            val reader = BufferedReader(InputStreamReader(stream))
            var line: String?
            while (reader.readLine().also { line = it } != null) {
                builder.append(line)
            }
            reader.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        synchronized(assetCache) {
            if (!assetCache.containsKey(fileName)) {
                assetCache.put(fileName, builder.toString())
            }
        }
        return builder.toString()
    }

    private fun loadLineHeights() {
        // Returns early once any instance has filled the table, so the CSV is parsed once.
        synchronized(lineHeights) { if (lineHeights.isNotEmpty()) return }
        val newLineHeights = hashMapOf<String, Double>()
        try {
            val stream = context.assets.open("anim_text/res/line_h_en.csv")
            val reader = BufferedReader(InputStreamReader(stream))
            var line: String?
            while (reader.readLine().also { line = it } != null) {
                val pair = line!!.split(",")
                // Only lines with exactly one comma are kept: "Roboto, 1.2" gives key "Roboto" and
                // value 1.2, and "a,b,c" is skipped.
                if (pair.size == 2) {
                    newLineHeights[pair[0].trim()] = pair[1].trim().toDouble()
                }
            }
            reader.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        synchronized(assetCache) {
            if (lineHeights.isEmpty()) lineHeights.putAll(newLineHeights)
        }
    }

    fun loadAnimText(
        styleId: Int,
        fontName: String,
        fontAssetsName: String,
        text: String,
        model: ObteniaAdapter.StyleItem
    ) {
        // While the recorder state is 1 or 2 the request is ignored. Any other state resets the
        // recorder and reloads.
        if (record.state == 1) return
        if (record.state == 2) return
        binding.overlay.visibility = View.INVISIBLE
        record.reset()
        Logger2.info("ObteniaView", "loadAnimText : $styleId")
        pageLoaded = false
        val lifecycleOwner = findViewTreeLifecycleOwner()
        // Without a lifecycle owner it falls back to a new MainScope, which is not cancelled with
        // the view.
        val scope = lifecycleOwner?.lifecycleScope ?: MainScope()
        scope.launch {
            var file =
                withContext(Dispatchers.IO) {
                    readAssetContent("anim_text/en/$styleId-template.html")
                }
            var config =
                withContext(Dispatchers.IO) {
                    readAssetFile("anim_text/en/$styleId-config.txt")
                }

            // Fill the template's %$id$% placeholders from the style config
            withContext(Dispatchers.IO) {
                // For an entry with id "t1" and predefiend "x,y", "%$t1-0$%" becomes "x" and
                // "%$t1-1$%" becomes "y". Type "10" puts the HTML-encoded text in "%$t1$%", type
                // "60" fills the font placeholders and "%$t1$%" with fontName, and any other type
                // uses "default". A JSONException stops the loop, and the partly filled template
                // is still loaded.
                try {
                    val r = JSONArray(config)
                    for (i in 0 until r.length()) {
                        val o = r.getJSONObject(i)
                        val key = o.optString("id")
                        val type = o.optString("type")
                        val def = o.optString("default")
                        val pred = o.optString("predefiend")
                        if (!TextUtils.isEmpty(pred)) {
                            val ds = pred.split(",")
                            for (j in ds.indices) {
                                file = file.replace("%\$" + key + "-" + j + "\$%", ds[j])
                            }
                        }
                        if (TextUtils.equals(type, "10")) {
                            file = file.replace("%\$" + key + "\$%", TextUtils.htmlEncode(text))
                        } else if (TextUtils.equals(type, "60")) {
                            file = file.replace("%\$h\$%", "1")
                            file = file.replace(
                                "%\$assetsName\$%",
                                FontResources.encodeRawResource(model.fontResId)
                            )
                            file = file.replace("%\$" + key + "\$%", fontName)
                        } else {
                            file = file.replace("%\$" + key + "\$%", def)
                        }
                    }
                } catch (e: JSONException) {
                    Logger2.info("ObteniaView", "Load Error -> $styleId")
                    e.printStackTrace()
                }
            }
            // The asset base URL lets relative references in the template resolve inside the
            // anim_text asset folder.
            binding.animWebview.loadDataWithBaseURL("file:///android_asset/anim_text/", file, "text/html", "UTF-8", null)
            // Clearing pending callbacks first means a repeated load restarts the show-then-hide
            // window instead of an earlier hide cutting it short.
            removeCallbacks(showRunnable)
            removeCallbacks(hideRunnable)
            post(showRunnable)
            postDelayed(hideRunnable, 550)
        }
    }

    fun release() {
        // Destroys the WebView; the binding still references it afterwards.
        binding.animWebview.destroy()
    }

    fun isPageLoaded(): Boolean {
        return pageLoaded
    }

    fun playAnimation(onResult: AnimLoadListener?) {
        // Recording starts only from state 0, so a call while the recorder is in any other state
        // is dropped without invoking onResult.
        if (record.state != 0) return
        record.setListener(AnimRecordListener(onResult))
        record.start()
    }

    /**
     * Invokes the callback on the main thread once for each type "10" config entry, passing that
     * entry's default text. It is never invoked if no entry has that type or the config fails to
     * parse.
     */
    fun loadDefaultTexts(styleId: Int, callback: ((String) -> Unit)?) {
        val lifecycleOwner = findViewTreeLifecycleOwner()
        val scope = lifecycleOwner?.lifecycleScope ?: MainScope()
        scope.launch(Dispatchers.IO) {
            try {
                val config = readAssetFile("anim_text/en/$styleId-config.txt")
                val r = JSONArray(config)
                for (i in 0 until r.length()) {
                    val o = r.getJSONObject(i)
                    val key = o.optString("id")
                    val type = o.optString("type")
                    val def = o.optString("default")
                    val pred = o.optString("predefiend")
                    if (TextUtils.equals(type, "10")) {
                        withContext(Dispatchers.Main) {
                            callback?.invoke(def ?: "")
                        }
                    }
                }
            } catch (e: JSONException) {
                Logger2.info("ObteniaView", "Load Error -> $styleId")
                e.printStackTrace()
            }
        }
    }

    /**
     * Delivered through AnimRecordListener when a recording started by playAnimation finishes.
     */
    interface AnimLoadListener {
        fun onResult(success: Boolean, bytes: ByteArray)
    }

}
