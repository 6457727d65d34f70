/*
 * Holds the book catalogue as two caches, one decoded from the bundled manifest.v2.json asset and
 * one from the manifest kept by ManifestCache, and answers most queries from whichever is current.
 * Each public method queues its work on operationQueue and hands results back through
 * DispatchQueue.main. update() downloads a new manifest with Volley, saves it, rebuilds the remote
 * cache and then notifies listeners. Searches return a DispatchOperation, and its cancellation is
 * checked throughout the search. containsSearch is the shared substring test the searches use.
 */
package co.i84000.readingroom.pages.global

import co.i84000.readingroom.library.storage.AssetsFetcher
import co.i84000.readingroom.library.storage.defaultSharedPreferences
import co.i84000.readingroom.library.utils.AnyObservable
import co.i84000.readingroom.library.utils.BlockDispatchOperation
import co.i84000.readingroom.library.utils.DispatchOperation
import co.i84000.readingroom.library.utils.DispatchQueue
import co.i84000.readingroom.library.utils.Disposable
import co.i84000.readingroom.library.utils.SerialDispatchQueue
import co.i84000.readingroom.library.utils.debugPrint
import co.i84000.readingroom.library.utils.defaultJson
import co.i84000.readingroom.library.utils.subscribe

import com.android.volley.toolbox.Volley

import kotlinx.serialization.decodeFromString

/**
 * Reached only through shared, and the private constructor starts loading both caches at
 * construction.
 */
class BookCollectionManager private constructor() {

    companion object {
        val shared = BookCollectionManager()
    }

    /**
     * Null until the bundled manifest has been read and decoded, and it stays null if the asset is
     * missing or fails to parse.
     */
    private var localCollectionCache: BookCollectionCache? = null
    /**
     * Null until ManifestCache yields stored remote books, and replaced each time
     * reloadRemoteBooks finds some.
     */
    private var remoteCollectionCache: BookCollectionCache? = null
    /**
     * Carries no data; each push only tells subscribers that the remote catalogue was replaced.
     */
    private val listeners: AnyObservable<Unit> = AnyObservable()
    private val operationQueue = SerialDispatchQueue()

    /**
     * Queuing the local load first puts it ahead of every later task that reads
     * currentCollectionCache, which needs the local cache to be set.
     */
    init {
        loadLocalBooks()
        reloadRemoteBooks()
    }

    private fun loadLocalBooks() {
        operationQueue.async {
            val data = AssetsFetcher.booksFetcher.fetchData("manifest.v2.json")
            // Any read or decode error becomes null, and the local cache is then left as it was.
            val books = data?.let {
                try {
                    defaultJson.decodeFromString<BookCollection>(String(it))
                } catch (exception: Throwable) {
                    null
                }
            }
            if (books != null) {
                localCollectionCache = BookCollectionCache(collection = books)
            }
        }
    }

    private fun reloadRemoteBooks() {
        operationQueue.async {
            // When ManifestCache has no remote books, nothing changes and no listener fires.
            ManifestCache.shared.getRemoteBooks()?.let { books ->
                remoteCollectionCache = BookCollectionCache(books)
                // Listeners are notified only after the new cache is assigned, so a listener that
                // fetches again sees the new data.
                DispatchQueue.main.async {
                    listeners.push(Unit)
                }
            }
        }
    }

    // The remote manifest is used only when its version is newer than the bundled one
    private val currentCollectionCache: BookCollectionCache
        get() {
            // For example, local version 3 with remote version 4 picks the remote cache. Equal
            // versions, or no remote cache, fall back to the local one.
            remoteCollectionCache?.takeIf {
                it.collection.version > localCollectionCache!!.collection.version
            }?.let {
                return it
            }
            return localCollectionCache!!
        }

    /**
     * Built fresh on each read, so If-Modified-Since follows whichever manifest is current at that
     * moment.
     */
    private val updateHeader: MutableMap<String, String>
        get() = mutableMapOf(
                Pair("If-Modified-Since", currentCollectionCache.collection.modifiedSince),
                Pair("Platform", "Android"),
        )

    /**
     * The listener runs after each successful remote reload; dispose the returned Disposable to
     * stop the calls.
     */
    fun addCollectionChangedListener(listener: () -> Unit): Disposable {
        return listeners.subscribe { listener() }
    }

