/*
 * Serializable next, previous and current ContentsItem entries; each is null when absent from
 * input.
 */
package co.i84000.readingroom.pages.reading

import kotlinx.serialization.Serializable

@Serializable
data class SectionInfo(
    val next: ContentsItem? = null,
    val prev: ContentsItem? = null,
    val current: ContentsItem? = null
)
