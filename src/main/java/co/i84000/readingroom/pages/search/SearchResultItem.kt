/*
 * One search hit: its snippet text, bookmark id, section and file name.
 */
package co.i84000.readingroom.pages.search

data class SearchResultItem(
    val text: String,
    val id: String?,
    val prefix: String?,
    val filename: String
)
