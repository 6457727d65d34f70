package co.i84000.readingroom.pages.profile

import co.i84000.readingroom.pages.global.BookItem
import co.i84000.readingroom.pages.reading.BookQuoteRow
import co.i84000.readingroom.pages.reading.BookmarkRow

/**
 * Holds exactly one of a bookmark or a quote; each constructor sets the other to null.
 */
class Highlight {
    val bookmark: BookmarkRow?
    val bookQuote: BookQuoteRow?

    var isBookMark: Boolean
        get() = bookmark != null && bookQuote == null
        set(value) {}

    constructor(bookmark: BookmarkRow) {
        this.bookQuote = null
        this.bookmark = bookmark
    }

    constructor(bookQuote: BookQuoteRow) {
        this.bookQuote = bookQuote
        this.bookmark = null
    }

    /**
     * Relies on that rule: with neither set, the !! throws.
     */
    var book: BookItem
        get() = bookmark?.book ?: bookQuote?.book!!
        set(value) {}

    var toh: String
        get() = bookmark?.book?.toh ?:  bookQuote?.book?.toh ?: ""
        set(value) {}
}
