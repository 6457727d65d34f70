/*
 * Holds a category name that kotlinx.serialization can encode and decode.
 */
package co.i84000.readingroom.pages.global

import kotlinx.serialization.Serializable

@Serializable
data class Category(
    val name: String,
)
