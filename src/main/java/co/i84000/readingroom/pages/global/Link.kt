/*
 * Optional PDF, EPUB and AZW3 strings, each null when absent from decoded JSON.
 */
package co.i84000.readingroom.pages.global

import kotlinx.serialization.Serializable

@Serializable
data class Link(
    val pdf: String? = null,
    val epub: String? = null,
    val azw3: String? = null,
)
