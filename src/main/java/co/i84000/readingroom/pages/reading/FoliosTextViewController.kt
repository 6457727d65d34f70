/*
 * Shows the folio for one id by passing loadUrl the bundled popup.html page. Its query string
 * carries the folio id, the book's toh, a white theme and the shared reading font size in pixels.
 * The font size is read once, when the view loads.
 */
package co.i84000.readingroom.pages.reading

import android.widget.Toolbar
import co.i84000.readingroom.R

class FoliosTextViewController(private val id: String, private val bookAssets: BookAssets) :
    ReadingAssistantViewController() {

    override val layoutID: Int? get() {
        return R.layout.folios_view_controller
    }

    override fun viewDidLoad() {
        super.viewDidLoad()

        findViewById<Toolbar>(R.id.tool_bar)?.title = "Folios"

        findViewById<Toolbar>(R.id.tool_bar)?.setNavigationOnClickListener {
            pop()
        }

        val url = "file:///android_asset/webview/popup.html?fid=$id&toh=${bookAssets.toh}&theme=white&fontSize=${ReadingThemeManager.shared.fontSize}px"
        loadUrl(url)
    }
}
