/*
 * Serializable value for a selection in the reader page; only bookmarkId and prefix may be left
 * out.
 */
package co.i84000.readingroom.pages.reading

import kotlinx.serialization.Serializable

@Serializable
data class ReaderPageSelection(
    val bookmarkId: String?=null,
    val prefix: String? = null,
    val filename: String,
    val text: String,
    val title: String
)
