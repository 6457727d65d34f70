/*
 * Serializable catalogue payload: version, books, tab and collection lists, and IDs of new
 * publications.
 */
package co.i84000.readingroom.pages.global

import kotlinx.serialization.Serializable

@Serializable
data class BookCollection(
    val modifiedSince: String,
    val version: Int,
    val books: List<BookNet>,
    val tabs: List<BookList>,
    val collections: List<BookList>,
    val newPublicationTohIds: List<String>
)
