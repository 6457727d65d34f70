/*
 * Callbacks a ReadingWebView sends when Save Quote or Feedback is tapped.
 */
package co.i84000.readingroom.pages.reading

interface ReadingWebViewInterface {
    fun webViewWannaHighlight(webView: ReadingWebView)
    fun webViewWannaFeedback(webView: ReadingWebView)
}
