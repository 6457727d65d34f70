/*
 * Holds exactly one of a bookmark or a book quote, set by the chosen constructor, and reads the
 * book and its toh from whichever is present.
 */
package co.i84000.readingroom.pages.profile

import co.i84000.readingroom.pages.global.BookItem
import co.i84000.readingroom.pages.reading.BookQuoteRow
import co.i84000.readingroom.pages.reading.BookmarkRow

class Highlight {
    val bookmark: BookmarkRow?
    val bookQuote: BookQuoteRow?

    val isBookMark: Boolean
        get() = bookmark != null && bookQuote == null

    constructor(bookmark: BookmarkRow) {
        this.bookQuote = null
        this.bookmark = bookmark
    }

    constructor(bookQuote: BookQuoteRow) {
        this.bookQuote = bookQuote
        this.bookmark = null
    }

    /**
     * Throws only when the bookmark's book is null, since there is then no quote to fall back on.
     */
    val book: BookItem
        get() = bookmark?.book ?: bookQuote?.book!!

    /**
     * Gives an empty string when no book is reachable.
     */
    val toh: String
        get() = bookmark?.book?.toh ?:  bookQuote?.book?.toh ?: ""
}
