/*
 * Serializable record of one glossary entry, with its term, definitions, alternative wordings and
 * translations, keyed by id.
 */
package co.i84000.readingroom.pages.reading

import co.i84000.readingroom.pages.global.MultiLang
import kotlinx.serialization.Serializable

@Serializable
data class GlossaryItem(
    val id: String,
    val term: String,
    val definitions: List<String>,
    val alternatives: List<String>,
    val translations: MultiLang
)
