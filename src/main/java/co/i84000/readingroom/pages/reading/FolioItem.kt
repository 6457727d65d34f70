/*
 * Holds one folio entry, decoded by kotlinx.serialization from a JSON asset.
 */
package co.i84000.readingroom.pages.reading

import kotlinx.serialization.Serializable

@Serializable
data class FolioItem(val id: String, val folioId: String, val url: String, val title: String, val content: String)
