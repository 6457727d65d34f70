/*
 * Builds the BookAssets for a book through one shared instance, picking the fetcher from the
 * book's toh.
 */
package co.i84000.readingroom.pages.reading

import co.i84000.readingroom.library.storage.AssetsFetcher
import co.i84000.readingroom.pages.global.BookItem

class BookAssetsManager private constructor() {
    fun getBookAssets(bookItem: BookItem): BookAssets {
        // For a toh of "1", the fetcher key is "toh1".
        val bookAssetsFetcher = AssetsFetcher.booksFetcher.fetcher("toh${bookItem.toh}")
        return BookAssets(bookItem, bookAssetsFetcher)
    }

    companion object {
        val shared = BookAssetsManager()
    }
}
