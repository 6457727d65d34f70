/*
 * Keeps the reader's personal data in a local SQLite file: the last page read per book, bookmarks,
 * reading-state flags and saved quotes. Every public read or write is posted as a block to the
 * private dispatchQueue, where the lazily opened database is first touched. Reads hand their
 * results to a caller closure, and writes push Unit on the matching observable, both through
 * DispatchQueue.main. Where a row has to become a BookItem,
 * TextContentDataBase.shared.queryBookItem is called, and rows for which it returns null are
 * dropped. Errors are caught inside each block, so reads report an empty or default result and
 * writes report nothing.
 */
package co.i84000.readingroom.pages.global

import android.database.Cursor

import androidx.core.database.getIntOrNull
import androidx.core.database.getStringOrNull

import co.i84000.readingroom.library.utils.AnyObservable
import co.i84000.readingroom.library.utils.DispatchQueue
import co.i84000.readingroom.library.utils.SerialDispatchQueue
import co.i84000.readingroom.pages.reading.BookQuote
import co.i84000.readingroom.pages.reading.BookQuoteRow
import co.i84000.readingroom.pages.reading.Bookmark
import co.i84000.readingroom.pages.reading.BookmarkRow
import co.i84000.readingroom.pages.reading.PageContentParams

import java.io.File
import java.util.Date

import org.sqlite.database.sqlite.SQLiteDatabase

/**
 * Single store for per-user reading data, reached through the shared instance so that every screen
 * uses one connection and one dispatchQueue.
 */
class UserDataDataBase {

    companion object {
        /**
         * Callers use this one instance, so the observables below act as app-wide change
         * notifications.
         */
        val shared = UserDataDataBase()
    }

    /**
     * Schema version written to the file once the schema is built or upgraded; raising it needs a
     * matching step in onVersionChanged.
     */
    private val currentVersion = 3


