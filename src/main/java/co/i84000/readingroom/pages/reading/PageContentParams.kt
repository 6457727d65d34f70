/*
 * Serializable holder for one field, the filename of a page's content.
 */
package co.i84000.readingroom.pages.reading

import kotlinx.serialization.Serializable

@Serializable
data class PageContentParams(
    val filename: String,
)