    fun update() {
        operationQueue.async {
            // The headers are captured on operationQueue before the request is sent, so getHeaders
            // returns this snapshot instead of reading the cache again.
            val header = updateHeader
            val queue = Volley.newRequestQueue(applicationContext)
            // The manifest URL comes from default shared preferences under
            // BookCollectionManager.manifestURL, with a built-in default when the key is unset. On
            // success the raw data is saved and the remote cache rebuilt; on failure the error is
            // only logged.
            val request = object : DataRequest(
                    Method.GET,
                    defaultSharedPreferences().getString("BookCollectionManager.manifestURL", "https://books.example/manifest.v2.json"),
                    { data ->
                        ManifestCache.shared.save(data)
                        // Reloading from ManifestCache after the save notifies listeners only if
                        // the saved data yields books.
                        reloadRemoteBooks()
                    },
                    { error ->
                        debugPrint(error.toString())
                    }
            ) {
                override fun getHeaders(): Map<String, String> {
                    return header
                }
            }
            // Turns off Volley's response cache so each update reaches the server, and the
            // If-Modified-Since header decides what comes back.
            request.setShouldCache(false)
            queue.add(request)
        }
    }

    /**
     * Returns the current manifest's tabs as name/description pairs, delivered on the main queue.
     */
    fun fetchAllCategories(completion: (collections: List<BookListDesc>) -> Unit) {
        operationQueue.async {
            val collections = currentCollectionCache.allCategories
            DispatchQueue.main.async {
                completion(collections)
            }
        }
    }

    /**
     * Returns the current manifest's collections as name/description pairs, delivered on the main
     * queue.
     */
    fun fetchAllCollections(completion: (collections: List<BookListDesc>) -> Unit) {
        operationQueue.async {
            val collections = currentCollectionCache.allCollections
            DispatchQueue.main.async {
                completion(collections)
            }
        }
    }

    /**
     * A null category, or one that matches no tab name exactly, yields an empty list. Toh ids in
     * the tab with no matching book are dropped.
     */
    fun fetchBooks(category: String?, completion: (books: List<BookCellModel>) -> Unit) {
        operationQueue.async {
            val cache = currentCollectionCache
            val books = category?.let { categoryName ->
                cache.collection.tabs.find { it.name == categoryName }?.tohIds?.mapNotNull { tohId ->
                    cache.allBookDict[tohId]?.let {
                        cellModel(it)
                    }
                }
            } ?: listOf()
            DispatchQueue.main.async {
                completion(books)
            }
        }
    }

    /**
     * Keeps the books whose isTantra equals false, in manifest order.
     */
    fun fetchAllNotTantraBooks(completion: (books: List<BookCellModel>) -> Unit) {
        operationQueue.async {
            val books = currentCollectionCache.allBooks.filter { it.isTantra == false }.map {
                cellModel(it)
            }
            DispatchQueue.main.async {
                completion(books)
            }
        }
    }

    /**
     * Maps newPublicationTohIds to books in that order and skips ids that are missing from
     * allBookDict.
     */
    fun fetchNewPublicationBooks(completion: (books: List<BookCellModel>) -> Unit) {
        operationQueue.async {
            val books = currentCollectionCache.collection.newPublicationTohIds.mapNotNull { tohId ->
                currentCollectionCache.allBookDict[tohId]?.let {
                    cellModel(it)
                }
            }
            DispatchQueue.main.async {
                completion(books)
            }
        }
    }


    /**
     * The answer comes from isTextUpdateAvailable, which compares the local and remote caches.
     */
    fun fetchIsTextUpdateAvailable(toh: String, completion: (isUpdateAvailable: Boolean) -> Unit) {
        operationQueue.async {
            val available = isTextUpdateAvailable(toh)
            DispatchQueue.main.async {
                completion(available)
            }
        }
    }

    /**
     * Converts stored BookItem rows rather than manifest entries, using the BookItem overload of
     * cellModel.
     */
    fun fetchBooks(bookItems: List<BookItem>, completion: (books: List<BookCellModel>) -> Unit) {
        operationQueue.async {
            val books = bookItems.map {
                cellModel(it)
            }
            DispatchQueue.main.async {
                completion(books)
            }
        }
    }

