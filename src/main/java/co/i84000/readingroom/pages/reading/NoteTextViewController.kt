/*
 * Displays one footnote: on load it titles the toolbar, makes navigation pop this controller, and
 * loads a bundled popup page.
 */
package co.i84000.readingroom.pages.reading

import android.widget.Toolbar
import co.i84000.readingroom.R

class NoteTextViewController(
    private val id: String,
    private val bookAssets: BookAssets,
) : ReadingAssistantViewController() {

    override val layoutID: Int?
        get() = R.layout.notes_text_view_controller

    override fun viewDidLoad() {
        super.viewDidLoad()

        findViewById<Toolbar>(R.id.tool_bar)?.title = "Footnote"
        findViewById<Toolbar>(R.id.tool_bar)?.setNavigationOnClickListener {
            pop()
        }
        // The query carries the note id, the book toh, a fixed white theme and the shared font
        // size in pixels.
        loadUrl("file:///android_asset/webview/popup.html?nid=$id&toh=${bookAssets.toh}&theme=white&fontSize=${ReadingThemeManager.shared.fontSize}px")
    }
}
