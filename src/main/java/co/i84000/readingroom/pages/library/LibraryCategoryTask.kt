/*
 * Looks up the books of one category in TextContentDataBase and posts the list to the observer on
 * the main queue. Cancellation is checked before the query and again just before the callback, so
 * a task cancelled during the query never reports a result.
 */
package co.i84000.readingroom.pages.library

import co.i84000.readingroom.library.utils.BaseAsyncTask
import co.i84000.readingroom.library.utils.DispatchQueue
import co.i84000.readingroom.pages.global.BookItem
import co.i84000.readingroom.pages.global.TextContentDataBase

class LibraryCategoryTask(
    private val category: String,
    private val searchCompletionObserver: (List<BookItem>) -> Unit
) : BaseAsyncTask() {

    override fun run() {
        if (isCancelled) {
            return
        }

        val result = TextContentDataBase.shared.queryBookItemsWithCategory(category)

        // post completion callback
        DispatchQueue.main.async {
            if (!isCancelled) {
                searchCompletionObserver(result)
            }
        }

    }
}