    /**
     * Matches the query against each toh as stored, with neither side lowercased, and an empty
     * query matches nothing. Cancellation is checked before starting, for each book, before
     * posting, and again on the main queue, so a search cancelled before that last check never
     * calls completion.
     */
    fun searchWithToh(toh: String, completion: (books: List<BookCellModel>) -> Unit): DispatchOperation {
        val operation = BlockDispatchOperation { operation ->
            if (!operation.isCancelled()) {
                // The cache is read when the operation runs, so a search queued before a remote
                // reload uses whichever cache is current at that time.
                val allBooks = currentCollectionCache.allBooks
                val matchedBooks = mutableListOf<BookCellModel>()
                for (book in allBooks) {
                    if (operation.isCancelled()) {
                        break
                    }
                    if (book.toh.containsSearch(toh)) {
                        matchedBooks.add(cellModel(book))
                    }
                }
                // distinctBy keeps the first entry for each toh, so a toh that appears twice in
                // the manifest is listed once.
                val deduplicated = matchedBooks.distinctBy { it.toh }
                if (!operation.isCancelled()) {
                    DispatchQueue.main.async {
                        if (!operation.isCancelled()) {
                            completion(deduplicated)
                        }
                    }
                }
            }
        }
        operationQueue.execute(operation)
        // Returned so the caller can cancel the search.
        return operation

    }

    /**
     * Lowercases both the query and each title, so the query "Sutra" matches a title containing
     * "sutra".
     */
    fun searchWithTitle(_title: String, completion: (books: List<BookCellModel>) -> Unit): DispatchOperation {
        val operation = BlockDispatchOperation { operation ->
            if (!operation.isCancelled()) {
                val title = _title.lowercase()
                val allBooks = currentCollectionCache.allBooks
                val matchedBooks = mutableListOf<BookCellModel>()
                for (book in allBooks) {
                    if (operation.isCancelled()) {
                        break
                    }
                    if (book.title.lowercase().containsSearch(title)) {
                        matchedBooks.add(cellModel(book))
                    }
                }
                val deduplicated = matchedBooks.distinctBy { it.toh }
                if (!operation.isCancelled()) {
                    DispatchQueue.main.async {
                        if (!operation.isCancelled()) {
                            completion(deduplicated)
                        }
                    }
                }
            }
        }
        operationQueue.execute(operation)
        return operation
    }

    /**
     * A book matches when its lowercased title or its toh contains the lowercased query.
     */
    fun searchWithTohOrTitle(_tohOrTitle: String, completion: (books: List<BookCellModel>) -> Unit): DispatchOperation {
        val operation = BlockDispatchOperation { operation ->
            if (!operation.isCancelled()) {
                val tohOrTitle = _tohOrTitle.lowercase()
                val allBooks = currentCollectionCache.allBooks
                val matchedBooks = mutableListOf<BookCellModel>()
                for (book in allBooks) {
                    if (operation.isCancelled()) {
                        break
                    }
                    if (book.title.lowercase().containsSearch(tohOrTitle) or book.toh.containsSearch(tohOrTitle)) {
                        matchedBooks.add(cellModel(book))
                    }
                }
                val deduplicated = matchedBooks.distinctBy { it.toh }
                if (!operation.isCancelled()) {
                    DispatchQueue.main.async {
                        if (!operation.isCancelled()) {
                            completion(deduplicated)
                        }
                    }
                }
            }
        }
        operationQueue.execute(operation)
        return operation
    }

    /**
     * Every collection whose lowercased name contains the query adds all of its books. A book
     * listed in two matching collections is kept once by the distinctBy step.
     */
    fun searchWithCollectionName(_collectionName: String, completion: (books: List<BookCellModel>) -> Unit): DispatchOperation {
        val operation = BlockDispatchOperation { operation ->
            if (!operation.isCancelled()) {
                val collectionName = _collectionName.lowercase();
                val allListItems = currentCollectionCache.collection.collections
                val matchedBooks = mutableListOf<BookCellModel>()
                for (listItem in allListItems) {
                    if (operation.isCancelled()) {
                        break
                    }
                    if (listItem.name.lowercase().containsSearch(collectionName)) {
                        for (tohId in listItem.tohIds) {
                            if (operation.isCancelled()) {
                                break
                            }
                            currentCollectionCache.allBookDict[tohId]?.let {
                                matchedBooks.add(cellModel(it))
                            }
                        }
                    }
                }
                val deduplicated = matchedBooks.distinctBy { it.toh }
                if (!operation.isCancelled()) {
                    DispatchQueue.main.async {
                        if (!operation.isCancelled()) {
                            completion(deduplicated)
                        }
                    }
                }
            }
        }
        operationQueue.execute(operation)
        return operation
    }

