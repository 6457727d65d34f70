package co.i84000.readingroom.pages.reading

import kotlinx.serialization.Serializable

// MARK: Quotes

@Serializable
data class BookQuote(
    val id: String,
    val toh: String,
    val section: String,
    val content: String,
    val locationData: String,
    val milestone: String,
    val shareText: String,
    val title: String
)
