/*
 * Serializable tree node of reading content: only id is required, and texts nests further Text
 * nodes.
 */
package co.i84000.readingroom.pages.reading

import kotlinx.serialization.Serializable

@Serializable
data class Text(
    val prefix: String? = null,
    val id: String,
    val bookmarkId: String? = null,
    val text: String? = null,
    val role: String? = null,
    val type: String? = null,
    val texts: List<Text>? = null
)
