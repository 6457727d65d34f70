/*
 * Serializable search request: a file, sequence number, optional id and the keywords.
 */
package co.i84000.readingroom.pages.reading

import kotlinx.serialization.Serializable

@Serializable
data class SearchParagraphParam(
    val filename: String,
    val id: String? = null,
    val sequence: Int,
    val keywords: List<String>
)
