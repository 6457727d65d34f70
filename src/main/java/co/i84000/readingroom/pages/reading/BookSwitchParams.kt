/*
 * Serializable parameters naming a toh ID, with optional section and anchor.
 */
package co.i84000.readingroom.pages.reading

import kotlinx.serialization.Serializable

@Serializable
data class BookSwitchParams(
        val tohId: String,
        val section: String? = null,
        val anchor: String? = null
)
