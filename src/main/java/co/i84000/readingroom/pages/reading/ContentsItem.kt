/*
 * Recursive serializable tree node; prefix and children default to null when absent.
 */
package co.i84000.readingroom.pages.reading

import kotlinx.serialization.Serializable

@Serializable
data class ContentsItem(
    val prefix: String? = null,
    val anchor: String,
    val text: String,
    val children: List<ContentsItem>? = null
)
