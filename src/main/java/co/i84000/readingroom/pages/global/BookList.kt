/*
 * A serializable book list: a name, an optional description and its tohIds.
 */
package co.i84000.readingroom.pages.global

import kotlinx.serialization.Serializable

/**
 * Because description defaults to null, decoded input may leave it out.
 */
@Serializable
data class BookList(
    val name: String,
    val description: String? = null,
    val tohIds: List<String>
)
