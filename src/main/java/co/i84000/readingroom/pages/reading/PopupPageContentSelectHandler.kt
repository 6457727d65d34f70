/*
 * Callbacks for popup page actions: note, folio and glossary clicks, and requests to switch book.
 */
package co.i84000.readingroom.pages.reading

interface PopupPageContentSelectHandler {
    fun onPopupPageNoteClicked(id: String)
    fun onPopupPageNeedsGoToTOH(id: BookSwitchParams)
    fun onPopupPageFolioClicked(id: String)
    fun onPopupPageGlossaryClicked(id: String)
}
