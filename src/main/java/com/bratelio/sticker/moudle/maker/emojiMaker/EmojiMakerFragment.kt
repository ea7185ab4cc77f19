/*
 * Hosts a web page inside the fragment's content frame and chooses which address to load. The URL
 * given to newInstance travels through the arguments bundle into a one-item flow. Before that item
 * is emitted, onStart builds the web view, adds it to the frame and attaches its action handlers.
 * UrlFlow pairs the URL with a flag, and the collector then loads either the bundled asset page or
 * the URL itself. Loading starts from onViewCreated, and the web view is destroyed in
 * onDestroyView.
 */
package com.bratelio.sticker.moudle.maker.emojiMaker

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.binding.OverlayFrameBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch
import navigation.FinishPageAction
import navigation.PageActionDispatcher
import webclient.PageContextHandler
import webclient.PageDefaultHandler

class EmojiMakerFragment : Fragment() {
    companion object {

        /**
         * Stored under "URL_KEY", the key that collectUrlAndLoad reads back from the arguments.
         */
        fun newInstance(webViewUrl: String): EmojiMakerFragment =
            EmojiMakerFragment().apply {
                arguments = Bundle().apply {
                    putString("URL_KEY", webViewUrl)
                }
            }
    }

    private var binding: OverlayFrameBinding? = null

    private var webView: PageActionDispatcher? = null


    private fun configureWebClients() {
        webView?.dispatchAll(
            FinishPageAction(context),
            PageContextHandler(context),
            PageDefaultHandler()
        )
    }

    /**
     * Must run after onCreateView, because the new view is added to the binding's content frame;
     * with a null binding it is created but never attached.
     */
    private fun initWebView() {
        webView = PageActionDispatcher(context).apply {
            settings.apply {
                setSupportZoom(true)
                useWideViewPort = true
                loadWithOverviewMode = true
                loadsImagesAutomatically = true
                javaScriptEnabled = true
                domStorageEnabled = true
                databaseEnabled = true
                setRenderPriority(WebSettings.RenderPriority.HIGH)
                databasePath = "${activity?.filesDir?.parentFile?.path}/databases"
            }
            binding?.contentFrame?.addView(this)
        }
    }

    private suspend fun collectUrlAndLoad() {
        UrlFlow(
            flow {
                val url = arguments?.getString("URL_KEY")
                emit(url)
            }.onStart {
                initWebView()
                configureWebClients()
            }
        ).collect { (pro, url) ->
                // The configured maker URL is served from the bundled page
                when {
                    // This is checked before the null test, so when the flag is true the URL
                    // itself is never loaded; a false flag with a null URL loads nothing.
                    pro -> {
                        webView?.loadUrl("file:///android_asset/emojimaker/index.html")
                    }
                    url != null -> {
                        webView?.loadUrl(url)
                    }
                }
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = OverlayFrameBinding.inflate(inflater)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        webView?.destroy()
        webView = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        lifecycleScope.launch(Dispatchers.Main) {
            collectUrlAndLoad()
        }
    }

}
