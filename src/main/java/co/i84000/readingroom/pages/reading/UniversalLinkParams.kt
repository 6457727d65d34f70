/*
 * Pairs a required tohId with an optional urlString as a serializable value.
 */
package co.i84000.readingroom.pages.reading

import kotlinx.serialization.Serializable

/**
 * Because urlString defaults to null, input without that field still decodes.
 */
@Serializable
data class UniversalLinkParams(val tohId: String, val urlString: String? = null)
