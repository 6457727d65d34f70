/*
 * Pairs a book with its match count and its search hits for display.
 */
package co.i84000.readingroom.pages.search

import co.i84000.readingroom.pages.global.BookItem

data class SearchResultSection(
    val bookItem: BookItem,
    val count: Int,
    val item: List<SearchResultItem>
)
