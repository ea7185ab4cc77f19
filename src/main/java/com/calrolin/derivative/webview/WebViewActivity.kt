/*
 * Shows one URL, passed as the "url" extra by start, in a full-screen WebView with JavaScript on.
 * With no URL the activity closes at once. Back steps through the page history before leaving, and
 * the WebView is destroyed with the activity.
 */
package com.calrolin.derivative.webview

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity

/** Shows a web page (a diversion action URL) inside the app. */
class WebViewActivity : AppCompatActivity() {

    private var webView: WebView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = WebView(this)
        view.settings.javaScriptEnabled = true
        // Links on the page stay in this web view.
        view.webViewClient = WebViewClient()
        setContentView(view)
        webView = view
        // loadUrl returns Unit, so the let result is never null and finish runs only when the
        // extra is missing or null.
        intent.getStringExtra(EXTRA_URL)?.let { view.loadUrl(it) } ?: finish()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        val view = webView
        if (view != null && view.canGoBack()) view.goBack() else super.onBackPressed()
    }

    override fun onDestroy() {
        webView?.destroy()
        webView = null
        super.onDestroy()
    }

    companion object {
        private const val EXTRA_URL = "url"

        fun start(context: Context, url: String?) {
            val intent = Intent(context, WebViewActivity::class.java).putExtra(EXTRA_URL, url)
            // Starting an activity from a context that is not an activity, such as the
            // Application, needs a new task.
            if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
