/*
 * Loads a folio by id from the folio assets on a background queue. It then hands the decoded
 * FolioItem, or null, to the completion on the main queue, so callers can update views directly.
 */
package co.i84000.readingroom.pages.reading

import co.i84000.readingroom.library.storage.AssetsFetcher
import co.i84000.readingroom.library.utils.DispatchQueue
import co.i84000.readingroom.library.utils.defaultJson
import kotlinx.serialization.decodeFromString

class FoliosManager private constructor() {

    companion object {
        val shared = FoliosManager()
    }

    fun fetchItem(id: String, completion: (FolioItem?) -> Unit) {

        DispatchQueue.global.async {

            val data = AssetsFetcher.folioFetcher.fetchData("${id}.json")

            // A missing file and JSON that fails to decode both give null, so the caller cannot
            // tell them apart.
            val folioItem: FolioItem? = try {
                data?.let {
                    defaultJson.decodeFromString(String(it, Charsets.UTF_8))
                }
            } catch (error: Throwable) {
                null
            }

            DispatchQueue.main.async {
                completion(folioItem)
            }
        }
    }
}
