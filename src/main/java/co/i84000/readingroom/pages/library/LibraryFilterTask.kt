/*
 * Resolves a search key to book items. A null or empty key returns every book. Otherwise, a prefix
 * full-text match over the title and toh columns yields toh ids, each id is loaded as a BookItem,
 * and the list is posted to the main queue unless the task has been cancelled.
 */
package co.i84000.readingroom.pages.library

import co.i84000.readingroom.library.utils.BaseAsyncTask
import co.i84000.readingroom.library.utils.DispatchQueue
import co.i84000.readingroom.pages.global.BookItem
import co.i84000.readingroom.pages.global.TextContentDataBase

class LibraryFilterTask(
    private val key: String?,
    private val searchCompletionObserver: (List<BookItem>) -> Unit
) : BaseAsyncTask() {
    private val database = TextContentDataBase.shared

    private fun postCompletion(models: List<BookItem>) {
        DispatchQueue.main.async {
            if (!isCancelled) {
                searchCompletionObserver(models)
            }
        }
    }

    override fun run() {
        if (isCancelled) {
            return
        }

        // no input
        if (key==null || key.isEmpty()) {
            postCompletion(database.queryAllBooks())
            return
        }

        // query with sql; quotes inside the key are doubled so it stays one FTS phrase
        val matchKey = "\"" + key.replace("\"", "\"\"") + "\"" + "*"

        val tohArray = mutableListOf<String>()
        val cursor = database.query(
            "select toh from books_fulltext where titles_en match ? or toh_text match ? or toh match ?",
            arrayOf(matchKey, matchKey, matchKey)
        )

        while (cursor.moveToNext()) {
            // Null toh values are skipped rather than added.
            tohArray.add(cursor.getString(0) ?: continue)
        }
        cursor.close()

        val result = mutableListOf<BookItem>()

        tohArray.forEach { toh ->
            if (isCancelled) {
                return
            }
            // A toh with no book row is skipped; cancelling during the loop returns without
            // posting anything.
            result.add(database.queryBookItem(toh) ?: return@forEach)
        }

        postCompletion(result)

    }
}
