/*
 * Runs a two-way channel between page script and Java. After every page load, the injected script
 * defines the bridge object, whose callHandler stores the page's callback under a generated id and
 * passes the name, data and id to the native Bridge. Bridge moves the call onto the main thread,
 * checks the current URL, and picks the registered or default handler. When the handler responds,
 * Bridge writes back a _reply call that looks the id up and runs the callback once.
 */
package callbacks;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A WebView whose page can call native handlers by name: the page calls
 * window.WebViewJavascriptBridge.callHandler(name, data, callback); the handler registered under
 * that name (or the DefaultRequestHandler) handles data, and its response reaches the callback.
 * Only calls made while one of the app's own pages (under APP_PAGES) is shown reach a handler.
 */
public class CallbackDispatcher extends WebView {

    private static final String APP_PAGES = "file:///android_asset/";

    /**
     * The guard makes a repeat injection keep the existing object and its pending callbacks. Ids
     * run cb_1, cb_2 and so on. Falsy non-string data such as undefined is sent as null, and a
     * call without a callback sends an empty id.
     */
    private static final String BRIDGE_JS = "(function(){if(window.WebViewJavascriptBridge)return;"
            + "var cbs={},n=0;window.WebViewJavascriptBridge={"
            + "callHandler:function(name,data,cb){var id='';if(cb){id='cb_'+(++n);cbs[id]=cb;}"
            + "WebViewJavascriptBridgeNative.send(name,typeof data==='string'?data:JSON.stringify(data||null),id);},"
            + "_reply:function(id,data){var cb=cbs[id];if(cb){delete cbs[id];cb(data);}}};"
            + "document.dispatchEvent(new Event('WebViewJavascriptBridgeReady'));})();";

    private final Map<String, RequestHandler> handlers = new HashMap<>();
    private final RequestHandler defaultHandler = new DefaultRequestHandler();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public CallbackDispatcher(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new Bridge(), "WebViewJavascriptBridgeNative");
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                view.evaluateJavascript(BRIDGE_JS, null);
            }
        });
    }

    public void register(String name, RequestHandler handler) {
        handlers.put(name, handler);
    }

    private final class Bridge {
        @JavascriptInterface
        public void send(String name, String data, String callbackId) {
            // JavascriptInterface methods run on a WebView background thread, while getUrl, the
            // handler map and evaluateJavascript are used here from the main thread.
            mainHandler.post(() -> {
                String url = getUrl();
                if (url == null || !url.startsWith(APP_PAGES)) {
                    return;
                }
                RequestHandler handler = handlers.get(name);
                if (handler == null) {
                    handler = defaultHandler;
                }
                handler.handle(data, response -> {
                    // An empty id means the page passed no callback, so the response is dropped.
                    if (callbackId == null || callbackId.isEmpty()) {
                        return;
                    }
                    evaluateJavascript("window.WebViewJavascriptBridge._reply(" + JSONObject.quote(callbackId)
                            + "," + JSONObject.quote(response) + ")", null);
                });
            });
        }
    }
}
