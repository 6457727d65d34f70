/*
 * Callbacks a host receives when the info page closes or asks to open the book, optionally at a
 * location.
 */
package co.i84000.readingroom.pages.reading

interface BookOverViewViewControllerDelegate {
    fun bookOverViewViewControllerDidClose(viewController: BookOverViewViewController)
    fun bookOverViewViewControllerDidSelected(viewController: BookOverViewViewController,bookAssets: BookAssets, location: Location?)
}
