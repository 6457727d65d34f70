/*
 * Base for screens that render book pages in a WebView. The view stays transparent until the page
 * reports that its content has loaded. Requests to the app.resource host are served from bundled
 * assets. Page messages are routed by their method field, and a hyperlink click decodes a
 * Hyperlink argument and opens its address with an ACTION_VIEW intent.
 */
package co.i84000.readingroom.pages.reading

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import co.i84000.readingroom.library.storage.AssetsFetcher
import co.i84000.readingroom.library.utils.defaultJson

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.jsonPrimitive

open class BaseRenderViewController: WebViewViewController() {

    // WebView
    override fun viewDidLoad() {
        super.viewDidLoad()

        // Kept invisible until showWebView sets alpha to 1, so a half-loaded page is never seen.
        webView.alpha = 0f
        webView.webViewClient = object: WebViewClient() {
            override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
                request ?: return super.shouldInterceptRequest(view, null as WebResourceRequest?)
                val uri = request.url
                if (uri.host == "app.resource") {
                    // Returning null lets the WebView load the request its usual way.
                    val filePath = uri.path ?: return null
                    // Every bundled asset is labelled text/html in utf-8 whatever its file type.
                    // The header lets scripts from any origin read it.
                    return WebResourceResponse(
                            "text/html",
                            "utf-8",
                            AssetsFetcher.bundleAssetsFetcher.fetchInputStream(filePath)
                    ).apply {
                        responseHeaders = mapOf("Access-Control-Allow-Origin" to "*")
                    }
                }
                return super.shouldInterceptRequest(view, request)
            }
        }
    }

    private fun webViewDidReceive(message: JsonObject) {
        // A missing or JSON-null method drops the message.
        val method =  message["method"]?.jsonPrimitive?.contentOrNull ?: return
        didReceiveMessage(method, message)
    }

    override fun didReceiveMessage(method: String, body: JsonObject) {
        // Methods not listed here are ignored; subclasses can override and call super to keep this
        // handling.
        when(method) {
            "onReaderPageContentLoaded",
            "onPopupPageContentLoaded" -> showWebView()
            "onReaderPageHyperlinkClicked",
            "onPopupPageHyperlinkClicked" -> onReaderPageHyperlinkClicked(body)
        }
    }

    private fun showWebView() {
        webView.alpha = 1f
    }

    private fun onReaderPageHyperlinkClicked(message: JsonObject) {
        // A missing argument, a decode error or a null result all end the handler without action.
        val model = try {
            val arg = message["argument"]
            if (arg != null) {
                defaultJson.decodeFromJsonElement<Hyperlink?>(arg)
            } else null
        } catch (e: Throwable) {
            null
        } ?: return
        val uri = Uri.parse(model.hyperlink)
        // Hands the link to whatever app handles ACTION_VIEW; without a context, or with no such
        // app, nothing happens.
        Intent()
                .setAction(Intent.ACTION_VIEW)
                .setData(uri)
                .let {
                    try {
                        context?.startActivity(it)
                    } catch (_: ActivityNotFoundException) {
                    }
                }
    }

}
