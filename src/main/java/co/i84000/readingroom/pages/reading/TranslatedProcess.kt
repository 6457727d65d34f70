/*
 * Holds three integer page counts (all, published, translating) as a value that
 * kotlinx.serialization can encode and decode.
 */
package co.i84000.readingroom.pages.reading

import kotlinx.serialization.Serializable

@Serializable
data class TranslatedProcess(val allPages: Int, val publishedPages: Int, val translatingPages: Int)
