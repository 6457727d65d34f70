/*
 * Checks the data layer without screens. It covers the bundled book database and the library
 * tasks, asset fetching, the file cache and auto-persisted models, dispatch queues, observables
 * and disposers, reading-duration text, search-snippet parsing and the user database's migration.
 * Background answers are written into local variables and then awaited together with await, which
 * keeps the main looper running while it polls.
 */
package co.i84000.readingroom

import co.i84000.readingroom.library.storage.AssetsFetcher
import co.i84000.readingroom.library.storage.AutoPersistentModelContainer
import co.i84000.readingroom.library.storage.FileCache
import co.i84000.readingroom.library.storage.defaultSharedPreferences
import co.i84000.readingroom.library.utils.AnyObservable
import co.i84000.readingroom.library.utils.BlockDispatchOperation
import co.i84000.readingroom.library.utils.BlockDisposer
import co.i84000.readingroom.library.utils.DispatchQueue
import co.i84000.readingroom.library.utils.Disposable
import co.i84000.readingroom.library.utils.DisposeBag
import co.i84000.readingroom.library.utils.MD5Calculator
import co.i84000.readingroom.library.utils.SerialDispatchQueue
import co.i84000.readingroom.library.utils.disposedBy
import co.i84000.readingroom.library.utils.subscribe
import co.i84000.readingroom.pages.global.BookCellModel
import co.i84000.readingroom.pages.global.BookCollection
import co.i84000.readingroom.pages.global.BookItem
import co.i84000.readingroom.pages.global.TextContentDataBase
import co.i84000.readingroom.pages.global.UserDataDataBase
import co.i84000.readingroom.pages.library.LibraryCategoryTask
import co.i84000.readingroom.pages.library.LibraryFilterTask
import co.i84000.readingroom.pages.library.LibraryNewPublicationTask
import co.i84000.readingroom.pages.reading.FolioItem
import co.i84000.readingroom.pages.reading.FoliosManager
import co.i84000.readingroom.pages.search.extractKeywords
import co.i84000.readingroom.pages.search.makeReadableText
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.sqlite.database.sqlite.SQLiteDatabase

class DataTest : AppTest() {

    /**
     * Compares books by toh only, keeping the order each query returned them in.
     */
    private fun tohs(items: List<BookItem>) = items.map { it.toh }

    @Test
    fun localQueriesReturnTheBundledBooksAndCancelledTasksPostNothing() {
        val db = TextContentDataBase.shared
        assertEquals(1650000000L, db.queryBookItem("2")!!.firstPublished)
        assertNull(db.queryBookItem("999"))
        // The order of queryAllBooks is not fixed by the test, hence sorted(). The category and
        // new-publication queries are compared in the order they return.
        assertEquals(listOf("1", "2", "3"), tohs(db.queryAllBooks()).sorted())
        assertEquals(listOf("3"), tohs(db.queryBookItemsWithCategory("Tantra")))
        assertEquals(listOf("2", "3"), tohs(db.queryNewPublicationBookItems()))

        var filtered: List<String>? = null
        // Every task is started before the single await below, so they run side by side. Each
        // callback fills its own variable.
        LibraryFilterTask("garl") { filtered = tohs(it) }.execute(null)
        var all: List<String>? = null
        LibraryFilterTask("") { all = tohs(it) }.execute(null)
        var category: List<String>? = null
        LibraryCategoryTask("Discourses") { category = tohs(it) }.execute(null)
        var news: List<String>? = null
        LibraryNewPublicationTask { news = tohs(it) }.execute(null)
        var folio: FolioItem? = null
        FoliosManager.shared.fetchItem("2.1a") { folio = it }
        // Starts out non-null, so the await can tell the missing folio's null answer apart from no
        // answer yet.
        var missingFolio: FolioItem? = FolioItem("", "", "", "", "")
        FoliosManager.shared.fetchItem("9.9z") { missingFolio = it }
        var cancelled = false
        // Cancelled right after execute, before the looper has run. If its callback ever ran, it
        // would set the flag.
        LibraryFilterTask("lake") { cancelled = true }.apply { execute(null); cancel(false) }
        // Waits for all six answers at once. The missing folio counts as answered only once it has
        // become null.
        await("the tasks") { filtered != null && all != null && category != null && news != null && folio != null && missingFolio == null }
        assertEquals(listOf("2"), filtered)
        // An empty filter query returns every bundled book, all three.
        assertEquals(3, all!!.size)
        assertEquals(listOf("1", "2"), category)
        assertEquals(listOf("2", "3"), news)
        assertEquals("F.1.a", folio!!.folioId)
        // await can return before a straggler has posted, so one more settle runs before the
        // cancelled flag is checked.
        Host.settle()
        assertTrue("a cancelled task posts nothing", !cancelled)
    }

