/*
 * Five-string bookmark record that kotlinx.serialization can encode and decode.
 */
package co.i84000.readingroom.pages.reading

import kotlinx.serialization.Serializable

@Serializable
data class Bookmark(
    val bookmarkId: String,
    val title: String,
    val prefix: String,
    val filename: String,
    val text: String,
)
