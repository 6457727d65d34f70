/*
 * Wraps one book's AssetsFetcher, reading files by sub-path and returning them either as Base64
 * text or as decoded JSON lists. The glossary, notes and contents files are each decoded once, on
 * first access, through lazy properties. A missing file or any decode error gives an empty
 * collection rather than an exception.
 */
package co.i84000.readingroom.pages.reading

import android.util.Base64
import co.i84000.readingroom.library.storage.AssetsFetcher
import co.i84000.readingroom.library.utils.defaultJson
import co.i84000.readingroom.pages.global.BookItem
import kotlinx.serialization.decodeFromString

class BookAssets(val bookItem: BookItem, val bookAssetsFetcher: AssetsFetcher) {

    val toh: String
        get() = bookItem.toh

    /**
     * Returns null when the fetcher has no data for the sub-path; otherwise it returns the bytes
     * encoded with Base64.DEFAULT.
     */
    fun fetchBase64(subPath: String): String? {
        return bookAssetsFetcher.fetchData(subPath)?.let {
            Base64.encodeToString(it, Base64.DEFAULT)
        }
    }

    /**
     * Missing data, a JSON null and any thrown decode error all end as an empty list, so callers
     * cannot tell these cases apart.
     */
    fun fetchTexts(subPath: String): List<Text> {
        return bookAssetsFetcher.fetchData(subPath)?.let {
            try {
                defaultJson.decodeFromString<List<Text>?>(it.toString(Charsets.UTF_8))
            } catch (ex: Throwable) {
                null
            }
        } ?: emptyList<Text>()
    }

    /**
     * Keyed by each item's id; if two entries share an id, the later one in the file replaces the
     * earlier one.
     */
    val glossaries : Map<String,GlossaryItem> by lazy {
        val map=mutableMapOf<String,GlossaryItem>()
        (bookAssetsFetcher.fetchData("json-text-extracted/glossary.json")?.let {
            try {
                defaultJson.decodeFromString<List<GlossaryItem>>(it.toString(Charsets.UTF_8))
            } catch (ex: Throwable) {
                null
            }
        }?: emptyList<GlossaryItem>() ).forEach {
            map[it.id] = it;
        };
        return@lazy map;
    }

    val notes : Map<String,Text> by lazy {
        val map=mutableMapOf<String,Text>()
        (bookAssetsFetcher.fetchData("json-text-extracted/notes.json")?.let {
            try {
                defaultJson.decodeFromString<List<Text>>(it.toString(Charsets.UTF_8))
            } catch (ex: Throwable) {
                null
            }
        }?: emptyList<Text>() ).forEach {
            // A note without a bookmarkId is skipped: return@forEach moves on to the next note
            // instead of leaving the lazy block.
            map[it.bookmarkId?: return@forEach ] = it;
        };
        return@lazy map;
    }

    /**
     * Unlike the glossary and notes, contents is kept as a list, so the order of the file is
     * preserved.
     */
    val contents : List<ContentsItem> by lazy {
        bookAssetsFetcher.fetchData("json-text-extracted/contents.json")?.let {
            try {
                defaultJson.decodeFromString<List<ContentsItem>>(it.toString(Charsets.UTF_8))
            } catch (ex: Throwable) {
                null
            }
        } ?: emptyList<ContentsItem>()
    }
}
