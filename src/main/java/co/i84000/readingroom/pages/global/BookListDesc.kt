/*
 * Holds the same name and optional description as BookList, but no tohIds.
 */
package co.i84000.readingroom.pages.global

import kotlinx.serialization.Serializable

/**
 * Decoding fills description with null when the input leaves it out.
 */
@Serializable
data class BookListDesc(
    val name: String,
    val description: String? = null
)
