/*
 * Serializable pairing of a selection's bounds with its quote.
 */
package co.i84000.readingroom.pages.reading

import kotlinx.serialization.Serializable

@Serializable
data class QuoteEditMenuInfo(
    val selectionBounds: SelectionBounds,
    val quote: BookQuote,
)
