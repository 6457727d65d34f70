/*
 * Shows one glossary entry in a web view and passes its search keyword to a caller. viewDidLoad
 * loads a bundled popup page whose query string carries the glossary id, the book's toh and the
 * current font size. The page reports its keyword through updatePopupPageSearchKeyword messages,
 * and the search button hands the latest stored keyword to the registered listener.
 */
package co.i84000.readingroom.pages.reading

import android.widget.Button
import android.widget.Toolbar
import co.i84000.readingroom.R
import kotlinx.serialization.json.JsonObject

class GlossaryViewController(private val id: String, private val bookAssets: BookAssets) :
    ReadingAssistantViewController() {

    /**
     * The default is a no-op, so taps made before setOnItemClickListener is called are dropped.
     */
    private var listener: ((glossaryItem: String) -> Unit) = {}
    private var glossaryItem: String? = null

    override val layoutID: Int? get() {
        return R.layout.glossary_view_controller
    }

    override fun viewDidLoad() {
        super.viewDidLoad()

        findViewById<Toolbar>(R.id.tool_bar)?.apply {
            title = "Glossary"
        }
        findViewById<Toolbar>(R.id.tool_bar)?.setNavigationOnClickListener {
            pop()
        }

        val url =
            "file:///android_asset/webview/popup.html?gid=${id}&toh=${bookAssets.toh}&theme=white&fontSize=${ReadingThemeManager.shared.fontSize}px"
        loadUrl(url)

        findViewById<Button>(R.id.search_button)?.apply {
            setOnClickListener {
                // This stays null until the page sends a keyword, so taps before then do nothing.
                glossaryItem?.let {
                    listener(it)
                }
            }
        }
    }

    override fun didReceiveMessage(method: String, body: JsonObject) {
        super.didReceiveMessage(method, body)
        when (method) {
            "updatePopupPageSearchKeyword" -> updatePopupPageSearchKeyword(body)
        }
    }

    private fun updatePopupPageSearchKeyword(message: JsonObject) {
        getStringArgument(message)?.let {
            glossaryItem = it
        }
    }

    fun setOnItemClickListener(listener: (glossaryItem: String) -> Unit) {
        this.listener = listener
    }

}
