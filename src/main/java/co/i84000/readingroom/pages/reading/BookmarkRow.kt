/*
 * Pairs a Bookmark with its BookItem and a Date for one row.
 */
package co.i84000.readingroom.pages.reading

import co.i84000.readingroom.pages.global.BookItem
import java.util.Date

data class BookmarkRow(
    val book: BookItem,
    val bookmark: Bookmark,
    val date: Date,
)
