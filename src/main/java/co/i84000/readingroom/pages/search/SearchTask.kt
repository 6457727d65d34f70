/*
 * Runs a full-text search on a background thread and passes results, one book at a time, to the
 * main thread. doInBackground first finds the matching toh values, ranked by match count, or uses
 * the toh it was given. For each one it loads the book item and its snippet rows, then posts them
 * as a SearchResultSection. A completion callback is posted after the last section or after any
 * error. extractKeywords and makeReadableText parse the 〔 〕 markers that the snippet query puts
 * around matches.
 */
package co.i84000.readingroom.pages.search

import android.os.AsyncTask
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.Range

import androidx.core.content.ContextCompat

import co.i84000.readingroom.R
import co.i84000.readingroom.library.utils.DispatchQueue
import co.i84000.readingroom.pages.global.TextContentDataBase
import co.i84000.readingroom.pages.global.applicationContext

class SearchTask(
    private val toh: String? = null,
    private val key: String,
    private val limit: UInt? = null,
    private val searchResultSectionObserver: (SearchResultSection) -> Unit,
    private val searchCompletionObserver: () -> Unit
): AsyncTask<Unit, Unit, Unit>() {
    /**
     * Searches every book, using topK as the per-book row limit and a completion callback that
     * does nothing.
     */
    constructor(query: String, topK: UInt, didEnd: (SearchResultSection) -> Unit) : this(null, query, topK, didEnd, {})

    private val database = TextContentDataBase.shared

    override fun doInBackground(vararg params: Unit?) {
        // Returning here, or inside the loop, skips postCompletion, so a cancelled search never
        // reports completion.
        if (isCancelled) return
        try {
            // Plain single terms get a trailing wildcard for prefix matching
            val key = if (
                key.contains(" ") or
                        key.contains("*") or
                        key.contains("\"")
            ) key else "$key*"
            val result = mutableListOf<Pair<Int, String>>()
            if (toh == null) {
                // Counts matching rows per toh, most matches first; for example, a toh with 5 hits
                // is posted before one with 2.
                database.query("select toh, count(1) as occurrence from fulltext where text match ? group by toh order by occurrence desc", arrayOf(key)).use { cursor ->
                    while (cursor.moveToNext()) {
                        result.add(Pair(cursor.getInt(1), cursor.getString(0)))
                    }
                }
            } else {
                // A given toh skips the count query, so its section reports a count of 0.
                result.add(Pair(0, toh))
            }
            for (pair in result) {
                if (isCancelled) return
                // A toh without a book record is dropped rather than posted with no book.
                val bookItem = database.queryBookItem(pair.second)
                    ?: continue
                val resultItems = mutableListOf<SearchResultItem>()
                // Snippets wrap each match in 〔 and 〕, and the functions below rely on those
                // markers.
                var sql = "select snippet(fulltext, -1, '〔', '〕', '...', 12) as text, filename, section, bookmark from fulltext where toh = ? and text match ?"
                if (limit != null) sql = "select snippet(fulltext, -1, '〔', '〕', '...', 12) as text, filename, section, bookmark from fulltext where toh = ? and text match ? limit $limit"
                database.query(sql, arrayOf(pair.second, key)).use { itemCursor ->
                    while (itemCursor.moveToNext()) {
                        // The bookmark column becomes the item's id and the section column becomes
                        // its prefix.
                        resultItems.add(SearchResultItem(
                            itemCursor.getString(0),
                            itemCursor.getString(3),
                            itemCursor.getString(2),
                            itemCursor.getString(1)
                        ))
                    }
                }
                post(SearchResultSection(
                    bookItem,
                    pair.first,
                    resultItems,
                ))
            }
        } catch (_: Throwable) {
            // A failed query ends the search as a finished one does, below.
        }
        postCompletion()
    }

    private fun post(searchResultSection: SearchResultSection) {
        DispatchQueue.main.async {
            // Cancellation is checked again on the main thread, since cancel may arrive after the
            // post was queued.
            if (!isCancelled) searchResultSectionObserver(searchResultSection)
        }
    }

    private fun postCompletion() {
        DispatchQueue.main.async {
            if (!isCancelled) searchCompletionObserver()
        }
    }
}

// Matches are wrapped in 〔 and 〕 by the search snippets
fun extractKeywords(text: String): List<String> {
    val result = mutableListOf<String>()
    var word = ""
    for (char in text) {
        when (char) {
            '〔' -> {
                word = ""
            }
            '〕' -> {
                // Adds the text collected since the last 〔; "a 〔x〕 b 〔y〕" gives [x, y], and
                // repeated keywords are kept.
                result.add(word)
            }
            else -> {
                word += char
            }
        }
    }
    return result
}
fun makeReadableText(text: String): SpannableString {
    val indices = mutableListOf<Range<Int>>()
    var lower = 0
    var unmarkedText = ""
    var i = 0
    for (char in text) {
        when (char) {
            '〔' -> {
                lower = i
            }
            '〕' -> {
                indices.add(Range(lower, i))
            }
            else -> {
                // i counts only kept characters, so each range indexes the stripped text:
                // "ab〔cd〕e" becomes "abcde" with range 2..4 covering "cd".
                i++
                unmarkedText += char
            }
        }
    }
    val result = SpannableString(unmarkedText)
    for (index in indices) {
        // Each marked range is coloured theme_dark; the end is exclusive, which matches i sitting
        // just past the match.
        result.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(applicationContext, R.color.theme_dark)),
            index.lower,
            index.upper,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }
    return result
}
