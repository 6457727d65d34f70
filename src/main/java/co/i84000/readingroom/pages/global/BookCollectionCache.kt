/*
 * Wraps a decoded BookCollection and lazily builds lookups from it: a map from toh to book, and
 * name/description lists for its collections and tabs. Each one is built once, on first access.
 */
package co.i84000.readingroom.pages.global

class BookCollectionCache(val collection: BookCollection) {

    val allBooks: List<BookNet>
        get() = collection.books

    val allBookDict: Map<String, BookNet> by lazy {
        buildMap {
            for (book in allBooks) {
                put(book.toh, book)
            }
        }
    }

    val allCollections: List<BookListDesc> by lazy {
        collection.collections.map {
            BookListDesc(it.name, it.description)
        }
    }
    val allCategories: List<BookListDesc> by lazy {
        collection.tabs.map {
            BookListDesc(it.name, it.description)
        }
    }
}
