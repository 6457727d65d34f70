/*
 * Serializable holder for one text in up to five languages; absent ones stay null.
 */
package co.i84000.readingroom.pages.global

import kotlinx.serialization.Serializable

@Serializable
data class MultiLang(
    val en : String? = null,
    val sa : String? = null,
    val bo : String? = null,
    val wy : String? = null,
    val zh : String? = null
)
