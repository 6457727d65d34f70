/*
 * Serializable rectangle given by x, y, width and height, all required Floats.
 */
package co.i84000.readingroom.pages.reading

import kotlinx.serialization.Serializable

@Serializable
data class SelectionBounds(
    val x: Float,
    val y: Float,
    val width: Float,
    val height: Float
)