    /**
     * Opened on first access, which in this class happens inside exec or query, so on
     * dispatchQueue. An empty file reports version 0 and gets the full schema; any other version
     * that differs from currentVersion goes through onVersionChanged.
     */
    private val database: SQLiteDatabase by lazy {
        val file = File(applicationContext.filesDir, "userdata.db")
        val db = SQLiteDatabase.openOrCreateDatabase(file, null)

        val version = db.version
        if (version != currentVersion) {
            // Table creation and the version bump share one transaction. If a step throws,
            // endTransaction runs without setTransactionSuccessful, the work is rolled back and
            // the old version stays, so the next open tries the upgrade again.
            db.beginTransaction()
            try {
                if (version == 0) {
                    onCreate(db)
                } else {
                    onVersionChanged(db, version, currentVersion)
                }
                // Written only after the schema work, so a version of currentVersion means the
                // tables exist.
                db.version = currentVersion
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        }
        db
    }

    /**
     * Queue that runs every database block posted by the public methods below.
     */
    private val dispatchQueue = SerialDispatchQueue()
    /**
     * Pushed after addLastReading stores a row.
     */
    val lastReadingObservable = AnyObservable<Unit>()
    /**
     * Pushed after deleteBookmark, and after toggleBookmark when no exception was thrown.
     */
    val bookmarkObservable = AnyObservable<Unit>()
    val bookQuoteObservable = AnyObservable<Unit>() // Note: quotes added, updated or deleted
    /**
     * Pushed after changeBookState writes a row.
     */
    val bookStateObservable = AnyObservable<Unit>()

    /**
     * Pushed only by deleteQuoteAndUpdateToReadingViewController, right after bookQuoteObservable.
     */
    val updateQuoteOnReadingViewControllerObservable = AnyObservable<Unit>()

    /**
     * Builds the full current schema on a new file. It runs inside the transaction opened by the
     * database initializer.
     */
    fun onCreate(database: SQLiteDatabase) {
        database.execSQL(
            """
                CREATE TABLE "lastreading" (
                    "toh"    TEXT NOT NULL,
                    "filename"    TEXT NOT NULL,
                    "date"    REAL,
                    PRIMARY KEY("toh")
                );
            """
        )
        // The key is the pair of book and bookmark id, so one bookmark id can occur in several
        // books. Column order matters because toggleBookmark inserts by position and the readers
        // take date from index 6.
        database.execSQL(
            """
                CREATE TABLE "bookmark" (
                    "toh"    TEXT NOT NULL,
                    "bookmarkId"    TEXT,
                    "title"    TEXT,
                    "prefix"    TEXT,
                    "filename"    TEXT,
                    "text"    TEXT,
                    "date"    REAL,
                    PRIMARY KEY("toh", "bookmarkId")
                );
            """
        )
        // These two tables are also created on their own during upgrades, so their DDL lives in
        // separate helpers.
        createReadingStateTable(database)
        createQuotesTable(database)
    }

    /**
     * Three flags per book, written as "1" or "0" by changeBookState and read back through
     * checkBool.
     */
    private fun createReadingStateTable(db: SQLiteDatabase) {
        db.execSQL(
            """
                CREATE TABLE "bookReadingState" (
                    "toh"    TEXT NOT NULL,
                    "isReading"    BOOLEAN,
                    "wantToRead"    BOOLEAN,
                    "finished"    BOOLEAN,
                    PRIMARY KEY("toh")
                );
        """
        )
    }

    /**
     * Columns are read by position: 0 id, 1 toh, 2 to 6 the text fields, 7 createDate in
     * milliseconds and 8 title. updateQuote writes values in this same order.
     */
    private fun createQuotesTable(db: SQLiteDatabase) {
        db.execSQL(
            """
                CREATE TABLE "bookQuotes" (
                    "id"    TEXT NOT NULL,
                    "toh"    TEXT NOT NULL,
                    "section"    TEXT NOT NULL,
                    "content"    TEXT NOT NULL,
                    "locationData"    TEXT NOT NULL,
                    "milestone"    TEXT NOT NULL,
                    "shareText"    TEXT NOT NULL,
                    "createDate"    REAL,
                    "title" TEXT,
                    PRIMARY KEY("id")
                );
        """
        )
    }

    /**
     * Adds the tables the old schema lacks. From version 1 both tables are created, from version 2
     * only bookQuotes. Any other old version creates nothing, and the initializer still stamps
     * currentVersion.
     */
    fun onVersionChanged(database: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        if (oldVersion == 1) { // version 1 has neither reading state nor quotes table
            createReadingStateTable(database)
            createQuotesTable(database)
        }
        if (oldVersion == 2) {  // version 2 has no quotes table
            createQuotesTable(database)
        }
    }

    /**
     * The push goes through DispatchQueue.main, so observers are not called on dispatchQueue.
     */
    private fun postLastReadingChanged() {
        DispatchQueue.main.async {
            lastReadingObservable.push(Unit)
        }
    }

    private fun postBookmarkChanged() {
        DispatchQueue.main.async {
            bookmarkObservable.push(Unit)
        }
    }

    /**
     * Internal rather than private, so code elsewhere in the module can also fire the book-state
     * notification.
     */
    internal fun postBookStateChanged() {
        DispatchQueue.main.async {
            bookStateObservable.push(Unit)
        }
    }

    /**
     * Executes one statement with bound arguments. It runs on whatever thread calls it, so callers
     * here call it from inside dispatchQueue blocks.
     */
    @Throws
    internal fun exec(sql: String, args: Array<String>? = null) {
        database.execSQL(sql, args)
    }

    /**
     * The caller owns the returned Cursor and has to close it.
     */
    @Throws
    internal fun query(sql: String, args: Array<String>? = null): Cursor {
        return database.rawQuery(sql, args)
    }

    /**
     * Stores or overwrites the last page for a book. Since toh is the primary key, replace keeps
     * one row per book.
     */
    fun addLastReading(toh: String, pageContentParams: PageContentParams) {
        dispatchQueue.async {
            try {
                // Milliseconds stored as text for the REAL column; for a time of 1234 ms this is
                // "1234.0", which getDouble later reads as 1234.0.
                val dateValue = "${Date().time.toDouble()}"
                exec(
                    "replace into lastreading values(?, ?, ?)",
                    arrayOf(toh, pageContentParams.filename, dateValue)
                )
                postLastReadingChanged()
            } catch (_: Throwable) {
            }
        }
    }

    /**
     * Calls the closure with the stored page or null, and only ever through DispatchQueue.main. A
     * missing row, a NULL filename or an exception all give null.
     */
    fun lastReading(toh: String, closure: (PageContentParams?) -> Unit) {
        dispatchQueue.async {
            try {
                val cursor = query(
                    "select filename from lastreading where toh = ?",
                    arrayOf(toh)
                )
                if (cursor.moveToFirst()) {
                    val filename = cursor.getStringOrNull(0)
                    if (filename != null) {
                        val result = PageContentParams(filename)
                        // The cursor is closed here because the early return below skips the close
                        // that follows.
                        cursor.close()
                        DispatchQueue.main.async {
                            closure(result)
                        }
                        return@async
                    }
                }
                cursor.close()
                DispatchQueue.main.async {
                    closure(null)
                }
            } catch (_: Throwable) {
                DispatchQueue.main.async {
                    closure(null)
                }
            }
        }
    }

    /**
     * Calls the closure with up to 30 recently read books, newest first by stored date.
     */
    fun lastReadingBooks(closure: (List<BookItem>) -> Unit) {
        dispatchQueue.async {
            try {
                // The limit applies before the book lookup, so rows whose book is not found make
                // the list shorter than 30.
                val cursor = query(
                    "select toh from lastreading order by date desc limit 30"
                )
                val result = mutableListOf<BookItem>()

                cursor.enumerate {
                    val toh = it.getStringOrNull(0)
                    if (toh != null) {
                        // Looks up the book for the row; a null result drops the row from the
                        // list.
                        val book = TextContentDataBase.shared.queryBookItem(toh)
                        if (book != null) {
                            result.add(book)
                        }
                    }
                }
                cursor.close()

                DispatchQueue.main.async {
                    closure(result)
                }
            } catch (_: Throwable) {
                DispatchQueue.main.async {
                    closure(listOf())
                }
            }
        }
    }

    /**
     * Removes one bookmark by its book and id. Deleting a row that does not exist still pushes the
     * change notification.
     */
    fun deleteBookmark(toh: String, bookmark: Bookmark) {
        dispatchQueue.async {
            try {
                val bookmarkId = bookmark.bookmarkId
                exec(
                    "delete from bookmark where toh = ? and bookmarkId = ?",
                    arrayOf(toh, bookmarkId)
                )
                postBookmarkChanged()
            } catch (_: Throwable) {
            }
        }
    }

    /**
     * Takes the book key from the row's BookItem, so the delete runs on dispatchQueue like
     * deleteBookmark.
     */
    fun deleteBookmarkRow(row: BookmarkRow) {
        deleteBookmark(row.book.toh, row.bookmark)
    }

    /**
     * Deletes the bookmark if a row with this book and id exists, otherwise inserts it with the
     * current time. Count and write run in the same block on dispatchQueue.
     */
    fun toggleBookmark(toh: String, bookmark: Bookmark) {
        dispatchQueue.async {
            try {
                val bookmarkId = bookmark.bookmarkId

                val cursor = query(
                    "select count(*) from bookmark where toh = ? and bookmarkId = ?",
                    arrayOf(toh, bookmarkId)
                )
                // Starts out true, so a NULL count leads to the delete branch. A count of 0 flips
                // it to insert, and any non-zero count, such as 1, keeps the delete.
                var needRemove = true

                if (cursor.moveToFirst()) {
                    cursor.getIntOrNull(0)?.let {
                        if (it == 0) {
                            needRemove = false
                        }
                    }

                    // Neither write happens if the count query returns no row.
                    if (needRemove) {
                        exec(
                            "delete from bookmark where toh = ? and bookmarkId = ?",
                            arrayOf(toh, bookmarkId)
                        )
                    } else {
                        // Same millisecond text format as addLastReading; bookmarks and
                        // lastBookmarks sort on this value.
                        val dateValue = "${Date().time.toDouble()}"
                        exec(
                            "insert into bookmark values(?, ?, ?, ?, ?, ?, ?)",
                            arrayOf(
                                toh,
                                bookmarkId,
                                bookmark.title,
                                bookmark.prefix,
                                bookmark.filename,
                                bookmark.text,
                                dateValue
                            )
                        )
                    }
                }
                cursor.close()

                // Pushed even when moveToFirst found no row, as long as nothing threw.
                postBookmarkChanged()
            } catch (_: Throwable) {
            }
        }
    }

    /**
     * Lists the bookmarks of one book, newest first. If the book lookup returns null, the closure
     * gets an empty list and the table is not read.
     */
    fun bookmarks(toh: String, closure: (List<BookmarkRow>) -> Unit) {
        dispatchQueue.async {
            try {
                // One lookup serves every row, since all rows share this toh.
                val bookItem = TextContentDataBase.shared.queryBookItem(toh)
                if (bookItem == null) {
                    DispatchQueue.main.async {
                        closure(listOf())
                    }
                    return@async
                }

                val cursor = query(
                    "select * from bookmark where toh = ? order by date desc",
                    arrayOf(toh)
                )
                val result = mutableListOf<BookmarkRow>()

                cursor.enumerate {
                    // Index 6 is the date column: milliseconds stored as a REAL.
                    val dateValue = cursor.getDouble(6)

                    // Indexes 1 to 5 map to bookmarkId, title, prefix, filename and text; index 0
                    // (toh) is not needed here because the book is already known.
                    val bookmark = Bookmark(
                        cursor.getStringOrEmpty(1),
                        cursor.getStringOrEmpty(2),
                        cursor.getStringOrEmpty(3),
                        cursor.getStringOrEmpty(4),
                        cursor.getStringOrEmpty(5),

                        )
                    // The stored double is truncated to whole milliseconds, so 1234.0 becomes
                    // Date(1234).
                    val date = Date(dateValue.toLong())
                    result.add(BookmarkRow(bookItem, bookmark, date))
                }
                cursor.close()

                DispatchQueue.main.async {
                    closure(result)
                }
            } catch (_: Throwable) {
                DispatchQueue.main.async {
                    closure(listOf())
                }
            }
        }
    }

    /**
     * Returns up to 30 bookmarks across all books, newest first. The book is looked up for each
     * row, and rows without a book are left out after the limit is applied, so fewer than 30 may
     * come back.
     */
    fun lastBookmarks(closure: (List<BookmarkRow>) -> Unit) {
        dispatchQueue.async {
            try {
                val cursor = query("select * from bookmark order by date desc limit 30")
                val result = mutableListOf<BookmarkRow>()

                cursor.enumerate {
                    // Index 0 is toh, which here gives the owning book of each row.
                    val toh = cursor.getStringOrEmpty(0)
                    val bookItem = TextContentDataBase.shared.queryBookItem(toh)
                    if (bookItem != null) {
                        val dateValue = cursor.getDouble(6)

                        val bookmark = Bookmark(
                            cursor.getStringOrEmpty(1),
                            cursor.getStringOrEmpty(2),
                            cursor.getStringOrEmpty(3),
                            cursor.getStringOrEmpty(4),
                            cursor.getStringOrEmpty(5),

                            )
                        val date = Date(dateValue.toLong())
                        result.add(BookmarkRow(bookItem, bookmark, date))
                    }
                }
                cursor.close()

                DispatchQueue.main.async {
                    closure(result)
                }
            } catch (_: Throwable) {
                DispatchQueue.main.async {
                    closure(listOf())
                }
            }
        }
    }

    /**
     * Reads a stored flag: NULL counts as 0 and so gives false, while any non-zero value, for
     * example 1 or 2, gives true.
     */
    internal fun checkBool(cursor: Cursor, index: Int): Boolean {
        val value = cursor.getIntOrNull(index)
        if ((value ?: 0) != 0) {
            return true
        }
        return false
    }

    /**
     * Filters the shared bookstate result to books flagged as reading now. The closure runs inside
     * bookstate's callback, which is called through DispatchQueue.main.
     */
    fun readingNowBookState(closure: (List<BookItem>) -> Unit) {
        bookstate { states ->
            closure(
                states.mapNotNull {
                    if (it.second.isReadingNow) {
                        it.first
                    } else {
                        null
                    }
                }
            )
        }
    }

    /**
     * Same as readingNowBookState, but keeps books whose isWantToRead flag is set.
     */
    fun wantToReadBookState(closure: (List<BookItem>) -> Unit) {
        bookstate { states ->
            closure(
                states.mapNotNull {
                    if (it.second.isWantToRead) {
                        it.first
                    } else {
                        null
                    }
                }
            )
        }
    }

    /**
     * Same as readingNowBookState, but keeps books whose isFinished flag is set.
     */
    fun finishedBookState(closure: (List<BookItem>) -> Unit) {
        bookstate { states ->
            closure(
                states.mapNotNull {
                    if (it.second.isFinished) {
                        it.first
                    } else {
                        null
                    }
                }
            )
        }
    }

    /**
     * Loads every state row ordered by toh and pairs it with its BookItem. The three public
     * filters above build on this method, and any error gives them an empty list.
     */
    private fun bookstate(closure: (List<Pair<BookItem, BookReadingState>>) -> Unit) {
        dispatchQueue.async {
            try {
                val cursor = query("select * from bookReadingState order by toh")
                if (cursor != null) {
                    val result = mutableListOf<Pair<BookItem, BookReadingState>>()
                    cursor.enumerate {
                        // getString is used here, not getStringOrNull; toh is NOT NULL in the
                        // schema.
                        val toh = it.getString(0)
                        val isReading = checkBool(it, 1)
                        val wantToRead = checkBool(it, 2)
                        val finished = checkBool(it, 3)
                        val state = BookReadingState(
                            isReading,
                            wantToRead,
                            finished
                        )
                        // A book lookup is made for each row, on dispatchQueue; rows without a
                        // book are skipped.
                        val book = TextContentDataBase.shared.queryBookItem(toh)
                        if (book != null) {
                            result.add(Pair(book, state))
                        }
                    }
                    cursor.close()
                    DispatchQueue.main.async {
                        closure(result)
                    }
                }
            } catch (exc: Throwable) {
                DispatchQueue.main.async {
                    closure(listOf())
                }
            }
        }
    }

    /**
     * Gives the flags for one book. When no row exists, or an exception is thrown, all three flags
     * come back false, so callers always get a state.
     */
    fun readingState(toh: String, closure: (BookReadingState) -> Unit) {
        dispatchQueue.async {
            try {
                val cursor = query("select * from bookReadingState where toh = ?", arrayOf(toh))
                if (cursor != null) {
                    // The primary key on toh allows at most one row, so a single move is enough.
                    if (cursor.moveToNext()) {
                        val isReading = checkBool(cursor, 1)
                        val wantToRead = checkBool(cursor, 2)
                        val finished = checkBool(cursor, 3)
                        val state = BookReadingState(
                            isReading,
                            wantToRead,
                            finished
                        )
                        DispatchQueue.main.async {
                            closure(state)
                        }
                    } else {
                        DispatchQueue.main.async {
                            closure(
                                BookReadingState(
                                    isReadingNow = false,
                                    isWantToRead = false,
                                    isFinished = false
                                )
                            )
                        }
                    }
                    // Closing here is safe because the closure blocks above have already copied
                    // the values they need.
                    cursor.close()
                }
            } catch (exc: Throwable) {
                DispatchQueue.main.async {
                    closure(
                        BookReadingState(
                            isReadingNow = false,
                            isWantToRead = false,
                            isFinished = false
                        )
                    )
                }
            }
        }
    }

    /**
     * Writes all three flags at once, so callers pass the full new state, not a single change.
     * Replace overwrites the book's existing row because toh is the key.
     */
    fun changeBookState(toh: String, state: BookReadingState) {
        dispatchQueue.async {
            try {
                // Booleans are written as "1" or "0" so that checkBool reads them back as non-zero
                // or zero.
                exec(
                    "replace into bookReadingState values(?, ?, ?, ?)",
                    arrayOf(
                        toh,
                        if (state.isReadingNow) "1" else "0",
                        if (state.isWantToRead) "1" else "0",
                        if (state.isFinished) "1" else "0",
                    )
                )
                postBookStateChanged()
            } catch (_: Throwable) {
            }
        }
    }

    //
    // Note: Book Quotes
    //

    fun getTohQuotes(toh: String, closure: (List<BookQuote>) -> Unit) {
        // Lists one book's quotes, newest first by createDate, without a book lookup.
        dispatchQueue.async {
            try {
                val cursor = query(
                    "select * from bookQuotes where toh = ? order by createDate desc",
                    arrayOf(toh)
                )
                val result = mutableListOf<BookQuote>()

                // Index 7 (createDate) is skipped, and title comes from index 8, matching the
                // column order in createQuotesTable.
                cursor.enumerate {
                    result.add(
                        BookQuote(
                            cursor.getStringOrEmpty(0),
                            cursor.getStringOrEmpty(1),
                            cursor.getStringOrEmpty(2),
                            cursor.getStringOrEmpty(3),
                            cursor.getStringOrEmpty(4),
                            cursor.getStringOrEmpty(5),
                            cursor.getStringOrEmpty(6),
                            cursor.getStringOrEmpty(8),
                        )
                    )
                }
                cursor.close()
                DispatchQueue.main.async {
                    closure(result)
                }
            } catch (exc: Throwable) {
                DispatchQueue.main.async {
                    closure(emptyList())
                }
            }
        }
    }

    /**
     * Like getTohQuotes, but each quote is wrapped in a BookQuoteRow with its BookItem and date,
     * and quotes whose book is not found are dropped.
     */
    fun getQuotesRows(toh: String, closure: (List<BookQuoteRow>) -> Unit) {
        dispatchQueue.async {
            try {
                val cursor = query(
                    "select * from bookQuotes where toh = ? order by createDate desc",
                    arrayOf(toh)
                )
                val result = mutableListOf<BookQuoteRow>()

                cursor.enumerate {
                    // The toh is read from column 1 of the row rather than from the parameter, and
                    // is then used both for the lookup and the quote.
                    val tohFromDB = cursor.getStringOrEmpty(1)
                    val bookItem = TextContentDataBase.shared.queryBookItem(tohFromDB)
                    if (bookItem != null) {
                        // Column 7 is createDate, in milliseconds, as written by updateQuote.
                        val dateValue = cursor.getDouble(7)
                        val date = Date(dateValue.toLong())

                        val quote = BookQuote(
                            cursor.getStringOrEmpty(0),
                            tohFromDB,
                            cursor.getStringOrEmpty(2),
                            cursor.getStringOrEmpty(3),
                            cursor.getStringOrEmpty(4),
                            cursor.getStringOrEmpty(5),
                            cursor.getStringOrEmpty(6),
                            cursor.getStringOrEmpty(8),
                        )
                        result.add(BookQuoteRow(quote, bookItem, date))
                    }
                }
                cursor.close()
                DispatchQueue.main.async {
                    closure(result)
                }
            } catch (exc: Throwable) {
                DispatchQueue.main.async {
                    closure(emptyList())
                }
            }
        }
    }

    /**
     * Same row mapping as getQuotesRows, but over every book's quotes, with no limit.
     */
    fun getAllQuotesRows(closure: (List<BookQuoteRow>) -> Unit) {
        dispatchQueue.async {
            try {
                val cursor = query("select * from bookQuotes order by createDate desc")
                val result = mutableListOf<BookQuoteRow>()

                cursor.enumerate {
                    val tohFromDB = cursor.getStringOrEmpty(1)
                    val bookItem = TextContentDataBase.shared.queryBookItem(tohFromDB)
                    if (bookItem != null) {
                        val dateValue = cursor.getDouble(7)
                        val date = Date(dateValue.toLong())

                        val quote = BookQuote(
                            cursor.getStringOrEmpty(0),
                            tohFromDB,
                            cursor.getStringOrEmpty(2),
                            cursor.getStringOrEmpty(3),
                            cursor.getStringOrEmpty(4),
                            cursor.getStringOrEmpty(5),
                            cursor.getStringOrEmpty(6),
                            cursor.getStringOrEmpty(8),
                        )
                        result.add(BookQuoteRow(quote, bookItem, date))
                    }
                }
                cursor.close()
                DispatchQueue.main.async {
                    closure(result)
                }
            } catch (exc: Throwable) {
                DispatchQueue.main.async {
                    closure(emptyList())
                }
            }
        }
    }

    /**
     * Inserts the quote or overwrites the row with the same id. createDate is reset to the current
     * time on each call, which moves an edited quote to the top of the date-sorted lists.
     */
    fun updateQuote(quote: BookQuote) {
        dispatchQueue.async {
            // Values follow the column order of bookQuotes; title comes last, at index 8.
            val args = arrayOf(
                quote.id,
                quote.toh,
                quote.section,
                quote.content,
                quote.locationData,
                quote.milestone,
                quote.shareText,
                "${Date().time.toDouble()}",
                quote.title
            )
            try {
                exec("replace into bookQuotes values(?, ?, ?, ?, ?, ?, ?, ?, ?)", args)
            } catch (exc: Throwable) {
            }
            // This push is outside the try, so it is made whether or not exec threw.
            DispatchQueue.main.async {
                bookQuoteObservable.push(Unit)
            }
        }
    }

    /**
     * Removes one quote by id and notifies bookQuoteObservable. Nothing is pushed if the delete
     * throws.
     */
    fun deleteQuote(id: String) {
        dispatchQueue.async {
            try {
                exec("delete from bookQuotes where id = ?", arrayOf(id))
                DispatchQueue.main.async {
                    bookQuoteObservable.push(Unit)
                }
            } catch (exc: Throwable) {
            }
        }
    }

    /**
     * Same delete as deleteQuote, but both observables are pushed together in one main-queue
     * block.
     */
    fun deleteQuoteAndUpdateToReadingViewController(id: String) {
        dispatchQueue.async {
            try {
                exec("delete from bookQuotes where id = ?", arrayOf(id))
                DispatchQueue.main.async {
                    bookQuoteObservable.push(Unit)
                    updateQuoteOnReadingViewControllerObservable.push(Unit)
                }
            } catch (exc: Throwable) {
            }
        }
    }
}
