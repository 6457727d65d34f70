/*
 * Carries messages from a popup web page back to the reading screen. didReceiveMessage lets the
 * base class see each message first, then matches the method name; names it does not list are
 * ignored. The glossary, note, folio and TOH handlers each pull one argument from the body, close
 * this popup with pop() and pass the value on to popupPageContentSelectHandler. The opener sets
 * that handler after pushing the popup. A title message only changes the toolbar text and leaves
 * the popup open.
 */
package co.i84000.readingroom.pages.reading

import android.widget.Toolbar
import co.i84000.readingroom.R
import kotlinx.serialization.json.JsonObject

open class ReadingAssistantViewController: BaseRenderViewController() {
    /**
     * Assigned by the opener after the popup is pushed; while null, a click still closes the popup
     * but the selection goes nowhere.
     */
    var popupPageContentSelectHandler: PopupPageContentSelectHandler? = null
    override fun didReceiveMessage(method: String, body: JsonObject) {
        super.didReceiveMessage(method, body)
        when(method) {
            "onPopupPageNoteClicked" -> {
                onReaderPageNoteClicked(body)
            }
            "updatePopupPageTitle" -> {
                updatePopupPageTitle(body)
            }
            "onPopupPageGlossaryClicked" -> {
                onReaderPageGlossaryClicked(body)
            }
            "onPopupPageFolioClicked" -> {
                onReaderPageFolioClicked(body)
            }
            "onPopupPageNeedsGoToTOH" -> {
                onPopupPageNeedsGoToTOH(body)
            }
        }
    }

    private fun updatePopupPageTitle(message: JsonObject) {
         val title = getStringArgument(message) ?: return
         // If the layout has no tool_bar, the title is dropped without error.
         findViewById<Toolbar>(R.id.tool_bar)?.setTitle(title)
    }

    private fun onReaderPageGlossaryClicked(message: JsonObject) {
        // A missing argument returns before pop(), so the popup stays open.
        val id = getStringArgument(message) ?: return
        pop()
        popupPageContentSelectHandler?.onPopupPageGlossaryClicked(id)
    }

    private fun onReaderPageNoteClicked(message: JsonObject) {
        val noteId = getStringArgument(message) ?: return
        pop()
        popupPageContentSelectHandler?.onPopupPageNoteClicked(noteId)
    }

    private fun onReaderPageFolioClicked(message: JsonObject) {
        val folioRef = getStringArgument(message) ?: return
        pop()
        popupPageContentSelectHandler?.onPopupPageFolioClicked(folioRef)
    }

    private fun onPopupPageNeedsGoToTOH(message: JsonObject) {
        // Unlike the other handlers, this one decodes a structured BookSwitchParams rather than a
        // plain string; a body that fails to decode returns before pop().
        val toh = getArgument<BookSwitchParams>(message) ?: return
        pop()
        popupPageContentSelectHandler?.onPopupPageNeedsGoToTOH(toh)
    }
}
