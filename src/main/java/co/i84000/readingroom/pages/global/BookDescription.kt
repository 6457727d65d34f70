/*
 * Holds one book's metadata as an immutable value that kotlinx.serialization can encode and
 * decode, covering titles, descriptive texts, version data, volume details, categories and a link.
 */
package co.i84000.readingroom.pages.global

import kotlinx.serialization.Serializable

/**
 * Fields without defaults (id, isTantra, updatedTime, index, readDuration, toh) must appear in the
 * input or decoding fails; every nullable field defaults to null, so those keys may be absent.
 */
@Serializable
data class BookDescription(
    val id: String,
    val isTantra: Boolean,
    val updatedTime: Double,
    val index: Int,
    val titles: MultiLang? = null,
    val longTitles: MultiLang? = null,
    val summary: String? = null,
    val author: String? = null,
    val authorsSummary: String? = null,
    val acknowledgements: String? = null,
    val introduction: String? = null,
    val license: String? = null,
    val translator: String? = null,
    val readDuration: Int,
    val firstPublished: Long? = null,
    val currentVersion: String? = null,
    val generatedVersion: String? = null,
    val vol: String? = null,
    val volDesc: String? = null,
    val toh: String,
    val category: List<Category>? = null,
    val link: Link? = null,
)