    @Test
    fun storageReadsWritesAndPersists() {
        val books = AssetsFetcher.booksFetcher
        // The served manifest decodes through the books fetcher into a BookCollection carrying its
        // version.
        assertEquals(1, books.decode<BookCollection>("manifest.v2.json")!!.version)
        assertNull(books.fetchData("missing.json"))
        assertNull("bad JSON decodes to null", books.fetcher("toh1").decode<BookCollection>("json-text-extracted/contents.json"))
        // Paths with a leading slash resolve against the bundle's assets; the file only has to be
        // non-empty.
        assertTrue(AssetsFetcher.bundleAssetsFetcher.fetchBase64("/folio/1.1a.json")!!.isNotEmpty())

        // The cache folder is created first. FileCache then keeps each item under its key in that
        // folder.
        val dir = File(app.cacheDir, "cache").apply { mkdirs() }
        val cache = FileCache(dir)
        assertNull(cache.cacheDateOfItem("a"))
        // Saving stores the bytes, and hasItem and cacheDateOfItem then report the key; before the
        // save the date was null.
        cache.saveItem("one".toByteArray(), "a")
        assertTrue(cache.hasItem("a") && cache.cacheDateOfItem("a") != null)
        assertArrayEquals("one".toByteArray(), cache.fetchItem("a"))
        assertNull("a folder is no item", cache.fetchItem("."))

        // A minimal container over an Int. Bytes that are not a number decode to null, the model
        // is saved as its decimal text, and default() gives 7.
        class Counter(file: File) : AutoPersistentModelContainer<Int>(file) {
            override fun decodeModel(data: ByteArray) = String(data).toIntOrNull()
            override fun encodeModel(model: Int) = model.toString().toByteArray()
            override fun default() = 7
        }
        val file = File(app.filesDir, "models/counter")
        val seen = mutableListOf<Int>()
        Counter(file).apply {
            // The observer sees the default 7 first, then 8 once updateAsync adds one, so seen
            // must become exactly [7, 8] in that order.
            addObserver { seen.add(it) }
            updateAsync { it + 1 }
        }
        await("the observers") { seen == listOf(7, 8) }
        // The save is asynchronous too, hence a wait of its own. The file holds the model as the
        // text "8".
        await("the saved model") { file.exists() && file.readText() == "8" }
        var reloaded = 0
        // A second container on the same file reads back the saved 8, not the default 7.
        Counter(file).fetch { reloaded = it }
        await("the reloaded model") { reloaded == 8 }

        // The digest of "hello" is compared as lowercase hex.
        assertEquals("5d41402abc4b2a76b9719d911017c592", MD5Calculator.md5("hello"))
        defaultSharedPreferences().edit().putInt("k", 3).commit()
        assertEquals(3, defaultSharedPreferences().getInt("k", 0))
    }

