/*
 * Wraps one category name as an object within BookNet's serializable category list.
 */
package co.i84000.readingroom.pages.global

import kotlinx.serialization.Serializable

@Serializable
data class BookNetCategory(
    val name: String
)
