/*
 * Pairs a saved book quote with its book and a date.
 */
package co.i84000.readingroom.pages.reading

import co.i84000.readingroom.pages.global.BookItem
import java.util.Date

data class BookQuoteRow(
    val quote: BookQuote,
    val book: BookItem,
    val date: Date
)