    /**
     * Works like searchWithCollectionName but over the manifest's tabs.
     */
    fun searchWithCategoryName(_categoryName: String, completion: (books: List<BookCellModel>) -> Unit): DispatchOperation {
        val operation = BlockDispatchOperation { operation ->
            if (!operation.isCancelled()) {
                val categoryName = _categoryName.lowercase()
                val allListItems = currentCollectionCache.collection.tabs
                val matchedBooks = mutableListOf<BookCellModel>()
                for (listItem in allListItems) {
                    if (operation.isCancelled()) {
                        break
                    }
                    if (listItem.name.lowercase().containsSearch(categoryName)) {
                        for (tohId in listItem.tohIds) {
                            if (operation.isCancelled()) {
                                break
                            }
                            currentCollectionCache.allBookDict[tohId]?.let {
                                matchedBooks.add(cellModel(it))
                            }
                        }
                    }
                }
                val deduplicated = matchedBooks.distinctBy { it.toh }
                if (!operation.isCancelled()) {
                    DispatchQueue.main.async {
                        if (!operation.isCancelled()) {
                            completion(deduplicated)
                        }
                    }
                }
            }
        }
        operationQueue.execute(operation)
        return operation
    }

    /**
     * True only when both caches list the toh, the remote entry has a later updatedTime, and the
     * remote entry is not coming soon. For example, local 100 and remote 200 gives true, while a
     * book present only in the remote cache gives false.
     */
    private fun isTextUpdateAvailable(toh: String): Boolean {
        val localText = localCollectionCache?.allBookDict?.get(toh)
        val remoteText = remoteCollectionCache?.allBookDict?.get(toh)
        if (localText == null || remoteText == null) return false
        if (remoteText.updatedTime > localText.updatedTime && !remoteText.isComingSoon) {
            return true
        }
        return false
    }

    /**
     * Checks only the bundled manifest, so a book that exists only in the downloaded manifest
     * reports false.
     */
    private fun isTextInLocal(toh: String): Boolean {
        return localCollectionCache!!.allBookDict[toh] != null
    }

    /**
     * Copies the manifest fields and adds per-toh flags worked out against both caches.
     */
    private fun cellModel(bookNet: BookNet): BookCellModel {
        return BookCellModel(
                toh = bookNet.toh,
                tohText = bookNet.tohText,
                isTantra = bookNet.isTantra,
                index = bookNet.index,
                title = bookNet.title,
                readDuration = bookNet.readDuration,
                updatedTime = bookNet.updatedTime,
                url = bookNet.link,
                hasNew = isTextUpdateAvailable(bookNet.toh),
                inLocal = isTextInLocal(bookNet.toh),
                isComingSoon = bookNet.isComingSoon,
                firstPublished = bookNet.firstPublished,
        )
    }

    /**
     * Rows from the book_items table count as already on the device, so inLocal is true,
     * isComingSoon is false and there is no url. hasNew is still found by comparing the caches.
     */
    private fun cellModel(bookItem: BookItem): BookCellModel {
        return BookCellModel(
                toh = bookItem.toh,
                tohText = bookItem.tohText,
                isTantra = bookItem.isTantra,
                index = bookItem.index,
                title = bookItem.enTitle,
                readDuration = bookItem.readDuration,
                updatedTime = bookItem.updatedTime,
                url = null,
                hasNew = isTextUpdateAvailable(bookItem.toh),
                inLocal = true,
                isComingSoon = false,
                firstPublished = bookItem.firstPublished,
        )
    }
}

/**
 * A case-sensitive substring test that treats an empty query as no match. For example, "Toh
 * 44".containsSearch("44") is true and "Toh 44".containsSearch("") is false.
 */
internal fun CharSequence.containsSearch(other: CharSequence) = if (other.isEmpty()) false else contains(other, false)
