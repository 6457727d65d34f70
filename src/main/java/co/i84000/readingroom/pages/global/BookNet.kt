/*
 * Describes one book entry as an immutable serializable record, nesting its categories as
 * BookNetCategory objects.
 */
package co.i84000.readingroom.pages.global

import kotlinx.serialization.Serializable

/**
 * No property has a default value, so decoding requires every field to be present.
 */
@Serializable
data class BookNet(
    val toh: String,
    val tohText: String,
    val index: Long,
    val title: String,
    val readDuration: Int,
    val category: List<BookNetCategory>,
    val updatedTime: Long,
    val link: String,
    val isTantra: Boolean,
    val isComingSoon: Boolean,
    val firstPublished: Long
)