    @Test
    fun queuesRunInOrderCancelledOperationsDoNotRunAndDisposedObserversGetNothing() {
        val order = mutableListOf<Int>()
        // Twenty blocks are queued from this one thread. A serial queue has to run them one at a
        // time, in the order they were submitted, and the final equality checks this. The lock
        // guards the list between the queue's thread and the test's reads.
        val serial = SerialDispatchQueue()
        (1..20).forEach { i -> serial.async { synchronized(order) { order.add(i) } } }
        // Cancelled before it is handed to the queue, so its -1 must never appear in order.
        val skipped = BlockDispatchOperation { order.add(-1) }.apply { cancel() }
        serial.execute(skipped)
        var onMain = false
        // Hops to the global queue and back to main. onMain becomes true only if the inner block
        // really runs on the main looper.
        DispatchQueue.global.async { DispatchQueue.main.async { onMain = android.os.Looper.myLooper() == android.os.Looper.getMainLooper() } }
        await("the queues") { order.size == 20 && onMain }
        // An extra settle gives the cancelled operation time to add its -1 before the check, if it
        // were to run.
        Host.settle()
        assertEquals((1..20).toList(), order)

        val observable = AnyObservable<Int>()
        val got = mutableListOf<Int>()
        val bag = DisposeBag()
        // disposedBy puts the subscription into the bag. bag.dispose() then ends it, so the push
        // of 2 reaches nobody.
        observable.subscribe { got.add(it) }.disposedBy(bag)
        observable.push(1)
        bag.dispose()
        observable.push(2)
        assertEquals(listOf(1), got)
        // An observer that disposes itself from inside a push, before another's turn.
        var once: Disposable? = null
        // once is declared first so the closure can dispose its own subscription. Pushing 3
        // reaches both observers (3, then 30), and the first then disposes itself. Pushing 4
        // therefore gives only 40, and got ends as [1, 3, 30, 40].
        once = observable.subscribe { got.add(it); once!!.dispose() }
        observable.subscribe { got.add(it * 10) }
        observable.push(3)
        observable.push(4)
        assertEquals(listOf(1, 3, 30, 40), got)

        var runs = 0
        // Disposing twice runs the block only once, so runs stays at 1.
        val disposer = BlockDisposer { runs++ }
        disposer.dispose()
        disposer.dispose()
        assertEquals(1, runs)
    }

    @Test
    fun readingDurationTextRoundsHoursPastTheHalf() {
        // Only the minutes argument changes between models; every other constructor argument is
        // fixed.
        fun model(minutes: Int) = BookCellModel("1", "1", false, 1, "", minutes, 0, null, false, true, false, 0)
        // Minutes below an hour show as minutes. Hours round up only past the half: 60 and 90 give
        // 1 hr, and 91 gives 2 hr.
        assertEquals(listOf("59 min", "1 hr", "1 hr", "2 hr"), listOf(59, 60, 90, 91).map { model(it).readDurationString })
        val book = TextContentDataBase.shared.queryBookItem("2")!!
        // The bundled book 2 goes through the same text rule from its stored reading time.
        assertEquals("2 hr", book.readDurationString)
    }

    @Test
    fun searchSnippetMarksBecomeKeywordsAndSpans() {
        // Text inside 〔 〕 marks becomes a keyword, in the order the marks appear.
        assertEquals(listOf("om", "ah"), extractKeywords("a 〔om〕 b 〔ah〕"))
        // The marks are dropped and a single span covers what they held. In "a〔om〕b" the result is
        // "aomb", with the span from 1 to 3 over "om".
        val text = makeReadableText("a〔om〕b")
        assertEquals("aomb", text.toString())
        val span = text.getSpans(0, text.length, Any::class.java).single()
        assertEquals(1 to 3, text.getSpanStart(span) to text.getSpanEnd(span))
    }

    @Test
    fun userDatabaseMigratesFromVersionsOneAndTwo() {
        // Builds a database at the given old version holding only the lastreading table, migrates
        // it to 3 and lists its tables by name.
        fun tables(version: Int): List<String> {
            val file = File(app.filesDir, "v$version.db")
            val db = SQLiteDatabase.openOrCreateDatabase(file, null)
            db.execSQL("create table lastreading (toh text)")
            db.version = version
            UserDataDataBase().onVersionChanged(db, version, 3)
            return db.rawQuery("select name from sqlite_master where type = 'table' order by name", null)
                .use { c -> generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList() }
        }
        // From version 1 the migration adds both bookQuotes and bookReadingState. From version 2
        // it adds only bookQuotes, so which tables appear depends on the starting version.
        assertEquals(listOf("bookQuotes", "bookReadingState", "lastreading"), tables(1))
        assertEquals(listOf("bookQuotes", "lastreading"), tables(2))
    }
}
