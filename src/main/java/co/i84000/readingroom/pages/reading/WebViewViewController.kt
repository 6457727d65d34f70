/*
 * Hosts a WebView and carries JSON messages both ways between the page script and native code.
 * Inbound, the page calls IPC.postMessage with a JSON string, which is parsed, moved to the main
 * thread and dispatched by its "method" field to didReceiveMessage for subclasses to handle.
 * Outbound, invoke builds a call to window.invokeIPC carrying the method, an optional identity and
 * a serialized argument, and evaluates it in the page. viewDidLoad must run before the page can
 * post anything, and after onDestroy the WebView is destroyed and must not be touched.
 */
package co.i84000.readingroom.pages.reading

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import android.webkit.WebView
import co.i84000.readingroom.R
import co.i84000.readingroom.library.utils.defaultJson
import co.i84000.readingroom.pages.global.ViewController
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.jsonPrimitive

/**
 * Base controller for pages hosting a WebView that exchanges JSON messages
 * with the page script through the `IPC` JavaScript interface.
 */
open class WebViewViewController : ViewController() {
    open fun getWebViewID() = R.id.web_view

    /**
     * Yields null when "identity" is absent or JSON null, or when it is an object or array, since
     * jsonPrimitive then throws and the catch swallows it.
     */
    fun getIdentity(message: JsonObject): String? {
        try {
            return (message["identity"] ?: return null).jsonPrimitive.contentOrNull
        } catch (e: Throwable) { return null }
    }

    /**
     * Reified so T is known when decoding; any decoding failure returns null instead of throwing.
     */
    inline fun <reified T>getArgument(message: JsonObject): T? {
        try {
            val argument = message["argument"] ?: return null
            return defaultJson.decodeFromJsonElement<T?>(argument)
        } catch (e: Throwable) { return null }
    }

    /**
     * Unlike getArgument, this reads the raw primitive content, so a numeric argument 3 comes back
     * as the string "3".
     */
    fun getStringArgument(message: JsonObject): String? {
        try {
            return (message["argument"] ?: return null).jsonPrimitive.contentOrNull
        } catch (e: Throwable) { return null }
    }

    fun run(js: String) {
        webView.evaluateJavascript(js, null)
    }

    /**
     * Lazy so the lookup happens only once the layout exists; the !! makes first access throw if
     * the ID is not in it.
     */
    open val webView by lazy { findViewById<WebView>(getWebViewID())!! }

    override fun viewDidLoad() {
        super.viewDidLoad()

        webView.settings.javaScriptEnabled = true
        webView.settings.allowFileAccess = true

        // Exposed to the page as window.IPC, so the script posts with IPC.postMessage(jsonString).
        webView.addJavascriptInterface(IPC {
            webViewDidReceive(it)
        }, "IPC")
    }

    /** Receives JSON messages from the page and hands them over on the main thread. */
    private class IPC(val callback: (JsonObject) -> Unit) {
        /**
         * JavascriptInterface methods run on a WebView background thread, so callbacks are posted
         * to the main looper.
         */
        private val handler = Handler(Looper.getMainLooper())

        @JavascriptInterface
        fun postMessage(jsonString: String) {
            try {
                // JSON that is not an object, such as an array, is dropped here; malformed text
                // throws and is ignored below.
                val jsonObject = defaultJson.parseToJsonElement(jsonString) as? JsonObject ?: return
                handler.post {
                    callback(jsonObject)
                }
            } catch (e: Throwable) {
            }
        }
    }

    private fun webViewDidReceive(message: JsonObject)
    {
        // Messages without a string "method" never reach didReceiveMessage.
        val method = message["method"]?.jsonPrimitive?.contentOrNull ?: return
        didReceiveMessage(method, message)
    }

    open fun didReceiveMessage(method: String, body: JsonObject) {
        // Override me
    }

    inline fun <reified T>invoke(method: String, identity: String?, params: T?) {
        var js = "javascript:window.invokeIPC({\"method\":\"$method\""
        if (identity != null) {
            js += ",\"identity\":\"$identity\""
        }
        if (params != null) {
            // Example: invoke("open", "7", 5) runs
            // javascript:window.invokeIPC({"method":"open","identity":"7","argument":5}).
            js += ",\"argument\":${defaultJson.encodeToString(params)}"
        }
        js += "})"
        run(js)
    }

    fun invoke(method: String) {
        val js = "javascript:window.invokeIPC({\"method\":\"$method\""
        run(js + "})")
    }

    fun loadUrl(url: String) {
        webView.loadUrl(url)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Blanks the page and its history before destroy releases the WebView.
        webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
        webView.clearHistory()
        webView.destroy()
    }
}
