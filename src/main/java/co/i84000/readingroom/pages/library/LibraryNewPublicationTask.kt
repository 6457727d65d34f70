/*
 * Runs the database query for newly published books as a background task and hands the result to
 * the observer on the main queue.
 */
package co.i84000.readingroom.pages.library

import co.i84000.readingroom.library.utils.BaseAsyncTask
import co.i84000.readingroom.library.utils.DispatchQueue
import co.i84000.readingroom.pages.global.BookItem
import co.i84000.readingroom.pages.global.TextContentDataBase

class LibraryNewPublicationTask(private val searchCompletionObserver: (List<BookItem>)->Unit) : BaseAsyncTask() {
    override fun run() {
        if (isCancelled()) {
            return
        }

        val list = TextContentDataBase.shared.queryNewPublicationBookItems()

        DispatchQueue.main.async {
            // Checked again after the query, so a task cancelled in the meantime never delivers
            // its result.
            if (!isCancelled()) {
                searchCompletionObserver(list)
            }
        }
    }
}
