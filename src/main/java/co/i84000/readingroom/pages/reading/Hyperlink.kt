/*
 * Serializable wrapper that holds a single hyperlink string.
 */
package co.i84000.readingroom.pages.reading

import kotlinx.serialization.Serializable

@Serializable
data class Hyperlink(
    val hyperlink: String
)
